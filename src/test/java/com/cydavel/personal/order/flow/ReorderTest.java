/*
 * Checks that the "again" button on three screens starts the right order form, filled with the old
 * order: the long-haul wait screen, the same-city ongoing screen and a row of the order list. Each
 * test first places an order through the base class helpers. It opens the screen with the order
 * code and type in its Intent, waits for the content and clicks the button. It then takes the
 * Intent the screen started through awaitNext and builds that activity from the same Intent. The
 * carried car model is checked with selected, and the addresses through the form's text views or
 * the dialog it shows.
 */
package com.cydavel.personal.order.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.personal.R;
import com.cydavel.personal.view.activity.order.CityOngoingActivity;
import com.cydavel.personal.view.activity.order.MainOrderWaitActivity;
import com.cydavel.personal.view.activity.order.OrderListActivity;
import com.cydavel.personal.view.activity.sendgoods.CityUseCarActivity;
import com.cydavel.personal.view.activity.sendgoods.CityUseCarDialogView;
import com.cydavel.personal.view.activity.sendgoods.ExpressUseCarActivity;
import com.cydavel.personal.view.activity.sendgoods.ExpressUseCarDialogView;
import com.cydavel.personal.view.activity.sendgoods.MainUseCarActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Reorder: the order's form reopens filled with the old order. */
public class ReorderTest extends OrderFlowTestBase {

    /**
     * Scans every dialog Robolectric recorded as shown and returns the first one that is still
     * showing and is an instance of type, cast to it. It returns null when there is none, which
     * the callers turn into a failure with assertNotNull.
     */
    private static <T extends Dialog> T shownDialog(Class<T> type) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) {
                return type.cast(d);
            }
        }
        return null;
    }

    /** The car model with id in the form's car list is selected. */
    private static boolean selected(JSONArray carInfoDatas, int page, String carTypeId) {
        // Only the page named by page is searched. A pageIndex of -1, the default used when the
        // extra is missing, throws in getJSONObject rather than returning false.
        JSONArray models = carInfoDatas.getJSONObject(page).getJSONArray("carTypeModelList");
        for (int i = 0; i < models.size(); i++) {
            // The first model whose carTypeId matches decides the answer, so a later duplicate id
            // is never consulted. getBooleanValue reads a missing isSelect as false.
            if (carTypeId.equals(models.getJSONObject(i).getString("carTypeId"))) {
                return models.getJSONObject(i).getBooleanValue("isSelect");
            }
        }
        // A page without that car model counts as not selected.
        return false;
    }

    @Test
    public void longHaulFromTheWaitScreen() throws Exception {
        String code = placeLine(150000, 1);
        // The wait screen gets the code and type L, the same extras the other long-haul tests use
        // to open it.
        MainOrderWaitActivity wait = Robolectric.buildActivity(MainOrderWaitActivity.class,
                new Intent().putExtra("orderCode", code).putExtra("orderType", "L")).setup().get();
        await(() -> shown(wait, R.id.main_wait_layout));
        // The again button is clicked only after the wait layout is visible.
        wait.findViewById(R.id.main_wait_again).performClick();
        // awaitNext polls until the wait screen has started another activity, and its Intent
        // becomes the form's input below.
        Intent form = awaitNext(wait);
        assertEquals(MainUseCarActivity.class.getName(), form.getComponent().getClassName());
        // The long-haul form carries carInfoDatas as a JSON string and pageIndex as its own int
        // extra; the same-city form below nests both inside placeData.
        assertTrue(selected(JSONArray.parseArray(form.getStringExtra("carInfoDatas")), form.getIntExtra("pageIndex", -1), "101"));

        MainUseCarActivity a = Robolectric.buildActivity(MainUseCarActivity.class, form).setup().get();
        // Idles the main looper for 600 ms of virtual time, so that posts delayed by up to that
        // long run before the address texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("北京市 北京市 朝阳区", text(a, R.id.main_use_car_send_text));
        assertEquals("天津市 天津市 和平区", text(a, R.id.main_use_car_receive_text));
        // Remark and weight are checked on the Intent, not on the screen.
        assertEquals("轻拿轻放", form.getStringExtra("remark"));
        assertEquals(2.0, form.getDoubleExtra("goodWeight", 0), 0);
    }

    @Test
    public void sameCityFromTheOngoingScreen() throws Exception {
        String code = placeCity("C", 5000);
        // WANG applies through the driver helper before the ongoing screen is opened for the
        // order.
        driver("apply", code, WANG);
        CityOngoingActivity ongoing = Robolectric.buildActivity(CityOngoingActivity.class,
                new Intent().putExtra("orderCode", code).putExtra("orderType", "C")).setup().get();
        await(() -> shown(ongoing, R.id.city_ongoing_content));
        ongoing.findViewById(R.id.city_ogoing_again).performClick();
        Intent form = awaitNext(ongoing);
        JSONObject placeData = JSONObject.parseObject(form.getStringExtra("placeData"));
        // Car model 212 must be the selected one on the page that placeData names.
        assertTrue(selected(placeData.getJSONArray("carInfoDatas"), placeData.getIntValue("pageIndex"), "212"));

        // Only setup is needed here: the form's fields live in a CityUseCarDialogView, which
        // shownDialog finds among the shown dialogs.
        Robolectric.buildActivity(CityUseCarActivity.class, form).setup();
        CityUseCarDialogView dialog = shownDialog(CityUseCarDialogView.class);
        assertNotNull(dialog);
        assertEquals("国贸大厦", ((TextView) dialog.findViewById(R.id.city_use_car_view_send_text)).getText().toString());
        assertEquals("王府井百货", ((TextView) dialog.findViewById(R.id.city_use_car_view_receive_text)).getText().toString());
    }

    @Test
    public void expressFromTheOrderList() throws Exception {
        // The express order is placed with type E. The list is opened with index 1, and the test
        // waits until it holds exactly one row, the order just placed.
        placeCity("E", 3000);
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class, new Intent().putExtra("index", 1)).setup().get();
        RecyclerView rv = list.findViewById(R.id.order_list_rv);
        await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
        row(rv, 0).findViewById(R.id.item_order_list_again_btn).performClick();
        Intent form = awaitNext(list);
        assertEquals(ExpressUseCarActivity.class.getName(), form.getComponent().getClassName());

        // As with the same-city case, the express form is read from its ExpressUseCarDialogView,
        // not from the activity's own views.
        Robolectric.buildActivity(ExpressUseCarActivity.class, form).setup();
        ExpressUseCarDialogView dialog = shownDialog(ExpressUseCarDialogView.class);
        assertNotNull(dialog);
        assertEquals("国贸大厦", ((TextView) dialog.findViewById(R.id.express_use_car_view_send_text)).getText().toString());
        assertEquals("王府井百货", ((TextView) dialog.findViewById(R.id.express_use_car_view_receive_text)).getText().toString());
    }
}
