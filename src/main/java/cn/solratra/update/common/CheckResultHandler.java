/*
 * Turns the result of an update check into UI on the handler's thread. The controller's progress
 * indicator is dismissed first for every message, then message.what picks the response: 0 shows
 * the update window, 1 shows the up-to-date toast and 2 shows the connection-timeout toast.
 */
package cn.solratra.update.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

final class CheckResultHandler extends Handler {
	final UpdateController controller;

	CheckResultHandler(UpdateController controller) {
		this.controller = controller;
	}

	public final void handleMessage(Message message) {
		controller.dismissProgress();

		switch (message.what) {
		case 0:
			// The controller's context must be an Activity, because its window's decor view
			// anchors the popup, which is centred and offset 20 px on the y axis.
			UpdateWindow updateWindow = new UpdateWindow(controller.context);
			updateWindow.showAtLocation(((Activity) this.controller.context).getWindow().getDecorView(), Gravity.CENTER, 0, 20);
			break;
		case 1:
			Toast.makeText(this.controller.context, "已经是最新", Toast.LENGTH_SHORT).show();
			break;
		case 2:
			Toast.makeText(this.controller.context, "连接超时", Toast.LENGTH_SHORT).show();
			break;
		// Any other code only dismisses the progress and shows nothing.
		default:
			break;
		}

	}
}
