/*
 * Handler for WebView download requests, where a what 1 message carries the URL. Only URLs
 * containing .apk are passed to DownloadHelper.startAdDownload, and other URLs are logged and
 * dropped.
 */
package cn.solratra.show.activity;

import android.os.Handler;
import android.os.Message;
import cn.solratra.base.util.LogUtil;
import cn.solratra.show.common.DownloadHelper;

final class WebViewDownloadHandler extends Handler {
	final WebViewActivity activity;

	WebViewDownloadHandler(WebViewActivity webViewActivity) {
		this.activity = webViewActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			final String url = (String) msg.obj;
			LogUtil.logDebugTagged("urljump", "BEGINDOWNLOAD  url:"+url);
			if (url.contains(".apk")) {
				// The id is currentTimeMillis cast to int, which keeps only the low 32 bits, so
				// 4294967396 becomes 100.
				DownloadHelper.startAdDownload(activity,
						((int) System.currentTimeMillis()), url, null, true);
			}

			break;
		}
	}
}
