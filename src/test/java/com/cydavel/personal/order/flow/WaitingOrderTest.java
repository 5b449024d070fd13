/*
 * Drives the screens of orders still waiting for a driver: the long-haul and same-city wait
 * screens, the driver picker that invites recommended drivers, and SelectDriverActivity, where an
 * applicant is chosen. Each test first sets up server state through the base helpers, by placing
 * orders, sending driver applications and making direct calls through ok. It then opens a screen
 * with orderCode and orderType extras, waits for its content and clicks through it. Outcomes are
 * read back from screen text, the latest dialog, the next started Intent, IM messages and the
 * order details.
 */
package com.cydavel.personal.order.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.MapView;
import com.cydavel.core.R;
import com.cydavel.personal.view.activity.order.CityOrderWaitActivity;
import com.cydavel.personal.view.activity.order.MainOrderWaitActivity;
import com.cydavel.personal.view.activity.order.SelectDriverActivity;
import com.cydavel.personal.view.activity.store.NewCreateStoreActivity;
import com.cydavel.personal.widget.StoreShareView;
import com.cydavel.personal.widget.picker.DriverPickerView;
import com.tencent.imsdk.StandInImStore;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;
import java.util.List;

/** Waiting orders and choosing an applying driver. */
public class WaitingOrderTest extends OrderFlowTestBase {

    /**
     * The long-haul wait layout, shown once the order has loaded. The core R is imported here, so
     * the app's ids are written with their full package.
     */
    private static final int APP = com.cydavel.personal.R.id.main_wait_layout;

    private MainOrderWaitActivity openMainWait(String code) throws Exception {
        // Returns only after the wait layout is shown, so callers can read its texts right away.
        MainOrderWaitActivity a = Robolectric.buildActivity(MainOrderWaitActivity.class,
                new Intent().putExtra("orderCode", code).putExtra("orderType", "L")).setup().get();
        await(() -> shown(a, APP));
        return a;
    }

