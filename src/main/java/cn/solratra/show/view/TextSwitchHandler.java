/*
 * Handler that rotates text banners one step per message, over showView.textViews, with
 * bannerHeight as the current index and slideDirection as the next. Each message leaves the
 * current and next text views shown, starts slide-out and slide-in animations on them and moves
 * the index forward. After the last view, the index wraps to 0.
 */
package cn.solratra.show.view;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

final class TextSwitchHandler extends Handler {
    final ShowView showView;

    TextSwitchHandler(ShowView showview) {
        super();
        this.showView = showview;
    }

    @Override
    public void handleMessage(Message message) {
        System.out.println("curText = " + showView.bannerHeight);
        if (showView.textViews == null || showView.textViews.size() == 0) {
            return;
        }
        showView.animating = false;

        for (int i = 0; i < showView.textViews.size(); i++) {
            // Hides every view except the current index and the one after it; 8 is GONE and 0 is
            // VISIBLE.
            if (showView.bannerHeight != i && showView.bannerHeight + 1 != i) {
                showView.textViews.get(i).setVisibility(8);
            } else {
                showView.textViews.get(i).setVisibility(0);
            }
        }
        if (showView.bannerHeight >= showView.textViews.size()) {
            showView.bannerHeight = 0;
        }
        TextView textViewCurrent = showView.textViews.get(showView.bannerHeight);
        showView.slideDirection = showView.bannerHeight + 1;
        // Example with 2 text views and bannerHeight 1: next is 2, equal to the size, so it wraps
        // to 0 and bannerHeight becomes 0. animating blocks the increment, leaving view 0 current
        // for the next message.
        if (showView.slideDirection == showView.textViews.size()) {
            showView.slideDirection = 0;
            showView.bannerHeight = 0;
            showView.animating = true;
            showView.textViews.get(0).setVisibility(android.view.View.VISIBLE);
        }
        TextView afterBannerView = showView.textViews.get(showView.slideDirection);
        textViewCurrent.startAnimation(ShowView.createOutAnimation(showView));
        afterBannerView.startAnimation(ShowView.createInAnimation(showView));

        if (!showView.animating) {
            showView.bannerHeight = showView.bannerHeight + 1;
        }
    }
}
