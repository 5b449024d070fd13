/*
 * Walks orders through driver-side state changes made over HTTP and checks what the ongoing
 * screens show at each step. Each test places orders through the base class and moves them with
 * driver calls, plus the consignor's check of the driver for long-haul orders. It then builds a
 * fresh MainOngoingActivity or CityOngoingActivity via openMain or openCity, which wait until the
 * content view is visible. Assertions read titles, button visibility and the intents the screen
 * starts, and cross-check them against the order details the server reports.
 */
package com.cydavel.personal.order.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.cydavel.personal.R;
import com.cydavel.personal.view.activity.DriverInfoActivity;
import com.cydavel.personal.view.activity.MessageActivity;
import com.cydavel.personal.view.activity.PhotoViewActivity;
import com.cydavel.personal.view.activity.order.CityOngoingActivity;
import com.cydavel.personal.view.activity.order.CityOrderWaitActivity;
import com.cydavel.personal.view.activity.order.MainOngoingActivity;
import com.cydavel.personal.view.activity.order.OrderListActivity;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Cancelling and orders in progress. */
public class OngoingOrderTest extends OrderFlowTestBase {

    /**
     * Builds the long-haul screen (orderType L) and waits for its content view to become visible,
     * so the assertions run after the asynchronous load of the order.
     */
    private MainOngoingActivity openMain(String code) throws Exception {
        MainOngoingActivity a = Robolectric.buildActivity(MainOngoingActivity.class,
                new Intent().putExtra("orderCode", code).putExtra("orderType", "L")).setup().get();
        await(() -> shown(a, R.id.main_ongoing_content));
        return a;
    }

    /**
     * Same as openMain for the city screen. The caller passes the type, C or E, matching how the
     * order was placed.
     */
    private CityOngoingActivity openCity(String code, String type) throws Exception {
        CityOngoingActivity a = Robolectric.buildActivity(CityOngoingActivity.class,
                new Intent().putExtra("orderCode", code).putExtra("orderType", type)).setup().get();
        await(() -> shown(a, R.id.city_ongoing_content));
        return a;
    }

    /** Which of cancel / reorder / receipt / confirm the screen offers, e.g. "1100". */
    private static String buttons(MainOngoingActivity a) {
        // Each of the four layouts adds one digit, in the order cancel, reorder, receipt, confirm.
        // A screen offering only cancel and reorder gives 1100; one offering reorder, receipt and
        // confirm gives 0111.
        return (shown(a, R.id.main_ogoing_cancel_layout) ? "1" : "0") + (shown(a, R.id.main_ogoing_again_layout) ? "1" : "0")
                + (shown(a, R.id.main_ogoing_look_receipt_layout) ? "1" : "0") + (shown(a, R.id.main_ogoing_sure_btn_layout) ? "1" : "0");
    }

