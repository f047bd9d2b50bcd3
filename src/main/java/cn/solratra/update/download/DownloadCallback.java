/*
 * Declares an empty interface with no methods, so implementing it adds no behavior.
 */
package cn.solratra.update.download;

public interface DownloadCallback {

}
