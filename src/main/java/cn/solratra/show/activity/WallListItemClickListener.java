/*
 * List item click handler that logs a marker and forwards the clicked position to the activity's
 * onItemClicked, the same path the grid click handler takes.
 */
package cn.solratra.show.activity;

import android.view.View;
import android.widget.AdapterView;

final class WallListItemClickListener implements AdapterView.OnItemClickListener {
	final WallActivity activity;

	WallListItemClickListener(WallActivity showWallActivity) {
		this.activity = showWallActivity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		System.out.println("list item");
		activity.onItemClicked(position);
	}
}
