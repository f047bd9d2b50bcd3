/*
 * Ignores clicks while showView.sliding is true. Otherwise it reads the AdItem stored in the clicked
 * view's tag and passes it with bannerGroup to AppUtils.handleAdClick, skipping a null tag.
 */
package cn.solratra.show.view;

import android.view.View;

import cn.solratra.show.ad.AdItem;
import cn.solratra.show.splash.AppUtils;

final class TextBannerClickListener implements View.OnClickListener {
    final ShowView showView;

    TextBannerClickListener(ShowView showview) {
        this.showView = showview;
    }

    @Override
    public void onClick(View view) {
        if (showView.sliding) {
            return;
        }
        AdItem adItem = (AdItem) view.getTag();
        if (adItem != null) {
            AppUtils.handleAdClick(showView.context, showView.bannerGroup, adItem);
        }
    }
}
