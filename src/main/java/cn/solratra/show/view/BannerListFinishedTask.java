/*
 * Runnable that fills a ShowView's banners once the list is ready, then builds the banner views.
 * It reads the config from ShowViewManager; if there is none, it loads metadata from assets and
 * marks useResourceImages. The first model-2 group supplies bannerGroup and banners, which
 * CanShowFilter narrows using showView.landscape. If nothing remains, it falls back to
 * AppUtils.findAdById with id 2, and returns without building views when that gives null. Text
 * banners are built when showType is 3; otherwise images are loaded.
 */
package cn.solratra.show.view;

import android.view.View;

import cn.solratra.show.ad.AdGroup;
import cn.solratra.show.ad.AdItem;
import cn.solratra.show.common.ShowViewManager;
import cn.solratra.show.splash.AppUtils;
import cn.solratra.show.splash.CanShowFilter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class BannerListFinishedTask implements Runnable {
    final ShowView showView;

    BannerListFinishedTask(ShowView showview) {
        this.showView = showview;
    }

    @Override
    public void run() {
        if (showView.enabled) {
            showView.setVisibility(View.VISIBLE);

            List<AdGroup> configList = ShowViewManager.getInstance().getConfig();
            if (configList == null) {
                try {
                    ShowViewManager.getInstance();
                    configList = ShowViewManager.loadMetaFromAssets(showView.context);
                    // Set only when the assets load successfully. BannerAddedTask later clears
                    // this resource set when an item is added.
                    showView.useResourceImages = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    configList = new ArrayList<AdGroup>();
                }
            }

            for (AdGroup adGroup : configList) {
                if (adGroup.getModel() == 2) {
                    showView.bannerGroup = new AdGroup(adGroup);
                    showView.banners = showView.bannerGroup.getAds();
                    break;
                }
            }

            // Example: a config with no model-2 group leaves banners at its earlier value. If that
            // is null or empty, the group found by id 2 is used instead.
            if (showView.banners == null || showView.banners.size() == 0) {
                showView.useResourceImages = true;

                showView.bannerGroup = AppUtils.findAdById(showView.context, 2);
                if (showView.bannerGroup != null) {
                    showView.banners = showView.bannerGroup.getAds();
                }else {
                	return;
                }
            } else {
                // Keeps only banners whose files are present for the given landscape flag. An
                // empty or null result takes the same id-2 fallback as an empty list.
                List<AdItem> canShowList = CanShowFilter.removeMissingFilesByFlag(showView.context, showView.banners, showView.landscape);
				if (canShowList == null || canShowList.size() == 0) {
					showView.useResourceImages = true;

					showView.bannerGroup = AppUtils.findAdById(showView.context, 2);
					if (showView.bannerGroup != null) {
						showView.banners = showView.bannerGroup.getAds();
					}else {
						return;
					}
				} else {
					showView.banners = canShowList;
				}
            }

            // showType is static on ShowView, so every instance shares it.
            if (ShowView.showType == 3) {
                showView.addTextBanners();
            } else {
                showView.loadBannerImages();
            }

        }else {
        	showView.setVisibility(View.GONE);
        }
    }
}
