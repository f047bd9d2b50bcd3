/*
 * Chrome client that shows the activity's progress bar on every update and sets it to the reported
 * value. When progress reaches 100, it hides the bar and resets it to 0.
 */
package cn.solratra.show.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class WebViewProgressClient extends WebChromeClient {
	final WebViewActivity activity;

	WebViewProgressClient(WebViewActivity webViewActivity) {
		this.activity = webViewActivity;
	}

	// 显示页面加载进度
	public void onProgressChanged(WebView view, int newProgress) {
		System.out.println("progress = " + newProgress);
		// Making the bar visible on each call re-shows a bar that the page client hid, until an
		// update reaches 100.
		activity.progressBar.setVisibility(View.VISIBLE);
		activity.progressBar.setProgress(newProgress);
		if (newProgress == 100) {
			activity.progressBar.setVisibility(View.GONE);
			activity.progressBar.setProgress(0);
		}
	}
}
