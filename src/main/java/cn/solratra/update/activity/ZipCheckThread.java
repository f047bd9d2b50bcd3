/*
 * Fetches a URL on a background thread, independently of the WebView, to find out whether the
 * response is a zip archive; if it is, it posts message what 1 with the URL to the activity's
 * handler. Detection tries the leading bytes of the body first and falls back to the Content-Type
 * header.
 */
package cn.solratra.update.activity;

import android.os.Message;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class ZipCheckThread extends Thread {
    final PageWebViewClient client;
    private final String url;

    ZipCheckThread(PageWebViewClient client, String url) {
        this.client = client;
        this.url = url;
    }

    public final synchronized void run() {
        HttpURLConnection conn = null;
        try {
            URL url1 = new URL(url);
            conn = (HttpURLConnection) url1.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            // guessContentTypeFromStream needs a stream that supports mark and reset, which
            // BufferedInputStream provides, so it can read ahead and rewind.
            BufferedInputStream bis = new BufferedInputStream(is);
            String contentType = HttpURLConnection.guessContentTypeFromStream(bis);
            if (contentType == null)
                contentType = conn.getContentType();
            Message msg = client.activity.handler.obtainMessage();

            // Only the exact string matches, so a header value such as application/zip followed by
            // parameters is not treated as a zip.
            if (contentType != null && contentType.equals("application/zip")) {
                msg.what = 1;
                msg.obj = url;
                client.activity.handler.sendMessage(msg);
            }
        } catch (IOException e) {
            // Network failures are only printed; no message is sent, and finally still
            // disconnects.
            e.printStackTrace();
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }
}
