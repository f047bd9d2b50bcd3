/*
 * Click handler that closes the wall screen by calling finish on its activity.
 */
package cn.solratra.show.activity;

import android.view.View;

final class WallFinishClickListener implements View.OnClickListener {
	final WallActivity activity;

	WallFinishClickListener(WallActivity showWallActivity) {
		this.activity = showWallActivity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
