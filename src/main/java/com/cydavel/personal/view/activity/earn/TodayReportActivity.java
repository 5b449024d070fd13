/*
 * Shows one day's earnings and fan-count report, starting with today and querying again whenever
 * the user picks another date. onCreate builds the views and the date picker, then todayReport
 * sends showDate to RequestCenter. Its success callback stores the response's data object in the
 * data field, and showView copies that object's fields into the text views. showDate is the shared
 * state: initView sets it to today, the picker callback overwrites it before each new request, and
 * the date label always mirrors it.
 */
package com.cydavel.personal.view.activity.earn;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.widget.PersonalDialogs;
import com.cydavel.personal.widget.picker.date.CustomDatePicker;
import com.cydavel.personal.widget.picker.date.DateFormatUtils;

public class TodayReportActivity extends BaseActivity {

    private NavigationBarView today_report_bar;

    private TextView today_report_date;
    private TextView earning_center_day_income;
    private TextView earning_center_day_expect_fans;
    private TextView earning_center_day_expect_income;
    private TextView earning_center_day_new_fans;
    private TextView earning_center_day_loss_fans;

    /**
     * Holds the latest report object; when it is null, showView writes zeros instead of reading
     * fields.
     */
    private JSONObject data;
    private String currentDate;
    /**
     * The date sent with each request and shown on the label; currentDate keeps the launch-day
     * value and is not changed afterwards.
     */
    private String showDate;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_report);
        // initView must run first because it sets showDate and finds the text views the response
        // fills; this first request shows no loading overlay, although its callbacks still call
        // stopLoading.
        initView();
        todayReport();
    }

    private void initView() {
        today_report_bar = findViewById(R.id.today_report_bar);
        today_report_bar.setTitle("日报数据");
        today_report_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        today_report_date = findViewById(R.id.today_report_date);
        today_report_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker on the date currently shown rather than on today.
                mDatePicker.show(showDate);
            }
        });

        // Formatted with the same long2Str call the picker callback uses, so the first label and
        // later labels share one format.
        currentDate = DateFormatUtils.long2Str(System.currentTimeMillis(), false);
        showDate = currentDate;
        today_report_date.setText(showDate);

        earning_center_day_income = findViewById(R.id.earning_center_day_income);
        earning_center_day_expect_fans = findViewById(R.id.earning_center_day_expect_fans);
        earning_center_day_expect_income = findViewById(R.id.earning_center_day_expect_income);
        earning_center_day_new_fans = findViewById(R.id.earning_center_day_new_fans);
        earning_center_day_loss_fans = findViewById(R.id.earning_center_day_loss_fans);

        // mDatePicker stays null until this call, and the label's click listener relies on it
        // being set.
        initDatePicker();
    }

    private CustomDatePicker mDatePicker;

    private void initDatePicker() {
        // The selectable range runs from 2010-01-01 to the moment the picker is created, so a
        // screen left open past midnight still caps at that earlier time.
        long beginTimestamp = DateFormatUtils.str2Long("2010-01-01", false);
        long endTimestamp = System.currentTimeMillis();

        mDatePicker = new CustomDatePicker(context, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                String dates = DateFormatUtils.long2Str(timestamp, false);
                showDate = dates;
                today_report_date.setText(showDate);
                // The overlay is shown before the request, and every todayReport callback stops
                // it.
                Loader.showLoading(context, getApplication());
                todayReport();
            }
        }, beginTimestamp, endTimestamp);
        mDatePicker.setCancelable(false);
        mDatePicker.setCanShowPreciseTime(true, false);
        mDatePicker.setScrollLoop(false);
        mDatePicker.setCanShowAnim(false);
    }

    private void todayReport() {
        RequestCenter.todayReport(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The response is parsed again from its string form, so responseObj's toString
                // must produce the JSON text.
                JSONObject responseData = JSONObject.parseObject(responseObj.toString());
                Loader.stopLoading();
                if (PyUtils.isEmpty(responseData.getString("data"))) {
                    data = null;
                }
                data = responseData.getJSONObject("data");
                showView();
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                Loader.stopLoading();
                // Only a toast is shown, so the views keep the figures from the previously loaded
                // date.
                ToastUtil.showToast(context, failuer.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        }, showDate);
    }

    private void showView() {
        if (data != null) {
            double addFanFeeD = 0.00;
            int predictAddFanNumI = 0;
            double predictAddFanFeeD = 0.00;
            int addFanNumI = 0;
            int lossFanNumI = 0;
            // Each field is read only when its string form is non-empty; otherwise it keeps its
            // default of 0, so a missing or blank field shows 0 or 0.00 instead of failing on
            // unboxing.
            if (!PyUtils.isEmpty(data.getString("addFanFee"))) {
                addFanFeeD = data.getDouble("addFanFee");
            }
            // Fee values are multiplied by 0.01 before df formats them; for example, an addFanFee
            // of 1234 becomes 12.34.
            earning_center_day_income.setText(df.format(addFanFeeD * 0.01));

            if (!PyUtils.isEmpty(data.getString("predictAddFanNum"))) {
                predictAddFanNumI = data.getInteger("predictAddFanNum");
            }
            earning_center_day_expect_fans.setText(predictAddFanNumI + "");

            if (!PyUtils.isEmpty(data.getString("predictAddFanFee"))) {
                predictAddFanFeeD = data.getDouble("predictAddFanFee");
            }
            earning_center_day_expect_income.setText(df.format(predictAddFanFeeD * 0.01));

            if (!PyUtils.isEmpty(data.getString("addFanNum"))) {
                addFanNumI = data.getInteger("addFanNum");
            }
            earning_center_day_new_fans.setText(addFanNumI + "");

            if (!PyUtils.isEmpty(data.getString("lossFanNum"))) {
                lossFanNumI = data.getInteger("lossFanNum");
            }
            earning_center_day_loss_fans.setText(lossFanNumI + "");
        } else {
            // Null data writes zero text into all five views so that figures from an earlier date
            // do not remain on screen.
            earning_center_day_income.setText("0.00");
            earning_center_day_expect_fans.setText("0");
            earning_center_day_expect_income.setText("0.00");
            earning_center_day_new_fans.setText("0");
            earning_center_day_loss_fans.setText("0");
        }

    }
}
