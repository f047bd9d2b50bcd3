package cn.solratra.show.common;

/**
 * 广告资源下载被停止(网络断开或广告结束)
 */
public class DownloadStoppedException extends Exception {
}
