/*
 * An ImageView that stores one AdItem through getBanner and setBanner. Its final setScaleType
 * override only delegates to ImageView.
 */
package cn.solratra.show.view;

import android.content.Context;
import android.widget.ImageView;

import cn.solratra.show.ad.AdItem;

public final class BannerImageView extends ImageView {
	private AdItem banner;

	public BannerImageView(Context context) {
		super(context);
	}

	public final AdItem getBanner() {
		return banner;
	}

	public final void setBanner(AdItem banner) {
		this.banner = banner;
	}

	@Override
	public final void setScaleType(ScaleType type) {
		super.setScaleType(type);
	}
	
}
