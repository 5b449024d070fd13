/* Part of the API stand-in (the app's server replacement): the business seed data of
 * seed-business.json (car categories and models with their rates, goods types, drivers, the store
 * deposit rule, the fan contract length, the booking time slots), one per server (s.ext). The
 * pictures the seed names (car categories, driver heads and licences) are drawn as small PNGs and
 * kept as files of the server, so their URLs load. Also the helpers the order and store areas
 * share: money and distance arithmetic, time formats. */
package com.cydavel.stub.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class BusinessSeed {
    public static final String SEED = "seed-business.json";
    public static final String LINE = "line";
    public static final String CITY = "city";
    public static final String EXPRESS = "express";

    private final ApiServer server;
    private final JSONObject seed;

    BusinessSeed(ApiServer server) {
        this.server = server;
        this.seed = server.seed(SEED);
        drawPictures();
    }

    public static BusinessSeed of(ApiServer s) {
        return s.ext(BusinessSeed.class);
    }

    // ---------------------------------------------------------------- car types

    /** 某类下单（line / city / express）的车型分类，图片换成可取回的地址；每次一份新副本 */
    public JSONArray carTypes(String kind) {
        JSONArray src = seed.getJSONArray(kind + "CarTypes");
        JSONArray out = new JSONArray();
        for (int i = 0; i < src.size(); i++) {
            JSONObject c = src.getJSONObject(i);
            JSONObject o = new JSONObject(true);
            o.put("carTypeClassify", c.getString("carTypeClassify"));
            o.put("imageUrl", server.db().urlOf(fileKey(c.getString("image"))));
            o.put("carTypeModelList", copy(c.getJSONArray("carTypeModelList")));
            out.add(o);
        }
        return out;
    }

    /** 某类下单里编号为 id 的车型，没有为 null */
    public JSONObject carModel(String kind, String id) {
        for (JSONObject m : carModels(kind)) {
            if (m.getString("carTypeId").equals(id)) {
                return m;
            }
        }
        return null;
    }

    /** 某类下单的全部车型（种子里的原对象，只读） */
    public List<JSONObject> carModels(String kind) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray src = seed.getJSONArray(kind + "CarTypes");
        for (int i = 0; i < src.size(); i++) {
            JSONArray models = src.getJSONObject(i).getJSONArray("carTypeModelList");
            for (int j = 0; j < models.size(); j++) {
                out.add(models.getJSONObject(j));
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- goods, drivers, rules

    public JSONArray goodsTypes() {
        return copy(seed.getJSONArray("goodsTypes"));
    }

    /** 全部司机（副本）：id、name、mobile、carNumber、carTypeId、carType、headImage（地址）、city、rating… */
    public List<JSONObject> drivers() {
        List<JSONObject> out = new ArrayList<>();
        JSONArray src = seed.getJSONArray("drivers");
        for (int i = 0; i < src.size(); i++) {
            out.add(driverCopy(src.getJSONObject(i)));
        }
        return out;
    }

    /** 编号为 id 的司机（副本），没有为 null */
    public JSONObject driver(String id) {
        if (id == null) {
            return null;
        }
        JSONArray src = seed.getJSONArray("drivers");
        for (int i = 0; i < src.size(); i++) {
            if (id.trim().equals(src.getJSONObject(i).getString("id"))) {
                return driverCopy(src.getJSONObject(i));
            }
        }
        return null;
    }

    /** 手机号为 phone 的司机（副本），没有为 null */
    public JSONObject driverByPhone(String phone) {
        if (phone == null) {
            return null;
        }
        for (JSONObject d : drivers()) {
            if (phone.trim().equals(d.getString("mobile"))) {
                return d;
            }
        }
        return null;
    }

    private JSONObject driverCopy(JSONObject d) {
        JSONObject o = BusinessSeed.copy(d);
        String id = d.getString("id");
        o.put("headImage", server.db().urlOf(fileKey(d.getString("headImage"))));
        o.put("driverLicenseImage", server.db().urlOf(fileKey("license-" + id + "-driver.png")));
        o.put("drivingLicenseImage", server.db().urlOf(fileKey("license-" + id + "-vehicle.png")));
        return o;
    }

    /** 保证金规则（副本） */
    public JSONObject depositRule() {
        return copy(seed.getJSONObject("depositRule"));
    }

    /** 粉丝签约天数 */
    public int fanValidDays() {
        return seed.getIntValue("fanValidDays");
    }

    /** 下单时间的设置（line / city / express） */
    public JSONObject timeSlots(String kind) {
        return seed.getJSONObject("timeSlots").getJSONObject(kind);
    }

    // ---------------------------------------------------------------- pictures

    private static String fileKey(String name) {
        return "biz-" + name;
    }

    private void drawPictures() {
        for (String kind : new String[]{LINE, CITY, EXPRESS}) {
            JSONArray cats = seed.getJSONArray(kind + "CarTypes");
            for (int i = 0; i < cats.size(); i++) {
                putPng(cats.getJSONObject(i).getString("image"));
            }
        }
        JSONArray drivers = seed.getJSONArray("drivers");
        for (int i = 0; i < drivers.size(); i++) {
            JSONObject d = drivers.getJSONObject(i);
            putPng(d.getString("headImage"));
            putPng("license-" + d.getString("id") + "-driver.png");
            putPng("license-" + d.getString("id") + "-vehicle.png");
        }
    }

    /** 名为 name 的图片的地址（第一次用到时画出来） */
    public String pictureUrl(String name) {
        if (server.db().file(fileKey(name)) == null) {
            putPng(name);
        }
        return server.db().urlOf(fileKey(name));
    }

    private void putPng(String name) {
        server.db().putFile(fileKey(name), "image/png", png(name.hashCode() & 0xFFFFFF, 48, 48));
    }

    /** 一张纯色 PNG（RGB，不压缩过滤） */
    static byte[] png(int rgb, int width, int height) {
        byte[] raw = new byte[height * (1 + width * 3)];
        int p = 0;
        for (int y = 0; y < height; y++) {
            raw[p++] = 0;
            for (int x = 0; x < width; x++) {
                raw[p++] = (byte) (rgb >> 16);
                raw[p++] = (byte) (rgb >> 8);
                raw[p++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        ByteBuffer header = ByteBuffer.allocate(13);
        header.putInt(width).putInt(height).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
        chunk(out, "IHDR", header.array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }

    // ---------------------------------------------------------------- shared helpers

    /** 两点间的大圆距离（公里） */
    public static double haversineKm(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371.0088;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** 按车型运价算运费（分）：起步价含起步公里，超出部分每（不足）一公里加 kmPrice */
    public static long freightCents(JSONObject model, double km) {
        long start = model.getLongValue("startPrice");
        double startKm = model.getDoubleValue("startKm");
        long perKm = model.getLongValue("kmPrice");
        double extra = km - startKm;
        long extraKm = extra > 0 ? (long) Math.ceil(extra - 1e-9) : 0;
        return start + extraKm * perKm;
    }

    /** 毫秒时间 -> yyyy-MM-dd HH:mm:ss */
    public static String time(long millis) {
        return LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(millis), ZoneId.systemDefault()).format(Util.DATE_TIME);
    }

    /** yyyy-MM-dd HH:mm[:ss] 或 yyyy-MM-dd -> 毫秒；无法解析时 -1 */
    public static long parseTime(String text) {
        if (text == null) {
            return -1;
        }
        String t = text.trim();
        try {
            if (t.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) {
                return toMillis(LocalDateTime.parse(t, Util.DATE_TIME));
            }
            if (t.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")) {
                return toMillis(LocalDateTime.parse(t + ":00", Util.DATE_TIME));
            }
            if (t.matches("\\d{4}-\\d{2}-\\d{2}")) {
                return toMillis(LocalDateTime.parse(t + " 00:00:00", Util.DATE_TIME));
            }
        } catch (DateTimeParseException e) {
            return -1;
        }
        return -1;
    }

    public static long toMillis(LocalDateTime t) {
        return t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** 非负整数（分）参数；空为 dflt，格式错误时报 message */
    public static long centsOrDefault(String value, long dflt, String message) throws ApiException {
        if (value == null || value.trim().isEmpty()) {
            return dflt;
        }
        try {
            long v = Math.round(Double.parseDouble(value.trim()));
            if (v < 0) {
                throw new ApiException(message);
            }
            return v;
        } catch (NumberFormatException e) {
            throw new ApiException(message);
        }
    }

    /** 数字参数；空为 dflt，格式错误时报 message */
    public static double number(String value, double dflt, String message) throws ApiException {
        if (value == null || value.trim().isEmpty() || "null".equals(value.trim())) {
            return dflt;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiException(message);
        }
    }

    /** 深拷贝，保留键的顺序 */
    public static JSONObject copy(JSONObject o) {
        return (JSONObject) JSON.parse(o.toJSONString(), Feature.OrderedField);
    }

    public static JSONArray copy(JSONArray a) {
        return (JSONArray) JSON.parse(a.toJSONString(), Feature.OrderedField);
    }

    /** 字符串为空（null、空白或 "null"） */
    public static boolean blank(String s) {
        return s == null || s.trim().isEmpty() || "null".equalsIgnoreCase(s.trim());
    }
}