    /** Long-haul: applicants counted, share, and (no store yet) the create-store guide. */
    @Test
    public void longHaulWaitShowsApplicantsSharesAndGuidesToCreateStore() throws Exception {
        String code = placeLine(150000, 1);
        // WANG applies offering 140000 and LI applies without a price, which gives the two
        // applicants counted in the bottom text.
        driver("apply", code, WANG, "price", "140000");
        driver("apply", code, LI);

        MainOrderWaitActivity a = openMainWait(code);
        assertEquals("正在为您寻找司机...", text(a, com.cydavel.personal.R.id.wait_notice_title));
        assertEquals("去创建", text(a, com.cydavel.personal.R.id.main_wait_guide_layout_btn));
        assertEquals("有 2 位司机申请，点击选择", text(a, com.cydavel.personal.R.id.main_wait_bottom_text));
        assertEquals(code, text(a, com.cydavel.personal.R.id.custom_order_info_code));

        // Share opens a StoreShareView, which latestDialog returns as the most recent dialog.
        a.findViewById(com.cydavel.personal.R.id.main_wait_share).performClick();
        assertTrue(latestDialog() instanceof StoreShareView);

        a.findViewById(com.cydavel.personal.R.id.main_wait_guide_layout_btn).performClick();
        Dialog guide = latestDialog();
        assertTrue(promptMessage(guide).startsWith("如果您有稳定发货需求"));
        // Confirming the guide prompt starts NewCreateStoreActivity and finishes the wait screen.
        guide.findViewById(R.id.core_prompt_sure).performClick();
        assertEquals(NewCreateStoreActivity.class.getName(), next(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    /** Same-city with a store: route on the map, invite recommended drivers (stand-in + IM). */
    @Test
    public void cityWaitDrawsRouteAndInvitesRecommendedDrivers() throws Exception {
        // The user gets a store first, and the store id is expected back in the invitation card
        // sent below.
        String shopId = createStore("国贸货站");
        String code = placeCity("C", 5000);

        CityOrderWaitActivity a = Robolectric.buildActivity(CityOrderWaitActivity.class,
                new Intent().putExtra("orderCode", code).putExtra("orderType", "C")).setup().get();
        await(() -> shown(a, com.cydavel.personal.R.id.city_wait_content));
        MapView map = a.findViewById(com.cydavel.personal.R.id.city_wait_map);
        // Waits until the map holds two screen markers before the guide text is checked.
        await(() -> map.getMap().getMapScreenMarkers().size() == 2);
        assertEquals("您还没有粉丝司机，邀请更多粉丝才能保障发货", text(a, com.cydavel.personal.R.id.city_wait_guide_layout_text));

        a.findViewById(com.cydavel.personal.R.id.city_wait_guide_layout_btn).performClick();
        DriverPickerView picker = (DriverPickerView) latestDialog();
        RecyclerView rv = picker.findViewById(com.cydavel.personal.R.id.custom_driver_picker_rv);
        await(() -> rv.getAdapter().getItemCount() == 2); // the two 4.2米厢式 drivers
        // Confirming without changing the list invites both shown drivers, and the picker closes
        // once that is done.
        picker.findViewById(com.cydavel.personal.R.id.custom_driver_picker_sure_view).performClick();
        await(() -> !picker.isShowing());

        // ok returns the server's data. The invited fan records must number two, one for each
        // driver the picker showed.
        JSONArray invited = ((JSONObject) ok("/v4/shop/fans", "shopFanType", "invited")).getJSONArray("records");
        assertEquals(2, invited.size());
        // Messages are looked up by c_ plus the user id, the C2C type and d_9001, and exactly one
        // must be there.
        List<TIMMessage> sent = StandInImStore.messages("c_" + user.id, TIMConversationType.C2C, "d_9001");
        assertEquals(1, sent.size());
        // The first element is a custom element whose data bytes are UTF-8 JSON. The card must
        // name type invitation and carry the id of the store created above.
        JSONObject card = JSONObject.parseObject(new String(((TIMCustomElem) sent.get(0).getElement(0)).getData(), StandardCharsets.UTF_8));
        assertEquals("invitation", card.getString("type"));
        assertEquals(shopId, card.getString("shopId"));
    }

    /** The wait screen of an order that has moved on shows the code's dialog and closes. */
    @Test
    public void waitScreenOfAnOrderThatMovedOnShowsTheDialogAndCloses() throws Exception {
        String code = placeLine(100000, 1);
        driver("apply", code, WANG);
        // The driver is checked directly on the server, so the order has already moved on when the
        // wait screen opens.
        ok("/v4/line/driver/checked", "orderCode", code, "driverId", WANG);

        MainOrderWaitActivity a = Robolectric.buildActivity(MainOrderWaitActivity.class,
                new Intent().putExtra("orderCode", code).putExtra("orderType", "L")).setup().get();
        // Instead of its content, the screen shows a prompt, and the wait layout stays hidden.
        await(() -> latestDialog() != null && latestDialog().isShowing());
        assertEquals("订单状态发生改变，返回后请刷新列表", promptMessage(latestDialog()));
        assertFalse(shown(a, APP));
        // Confirming the prompt finishes the wait screen.
        latestDialog().findViewById(R.id.core_prompt_sure).performClick();
        assertTrue(a.isFinishing());
    }

    /** Pick the second applicant; the order moves on at their offer and both screens close. */
    @Test
    public void choosingAnApplicantMovesTheOrderOnAndClosesBothScreens() throws Exception {
        String code = placeLine(150000, 1);
        driver("apply", code, WANG);
        // LI applies at 138000, which his row shows as ￥1380.00, so prices are kept in hundredths
        // of a yuan.
        driver("apply", code, LI, "price", "138000");
        MainOrderWaitActivity wait = openMainWait(code);

        // With applicants present, clicking the bottom text starts SelectDriverActivity, and that
        // Intent is reused to build the screen.
        wait.findViewById(com.cydavel.personal.R.id.main_wait_bottom_text).performClick();
        Intent select = next(wait);
        SelectDriverActivity s = Robolectric.buildActivity(SelectDriverActivity.class, select).setup().get();
        RecyclerView rv = s.findViewById(com.cydavel.personal.R.id.select_driver_rv);
        await(() -> rv.getAdapter().getItemCount() == 2);
        // Row 1 is LI, the second applicant.
        View li = row(rv, 1);
        assertEquals("李师傅  6.8米厢式", text(li, com.cydavel.personal.R.id.item_select_dirver_name));
        assertEquals("￥1380.00", text(li, com.cydavel.personal.R.id.item_select_dirver_price));
        li.findViewById(com.cydavel.personal.R.id.item_select_dirver_agree).performClick();
        await(s::isFinishing);
        // The select screen's result code and Intent are handed to the wait screen by hand, since
        // the two built activities pass no results on their own, and receiving the result finishes
        // the wait screen.
        shadowOf(wait).receiveResult(select, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        assertTrue(wait.isFinishing());

        JSONObject order = details(code);
        // The order now carries LI and his offer of 138000 rather than the 150000 it was placed
        // at.
        assertEquals(20000, order.getIntValue("state"));
        assertEquals(LI, order.getString("driverId"));
        assertEquals(138000, order.getLongValue("orderPrice"));
    }

    /** No applicant yet: the bottom bar is a label; an order cancelled meanwhile cannot be given a driver. */
    @Test
    public void selectingIsRefusedWithoutApplicantsOrOnceTheOrderIsCancelled() throws Exception {
        String code = placeLine(150000, 1);
        MainOrderWaitActivity wait = openMainWait(code);
        // With no applicant the bottom text is only a label: clicking it starts nothing, so next
        // returns null.
        assertEquals("等待百万司机来查看", text(wait, com.cydavel.personal.R.id.main_wait_bottom_text));
        wait.findViewById(com.cydavel.personal.R.id.main_wait_bottom_text).performClick();
        assertEquals(null, next(wait));

        driver("apply", code, WANG);
        // SelectDriverActivity is opened directly, with only the order code.
        SelectDriverActivity s = Robolectric.buildActivity(SelectDriverActivity.class,
                new Intent().putExtra("orderCode", code)).setup().get();
        RecyclerView rv = s.findViewById(com.cydavel.personal.R.id.select_driver_rv);
        await(() -> rv.getAdapter().getItemCount() == 1);
        // The cancel happens after the list has loaded, so the row is out of date when its agree
        // button is clicked.
        ok("/v4/order/cancel", "orderCode", code);
        // clickForToast clicks and returns the toast text. The screen stays open and the order
        // keeps the state 99999 it reads after the cancel.
        assertEquals("订单状态已改变，请刷新", clickForToast(row(rv, 0).findViewById(com.cydavel.personal.R.id.item_select_dirver_agree)));
        assertFalse(s.isFinishing());
        assertEquals(99999, details(code).getIntValue("state"));
    }
}
