package cn.solratra.update.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class UpdateHandler2 extends Handler {
	final UpdateController manager;

	UpdateHandler2(UpdateController controller) {
		this.manager = controller;
	}

	public final void handleMessage(Message message) {
		manager.dismissProgress();

		switch (message.what) {
		case 0:
			UpdateWindow updateWindow = new UpdateWindow(manager.context);
			updateWindow.showAtLocation(((Activity) this.manager.context).getWindow().getDecorView(), 17, 0, 20);
			break;
		case 1:
			Toast.makeText(this.manager.context, "已经是最新", 0).show();
			break;
		case 2:
			Toast.makeText(this.manager.context, "连接超时", 0).show();
			break;
		default:
			break;
		}

	}
}
