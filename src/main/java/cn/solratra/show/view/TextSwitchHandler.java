/*
 * Handler that rotates text banners one step per message, over showView.textViews, with
 * currentText as the current index and nextIndex as the next. Each message leaves the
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
        System.out.println("curText = " + showView.currentText);
        if (showView.textViews == null || showView.textViews.size() == 0) {
            return;
        }
        showView.wrapped = false;

        for (int i = 0; i < showView.textViews.size(); i++) {
            // Hides every view except the current index and the one after it.
            if (showView.currentText != i && showView.currentText + 1 != i) {
                showView.textViews.get(i).setVisibility(android.view.View.GONE);
            } else {
                showView.textViews.get(i).setVisibility(android.view.View.VISIBLE);
            }
        }
        if (showView.currentText >= showView.textViews.size()) {
            showView.currentText = 0;
        }
        TextView textViewCurrent = showView.textViews.get(showView.currentText);
        showView.nextIndex = showView.currentText + 1;
        // Example with 2 text views and currentText 1: next is 2, equal to the size, so it wraps
        // to 0 and currentText becomes 0. wrapped blocks the increment, leaving view 0 current
        // for the next message.
        if (showView.nextIndex == showView.textViews.size()) {
            showView.nextIndex = 0;
            showView.currentText = 0;
            showView.wrapped = true;
            showView.textViews.get(0).setVisibility(android.view.View.VISIBLE);
        }
        TextView afterBannerView = showView.textViews.get(showView.nextIndex);
        textViewCurrent.startAnimation(ShowView.createOutAnimation(showView));
        afterBannerView.startAnimation(ShowView.createInAnimation(showView));

        if (!showView.wrapped) {
            showView.currentText = showView.currentText + 1;
        }
    }
}
