/*
 * Callback handed to PointsExchanger.showExchangeDialog. When executed, it reaches the ShowView
 * through the originating AdImageClickListener and hides it with GONE.
 */
package cn.solratra.show.view;

import android.view.View;

import cn.solratra.show.splash.Callback;

final class ClaimCallback implements Callback {

    final AdImageClickListener clickListener;

    ClaimCallback(AdImageClickListener adimageclicklistener) {
        this.clickListener = adimageclicklistener;
    }

    @Override
    public void execute() {
        clickListener.showView.setVisibility(View.GONE);
    }
}
