/*
 * Background thread that polls once a second and, when finished on cm is set, rechecks and merges
 * the group lists. It sorts pendingGroups by model, updates resources for kinds 1 and 2, saves and
 * exits. It stops early if ended or downloadStopped becomes true.
 */
package cn.solratra.show.common;

import cn.solratra.base.util.LogUtil;
import cn.solratra.show.ad.AdGroup;
import cn.solratra.show.splash.JsonUtils;

import java.util.Collections;

final class DownloadStarter extends Thread {

	final ShowViewManager cm;
	private final boolean forceFlag;

	DownloadStarter(ShowViewManager showViewManager, boolean forceFlag) {
		cm = showViewManager;
		this.forceFlag = forceFlag;
	}

	@Override
	public void run() {
		while (!cm.ended && !cm.downloadStopped) {
			try {
				Thread.sleep(1000);
				if (cm.finished) {
					cm.checkLocalConfig();

					cm.mergeServerGroups();
					LogUtil.logDebugTagged("init", "showviewmnagager     startDownLoadFile()  avialiablselists: " +JsonUtils.groupsToString(cm.config));
					LogUtil.logDebugTagged("init", "showviewmnagager     startDownLoadFile()  updatelists : " + JsonUtils.groupsToString(cm.pendingGroups));
					// The sort puts model 2 groups ahead of model 1 groups, so those are handled
					// first by the updates below.
					Collections.sort(cm.pendingGroups,new StatusComparator(this));
					for(AdGroup group :cm.pendingGroups){
						System.out.println("dskkkdjkjkskdjkfjdkfjk"+group.getModel());
					}

					cm.updateResources(1, forceFlag);
					cm.updateResources(2, forceFlag);
					cm.saveConfig();
					break;
				}
			} catch (Exception e) {
				// Any failure saves the config, and the loop retries after another second.
				e.printStackTrace();
				cm.saveConfig();
			}

		}
	}

}
