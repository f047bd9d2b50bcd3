/*
 * Ignores clicks while showView.sliding is true. Otherwise it takes the AdItem from the clicked
 * BannerImageView and passes it with bannerGroup to AppUtils.handleAdClick. A null banner is
 * ignored.
 */
package cn.solratra.show.view;

import android.view.View;

import cn.solratra.show.ad.AdItem;
import cn.solratra.show.splash.AppUtils;

final class BannerClickListener implements View.OnClickListener {
    final ShowView showView;

    BannerClickListener(ShowView showview) {
        this.showView = showview;
    }

    @Override
    public void onClick(View view) {
        if (showView.sliding) {
            return;
        }
        BannerImageView bannerImageView = (BannerImageView) view;
        AdItem adItem = bannerImageView.getBanner();
        if (adItem != null) {
            AppUtils.handleAdClick(showView.context, showView.bannerGroup, adItem);
        }
    }
}
