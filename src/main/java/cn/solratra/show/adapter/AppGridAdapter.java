/*
 * Turns a list of AdItem offers into grid cells, each showing a vertical status column, a title, a
 * cached icon and a download bar. Each getView call inflates a fresh cell from WallConfig ids,
 * fills a GridViewHolder and stores it as the cell's tag. The icon comes from a per-app folder
 * under Constants.cacheDir. The bar reflects the item's counters, or shows full when its apk is
 * already on disk.
 */
package cn.solratra.show.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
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
import java.util.List;

/**
 * 列表适配器.
 */
public final class AppGridAdapter extends BaseAdapter {

	private List items;

	private Context context;

	private WallConfig resIds;

	/**
	 * Items must hold AdItem objects; resIds supplies every layout and view id used below.
	 */
	public AppGridAdapter(Context context, List items, WallConfig resIds) {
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

	/**
	 * Uses the position itself as the id.
	 */
	public final long getItemId(int id) {
		return id;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		AdItem item = (AdItem) items.get(position);
		LayoutInflater mInflater = LayoutInflater.from(context);
		convertView = mInflater.inflate(resIds.getWallGridItemLayoutId(), null);
		GridViewHolder holder = new GridViewHolder(this);
		holder.iconView = (ImageView) convertView.findViewById(resIds.getWallGridIconId());
		holder.statusText = (TextView) convertView.findViewById(resIds.getWallGridGoldId());
		holder.nameText = (TextView) convertView.findViewById(resIds.getWallGridTextId());
		holder.progressBar = (ProgressBar) convertView.findViewById(resIds.getDownloadProgressId());
		// The cell height is 90dp rounded to pixels. At density 2.0 that is 90*2.0+0.5 = 180.5,
		// which the cast turns into 180.
		convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (90 * context.getResources().getDisplayMetrics().density
				+ 0.5f)));
		convertView.setTag(holder);
		if (item != null) {
			// Selected items read as installed. Other items show their point value and then the
			// coin label, one character per line so the text stands vertically.
			if (item.isSelected()) {
				holder.statusText.setText("已\n安\n装");
			} else {
				holder.statusText.setText(item.getPoint() + "\n金\n币");
			}

			holder.nameText.setText(item.getTitle());

			ApplicationAppContext ai = (ApplicationAppContext) context.getApplicationContext();
			// init runs before getSid because the cached icon path depends on the app id.
			ai.init();
			int appid = ai.getSid();
			File iconFile = new File(Constants.cacheDir + "/" + appid, item.getAdId());
			// A null result means no cached icon, so the placeholder image is shown.
			File file = FileUtils.findIconFile(iconFile);
			if (file != null) {
				holder.iconView.setAdjustViewBounds(true);
				holder.iconView.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.iconView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
			} else {
				holder.iconView.setImageResource(resIds.getWallNotLoadImgId());
			}

			// The bar runs from 0 to size, with type as the amount done. For example, size 200 and
			// type 50 shows a quarter when enabled, and type equal to size fills the bar even when
			// not enabled.
			holder.progressBar.setMax(item.getSize());

			if (item.isEnabled()) {
				holder.progressBar.setProgress(item.getType());
			}

			if (item.getSize() == item.getType()) {
				holder.progressBar.setProgress(item.getSize());
			}
			// An apk already on disk overrides the counters with a full 100-of-100 bar.
			File f = AppUtils.findApkFile(context, item);
			if (f != null && f.exists()) {
				holder.progressBar.setMax(100);
				holder.progressBar.setProgress(100);
			}
			
		}
		return convertView;
	}

}
