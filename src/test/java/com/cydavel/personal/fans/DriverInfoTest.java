/*
 * Drives the driver-profile screen for a driver who is not a fan and for one who is. A non-fan
 * shows a masked phone and plate and can be invited over IM or opened in chat. A fan shows full
 * details, a remaining-contract figure, and an order list that loads a second page on scroll. The
 * last test covers the refusals: no store, an unknown driver, and a second invitation. Each test
 * opens its own activity with a driverId extra and waits for the content to load before reading
 * fields.
 */
package com.cydavel.personal.fans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.cydavel.personal.R;
import com.cydavel.personal.view.activity.DriverInfoActivity;
import com.cydavel.personal.view.activity.MessageActivity;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** A driver's profile — masked for a non-fan, full for a fan, paged orders, invite and chat. */
public class DriverInfoTest extends FansTestBase {

    /**
     * Starts the profile for the given driver and waits for two things: the content is visible,
     * and the base-info phone view exists. After that, fields can be read without further waits.
     */
    private DriverInfoActivity open(String driverId) throws Exception {
        DriverInfoActivity activity = Robolectric.buildActivity(DriverInfoActivity.class,
                new Intent().putExtra("driverId", driverId)).setup().get();
        await(() -> activity.findViewById(R.id.driver_info_content).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.fg_driver_base_info_phone) != null);
        return activity;
    }

    /**
     * The text currently shown in the given TextView of the activity, as a String.
     */
    private static String shown(DriverInfoActivity activity, int id) {
        return text(activity, id).getText().toString();
    }

    @Test
    public void nonFanIsShownMaskedInvitedAndChattedWith() throws Exception {
        String shopId = openStore();
        // Driver 9005 has not followed the store, so the name, plate and phone come back masked,
        // and the button offers an invitation.
        DriverInfoActivity activity = open("9005");
        assertEquals("陈师傅", shown(activity, R.id.driver_info_name));
        assertEquals("豫E***89", shown(activity, R.id.driver_info_car));
        assertEquals("邀请关注", shown(activity, R.id.driver_info_state_btn));
        assertEquals("139****0005", shown(activity, R.id.fg_driver_base_info_phone));
        assertEquals("未关注货站", shown(activity, R.id.fg_driver_base_info_time));

        // Switches to the car tab. Its views appear later, so the test waits for the plate view
        // before reading.
        activity.findViewById(R.id.driver_info_car_layout).performClick();
        await(() -> activity.findViewById(R.id.fg_driver_car_info_car_num) != null);
        assertEquals("6.8米平板", shown(activity, R.id.fg_driver_car_info_car_type));
        assertEquals("豫E***89", shown(activity, R.id.fg_driver_car_info_car_num));
        assertTrue(activity.findViewById(R.id.fg_driver_car_info_jsz_text).isShown());

        // Inviting sends one custom IM message to the driver. The server then reports the driver
        // as invited for this shop.
        activity.findViewById(R.id.driver_info_state_btn).performClick();
        await(() -> messagesTo("9005").size() == 1);
        JSONObject invitation = customData(messagesTo("9005").get(0));
        assertEquals("invitation", invitation.getString("type"));
        assertEquals(shopId, invitation.getString("shopId"));
        assertEquals("invited", ((JSONObject) call("/v4/shop/fan/news/view", "driverId", "9005")).getString("shopFanType"));

        // The chat button opens MessageActivity with a ChatInfo whose id is "d_" plus the
        // driverId. It uses the full name, where the header showed 陈师傅, and the profile then
        // finishes itself.
        activity.findViewById(R.id.driver_info_im_btn).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        ChatInfo chatInfo = (ChatInfo) chat.getSerializableExtra("chatInfo");
        assertEquals("d_9005", chatInfo.getId());
        assertEquals("陈大伟", chatInfo.getChatName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fanIsShownInFullWithItsPagedOrders() throws Exception {
        String shopId = openStore();
        // A 3-day contract that started 0 days ago, so the base info shows 3天 left.
        follow(shopId, "9001", 3, 0);
        // Eleven taken orders, one more than the ten rows the first page shows, so a second page
        // is needed.
        for (int i = 0; i < 11; i++) {
            orderTakenBy("9001");
        }
        DriverInfoActivity activity = open("9001");
        assertEquals("已关注", shown(activity, R.id.driver_info_state_btn));
        assertEquals("13900000001", shown(activity, R.id.fg_driver_base_info_phone));
        assertEquals("3天", shown(activity, R.id.fg_driver_base_info_downtime));
        assertTrue(activity.findViewById(R.id.fg_driver_base_info_toast_btn).isShown());

        activity.findViewById(R.id.driver_info_car_layout).performClick();
        await(() -> activity.findViewById(R.id.fg_driver_car_info_car_num) != null);
        assertEquals("京A12345", shown(activity, R.id.fg_driver_car_info_car_num));
        assertEquals(View.GONE, activity.findViewById(R.id.fg_driver_car_info_jsz_text).getVisibility());

        activity.findViewById(R.id.driver_info_order_layout).performClick();
        RecyclerView orders = list(activity, R.id.fg_driver_order_rv);
        await(() -> orders.getAdapter().getItemCount() == 10 && orders.getChildCount() > 0);
        assertEquals("城配", text(orders.getChildAt(0), R.id.item_driver_info_order_type).getText().toString());
        assertEquals("待出发", text(orders.getChildAt(0), R.id.item_driver_info_order_state).getText().toString());
        // Each order comes from orderTakenBy with consignorPrice 9900, shown as ￥99.00.
        assertEquals("￥99.00", text(orders.getChildAt(0), R.id.item_driver_info_order_price).getText().toString());
        // Scrolling to the tenth and last loaded row makes the list fetch the next page, bringing
        // the count to 11.
        orders.scrollToPosition(9);
        await(() -> orders.getAdapter().getItemCount() == 11);

        // a current fan cannot be invited again
        activity.findViewById(R.id.driver_info_state_btn).performClick();
        await(() -> "该司机已是您的粉丝".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void invitingNeedsAStoreAndAKnownDriverAndIsRefusedTwice() throws Exception {
        // No store has been opened yet, so the refusal toast appears straight away, without a
        // wait.
        DriverInfoActivity storeless = open("9005");
        storeless.findViewById(R.id.driver_info_state_btn).performClick();
        assertEquals("请先创建货站", ShadowToast.getTextOfLatestToast());

        openStore();
        // Built directly rather than through open, because only the not-found toast is awaited for
        // driver 1234.
        DriverInfoActivity unknown = Robolectric.buildActivity(DriverInfoActivity.class, new Intent().putExtra("driverId", "1234")).setup().get();
        await(() -> "司机不存在".equals(ShadowToast.getTextOfLatestToast()));
        unknown.findViewById(R.id.driver_info_state_btn).performClick();
        assertEquals("司机数据异常", ShadowToast.getTextOfLatestToast());
        // With no driver data, these taps must not start anything that throws. Idling the main
        // looper runs any posted work, so a failure would surface inside this test.
        unknown.findViewById(R.id.driver_info_base_layout).performClick();
        unknown.findViewById(R.id.driver_info_im_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        DriverInfoActivity activity = open("9005");
        activity.findViewById(R.id.driver_info_state_btn).performClick();
        await(() -> messagesTo("9005").size() == 1);
        // A second invitation is refused with a toast, and the driver still has exactly one
        // message.
        activity.findViewById(R.id.driver_info_state_btn).performClick();
        await(() -> "已邀请过该司机，请等待司机确认".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, messagesTo("9005").size());
    }
}
