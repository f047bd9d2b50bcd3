/*
 * Dialog button handler whose only action is dismissing the dialog, so the activity is left
 * running as it was.
 */
package cn.solratra.show.activity;

import android.content.DialogInterface;

final class StartupDaDismissListener implements DialogInterface.OnClickListener {
    final StartupDaActivity activity;

    StartupDaDismissListener(StartupDaActivity startupDaActivity) {
        this.activity = startupDaActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
