/*
 * Runs a bottom dialog with up to five NumberPicker columns for choosing a moment between a begin
 * time and an end time, returned as milliseconds. mSelectedTime is the only state: each column
 * change writes one field into it, clampSelected pulls it back into [begin, end], and
 * updatePickers recomputes every column's range from it, top down. The content is built in the
 * constructor, so setters work before show(String), which parses the initial value and shows the
 * dialog.
 */
package com.cydavel.personal.widget.picker.date;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;

import com.cydavel.personal.R;

import java.util.Calendar;

/**
 * 日期选择弹窗：在 [开始, 结束] 时间范围内选择年月、年月日或年月日时分，
 * 确定后以毫秒时间戳回调。setCanShowPreciseTime 决定显示到哪一级。
 */
public class CustomDatePicker extends Dialog implements View.OnClickListener, NumberPicker.OnValueChangeListener {

    /**
     * Receives the chosen time with seconds and milliseconds zeroed, and with hidden lower fields
     * zeroed as well.
     */
    public interface Callback {
        void onTimeSelected(long timestamp);
    }

    private final Callback mCallback;
    private final Calendar mBeginTime;
    private final Calendar mEndTime;
    /**
     * Starts at the end time, and after each change it is kept within [mBeginTime, mEndTime].
     */
    private final Calendar mSelectedTime;

    private final NumberPicker mYearPicker, mMonthPicker, mDayPicker, mHourPicker, mMinutePicker;

    private boolean mCanShowDay = true;// 是否显示日
    private boolean mCanShowTime = false;// 是否显示时分
    private boolean mScrollLoop = true;// 是否循环滚动

    /**
     * @param context        上下文
     * @param callback       选择结果回调
     * @param beginTimestamp 可选的最早时间（毫秒）
     * @param endTimestamp   可选的最晚时间（毫秒），早于开始时间时取开始时间
     */
    public CustomDatePicker(Context context, Callback callback, long beginTimestamp, long endTimestamp) {
        super(context, R.style.Dialog);
        mCallback = callback;
        mBeginTime = Calendar.getInstance();
        mBeginTime.setTimeInMillis(beginTimestamp);
        mEndTime = Calendar.getInstance();
        mEndTime.setTimeInMillis(Math.max(beginTimestamp, endTimestamp));
        mSelectedTime = Calendar.getInstance();
        mSelectedTime.setTimeInMillis(mEndTime.getTimeInMillis());

        setContentView(R.layout.custom_date_picker);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        findViewById(R.id.custom_date_picker_cancel).setOnClickListener(this);
        findViewById(R.id.custom_date_picker_sure).setOnClickListener(this);
        mYearPicker = initPicker(R.id.custom_date_picker_year, "年");
        mMonthPicker = initPicker(R.id.custom_date_picker_month, "月");
        mDayPicker = initPicker(R.id.custom_date_picker_day, "日");
        mHourPicker = initPicker(R.id.custom_date_picker_hour, "时");
        mMinutePicker = initPicker(R.id.custom_date_picker_minute, "分");
        // By default, year, month and day are shown, without hours and minutes.
        setCanShowPreciseTime(true, false);
    }

