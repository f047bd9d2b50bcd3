/*
 * Background load of the wall. It takes ad groups from ShowViewManager or, if there are none,
 * fetches and parses them from the configured newContentUrl. It keeps the first group with model 3
 * as adConfig, marks each ad selected when its app is installed, and posts adapter setup through
 * wallHandler. When every item passes CanShowFilter, it also caches the items and posts the task
 * that hides the loading view. The activity's initialized flag stops a second thread from
 * repeating the fetch, and it is cleared again when the fetch throws.
 */
package cn.solratra.show.activity;

import cn.solratra.base.BaseApplication;
import cn.solratra.base.util.StringUtil;
import cn.solratra.show.ad.AdGroup;
import cn.solratra.show.ad.AdItem;
import cn.solratra.show.common.HttpTextLoader;
import cn.solratra.show.common.ShowViewManager;
import cn.solratra.show.splash.AppUtils;
import cn.solratra.show.splash.CanShowFilter;
import cn.solratra.show.splash.ConfigUtil;
import cn.solratra.show.splash.JsonUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

final class WallLoadThread extends Thread {
	final WallActivity activity;

	WallLoadThread(WallActivity showWallActivity) {
		this.activity = showWallActivity;
	}

	public void run() {
		// 获取广告数据
		List<AdGroup> groups = ShowViewManager.getInstance().getServerGroups();
		if (groups == null || groups.size() == 0) {
			BaseApplication context = (BaseApplication) activity
					.getApplicationContext();
			if (activity.initialized)
				return;
			activity.initialized = true;
			String url = ConfigUtil.getConfigString(activity,
					"newContentUrl");
			String actualUrl = AppUtils.buildUserInfoUrl(activity, url);
			try {
				String jsonString = HttpTextLoader.doGet(actualUrl, context);
				groups = JsonUtils.parseGroups(jsonString);
			} catch (SocketTimeoutException e) {
				// A timeout clears the flag and calls loadWallData again, and this thread then
				// goes on with groups unchanged.
				activity.initialized = false;
				activity.loadWallData();
				e.printStackTrace();
			} catch (IOException e) {
				activity.initialized = false;
				e.printStackTrace();
			}
			// 加载失败时没有可处理的数据
			if (groups == null)
				return;
		}
		// If groups was an empty list and the fetch failed, this loop finds nothing and adConfig
		// keeps whatever value it had before.
		for (AdGroup group : groups) {
			// 模型 3 表示积分墙分组
			if (group.getModel() == 3) {
				activity.adConfig = group;
				break;
			}
		}
		System.out.println("wallGroup = " + activity.adConfig);
		if (activity.adConfig != null) {
			activity.wallItems = new AdGroup(activity.adConfig).getAds();
			for (int i = 0; i < activity.wallItems.size(); i++) {
				AdItem ad = activity.wallItems.get(i);
				// Only a non-blank package name whose app is installed marks an ad selected; a
				// blank name and a missing app both clear the flag.
				if (StringUtil.isNotBlank(ad.getApkName())) {
					System.out.println("apkname= " + ad.getApkName());
					if (AppUtils.isAppInstalled(activity,
							ad.getApkName())) {
						ad.setSelected(true);

					} else {
						ad.setSelected(false);
					}
				} else {
					ad.setSelected(false);
				}

			}

		}
		// Posting through wallHandler makes adapter and view setup run on that handler's thread
		// rather than on this background thread.
		activity.wallHandler
				.post(new WallSetupAdaptersTask(WallLoadThread.this));

		if (null != activity.wallItems) {

			// The filter works on a separate copy of the list, and items are cached only when the
			// filtered size equals the full size, meaning no item was dropped.
			List<AdItem> list = new ArrayList<AdItem>(activity.wallItems);
			List<AdItem> canShowList = CanShowFilter.filterCanShow(activity,
					list);
			System.out.println("canShowList size ="
					+ canShowList.size());
			if (canShowList.size() == activity.wallItems.size()) {
				activity.cacheWallItems();
				activity.wallHandler
						.post(new WallHideProgressTask(WallLoadThread.this));
			}
		}
	}
}
