/*
 * Shows the page given by the url extra in a WebView with JavaScript and zoom on, with bars to
 * close, open the current page in an external browser, reload and go back. onCreate initializes
 * the resource ids, looks up the views and attaches download, progress and page clients, each
 * created with this activity. currentUrl, progressBar, titleView and handler are package-visible,
 * so those helpers can reach them.
 */
package cn.solratra.show.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.solratra.base.ApplicationAppContext;
import cn.solratra.show.common.WebPageResources;

public class WebViewActivity extends Activity implements View.OnClickListener {
	WebView webView;
	private RelativeLayout closeLayout;
	private RelativeLayout backLayout;
	private RelativeLayout reloadLayout;
	private RelativeLayout openLayout;
	private String url;
	ProgressBar progressBar;
	String currentUrl;
	private ApplicationAppContext appContext;

	private WebPageResources resIds;
	TextView titleView;
	/**
	 * Created during construction, before onCreate runs, and bound to this activity.
	 */
	Handler handler = new WebViewDownloadHandler(this);

	/**
	 * The four clickable bars share these ids; the getWebPauseId bar reloads, and the getWebPreId
	 * bar goes back or shows a toast when there is no history.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == resIds.getWebCloseId()) {
			this.finish();
		} else if (v.getId() == resIds.getWebJumpBrowseId()) {
			// Uses currentUrl as it is at click time and opens it with a VIEW intent in whatever
			// app handles it.
			Uri uri = Uri.parse(currentUrl);
			Intent viewIntent = new Intent("android.intent.action.VIEW", uri);
			startActivity(viewIntent);
		} else if (v.getId() == resIds.getWebPauseId()) {
			webView.reload();
		} else if (v.getId() == resIds.getWebPreId()) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				Toast.makeText(this, "不能回退了", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The url extra seeds currentUrl and is the first page loaded.
		url = this.getIntent().getStringExtra("url");
		// Requested before setContentView, which must not have run yet for the feature to apply.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		appContext = (ApplicationAppContext) getApplicationContext();
		appContext.init();

		resIds = WebPageResources.getInstance();
		resIds.initialize(appContext);

		setContentView(resIds.getWebPageLayoutId());

		currentUrl = url;
		progressBar = (ProgressBar) findViewById(resIds.getWebParId());
		// Max 100 matches the 0–100 scale WebView uses for page progress.
		progressBar.setMax(100);
		closeLayout = (RelativeLayout) findViewById(resIds.getWebCloseId());
		openLayout = (RelativeLayout) findViewById(resIds.getWebJumpBrowseId());
		backLayout = (RelativeLayout) findViewById(resIds.getWebPreId());
		reloadLayout = (RelativeLayout) findViewById(resIds.getWebPauseId());
		titleView = (TextView) findViewById(resIds.getWebTitleId());
		closeLayout.setOnClickListener(this);
		openLayout.setOnClickListener(this);
		reloadLayout.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		webView = (WebView) findViewById(resIds.getWebViewId());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.setDownloadListener(new WebViewDownloadListener(this));
		webView.setWebChromeClient(new WebViewProgressClient(this));
		webView.setWebViewClient(new WebViewPageClient(this));
		// Loading starts only after all three clients are attached, so the first page's events
		// reach them.
		webView.loadUrl(url);
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}
}
