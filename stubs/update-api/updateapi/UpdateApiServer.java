/*
 * Stand-in for the app distribution service's update API, which can't be had here: a small server
 * on the plain JDK. GET /apps/latest/{appId}?api_token=TOKEN answers the newest build of the app
 * among those it was started with, as {"versionShort": ..., "update_url": ...}. It also answers the
 * proxy form "GET http://host/apps/latest/...", so the app reaches it through http.proxyHost/Port.
 *
 * java stubs/update-api/updateapi/UpdateApiServer.java PORT TOKEN APP_ID VERSION URL [APP_ID VERSION URL ...]
 */
package updateapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class UpdateApiServer {

    /** app id to its newest build, {version, url} */
    private final Map<String, String[]> newest = new HashMap<>();

    private final String token;

    private final HttpServer server;

    public UpdateApiServer(int port, String token, String... builds) throws IOException {
        this.token = token;
        for (int i = 0; i + 2 < builds.length; i += 3) {
            String[] known = newest.get(builds[i]);
            if (known == null || compare(builds[i + 1], known[0]) > 0) {
                newest.put(builds[i], new String[]{builds[i + 1], builds[i + 2]});
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/apps/latest/", this::latest);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Compares dotted versions part by part, as numbers: 1.0.13 is newer than 1.0.9. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private void latest(HttpExchange exchange) throws IOException {
        String appId = exchange.getRequestURI().getPath().substring("/apps/latest/".length());
        String query = exchange.getRequestURI().getQuery();
        String[] build = newest.get(appId);
        if (!("api_token=" + token).equals(query)) {
            answer(exchange, 403, "{\"code\":403,\"message\":\"invalid api_token\"}");
        } else if (build == null) {
            answer(exchange, 404, "{\"code\":404,\"message\":\"app not found\"}");
        } else {
            answer(exchange, 200, "{\"versionShort\":\"" + build[0] + "\",\"update_url\":\"" + build[1] + "\"}");
        }
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        String[] builds = java.util.Arrays.copyOfRange(args, 2, args.length);
        UpdateApiServer server = new UpdateApiServer(Integer.parseInt(args[0]), args[1], builds);
        System.out.println("update API stand-in on 127.0.0.1:" + server.getPort());
    }
}
