/*
 * Shows a bottom dialog with three linked wheels for day, hour and minute, built from a JSON array
 * of days. Each day carries a date, a day label and an hourList of hours with their minute
 * strings. creatSendTimeData drops unusable days from times, then fills the day list and two
 * lookup maps. It also joins the wheels so the hour and minute wheels follow the selection above
 * them. On confirm, the three wheel positions index back into the trimmed times array to give
 * OnCityTimePickerListener the date, hour, minute and a display label.
 */
package com.cydavel.personal.widget.picker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.util.PyUtils;
import com.cydavel.personal.R;
import com.cydavel.personal.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CityTimePicker extends Dialog {
    private Context mContext;

    private JSONArray times;
    /**
     * Positions read from the wheels on each confirm; -1 until the first confirm.
     */
    private int dayIndex = -1, hourIndex = -1, minuteIndex = -1;

    /**
     * Display labels of the kept days in times order, so a day-wheel position equals an index into
     * times.
     */
    private List<String> list;
    /**
     * Maps a day label to its hour keys, each formed as label + "a" + hours.
     */
    private HashMap<String, List<String>> map;
    /**
     * Maps an hour key to that hour's minute strings.
     */
    private HashMap<String, List<String>> map2;

    private WheelView custom_city_time_picker_day;
    private WheelView custom_city_time_picker_hour;
    private WheelView custom_city_time_picker_minute;

    private OnCityTimePickerListener onTimePickerListener;

    public CityTimePicker(@NonNull Context context, JSONArray times) {
        super(context, R.style.Dialog);
        this.mContext = context;
        this.times = times;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_city_time_picker);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.PickerAnim);
        setCancelable(false);

        this.custom_city_time_picker_day = (WheelView) findViewById(R.id.custom_city_time_picker_day);
        this.custom_city_time_picker_hour = (WheelView) findViewById(R.id.custom_city_time_picker_hour);
        this.custom_city_time_picker_minute = (WheelView) findViewById(R.id.custom_city_time_picker_minute);
        this.findViewById(R.id.custom_city_time_picker_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close only notifies the listener; it does not dismiss the dialog itself.
                if (onTimePickerListener == null) return;
                onTimePickerListener.timePickerClose();
            }
        });
        findViewById(R.id.custom_city_time_picker_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onTimePickerListener == null) return;
                // Wheel positions index straight into times, from which the skipped days were
                // removed while building the wheel data.
                dayIndex = custom_city_time_picker_day.getCurrentPosition();
                hourIndex = custom_city_time_picker_hour.getCurrentPosition();
                minuteIndex = custom_city_time_picker_minute.getCurrentPosition();
                // The first entry of every wheel stands for immediate shipping
                if (dayIndex == 0 && hourIndex == 0 && minuteIndex == 0) {
                    // Fixed placeholder strings are passed for date, hour and minute in this case,
                    // with only the label carrying meaning.
                    onTimePickerListener.timePickerSure("1111-11-11", "11", "11", "今天 立即发货");
                } else {
                    // Builds the label from vehicleDay, hour and minute, e.g. vehicleDay "Fri",
                    // hours "09" and minute "30" give "Fri 09:30"; the date argument uses
                    // vehicleDate instead.
                    String s = times.getJSONObject(dayIndex).getString("vehicleDay") + " " + times.getJSONObject(dayIndex).getJSONArray("hourList").getJSONObject(hourIndex).getString("hours");
                    String dateStr = s + ":" + times.getJSONObject(dayIndex).getJSONArray("hourList").getJSONObject(hourIndex).getJSONArray("minutes").getString(minuteIndex);
                    onTimePickerListener.timePickerSure(times.getJSONObject(dayIndex).getString("vehicleDate"), times.getJSONObject(dayIndex).getJSONArray("hourList").getJSONObject(hourIndex).getString("hours"),
                            times.getJSONObject(dayIndex).getJSONArray("hourList").getJSONObject(hourIndex).getJSONArray("minutes").getString(minuteIndex), dateStr);
                }
            }
        });
        creatSendTimeData();
    }

    private void creatSendTimeData() {

        // With no days the wheels get no adapter or data.
        if (times == null) return;
        map = new HashMap<>();
        map2 = new HashMap<>();
        list = new ArrayList<>();

        for (int i = 0; i < times.size(); i++) {
            JSONObject object = times.getJSONObject(i);
            String str = object.getString("vehicleDate");
            JSONArray array = object.getJSONArray("hourList");
            // Days whose date is missing, the literal "null", or that have no hours are left out
            // of the wheels and removed from times, so wheel positions still index times.
            if (TextUtils.isEmpty(str) || str.equals("null") || array.size() == 0) {
                // i-- makes the loop revisit the same index, which now holds the next day; e.g.
                // with [A, empty, B], removing index 1 moves B there and B is still processed.
                times.remove(i--);
                continue;
            }

            // The day label is derived from vehicleDate through PyUtils and keys both maps, so two
            // days with the same label share one map entry.
            String dateStr = PyUtils.getDateToString(PyUtils.dateToStamp(str), str);

            List<String> list0 = new ArrayList<>();
            for (int j = 0; j < array.size(); j++) {
                JSONObject object2 = array.getJSONObject(j);
                String time1 = object2.getString("hours");
                // The key joins label and hour with "a", so the same hour under different days
                // gets its own minute list in map2.
                list0.add(dateStr + "a" + time1);

                JSONArray array2 = object2.getJSONArray("minutes");
                List<String> list2 = new ArrayList<>();
                for (int k = 0; k < array2.size(); k++) {
                    list2.add(array2.getString(k));
                }
                map2.put(dateStr + "a" + object2.getString("hours"), list2);
            }

            map.put(dateStr, list0);
            list.add(dateStr);
        }

        // Every wheel gets the same adapter, skin, five visible rows and style, starting at
        // position 0.
        setWheelView(custom_city_time_picker_day);
        setWheelView(custom_city_time_picker_hour);
        setWheelView(custom_city_time_picker_minute);

        custom_city_time_picker_day.setWheelData(list);
        // Initial hour and minute data follow the first day and its first hour, since both
        // selections are 0 at this point.
        custom_city_time_picker_hour.setWheelData(map.get(list.get(custom_city_time_picker_day.getSelection())));
        // join and joinDatas link parent to child so the child's data is looked up by the parent's
        // selected entry; the hour keys stored in map are exactly map2's keys.
        custom_city_time_picker_day.join(custom_city_time_picker_hour);
        custom_city_time_picker_day.joinDatas(map);
        custom_city_time_picker_minute.setWheelData(map2.get(map.get(list.get(custom_city_time_picker_day.getSelection())).get(custom_city_time_picker_hour.getSelection())));
        custom_city_time_picker_hour.join(custom_city_time_picker_minute);
        custom_city_time_picker_hour.joinDatas(map2);
    }

    private void setWheelView(WheelView wheelView) {
        wheelView.setWheelAdapter(new ArrayWheelAdapter(mContext));
        wheelView.setSkin(WheelView.Skin.Holo);
        wheelView.setSelection(0);
        wheelView.setWheelSize(5);
        wheelView.setStyle(getWheelViewStyle());
    }

    private WheelView.WheelViewStyle getWheelViewStyle() {
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        // Selected and normal text share one size; only color marks the selection, with a light
        // holo border.
        style.selectedTextSize = 14;
        style.textSize = 14;
        style.selectedTextColor = Color.parseColor("#333333");
        style.textColor = Color.parseColor("#999999");
        style.holoBorderColor = Color.parseColor("#dedede");
        return style;
    }

    public interface OnCityTimePickerListener {
        void timePickerClose();

        /**
         * vehicleDate, vehicleHour and vehicleMin come straight from times; dateStr is the
         * readable label.
         */
        void timePickerSure(String vehicleDate, String vehicleHour, String vehicleMin, String dateStr);
    }

    public void setOnTimePickerListener(OnCityTimePickerListener onTimePickerListener) {
        this.onTimePickerListener = onTimePickerListener;
    }
}
