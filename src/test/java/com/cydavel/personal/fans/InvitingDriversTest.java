/*
 * Drives InvitingDriversActivity under Robolectric after a store has been opened, and follows two
 * paths. In the first, the invitation WebView's JavaScript bridge opens a share dialog for the
 * store. In the second, the manual add form refuses a driver with missing fields, takes a vehicle
 * type from a picker dialog, adds the fan on the server, and then refuses the same driver a second
 * time. Each test builds its own activity. The manual test reads the server's invited-fan list
 * back to check what the form sent.
 */
package com.cydavel.personal.fans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.personal.R;
import com.cydavel.personal.listener.AndroidInterfaceWeb;
import com.cydavel.personal.view.activity.store.InvitingDriversActivity;
import com.cydavel.personal.widget.StoreShareView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Inviting drivers — the invitation page's bridge shares the store; the manual form adds a fan. */
public class InvitingDriversTest extends FansTestBase {

    /**
     * Depth-first search of the view tree that returns view itself when it is a WebView, otherwise
     * the first WebView among its descendants, taken in child order. Returns null when there is
     * none, which the first test's await condition depends on while the page is still being
     * attached.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void invitationPageSharesTheStore() throws Exception {
        openStore();
        InvitingDriversActivity activity = Robolectric.buildActivity(InvitingDriversActivity.class).setup().get();
        // The WebView need not be in the decor view yet when setup returns, so the test waits
        // until the search finds it before it reads the last loaded URL from the shadow.
        await(() -> webView(activity.getWindow().getDecorView()) != null);
        WebView page = webView(activity.getWindow().getDecorView());
        assertEquals("https://www.freight-app.example/invater", shadowOf(page).getLastLoadedUrl());

        // the page's script calls the bridge
        ((AndroidInterfaceWeb) shadowOf(page).getJavascriptInterface("slifeJsAgent")).invoke_native("inviteDriver");
        // The dialog is found by its type, and its title is read from the private field through
        // reflection, because the test has no other handle on the text the dialog was built with.
        await(() -> ShadowDialog.getLatestDialog() instanceof StoreShareView);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        assertEquals("顺达货站，为司机提供稳定货源、欢迎签约合作！", ReflectionHelpers.getField(share, "title"));
    }

    @Test
    public void manualFormRefusesAnIncompleteDriverAndAddsACompleteOne() throws Exception {
        openStore();
        InvitingDriversActivity activity = Robolectric.buildActivity(InvitingDriversActivity.class).setup().get();
        activity.findViewById(R.id.invitation_driver_manual_add_layout).performClick();
        // The click opens the manual form, whose views can appear later, so the fields are touched
        // only once the submit button exists.
        await(() -> activity.findViewById(R.id.fg_manua_btn) != null);
        ((EditText) activity.findViewById(R.id.fg_manua_phone_et)).setText("13700000009");
        ((EditText) activity.findViewById(R.id.fg_manua_name_et)).setText("马六");
        // Phone and name are filled but no vehicle type has been chosen, so the submit is refused
        // with the incomplete-form toast.
        activity.findViewById(R.id.fg_manua_btn).performClick();
        assertEquals("填写完整", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.fg_manua_cartype_text).performClick();
        // The picker dialog's list fills asynchronously, so the wait is for at least two rows. Row
        // 1 is tapped, and its vehicle name then shows in the form's type field.
        RecyclerView types = ShadowDialog.getLatestDialog().findViewById(R.id.custom_car_picker_rv);
        await(() -> types.getChildCount() > 1);
        types.getChildAt(1).findViewById(R.id.item_select_car_layout).performClick();
        assertEquals("6.8米厢式", text(activity, R.id.fg_manua_cartype_text).getText().toString());
        activity.findViewById(R.id.fg_manua_btn).performClick();
        await(() -> "邀请成功".equals(ShadowToast.getTextOfLatestToast()));

        // Reads fans of type invited from the server. There is exactly one record, carrying the
        // entered name and vehicle name and a registeredState of 0.
        JSONArray invited = ((JSONObject) call("/v4/shop/fans", "shopFanType", "invited")).getJSONArray("records");
        assertEquals(1, invited.size());
        assertEquals("马六", invited.getJSONObject(0).getString("fanName"));
        assertEquals("6.8米厢式", invited.getJSONObject(0).getString("vehicleName"));
        assertEquals(0, invited.getJSONObject(0).getIntValue("registeredState"));

        // the form is kept: sending it again is refused
        activity.findViewById(R.id.fg_manua_btn).performClick();
        await(() -> "已邀请过该司机".equals(ShadowToast.getTextOfLatestToast()));
    }
}
