package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend server, which cannot be had. It listens on 127.0.0.1, keeps its
 * data in memory (Store) and answers the app's endpoints by doing the work on that data. Paths:
 * /api/... for ApiUrls, /google/... for Google's web APIs that the app calls, /images/... for
 * the photos that replies name.
 */
public class StandInServer {

    /** One endpoint: reads the request, changes or reads the store, returns the reply. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** A request's path and its form, query or JSON parameters. */
    public static class Request {
        public final String path;
        public final Map<String, String> params;

        Request(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }

        /** The parameter, trimmed, or "" when absent. */
        public String p(String name) {
            String value = params.get(name);
            return value == null ? "" : value.trim();
        }

        public boolean has(String name) {
            return !p(name).isEmpty();
        }
    }

    /** Every photo that a reply names is this plain grey square. */
    static final byte[] IMAGE = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAAHElEQVR42mNgGDRg7969/0nBowaMGjBcDRgwAAA2Zc5w5M0PbQAAAABJRU5ErkJggg==");

    private final HttpServer http;
    private final Map<String, Handler> routes = new HashMap<>();
    public final Store store = new Store();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private final java.util.concurrent.atomic.AtomicInteger busy = new java.util.concurrent.atomic.AtomicInteger();
    private volatile long lastDone;

    public StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", exchange -> {
            busy.incrementAndGet();
            try {
                serve(exchange);
            } finally {
                lastDone = System.currentTimeMillis();
                busy.decrementAndGet();
            }
        });
        http.setExecutor(Executors.newFixedThreadPool(4));
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Registers an endpoint under its path, e.g. "api/user/loginuser". */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** Every request received since the last reset, oldest first. */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** No request has been in hand for the given time. */
    public boolean isQuiet(long millis) {
        return busy.get() == 0 && System.currentTimeMillis() - lastDone >= millis;
    }

    /** Waits (at most five seconds) until no request has been in hand for the given time. */
    public void quiet(long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5_000;
        while (System.currentTimeMillis() < deadline && !isQuiet(millis)) {
            Thread.sleep(20);
        }
    }

    public void reset() {
        store.reset();
        requests.clear();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
        Map<String, String> params = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) parseForm(query, params);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String text = new String(body, StandardCharsets.UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("json") && text.trim().startsWith("{")) {
            try {
                JSONObject json = new JSONObject(text);
                for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    params.put(key, json.get(key).toString());
                }
            } catch (Exception ignored) {
            }
        } else if (!text.isEmpty()) {
            parseForm(text, params);
        }
        Request request = new Request(path, params);
        requests.add(request);
        Handler handler = routes.get(path);
        if (handler == null && path.startsWith("images/")) handler = r -> IMAGE;
        int code = 200;
        Object reply;
        try {
            reply = handler == null ? null : handler.handle(request);
            if (handler == null) {
                code = 404;
                reply = "no such endpoint: " + path;
            }
        } catch (Exception e) {
            code = 500;
            reply = "stand-in error: " + e;
            e.printStackTrace();
        }
        byte[] out;
        String contentType;
        if (reply instanceof byte[]) {
            out = (byte[]) reply;
            contentType = path.endsWith(".pdf") || path.contains("pdf") ? "application/pdf" : "image/png";
        } else {
            out = String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
            contentType = reply instanceof JSONObject || reply instanceof JSONArray
                    ? "application/json; charset=utf-8" : "text/plain; charset=utf-8";
        }
        exchange.getResponseHeaders().add("Content-Type", contentType);
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(key, value);
        }
    }

    // ---- reply helpers shared by the endpoint classes ----

    /** {"status":"true", key1: value1, ...} */
    public static JSONObject ok(Object... keysAndValues) {
        return reply("true", keysAndValues);
    }

    /** {"status":"false","message":message} */
    public static JSONObject fail(String message) {
        return reply("false", "message", message);
    }

    public static JSONObject reply(String status, Object... keysAndValues) {
        try {
            JSONObject o = new JSONObject();
            o.put("status", status);
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                Object value = keysAndValues[i + 1];
                if (value instanceof List) value = new JSONArray((List<?>) value);
                o.put((String) keysAndValues[i], value);
            }
            return o;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A copy of the row with only the given keys (missing ones as ""). */
    public static JSONObject pick(JSONObject row, String... keys) {
        try {
            JSONObject o = new JSONObject();
            for (String key : keys) o.put(key, row == null ? "" : row.optString(key));
            return o;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts a server with every endpoint on the given port (0: a free one). */
    public static StandInServer create(int port) throws IOException {
        StandInServer server = new StandInServer(port);
        server.store.baseUrl = server.baseUrl();
        // the endpoint areas; each registers its paths
        Accounts.register(server);
        Admin.register(server);
        Reports.register(server);
        Landmarks.register(server);
        Home.register(server);
        Work.register(server);
        Attendance.register(server);
        Leave.register(server);
        Crm.register(server);
        CrmOrders.register(server);
        CrmReports.register(server);
        Service.register(server);
        return server;
    }
}
