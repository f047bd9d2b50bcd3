/*
 * Runs as the body of a DownloadThread. It reads that thread's context, url and target file, and
 * downloads the file through FileDownloader with a DownloadProgressCallback. On failure it removes
 * the NotifDataLog row for UpdateWindow.notifId and posts message 0, with the thread as obj, to
 * the thread's handler.
 */
package cn.solratra.update.common;

import android.os.Message;

import cn.solratra.update.config.UpdateConfig;
import cn.solratra.update.download.FileDownloader;

public final class ApkDownloadRunnable implements Runnable {
	 final UpdateWindow window;

	public ApkDownloadRunnable(UpdateWindow window) {
		this.window = window;
	}

	@Override
	public final synchronized void run() {
		// Only a DownloadThread may run this; the cast sits outside the try, so on any other
		// thread it ends in a ClassCastException that is not caught here.
		DownloadThread downloadThread = (DownloadThread) Thread.currentThread();
		UpdateDataLogger dataLogger = new UpdateDataLogger(
				downloadThread.context);

		try {
			UpdateDataLogger.markDownloaded(new StringBuilder(String.valueOf(UpdateWindow.notifId)).toString());
			FileDownloader downloader = new FileDownloader(
					downloadThread.context,
					downloadThread.url,
					downloadThread.file.getParentFile(),
					downloadThread.file.getName());
			// A false return from startDownload takes the same path as an exception: the log row
			// is deleted and the failure message is sent.
			if (!downloader.startDownload(new DownloadProgressCallback(
					this, downloadThread,
					downloader, dataLogger))) {

				UpdateDataLogger.deleteLog(new StringBuilder(
						String.valueOf(UpdateWindow.notifId)).toString());
				Message message = downloadThread.handler
						.obtainMessage();
				message.what = 0;
				message.obj = downloadThread;
				downloadThread.handler
						.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();

			UpdateLogger.debug(
					"download",
					"MyApkDownloadRunnable:  " + e.getMessage()
							+ "url : " + UpdateConfig.getInstance().getDownUrl());
			UpdateDataLogger.deleteLog(new StringBuilder(String.valueOf(UpdateWindow.notifId)).toString());
			if (downloadThread != null && downloadThread.handler != null) {
				Message failMessage = downloadThread.handler
						.obtainMessage();
				failMessage.what = 0;
				failMessage.obj = downloadThread;
				downloadThread.handler
						.sendMessage(failMessage);
			}

		}
	}
}
