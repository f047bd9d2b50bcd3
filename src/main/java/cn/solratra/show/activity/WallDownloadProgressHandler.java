/*
 * Handler that, on any message, asks the activity to reload wall data while it is not stopped. It
 * then copies cached download progress from cacheMap into the matching wall items and refreshes
 * both adapters.
 */
package cn.solratra.show.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class WallDownloadProgressHandler extends Handler {
	final WallActivity activity;

	WallDownloadProgressHandler(WallActivity showWallActivity) {
		this.activity = showWallActivity;
	}

	public void handleMessage(Message msg) {

		System.out.println("isFinished = " + activity.stopped);
		System.out.println("downlist size = " + WallActivity.cacheMap.size());
		if (!activity.stopped) {
			activity.loadWallData();
		}
		// An item whose ad id is in cacheMap gets the cached value as its type and is enabled.
		// Once its type equals its size, it is disabled again and a completion toast is shown.
		if (WallActivity.cacheMap.size() > 0) {
			for (int i = 0; i < activity.wallItems.size(); i++) {
				if (WallActivity.cacheMap.containsKey(activity.wallItems.get(i)
						.getAdId())) {
					if (WallActivity.cacheMap.containsKey(activity.wallItems.get(i)
							.getAdId())) {
						activity.wallItems.get(i).setType(
								WallActivity.cacheMap.get(activity.wallItems.get(i)
										.getAdId()));
					}
					activity.wallItems.get(i).setEnabled(true);
					if (activity.wallItems.get(i).getType() == activity.wallItems.get(i)
							.getSize()) {
						activity.wallItems.get(i).setEnabled(false);
						Toast.makeText(activity, "下载完成", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		activity.gridAdapter.notifyDataSetChanged();
		activity.listAdapter.notifyDataSetChanged();
	}

}
