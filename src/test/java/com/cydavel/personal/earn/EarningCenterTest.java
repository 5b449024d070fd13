/*
 * Checks the earnings overview against data placed on the test server: which sums reach the
 * available, total, daily and monthly figures, the explanation dialog, and the links to the daily
 * and monthly reports. A second test shows that, with a zero balance, the overview refuses a
 * withdrawal itself. The open helper waits for the content layout to become visible before any
 * figure is read.
 */
package com.cydavel.personal.earn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import com.cydavel.personal.R;
import com.cydavel.personal.view.activity.earn.EarningCenterActivity;
import com.cydavel.personal.view.activity.earn.MonthReportActivity;
import com.cydavel.personal.view.activity.earn.TodayReportActivity;
import com.cydavel.personal.widget.FundView;
import com.cydavel.stub.api.AccountApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The earnings overview. */
public class EarningCenterTest extends EarnTestBase {

    private EarningCenterActivity open() throws Exception {
        EarningCenterActivity a = Robolectric.buildActivity(EarningCenterActivity.class).setup().get();
        await(() -> a.findViewById(R.id.earning_center_content_layout).getVisibility() == View.VISIBLE);
        return a;
    }

    @Test
    public void showsTheAccountAndExplainsIt() throws Exception {
        AccountApi.addFanFee(server, user.id, 1234, null);       // today: a fan joined, 12.34 earned
        AccountApi.predictFanFee(server, user.id, 500, null);    // today: one expected, 5.00
        AccountApi.lossFan(server, user.id, null);
        AccountApi.addFanFee(server, user.id, 800, "2000-01-05"); // long ago: in the total only
        AccountApi.credit(server, user.id, 10000);

        // Available and total are both 10000 + 1234 + 800 = 12034 cents, shown as 120.34; the
        // expected 5.00 counts in neither, and the fee dated long ago stays out of the day and
        // month figures, which show only 12.34.
        EarningCenterActivity a = open();
        assertEquals("120.34", text(a, R.id.earning_center_can_price));
        assertEquals("120.34", text(a, R.id.earning_center_cumulative));
        assertEquals("0.00", text(a, R.id.earning_center_use));
        assertEquals("12.34", text(a, R.id.earning_center_day_income));
        assertEquals("1", text(a, R.id.earning_center_day_expect_fans));
        assertEquals("5.00", text(a, R.id.earning_center_day_expect_income));
        assertEquals("1", text(a, R.id.earning_center_day_new_fans));
        assertEquals("1", text(a, R.id.earning_center_day_loss_fans));
        assertEquals("12.34", text(a, R.id.earning_center_month_income));
        assertEquals("1", text(a, R.id.earning_center_month_new_fans));

        // The question mark opens a FundView dialog, and its confirm button closes it.
        a.findViewById(R.id.earning_center_doubt).performClick();
        Dialog fund = shownDialogWith(R.id.custom_fund_view_sure);
        assertTrue(fund instanceof FundView);
        fund.findViewById(R.id.custom_fund_view_sure).performClick();
        assertFalse(fund.isShowing());

        // The day link opens the daily report and the month link the monthly one.
        a.findViewById(R.id.earning_center_day_more).performClick();
        assertEquals(TodayReportActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.earning_center_month_more).performClick();
        assertEquals(MonthReportActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void applyWithNoBalanceIsRefused() throws Exception {
        EarningCenterActivity a = open();
        assertEquals("0.00", text(a, R.id.earning_center_can_price));
        // With nothing credited the balance reads 0.00, and the withdraw button stops at a toast
        // instead of opening the withdrawal screen.
        a.findViewById(R.id.earning_center_extract_btn).performClick();
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
