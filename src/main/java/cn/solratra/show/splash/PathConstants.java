package cn.solratra.show.splash;

public final class PathConstants {

	/** 广告缓存目录, the same folder as Constants.cacheDir */
	public static final Object SHOW_VIEW_DIR = Constants.cacheDir;
}
