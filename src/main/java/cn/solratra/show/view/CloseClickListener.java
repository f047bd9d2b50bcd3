/*
 * On any click, hides the owning ShowView with GONE so it no longer takes layout space. Nothing
 * else changes.
 */
package cn.solratra.show.view;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

    final ShowView showView;

    CloseClickListener(ShowView showview) {
        this.showView = showview;
    }

    @Override
    public void onClick(View view) {
        showView.setVisibility(View.GONE);
    }
}
