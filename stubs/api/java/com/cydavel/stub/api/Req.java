/* Part of the API stand-in (the app's server replacement): one request as the endpoints see it —
 * path, method, parameters (query, form, multipart text fields or top-level JSON fields), the raw
 * body, uploaded file parts and the user of the "token" header. */
package com.cydavel.stub.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Req {
    private final ApiServer server;
    private final String path;
    private final String method;
    private final String rest;
    private final String token;
    private final String body;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final List<Upload> files = new ArrayList<>();
    private JSONObject json;

    Req(ApiServer server, HttpExchange ex, String path, String rest) throws IOException {
        this.server = server;
        this.path = path;
        this.rest = rest;
        this.method = ex.getRequestMethod();
        this.token = ex.getRequestHeaders().getFirst("token");
        parseQuery(ex.getRequestURI().getRawQuery(), params);
        byte[] raw = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String lower = type == null ? "" : type.toLowerCase(Locale.ROOT);
        if (lower.startsWith("multipart/")) {
            this.body = "";
            parseMultipart(raw, boundaryOf(type));
        } else {
            this.body = new String(raw, StandardCharsets.UTF_8);
            String trimmed = body.trim();
            if (lower.contains("json") || trimmed.startsWith("{") || trimmed.startsWith("[")) {
                if (trimmed.startsWith("{")) {
                    json = JSON.parseObject(trimmed);
                    for (Map.Entry<String, Object> e : json.entrySet()) {
                        if (e.getValue() != null && !params.containsKey(e.getKey())) {
                            Object v = e.getValue();
                            params.put(e.getKey(), v instanceof String ? (String) v : JSON.toJSONString(v));
                        }
                    }
                }
            } else if (!trimmed.isEmpty()) {
                parseQuery(body, params);
            }
        }
    }

    public String path() {
        return path;
    }

    public String method() {
        return method;
    }

    /** 前缀路由（routePrefix）之后的部分 */
    public String rest() {
        return rest;
    }

    public ApiServer server() {
        return server;
    }

    public Db db() {
        return server.db();
    }

    /** 查询参数、表单字段、multipart 文本字段或 JSON 顶层字段；没有为 null */
    public String param(String name) {
        return params.get(name);
    }

    public int intParam(String name, int dflt) {
        String v = params.get(name);
        if (v == null || v.trim().isEmpty()) {
            return dflt;
        }
        try {
            return (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** JSON 请求体（对象）；不是 JSON 时为参数组成的对象 */
    public JSONObject json() {
        if (json != null) {
            return json;
        }
        JSONObject o = new JSONObject(true);
        o.putAll(params);
        return o;
    }

    public String body() {
        return body;
    }

    public String token() {
        return token;
    }

    /** token 头对应的用户；缺失、未知或过期时抛出 TokenException */
    public Db.User user() throws TokenException {
        Db.User u = token == null ? null : server.db().byToken.get(token);
        if (u == null) {
            throw new TokenException();
        }
        return u;
    }

    public List<Upload> files() {
        return Collections.unmodifiableList(files);
    }

    /** 字段名为 field 的第一个文件，没有为 null */
    public Upload file(String field) {
        for (Upload u : files) {
            if (u.field.equals(field)) {
                return u;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- parsing

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String boundaryOf(String contentType) {
        for (String part : contentType.split(";")) {
            String p = part.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                String b = p.substring("boundary=".length());
                if (b.startsWith("\"") && b.endsWith("\"") && b.length() >= 2) {
                    b = b.substring(1, b.length() - 1);
                }
                return b;
            }
        }
        return "";
    }

    private void parseMultipart(byte[] raw, String boundary) {
        if (boundary.isEmpty()) {
            return;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(raw, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') {
                break; // 结束分隔
            }
            start = skipCrlf(raw, start);
            int next = indexOf(raw, delim, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end >= 2 && raw[end - 2] == '\r' && raw[end - 1] == '\n') {
                end -= 2;
            }
            readPart(raw, start, end);
            pos = next;
        }
    }

    private void readPart(byte[] raw, int start, int end) {
        byte[] sep = {'\r', '\n', '\r', '\n'};
        int headEnd = indexOf(raw, sep, start);
        if (headEnd < 0 || headEnd > end) {
            return;
        }
        String head = new String(raw, start, headEnd - start, StandardCharsets.UTF_8);
        int dataStart = headEnd + 4;
        byte[] data = new byte[Math.max(0, end - dataStart)];
        System.arraycopy(raw, dataStart, data, 0, data.length);
        String name = null;
        String fileName = null;
        String type = null;
        for (String line : head.split("\r\n")) {
            String lower = line.toLowerCase(Locale.ROOT);
            if (lower.startsWith("content-disposition:")) {
                name = attr(line, "name");
                fileName = attr(line, "filename");
            } else if (lower.startsWith("content-type:")) {
                type = line.substring("content-type:".length()).trim();
            }
        }
        if (name == null) {
            return;
        }
        if (fileName != null) {
            files.add(new Upload(name, fileName, type == null ? "application/octet-stream" : type, data));
        } else if (!params.containsKey(name)) {
            params.put(name, new String(data, StandardCharsets.UTF_8));
        }
    }

    private static String attr(String line, String key) {
        for (String part : line.split(";")) {
            String p = part.trim();
            if (p.startsWith(key + "=")) {
                String v = p.substring(key.length() + 1);
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static int skipCrlf(byte[] raw, int i) {
        if (i + 1 < raw.length && raw[i] == '\r' && raw[i + 1] == '\n') {
            return i + 2;
        }
        return i;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
