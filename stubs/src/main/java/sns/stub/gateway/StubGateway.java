// Stand-in for the SDK's config gateway (not the real service): a small HTTP server on
// 127.0.0.1:18090 that answers from the data files under resources/gateway/.
// - GET /preconf?cp=&ap=&vp= and GET /age?cp=&ap= (plain query) answer preconf.json / age.json;
// - GET /law/<company>/privacy|proto answers privacy.txt / proto.txt of the app whose
//   company (apps.properties) is <company>;
// - POST /adconf and /tallkey take the body as the SDK's RequestParams.encodeParams writes it
//   (key=value&... URL-encoded, then Base64 with digits before lowercase) and answer
//   adconf.json / tallkey.json as plain JSON.
// GET answers are encoded as the SDK's HttpClient decodes them: URL-encoded, then the same Base64.
// The app is picked by the cp and ap ids, data in gateway/<cp>_<ap>/. An unknown app,
// company or path gets 404, a wrong method 405, an undecodable body 400, a known app without that
// file 204. A path with a trailing '/' is redirected (301) to the path without it.
package sns.stub.gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubGateway {
    public static final int PORT = 18090;
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abcdefghijklmnopqrstuvwxyz+/";

    private final HttpServer server;
    private final ExecutorService executor;
    private final Properties apps = new Properties();

    private StubGateway() throws IOException {
        InputStream in = StubGateway.class.getResourceAsStream("/gateway/apps.properties");
        if (in != null) {
            try {
                apps.load(in);
            } finally {
                in.close();
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } catch (IllegalArgumentException e) {
                    // a malformed %-escape in the query, path or body
                    exchange.sendResponseHeaders(400, -1);
                } finally {
                    exchange.close();
                }
            }
        });
    }

    public static StubGateway start() throws IOException {
        StubGateway gateway = new StubGateway();
        gateway.server.start();
        return gateway;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub gateway on http://127.0.0.1:" + PORT + "/");
        Thread.currentThread().join();
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String method = exchange.getRequestMethod();
        if (path.length() > 1 && path.endsWith("/")) {
            String query = exchange.getRequestURI().getRawQuery();
            // absolute, as the SDK's HttpClient opens the Location value as a URL of its own
            exchange.getResponseHeaders().set("Location", "http://127.0.0.1:" + PORT
                    + path.substring(0, path.length() - 1) + (query == null ? "" : "?" + query));
            exchange.sendResponseHeaders(301, -1);
            return;
        }
        String[] parts = path.substring(1).split("/");
        boolean post = "POST".equals(method);
        if (parts.length == 1 && ("preconf".equals(parts[0]) || "age".equals(parts[0]))) {
            if (post) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            Map<String, String> params = parseParams(exchange.getRequestURI().getRawQuery(), true);
            send(exchange, appDir(params), parts[0] + ".json", true);
        } else if (parts.length == 3 && "law".equals(parts[0])
                && ("privacy".equals(parts[2]) || "proto".equals(parts[2]))) {
            if (post) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            send(exchange, companyDir(URLDecoder.decode(parts[1], "UTF-8")), parts[2] + ".txt", true);
        } else if (parts.length == 1 && ("adconf".equals(parts[0]) || "tallkey".equals(parts[0]))) {
            if (!post) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            String plain = decodeBase64(readAll(exchange.getRequestBody()));
            Map<String, String> params = plain == null ? null : parseParams(URLDecoder.decode(plain, "UTF-8"), false);
            if (params == null || !parts[0].equals(params.get("api"))) {
                exchange.sendResponseHeaders(400, -1);
                return;
            }
            send(exchange, appDir(params), parts[0] + ".json", false);
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
    }

    /**
     * Sends the app's data file: 404 for no app, 204 when the app has no such file.
     */
    private void send(HttpExchange exchange, String dir, String file, boolean encode) throws IOException {
        if (dir == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        InputStream in = StubGateway.class.getResourceAsStream("/gateway/" + dir + "/" + file);
        if (in == null) {
            exchange.sendResponseHeaders(204, -1);
            return;
        }
        String text = new String(readAll(in), "UTF-8").trim();
        if (encode) {
            text = encodeBase64(URLEncoder.encode(text, "UTF-8").getBytes("UTF-8"));
        }
        byte[] body = text.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type",
                (encode ? "text/plain" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private String appDir(Map<String, String> params) {
        String dir = params.get("cp") + "_" + params.get("ap");
        return apps.containsKey(dir) ? dir : null;
    }

    private String companyDir(String company) {
        for (String dir : apps.stringPropertyNames()) {
            if (apps.getProperty(dir).equals(company)) {
                return dir;
            }
        }
        return null;
    }

    /**
     * "a=1&b=2" to a map; a raw URL query has its values URL-decoded, a decoded body not.
     */
    private static Map<String, String> parseParams(String query, boolean rawQuery) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    String value = pair.substring(eq + 1);
                    params.put(pair.substring(0, eq), rawQuery ? URLDecoder.decode(value, "UTF-8") : value);
                }
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static String encodeBase64(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i += 3) {
            int n = Math.min(3, data.length - i);
            int s = 0;
            for (int j = 0; j < 3; j++) {
                s = (s << 8) | (j < n ? data[i + j] & 0xFF : 0);
            }
            for (int j = 0; j < 4; j++) {
                sb.append(j <= n ? ALPHABET.charAt((s >> (18 - 6 * j)) & 63) : '=');
            }
        }
        return sb.toString();
    }

    /**
     * The text the Base64 bytes hold, or null when they are no such Base64.
     */
    private static String decodeBase64(byte[] raw) throws UnsupportedEncodingException {
        String data = new String(raw, "UTF-8").trim();
        if (data.length() % 4 != 0) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length(); i += 4) {
            int s = 0;
            int pad = 0;
            for (int j = 0; j < 4; j++) {
                char c = data.charAt(i + j);
                int v = ALPHABET.indexOf(c);
                if (c == '=' && i + 4 == data.length() && j >= 2) {
                    pad++;
                    v = 0;
                } else if (v < 0 || pad > 0) {
                    return null;
                }
                s = (s << 6) | v;
            }
            for (int j = 0; j < 3 - pad; j++) {
                out.write((s >> (16 - 8 * j)) & 0xFF);
            }
        }
        return new String(out.toByteArray(), "UTF-8");
    }
}
