/*
 * Abstract base for the home tests. Before each test it requests an SMS code through
 * RequestCenter, logs in with the code read back from the server, copies the login answer's fields
 * into PersonalPreferences, loads the matching server user, and logs into TUIKit as c_ plus that
 * user's id. Helpers build server state through the app's own endpoints (store, project,
 * verification and bank card), answer the picker and cropper with generated PNG files, call stub
 * endpoints over plain HTTP, and find or click views by their text. Each network helper wraps one
 * request in an Answer and waits on its done flag before asserting that data arrived.
 */
package com.cydavel.personal.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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
    /**
     * The same number is used to request the code, to look the code up in the server's SMS log,
     * and to load the user record.
     */
    protected static final String PHONE = "13912345678";
    /**
     * Set by logIn. Tests read its id to build IM ids and stub queries, and read its status and ID
     * fields after actions to see what the server recorded.
     */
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
            // Reparses the answer from its string form, so tests always get a fastjson JSONObject
            // whatever type the callback delivers.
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
        // The code is read from the server's record of the last SMS sent to PHONE, so the send
        // request must be finished first.
        login.put("code", server.db().lastSms(PHONE));
        Answer in = new Answer();
        RequestCenter.smsCodeLogin(in, login);
        await(in::done);
        // The failure message is the error text, so a rejected login fails here with the server's
        // message rather than with a null pointer on the next line.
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
        // The IM id is c_ followed by the server user id. HomeJobsTest sends messages to this id
        // to move the unread badge.
        TUIKit.login(id, GenerateTestUserSig.genTestUserSig(id), new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                im[0] = true;
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                // An IM login error throws an AssertionError from the callback, and im[0] never
                // turns true.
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
        // Replaces the shop id stored at login with the new store's id, so later screens find a
        // store for this user.
        PersonalPreferences.setShopID(a.data.getJSONObject("data").getString("shopId"));
        PersonalPreferences.setShopName(name);
    }

    /** Adds an LCL business (a project) to the user's store through its endpoint. */
    protected void addProject() throws Exception {
        // A project needs a business name, a route, a freight payment summary and a vehicle
        // summary. Values here are fixed sample text.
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

    /** A small PNG picture in the app's cache folder, as a picker or the cropper leaves one. */
    protected static java.io.File picture(String name) throws Exception {
        // Writes a 40 by 30 PNG filled with one colour into the cache folder, replacing any file
        // of the same name. It is written at quality 100, which PNG ignores since it is lossless.
        java.io.File f = new java.io.File(app().getCacheDir(), name);
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366CC);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Answers the picker the activity opened with a picture, then returns the cropper's request. */
    protected static Intent pick(Activity a, String name) throws Exception {
        // The activity's next started intent must be a GET_CONTENT picker. It is answered with a
        // file Uri to a fresh picture, after which the activity must start UCropActivity, whose
        // intent is returned.
        Intent pick = next(a);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(picture(name))));
        Intent crop = next(a);
        assertEquals(com.yalantis.ucrop.UCropActivity.class.getName(), crop.getComponent().getClassName());
        return crop;
    }

    /** The cropper finishes: it writes its output where it was asked to and answers RESULT_OK. */
    protected static void cropped(Activity a, Intent crop) throws Exception {
        // The output Uri comes from the crop request itself. renameTo moves the fresh picture
        // there and returns false, failing the assertion, if the move does not happen.
        android.net.Uri out = crop.getParcelableExtra(com.yalantis.ucrop.UCrop.EXTRA_OUTPUT_URI);
        java.io.File f = picture("cropped.png");
        assertTrue(f.renameTo(new java.io.File(out.getPath())));
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra(com.yalantis.ucrop.UCrop.EXTRA_OUTPUT_URI, out));
    }

    /** Verifies the user (submit through the endpoint, approved by the operator) and binds a card. */
    protected void verifyAndBindCard() throws Exception {
        // Each upload entry pairs a local file path with its form field name. After submission,
        // the stub audit endpoint sets status 1 before the bank card is bound with fixed sample
        // details.
        java.util.List<java.util.Map<String, String>> files = new java.util.ArrayList<>();
        java.util.Map<String, String> front = new java.util.HashMap<>();
        front.put("filePath", picture("front.png").getPath());
        front.put("fileName", "idcardImagePortraitFile");
        java.util.Map<String, String> back = new java.util.HashMap<>();
        back.put("filePath", picture("back.png").getPath());
        back.put("fileName", "idcardImageEmblemFile");
        files.add(front);
        files.add(back);
        RequestParams p = new RequestParams();
        p.put("name", "张三");
        p.put("idcard", "51010419900101123X");
        Answer a = new Answer();
        RequestCenter.submitUserAuditInfo(a, files, p);
        await(a::done);
        assertNotNull(a.error, a.data);
        assertEquals(200, stub("/stub/audit?status=1&userId=" + user.id).getIntValue("code"));
        RequestParams card = new RequestParams();
        card.put("bankCarNumber", "6222020200112233445");
        card.put("bankCategoryId", "1");
        card.put("cardHolder", "张三");
        Answer c = new Answer();
        RequestCenter.bindBankCard(c, card);
        await(c::done);
        assertNotNull(c.error, c.data);
    }

    /** Calls a stand-in-only endpoint (GET, no token); returns the answer's envelope. */
    protected JSONObject stub(String pathAndQuery) throws Exception {
        // Opens a plain GET on the server's base URL with no token and reads the body in 4096-byte
        // chunks until read returns no bytes. It then decodes the body as UTF-8 and parses it as
        // JSON.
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
        // Climbs parents from the matched text to the first view with a click listener, so tapping
        // a label inside a list row clicks the row itself.
        View v = findText(root, text);
        assertNotNull("no view shows " + text, v);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /**
     * Depth-first search in child order. It matches only a TextView that is shown and whose whole
     * text equals text exactly, and returns null when none does.
     */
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
        // Robolectric's getNextStartedActivity removes the intent it returns, so successive calls
        // walk the queue. Tests use peekNextStartedActivity to look without removing.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void idle() {
        // Runs every task already queued on the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
