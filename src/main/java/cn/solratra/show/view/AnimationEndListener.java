/*
 * Sets showView.sliding to true when an animation starts and to false when it ends; the click
 * listeners use sliding to ignore clicks during a transition.
 */
package cn.solratra.show.view;

import android.view.View;
import android.view.animation.Animation;

final class AnimationEndListener implements Animation.AnimationListener {
    final ShowView showView;

    AnimationEndListener(ShowView showView) {
        this.showView = showView;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.showView.sliding = false;
        // nextIndex 0 means the sequence just wrapped, so the last image or text view slid
        // out and is hidden. Otherwise only text mode hides the previous view, at nextIndex -
        // 1.
        if (this.showView.nextIndex == 0) {
            if (ShowView.showType != 3) {
                this.showView.imageViews.get(this.showView.imageViews.size() - 1).setVisibility(View.GONE);
            } else {
                this.showView.textViews.get(this.showView.textViews.size() - 1).setVisibility(View.GONE);
            }
        } else if (ShowView.showType == 3) {
            this.showView.textViews.get(this.showView.nextIndex - 1).setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {
        this.showView.sliding = true;
    }
}
