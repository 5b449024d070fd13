package com.cydavel.personal.order.flow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.personal.ApiTestBase;
import com.cydavel.personal.util.signature.GenerateTestUserSig;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.stub.api.Db;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A logged-in consignor (session and IM, as after login) and the other side of the business: orders
 * placed through the stand-in's endpoints with the user's token, and a seed driver who applies,
 * departs and uploads a receipt through the stand-in's driver calls.
 */
public abstract class OrderFlowTestBase extends ApiTestBase {
    /** Seed drivers: 9001 4.2米厢式, 9002 6.8米厢式. */
    protected static final String WANG = "9001";
    protected static final String LI = "9002";

    private static final OkHttpClient HTTP = new OkHttpClient.Builder().readTimeout(10, TimeUnit.SECONDS).build();

    protected Db.User user;
    protected String token;

    @Before
    public void logIn() throws Exception {
        user = server.db().register("13812345678", null);
        token = server.db().issueToken(user);
        PersonalPreferences.setToken(token);
        PersonalPreferences.setUserID(String.valueOf(user.id));
        PersonalPreferences.setUserPhone(user.phone);
        PersonalPreferences.setInvitCode(user.invitCode);
        final boolean[] done = new boolean[1];
        String im = "c_" + user.id;
        TUIKit.login(im, GenerateTestUserSig.genTestUserSig(im), new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                done[0] = true;
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                throw new AssertionError(errMsg);
            }
        });
        await(() -> done[0]);
    }

    // ---------------------------------------------------------------- the stand-in over HTTP

    private JSONObject send(String path, RequestBody body) throws Exception {
        Request.Builder b = new Request.Builder().url(server.baseUrl() + path).header("token", token);
        try (Response r = HTTP.newCall(b.post(body).build()).execute()) {
            return JSON.parseObject(r.body().string());
        }
    }

    /** Form POST; the answer's envelope. */
    protected JSONObject post(String path, String... keyValues) throws Exception {
        FormBody.Builder f = new FormBody.Builder();
        for (int i = 0; i < keyValues.length; i += 2) {
            f.add(keyValues[i], keyValues[i + 1]);
        }
        return send(path, f.build());
    }

    /** Form POST that must succeed; its data. */
    protected Object ok(String path, String... keyValues) throws Exception {
        JSONObject env = post(path, keyValues);
        assertEquals(env.toJSONString(), 200, env.getIntValue("code"));
        return env.get("data");
    }

    private String placeJson(String path, JSONObject body) throws Exception {
        JSONObject env = send(path, RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toJSONString()));
        assertEquals(env.toJSONString(), 200, env.getIntValue("code"));
        return env.getString("data");
    }

    private static JSONObject route(JSONObject o) {
        o.put("sendProvince", "北京市");
        o.put("sendCity", "北京市");
        o.put("sendArea", "朝阳区");
        o.put("sendLat", "39.9096");
        o.put("sendLon", "116.4610");
        o.put("receiveProvince", "天津市");
        o.put("receiveCity", "天津市");
        o.put("receiveArea", "和平区");
        o.put("receiveLat", "39.1172");
        o.put("receiveLon", "117.2005");
        return o;
    }

    /** A long-haul order (4.2米厢式, 2 t of 日用百货) at priceCents, paid online (1) or offline (2). */
    protected String placeLine(long priceCents, int payType) throws Exception {
        JSONObject o = route(new JSONObject());
        o.put("carTypeId", "101");
        o.put("carTypeName", "4.2米厢式");
        o.put("goodsIds", "1");
        o.put("goodsNames", "日用百货");
        o.put("goodsWeight", "2");
        o.put("goodsVolume", "0");
        o.put("sendTime", LocalDateTime.now().plusDays(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        o.put("orderCount", "1");
        o.put("consignorPrice", String.valueOf(priceCents));
        o.put("orderPayType", String.valueOf(payType));
        o.put("receiptType", "0");
        o.put("kmSum", "120");
        o.put("remarks", "轻拿轻放");
        return placeJson("/v4/line/place", o);
    }

    /** A same-city (C) or express (E) order within Beijing, loaded now. */
    protected String placeCity(String type, long priceCents) throws Exception {
        JSONObject o = route(new JSONObject());
        o.put("receiveProvince", "北京市");
        o.put("receiveCity", "北京市");
        o.put("receiveArea", "东城区");
        o.put("receiveLat", "39.9151");
        o.put("receiveLon", "116.4039");
        o.put("sendAddress", "国贸大厦");
        o.put("receiveAddress", "王府井百货");
        o.put("carTypeId", "C".equals(type) ? "212" : expressCarTypeId());
        o.put("isNow", "1");
        o.put("consignorPrice", String.valueOf(priceCents));
        o.put("orderCount", "1");
        o.put("carry", "1");
        return placeJson("C".equals(type) ? "/v4/city/place" : "/v4/express/place", o);
    }

    private String expressCarTypeId() throws Exception {
        return ((com.alibaba.fastjson.JSONArray) ok("/v4/express/cartype")).getJSONObject(0)
                .getJSONArray("carTypeModelList").getJSONObject(0).getString("carTypeId");
    }

    /** The order as the stand-in holds it. */
    protected JSONObject details(String orderCode) throws Exception {
        return (JSONObject) ok("/v4/order/details", "orderCode", orderCode);
    }

    /** A driver-side call (/stub/driver/apply, accept, depart, deliver) that must succeed. */
    protected void driver(String action, String orderCode, String driverId, String... more) throws Exception {
        String[] kv = new String[4 + more.length];
        kv[0] = "orderCode";
        kv[1] = orderCode;
        kv[2] = "driverId";
        kv[3] = driverId;
        System.arraycopy(more, 0, kv, 4, more.length);
        ok("/stub/driver/" + action, kv);
    }

    /** The chosen driver uploads a receipt picture. */
    protected void receipt(String orderCode, String driverId) throws Exception {
        RequestBody png = RequestBody.create(MediaType.parse("image/png"), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        JSONObject env = send("/stub/driver/receipt", new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("orderCode", orderCode).addFormDataPart("driverId", driverId)
                .addFormDataPart("image", "receipt.png", png).build());
        assertEquals(env.toJSONString(), 200, env.getIntValue("code"));
    }

    /** A store for the user (name), as the create-store form makes it. */
    protected String createStore(String name) throws Exception {
        JSONObject st = (JSONObject) ok("/v4/shop/upgrade/create", "storeName", name, "storeSummary", "北京发往华北各地", "storeLabel", "诚信");
        return st.getString("shopId");
    }

    // ---------------------------------------------------------------- screens

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The next activity the screen started (null if none). */
    protected static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Waits for the screen to start an activity (after a request) and returns its intent. */
    protected static Intent awaitNext(Activity a) throws Exception {
        final Intent[] started = new Intent[1];
        await(() -> (started[0] = next(a)) != null);
        return started[0];
    }

    /** Clicks the view and waits for the toast it leads to (also after a request). */
    protected static String clickForToast(View v) throws Exception {
        ShadowToast.reset();
        v.performClick();
        await(() -> toast() != null);
        return toast();
    }

    /** The message of the core prompt dialog. */
    protected static String promptMessage(Dialog d) {
        return ((TextView) d.findViewById(com.cydavel.core.R.id.core_prompt_message)).getText().toString();
    }

    /** Lays the list out tall enough for all its rows and returns row i. */
    protected static View row(RecyclerView rv, int i) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        return rv.getChildAt(i);
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
