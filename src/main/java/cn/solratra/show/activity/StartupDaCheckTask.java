/*
 * Runnable that shows the activity's close dialog when isExit is set and the activity is not
 * finishing, and otherwise launches targetClass if launched is still false.
 */
package cn.solratra.show.activity;

final class StartupDaCheckTask implements Runnable {
    final StartupDaActivity activity;

    StartupDaCheckTask(StartupDaActivity startupDaActivity) {
        this.activity = startupDaActivity;
    }

    @Override
    public void run() {
        if (this.activity.isExit) {
            if (!this.activity.isFinishing()) {
                this.activity.showCloseDialog();
            }
        } else {
            // The launched check and the launchTarget call run under one lock on targetClass, so
            // code synchronized on that object cannot run between them.
            synchronized (this.activity.targetClass) {
                if (!this.activity.launched) {
                    this.activity.launchTarget(this.activity.targetClass);
                }
            }
        }
    }
}
