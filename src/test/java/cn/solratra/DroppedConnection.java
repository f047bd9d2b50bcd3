package cn.solratra;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** Answers one request with the start of a chunked body, then drops the connection. */
public final class DroppedConnection {
    private DroppedConnection() {
    }

    /** Returns the URL of a server on this machine that sends partialBody and then breaks off. */
    public static String serveOnce(final String partialBody) throws IOException {
        final ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (ServerSocket s = socket; Socket client = s.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
                for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                    // request headers are read and ignored
                }
                client.getOutputStream().write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
                        + Integer.toHexString(partialBody.length()) + "\r\n" + partialBody + "\r\n").getBytes("UTF-8"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }).start();
        return "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }
}
