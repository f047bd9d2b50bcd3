/*
 * Download listener that posts each requested URL to the activity's handler as a what 1 message,
 * ignoring the user agent, content disposition, MIME type and length.
 */
package cn.solratra.show.activity;

import android.os.Message;
import android.webkit.DownloadListener;

final class WebViewDownloadListener implements DownloadListener {
	final WebViewActivity activity;

	WebViewDownloadListener(WebViewActivity webViewActivity) {
		this.activity = webViewActivity;
	}

	// 监听webView中的下载请求
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		Message msg = activity.handler.obtainMessage();
		msg.what = 1;
		msg.obj = url;
		activity.handler.sendMessage(msg);
	}
}
