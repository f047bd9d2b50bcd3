/*
 * Resolves by name, in the host app's own package, the resource ids of the show_web_page layout
 * and its views, and keeps them for the update library's web screen. init must run before any
 * getter, because until then every getter returns 0.
 */
package cn.solratra.update.common;

/**
 * 网页界面(布局 show_web_page)的资源id
 */
public final class ViewIdRegistry {
	private static ViewIdRegistry instance;
	private AppInfoProvider provider;
	private int layoutId;
	private int progressBarId;
	private int closeButtonId;
	private int browserButtonId;
	private int backButtonId;
	private int reloadButtonId;
	private int titleViewId;
	private int webViewId;

	public static ViewIdRegistry getInstance() {
		if (instance == null) {
			instance = new ViewIdRegistry();
		}
		return instance;
	}

	/**
	 * getIdentifier returns 0 for an unknown name, so a renamed or missing resource shows up as id
	 * 0 rather than as an exception.
	 */
	private int getId(String name, String type) {
		return provider.getContext().getResources().getIdentifier(name, type, provider.getContext().getPackageName());
	}

	/**
	 * The names are looked up in the provider context's package, so these resources have to ship
	 * with the app that embeds the library. Calling init again re-resolves every id against the
	 * new provider.
	 */
	public final void init(AppInfoProvider provider) {
		this.provider = provider;
		layoutId = getId("show_web_page", "layout");
		progressBarId = getId("web_par", "id");
		closeButtonId = getId("web_close", "id");
		browserButtonId = getId("web_jump_browse", "id");
		backButtonId = getId("web_pre", "id");
		reloadButtonId = getId("web_pause", "id");
		titleViewId = getId("web_title", "id");
		webViewId = getId("webView", "id");
	}

	public final int getLayoutId() {
		return layoutId;
	}

	public final int getProgressBarId() {
		return progressBarId;
	}

	public final int getCloseButtonId() {
		return closeButtonId;
	}

	public final int getBrowserButtonId() {
		return browserButtonId;
	}

	public final int getBackButtonId() {
		return backButtonId;
	}

	public final int getReloadButtonId() {
		return reloadButtonId;
	}

	public final int getTitleViewId() {
		return titleViewId;
	}

	public final int getWebViewId() {
		return webViewId;
	}
}
