/*
 * Handles clicks on banner images. While showView.sliding is true the click is ignored. Otherwise
 * the AdItem held by the clicked BannerImageView is passed with bannerGroup to
 * AppUtils.handleAdClick. The clicked view must be a BannerImageView, or the cast throws.
 */
package cn.solratra.show.view;

import android.view.View;

import cn.solratra.show.ad.AdItem;
import cn.solratra.show.splash.AppUtils;

final class BannerImageClickListener implements View.OnClickListener {
    final ShowView showView;

    BannerImageClickListener(ShowView showview) {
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
