// Stand-in for the ad service (switch config, ad groups, ad files, statistics log). It is not the
// real service: it answers from the data files in stubs/data/show/ - switch.json for /show/switch,
// groups.json for /show/groups, files/<path> for /show/files/<path> (with Range requests, so
// downloads can resume) - and records each request to /show/log as a statistics event.
package cn.solratra.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AdServiceHandler implements HttpHandler {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private final File dataDir;
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    /** Serves the data files under dataDir (normally stubs/data/show). */
    public AdServiceHandler(File dataDir) {
        this.dataDir = dataDir;
    }

    public AdServiceHandler() {
        this(new File("stubs/data/show"));
    }

    /** The query strings of the statistics events received, in order. */
    public List<String> getEvents() {
        return events;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/show/log")) {
            events.add(String.valueOf(exchange.getRequestURI().getRawQuery()));
            StubServer.send(exchange, 200, "ok".getBytes("UTF-8"));
        } else if (path.equals("/show/switch")) {
            sendFile(exchange, new File(dataDir, "switch.json"));
        } else if (path.equals("/show/groups")) {
            sendFile(exchange, new File(dataDir, "groups.json"));
        } else if (path.startsWith("/show/files/") && !path.contains("..")) {
            sendFile(exchange, new File(dataDir, "files/" + path.substring("/show/files/".length())));
        } else {
            StubServer.send(exchange, 404, new byte[0]);
        }
    }

    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            StubServer.send(exchange, 404, new byte[0]);
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        if (m != null && m.matches()) {
            int start = Integer.parseInt(m.group(1));
            int end = m.group(2).isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(m.group(2)), body.length - 1);
            if (start > end) {
                StubServer.send(exchange, 416, new byte[0]);
                return;
            }
            exchange.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
            StubServer.send(exchange, 206, Arrays.copyOfRange(body, start, end + 1));
        } else {
            StubServer.send(exchange, 200, body);
        }
    }
}
