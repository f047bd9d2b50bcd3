package cn.solratra.update.common;

import cn.solratra.update.config.UpdateConfig;
import cn.solratra.update.util.HttpHelper;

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
			updater.prepareRequest();
			UpdateLogger.log("update", "updateanamager init url:" + this.updater.url);
			String result = HttpHelper.request(this.updater.url, this.updater.requestParams);
			UpdateConfig.getInstance().parse(result);
			UpdateConfig config = UpdateConfig.getInstance();
			UpdateLogger.log("update", "updataemanager init config :" + config);
			if (config.getUpdateState() == 1) {
				updater.handler.sendEmptyMessage(0);
				UpdateLogger.log("update", "updataemanager init config MSG_UPDATE_APP:");
			} else {
				UpdateLogger.log("update", "updataemanager init config MSG_UPDATE_IS_LATEST: autoCheck:" + this.autoCheck + "  " + autoCheck);
				if (!autoCheck) {
					UpdateLogger.log("update", "updataemanager init config MSG_UPDATE_IS_LATEST:");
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
