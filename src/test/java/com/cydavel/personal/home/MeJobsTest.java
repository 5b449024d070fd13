/*
 * Checks the profile tab of the home screen. Once a card is bound, the tab must show the user's
 * nickname, phone, card count and coupon count, and each row must start the right screen. meTab
 * builds the home screen, switches to the tab and waits for its data. The test then clicks the
 * rows in turn and reads each started intent with next(a).
 */
package com.cydavel.personal.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import com.cydavel.personal.R;
import com.cydavel.personal.view.activity.HomeActivity;
import com.cydavel.personal.view.activity.KeFuActivity;
import com.cydavel.personal.view.activity.account.BankCardActivity;
import com.cydavel.personal.view.activity.coupon.CouponActivity;
import com.cydavel.personal.view.activity.order.OrderListActivity;
import com.cydavel.personal.view.activity.store.NewCreateStoreActivity;
import com.cydavel.personal.view.activity.user.UserAuditActivity;
import com.cydavel.personal.view.activity.user.UserInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Profile page. */
public class MeJobsTest extends HomeTestBase {

    /**
     * Returns only when the refresh spinner has stopped and both counters have text. This keeps
     * the assertions from reading the labels while they are still empty.
     */
    private HomeActivity meTab() throws Exception {
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        a.findViewById(R.id.me_layout_view).performClick();
        idle();
        SwipeRefreshLayout sr = a.findViewById(R.id.fg_me_sr);
        TextView coupons = a.findViewById(R.id.fg_me_coupon_num);
        TextView cards = a.findViewById(R.id.fg_me_bank_count);
        // All three conditions are needed because the spinner stopping does not by itself mean
        // both counters are filled. An empty counter would fail the "1" and "3" checks.
        await(() -> !sr.isRefreshing() && coupons.getText().length() > 0 && cards.getText().length() > 0);
        return a;
    }

    private static String text(HomeActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void profilePageShowsTheUserTheCardsAndTheCouponsAndOpensEachRow() throws Exception {
        // The card is bound before the screen is built, so the first load already reports one
        // card.
        verifyAndBindCard();
        HomeActivity a = meTab();
        assertEquals("货主5678", text(a, R.id.fg_me_nike_name));
        assertEquals(PHONE, text(a, R.id.fg_me_mobile));
        assertEquals("1", text(a, R.id.fg_me_bank_count));
        assertEquals("3", text(a, R.id.fg_me_coupon_num));

        a.findViewById(R.id.fg_me_info_layout).performClick();
        assertEquals(UserInfoActivity.class.getName(), next(a).getComponent().getClassName());
        a.findViewById(R.id.fg_me_coupon).performClick();
        assertEquals(CouponActivity.class.getName(), next(a).getComponent().getClassName());
        a.findViewById(R.id.fg_me_bank).performClick();
        assertEquals(BankCardActivity.class.getName(), next(a).getComponent().getClassName());
        a.findViewById(R.id.fg_me_audit).performClick();
        assertEquals(UserAuditActivity.class.getName(), next(a).getComponent().getClassName());
        a.findViewById(R.id.fg_me_kefu).performClick();
        assertEquals(KeFuActivity.class.getName(), next(a).getComponent().getClassName());
        a.findViewById(R.id.fg_me_cancel_order).performClick();
        Intent orders = next(a);
        assertEquals(OrderListActivity.class.getName(), orders.getComponent().getClassName());
        // The order list opens on the tab given by the "index" extra. The default -1 makes a
        // missing extra fail the check instead of matching by chance.
        assertEquals(6, orders.getIntExtra("index", -1));
        a.findViewById(R.id.fg_me_store).performClick();
        // Unlike the other rows, the store row does not start its screen at once after the click,
        // so the test waits for the intent before reading it.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(NewCreateStoreActivity.class.getName(), next(a).getComponent().getClassName());
        a.findViewById(R.id.fg_me_invoice).performClick();
        assertEquals("没做", ShadowToast.getTextOfLatestToast());
        // The invoice row only shows a toast, so no started intent may be left queued.
        assertNull(next(a));
    }
}
