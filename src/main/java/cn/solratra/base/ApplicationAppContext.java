package cn.solratra.base;

/**
 * The application class the manifest names.
 */
public class ApplicationAppContext extends BaseApplication {
}
