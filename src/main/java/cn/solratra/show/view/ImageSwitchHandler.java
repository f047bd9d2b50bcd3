/*
 * Handler that advances image banners one step per message, using showView.bannerWidth as the
 * current index and slideDirection as the next. Each message leaves only the current and next
 * images shown, plays slide-out on the current one and slide-in on the next, then moves the index
 * forward.
 */
package cn.solratra.show.view;

import android.os.Handler;
import android.os.Message;

final class ImageSwitchHandler extends Handler {

    final ShowView showView;

    ImageSwitchHandler(ShowView showview) {
        super();
        this.showView = showview;
    }

    @Override
    public void handleMessage(Message message) {
        if (showView.imageViews == null || showView.imageViews.size() == 0) {
            return;
        }
        System.out.println("curImg = " + showView.bannerWidth);

        // animating marks a wrap: it is set only when the next index rolls over to 0, and it then
        // stops the increment at the end.
        showView.animating = false;

        for (int i = 0; i < showView.imageViews.size(); i++) {
            if (showView.bannerWidth != i && showView.bannerWidth + 1 != i) {
                // 8 is View.GONE and 0 is View.VISIBLE, so only the current index and the one
                // after it stay shown.
                showView.imageViews.get(i).setVisibility(8);
            } else {
                showView.imageViews.get(i).setVisibility(0);
            }
        }

        // Resets an out-of-range index to the first image before it is used.
        if (showView.bannerWidth >= showView.imageViews.size()) {
            showView.bannerWidth = 0;
        }
        BannerImageView bannerImageView = showView.imageViews.get(showView.bannerWidth);
        showView.slideDirection = showView.bannerWidth + 1;

        // Example with 3 images and bannerWidth 2: next is 3, which equals the size, so next wraps
        // to 0 and bannerWidth resets to 0. animating blocks the increment, so image 0 is current
        // on the following message.
        if (showView.slideDirection == showView.imageViews.size()) {
            showView.slideDirection = 0;
            showView.bannerWidth = 0;
            showView.animating = true;

            showView.imageViews.get(0).setVisibility(android.view.View.VISIBLE);
        }

        BannerImageView afterBannerView = showView.imageViews.get(showView.slideDirection);  

        bannerImageView.startAnimation(ShowView.createOutAnimation(showView));
        afterBannerView.startAnimation(ShowView.createInAnimation(showView));

        if (!showView.animating) {
            showView.bannerWidth = showView.bannerWidth + 1;
        }
    }
}
