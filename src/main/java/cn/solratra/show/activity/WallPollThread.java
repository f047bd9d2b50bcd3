/*
 * Background loop that sends an empty what 1 message to wallHandler every two seconds while the
 * activity is alive and either cacheMap has entries or the activity is not stopped.
 */
package cn.solratra.show.activity;

final class WallPollThread extends Thread {
	final WallActivity activity;

	WallPollThread(WallActivity showWallActivity) {
		this.activity = showWallActivity;
	}

	public void run()// 后台轮询
	{
		// 如果没有数据，并且已经停止，则退出循环。
		while ((WallActivity.cacheMap.size() > 0 || !activity.stopped)
				&& activity.alive) {
			try {
				this.sleep(2000);
				activity.wallHandler.sendEmptyMessage(1);

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
