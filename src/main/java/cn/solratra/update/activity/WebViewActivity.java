/*
 * Shows the URL passed in the intent extra "url" inside a WebView, under a custom title bar whose
 * close, open-in-browser, reload and back controls are handled by onClick. Layout and view ids
 * come at runtime from ViewIdRegistry rather than from compiled resource constants.
 * PageWebViewClient and ProgressChromeClient write the package-private fields, and ZipCheckThread
 * posts to the handler, so those classes rely on onCreate having filled the fields before the
 * first load starts.
 */
package cn.solratra.update.activity;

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

import cn.solratra.update.common.ContextHolder;
import cn.solratra.update.common.ViewIdRegistry;

public class WebViewActivity extends Activity implements View.OnClickListener {
    private ViewIdRegistry layoutIds;
    /**
     * 关闭按钮
     */
    private RelativeLayout closeLayout;
    /**
     * 在浏览器中打开
     */
    private RelativeLayout openInBrowserLayout;
    /**
     * 回退
     */
    private RelativeLayout backLayout;
    private RelativeLayout reloadLayout;
    /**
     * 进度条
     */
    ProgressBar progressBar;
    /**
     * 网页
     */
    WebView webView;
    /**
     * 网页的标题
     */
    TextView titleView;
    /**
     * Initial address taken from the intent; getStringExtra gives null when the extra is absent.
     */
    private String url;
    /**
     * 当前的url
     */
    String currentUrl;

    @Override
    public void onClick(View v) {
        if (v.getId() == layoutIds.getCloseButtonId()) {
            //关闭按钮
            this.finish();
        } else if (v.getId() == layoutIds.getBrowserButtonId()) {
            //在浏览器中打开
            Uri uri = Uri.parse(currentUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);

        } else if (v.getId() == layoutIds.getReloadButtonId()) {
            //刷新按钮
            webView.reload();

        } else if (v.getId() == layoutIds.getBackButtonId()) {
            //后退按钮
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

        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        //设置没有标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The holder gets the application context and is loaded before ViewIdRegistry.init
        // receives it, and the registry is initialised before setContentView needs its layout id;
        // the no-title request above also has to precede setContentView, as the platform requires
        // for window features.
        ContextHolder holder = ContextHolder.getInstance();
        holder.setContext(getApplicationContext());
        holder.load();
        layoutIds = ViewIdRegistry.getInstance();
        layoutIds.init(holder);
        setContentView(layoutIds.getLayoutId());
        // Seeding currentUrl with the start address means the first onPageStarted for that same
        // address takes the equal branch, so no zip check runs for it, while a redirect to a
        // different address does get one.
        currentUrl = url;

        progressBar = (ProgressBar) findViewById(layoutIds.getProgressBarId());
        progressBar.setMax(100);
        closeLayout = (RelativeLayout) findViewById(layoutIds.getCloseButtonId());
        openInBrowserLayout = (RelativeLayout) findViewById(layoutIds.getBrowserButtonId());
        backLayout = (RelativeLayout) findViewById(layoutIds.getBackButtonId());
        reloadLayout = (RelativeLayout) findViewById(layoutIds.getReloadButtonId());
        titleView = (TextView) findViewById(layoutIds.getTitleViewId());

        // All four controls share this activity as listener, and onClick tells them apart by view
        // id.
        closeLayout.setOnClickListener(WebViewActivity.this);
        openInBrowserLayout.setOnClickListener(WebViewActivity.this);
        reloadLayout.setOnClickListener(WebViewActivity.this);
        backLayout.setOnClickListener(WebViewActivity.this);

        webView = (WebView) findViewById(layoutIds.getWebViewId());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        // Both clients are attached before loadUrl so the first load already updates the progress
        // bar and title.
        webView.setWebChromeClient(new ProgressChromeClient(this));
        webView.setWebViewClient(new PageWebViewClient(this));

        webView.loadUrl(url);

    }

    /**
     * Built during construction on the thread creating the activity, so its messages are handled
     * on that thread's looper, and it exists before any ZipCheckThread can post to it.
     */
    Handler handler = new UrlMessageHandler(this);

    @Override
    protected void onStart() {
        super.onStart();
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
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
