/*
 * Holds the views of one grid cell so they can be stored as its tag, along with the adapter that
 * created it.
 */
package cn.solratra.show.adapter;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

final class GridViewHolder {

	public ImageView iconView;
	
	public TextView statusText;
	
	public TextView nameText;
	
	public ProgressBar progressBar;
	
	final AppGridAdapter adapter;
	
	GridViewHolder(AppGridAdapter appGridAdapter) {
		adapter = appGridAdapter;
	}
}
