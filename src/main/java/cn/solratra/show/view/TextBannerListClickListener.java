/*
 * Handles clicks on text banners. It ignores the click while showView.sliding is true. Otherwise it
 * reads the AdItem stored as the clicked view's tag and passes it with bannerGroup to
 * AppUtils.handleAdClick.
 */
package cn.solratra.show.view;

import android.view.View;

import cn.solratra.show.ad.AdItem;
import cn.solratra.show.splash.AppUtils;

final class TextBannerListClickListener implements View.OnClickListener {

    final ShowView showView;

    TextBannerListClickListener(ShowView showview) {
        this.showView = showview;
    }

    @Override
    public void onClick(View view) {
        // AnimationEndListener sets sliding from an animation's start until its end, so clicks
        // during that span are dropped.
        if (showView.sliding) {
            return;
        }
        AdItem adItem = (AdItem) view.getTag();
        if (adItem != null) {
            AppUtils.handleAdClick(showView.context, showView.bannerGroup, adItem);
        }
    }
}
