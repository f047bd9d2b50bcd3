/*
 * Forwards a FileDownloader's events to the DownloadThread's handler. Each progress event becomes
 * a message with what=1 whose Bundle holds the bytes done and the total. Completion first deletes
 * the download log keyed by the current notification id, then sends what=2. Both messages carry
 * the thread as obj, so the handler can tell which download they belong to.
 */
package cn.solratra.update.common;

import android.os.Bundle;
import android.os.Message;

import cn.solratra.update.download.FileDownloader;

final class DownloadProgressCallback implements ProgressListener {
    final ApkDownloadRunnable runnable;
	private final DownloadThread thread;
	private final FileDownloader apkDownloader;
	private final UpdateDataLogger logger;

	DownloadProgressCallback(ApkDownloadRunnable runnable, DownloadThread thread, FileDownloader apkDownloader, UpdateDataLogger logger) {
		this.runnable = runnable;
		this.thread = thread;
		this.apkDownloader = apkDownloader;
		this.logger = logger;
	}

	@Override
	public final void onFinished() {
		Message message = thread.handler.obtainMessage();
		// The log key is UpdateWindow.notifId written as a decimal string.
		UpdateDataLogger.deleteLog(new StringBuilder(String.valueOf(UpdateWindow.notifId)).toString());
		System.out.println("send finished");
		message.what = 2;
		message.obj = thread;
        thread.handler.sendMessage(message);
	}

	@Override
	public final void onProgress(int downSize) {
		Message message = thread.handler.obtainMessage();
		message.obj = thread;
		Bundle bundle = new Bundle();
		// The key is spelled totleSize, and the handler must read it with the same spelling; the
		// total is re-read from the downloader on every event.
		bundle.putInt("totleSize", apkDownloader.getTotalLength());
		bundle.putInt("downSize", downSize);
		UpdateLogger.debug("download",
				"apkfiledownloadutiles   downsize:  " + downSize
						+ "   total: " + apkDownloader.getTotalLength());
		message.setData(bundle);
		message.what = 1;
        thread.handler.sendMessage(message);
	}
}
