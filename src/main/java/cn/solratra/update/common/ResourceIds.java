/*
 * Looks up the integer IDs of an animation, a layout, view IDs and drawables by name in the host
 * app's package and caches them for notification code such as UpdateReceiver. One shared instance
 * is created lazily, and init must run before the getters, which return 0 until then.
 * getIdentifier returns 0 for a name it cannot find, so a missing resource shows up as a 0 ID
 * rather than an exception. Callers re-run init on each broadcast or service start, which
 * refreshes every ID from the provider's current Context.
 */
package cn.solratra.update.common;

public final class ResourceIds {
	private static ResourceIds instance;
	/**
	 * Kept after init so other code can reach the provider through this shared object.
	 */
	public AppInfoProvider provider;
	
	private int loadingAnimId = 0;

	private int downLayoutId = 0;

	private int completeIconId = 0;

	private int titleTextId = 0;

	private int progressTextId = 0;

	private int stateIconId = 0;

	private int completeIconDrawableId = 0;

	private int completeIconDrawable2Id = 0;

	private int waitingDrawableId = 0;

	private int failDrawableId = 0;

	private int refreshDrawableId = 0;

	private int downloadDrawableId = 0;

	private int settingsDrawableId = 0;

	private int successDrawableId = 0;

	private int closeDrawableId = 0;

	public static ResourceIds getInstance() {
		if (instance == null) {
			instance = new ResourceIds();
		}
		return instance;
	}

	public final void init(final AppInfoProvider provider) {
		this.provider = provider;
		// Each lookup uses the host Context's own package name, so the named resources must exist
		// in the host app's package.
		loadingAnimId = this.provider.getContext().getResources().getIdentifier("show_ts_notification_loading", "anim", provider.getContext().getPackageName());
		downLayoutId = this.provider.getContext().getResources().getIdentifier("show_ts_notification_down", "layout", provider.getContext().getPackageName());
		// These four are view IDs inside the layout above; UpdateReceiver targets them with
		// RemoteViews to set text and images.
		completeIconId = this.provider.getContext().getResources().getIdentifier("ivWancheng", "id", provider.getContext().getPackageName());
		titleTextId = this.provider.getContext().getResources().getIdentifier("title_text", "id", provider.getContext().getPackageName());
		progressTextId = this.provider.getContext().getResources().getIdentifier("tv_progress", "id", provider.getContext().getPackageName());
		stateIconId = this.provider.getContext().getResources().getIdentifier("ivState", "id", provider.getContext().getPackageName());
		// The remaining IDs are drawables; UpdateReceiver uses the success, close and second
		// complete drawables.
		completeIconDrawableId = this.provider.getContext().getResources().getIdentifier("show_ts_wancheng", "drawable", provider.getContext().getPackageName());
		completeIconDrawable2Id = this.provider.getContext().getResources().getIdentifier("show_ts_wancheng_2", "drawable", provider.getContext().getPackageName());
		waitingDrawableId = this.provider.getContext().getResources().getIdentifier("show_ts_dengdai", "drawable", provider.getContext().getPackageName());
		failDrawableId = this.provider.getContext().getResources().getIdentifier("show_ts_tb_shibai", "drawable", provider.getContext().getPackageName());
		refreshDrawableId = this.provider.getContext().getResources().getIdentifier("show_ts_shuaxin", "drawable", provider.getContext().getPackageName());
		downloadDrawableId = this.provider.getContext().getResources().getIdentifier("show_ts_xiazai_1", "drawable", provider.getContext().getPackageName());
		settingsDrawableId = this.provider.getContext().getResources().getIdentifier("show_ts_shezhi_1", "drawable", provider.getContext().getPackageName());
		successDrawableId = this.provider.getContext().getResources().getIdentifier("show_ts_tb_wancheng", "drawable", provider.getContext().getPackageName());
		closeDrawableId = this.provider.getContext().getResources().getIdentifier("show_ts_x", "drawable", provider.getContext().getPackageName());
	}

	/**
	 * Returns 0 until init has run, or when the resource name was not found.
	 */
	public final int getLoadingAnimId() {
		return loadingAnimId;
	}

	public final int getDownLayoutId() {
		return downLayoutId;
	}

	public final int getCompleteIconId() {
		return completeIconId;
	}

	public final int getTitleTextId() {
		return titleTextId;
	}

	public final int getProgressTextId() {
		return progressTextId;
	}

	public final int getStateIconId() {
		return stateIconId;
	}

	public final int getCompleteIconDrawable2Id() {
		return completeIconDrawable2Id;
	}

	public final int getCompleteIconDrawableId() {
		return completeIconDrawableId;
	}

	public final int getWaitingDrawableId() {
		return waitingDrawableId;
	}

	public final int getFailDrawableId() {
		return failDrawableId;
	}

	public final int getRefreshDrawableId() {
		return refreshDrawableId;
	}

	public final int getDownloadDrawableId() {
		return downloadDrawableId;
	}

	public final int getSettingsDrawableId() {
		return settingsDrawableId;
	}

	public final int getSuccessDrawableId() {
		return successDrawableId;
	}

	public final int getCloseDrawableId() {
		return closeDrawableId;
	}
}
