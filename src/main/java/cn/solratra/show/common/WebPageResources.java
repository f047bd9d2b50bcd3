/*
 * Looks up the ad browser's layout and the ids of its seven views by name in the host package.
 * initialize must run before any getter, and any name missing from the resources yields 0.
 */
package cn.solratra.show.common;

import cn.solratra.base.BaseApplication;

/**
 * 广告浏览器布局 show_web_page 与其控件的id(按名称获取)
 */
public final class WebPageResources {

	private static WebPageResources instance;

	private BaseApplication context;

	private int webPageLayoutId;
	private int webViewId;
	private int webParId;
	private int webTitleId;
	private int webCloseId;
	private int webJumpBrowseId;
	private int webPreId;
	private int webPauseId;

	/**
	 * The instance is created lazily and shared by every caller.
	 */
	public static WebPageResources getInstance() {
		if (instance == null) {
			instance = new WebPageResources();
		}
		return instance;
	}

	/** Each id is 0 when its name is missing. */
	public final void initialize(BaseApplication context) {
		// This is set first because id() reads it for each of the eight lookups below.
		this.context = context;
		webPageLayoutId = id("show_web_page", "layout");
		webViewId = id("webView", "id");
		webParId = id("web_par", "id");
		webTitleId = id("web_title", "id");
		webCloseId = id("web_close", "id");
		webJumpBrowseId = id("web_jump_browse", "id");
		webPreId = id("web_pre", "id");
		webPauseId = id("web_pause", "id");
	}

	/**
	 * getIdentifier matches by name and type in the application's package and returns 0 for an
	 * unknown name.
	 */
	private int id(String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public final int getWebPageLayoutId() {
		return webPageLayoutId;
	}

	public final int getWebViewId() {
		return webViewId;
	}

	public final int getWebParId() {
		return webParId;
	}

	public final int getWebTitleId() {
		return webTitleId;
	}

	public final int getWebCloseId() {
		return webCloseId;
	}

	public final int getWebJumpBrowseId() {
		return webJumpBrowseId;
	}

	public final int getWebPreId() {
		return webPreId;
	}

	public final int getWebPauseId() {
		return webPauseId;
	}
}
