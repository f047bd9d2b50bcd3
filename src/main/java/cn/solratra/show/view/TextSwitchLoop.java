/*
 * Runnable loop that, while showView.paused is false, sends message 0 to the handler and sleeps
 * showView.duration milliseconds. It exits when interrupted. While paused, it sends nothing and
 * re-checks the flag on each pass.
 */
package cn.solratra.show.view;

import android.os.Handler;

final class TextSwitchLoop implements Runnable {
    final ShowView showView;
    private final Handler handler;

    TextSwitchLoop(ShowView showView, Handler handler) {
        this.showView = showView;
        this.handler = handler;
    }

    @Override
    public void run() {
        while (true) {
            try {
                if (!this.showView.paused) {
                    this.handler.sendEmptyMessage(0);
                    Thread.sleep(this.showView.duration);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
        }
    }
}
