/*
 * Checks the network state once on a background thread. If NetworkUtil does not report state 1, it
 * marks the receiver as waiting and starts a NetworkPollTask. Otherwise it passes the network type
 * to the receiver, but only when that type differs from the last one seen.
 */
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
			this.receiver.waitingForNetwork = true;
			this.receiver.checkThread = new Thread(new NetworkPollTask(
					this, info));
			this.receiver.checkThread.start();
		} else {

			int networkType = NetworkUtil.getNetworkType(info);
			if (this.receiver.lastNetworkType != networkType) {

				this.receiver.lastNetworkType = networkType;
				this.receiver.dispatchState(networkType);

			}
		}
	}
}
