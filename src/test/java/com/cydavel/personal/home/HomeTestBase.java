package com.cydavel.personal.home;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.http.request.RequestParams;
import com.cydavel.personal.ApiTestBase;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.util.signature.GenerateTestUserSig;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.stub.api.Db;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * A user logged in through the SMS login endpoints (session kept as the login screen keeps it) and
 * into the IM stand-in, for the home, profile, search, web and coupon jobs.
 */
public abstract class HomeTestBase extends ApiTestBase {
    protected static final String PHONE = "13912345678";
    protected Db.User user;

    /** Records the answer of one request. */
    protected static class Answer implements DisposeDataListener {
        JSONObject data;
        String error;
        boolean tokenInvalid;

        boolean done() {
            return data != null || error != null || tokenInvalid;
        }

        @Override
        public void onSuccess(Object responseObj) {
            data = JSONObject.parseObject(responseObj.toString());
        }

        @Override
        public void onFailure(OkHttpException e) {
            error = String.valueOf(e.getEmsg());
        }

        @Override
        public void onTokenInvald() {
            tokenInvalid = true;
        }
    }

    @Before
    public void logIn() throws Exception {
        RequestParams sms = new RequestParams();
        sms.put("mobile", PHONE);
        sms.put("template", "login");
        Answer sent = new Answer();
        RequestCenter.requestsendSmsCode(sent, sms);
        await(sent::done);
        RequestParams login = new RequestParams();
        login.put("mobile", PHONE);
        login.put("code", server.db().lastSms(PHONE));
        Answer in = new Answer();
        RequestCenter.smsCodeLogin(in, login);
        await(in::done);
        assertNotNull(in.error, in.data);
        JSONObject d = in.data.getJSONObject("data");
        JSONObject info = d.getJSONObject("consignorInfoDto");
        PersonalPreferences.setToken(d.getString("token"));
        PersonalPreferences.setUserPhone(info.getString("mobile"));
        PersonalPreferences.setNikeName(info.getString("nickname"));
        PersonalPreferences.setAudit(info.getIntValue("status"));
        PersonalPreferences.setUserID(info.getString("cid"));
        PersonalPreferences.setShopID(info.getString("shopId"));
        PersonalPreferences.setShopName(info.getString("shopName"));
        PersonalPreferences.setHeadImage(info.getString("headImageUrl"));
        PersonalPreferences.setInvitCode(info.getString("invitCode"));
        user = server.db().userByPhone(PHONE);
        final boolean[] im = new boolean[1];
        String id = "c_" + user.id;
        TUIKit.login(id, GenerateTestUserSig.genTestUserSig(id), new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                im[0] = true;
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                throw new AssertionError(errMsg);
            }
        });
        await(() -> im[0]);
    }

    /** Opens a store for the user through the store endpoint and keeps its id as the app does. */
    protected void openStore(String name) throws Exception {
        Answer a = new Answer();
        RequestCenter.createStore(a, name);
        await(a::done);
        assertNotNull(a.error, a.data);
        PersonalPreferences.setShopID(a.data.getJSONObject("data").getString("shopId"));
        PersonalPreferences.setShopName(name);
    }

    /** Adds an LCL business (a project) to the user's store through its endpoint. */
    protected void addProject() throws Exception {
        RequestParams p = new RequestParams();
        p.put("businessName", "成都到重庆零担");
        p.put("linePath", "四川省,成都市,武侯区->重庆市,重庆市,渝中区");
        p.put("freightPaySummary", "每吨200元，到付");
        p.put("carServiceSummary", "9.6米厢车");
        Answer a = new Answer();
        RequestCenter.saveLcl(a, p);
        await(a::done);
        assertNotNull(a.error, a.data);
    }

    /** Calls a stand-in-only endpoint (GET, no token); returns the answer's envelope. */
    protected JSONObject stub(String pathAndQuery) throws Exception {
        java.net.URL url = new java.net.URL(server.baseUrl() + pathAndQuery);
        try (java.io.InputStream in = url.openStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return JSONObject.parseObject(new String(out.toByteArray(), "UTF-8"));
        }
    }

    /** Clicks the nearest clickable view around the first view under root that shows text. */
    protected static void clickText(View root, String text) {
        View v = findText(root, text);
        assertNotNull("no view shows " + text, v);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    protected static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())
                && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The next activity the given one started, as an Intent (null when none). */
    protected static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
