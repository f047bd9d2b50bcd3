/*
 * Drives the activity's progress bar from WebView load progress: each report shows the bar at that
 * value, so 40 shows 40 of its max 100, and a report of 100 hides the bar and resets it to 0 for
 * the next load.
 */
package cn.solratra.update.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ProgressChromeClient extends WebChromeClient {
    final WebViewActivity activity;

    ProgressChromeClient(WebViewActivity activity) {
        this.activity = activity;
    }

    public final void onProgressChanged(WebView view, int newProgress) {
        System.out.println("progress = " + newProgress);
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.progressBar.setProgress(newProgress);
        if (newProgress == 100) {
            activity.progressBar.setVisibility(View.GONE);
            activity.progressBar.setProgress(0);
        }
    }
}
