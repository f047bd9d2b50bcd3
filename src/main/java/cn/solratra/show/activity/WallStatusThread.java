/*
 * Background pass that resets each wall item's selected flag from whether its package is
 * installed, using the same rule as the load thread. It then posts the status adapter task through
 * wallHandler to rebuild the views.
 */
package cn.solratra.show.activity;

import cn.solratra.base.util.StringUtil;
import cn.solratra.show.splash.AppUtils;

final class WallStatusThread extends Thread {
	final WallActivity activity;

	WallStatusThread(WallActivity showWallActivity) {
		this.activity = showWallActivity;
	}

	public void run() {
		// wallItems must be non-null when this thread starts, because its size is read right away.
		System.out
				.println("refushed list size = " + activity.wallItems.size());
		for (int i = 0; i < activity.wallItems.size(); i++) {
			System.out.println("apkname= "
					+ activity.wallItems.get(i).getApkName());
			if (StringUtil.isNotBlank(activity.wallItems.get(i)
					.getApkName())) {
				System.out.println("id = "
						+ activity.wallItems.get(i).getAdId());
				if (AppUtils.isAppInstalled(activity,
						activity.wallItems.get(i).getApkName())) {
					activity.wallItems.get(i).setSelected(true);

				} else {
					activity.wallItems.get(i).setSelected(false);
				}
			} else {
				activity.wallItems.get(i).setSelected(false);
			}
		}
		activity.wallHandler
				.post(new WallStatusAdaptersTask(WallStatusThread.this));
	}
}
