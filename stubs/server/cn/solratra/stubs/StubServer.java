// Stand-in for the servers the app talks to (update server, ad service, share page). It is not
// the real service: one JDK HttpServer on 127.0.0.1 that hands each request to the handler
// registered for its Host header. start() points the JVM's http.proxyHost/http.proxyPort at it,
// so the code's hard-coded hosts reach it unchanged; stop() takes the setting back.
package cn.solratra.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StubServer {
    private final Map<String, HttpHandler> hosts = new HashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    /** Serves requests whose Host header is host (without port) with handler. */
    public StubServer route(String host, HttpHandler handler) {
        hosts.put(host, handler);
        return this;
    }

    public StubServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::dispatch);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
        return this;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (server != null) {
            server.stop(0);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Every request seen, as "host path?query". */
    public List<String> getRequests() {
        return requests;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "127.0.0.1";
        }
        host = host.replaceFirst(":\\d+$", "");
        requests.add(host + " " + exchange.getRequestURI().getRawPath()
                + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery()));
        HttpHandler handler = hosts.get(host);
        if (handler == null) {
            send(exchange, 404, new byte[0]);
            return;
        }
        handler.handle(exchange);
    }

    /** Writes a whole answer and closes the exchange. */
    public static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
