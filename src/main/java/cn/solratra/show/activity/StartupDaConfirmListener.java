/*
 * Dialog button handler that calls the activity's finishAndExit first and then dismisses the
 * dialog.
 */
package cn.solratra.show.activity;

import android.content.DialogInterface;

final class StartupDaConfirmListener implements DialogInterface.OnClickListener {

    final StartupDaActivity activity;

    StartupDaConfirmListener(StartupDaActivity startupDaActivity) {
        this.activity = startupDaActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finishAndExit();
        dialog.dismiss();
    }
}
