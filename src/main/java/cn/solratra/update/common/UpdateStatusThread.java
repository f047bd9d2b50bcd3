package cn.solratra.update.common;

import cn.solratra.update.download.NetworkUtil;

final class UpdateStatusThread extends Thread {
	final UpdateReceiver receiver;
	private final AppInfoProvider info;

	UpdateStatusThread(UpdateReceiver receiver, AppInfoProvider info) {
		this.receiver = receiver;
		this.info = info;
	}

	@Override
	public final void run() {

		if (NetworkUtil.getNetworkState(info) != 1) {
			// status not available yet: poll for it in the background
			this.receiver.updating = true;
			this.receiver.checkThread = new Thread(new ProgressPollTask(
					this, info));
			this.receiver.checkThread.start();
		} else {

			int newProgress = NetworkUtil.getNetworkType(info);
			if (this.receiver.unknownState != newProgress) {

				this.receiver.unknownState = newProgress;
				this.receiver.dispatchState(newProgress);

			}
		}
	}
}
