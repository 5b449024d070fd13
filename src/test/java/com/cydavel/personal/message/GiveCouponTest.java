/*
 * Tests giving a coupon to the chat's driver. The "+" panel opens the coupon list for a result,
 * and the picked coupon comes back to the chat, which shows a confirm dialog. Confirming asks the
 * server to give the coupon and, on success, sends the driver a custom coupon message. The helpers
 * share the `request` field: openCoupons stores the intent that the chat started, and each result,
 * from a pick or from going back, is delivered against it. givenTo reads back from the test server
 * what was actually given.
 */
package com.cydavel.personal.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.personal.R;
import com.cydavel.personal.view.activity.MessageActivity;
import com.cydavel.personal.view.activity.coupon.SelectCouponActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Giving a coupon to the driver of the chat. */
public class GiveCouponTest extends MessageTestBase {

    /** The chat's request for the coupon list (startActivityForResult). */
    private Intent request;

    /** "+" -> 优惠券: the coupon list, loaded. */
    private SelectCouponActivity openCoupons(MessageActivity chat) throws Exception {
        moreAction(chat, "优惠券").performClick();
        // Saved so that pick and the back-button path can deliver their result to the chat against
        // the same request.
        request = shadowOf(chat).getNextStartedActivityForResult().intent;
        SelectCouponActivity select = Robolectric.buildActivity(SelectCouponActivity.class, request).setup().get();
        RecyclerView list = select.findViewById(R.id.give_coupon_rv);
        TextView none = select.findViewById(R.id.give_coupon_null_view);
        // The coupon list loads asynchronously. It is ready when it has rows or when the empty
        // view appears.
        await(() -> list.getAdapter().getItemCount() > 0 || none.getVisibility() == View.VISIBLE);
        return select;
    }

    /** Picks row i and hands the result back to the chat, which shows the give dialog. */
    private Dialog pick(MessageActivity chat, SelectCouponActivity select, int i) {
        layOut((RecyclerView) select.findViewById(R.id.give_coupon_rv)).getChildAt(i)
                .findViewById(R.id.item_coupom_layout).performClick();
        // Tapping a coupon returns it as the result and finishes the list at once.
        assertTrue(select.isFinishing());
        // Robolectric does not return results by itself, so the list's result code and intent are
        // fed to the chat by hand. The chat then opens the give dialog, which is fetched as the
        // latest dialog.
        shadowOf(chat).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        return ShadowDialog.getLatestDialog();
    }

    private JSONArray givenTo(String driverId) throws Exception {
        // Server-side driver IDs are the bare number, without the "d_" prefix used for IM IDs.
        try (InputStream in = new URL(server.baseUrl() + "/stub/coupon/given?driverId=" + driverId).openStream()) {
            return JSONObject.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("data");
        }
    }

    @Test
    public void giveCouponInChat() throws Exception {
        imLogin();
        MessageActivity chat = openChat("d_9001", "王建国");
        SelectCouponActivity select = openCoupons(chat);
        // The server's coupon list for this shipper has three entries. Row 1 is coupon "G2", worth
        // ￥10.00.
        assertEquals(3, select.<RecyclerView>findViewById(R.id.give_coupon_rv).getAdapter().getItemCount());

        Dialog give = pick(chat, select, 1);
        assertEquals("王建国", ((TextView) give.findViewById(R.id.dialog_send_coupon_driver_name)).getText().toString());
        assertEquals("司机服务费抵用券 ￥10.00", ((TextView) give.findViewById(R.id.dialog_send_coupon_name)).getText().toString());
        give.findViewById(R.id.dialog_send_coupon_sure).performClick();
        // Giving goes through the server, and the dialog closes only when the request has
        // finished.
        await(() -> !give.isShowing());
        idle();

        // 服务端记下这次赠送；司机收到优惠券消息，聊天里画成优惠券卡片
        JSONArray given = givenTo("9001");
        assertEquals(1, given.size());
        assertEquals("G2", given.getJSONObject(0).getString("couponId"));
        // The coupon message carries the same couponId that the server recorded, so the card
        // matches the gift.
        JSONObject message = lastCustom("d_9001");
        assertEquals("coupon", message.getString("type"));
        assertEquals("G2", message.getString("couponId"));
        TextView amount = messageList(chat).findViewById(R.id.im_custom_coupon_amount);
        assertEquals("￥10.00", amount.getText().toString());
        assertEquals("司机服务费抵用券", ((TextView) messageList(chat).findViewById(R.id.im_custom_coupon_name)).getText().toString());
    }

    @Test
    public void giveFailsOrIsCancelledWithoutMessage() throws Exception {
        imLogin();
        // 会话对方不是平台司机：赠送失败，提示并关闭，不发消息
        MessageActivity stranger = openChat("d_5555", "陌生人");
        Dialog give = pick(stranger, openCoupons(stranger), 0);
        give.findViewById(R.id.dialog_send_coupon_sure).performClick();
        await(() -> !give.isShowing());
        assertEquals("司机不存在", ShadowToast.getTextOfLatestToast());
        // A failed gift must not send any coupon message.
        assertNull(lastCustom("d_5555"));

        // 取消：不赠送；从列表返回不选：不弹框
        MessageActivity chat = openChat("d_9003", "张师傅");
        Dialog cancelled = pick(chat, openCoupons(chat), 0);
        cancelled.findViewById(R.id.dialog_send_coupon_cancel).performClick();
        // Cancelling closes the dialog right away, with no server call, so there is no await.
        assertFalse(cancelled.isShowing());
        SelectCouponActivity back = openCoupons(chat);
        back.findViewById(R.id.core_nav_back).performClick();
        // Going back without a pick returns no coupon, so no new dialog should open; the latest
        // dialog is still the cancelled one.
        shadowOf(chat).receiveResult(request, shadowOf(back).getResultCode(), shadowOf(back).getResultIntent());
        assertEquals(cancelled, ShadowDialog.getLatestDialog());
        idle();
        // Neither the cancel nor the back path gives anything to this driver, on the server or in
        // IM.
        assertEquals(0, givenTo("9003").size());
        assertNull(lastCustom("d_9003"));
    }
}
