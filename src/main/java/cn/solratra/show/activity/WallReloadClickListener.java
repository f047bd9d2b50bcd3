/*
 * Click listener that forwards each click to the stored wall activity's openNetWorkSetting method.
 */
package cn.solratra.show.activity;

import android.view.View;

final class WallReloadClickListener implements View.OnClickListener {
	final WallActivity activity;

	WallReloadClickListener(WallActivity showWallActivity) {
		this.activity = showWallActivity;
	}

	@Override
	public void onClick(View v) {
		// The clicked view is ignored; only the held activity matters.
		activity.openNetWorkSetting();
	}
}
