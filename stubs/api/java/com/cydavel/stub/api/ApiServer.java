/* Part of the API stand-in (the app's server replacement): the HTTP server. JDK com.sun.net.httpserver
 * on 127.0.0.1, exact and prefix routes, the JSON envelope {"code","message","data"}, uploaded files
 * served at /files/<key>, seed data, per-server state (db(), ext()). Handlers run one at a time.
 * Run on its own: java ... com.cydavel.stub.api.ApiServer [port] (default 8686).
 * Stand-in-only endpoints here: GET /stub/sms?phone= (the last SMS code sent to that phone, data:
 * the code or null), GET /stub/expire?token= (that token becomes invalid; data: true if it was valid). */
package com.cydavel.stub.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiServer {
    private static final int DEFAULT_PORT = 8686;

    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Handler> prefixRoutes = new LinkedHashMap<>();
    private final Map<Class<?>, Object> exts = new HashMap<>();
    private final Map<String, JSONObject> seeds = new HashMap<>();
    private final Object lock = new Object();
    private final Db db;
    private HttpServer http;
    private ExecutorService executor;

    private ApiServer() {
        db = new Db(this);
        route("/stub/sms", new Handler() {
            @Override
            public Object handle(Req req) throws ApiException {
                return db.lastSms(req.param("phone"));
            }
        });
        route("/stub/expire", new Handler() {
            @Override
            public Object handle(Req req) throws ApiException {
                String token = req.param("token");
                boolean known = token != null && db.byToken.containsKey(token);
                db.expireToken(token);
                return known;
            }
        });
        CommonApi.register(this);
        LoginApi.register(this);
        UserApi.register(this);
        AccountApi.register(this);
        CouponApi.register(this);
        OrderApi.register(this);
        StoreApi.register(this);
    }

    /** 在 127.0.0.1:port 启动（0 = 任一空闲端口） */
    public static ApiServer start(int port) {
        ApiServer s = new ApiServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
        s.executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "api-stand-in");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.executor);
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public Db db() {
        return db;
    }

    /** 注册一个精确路径（不含查询串），任何 HTTP 方法 */
    public void route(String path, Handler h) {
        routes.put(path, h);
    }

    /** 注册一个路径前缀；Req.rest() 为前缀之后的部分 */
    public void routePrefix(String prefix, Handler h) {
        prefixRoutes.put(prefix, h);
    }

    /** 每个服务器一份的状态对象：第一次用到时创建（构造器 (ApiServer) 或无参） */
    @SuppressWarnings("unchecked")
    public <T> T ext(Class<T> type) {
        synchronized (exts) {
            Object o = exts.get(type);
            if (o == null) {
                o = newInstance(type);
                exts.put(type, o);
            }
            return (T) o;
        }
    }

    private Object newInstance(Class<?> type) {
        try {
            try {
                Constructor<?> c = type.getDeclaredConstructor(ApiServer.class);
                c.setAccessible(true);
                return c.newInstance(this);
            } catch (NoSuchMethodException e) {
                Constructor<?> c = type.getDeclaredConstructor();
                c.setAccessible(true);
                return c.newInstance();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + type.getName(), e);
        }
    }

    /** 种子数据（类路径上的 /<fileName>，如 "seed-common.json"），每个服务器解析一次 */
    public JSONObject seed(String fileName) {
        synchronized (seeds) {
            JSONObject o = seeds.get(fileName);
            if (o == null) {
                o = loadSeed(fileName);
                seeds.put(fileName, o);
            }
            return o;
        }
    }

    /** 读取并解析类路径上的 /<fileName> */
    public static JSONObject loadSeed(String fileName) {
        String name = fileName.startsWith("/") ? fileName : "/" + fileName;
        try (InputStream in = ApiServer.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalStateException("seed not on class path: " + name);
            }
            byte[] bytes = readAll(in);
            return JSON.parseObject(new String(bytes, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed " + name, e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- serving

    private void serve(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            Handler h = routes.get(path);
            String rest = "";
            if (h == null) {
                String best = null;
                for (String prefix : prefixRoutes.keySet()) {
                    if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                        best = prefix;
                    }
                }
                if (best != null) {
                    h = prefixRoutes.get(best);
                    rest = path.substring(best.length());
                }
            }
            if (h == null) {
                ex.getRequestBody().close();
                sendJson(ex, 404, envelope(404, "接口不存在: " + path));
                return;
            }
            Req req = new Req(this, ex, path, rest);
            JSONObject answer;
            synchronized (lock) {
                try {
                    Object data = h.handle(req);
                    answer = envelope(200, "success");
                    if (data != null) {
                        answer.put("data", data);
                    }
                } catch (ApiException e) {
                    answer = envelope(e.code(), e.getMessage());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    answer = envelope(500, "服务器错误: " + e);
                }
            }
            sendJson(ex, 200, answer);
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, 500, envelope(500, "服务器错误: " + e));
        } finally {
            ex.close();
        }
    }

    private static JSONObject envelope(int code, String message) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("message", message);
        return o;
    }

    private static void sendJson(HttpExchange ex, int status, JSONObject answer) throws IOException {
        byte[] bytes = JSON.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect)
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void serveFile(HttpExchange ex, String key) throws IOException {
        ex.getRequestBody().close();
        Db.StoredFile f;
        synchronized (lock) {
            f = db.file(key);
        }
        if (f == null) {
            sendJson(ex, 404, envelope(404, "文件不存在"));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", f.contentType);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(200, head ? -1 : f.bytes.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(f.bytes);
            }
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        ApiServer s = start(port);
        System.out.println("API stand-in listening on " + s.baseUrl());
        System.out.println(s.routes.size() + " routes, " + s.prefixRoutes.size() + " prefix routes");
        // 守护线程之外保持进程运行
        Object forever = new Object();
        synchronized (forever) {
            try {
                forever.wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
