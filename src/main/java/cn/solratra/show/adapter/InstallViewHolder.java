/*
 * Holds the views of one install row, including the action button, so the adapter can fill them.
 * It also keeps the adapter that created it.
 */
package cn.solratra.show.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

final class InstallViewHolder {

	public TextView pointText;

	public ImageView iconView;

	public TextView titleText;

	public TextView contentText;

	public ProgressBar progressBar;

	public Button actionButton;

	final AppInstallAdapter adapter;

	InstallViewHolder(AppInstallAdapter appInstallAdapter) {
		adapter = appInstallAdapter;
	}
}
