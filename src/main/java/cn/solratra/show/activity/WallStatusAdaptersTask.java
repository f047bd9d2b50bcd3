/*
 * Runnable posted by the status thread that replaces both adapters with new ones over the current
 * wallItems and resIds and attaches them. It does not check the loading flag and does not call
 * onAdaptersReady.
 */
package cn.solratra.show.activity;

import cn.solratra.show.adapter.AppInstallAdapter;
import cn.solratra.show.adapter.AppGridAdapter;

final class WallStatusAdaptersTask implements Runnable {
    final WallStatusThread statusTask;

    WallStatusAdaptersTask(WallStatusThread wallStatusThread) {
        this.statusTask = wallStatusThread;
    }

    @Override
    public void run() {

        // Building new adapters, rather than notifying the old ones, binds the views to whatever
        // list activity.wallItems holds at this moment.
        statusTask.activity.listAdapter = new AppInstallAdapter(
                statusTask.activity,
                statusTask.activity.wallItems,
                statusTask.activity.resIds);
        statusTask.activity.gridAdapter = new AppGridAdapter(
                statusTask.activity,
                statusTask.activity.wallItems,
                statusTask.activity.resIds);
        statusTask.activity.listView
                .setAdapter(statusTask.activity.listAdapter);
        statusTask.activity.gridView
                .setAdapter(statusTask.activity.gridAdapter);

    }
}
