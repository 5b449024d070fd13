/*
 * Runs the store deposit flow in Robolectric activities against the server that call() reaches.
 * The helpers open PayMarginActivity or MarginActivity and block until the content layout is
 * visible, so no assertion reads a field before the deposit view has loaded. The first test
 * applies a coupon to the total, then tries each wallet; every attempt fails, and the server still
 * reports the deposit as unpaid. The second test pays with a full-value coupon and checks the
 * refund path. That path needs a bank card, binding a card needs the local audit flag, and the
 * card's id must be recorded on the server.
 */
package com.cydavel.personal.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cydavel.personal.R;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.personal.view.activity.account.AddBankCardActivity;
import com.cydavel.personal.view.activity.store.MarginActivity;
import com.cydavel.personal.view.activity.store.PayMarginActivity;
import com.cydavel.stub.api.StoreApi;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** Pay the deposit, its status and refund. */
public class StoreDepositTest extends StoreTestBase {

    /**
     * Builds and resumes the pay screen, then waits in await until its content layout is shown,
     * which happens only after the deposit data has arrived.
     */
    private PayMarginActivity openPay() throws Exception {
        PayMarginActivity a = Robolectric.buildActivity(PayMarginActivity.class).setup().get();
        await(() -> a.findViewById(R.id.pay_margin_content_layout).isShown());
        return a;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Taps the coupon row to open the picker, then clicks the item layout in the first picker row
     * whose text equals name; clickRow fails the test if no row shows it.
     */
    private static void pickCoupon(PayMarginActivity a, String name) {
        a.findViewById(R.id.pay_margin_coupon_layout).performClick();
        clickRow(shownDialog().findViewById(R.id.custom_coupon_picker_rv), name, R.id.item_coupom_layout);
    }

    /**
     * Reads the deposit view directly from the server, so assertions check stored state rather
     * than what a screen displays.
     */
    private JSONObject deposit() throws Exception {
        return (JSONObject) call("/v4/shop/deposit/pay/view");
    }

    private MarginActivity openMargin() throws Exception {
        MarginActivity m = Robolectric.buildActivity(MarginActivity.class).setup().get();
        await(() -> m.findViewById(R.id.margin_content_layout).isShown());
        return m;
    }

    @Test
    public void couponLowersTheTotalAndWalletsAnswerUnpaid() throws Exception {
        openStore("京津冀快运货站");
        PayMarginActivity a = openPay();
        // The base price is 1000.00; picking the 10.00 coupon makes the total 1000.00 - 10.00 =
        // 990.00, as the next asserts show.
        assertEquals("1000.00元", text(a, R.id.pay_margin_price));
        assertEquals("请选择优惠券", text(a, R.id.pay_margin_coupon_select_text));
        pickCoupon(a, "星途通用券");
        assertEquals("合计 990.00元", text(a, R.id.pay_margin_pay_price));
        assertEquals("-10.00", text(a, R.id.pay_margin_coupon_select_text));

        // Before any pay method is chosen, the button only shows a toast and sends nothing.
        a.findViewById(R.id.pay_margin_btn).performClick();
        assertEquals("请选择支付方式", toast());
        a.findViewById(R.id.pay_margin_wechat_layout).performClick();
        a.findViewById(R.id.pay_margin_btn).performClick();
        // Each wallet choice ends in an error toast rather than a payment; await is used because
        // the toast can arrive after the click returns.
        await(() -> "未安装微信或微信版本过低".equals(toast()));
        a.findViewById(R.id.pay_margin_ali_layout).performClick();
        a.findViewById(R.id.pay_margin_btn).performClick();
        await(() -> "支付错误:支付码支付失败".equals(toast()));
        // After both failed attempts the server still holds DEPOSIT_UNPAID and the pay screen
        // stays open.
        assertEquals(StoreApi.DEPOSIT_UNPAID, deposit().getIntValue("actualStatus"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void eachStatusHasItsButtonAndARefundGoesToACard() throws Exception {
        openStore("京津冀快运货站");
        MarginActivity unpaid = openMargin();
        // While the deposit is unpaid, the status button is disabled and the bank card row is
        // hidden.
        assertEquals("代缴纳保证金", text(unpaid, R.id.margin_btn));
        assertFalse(unpaid.findViewById(R.id.margin_btn).isEnabled());
        assertFalse(unpaid.findViewById(R.id.margin_bank_card_layout).isShown());

        // 全额抵用券抵满：服务器答 SUCC，不经过支付
        call("/v4/coupon/page", "page", "1");
        call("/stub/coupon/grant", "userId", String.valueOf(user.id), "templateId", "T5");
        PayMarginActivity pay = openPay();
        pickCoupon(pay, "货站保证金全额抵用券");
        // The full-value coupon brings the 1000.00 price down to a 0.00 total.
        assertEquals("合计 0.00元", text(pay, R.id.pay_margin_pay_price));
        pay.findViewById(R.id.pay_margin_ali_layout).performClick();
        pay.findViewById(R.id.pay_margin_btn).performClick();
        await(() -> "支付成功,支付结果查询中".equals(toast()));
        // Advances the main looper by three seconds so the screen's delayed finish runs; without
        // it, isFinishing would still be false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(pay.isFinishing());
        assertEquals(10002, shadowOf(pay).getResultCode());

        MarginActivity m = openMargin();
        TextView btn = m.findViewById(R.id.margin_btn);
        assertEquals("退款保障金", btn.getText().toString());
        // The margin screen splits the paid 1000.00 into the coupon part and a cash part of 0.00.
        assertEquals("￥1000.00", text(m, R.id.margin_pay_coupon));
        assertEquals("￥0.00", text(m, R.id.margin_pay_price));
        // Confirming a refund with no card chosen only produces the toast.
        btn.performClick();
        awaitDialogWith(R.id.core_prompt_sure).findViewById(R.id.core_prompt_sure).performClick();
        assertEquals("请选择银行卡", toast());

        // 没有卡：提示绑卡，未认证不能去绑
        m.findViewById(R.id.margin_bank_card_layout).performClick();
        awaitDialogWith(R.id.core_prompt_sure).findViewById(R.id.core_prompt_sure).performClick();
        assertEquals("请先完成认证", toast());
        // Sets the local audit flag so that the next tap on the card row leads to
        // AddBankCardActivity instead of the toast.
        PersonalPreferences.setAudit(1);
        m.findViewById(R.id.margin_bank_card_layout).performClick();
        awaitDialogWith(R.id.core_prompt_sure).findViewById(R.id.core_prompt_sure).performClick();
        assertEquals(AddBankCardActivity.class.getName(), nextStarted(m).getComponent().getClassName());

        // Gives the server-side user record a status and a name before the bind call.
        user.status = 1;
        user.idcardName = "张三";
        JSONObject card = (JSONObject) call("/v4/account/bank/bind", "bankCarNumber", "6222021234567890123", "bankCategoryId", "1");
        m.findViewById(R.id.margin_bank_card_layout).performClick();
        Dialog banks = awaitDialogWith(R.id.custom_bank_picker_rv);
        RecyclerView rv = banks.findViewById(R.id.custom_bank_picker_rv);
        rv.getChildAt(0).findViewById(R.id.item_bank_select_layout).performClick();
        // The chosen card is shown by the last four digits of the bound number,
        // 6222021234567890123, which gives "(0123)".
        assertTrue(text(m, R.id.margin_bank_card).endsWith("(0123)"));
        btn.performClick();
        awaitDialogWith(R.id.core_prompt_sure).findViewById(R.id.core_prompt_sure).performClick();
        // A successful refund shows a dialog with 退还成功; cancelling it leaves the button in the
        // pending-refund state, and the button is then disabled.
        await(() -> shows(shownDialog().getWindow().getDecorView(), "退还成功"));
        shownDialog().findViewById(R.id.core_prompt_cancel).performClick();
        await(() -> "保障金退款中".equals(btn.getText().toString()));
        assertFalse(btn.isEnabled());
        // The server keeps the id of the card picked in the dialog as the deposit's refundCardId.
        assertEquals(card.getString("cardId"), deposit().getString("refundCardId"));

        // Marks the refund as done on the server; a fresh MarginActivity then shows the refunded
        // label.
        call("/stub/deposit/refunded", "shopId", store().getString("shopId"));
        assertEquals("保证金已退款", text(openMargin(), R.id.margin_btn));
    }
}
