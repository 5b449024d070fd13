/*
 * Shows one month's income and fan figures, with a date picker for choosing the month. initView
 * binds the views and sets the label to the current month, then builds the picker. onCreate then
 * calls monthReport for that month. Each pick from the picker updates showDate and the label,
 * shows the loader and calls monthReport again. monthReport sends showDate with its last three
 * characters dropped, stores the returned object in data and calls showView. showView either
 * formats the figures or resets them all to zero when data is null.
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

public class MonthReportActivity extends BaseActivity {

    private NavigationBarView today_report_bar;
    private TextView month_report_date;

    //月收益
    private TextView earning_center_month_income;
    //预计增粉
    private TextView earning_center_month_expect_fans;
    //预计收益
    private TextView earning_center_month_expect_income;
    //涨粉
    private TextView earning_center_month_new_fans;
    //掉粉
    private TextView earning_center_month_loss_fans;

    //日期控件
    private CustomDatePicker mDatePicker;
    /**
     * Assigned once in initView, while showDate follows the user's selection.
     */
    private String currentDate;
    private String showDate;

    /**
     * The latest month report object. It is null when none came back, and showView then shows
     * zeros.
     */
    private JSONObject data;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_month_report);
        initView();
        monthReport();
    }

    private void initView() {
        today_report_bar = findViewById(R.id.today_report_bar);
        today_report_bar.setTitle("月报数据");
        today_report_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }
            @Override
            public void onRightClick() {

            }
        });
        month_report_date = findViewById(R.id.month_report_date);
        month_report_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens at the current selection. mDatePicker is created at the end of
                // initView, so it exists before any click can arrive.
                mDatePicker.show(showDate);
            }
        });
        currentDate = DateFormatUtils.long2Str(System.currentTimeMillis(), false);
        showDate = currentDate;
        // Dropping the last three characters removes a day part such as "-05", so the label and
        // the request both use only the month.
        month_report_date.setText(showDate.substring(0,showDate.length() - 3));

        //月收益
        earning_center_month_income = findViewById(R.id.earning_center_month_income);
        earning_center_month_expect_fans = findViewById(R.id.earning_center_month_expect_fans);
        earning_center_month_expect_income = findViewById(R.id.earning_center_month_expect_income);
        earning_center_month_new_fans = findViewById(R.id.earning_center_month_new_fans);
        earning_center_month_loss_fans = findViewById(R.id.earning_center_month_loss_fans);

        initDatePicker();
    }

    private void initDatePicker() {
        // Dates can be picked from a fixed start up to the moment the picker is built.
        long beginTimestamp = DateFormatUtils.str2Long("2010-01-01", false);
        long endTimestamp = System.currentTimeMillis();
        mDatePicker = new CustomDatePicker(context, new CustomDatePicker.Callback() {

            @Override
            public void onTimeSelected(long timestamp){
                String now = DateFormatUtils.long2Str(timestamp, false);
                // Each selection updates the label and shows the loader before refetching, because
                // monthReport's callbacks always stop the loader.
                showDate = now;
                month_report_date.setText(showDate.substring(0,showDate.length() - 3));
                Loader.showLoading(context,getApplication());
                monthReport();
            }
        }, beginTimestamp, endTimestamp);
        // 不允许点击屏幕或物理返回键关闭
        mDatePicker.setCancelable(false);
        // 不显示时和分
        mDatePicker.setCanShowPreciseTime(false, false);
        // 不允许循环滚动
        mDatePicker.setScrollLoop(false);
        // 不允许滚动动画
        mDatePicker.setCanShowAnim(false);
    }

    private void monthReport(){
        // The month sent is derived from showDate at call time, so it always matches the label.
        RequestCenter.monthReport(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                // The loader is stopped in every outcome, including the first load from onCreate.
                Loader.stopLoading();
                if(PyUtils.isEmpty(jsonObject.getString("data"))){
                    data = null;
                }
                data = jsonObject.getJSONObject("data");
                showView();
            }

            @Override
            public void onFailure(OkHttpException failuerException) {
                Loader.stopLoading();
                ToastUtil.showToast(context,failuerException.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        },showDate.substring(0,showDate.length() - 3));
    }

    private void showView(){
        // A null data object sends control to the else branch, so the previous month's figures
        // never stay on screen.
        if(data != null){
            //月收益
            double a = 0;
            if(!PyUtils.isEmpty(data.getString("addFanFee"))){
                a = data.getDouble("addFanFee");
            }
            // Fees arrive in hundredths and are scaled before df formats them, so 12345 becomes
            // 123.45.
            earning_center_month_income.setText(df.format(a * 0.01));

            int b = 0;
            // Counts are shown unscaled, and a missing or empty key shows 0.
            if(!PyUtils.isEmpty(data.getString("predictAddFanNum"))){
                b = data.getInteger("predictAddFanNum");
            }
            earning_center_month_expect_fans.setText(b + "");

            a = 0;
            if(!PyUtils.isEmpty(data.getString("predictAddFanFee"))){
                a = data.getDouble("predictAddFanFee");
            }
            earning_center_month_expect_income.setText(df.format(a * 0.01));

            b = 0;
            if(!PyUtils.isEmpty(data.getString("addFanNum"))){
                b = data.getInteger("addFanNum");
            }
            earning_center_month_new_fans.setText(b + "");

            b = 0;
            if(!PyUtils.isEmpty(data.getString("lossFanNum"))){
                b = data.getInteger("lossFanNum");
            }
            earning_center_month_loss_fans.setText(b + "");
        }else{
            // These zero texts are written directly and do not go through df.
            earning_center_month_income.setText("0.00");
            earning_center_month_expect_fans.setText("0");
            earning_center_month_expect_income.setText("0.00");
            earning_center_month_new_fans.setText("0");
            earning_center_month_loss_fans.setText("0");
        }
    }
}
