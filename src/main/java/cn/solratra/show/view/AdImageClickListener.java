/*
 * On click, opens the points exchange dialog for showView.wallInfo. It passes a ClaimCallback,
 * which hides the ShowView when the callback is executed.
 */
package cn.solratra.show.view;

import android.content.Context;
import android.view.View;

import cn.solratra.show.splash.PointsExchanger;

final class AdImageClickListener implements View.OnClickListener {

    final ShowView showView;
    private final Context context;

    AdImageClickListener(ShowView showview, Context context1) {
        this.showView = showview;
        this.context = context1;
    }

    @Override
    public void onClick(View view) {
         PointsExchanger.showExchangeDialog(context, showView.wallInfo, new ClaimCallback(this));
    }
}
