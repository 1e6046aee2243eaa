/*
 * Stand-in for the app's REST backend, which is not available: HTTP plumbing (JDK HttpServer),
 * routing, the {code, error_code, msg, data} envelope, paging, JWT-style token check and multipart
 * parsing. The state lives in memory (Store); the handlers are grouped by area.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Server {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final int PAGE_SIZE = 10;

    interface Handler {
        Object run(Req r) throws Exception;
    }

    /** An answer that is not the JSON envelope (HTML page, file, WeChat's raw JSON). */
    static class Raw {
        final int status;
        final String type;
        final byte[] bytes;

        Raw(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** An error answered in the envelope: code and error_code both set to code (HTTP status 200 unless given). */
    static class ApiError extends RuntimeException {
        final int status, code;

        ApiError(int code, String msg) {
            this(200, code, msg);
        }

        ApiError(int status, int code, String msg) {
            super(msg);
            this.status = status;
            this.code = code;
        }
    }

    static class Part {
        String name, filename;
        byte[] data;
    }

    /** One request as the handlers see it. */
    static class Req {
        Server server;
        Store store;
        String method, path, rawQuery, arg, token, msg = "请求成功";
        Map<String, String> query = new LinkedHashMap<>();
        JsonObject body = new JsonObject();
        Map<String, Part> parts = new HashMap<>();
        /** Fields put into the envelope beside data. */
        Map<String, Object> extra = new LinkedHashMap<>();
        Store.User me;

        String q(String k) {
            String v = query.get(k);
            return v == null ? "" : v.trim();
        }

        int qi(String k) {
            return toInt(q(k));
        }

        /** A body field as text (JSON body, or a multipart text field). */
        String s(String k) {
            JsonElement e = body.get(k);
            if (e == null || e.isJsonNull()) {
                Part p = parts.get(k);
                return p == null || p.filename != null ? "" : new String(p.data, StandardCharsets.UTF_8).trim();
            }
            return e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
        }

        int i(String k) {
            return toInt(s(k));
        }

        double d(String k) {
            try {
                return Double.parseDouble(s(k));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /** A JSON array field as strings; missing or null gives an empty list. */
        List<String> list(String k) {
            List<String> out = new ArrayList<>();
            JsonElement e = body.get(k);
            if (e != null && e.isJsonArray()) {
                for (JsonElement x : e.getAsJsonArray()) {
                    if (x.isJsonPrimitive()) {
                        out.add(x.getAsString());
                    }
                }
            }
            return out;
        }

        /** A multipart file field, or null when the field is empty or not a file. */
        Part file(String k) {
            Part p = parts.get(k);
            return p == null || p.filename == null || p.data.length == 0 ? null : p;
        }

        /** This request's address with page=n, the other query parameters kept. */
        String pageUrl(int n) {
            StringBuilder sb = new StringBuilder(server.baseUrl()).append(path).append('?');
            if (rawQuery != null) {
                for (String kv : rawQuery.split("&")) {
                    if (!kv.isEmpty() && !kv.startsWith("page=")) {
                        sb.append(kv).append('&');
                    }
                }
            }
            return sb.append("page=").append(n).toString();
        }
    }

    static int toInt(String s) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    /** One page {count, next, previous, results} of all, each item turned into its bean. */
    static <T> Map<String, Object> page(Req r, List<T> all, Function<T, Object> bean) {
        int size = r.qi("page_size") > 0 ? r.qi("page_size") : PAGE_SIZE;
        int page = Math.max(1, r.qi("page"));
        int from = Math.min((page - 1) * size, all.size());
        int to = Math.min(from + size, all.size());
        List<Object> results = new ArrayList<>();
        for (T t : all.subList(from, to)) {
            results.add(bean.apply(t));
        }
        return m("count", all.size(), "next", to < all.size() ? r.pageUrl(page + 1) : "",
                "previous", page > 1 ? r.pageUrl(page - 1) : "", "results", results);
    }

    static Raw html(int status, String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
        return new Raw(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Set<String> open = new HashSet<>();

    private Server(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        store = new Store(loadSeed(), Files.createTempDirectory("backend-media"));
        store.base = baseUrl();
        Accounts.routes(this);
        People.routes(this);
        Journals.routes(this);
        Questions.routes(this);
        News.routes(this);
        Clock.routes(this);
        pool = Executors.newFixedThreadPool(8);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public static Server start(int port) {
        try {
            return new Server(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the backend on port " + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code sent to mobile, or null. */
    public String smsCode(String mobile) {
        synchronized (store) {
            return store.lastSms.get(mobile);
        }
    }

    public static void main(String[] args) {
        Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8000);
        System.out.println("backend serving at " + s.baseUrl());
    }

    /** Registers a route that needs a token, key "METHOD path" ({} stands for one path segment). */
    void on(String key, Handler h) {
        routes.put(key, h);
    }

    /** Registers a route open without a token. */
    void pub(String key, Handler h) {
        routes.put(key, h);
        open.add(key);
    }

    /** The seed file: -Dbackend.seed, else stubs/server/seed.json under the working folder. */
    static final Path SEED = Paths.get(System.getProperty("backend.seed", "stubs/server/seed.json"));

    private static JsonObject loadSeed() throws IOException {
        try (Reader in = Files.newBufferedReader(SEED, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Object out;
        int status = 200;
        try {
            Req r = parse(ex);
            synchronized (store) {
                out = route(r);
            }
            if (!(out instanceof Raw)) {
                Map<String, Object> env = m("code", 0, "error_code", 0, "msg", r.msg, "data", out);
                env.putAll(r.extra);
                out = env;
            }
        } catch (ApiError e) {
            status = e.status;
            out = m("code", e.code, "error_code", e.code, "msg", e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = m("code", 500, "error_code", 500, "msg", "服务器异常");
        }
        Raw raw = out instanceof Raw ? (Raw) out
                : new Raw(status, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(raw.status, raw.bytes.length == 0 ? -1 : raw.bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(raw.bytes);
        }
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.server = this;
        r.store = store;
        r.method = ex.getRequestMethod().toUpperCase();
        r.path = ex.getRequestURI().getRawPath().substring(1);
        r.path = URLDecoder.decode(r.path, StandardCharsets.UTF_8);
        r.rawQuery = ex.getRequestURI().getRawQuery();
        if (r.rawQuery != null) {
            for (String kv : r.rawQuery.split("&")) {
                int eq = kv.indexOf('=');
                if (!kv.isEmpty()) {
                    r.query.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8),
                            eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("JWT ")) {
            r.token = auth.substring(4).trim();
        }
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (b.find()) {
                r.parts = multipart(body, b.group(1));
            }
        } else if (body.length > 0) {
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (e.isJsonObject()) {
                    r.body = e.getAsJsonObject();
                }
            } catch (RuntimeException e) {
                throw new ApiError(400, "请求数据格式错误");
            }
        }
        return r;
    }

    private Object route(Req r) throws Exception {
        String key = r.method + " " + r.path;
        if (!routes.containsKey(key)) {
            // One variable segment after the first: answer/12, users/<uuid>/, share/<code>, media/<file>
            int slash = r.path.indexOf('/');
            if (slash > 0) {
                String rest = r.path.substring(slash + 1);
                boolean trailing = rest.endsWith("/");
                String arg = trailing ? rest.substring(0, rest.length() - 1) : rest;
                if (!arg.isEmpty() && !arg.contains("/")) {
                    key = r.method + " " + r.path.substring(0, slash) + "/{}" + (trailing ? "/" : "");
                    r.arg = arg;
                }
            }
        }
        Handler h = routes.get(key);
        if (h == null) {
            String path = key.substring(key.indexOf(' '));
            for (String k : routes.keySet()) {
                if (k.endsWith(path)) {
                    throw new ApiError(405, 405, "请求方式不支持");
                }
            }
            throw new ApiError(404, 404, "接口不存在");
        }
        r.me = store.userByToken(r.token);
        if (r.me == null && !open.contains(key)) {
            throw new ApiError(1001, "登录已过期，请重新登录");
        }
        return h.run(r);
    }

    private static Map<String, Part> multipart(byte[] body, String boundary) {
        Map<String, Part> parts = new HashMap<>();
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // The first delimiter has no CRLF in front of it.
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        while (pos >= 0) {
            int start = pos + delim.length - 2;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
                break;
            }
            start += 2;
            int he = indexOf(body, headEnd, start);
            int next = he < 0 ? -1 : indexOf(body, delim, he + 4);
            if (next < 0) {
                break;
            }
            String head = new String(body, start, he - start, StandardCharsets.UTF_8);
            Part p = new Part();
            p.name = attr(head, "name");
            p.filename = attr(head, "filename");
            p.data = Arrays.copyOfRange(body, he + 4, next);
            if (p.name != null) {
                parts.put(p.name, p);
            }
            pos = next + 2;
        }
        return parts;
    }

    private static String attr(String head, String name) {
        Matcher m = Pattern.compile("(?i)[;\\s]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
