/*
 * Click handler for unlocking with coins. It ignores clicks within three seconds of the previous
 * one and reports when rewardScore is already unlocked. Otherwise it unlocks through ConfigUtil,
 * but only when wallInfo is set and the coin count reaches scoreNeed, and then refreshes the
 * activity.
 */
package cn.solratra.show.activity;

import android.view.View;
import android.widget.Toast;
import cn.solratra.show.splash.ConfigUtil;

final class WallUnlockClickListener implements View.OnClickListener {
    private long lastClickTime;

    WallUnlockClickListener(WallActivity showWallActivity) {
        this.activity = showWallActivity;
    }

	final WallActivity activity;

    @Override
    public void onClick(View v) {
        // 防止连点
        if (System.currentTimeMillis() - lastClickTime < 3 * 1000) {
            lastClickTime = System.currentTimeMillis();
            return;
        }

        lastClickTime = System.currentTimeMillis();
        if (ConfigUtil.isUnlocked(activity,
                activity.rewardScore)) {
            // A duration of 1 is Toast.LENGTH_LONG.
            Toast.makeText(activity, "已经解锁成功", 1).show();
        } else {
            int currentScore = ConfigUtil.getCoinCount(activity);
            // A null wallInfo is handled the same as too few coins, so no unlock can happen before
            // it is set.
            if (activity.wallInfo == null
                    || currentScore < activity.scoreNeed) {
                int needScore = activity.scoreNeed;
                Toast.makeText(activity, "金币不足,解锁需要" + needScore + "个金币",
                        1).show();
            } else {

                ConfigUtil.unlock(
                        activity,
                        activity.rewardScore,
                        activity.scoreNeed);
                Toast.makeText(activity, "解锁成功", 1).show();
                activity.refreshState();
            }
        }
    }
}
