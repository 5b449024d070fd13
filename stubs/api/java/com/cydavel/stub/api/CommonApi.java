/* Part of the API stand-in (the app's server replacement): the app version check. The version is
 * the seed's appVersion.versionName (seed-common.json), overridden by the system property
 * api.app.version (e.g. -Dapi.app.version=1.1.0 makes the app show its update dialog). The
 * download is a small file the stand-in serves itself at /files/app-<version>.apk. */
package com.cydavel.stub.api;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

public final class CommonApi {
    static final String SEED = "seed-common.json";

    private CommonApi() {
    }

    public static void register(final ApiServer s) {
        s.route("/v4/common/app/version", req -> appVersion(s, req));
    }

    private static Object appVersion(ApiServer s, Req req) {
        JSONObject seed = s.seed(SEED).getJSONObject("appVersion");
        String version = System.getProperty("api.app.version");
        if (version == null || version.trim().isEmpty()) {
            version = seed.getString("versionName");
        }
        version = version.trim();
        String key = "app-" + version + ".apk";
        if (s.db().file(key) == null) {
            // 安装包的替身：几个字节的文本，写明版本
            byte[] bytes = ("stand-in package of version " + version + "\n").getBytes(StandardCharsets.UTF_8);
            s.db().putFile(key, "application/vnd.android.package-archive", bytes);
        }
        String platform = req.param("platform");
        JSONObject o = new JSONObject(true);
        o.put("platform", platform == null ? seed.getString("platform") : platform);
        o.put("versionName", version);
        o.put("modifyContent", seed.getString("modifyContent"));
        o.put("downloadUrl", s.db().urlOf(key));
        return o;
    }
}
