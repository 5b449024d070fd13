/*
 * Shows a bottom-anchored, full-width, non-cancelable dialog with two linked wheels, one of days
 * and one of time slots, built from a JSON array whose entries each carry a vehicleDate and a
 * vehicleTime list. onCreate inflates the layout, then initView binds the wheels and buttons, then
 * creatSendTimeData filters the array in place and fills both wheels. The day wheel is joined to
 * the hour wheel through a map from each formatted day label to that day's slots. Confirming reads
 * the chosen entry back from the filtered array by wheel positions and hands it to the listener.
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
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TimePicker extends Dialog {

    private Context mContext;
    /**
     * The confirm handler reads entries from this array, and creatSendTimeData edits it in place,
     * so the caller's own array loses the entries that are skipped.
     */
    private JSONArray times;

    public TimePicker(@NonNull Context context, JSONArray times) {
        super(context, R.style.Dialog);
        mContext = context;
        this.times=times;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_time_picker);
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
        window.setWindowAnimations(R.style.PickerAnim);
        // Neither button dismisses the dialog itself, so with cancel off it stays open until the
        // listener closes it.
        setCancelable(false);
        // Must run before creatSendTimeData, which uses the wheel fields found here.
        initView();
        creatSendTimeData();
    }

    private void initView() {
        custom_time_picker_day = (WheelView) findViewById(R.id.custom_time_picker_day);
        custom_time_picker_hour = (WheelView) findViewById(R.id.custom_time_picker_hour);
        findViewById(R.id.custom_time_picker_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTimePickerListener == null) {
                    return;
                }
                onTimePickerListener.timePickerClose();
            }
        });
        findViewById(R.id.custom_time_picker_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTimePickerListener == null) {
                    return;
                }
                // The day wheel position is used directly as an index into times, which holds only
                // the days the wheel shows.
                JSONObject time = times.getJSONObject(custom_time_picker_day.getCurrentPosition());
                String vehicleDate=time.getString("vehicleDate");
                // The hour position indexes the raw vehicleTime array directly. This works because
                // each day's wheel slots are copied from that same array in the same order.
                String vehicleTime=time.getJSONArray("vehicleTime").getString(custom_time_picker_hour.getCurrentPosition());
                // The display string is the date, formatted the same way as the day wheel labels,
                // then one space, then the slot. The first two listener arguments stay as the raw
                // JSON values.
                String vehicleTimeString=PyUtils.getDateToString(PyUtils.dateToStamp(vehicleDate),vehicleDate)+" "+vehicleTime;
                onTimePickerListener.timePickerSure(vehicleDate,vehicleTime,vehicleTimeString);
            }
        });
    }

    private WheelView custom_time_picker_day,custom_time_picker_hour;
    /**
     * list holds the formatted day labels in wheel order, and map links each label to its slots.
     */
    private List<String> list;
    private HashMap<String, List<String>> map;

    private void creatSendTimeData() {
        if (times == null) {
            return;
        }
        map = new HashMap<>();
        list = new ArrayList<>();
        for (int i = 0; i < times.size(); i++) {
            JSONObject time = times.getJSONObject(i);
            String vehicleDate=time.getString("vehicleDate");
            JSONArray vehicleTimes=time.getJSONArray("vehicleTime");
            // Skips entries with no date, a literal "null" date, or no slots, so they never appear
            // on the day wheel.
            // They are also removed from times, so the day wheel position still indexes times.
            if(TextUtils.isEmpty(vehicleDate) || vehicleDate.equals("null") || vehicleTimes.size()==0){ times.remove(i--); continue;}
            // The formatted date is both the wheel label and the map key, so duplicates are judged
            // after formatting, not on the raw strings.
            vehicleDate= PyUtils.getDateToString(PyUtils.dateToStamp(vehicleDate),vehicleDate);
            if(map.containsKey(vehicleDate)){ times.remove(i--); continue;}
            // This local list shadows the field times, so the loop below fills the local list
            // while the removals above act on the field.
            List<String> times=new ArrayList<>();
            for(int j=0;j<vehicleTimes.size();j++){
                times.add(vehicleTimes.getString(j));
            }
            // If two entries reformat to the same date, only the first one is kept, in map, list
            // and times alike.
            map.put(vehicleDate,times);
            list.add(vehicleDate);
        }

        setWheelView(custom_time_picker_day);
        custom_time_picker_day.setWheelData(list);

        setWheelView(custom_time_picker_hour);
        // setSelection(0) in setWheelView makes this selection the first day, so the hour wheel
        // starts with the first day's slots.
        custom_time_picker_hour.setWheelData(map.get(list.get(custom_time_picker_day.getSelection())));

        // Joining with the map lets the wheel swap the hour wheel's data for the map entry of the
        // newly selected day label whenever the day changes.
        custom_time_picker_day.join(custom_time_picker_hour);
        custom_time_picker_day.joinDatas(map);
    }

    private void setWheelView(WheelView wheelView) {
        ArrayWheelAdapter adapter = new ArrayWheelAdapter(mContext);
        wheelView.setWheelAdapter(adapter);
        wheelView.setSkin(WheelView.Skin.Holo);
        wheelView.setSelection(0);
        // Five rows are visible at once on each wheel.
        wheelView.setWheelSize(5);
        WheelView.WheelViewStyle style = getWheelViewStyle();
        wheelView.setStyle(style);
    }

    private WheelView.WheelViewStyle getWheelViewStyle() {
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.selectedTextSize = 14;
        style.textSize = 14;
        style.selectedTextColor = Color.parseColor("#333333");
        style.textColor = Color.parseColor("#999999");
        style.holoBorderColor = Color.parseColor("#dedede");
        return style;
    }

    private OnTimePickerListener onTimePickerListener;

    public void setOnTimePickerListener(OnTimePickerListener onTimePickerListener) {
        this.onTimePickerListener = onTimePickerListener;
    }

    /**
     * The close button calls timePickerClose. The confirm button calls timePickerSure with the raw
     * date, the raw slot and the combined display string.
     */
    public interface OnTimePickerListener {
        void timePickerClose();
        void timePickerSure(String date, String time, String est_delivery_time);
    }

}
