/*
 * Grid item click handler that logs a marker and forwards the clicked position to the activity's
 * onItemClicked, the same path the list click handler takes.
 */
package cn.solratra.show.activity;

import android.view.View;
import android.widget.AdapterView;

final class WallGridItemClickListener implements AdapterView.OnItemClickListener {
	final WallActivity activity;

	WallGridItemClickListener(WallActivity showWallActivity) {
		this.activity = showWallActivity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		System.out.println("grid item");
		activity.onItemClicked(position);
	}
}
