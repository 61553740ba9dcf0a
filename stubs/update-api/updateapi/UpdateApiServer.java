/*
 * Stand-in for the app distribution service's update API, which can't be had here: a small server
 * on the plain JDK. GET /apps/latest/{appId}?api_token=TOKEN answers the newest build of the app
 * among those it was started with, as {"versionShort": ..., "update_url": ...}. It answers over HTTPS
 * only, with the certificate in target/update-api/server.p12 that build.sh makes, behind a proxy
 * that takes CONNECT, so the app reaches it through https.proxyHost/Port and trusts it through
 * javax.net.ssl.trustStore (target/update-api/trust.p12).
 *
 * java stubs/update-api/updateapi/UpdateApiServer.java PORT TOKEN APP_ID VERSION URL [APP_ID VERSION URL ...]
 */
package updateapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class UpdateApiServer {

    /** app id to its newest build, {version, url} */
    private final Map<String, String[]> newest = new HashMap<>();

    private final String token;

    private final HttpsServer server;

    private final ServerSocket proxy;

    public UpdateApiServer(int port, String token, String... builds) throws IOException, GeneralSecurityException {
        this.token = token;
        for (int i = 0; i + 2 < builds.length; i += 3) {
            String[] known = newest.get(builds[i]);
            if (known == null || compare(builds[i + 1], known[0]) > 0) {
                newest.put(builds[i], new String[]{builds[i + 1], builds[i + 2]});
            }
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/update-api/server.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/apps/latest/", this::latest);
        server.start();
        proxy = new ServerSocket(port, 0, InetAddress.getByName("127.0.0.1"));
        daemon(() -> {
            while (!proxy.isClosed()) {
                Socket client = proxy.accept();
                daemon(() -> tunnel(client));
            }
        });
    }

    public int getPort() {
        return proxy.getLocalPort();
    }

    public void stop() throws IOException {
        proxy.close();
        server.stop(0);
    }

    private interface Job {
        void run() throws IOException;
    }

    private static void daemon(Job job) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (IOException ignored) {
                // the socket was closed
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** Takes "CONNECT host:port" and then passes the bytes both ways to the HTTPS server. */
    private void tunnel(Socket client) throws IOException {
        try (Socket c = client; Socket upstream = new Socket("127.0.0.1", server.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            while (head.indexOf("\r\n\r\n") < 0) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.append((char) b);
            }
            OutputStream out = c.getOutputStream();
            if (!head.toString().startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            daemon(() -> in.transferTo(upstream.getOutputStream()));
            upstream.getInputStream().transferTo(out);
        }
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

    public static void main(String[] args) throws IOException, GeneralSecurityException {
        String[] builds = java.util.Arrays.copyOfRange(args, 2, args.length);
        UpdateApiServer server = new UpdateApiServer(Integer.parseInt(args[0]), args[1], builds);
        System.out.println("update API stand-in, its proxy on 127.0.0.1:" + server.getPort());
    }
}
