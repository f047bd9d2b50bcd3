/*
 * Handler that advances image banners one step per message, using showView.currentImage as the
 * current index and nextIndex as the next. Each message leaves only the current and next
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
        System.out.println("curImg = " + showView.currentImage);

        // wrapped is set only when the next index rolls over to 0, and it then
        // stops the increment at the end.
        showView.wrapped = false;

        for (int i = 0; i < showView.imageViews.size(); i++) {
            if (showView.currentImage != i && showView.currentImage + 1 != i) {
                // Only the current index and the one after it stay shown.
                showView.imageViews.get(i).setVisibility(android.view.View.GONE);
            } else {
                showView.imageViews.get(i).setVisibility(android.view.View.VISIBLE);
            }
        }

        // Resets an out-of-range index to the first image before it is used.
        if (showView.currentImage >= showView.imageViews.size()) {
            showView.currentImage = 0;
        }
        BannerImageView bannerImageView = showView.imageViews.get(showView.currentImage);
        showView.nextIndex = showView.currentImage + 1;

        // Example with 3 images and currentImage 2: next is 3, which equals the size, so next wraps
        // to 0 and currentImage resets to 0. wrapped blocks the increment, so image 0 is current
        // on the following message.
        if (showView.nextIndex == showView.imageViews.size()) {
            showView.nextIndex = 0;
            showView.currentImage = 0;
            showView.wrapped = true;

            showView.imageViews.get(0).setVisibility(android.view.View.VISIBLE);
        }

        BannerImageView afterBannerView = showView.imageViews.get(showView.nextIndex);  

        bannerImageView.startAnimation(ShowView.createOutAnimation(showView));
        afterBannerView.startAnimation(ShowView.createInAnimation(showView));

        if (!showView.wrapped) {
            showView.currentImage = showView.currentImage + 1;
        }
    }
}
