/*
 * Runs on the thread that built the activity and receives the messages ZipCheckThread posts
 * through WebViewActivity.handler; a message with what 1 carries in obj the URL that was detected
 * as a zip.
 */
package cn.solratra.update.activity;

import android.os.Handler;
import android.os.Message;

final class UrlMessageHandler extends Handler {
    final WebViewActivity activity;

    UrlMessageHandler(WebViewActivity activity) {
        this.activity = activity;
    }

    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                Object url = msg.obj;
                break;
            default:
                break;
        }

    }
}
