package cn.solratra.update.common;

import cn.solratra.update.download.NetworkUtil;

final class ProgressPollTask implements Runnable {
	 final UpdateStatusThread parent;
	private final AppInfoProvider info;

	ProgressPollTask(UpdateStatusThread parent, AppInfoProvider info) {
		this.parent = parent;
		this.info = info;
	}

	@Override
	public final void run() {
		try {
			while (this.parent.receiver.updating) {
				Thread.sleep(900L);
				if (NetworkUtil.getNetworkState(info) == 1) {
					int i = NetworkUtil.getNetworkType(info);
					this.parent.receiver.dispatchState(i);
					this.parent.receiver.updating = false;
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
