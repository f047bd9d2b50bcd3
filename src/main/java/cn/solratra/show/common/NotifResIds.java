/*
 * Lazily created singleton that looks up, by name, the notification layout, view ids, animation
 * and drawables in the application's own package and caches each id. init must run first. Until
 * then every getter returns 0, which is also what getIdentifier returns for a name that does not
 * exist.
 */
package cn.solratra.show.common;

import cn.solratra.base.BaseApplication;

/**
 * 按名称获取通知栏布局及资源的id
 */
public final class NotifResIds {
	private static NotifResIds instance;
	/**
	 * Set by init and used only to reach the application context for lookups.
	 */
	public BaseApplication context;

	/**
	 * Drawable id of show_ts_tubiao_1. It has no explicit initializer, but an int field already
	 * defaults to 0.
	 */
	private int tubiaoIcon;
	/* 动画show_ts_notification_loading的id */
	private int loadingAnim = 0;

	/* 布局show_ts_notification_down的id */
	private int downLayout = 0;

	/* 控件ivWancheng的id */
	private int ivWancheng = 0;

	/* 控件title_text的id */
	private int titleText = 0;
	/* 控件tv_progress的id */
	private int tvProgress = 0;
	/**
	 * View id of ivState.
	 */
	private int ivState = 0;

	/* 图片show_ts_wancheng的id */
	private int wanchengIcon = 0;

	/* 图片show_ts_wancheng_2的id */
	private int wanchengIcon2 = 0;
	/* 图片show_ts_dengdai的id */
	private int dengdaiIcon = 0;
	/* 图片show_ts_tb_shibai的id */
	private int tbShibaiIcon = 0;
	/* 图片show_ts_shuaxin的id */
	private int shuaxinIcon = 0;

	/* 图片show_ts_xiazai_1的id */
	private int xiazaiIcon = 0;
	/* 图片show_ts_shezhi_1的id */
	private int shezhiIcon = 0;
	/* 图片show_ts_tb_wancheng的id */
	private int tbWanchengIcon = 0;
	/* 图片show_ts_x的id */
	private int xIcon = 0;

	public static NotifResIds getInstance() {
		if (instance == null) {
			instance = new NotifResIds();
		}
		return instance;
	}

	/**
	 * Every lookup uses the application context and its package name, so ids come from the app's
	 * own resources. Calling init again replaces the context and resolves every field anew.
	 */
	public final void init(BaseApplication context) {
		this.context = context;
		// Looked up with the type anim; the layout uses layout, views use id and icons use
		// drawable.
		loadingAnim = this.context.getApplicationContext().getResources().getIdentifier(
				"show_ts_notification_loading", "anim",
				this.context.getApplicationContext().getPackageName()); 
		downLayout = this.context.getApplicationContext().getResources().getIdentifier(
				"show_ts_notification_down", "layout",
				this.context.getApplicationContext().getPackageName()); 
		ivWancheng = this.context.getApplicationContext().getResources().getIdentifier(
				"ivWancheng", "id", this.context.getApplicationContext().getPackageName()); 
		titleText = this.context.getApplicationContext().getResources().getIdentifier("title_text",
				"id", this.context.getApplicationContext().getPackageName()); 
		tvProgress = this.context.getApplicationContext().getResources().getIdentifier(
				"tv_progress", "id", this.context.getApplicationContext().getPackageName()); 
		// Resolved like the other view ids; it stays 0 if the layout has no view with this name.
		ivState = this.context.getApplicationContext().getResources().getIdentifier("ivState",
				"id", this.context.getApplicationContext().getPackageName()); 
		wanchengIcon = this.context.getApplicationContext().getResources().getIdentifier(
				"show_ts_wancheng", "drawable",
				this.context.getApplicationContext().getPackageName()); 
		wanchengIcon2 = this.context.getApplicationContext().getResources().getIdentifier(
				"show_ts_wancheng_2", "drawable",
				this.context.getApplicationContext().getPackageName()); 
		dengdaiIcon = this.context.getApplicationContext().getResources().getIdentifier(
				"show_ts_dengdai", "drawable",
				this.context.getApplicationContext().getPackageName()); 
		tbShibaiIcon = this.context.getApplicationContext().getResources().getIdentifier(
				"show_ts_tb_shibai", "drawable",
				this.context.getApplicationContext().getPackageName()); 
		shuaxinIcon = this.context.getApplicationContext().getResources().getIdentifier(
				"show_ts_shuaxin", "drawable", this.context.getApplicationContext().getPackageName()); 
		xiazaiIcon = this.context.getApplicationContext().getResources().getIdentifier("show_ts_xiazai_1",
				"drawable", this.context.getApplicationContext().getPackageName()); 
		shezhiIcon = this.context.getApplicationContext().getResources().getIdentifier("show_ts_shezhi_1",
				"drawable", this.context.getApplicationContext().getPackageName()); 
		tbWanchengIcon = this.context.getApplicationContext().getResources().getIdentifier(
				"show_ts_tb_wancheng", "drawable",
				this.context.getApplicationContext().getPackageName()); 
		xIcon = this.context.getApplicationContext().getResources().getIdentifier("show_ts_x",
				"drawable", this.context.getApplicationContext().getPackageName()); 
		// Each lookup is independent, so the order of these calls does not matter.
		tubiaoIcon = this.context.getApplicationContext().getResources().getIdentifier("show_ts_tubiao_1",
				"drawable", this.context.getApplicationContext().getPackageName());
	}


	/**
	 * Returns 0 if init has not run or show_ts_tubiao_1 is not found.
	 */
	public final int getTubiaoIcon() {
		return tubiaoIcon;
	}


	public final int getLoadingAnim() {
		return loadingAnim;
	}

	/**
	 * Layout id used for the notification view; 0 means the layout is not found or init has not
	 * run.
	 */
	public final int getDownLayout() {
		return downLayout;
	}

	public final int getIvWancheng() {
		return ivWancheng;
	}

	public final int getTitleText() {
		return titleText;
	}

	public final int getTvProgress() {
		return tvProgress;
	}

	/**
	 * Id of the ivState view in the notification layout.
	 */
	public final int getIvState() {
		return ivState;
	}

	public final int getWanchengIcon2() {
		return wanchengIcon2;
	}

	public final int getWanchengIcon() {
		return wanchengIcon;
	}

	public final int getDengdaiIcon() {
		return dengdaiIcon;
	}

	public final int getTbShibaiIcon() {
		return tbShibaiIcon;
	}

	public final int getShuaxinIcon() {
		return shuaxinIcon;
	}

	public final int getXiazaiIcon() {
		return xiazaiIcon;
	}

	public final int getShezhiIcon() {
		return shezhiIcon;
	}

	public final int getTbWanchengIcon() {
		return tbWanchengIcon;
	}

	/**
	 * Drawable id of show_ts_x, or 0 before init.
	 */
	public final int getXIcon() {
		return xIcon;
	}
}
