/*
 * Checks for a new version in the background. It builds the check url, fetches it over HTTP,
 * parses the reply into UpdateConfig, and posts 0 to the controller's handler when needUpdate is
 * 1, else 1. When autoCheck is set, the up-to-date message 1 and the failure message 2 are not
 * sent, so a silent check reports only an available update.
 */
package cn.solratra.update.common;

import cn.solratra.update.config.UpdateConfig;
import cn.solratra.update.download.HttpStringFetcher;

final class UpdateInitThread extends Thread {
	private final boolean autoCheck;
	final UpdateController updater;

	UpdateInitThread(UpdateController updater, boolean autoCheck) {
		this.updater = updater;
		this.autoCheck = autoCheck;
	}

	@Override
	public final void run() {
		try {
			// buildCheckUrl fills updater.url, which the fetch below reads.
			updater.buildCheckUrl();
			UpdateLogger.debug("update", "updateanamager init url:" + this.updater.url);
			String result = HttpStringFetcher.fetchString(this.updater.url, this.updater.updateParams);
			UpdateConfig.getInstance().parseJson(result);
			UpdateConfig config = UpdateConfig.getInstance();
			UpdateLogger.debug("update", "updataemanager init config :" + config);
			if (config.getNeedUpdate() == 1) {
				updater.handler.sendEmptyMessage(0);
				UpdateLogger.debug("update", "updataemanager init config MSG_UPDATE_APP:");
			} else {
				UpdateLogger.debug("update", "updataemanager init config MSG_UPDATE_IS_LATEST: autoCheck:" + this.autoCheck + "  " + autoCheck);
				if (!autoCheck) {
					UpdateLogger.debug("update", "updataemanager init config MSG_UPDATE_IS_LATEST:");
					updater.handler.sendEmptyMessage(1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (!autoCheck) {
				updater.handler.sendEmptyMessage(2);
			}
		}
	}
}
