/* Part of the API stand-in (the app's server replacement): small helpers shared by the endpoint
 * classes — paging answers, time formats, number and phone checks. */
package com.cydavel.stub.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

public final class Util {
    public static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    public static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    private Util() {
    }

    /** 分页答复 {page, pages, size, total, records}；page 从 1 开始 */
    public static JSONObject page(List<?> all, int page, int size) {
        int total = all.size();
        int pages = (total + size - 1) / size;
        int p = Math.max(1, page);
        JSONArray records = new JSONArray();
        for (int i = (p - 1) * size; i < Math.min(total, p * size); i++) {
            records.add(all.get(i));
        }
        JSONObject o = new JSONObject(true);
        o.put("page", p);
        o.put("current", p);
        o.put("pages", pages);
        o.put("size", size);
        o.put("total", total);
        o.put("records", records);
        return o;
    }

    public static String now() {
        return LocalDateTime.now().format(DATE_TIME);
    }

    public static boolean isMobile(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /** 必填参数，缺少时报错 */
    public static String required(Req req, String name, String message) throws ApiException {
        String v = req.param(name);
        if (v == null || v.trim().isEmpty()) {
            throw new ApiException(message);
        }
        return v.trim();
    }

    /** 整数（分）参数 */
    public static long cents(String value, String message) throws ApiException {
        try {
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            throw new ApiException(message);
        }
    }

    public static long longParam(Req req, String name, String message) throws ApiException {
        return cents(required(req, name, message), message);
    }
}
