/*
 * Lists AdItem offers as rows showing points, title, description, cached icon, a progress bar and
 * an action button. Each row is filled through an InstallViewHolder using WallConfig ids. The
 * button text comes from a chain of checks where later ones win: installed beats an apk on disk,
 * which beats a finished download, which beats a percentage, which beats the first
 * install-or-download label.
 */
package cn.solratra.show.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.solratra.base.ApplicationAppContext;
import cn.solratra.show.ad.AdItem;
import cn.solratra.show.common.WallConfig;
import cn.solratra.show.splash.AppUtils;
import cn.solratra.show.splash.Constants;
import cn.solratra.show.splash.FileUtils;

import java.io.File;
import java.text.NumberFormat;
import java.util.List;

public final class AppInstallAdapter extends BaseAdapter {

	private List items;

	private Context context;

	private WallConfig resIds;

	public AppInstallAdapter(Context context, List items, WallConfig resIds) {
		this.context = context;
		this.items = items;
		this.resIds = resIds;
	}

	public final int getCount() {
		return items.size();
	}

	public final Object getItem(int position) {
		return items.get(position);
	}

	public final long getItemId(int id) {
		return id;
	}

	/**
	 * A new row is inflated each time, like AppGridAdapter, so every label below is set from
	 * scratch.
	 */
	public final View getView(int position, View convertView, ViewGroup parent) {
		AdItem item = (AdItem) items.get(position);
		LayoutInflater mInflater = LayoutInflater.from(context);
		convertView = mInflater.inflate(resIds.getWallListItemLayoutId(), null);
		InstallViewHolder holder = new InstallViewHolder(this);
		holder.iconView = (ImageView) convertView.findViewById(resIds.getWallListIconId());
		holder.pointText = (TextView) convertView.findViewById(resIds.getWallListGoldId());
		holder.titleText = (TextView) convertView.findViewById(resIds.getWallListShowId());
		holder.contentText = (TextView) convertView.findViewById(resIds.getWallListContentId());
		holder.progressBar = (ProgressBar) convertView.findViewById(resIds.getListDownloadProgressId());
		holder.actionButton = (Button) convertView.findViewById(resIds.getWallListLoadId());
		convertView.setTag(holder);
		if (item != null) {
			// Points get the coin label appended, so 30 shows as 30金币.
			holder.pointText.setText(item.getPoint() + "金币");
			holder.titleText.setText(item.getTitle());

			ApplicationAppContext ai = (ApplicationAppContext) context.getApplicationContext();
			ai.init();
			int appid = ai.getSid();
			File iconFile = new File(Constants.cacheDir + "/" + appid, item.getAdId());
			File file = FileUtils.findIconFile(iconFile);
			holder.contentText.setText(item.getText());
			if (file != null) {
				holder.iconView.setAdjustViewBounds(true);
				holder.iconView.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.iconView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
			} else {
				holder.iconView.setImageResource(resIds.getWallNotLoadImgId());
			}
			// A found apk sets the install label; otherwise the download label shows until a later
			// check replaces it.
			File appFile = AppUtils.findApkFile(context, item);
			if (appFile != null && appFile.exists()) {
				holder.actionButton.setText("安装");
				holder.progressBar.setProgress(0);
			} else {
				holder.actionButton.setText("下载");
			}
			holder.progressBar.setMax(item.getSize());

			// While enabled, type counts progress out of size, and the button shows it as a locale
			// percentage. For example, type 30 of size 120 gives 0.25, shown as 25% in English
			// locales.
			if (item.isEnabled()) {
				holder.progressBar.setProgress(item.getType());
				NumberFormat nf = NumberFormat.getPercentInstance();
				holder.actionButton.setText(nf.format((float) item.getType() / (float) item.getSize()));
				// A finished download switches to the install label and clears the bar. When size
				// and type are both 0, this also replaces the percentage text.
				if (item.getSize() == item.getType()) {
					holder.actionButton.setText("安装");
					holder.progressBar.setProgress(0);
				}
			}

			// Checked again so an apk on disk wins over any percentage set above.
			if (appFile != null && appFile.exists()) {
				holder.actionButton.setText("安装");
				holder.progressBar.setProgress(0);
			}

			// Selected items count as installed, the label with the highest priority, and their
			// bar is cleared.
			if (item.isSelected()) {
				holder.actionButton.setText("已装");
				holder.progressBar.setProgress(0);
			}

			
		}
		return convertView;
	}

}