    /** Long-haul: each state, receipt photos, confirm delivery, call, profile, chat. */
    @Test
    public void longHaulOrderThroughItsStatesToConfirmedDelivery() throws Exception {
        // The order costs 150000 cents and is paid online (1). The driver applies and the
        // consignor then checks that driver, which leaves the order waiting for departure with no
        // pay bar yet.
        String code = placeLine(150000, 1);
        driver("apply", code, WANG);
        ok("/v4/line/driver/checked", "orderCode", code, "driverId", WANG);

        MainOngoingActivity chosen = openMain(code);
        assertEquals("等待司机出发", text(chosen, R.id.main_ongoing_notice_title));
        assertEquals("1100", buttons(chosen));
        assertFalse(shown(chosen, R.id.main_ogoing_pay_layout));
        assertEquals("京A12345", text(chosen, R.id.main_ogoing_car_number));
        assertEquals("王师傅    4.2米厢式", text(chosen, R.id.main_ogoing_car_name));

        // A new screen is built after each change of state, so every group of assertions sees
        // freshly loaded details.
        driver("accept", code, WANG);
        driver("depart", code, WANG);
        MainOngoingActivity moving = openMain(code);
        assertEquals("运输中", text(moving, R.id.main_ongoing_notice_title));
        assertEquals("1100", buttons(moving));
        assertTrue(shown(moving, R.id.main_ogoing_pay_btn));
        RecyclerView track = moving.findViewById(R.id.custom_order_info_track_rv);
        // The track list needs one row per entry in the order's flowDtos, as the details endpoint
        // reports them.
        assertEquals(details(code).getJSONArray("flowDtos").size(), track.getAdapter().getItemCount());

        receipt(code, WANG);
        MainOngoingActivity a = openMain(code);
        assertEquals("司机已上传回单", text(a, R.id.main_ongoing_notice_title));
        // After the receipt upload, cancel disappears and receipt and confirm appear, giving 0111.
        assertEquals("0111", buttons(a));

        a.findViewById(R.id.main_ogoing_look_receipt).performClick();
        // next takes the intent off the queue of started activities, so each click gets its own
        // next call and intents stay paired with clicks.
        Intent photos = next(a);
        JSONArray images = JSONArray.parseArray(photos.getStringExtra("images"));
        assertEquals(1, images.size());
        // One uploaded receipt yields exactly one image, for which the test expects imgType 2. The
        // photo viewer built from that intent then shows a 1/1 counter.
        assertEquals(2, images.getJSONObject(0).getIntValue("imgType"));
        PhotoViewActivity p = Robolectric.buildActivity(PhotoViewActivity.class, photos).setup().get();
        assertEquals("1/1", text(p, R.id.text));

        a.findViewById(R.id.main_ogoing_send_call).performClick();
        Intent dial = next(a);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000001", dial.getDataString());
        a.findViewById(R.id.main_ogoing_driver_img).performClick();
        Intent profile = next(a);
        assertEquals(DriverInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(WANG, profile.getStringExtra("driverId"));

        // Confirming goes through a request, so the test waits for the title to change. Afterwards
        // confirm is gone (0110) and the server's state must read 60000.
        a.findViewById(R.id.main_ogoing_sure_btn).performClick();
        await(() -> "订单完成".equals(text(a, R.id.main_ongoing_notice_title)));
        assertEquals("0110", buttons(a));
        assertEquals(60000, details(code).getIntValue("state"));

        a.findViewById(R.id.main_ogoing_send_msg).performClick();
        Intent chat = next(a);
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        ChatInfo info = (ChatInfo) chat.getSerializableExtra("chatInfo");
        // The chat id is the driver id WANG with a d_ prefix, mirroring the c_ prefix the base
        // class uses for the user's own IM login.
        assertEquals("d_9001", info.getId());
        assertEquals("王建国", info.getChatName());
        // Opening the chat finishes the ongoing screen. MessageActivity is then built from the
        // same intent to check that it accepts the ChatInfo extra.
        assertTrue(a.isFinishing());
        Robolectric.buildActivity(MessageActivity.class, chat).setup();
    }

    /** Pay bar: online unpaid shows the pay button, offline only the offline notice. */
    @Test
    public void payBarFollowsThePayType() throws Exception {
        // Two orders that differ only in payType, 1 online and 2 offline, are brought to the
        // in-transport state by the same loop.
        String online = placeLine(150000, 1);
        String offline = placeLine(150000, 2);
        for (String code : new String[]{online, offline}) {
            driver("apply", code, WANG);
            ok("/v4/line/driver/checked", "orderCode", code, "driverId", WANG);
            driver("depart", code, WANG);
        }
        MainOngoingActivity on = openMain(online);
        assertTrue(shown(on, R.id.main_ogoing_pay_btn));
        assertTrue(text(on, R.id.main_ogoing_pay_text).startsWith("当您确定运输无问题后"));
        MainOngoingActivity off = openMain(offline);
        assertTrue(shown(off, R.id.main_ogoing_pay_layout));
        // An offline order still shows the pay layout for its notice text but hides the pay
        // button.
        assertFalse(shown(off, R.id.main_ogoing_pay_btn));
        assertTrue(text(off, R.id.main_ogoing_pay_text).startsWith("您选择的是线下付款"));
    }

    /** Same-city / express: taken, in transport, delivered (done; a receipt only for same-city). */
    @Test
    public void cityAndExpressOrdersByState() throws Exception {
        String city = placeCity("C", 5000);
        String express = placeCity("E", 3000);
        // A city order needs no consignor check: a single apply already gives the same
        // waiting-for-departure title as a checked long-haul order.
        driver("apply", city, WANG);
        CityOngoingActivity taken = openCity(city, "C");
        assertEquals("等待司机出发", text(taken, R.id.city_ongoing_notice_title));
        assertTrue(shown(taken, R.id.city_ogoing_cancel_layout));
        assertFalse(shown(taken, R.id.city_ogoing_pay_layout));

        driver("depart", city, WANG);
        assertEquals("运输中", text(openCity(city, "C"), R.id.city_ongoing_notice_title));

        receipt(city, WANG);
        // The express order goes through deliver while the city order only gets a receipt, and
        // both count as done on their screens.
        driver("apply", express, LI);
        driver("depart", express, LI);
        driver("deliver", express, LI);
        CityOngoingActivity c = openCity(city, "C");
        CityOngoingActivity e = openCity(express, "E");
        for (CityOngoingActivity done : new CityOngoingActivity[]{c, e}) {
            assertEquals("订单完成", text(done, R.id.city_ongoing_notice_title));
            assertFalse(shown(done, R.id.city_ogoing_cancel_layout));
            assertTrue(shown(done, R.id.city_ogoing_pay_btn));
        }
        // Only the city order had a receipt uploaded, so only its screen offers to show one.
        assertTrue(shown(c, R.id.city_ogoing_look_receipt_layout));
        assertFalse(shown(e, R.id.city_ogoing_look_receipt_layout));
        // The car line pairs the driver with the vehicle type; here it is the second seed driver,
        // LI, and the 6.8 m box type.
        assertEquals("李师傅    6.8米厢式", text(e, R.id.city_ogoing_car_name));
    }

    /** Cancel from a waiting and from an ongoing screen; both then show as cancelled. */
    @Test
    public void cancelFromWaitingAndOngoingScreens() throws Exception {
        String waiting = placeCity("C", 5000);
        CityOrderWaitActivity w = Robolectric.buildActivity(CityOrderWaitActivity.class,
                new Intent().putExtra("orderCode", waiting).putExtra("orderType", "C")).setup().get();
        // The waiting screen has its own content view to wait for. Its cancel goes through a
        // request, so the test awaits the finish rather than checking it right away.
        await(() -> shown(w, R.id.city_wait_content));
        w.findViewById(R.id.city_wait_cancel).performClick();
        await(w::isFinishing);

        String moving = placeLine(150000, 1);
        driver("apply", moving, WANG);
        ok("/v4/line/driver/checked", "orderCode", moving, "driverId", WANG);
        driver("depart", moving, WANG);
        MainOngoingActivity a = openMain(moving);
        a.findViewById(R.id.main_ogoing_cancel).performClick();
        await(a::isFinishing);

        // Both orders must end in the same state, 99999, no matter which screen cancelled them.
        assertEquals(99999, details(waiting).getIntValue("state"));
        assertEquals(99999, details(moving).getIntValue("state"));
        // Index 6 opens the tab that lists cancelled orders, which must hold exactly these two
        // rows.
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class, new Intent().putExtra("index", 6)).setup().get();
        RecyclerView rv = list.findViewById(R.id.order_list_rv);
        await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        assertEquals("已取消", text(row(rv, 0), R.id.item_order_list_order_state));
        assertEquals("已取消", text(row(rv, 1), R.id.item_order_list_order_state));
    }

    /** Cancelling an order another screen already cancelled: the server's message, the screen stays. */
    @Test
    public void cancellingAnAlreadyCancelledOrderIsRefused() throws Exception {
        String code = placeLine(150000, 1);
        driver("apply", code, WANG);
        ok("/v4/line/driver/checked", "orderCode", code, "driverId", WANG);
        MainOngoingActivity a = openMain(code);
        // The order is cancelled behind the open screen's back. The click's own cancel request is
        // refused, the server's message comes back as a toast, and the screen stays open.
        ok("/v4/order/cancel", "orderCode", code);
        assertEquals("订单已取消", clickForToast(a.findViewById(R.id.main_ogoing_cancel)));
        assertFalse(a.isFinishing());
    }
}
