/*
 * Builds and shows the mode-selection dialog, whose two buttons store mode 2 or 3 through their
 * click listeners. Those listeners receive this instance and the caller's handler, so they can
 * notify the handler and cancel the dialog held in the dialog field.
 */
package cn.solratra.toolbox.gesturecall;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

public final class SettingsDialog {

	Dialog dialog;

	/**
	 * 显示当前对话框
	 * 
	 * @param context
	 *            上下文
	 */
	public final void show(Context context, Handler handler) {

		// The context must be an Activity, because it is cast to read the display metrics and
		// window attributes.
		DisplayMetrics metrics = new DisplayMetrics();

		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);

		int width = metrics.widthPixels;

		dialog = new Dialog(context, R.style.myDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View dialogView = LayoutInflater.from(context).inflate(
				R.layout.selmodedialog, null);
		dialogView.findViewById(R.id.mode2).setOnClickListener(
				new ModeTwoClickListener(this, context, handler));
		dialogView.findViewById(R.id.mode3).setOnClickListener(
				new ModeThreeClickListener(this, context, handler));
		android.view.WindowManager.LayoutParams lp = ((Activity) context)
				.getWindow().getAttributes();
		android.view.ViewGroup.LayoutParams nLp = new android.view.ViewGroup.LayoutParams(
				lp);
		nLp.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		// The dialog width is 80% of the screen width; for example, 1080 px gives 864.
		nLp.width = (int) (width * 0.8);
		dialog.setContentView(dialogView, nLp);

		dialog.show();
	}
}
