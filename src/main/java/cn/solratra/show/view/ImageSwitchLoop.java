/*
 * Runnable loop that sends empty message 0 to the given handler, then sleeps showView.duration
 * milliseconds, repeating until the thread is interrupted, when it returns. duration is read on
 * every pass, so a change applies to the next sleep.
 */
package cn.solratra.show.view;

import android.os.Handler;

final class ImageSwitchLoop implements Runnable {
    final ShowView showView;
    private final Handler handler;

    ImageSwitchLoop(ShowView showView, Handler handler) {
        this.showView = showView;
        this.handler = handler;
    }

    @Override
    public void run() {
        while (true) {
            try {
                this.handler.sendEmptyMessage(0);
                Thread.sleep(this.showView.duration);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
        }
    }
}
