/*
 * Runnable posted through wallHandler after the wall items are cached; it hides the activity's
 * loading view.
 */
package cn.solratra.show.activity;

import android.view.View;

final class WallHideProgressTask implements Runnable {

	final WallLoadThread loadTask;
	
	WallHideProgressTask(WallLoadThread loadAdTask) {
		this.loadTask = loadAdTask;
	}
	
	@Override
	public void run() {
		
		 loadTask.activity.loadingView.setVisibility(View.GONE);
	}

}
