/*
 * Runnable that adds one AdItem to a ShowView's banner list. A null item does nothing, and a
 * disabled view is hidden instead. If the view is still showing resource images, those banners and
 * their image and text views are removed first. The task then takes the first config group with
 * model 2 as bannerGroup. It skips the item if an equal banner is already present.
 */
package cn.solratra.show.view;

import android.view.View;

import cn.solratra.show.ad.AdGroup;
import cn.solratra.show.ad.AdItem;
import cn.solratra.show.common.ShowViewManager;

import java.util.ArrayList;
import java.util.List;

final class BannerAddedTask implements Runnable {

    final ShowView showView;
    private final AdItem item;

    BannerAddedTask(ShowView showview, AdItem adItem) {
        this.showView = showview;
        this.item = adItem;
    }

    @Override
    public void run() {
        if (item != null) {
            if (showView.enabled) {
                showView.setVisibility(View.VISIBLE);

                // The first added item replaces the whole resource-image set. Resetting the flag
                // means this clearing happens only once, until the flag is set again.
                if (showView.useResourceImages) {
                    showView.banners.clear();
                    for (int i = 0; i < showView.imageViews.size(); i++) {
                        showView.removeView(showView.imageViews.get(i));
                    }
                    showView.imageViews.clear();

                    for (int i = 0; i < showView.textViews.size(); i++) {
                        showView.removeView(showView.textViews.get(i));
                    }
                    showView.textViews.clear();

                    showView.useResourceImages = false;
                }
                List<AdGroup> configList = ShowViewManager.getInstance().getConfig();
                for (AdGroup adGroup : configList) {
                    // Only the first group with model 2 becomes bannerGroup; later matches are
                    // ignored.
                    if (adGroup.getModel() == 2) {
                        showView.bannerGroup = new AdGroup(adGroup);
                        break;
                    }
                }
                if (showView.banners != null) {
                    // 已存在相同广告时不再添加
                    for (AdItem banner : showView.banners) {
                        // Duplicates are decided by AdItem.equals, so its definition of equality
                        // controls what counts as the same ad.
                        if (banner.equals(item)) {
                            return;
                        }
                    }
                } else {
                    showView.banners = new ArrayList<AdItem>();
                }
                showView.addBanner(item);
            }else {
                showView.setVisibility(View.GONE);
            }
        }
    }
}
