package com.cydavel.personal.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cydavel.personal.ApiTestBase;
import com.cydavel.personal.R;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.stub.api.Db;
import com.cydavel.stub.api.StoreApi;

import org.junit.Before;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Store tests: a logged-in user (optionally with a store) against the API stand-in. */
public abstract class StoreTestBase extends ApiTestBase {
    protected Db.User user;

    @Before
    public void login() {
        user = server.db().register("13900000001", null);
        PersonalPreferences.setToken(server.db().issueToken(user));
        PersonalPreferences.setUserID(String.valueOf(user.id));
        PersonalPreferences.setUserPhone(user.phone);
    }

    /** Clicks the first view under root whose text is exactly text; fails when there is none. */
    protected static void clickText(View root, String text) {
        View v = findText(root, text);
        assertNotNull("no view shows " + text, v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static View findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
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

    /** Scrolls the list to the row that shows text and clicks the view viewId in that row. */
    protected static void clickRow(RecyclerView rv, String text, int viewId) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(i);
            if (vh != null && findText(vh.itemView, text) != null) {
                vh.itemView.findViewById(viewId).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The car type picker on screen, once its types have come. */
    protected static Dialog awaitCarPicker() throws Exception {
        await(() -> { RecyclerView rv = ShadowDialog.getLatestDialog().findViewById(R.id.custom_car_picker_rv); return rv != null && rv.getAdapter() != null; });
        return shownDialog();
    }

    /** The newest dialog on screen. */
    protected static Dialog shownDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertTrue(d.isShowing());
        return d;
    }

    /** Picks a route in the AreaPickerView on screen (province, city, district per side) and confirms. */
    protected static void pickRoute(String... places) {
        Dialog picker = shownDialog();
        View list = picker.findViewById(R.id.custom_area_picker_rv);
        for (String place : places) {
            clickText(list, place);
        }
        picker.findViewById(R.id.custom_area_picker_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * In a route list whose first row's button adds and other rows' buttons remove: adds two rows,
     * picks the third one's route, removes the second row and confirms again the picker of the row
     * that now stands second.
     */
    protected static void pickThirdRouteThenRemoveTheSecond(RecyclerView routes, int button, int address, String... places) {
        routes.getChildAt(0).findViewById(button).performClick();
        routes.getChildAt(0).findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        routes.getChildAt(2).findViewById(address).performClick();
        pickRoute(places);
        routes.getChildAt(1).findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        routes.getChildAt(1).findViewById(address).performClick();
        pickRoute();
    }

    /** Waits for a shown dialog that holds the view id and answers it. */
    protected static Dialog awaitDialogWith(int viewId) throws Exception {
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(viewId) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Calls the stand-in as the logged-in user (form POST) and answers its data; fails on an error answer. */
    protected Object call(String path, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(body.length() == 0 ? "" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("token", PersonalPreferences.getToken());
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        JSONObject answer;
        try (InputStream in = c.getInputStream()) {
            answer = JSONObject.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
        }
        assertEquals(answer.toJSONString(), 200, answer.getIntValue("code"));
        return answer.get("data");
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Opens a store for the user through the stand-in. */
    protected JSONObject openStore(String name) throws Exception {
        JSONObject st = (JSONObject) call("/v4/shop/upgrade/create", "storeName", name,
                "storeSummary", "专跑京津冀整车", "storeLabel", "货源足,结款快");
        PersonalPreferences.setShopID(st.getString("shopId"));
        return st;
    }

    /** The stand-in's view of the user's store, null without one. */
    protected JSONObject store() {
        return StoreApi.storeOf(server, user.id);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Intent nextStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Whether some visible TextView under root contains the text. */
    protected static boolean shows(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (shows(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
