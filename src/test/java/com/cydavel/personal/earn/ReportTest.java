/*
 * Checks the day and month earning reports: fan-fee records are seeded on fixed dates, a report
 * screen is opened, a date is chosen in the date-picker dialog, and the figures for that date are
 * compared with the seeds. The day test picks 2024-03-15, so only that day's records count. The
 * month test picks 2024-03, so both March records count and the April one does not.
 */
package com.cydavel.personal.earn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.NumberPicker;

import com.cydavel.personal.R;
import com.cydavel.personal.view.activity.earn.MonthReportActivity;
import com.cydavel.personal.view.activity.earn.TodayReportActivity;
import com.cydavel.personal.widget.picker.date.DateFormatUtils;
import com.cydavel.stub.api.AccountApi;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The day and month reports, with the date picked in CustomDatePicker. */
public class ReportTest extends EarnTestBase {

    /**
     * Runs before each test. Two fee records fall on the same March day, together with one
     * predicted fee and one loss. A further fee later in March lets the month totals differ from
     * the day totals, and an April record must stay out of both.
     */
    @Before
    public void fanRecords() throws Exception {
        AccountApi.addFanFee(server, user.id, 1500, "2024-03-15");
        AccountApi.predictFanFee(server, user.id, 300, "2024-03-15");
        AccountApi.lossFan(server, user.id, "2024-03-15");
        AccountApi.addFanFee(server, user.id, 700, "2024-03-20");
        AccountApi.addFanFee(server, user.id, 900, "2024-04-01");
    }

    /** Turns one wheel of the picker as a user would (the wheel tells its listener). */
    private static void turn(Dialog picker, int wheelId, int value) {
        // Reads the old value before changing it, so the listener gets a real old-to-new pair.
        NumberPicker wheel = picker.findViewById(wheelId);
        int old = wheel.getValue();
        wheel.setValue(value);
        // NumberPicker.setValue does not notify the value-change listener, so the listener is
        // called by hand to act like a user's scroll.
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, value);
    }

    @Test
    public void dayReportShowsThePickedDay() throws Exception {
        TodayReportActivity a = Robolectric.buildActivity(TodayReportActivity.class).setup().get();
        // The day report opens on today, so today's date formatted by the same utility must be
        // shown before anything is picked.
        String today = DateFormatUtils.long2Str(System.currentTimeMillis(), false);
        assertEquals(today, text(a, R.id.today_report_date));

        a.findViewById(R.id.today_report_date).performClick();
        // Waits for the dialog that has a day wheel, so the full year-month-day picker is the one
        // being driven.
        Dialog picker = awaitDialogWith(R.id.custom_date_picker_day);
        turn(picker, R.id.custom_date_picker_year, 2024);
        turn(picker, R.id.custom_date_picker_month, 3);
        turn(picker, R.id.custom_date_picker_day, 15);
        picker.findViewById(R.id.custom_date_picker_sure).performClick();

        assertEquals("2024-03-15", text(a, R.id.today_report_date));
        // The report loads after the date is confirmed, so this waits for the income to change:
        // 1500 seeded for the 15th shows as 15.00. The other fields are read after that.
        await(() -> text(a, R.id.earning_center_day_income).equals("15.00"));
        assertEquals("1", text(a, R.id.earning_center_day_expect_fans));
        // The predicted fee of 300 shows as 3.00.
        assertEquals("3.00", text(a, R.id.earning_center_day_expect_income));
        assertEquals("1", text(a, R.id.earning_center_day_new_fans));
        assertEquals("1", text(a, R.id.earning_center_day_loss_fans));
    }

    @Test
    public void monthReportShowsThePickedMonth() throws Exception {
        MonthReportActivity a = Robolectric.buildActivity(MonthReportActivity.class).setup().get();
        a.findViewById(R.id.month_report_date).performClick();
        Dialog picker = awaitDialogWith(R.id.custom_date_picker_month);
        // The month report reuses the picker with its day wheel hidden.
        assertEquals(View.GONE, picker.findViewById(R.id.custom_date_picker_day).getVisibility());
        turn(picker, R.id.custom_date_picker_year, 2024);
        turn(picker, R.id.custom_date_picker_month, 3);
        picker.findViewById(R.id.custom_date_picker_sure).performClick();
        assertFalse(picker.isShowing());

        assertEquals("2024-03", text(a, R.id.month_report_date));
        // Both March fees count, 1500 + 700 = 2200, shown as 22.00. The 900 on 2024-04-01 is
        // outside the month.
        await(() -> text(a, R.id.earning_center_month_income).equals("22.00"));
        assertEquals("1", text(a, R.id.earning_center_month_expect_fans));
        assertEquals("3.00", text(a, R.id.earning_center_month_expect_income));
        // Two new fans, one for each fee recorded in March.
        assertEquals("2", text(a, R.id.earning_center_month_new_fans));
        assertEquals("1", text(a, R.id.earning_center_month_loss_fans));
    }
}
