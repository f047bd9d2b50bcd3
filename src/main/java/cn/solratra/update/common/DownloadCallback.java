package cn.solratra.update.common;

import android.os.Bundle;
import android.os.Message;

import cn.solratra.update.util.ApkDownloader;

final class DownloadCallback implements DownloadListener {
    final ApkDownloadRunnable outer;
	private final DownloadThread thread;
	private final ApkDownloader apkDownloader;
	private final UpdateDataLogger logger;

	DownloadCallback(ApkDownloadRunnable outer, DownloadThread thread, ApkDownloader apkDownloader, UpdateDataLogger logger) {
		this.outer = outer;
		this.thread = thread;
		this.apkDownloader = apkDownloader;
		this.logger = logger;
	}

	@Override
	public final void onDownloadFinished() {
		Message message = thread.handler.obtainMessage();
		UpdateDataLogger dataLogger = logger;
		UpdateDataLogger.deleteLog(new StringBuilder(String.valueOf(UpdateWindow.notifId)).toString());
		System.out.println("send finished");
		message.what = 2;
		message.obj = thread;
        thread.handler.sendMessage(message);
	}

	@Override
	public final void onDownloadProgress(int downSize) {
		Message message = thread.handler.obtainMessage();
		message.obj = thread;
		Bundle bundle = new Bundle();
		bundle.putInt("totleSize", apkDownloader.getTotalSize());
		bundle.putInt("downSize", downSize);
		UpdateLogger.log("download",
				"apkfiledownloadutiles   downsize:  " + downSize
						+ "   total: " + apkDownloader.getTotalSize());
		message.setData(bundle);
		message.what = 1;
        thread.handler.sendMessage(message);
	}
}
