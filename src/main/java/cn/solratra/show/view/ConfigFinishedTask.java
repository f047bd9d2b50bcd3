/*
 * Runnable that calls show on the ShowView, passing that view's own getContext().
 */
package cn.solratra.show.view;

final class ConfigFinishedTask implements Runnable {

    final ShowView showView;

    ConfigFinishedTask(ShowView showview) {
        this.showView = showview;
    }

    @Override
    public void run() {
        showView.show(showView.getContext());
    }
}
