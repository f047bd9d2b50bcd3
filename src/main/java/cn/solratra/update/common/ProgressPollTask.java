package cn.solratra.update.common;

import cn.solratra.update.util.ProgressQuery;

final class ProgressPollTask implements Runnable {
	 final UpdateStatusThread parent;
	private final UpdateSettings info;

	ProgressPollTask(UpdateStatusThread parent, UpdateSettings info) {
		this.parent = parent;
		this.info = info;
	}

	@Override
	public final void run() {
		try {
			while (this.parent.receiver.polling) {
				Thread.sleep(900L);
				if (ProgressQuery.isReady(info)) {
					int i = ProgressQuery.getProgress(info);
					this.parent.receiver.onProgress(i);
					this.parent.receiver.endPolling();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
