/*
 * Runnable posted by the load thread. While the activity's loading flag is set, it builds new list
 * and grid adapters over the same wallItems and resIds, attaches them to listView and gridView,
 * and calls onAdaptersReady.
 */
package cn.solratra.show.activity;

import cn.solratra.show.adapter.AppInstallAdapter;
import cn.solratra.show.adapter.AppGridAdapter;

final class WallSetupAdaptersTask implements Runnable {
    final WallLoadThread loadTask;

    WallSetupAdaptersTask(WallLoadThread loadAdTask) {
        this.loadTask = loadAdTask;
    }

    @Override
    public void run() {

        // 更新list
        if (loadTask.activity.loading) {
            loadTask.activity.listAdapter = new AppInstallAdapter(
                    loadTask.activity,
                    loadTask.activity.wallItems,
                    loadTask.activity.resIds);
            loadTask.activity.gridAdapter = new AppGridAdapter(
                    loadTask.activity,
                    loadTask.activity.wallItems,
                    loadTask.activity.resIds);
            loadTask.activity.listView
                    .setAdapter(loadTask.activity.listAdapter);
            loadTask.activity.gridView
                    .setAdapter(loadTask.activity.gridAdapter);

            // This is called only after both adapters are attached, so onAdaptersReady sees both
            // views already bound.
            loadTask.activity.onAdaptersReady();
        }
    }
}
