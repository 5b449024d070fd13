/*
 * Follows two routes into OrderPayActivity and checks that the order stays unpaid. The ongoing
 * screen's pay button passes the driver's quoted price in cents, and the pay screen shows it with
 * two decimals. Pressing pay with no method, with WeChat and with Alipay each ends in a toast
 * while the screen stays, and the server records the Alipay attempt. From the list, an order
 * cancelled between opening the pay screen and paying is refused with the server's message and
 * gets no trade number.
 */
package com.cydavel.personal.order.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.cydavel.personal.R;
import com.cydavel.personal.view.activity.order.MainOngoingActivity;
import com.cydavel.personal.view.activity.order.OrderListActivity;
import com.cydavel.personal.view.activity.order.OrderPayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Paying an order: payments answer unpaid here. */
public class OrderPayTest extends OrderFlowTestBase {

    /** From the ongoing screen: no method is refused; WeChat and Alipay fail with the code's toasts. */
    @Test
    public void payFromTheOngoingScreenEndsInTheSdkErrorsAndStays() throws Exception {
        String code = placeLine(150000, 1);
        // The driver applies with a price of 142000, and that quote, not the placed 150000,
        // reaches the pay intent as orderPrice.
        driver("apply", code, WANG, "price", "142000");
        ok("/v4/line/driver/checked", "orderCode", code, "driverId", WANG);
        driver("depart", code, WANG);
        MainOngoingActivity ongoing = Robolectric.buildActivity(MainOngoingActivity.class,
                new Intent().putExtra("orderCode", code).putExtra("orderType", "L")).setup().get();
        await(() -> shown(ongoing, R.id.main_ongoing_content));
        ongoing.findViewById(R.id.main_ogoing_pay_btn).performClick();
        Intent pay = next(ongoing);
        assertEquals(142000, pay.getIntExtra("orderPrice", 0));

        OrderPayActivity a = Robolectric.buildActivity(OrderPayActivity.class, pay).setup().get();
        // 142000 cents divided by 100 gives 1420.00.
        assertEquals("1420.00", text(a, R.id.order_pay_price));
        // No method is selected yet, so the button only toasts.
        assertEquals("请选择支付方式", clickForToast(a.findViewById(R.id.order_pay_btn)));

        a.findViewById(R.id.order_pay_wechat_img).performClick();
        assertEquals("未安装微信或微信版本过低", clickForToast(a.findViewById(R.id.order_pay_btn)));
        // Selecting Alipay replaces WeChat as the chosen method before the next attempt.
        a.findViewById(R.id.order_pay_ali_img).performClick();
        assertEquals("支付错误:支付码支付失败", clickForToast(a.findViewById(R.id.order_pay_btn)));

        assertFalse(a.isFinishing());
        JSONObject order = details(code);
        // The failed Alipay attempt still reached the server, which stored payWay and a tradeNo
        // while paymentStatus stayed 0.
        assertEquals(0, order.getIntValue("paymentStatus"));
        assertEquals("AliPay", order.getString("payWay"));
        assertNotNull(order.getString("tradeNo"));
    }

    /** From the order list's pay button; the order was cancelled meanwhile: the server's message. */
    @Test
    public void payFromTheListRefusedOnceTheOrderIsCancelled() throws Exception {
        String code = placeCity("C", 5000);
        driver("apply", code, WANG);
        // Index 2 opens the tab where the taken city order appears with its pay button, as its
        // only row.
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class, new Intent().putExtra("index", 2)).setup().get();
        RecyclerView rv = list.findViewById(R.id.order_list_rv);
        await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
        row(rv, 0).findViewById(R.id.item_order_list_pay_btn).performClick();
        Intent pay = next(list);
        // With no driver quote, the list passes the placed price, 5000.
        assertEquals(5000, pay.getIntExtra("orderPrice", 0));

        OrderPayActivity a = Robolectric.buildActivity(OrderPayActivity.class, pay).setup().get();
        // The cancel happens after the pay screen is built, so the refusal can only come from the
        // server when paying.
        ok("/v4/order/cancel", "orderCode", code);
        a.findViewById(R.id.order_pay_wechat_img).performClick();
        assertEquals("订单已取消", clickForToast(a.findViewById(R.id.order_pay_btn)));
        // The refused payment leaves no tradeNo on the order.
        assertEquals(null, details(code).getString("tradeNo"));
    }
}
