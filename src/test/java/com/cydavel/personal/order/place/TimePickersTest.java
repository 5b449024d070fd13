/*
 * Feeds TimePicker and CityTimePicker a fixed three-day list whose first day has no slots. The
 * test picks wheel index 1 on each and checks, through the listener, which day and time come back.
 * The answer must be the third listed day, because the empty day is not on the wheel.
 */
package com.cydavel.personal.order.place;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;

import com.alibaba.fastjson.JSONArray;
import com.cydavel.personal.R;
import com.cydavel.personal.widget.picker.CityTimePicker;
import com.cydavel.personal.widget.picker.TimePicker;
import com.wx.wheelview.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * A day the server lists without slots (today after hours) is left off the day wheel; the day then
 * chosen on the wheel must still be the day ordered.
 */
public class TimePickersTest extends PlaceTestBase {

    /**
     * Written by whichever listener fires, so the second picker's result replaces the first's.
     */
    private String chosen;

    /**
     * The AppCompat theme is set before setup because the activity builds its views during setup.
     */
    private static AppCompatActivity host() {
        ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class);
        c.get().setTheme(R.style.AppTheme);
        return c.setup().get();
    }

    @Test
    public void bothPickersOrderTheDayShownOnTheWheel() {
        // With 05-01 empty, the wheel holds 05-02 and 05-03. Index 1 is therefore 05-03, and its
        // first slot is 10:00.
        JSONArray line = JSONArray.parseArray("[{'vehicleDate':'2030-05-01','vehicleTime':[]},"
                + "{'vehicleDate':'2030-05-02','vehicleTime':['08:00','09:00']},"
                + "{'vehicleDate':'2030-05-03','vehicleTime':['10:00']}]");
        TimePicker p = new TimePicker(host(), line);
        p.setOnTimePickerListener(new TimePicker.OnTimePickerListener() {
            @Override
            public void timePickerClose() {
            }

            @Override
            public void timePickerSure(String date, String time, String text) {
                chosen = date + " " + time;
            }
        });
        p.show();
        ((WheelView) p.findViewById(R.id.custom_time_picker_day)).setSelection(1);
        p.findViewById(R.id.custom_time_picker_btn).performClick();
        assertEquals("2030-05-03 10:00", chosen);

        // Here 05-03 has hour 09 with minute 15, and the listener's text joins the day label with
        // the time, giving 后天 09:15.
        JSONArray city = JSONArray.parseArray("[{'vehicleDate':'2030-05-01','vehicleDay':'今天','hourList':[]},"
                + "{'vehicleDate':'2030-05-02','vehicleDay':'明天','hourList':[{'hours':'08','minutes':['00','30']}]},"
                + "{'vehicleDate':'2030-05-03','vehicleDay':'后天','hourList':[{'hours':'09','minutes':['15']}]}]");
        CityTimePicker c = new CityTimePicker(host(), city);
        c.setOnTimePickerListener(new CityTimePicker.OnCityTimePickerListener() {
            @Override
            public void timePickerClose() {
            }

            @Override
            public void timePickerSure(String date, String hour, String minute, String text) {
                chosen = date + " " + hour + ":" + minute + " " + text;
            }
        });
        c.show();
        ((WheelView) c.findViewById(R.id.custom_city_time_picker_day)).setSelection(1);
        c.findViewById(R.id.custom_city_time_picker_btn).performClick();
        assertEquals("2030-05-03 09:15 后天 09:15", chosen);
    }
}
