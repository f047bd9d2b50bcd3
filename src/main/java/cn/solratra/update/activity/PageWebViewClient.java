/*
 * Keeps WebViewActivity's title, progress bar and current-URL record in step with page loads. For
 * each newly started URL it launches a ZipCheckThread, which fetches that URL separately to see
 * whether it is a zip. onPageStarted and onPageFinished both write activity.currentUrl, so a
 * reload of the page that just finished matches the stored URL and skips the check.
 */
package cn.solratra.update.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class PageWebViewClient extends WebViewClient {
    final WebViewActivity activity;

    PageWebViewClient(WebViewActivity activity) {
        this.activity = activity;
    }

    public final void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    /**
     * Runs when loading ends and records the final URL, which after a redirect can differ from the
     * one onPageStarted saw; it then copies the document's title into the title bar.
     */
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.progressBar.setProgress(0);
        activity.progressBar.setVisibility(View.GONE);
        activity.currentUrl = url;
        String title = activity.webView.getTitle();
        activity.titleView.setText(title);
    }

    public final synchronized void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        // Equal URLs mean this page is already recorded, for example after webView.reload() of a
        // page that onPageFinished stored, so no new check thread starts.
        if (activity.currentUrl.equals(url)) {
            System.out.println("this is connect");
        } else {
            activity.currentUrl = url;
            activity.titleView.setText("网页正在加载中");
            Thread t = new ZipCheckThread(this, url);
            t.start();
        }
    }

    /**
     * Shows the failure text and hides the bar; currentUrl keeps the URL recorded by
     * onPageStarted.
     */
    public final void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
        activity.titleView.setText("加载失败");

        activity.progressBar.setProgress(0);
        activity.progressBar.setVisibility(View.GONE);
    }

    public final void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,
            String realm) {
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    /**
     * Loading the URL in the same WebView and returning true keeps link navigation inside this
     * activity instead of handing it to another app.
     */
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
