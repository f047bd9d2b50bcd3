/*
 * WebView client that keeps every navigation inside the view and mirrors page state into the
 * activity's title and progress bar. A new URL sets a loading title, a finished page shows the
 * WebView's title, and an error shows a failure title. Both finish and error hide the bar and
 * reset it to 0.
 */
package cn.solratra.show.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class WebViewPageClient extends WebViewClient {
	final WebViewActivity activity;

	WebViewPageClient(WebViewActivity webViewActivity) {
		this.activity = webViewActivity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loading the URL here and returning true keeps links inside this WebView instead of
		// handing them to another app.
		view.loadUrl(url);
		return true;
	}

	@Override
	public synchronized void onPageStarted(WebView view, String url,
			Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// currentUrl must be non-null here, because equals is called on it. Restarting the same
		// URL leaves the title unchanged.
		if (!activity.currentUrl.equals(url)) {
			activity.currentUrl = url;
			activity.titleView.setText("网页正在加载中");
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {

		super.onPageFinished(view, url);
		activity.progressBar.setProgress(0);
		activity.progressBar.setVisibility(View.GONE);
		activity.currentUrl = url;
		String title = activity.webView.getTitle();
		activity.titleView.setText(title);

	}

	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		activity.titleView.setText("加载失败");
		activity.progressBar.setProgress(0);
		activity.progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view,
			HttpAuthHandler handler, String host, String realm) {
		// The base implementation cancels the authentication request, so no credentials are
		// supplied.
		super.onReceivedHttpAuthRequest(view, handler, host, realm);

	}
}
