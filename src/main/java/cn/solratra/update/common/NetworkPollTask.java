/*
 * Polls about every 900 ms while the receiver's waitingForNetwork flag is set. On the first poll
 * that finds a connection it dispatches the network type once and clears the flag, which ends the
 * loop.
 */
package cn.solratra.update.common;

import cn.solratra.update.download.NetworkUtil;

final class NetworkPollTask implements Runnable {
	 final UpdateStatusThread parent;
	private final AppInfoProvider info;

	NetworkPollTask(UpdateStatusThread parent, AppInfoProvider info) {
		this.parent = parent;
		this.info = info;
	}

	@Override
	public final void run() {
		try {
			while (this.parent.receiver.waitingForNetwork) {
				Thread.sleep(900L);
				if (NetworkUtil.getNetworkState(info) == 1) {
					int networkType = NetworkUtil.getNetworkType(info);
					this.parent.receiver.dispatchState(networkType);
					this.parent.receiver.waitingForNetwork = false;
				}
			}
		} catch (InterruptedException e) {
			// An interrupt ends the polling without dispatching anything and leaves the flag as it
			// was.
			e.printStackTrace();
		}
	}
}