    private NumberPicker initPicker(int id, final String unit) {
        NumberPicker picker = (NumberPicker) findViewById(id);
        // Keeps the inner text field from taking focus, so values change only by scrolling.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Pads every unit except the year to two digits and appends the unit, e.g. 7 with
                // 月 becomes 07月.
                return (value < 10 && !"年".equals(unit) ? "0" + value : String.valueOf(value)) + unit;
            }
        });
        picker.setOnValueChangedListener(this);
        return picker;
    }

    /**
     * 显示到哪一级
     *
     * @param canShowDay  是否显示日（false 时只选年月，回调该月 1 日）
     * @param canShowTime 是否显示时分（需显示日）
     */
    public void setCanShowPreciseTime(boolean canShowDay, boolean canShowTime) {
        mCanShowDay = canShowDay;
        // Hours and minutes are shown only together with the day. Hidden columns keep their
        // values, but selectedTimestamp zeroes them.
        mCanShowTime = canShowDay && canShowTime;
        mDayPicker.setVisibility(mCanShowDay ? View.VISIBLE : View.GONE);
        mHourPicker.setVisibility(mCanShowTime ? View.VISIBLE : View.GONE);
        mMinutePicker.setVisibility(mCanShowTime ? View.VISIBLE : View.GONE);
    }

    /**
     * 滚动到头后是否从另一头接着滚
     */
    public void setScrollLoop(boolean canLoop) {
        mScrollLoop = canLoop;
        // Re-applies the ranges so the new wrap setting reaches every column.
        updatePickers();
    }

    /**
     * 弹出与收起是否有动画
     */
    public void setCanShowAnim(boolean canShowAnim) {
        Window window = getWindow();
        if (window != null) {
            // 0 means no window animation.
            window.setWindowAnimations(canShowAnim ? R.style.PickerAnim : 0);
        }
    }

    /**
     * 显示并选中给定日期
     *
     * @param dateStr "yyyy-MM-dd"，显示时分时为 "yyyy-MM-dd HH:mm"；无法解析时选中最晚时间
     */
    public void show(String dateStr) {
        // Parses with the pattern that matches the visible columns; a result of 0 means parsing
        // failed.
        long time = DateFormatUtils.str2Long(dateStr, mCanShowTime);
        if (time == 0) {
            // 只到日的字符串在显示时分时也接受
            time = DateFormatUtils.str2Long(dateStr, false);
        }
        // Falls back to the end time, which is also the picker's starting value.
        if (time == 0) {
            time = mEndTime.getTimeInMillis();
        }
        mSelectedTime.setTimeInMillis(time);
        // A parsed time outside the range moves to the nearer boundary before the columns are
        // filled.
        clampSelected();
        updatePickers();
        show();
    }

    @Override
    public void onClick(View v) {
        // Cancel and confirm both dismiss the dialog; only confirm, with a callback set, reports
        // the time.
        if (v.getId() == R.id.custom_date_picker_sure && mCallback != null) {
            mCallback.onTimeSelected(selectedTimestamp());
        }
        dismiss();
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        if (picker == mYearPicker) {
            setField(Calendar.YEAR, newVal);
        } else if (picker == mMonthPicker) {
            // The month column shows 1..12, while Calendar.MONTH is 0-based.
            setField(Calendar.MONTH, newVal - 1);
        } else if (picker == mDayPicker) {
            mSelectedTime.set(Calendar.DAY_OF_MONTH, newVal);
        } else if (picker == mHourPicker) {
            mSelectedTime.set(Calendar.HOUR_OF_DAY, newVal);
        } else if (picker == mMinutePicker) {
            mSelectedTime.set(Calendar.MINUTE, newVal);
        }
        // Clamping here catches values pushed out of range by a higher column. With end
        // 2024-03-10, changing the year of 2023-06-15 to 2024 gives 2024-06-15, which is clamped
        // to 2024-03-10.
        clampSelected();
        updatePickers();
    }

    /**
     * 改年或月时，日保持不变但不超过该月天数
     */
    private void setField(int field, int value) {
        int day = mSelectedTime.get(Calendar.DAY_OF_MONTH);
        // The day is parked at 1 so the month change cannot overflow. Otherwise 31 January moved
        // to February would land in March; this way it becomes 28 or 29 February.
        mSelectedTime.set(Calendar.DAY_OF_MONTH, 1);
        mSelectedTime.set(field, value);
        mSelectedTime.set(Calendar.DAY_OF_MONTH, Math.min(day, mSelectedTime.getActualMaximum(Calendar.DAY_OF_MONTH)));
    }

    /**
     * The whole begin and end instants are copied, seconds included; selectedTimestamp zeroes the
     * seconds later.
     */
    private void clampSelected() {
        if (mSelectedTime.before(mBeginTime)) {
            mSelectedTime.setTimeInMillis(mBeginTime.getTimeInMillis());
        }
        if (mSelectedTime.after(mEndTime)) {
            mSelectedTime.setTimeInMillis(mEndTime.getTimeInMillis());
        }
    }

    /**
     * 各列的范围受开始、结束时间限制，并显示当前选择
     */
    private void updatePickers() {
        int year = mSelectedTime.get(Calendar.YEAR);
        int month = mSelectedTime.get(Calendar.MONTH) + 1;
        int day = mSelectedTime.get(Calendar.DAY_OF_MONTH);
        int hour = mSelectedTime.get(Calendar.HOUR_OF_DAY);

        // Ranges narrow level by level. The month is limited only in the begin or end year, the
        // day only in a boundary month of a boundary year, and so on. With begin 2023-11-20, a
        // later end year and 2023-11-25 selected, months run 11..12 and days 20..30.
        setRange(mYearPicker, mBeginTime.get(Calendar.YEAR), mEndTime.get(Calendar.YEAR), year);

        boolean beginYear = year == mBeginTime.get(Calendar.YEAR);
        boolean endYear = year == mEndTime.get(Calendar.YEAR);
        setRange(mMonthPicker,
                beginYear ? mBeginTime.get(Calendar.MONTH) + 1 : 1,
                endYear ? mEndTime.get(Calendar.MONTH) + 1 : 12, month);

        boolean beginMonth = beginYear && month == mBeginTime.get(Calendar.MONTH) + 1;
        boolean endMonth = endYear && month == mEndTime.get(Calendar.MONTH) + 1;
        setRange(mDayPicker,
                beginMonth ? mBeginTime.get(Calendar.DAY_OF_MONTH) : 1,
                endMonth ? mEndTime.get(Calendar.DAY_OF_MONTH) : mSelectedTime.getActualMaximum(Calendar.DAY_OF_MONTH), day);

        boolean beginDay = beginMonth && day == mBeginTime.get(Calendar.DAY_OF_MONTH);
        boolean endDay = endMonth && day == mEndTime.get(Calendar.DAY_OF_MONTH);
        setRange(mHourPicker,
                beginDay ? mBeginTime.get(Calendar.HOUR_OF_DAY) : 0,
                endDay ? mEndTime.get(Calendar.HOUR_OF_DAY) : 23, hour);

        boolean beginHour = beginDay && hour == mBeginTime.get(Calendar.HOUR_OF_DAY);
        boolean endHour = endDay && hour == mEndTime.get(Calendar.HOUR_OF_DAY);
        setRange(mMinutePicker,
                beginHour ? mBeginTime.get(Calendar.MINUTE) : 0,
                endHour ? mEndTime.get(Calendar.MINUTE) : 59, mSelectedTime.get(Calendar.MINUTE));
    }

    /**
     * Sets the bounds, then sets the value clamped into them: 31 with a range of 1..30 shows 30.
     */
    private void setRange(NumberPicker picker, int min, int max, int value) {
        // 先放宽再收紧，避免新旧范围不相交时出错
        picker.setMinValue(Math.min(min, picker.getMinValue()));
        picker.setMaxValue(Math.max(max, picker.getMaxValue()));
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(Math.max(min, Math.min(max, value)));
        // 范围只有一个值时不循环
        picker.setWrapSelectorWheel(mScrollLoop && max > min);
    }

    /**
     * 选中的时间戳：不显示时分时为当天 0 点，不显示日时为当月 1 日 0 点
     */
    private long selectedTimestamp() {
        // Works on a copy, so hidden fields are zeroed without changing mSelectedTime.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mSelectedTime.getTimeInMillis());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (!mCanShowTime) {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
        }
        if (!mCanShowDay) {
            // With only year and month shown, the result is the first of the month at 0:00.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar.getTimeInMillis();
    }
}
