// Stand-in for the app's API server, for local runs and tests: HTTP plumbing, request parsing and routing.
package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small in-memory replacement for the app's API server. Requests carry client_info, ticket,
 * args (a JSON string) and convert, in the query string (GET) or a form body (POST, where the URL
 * may add _method=PUT). Every answer is HTTP 200 with {"data": ...} or
 * {"error": {"errorCode": n, "message": "..."}}; unknown paths get HTTP 404 with an error body.
 */
public final class ApiServer {
    static final String PREFIX = "/api/v1/";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** An API failure, answered as {"error": {"errorCode", "message"}}. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        final int httpStatus;

        ApiError(int code, String message) {
            this(code, message, 200);
        }

        ApiError(int code, String message, int httpStatus) {
            super(message);
            this.code = code;
            this.httpStatus = httpStatus;
        }
    }

    interface Handler {
        JsonElement handle(Call call);
    }

    /** One endpoint: method, path pattern (after /api/v1/), whether a valid ticket is required. */
    record Route(String method, Pattern path, boolean auth, Handler handler) {
        Route(String method, String path, boolean auth, Handler handler) {
            this(method, Pattern.compile(path), auth, handler);
        }
    }

    /** One request as the handlers see it. */
    static final class Call {
        final Matcher path;
        final JsonObject args;
        final JsonObject clientInfo;
        final Store.User user;        // null on calls without a ticket

        Call(Matcher path, JsonObject args, JsonObject clientInfo, Store.User user) {
            this.path = path;
            this.args = args;
            this.clientInfo = clientInfo;
            this.user = user;
        }

        long pathId(int group) {
            return Long.parseLong(path.group(group));
        }

        String str(String key) {
            return Json.str(args, key);
        }

        long num(String key, long def) {
            return Json.num(args, key, def);
        }

        double dbl(String key, double def) {
            return Json.dbl(args, key, def);
        }

        boolean bool(String key, boolean def) {
            return Json.bool(args, key, def);
        }

        /** A required argument. */
        String need(String key) {
            String value = str(key);
            if (value == null || value.trim().isEmpty()) {
                throw new ApiError(400, "缺少参数" + key);
            }
            return value.trim();
        }

        long needNum(String key) {
            need(key);
            return num(key, 0);
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final List<Route> routes;

    private ApiServer(HttpServer http, ExecutorService pool, Store store) {
        this.http = http;
        this.pool = pool;
        this.store = store;
        this.routes = new Api(store).routes();
    }

    /** Starts a server with fresh state from seed.json on 127.0.0.1; port 0 picks a free port. */
    public static ApiServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            // the seed's picture and page addresses point at this server: "{host}" is its address
            Store store = Store.load(ApiServer.class.getResourceAsStream("seed.json"),
                    "http://127.0.0.1:" + http.getAddress().getPort());
            ExecutorService pool = Executors.newFixedThreadPool(4);
            ApiServer server = new ApiServer(http, pool, store);
            http.createContext(PREFIX, server::exchange);
            http.setExecutor(pool);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException("cannot listen on 127.0.0.1:" + port, e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + PREFIX;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        ApiServer server = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println(server.getBaseUrl());
    }

    // ---- request handling -------------------------------------------------------------------

    private void exchange(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod().toUpperCase();
        String path = ex.getRequestURI().getPath().substring(PREFIX.length());
        int status = 200;
        JsonObject reply;
        try {
            Map<String, String> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = ex.getRequestBody().readAllBytes();
            if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            String override = params.get("_method");
            if ("POST".equals(method) && override != null) {
                method = override.toUpperCase();
            }
            reply = new JsonObject();
            reply.add("data", dispatch(method, path, params));
        } catch (ApiError e) {
            reply = error(e.code, e.getMessage());
            status = e.httpStatus;
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = error(500, "服务器内部错误: " + e);
        }
        System.out.printf("[apistub] %s %s -> %s%n", method, path,
                reply.has("error") ? "error " + reply.getAsJsonObject("error").get("errorCode") : "ok");
        byte[] out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonElement dispatch(String method, String path, Map<String, String> params) {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.path().matcher(path);
            if (!m.matches()) {
                continue;
            }
            pathKnown = true;
            if (!route.method().equals(method)) {
                continue;
            }
            JsonObject args = parseObject(params.get("args"), "args");
            JsonObject clientInfo;
            try {
                clientInfo = parseObject(params.get("client_info"), "client_info");
            } catch (ApiError e) {
                clientInfo = new JsonObject();
            }
            synchronized (store) {
                Store.User user = store.userByTicket(params.get("ticket"));
                if (route.auth() && user == null) {
                    throw new ApiError(1002, "登录信息失效，请重新登录");
                }
                return route.handler().handle(new Call(m, args, clientInfo, user));
            }
        }
        if (pathKnown) {
            throw new ApiError(405, "method " + method + " not allowed on " + path, 405);
        }
        throw new ApiError(404, "no such endpoint: " + path, 404);
    }

    private static JsonObject parseObject(String text, String name) {
        if (text == null || text.trim().isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) {
                return e.getAsJsonObject();
            }
        } catch (RuntimeException ignored) {
            // answered below
        }
        throw new ApiError(400, name + "不是合法的JSON对象");
    }

    /** Adds the pairs of an application/x-www-form-urlencoded string (UTF-8) to params. */
    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("errorCode", code);
        error.addProperty("message", message);
        JsonObject reply = new JsonObject();
        reply.add("error", error);
        return reply;
    }
}
