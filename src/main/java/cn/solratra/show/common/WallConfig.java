/*
 * Looks up the ids of the offer wall's layouts, views and placeholder image by name in the host
 * package, so any resource set with matching names works. initialize must run before any getter,
 * or every getter returns 0. The static cache maps a package name to the receiver waiting for its
 * install, and AppUtils.watchWallInstall fills it, which keeps a single receiver per package.
 */
package cn.solratra.show.common;

import cn.solratra.base.BaseApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * 积分墙布局与控件的id(按名称获取), 以及等待应用安装的广播接收器
 */
public final class WallConfig {

	/** 包名 -> 等待该应用安装的 InstallBroadcastReceiver */
	public static Map cache = new HashMap();

	/**
	 * The instance is created lazily on the first getInstance call and shared by every caller
	 * afterwards.
	 */
	private static WallConfig instance;

	/**
	 * id() reads this, so initialize sets it before its first lookup.
	 */
	private BaseApplication context;

	private int wallMainLayoutId;
	private int listViewId;
	private int gridViewId;
	private int button1Id;
	private int button2Id;
	private int loadLayoutId;
	private int wallLoadQuanId;
	private int wallBackId;
	private int wallRefreshId;
	private int wallTitleCenterId;
	private int wallCurGoldId;
	private int wallListItemLayoutId;
	private int wallListIconId;
	private int wallListGoldId;
	private int wallListShowId;
	private int wallListContentId;
	private int listDownloadProgressId;
	private int wallListLoadId;
	private int wallGridItemLayoutId;
	private int wallGridIconId;
	private int wallGridGoldId;
	private int wallGridTextId;
	private int downloadProgressId;
	private int wallNotLoadImgId;

	public static WallConfig getInstance() {
		if (instance == null) {
			instance = new WallConfig();
		}
		return instance;
	}

	/** Each id is 0 when its name is missing. */
	public final void initialize(BaseApplication context) {
		// This performs 24 lookups: 3 layouts, 20 view ids and 1 drawable. Calling it again
		// repeats every lookup with the new context.
		this.context = context;
		wallMainLayoutId = id("show_wap3_walllib_wall_main", "layout");
		listViewId = id("listView", "id");
		gridViewId = id("gridView", "id");
		button1Id = id("button1", "id");
		button2Id = id("button2", "id");
		loadLayoutId = id("load_layout", "id");
		wallLoadQuanId = id("wall_load_quan", "id");
		wallBackId = id("wall_back", "id");
		wallRefreshId = id("wall_refresh", "id");
		wallTitleCenterId = id("wall_title_center", "id");
		wallCurGoldId = id("wall_cur_gold", "id");
		wallListItemLayoutId = id("show_wall_listview_item", "layout");
		wallListIconId = id("wall_list_iv", "id");
		wallListGoldId = id("wall_list_gold_tv", "id");
		wallListShowId = id("wall_list_show", "id");
		wallListContentId = id("wall_list_content", "id");
		listDownloadProgressId = id("pb_list_download", "id");
		wallListLoadId = id("wall_list_load", "id");
		wallGridItemLayoutId = id("show_wall_grid_item", "layout");
		wallGridIconId = id("wall_grid_iv", "id");
		wallGridGoldId = id("wall_grid_gold_tv", "id");
		wallGridTextId = id("wall_grid_tv", "id");
		downloadProgressId = id("pb_download", "id");
		wallNotLoadImgId = id("show_wall_notloadimg", "drawable");
	}

	/**
	 * getIdentifier searches by name and type in the application's own package and returns 0 when
	 * the name is missing.
	 */
	private int id(String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public final int getWallMainLayoutId() {
		return wallMainLayoutId;
	}

	public final int getListViewId() {
		return listViewId;
	}

	public final int getGridViewId() {
		return gridViewId;
	}

	public final int getButton1Id() {
		return button1Id;
	}

	public final int getButton2Id() {
		return button2Id;
	}

	public final int getLoadLayoutId() {
		return loadLayoutId;
	}

	public final int getWallLoadQuanId() {
		return wallLoadQuanId;
	}

	public final int getWallBackId() {
		return wallBackId;
	}

	public final int getWallRefreshId() {
		return wallRefreshId;
	}

	public final int getWallTitleCenterId() {
		return wallTitleCenterId;
	}

	public final int getWallCurGoldId() {
		return wallCurGoldId;
	}

	/**
	 * This layout and the ids through getWallListLoadId belong to the list row.
	 */
	public final int getWallListItemLayoutId() {
		return wallListItemLayoutId;
	}

	public final int getWallListIconId() {
		return wallListIconId;
	}

	public final int getWallListGoldId() {
		return wallListGoldId;
	}

	public final int getWallListShowId() {
		return wallListShowId;
	}

	public final int getWallListContentId() {
		return wallListContentId;
	}

	public final int getListDownloadProgressId() {
		return listDownloadProgressId;
	}

	public final int getWallListLoadId() {
		return wallListLoadId;
	}

	/**
	 * AppGridAdapter inflates this row and looks up the grid icon, gold text, name text and
	 * download progress ids inside it.
	 */
	public final int getWallGridItemLayoutId() {
		return wallGridItemLayoutId;
	}

	public final int getWallGridIconId() {
		return wallGridIconId;
	}

	public final int getWallGridGoldId() {
		return wallGridGoldId;
	}

	public final int getWallGridTextId() {
		return wallGridTextId;
	}

	public final int getDownloadProgressId() {
		return downloadProgressId;
	}

	/**
	 * AppGridAdapter shows this drawable when no cached icon file is found.
	 */
	public final int getWallNotLoadImgId() {
		return wallNotLoadImgId;
	}
}
