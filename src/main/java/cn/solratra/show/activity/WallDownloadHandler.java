/*
 * Handler that turns download messages for one ad item into item state and adapter refreshes. A
 * what value of 0 disables the item, and 1 copies total and downloaded sizes from the bundle and
 * refreshes the adapter for the current display mode. A value of 2 marks the item complete,
 * refreshes both adapters and passes the item to AppUtils.handleAdClickWithHandler.
 */
package cn.solratra.show.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import cn.solratra.show.ad.AdItem;
import cn.solratra.show.splash.AppUtils;

final class WallDownloadHandler extends Handler {
    final WallActivity activity;
    private final AdItem item;

    WallDownloadHandler(WallActivity showWallActivity, AdItem item) {
        this.activity = showWallActivity;
        this.item = item;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                item.setEnabled(false);
                break;
            case 1:
                Bundle data = msg.getData();
                // The size field holds the total and the type field the downloaded amount, so a
                // bundle with totleSize 1000 and downSize 250 leaves the item a quarter done.
                int fileSize = data.getInt("totleSize");
                int downLoadSize = data.getInt("downSize");
                item.setEnabled(true);
                item.setSize(fileSize);
                item.setType(downLoadSize);

                // A displayMode of 2 refreshes the list adapter, and any other value refreshes the
                // grid adapter.
                if (activity.displayMode == 2) {
                    activity.listAdapter.notifyDataSetChanged();
                } else {
                    activity.gridAdapter.notifyDataSetChanged();
                }
                break;
            case 2:

                // Once the activity is finishing, nothing in this branch runs, so a late message
                // neither touches the adapters nor starts the click handling.
                if (!activity.isFinishing()) {
                    // 这里把文件总大小和下载文件大小设置为一样，隐藏进度条
                    item.setSize(item.getSize());
                    item.setType(item.getSize());
                    activity.gridAdapter.notifyDataSetChanged();
                    activity.listAdapter.notifyDataSetChanged();
                    item.setEnabled(false);
                    AppUtils.handleAdClickWithHandler(
                            activity,
                            activity.adConfig, item, null);
                }

                break;
            default:
                break;
        }
    }
}
