/*
 * Stand-in for the Tencent IM UI kit's TUIKit: init starts a fresh in-memory IM state
 * (StandInImStore) for the given sdkAppId; login checks the user signature and logs the user in.
 *
 * userSig = Base64 of the UTF-8 JSON {"TLS.ver","TLS.identifier","TLS.sdkappid","TLS.expire",
 * "TLS.time","TLS.sig"}; it must name the login id and the initialised sdkAppId and not be
 * expired (TLS.time + TLS.expire seconds). When the system property im.secret.key is set, TLS.sig
 * must equal Base64(HMAC-SHA256(key, "TLS.identifier:<id>\nTLS.sdkappid:<appid>\nTLS.time:<time>\n
 * TLS.expire:<expire>\n")).
 */
package com.tencent.qcloud.tim.uikit;

import android.content.Context;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.StandInImStore;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TUIKit {
    private static final String MODULE = "TUIKit";
    private static final int ERR_SIG_EXPIRED = 70001;
    private static final int ERR_SIG_INVALID = 70003;
    private static final int ERR_SIG_IDENTIFIER = 70013;
    private static final int ERR_SIG_APPID = 70014;

    private TUIKit() {
    }

    public static void init(Context context, int sdkAppId) {
        StandInImStore.reset(sdkAppId);
    }

    public static void login(final String userId, String userSig, final IUIKitCallBack callBack) {
        final int code;
        final String desc;
        if (!StandInImStore.isInitialized()) {
            code = StandInImStore.ERR_SDK_NOT_INITIALIZED;
            desc = "sdk not initialized";
        } else if (userId == null || userId.length() == 0) {
            code = StandInImStore.ERR_INVALID_PARAMETERS;
            desc = "empty user id";
        } else {
            String problem = null;
            int problemCode = ERR_SIG_INVALID;
            JSONObject sig = null;
            try {
                sig = JSON.parseObject(new String(Base64.decode(userSig, Base64.DEFAULT), StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                problem = "userSig is not Base64 JSON";
            }
            if (problem == null && (sig == null || sig.getString("TLS.identifier") == null || sig.getLong("TLS.sdkappid") == null
                    || sig.getLong("TLS.time") == null || sig.getLong("TLS.expire") == null || sig.getString("TLS.sig") == null)) {
                problem = "userSig misses fields";
            }
            if (problem == null && !userId.equals(sig.getString("TLS.identifier"))) {
                problem = "userSig identifier does not match";
                problemCode = ERR_SIG_IDENTIFIER;
            }
            if (problem == null && sig.getLongValue("TLS.sdkappid") != StandInImStore.getSdkAppId()) {
                problem = "userSig sdkappid does not match";
                problemCode = ERR_SIG_APPID;
            }
            if (problem == null && System.currentTimeMillis() / 1000 > sig.getLongValue("TLS.time") + sig.getLongValue("TLS.expire")) {
                problem = "userSig expired";
                problemCode = ERR_SIG_EXPIRED;
            }
            // The HMAC is checked only when im.secret.key is set; without it, any well-formed,
            // unexpired sig that names this user and app id logs in. The IM backend always
            // verifies the signature with the app's secret key.
            String key = System.getProperty("im.secret.key");
            if (problem == null && key != null && key.length() > 0 && !signatureMatches(key, sig)) {
                problem = "userSig signature does not match";
            }
            code = problem == null ? 0 : problemCode;
            desc = problem;
        }
        StandInImStore.post(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    StandInImStore.setLoginUser(userId);
                }
                if (callBack == null) {
                    return;
                }
                if (code == 0) {
                    callBack.onSuccess(null);
                } else {
                    callBack.onError(MODULE, code, desc);
                }
            }
        });
    }

    private static boolean signatureMatches(String key, JSONObject sig) {
        String content = "TLS.identifier:" + sig.getString("TLS.identifier") + "\n"
                + "TLS.sdkappid:" + sig.getLongValue("TLS.sdkappid") + "\n"
                + "TLS.time:" + sig.getLongValue("TLS.time") + "\n"
                + "TLS.expire:" + sig.getLongValue("TLS.expire") + "\n";
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] expected = mac.doFinal(content.getBytes(StandardCharsets.UTF_8));
            byte[] given = Base64.decode(sig.getString("TLS.sig"), Base64.DEFAULT);
            return MessageDigest.isEqual(expected, given);
        } catch (Exception e) {
            return false;
        }
    }
}
