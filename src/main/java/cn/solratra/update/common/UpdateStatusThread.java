package cn.solratra.update.common;

import cn.solratra.update.util.ProgressQuery;

final class UpdateStatusThread extends Thread {
	final UpdateReceiver receiver;
	private final UpdateSettings info;

	UpdateStatusThread(UpdateReceiver receiver, UpdateSettings info) {
		this.receiver = receiver;
		this.info = info;
	}

	@Override
	public final void run() {

		if (!ProgressQuery.isReady(info)) {
			// status not available yet: poll for it in the background
			this.receiver.beginPolling();
			this.receiver.pollThread = new Thread(new ProgressPollTask(
					this, info));
			this.receiver.pollThread.start();
		} else {

			int newProgress = ProgressQuery.getProgress(info);
			if (this.receiver.progress != newProgress) {

				this.receiver.progress = newProgress;
				this.receiver.onProgress(newProgress);

			}
		}
	}
}
