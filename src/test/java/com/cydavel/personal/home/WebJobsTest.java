/*
 * Covers the web screen and its JavaScript bridge, then the customer service, contact map and
 * feedback screens. web() opens the screen with a title and URL, webView digs the WebView out of
 * its container, and pageJoins makes the call a page would make through the bridge. The bridge's
 * answer depends on the user's state. Without a store it asks to create one; with a store but no
 * project it asks to add one; with both it joins once and afterwards only shows a toast.
 */
package com.cydavel.personal.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.cydavel.personal.R;
import com.cydavel.personal.listener.AndroidInterfaceWeb;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.personal.view.activity.KeFuActivity;
import com.cydavel.personal.view.activity.WebActivity;
import com.cydavel.personal.view.activity.store.NewCreateStoreActivity;
import com.cydavel.personal.view.activity.store.NewProjectActivity;
import com.cydavel.personal.view.activity.user.ContactActivity;
import com.cydavel.personal.view.activity.user.ProposalActivity;
import com.cydavel.stub.api.UserApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Web pages, the JS bridge, customer service, contact and feedback. */
public class WebJobsTest extends HomeTestBase {
    /**
     * The page URL passed as the "url" extra; it must also be the last URL the WebView loaded.
     */
    private static final String PAGE = "https://p.freight.example/activity618";

    private WebActivity web() {
        Intent i = new Intent(app(), WebActivity.class).putExtra("title", "618 开店有礼").putExtra("url", PAGE);
        return Robolectric.buildActivity(WebActivity.class, i).setup().get();
    }

    private static WebView webView(WebActivity a) {
        // The WebView sits some levels below web_content, so the loop follows the first child of
        // each group until it reaches it. If a non-group child comes first on that chain, the cast
        // throws ClassCastException.
        ViewGroup g = a.findViewById(R.id.web_content);
        while (!(g instanceof WebView)) {
            g = (ViewGroup) g.getChildAt(0);
        }
        return (WebView) g;
    }

    /** The page calls slifeJsAgent.invoke_native("addActivity") (on the bridge's own thread). */
    private static void pageJoins(WebActivity a) throws Exception {
        // The bridge object is looked up under the name the page script uses, slifeJsAgent.
        final AndroidInterfaceWeb agent = (AndroidInterfaceWeb) shadowOf(webView(a)).getJavascriptInterface("slifeJsAgent");
        // The call runs on its own thread, as a page's call would, rather than on the main looper.
        // join returns only after invoke_native has returned, so any dialog or toast it queued is
        // pending when the test's waits begin.
        Thread bridge = new Thread(() -> agent.invoke_native("addActivity"), "JavaBridge");
        bridge.start();
        bridge.join();
    }

    /** Waits for a dialog with the given title and returns it. */
    private static Dialog dialogTitled(int titleId, String title) throws Exception {
        await(() -> {
            // Both the showing state and the title text are checked. An earlier dialog may still
            // be the latest one, so a bare non-null check would end the wait too early.
            Dialog d = ShadowDialog.getLatestDialog();
            TextView t = d == null ? null : d.findViewById(titleId);
            return d != null && d.isShowing() && t != null && title.equals(t.getText().toString());
        });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void webPageLoadsAndItsBridgeJoinsTheActivityOnce() throws Exception {
        openStore("蓉城物流");
        // Both a store and a project exist, so the bridge takes the join path.
        addProject();
        WebActivity a = web();
        assertEquals(PAGE, shadowOf(webView(a)).getLastLoadedUrl());
        assertEquals("618 开店有礼", ((TextView) a.findViewById(R.id.core_nav_title)).getText().toString());
        pageJoins(a);
        dialogTitled(R.id.custom_single_button_dialog_title, "加入成功");
        // The server must record the join against the shop id held in preferences.
        assertTrue(UserApi.activityJoined(server, PersonalPreferences.getShopID()));
        // A second call must not join again; it only shows the already-joined toast.
        pageJoins(a);
        await(() -> "您的货站已参加活动".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void bridgeAsksForAStoreAndThenForAProjectFirst() throws Exception {
        WebActivity a = web();
        pageJoins(a);
        dialogTitled(R.id.custom_two_button_dialog_title, "创建货站").findViewById(R.id.custom_two_right_button).performClick();
        assertEquals(NewCreateStoreActivity.class.getName(), next(a).getComponent().getClassName());
        // After sending the user to store creation, the web screen finishes itself.
        assertTrue(a.isFinishing());

        openStore("蓉城物流");
        a = web();
        pageJoins(a);
        dialogTitled(R.id.custom_two_button_dialog_title, "添加项目").findViewById(R.id.custom_two_right_button).performClick();
        assertEquals(NewProjectActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void customerServiceDialsAndContactShowsItsMarker() {
        KeFuActivity k = Robolectric.buildActivity(KeFuActivity.class).setup().get();
        k.findViewById(R.id.car_captain_btn).performClick();
        Intent dial = next(k);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The customer-service button only opens the dialer with the number as a tel: URI; it does
        // not place a call.
        assertEquals("tel:555-0100", dial.getDataString());

        ContactActivity c = Robolectric.buildActivity(ContactActivity.class).setup().get();
        AMap map = ((MapView) c.findViewById(R.id.contact_map)).getMap();
        List<Marker> markers = map.getMapScreenMarkers();
        assertEquals(1, markers.size());
        // Latitude is read from the single marker and longitude from the camera target, each
        // within 1e-9 degrees. The zoom must be exactly 17.
        assertEquals(30.634136416641923, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(103.97611543536188, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(17f, map.getCameraPosition().zoom, 0f);
    }

    @Test
    public void feedbackRefusesEmptyTextAndConfirms() {
        ProposalActivity p = Robolectric.buildActivity(ProposalActivity.class).setup().get();
        EditText content = p.findViewById(R.id.proposal_content);
        p.findViewById(R.id.proposal_btn).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        content.setText("希望增加冷链车型");
        p.findViewById(R.id.proposal_btn).performClick();
        // The confirmation toast comes after a delay, so the main looper is advanced by one second
        // of simulated time. Only then are the toast and the cleared input checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("已提交，后台工作人员将及时为您处理", ShadowToast.getTextOfLatestToast());
        assertEquals("", content.getText().toString());
    }
}
