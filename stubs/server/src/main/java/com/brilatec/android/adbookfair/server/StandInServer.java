// Stand-in for the app's backend: a small HTTP server (JDK com.sun.net.httpserver) that serves the REST paths the
// app calls under api/v1/, api/v2/, api/, messaging/api/, weather/ and notification/api/, and socket.io under
// /socket.io/, all on one port. Routes live in Api; state in Store; socket.io in SocketIo.
package com.brilatec.android.adbookfair.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    /** Path prefixes of the app's Retrofit bases; the remainder is routed. */
    private static final String[] PREFIXES = {"/api/v1/", "/api/v2/", "/messaging/api/", "/weather/", "/api/", "/"};

    private HttpServer http;
    private ExecutorService executor;
    private final Store store = new Store();
    private final SocketIo socketIo = new SocketIo(this);
    private final Api api = new Api(store, socketIo);

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StandInServer server = new StandInServer();
        server.start(port);
        System.out.println("Stand-in server on " + server.url());
    }

    public synchronized void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        api.setBase(url());
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    /** The base address with a trailing slash, e.g. http://localhost:8089/ (the app's adbookfair.server). */
    public String url() {
        return "http://localhost:" + http.getAddress().getPort() + "/";
    }

    public Store store() {
        return store;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getRawPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (path.startsWith("/socket.io")) {
                reply = socketIo.handle(exchange.getRequestMethod(), query(exchange.getRequestURI().getRawQuery()),
                        new String(body, StandardCharsets.UTF_8));
            } else {
                reply = route(exchange, path, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, "Server error: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        reply.headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
        byte[] out = reply.bytes != null ? reply.bytes : reply.text.getBytes(StandardCharsets.UTF_8);
        boolean noBody = "HEAD".equals(exchange.getRequestMethod()) || reply.status == 204 || reply.status == 304;
        exchange.sendResponseHeaders(reply.status, noBody ? -1 : out.length);
        if (!noBody) {
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        }
        exchange.close();
    }

    private Reply route(HttpExchange exchange, String path, byte[] body) {
        String method = exchange.getRequestMethod();
        for (String prefix : PREFIXES) {
            if (!path.startsWith(prefix)) continue;
            String rest = path.substring(prefix.length());
            for (Api.Route r : api.routes()) {
                // HEAD is answered by the GET route, without its body
                if (!r.method.equals(method) && !("HEAD".equals(method) && "GET".equals(r.method))) continue;
                Matcher m = r.pattern.matcher(rest);
                if (!m.matches()) continue;
                Req req = new Req(method, exchange, body);
                for (int i = 0; i < r.params.size(); i++) {
                    req.path.put(r.params.get(i), decode(m.group(i + 1)));
                }
                Reply reply = r.handler.apply(req);
                if (req.total >= 0) reply.header("X-Total", req.total).header("X-Page", req.page);
                return reply;
            }
        }
        return Reply.error(404, "Not found: " + method + " " + path);
    }

    static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return map;
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** One request: path parameters, query, form fields or JSON body, the caller's token. */
    public static class Req {
        final String method;
        final Map<String, String> path = new LinkedHashMap<>();
        final Map<String, List<String>> query;
        final Map<String, List<String>> form;
        final JsonObject json;
        final String token;
        final String ifNoneMatch;
        /** Set by paged lists: sent back as X-Total and X-Page. */
        int total = -1;
        int page;

        Req(String method, HttpExchange exchange, byte[] body) {
            this.method = method;
            this.query = query(exchange.getRequestURI().getRawQuery());
            String text = new String(body, StandardCharsets.UTF_8);
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            JsonObject parsed = null;
            if (type.contains("json") || text.trim().startsWith("{")) {
                try {
                    parsed = new JsonParser().parse(text).getAsJsonObject();
                } catch (Exception ignored) {
                    // not JSON: read as a form
                }
            }
            this.json = parsed;
            this.form = parsed == null ? query(text) : new LinkedHashMap<>();
            String auth = exchange.getRequestHeaders().getFirst("X-Authentication");
            if (auth == null) auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth == null) auth = q("token");
            if (auth != null) auth = auth.replaceFirst("^(Bearer|Token token=|Token)\\s*", "");
            this.token = auth;
            this.ifNoneMatch = exchange.getRequestHeaders().getFirst("If-None-Match");
        }

        String p(String name) {
            return path.get(name);
        }

        String q(String name) {
            List<String> values = query.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        List<String> qs(String name) {
            return query.getOrDefault(name, new ArrayList<>());
        }

        /** A body value: form field, or top-level JSON member as text. */
        String f(String name) {
            if (json != null) return Store.str(json, name);
            List<String> values = form.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        List<String> fs(String name) {
            if (json != null) return Store.strings(json, name);
            return form.getOrDefault(name, new ArrayList<>());
        }

        /** The form's "data" field (JSON text) or the JSON body itself. */
        JsonObject data() {
            if (json != null) return json;
            String d = f("data");
            try {
                return d == null ? new JsonObject() : new JsonParser().parse(d).getAsJsonObject();
            } catch (Exception e) {
                return new JsonObject();
            }
        }

        int qi(String name, int fallback) {
            try {
                return Integer.parseInt(q(name));
            } catch (Exception e) {
                return fallback;
            }
        }
    }

    /** One reply: status, text, content type, headers. */
    public static class Reply {
        int status = 200;
        String text;
        /** A binary body, sent instead of text when set. */
        byte[] bytes;
        String contentType = "application/json; charset=utf-8";
        final Map<String, String> headers = new LinkedHashMap<>();

        static Reply bare(JsonElement json) {
            Reply r = new Reply();
            r.text = json == null ? "null" : json.toString();
            return r;
        }

        static Reply text(String text) {
            Reply r = new Reply();
            r.text = text;
            r.contentType = "text/plain; charset=utf-8";
            return r;
        }

        /** The envelope of the io.JSONResponse* classes: {"status":{"code","message"},"data":...}. */
        static Reply env(JsonElement data) {
            return envelope(200, "OK", data);
        }

        static Reply error(int status, String message) {
            Reply r = envelope(status, message, JsonNull.INSTANCE);
            r.headers.put("X-Error-Code", String.valueOf(status));
            r.headers.put("X-Error", message);
            return r;
        }

        private static Reply envelope(int code, String message, JsonElement data) {
            JsonObject status = new JsonObject();
            status.addProperty("code", code);
            status.addProperty("message", message);
            JsonObject root = new JsonObject();
            root.add("status", status);
            root.add("data", data == null ? JsonNull.INSTANCE : data);
            Reply r = bare(root);
            r.status = code;
            return r;
        }

        Reply header(String name, Object value) {
            headers.put(name, String.valueOf(value));
            return this;
        }
    }

    /** Compiles "events/{eventId}/attendees" into a pattern with one group per {param}. */
    static Api.Route compile(String method, String template, Function<Req, Reply> handler) {
        List<String> params = new ArrayList<>();
        Matcher m = Pattern.compile("\\{(\\w+)}").matcher(template);
        StringBuilder regex = new StringBuilder();
        int last = 0;
        while (m.find()) {
            regex.append(Pattern.quote(template.substring(last, m.start()))).append("([^/]+)");
            params.add(m.group(1));
            last = m.end();
        }
        regex.append(Pattern.quote(template.substring(last)));
        return new Api.Route(method, Pattern.compile(regex.toString()), params, handler);
    }
}
