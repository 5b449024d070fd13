/*
 * Shows the user's earnings summary and links out to the daily report, monthly report, withdrawal
 * history and withdrawal application screens. onCreate binds the views first and then calls
 * getBalance. On success, getBalance stores the response's data object in balance and calls
 * showView. showView scales each amount from hundredths, fills the today and month blocks and
 * reveals the content layout. The withdrawable amount is kept in availableAmount, which gates the
 * apply button and is handed to the withdrawal screen. Coming back from that screen with result
 * code 10002 starts a fresh fetch.
 */
package com.cydavel.personal.view.activity.earn;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.widget.FundView;
import com.cydavel.personal.widget.PersonalDialogs;

/**
 * A single onClick handles every clickable view, and it dispatches on the view id.
 */
public class EarningCenterActivity extends BaseActivity implements View.OnClickListener{

    //可提现金额
    private TextView earning_center_can_price;
    //累计收益
    private TextView earning_center_cumulative;
    //已使用收益
    private TextView earning_center_use;

    //今日数据
    //今日收益
    private TextView earning_center_day_income;
    //预计增粉
    private TextView earning_center_day_expect_fans;
    //预计收益
    private TextView earning_center_day_expect_income;
    //涨粉
    private TextView earning_center_day_new_fans;
    //掉粉
    private TextView earning_center_day_loss_fans;

    //月报数据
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

    //疑问
    private TextView earning_center_doubt;
    //收益详情
    private TextView earning_center_fund;

    /**
     * Stays in its layout state until showView finishes, so a failed request or a missing data
     * object never reveals it.
     */
    private RelativeLayout earning_center_content_layout;

    /**
     * Holds the raw server value in hundredths, not the displayed figure. It stays 0 until the
     * first successful response, so tapping apply before then only shows the insufficient-balance
     * toast.
     */
    double availableAmount = 0;

    /**
     * Holds the data object from the last successful response, and only showView reads it.
     */
    private JSONObject balance;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earning_center);
        // Views must be bound before the request starts, because the success callback writes into
        // them.
        initView();
        getBalance();
    }

    private void initView() {
        earning_center_content_layout = findViewById(R.id.earning_center_content_layout);

        //疑问
        earning_center_doubt = findViewById(R.id.earning_center_doubt);
        earning_center_doubt.setOnClickListener(this);
        //返回
        findViewById(R.id.earning_center_return).setOnClickListener(this);
        //提现明细
        findViewById(R.id.earning_center_extract_detail).setOnClickListener(this);
        //可提现金额
        earning_center_can_price = findViewById(R.id.earning_center_can_price);
        //申请提现
        findViewById(R.id.earning_center_extract_btn).setOnClickListener(this);

        //累计收益
        earning_center_cumulative = findViewById(R.id.earning_center_cumulative);
        //已经使用收益
        earning_center_use = findViewById(R.id.earning_center_use);
        //收益详情
        earning_center_fund = findViewById(R.id.earning_center_fund);

        //今日收益
        findViewById(R.id.earning_center_day_more).setOnClickListener(this);
        earning_center_day_income = findViewById(R.id.earning_center_day_income);
        earning_center_day_expect_fans = findViewById(R.id.earning_center_day_expect_fans);
        earning_center_day_expect_income = findViewById(R.id.earning_center_day_expect_income);
        earning_center_day_new_fans = findViewById(R.id.earning_center_day_new_fans);
        earning_center_day_loss_fans = findViewById(R.id.earning_center_day_loss_fans);

        //月报数据
        findViewById(R.id.earning_center_month_more).setOnClickListener(this);
        earning_center_month_income = findViewById(R.id.earning_center_month_income);
        earning_center_month_expect_fans = findViewById(R.id.earning_center_month_expect_fans);
        earning_center_month_expect_income = findViewById(R.id.earning_center_month_expect_income);
        earning_center_month_new_fans = findViewById(R.id.earning_center_month_new_fans);
        earning_center_month_loss_fans = findViewById(R.id.earning_center_month_loss_fans);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.earning_center_return://返回
                finish();
                break;
            case R.id.earning_center_day_more://今日报告
                startActivity(new Intent(context, TodayReportActivity.class));
                break;
            case R.id.earning_center_extract_detail://提现明细
                startActivity(new Intent(context, ExtractDetailActivity.class));
                break;
            case R.id.earning_center_month_more://月报数据
                startActivity(new Intent(context, MonthReportActivity.class));
                break;
            case R.id.earning_center_doubt://疑问
                new FundView(context).show();
                break;
            case R.id.earning_center_extract_btn://申请提现
                // Zero or negative balances are rejected here, before the withdrawal screen is
                // opened.
                if(availableAmount <= 0){
                    ToastUtil.showToast(context,"余额不足");
                    return;
                }
                // The extra carries the unscaled amount, so 12345 is sent rather than 123.45.
                // Request code 10001 is the one onActivityResult checks for.
                startActivityForResult(new Intent(context, ApplyExtractActivity.class).putExtra("money",availableAmount),10001);
                break;
        }
    }

    /**
     * 余额详情
     */
    private void getBalance(){
        RequestCenter.getBalance(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                // The loader is stopped in all three outcomes, whichever one fires.
                Loader.stopLoading();
                // With no data, the method returns early, so balance and every view keep their
                // previous state.
                if(PyUtils.isEmpty(jsonObject.getString("data"))){
                    ToastUtil.showToast(context,"data = null");
                    return;
                }
                balance = jsonObject.getJSONObject("data");
                // showView reads the balance field, so it must run after that field is assigned.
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
        });
    }

    private void showView(){
        //可提现金额，缺失时保留上次的值
        if(!PyUtils.isEmpty(balance.getString("availableAmount"))){
            availableAmount = balance.getDouble("availableAmount");
        }
        // Amounts arrive in hundredths and are scaled before df formats them, so an
        // availableAmount of 12345 becomes 123.45.
        earning_center_can_price.setText(df.format(availableAmount * 0.01));

        //累计收益
        double a = 0;
        if(!PyUtils.isEmpty(balance.getString("grandTotal"))){
            // A missing or empty grandTotal shows as zero, while the withdrawable amount instead
            // falls back to its previous value.
            a = balance.getDouble("grandTotal");
        }
        earning_center_cumulative.setText(df.format(a * 0.01));

        //已经使用收益
        a = 0;
        if(!PyUtils.isEmpty(balance.getString("withdrawalAmount"))){
            a = balance.getDouble("withdrawalAmount");
        }
        earning_center_use.setText(df.format(a * 0.01));

        //今日收益
        if(!PyUtils.isEmpty(balance.getString("todayProfit"))){
            // This block runs only when todayProfit is present. Otherwise the five today views
            // keep whatever text they already had.
            JSONObject todayProfit = balance.getJSONObject("todayProfit");
            a = 0;
            if(!PyUtils.isEmpty(todayProfit.getString("addFanFee"))){
                a = todayProfit.getDouble("addFanFee");
            }
            earning_center_day_income.setText(df.format(a * 0.01));

            // Fan counts are shown as plain integers with no scaling, and a missing key shows 0.
            int b = 0;
            if(!PyUtils.isEmpty(todayProfit.getString("predictAddFanNum"))){
                b = todayProfit.getInteger("predictAddFanNum");
            }
            earning_center_day_expect_fans.setText(b + "");

            a = 0;
            if(!PyUtils.isEmpty(todayProfit.getString("predictAddFanFee"))){
                a = todayProfit.getDouble("predictAddFanFee");
            }
            earning_center_day_expect_income.setText(df.format(a * 0.01));

            b = 0;
            if(!PyUtils.isEmpty(todayProfit.getString("addFanNum"))){
                b = todayProfit.getInteger("addFanNum");
            }
            earning_center_day_new_fans.setText(b + "");

            b = 0;
            if(!PyUtils.isEmpty(todayProfit.getString("lossFanNum"))){
                b = todayProfit.getInteger("lossFanNum");
            }
            earning_center_day_loss_fans.setText(b + "");
        }

        //月报数据
        if(!PyUtils.isEmpty(balance.getString("monthProfit"))){
            // This follows the same rules as the today block: it runs only when monthProfit is
            // present, fees are scaled by 0.01 and counts are shown as is.
            JSONObject monthProfit = balance.getJSONObject("monthProfit");
            a = 0;
            if(!PyUtils.isEmpty(monthProfit.getString("addFanFee"))){
                a = monthProfit.getDouble("addFanFee");
            }
            earning_center_month_income.setText(df.format(a * 0.01));

            int b = 0;
            if(!PyUtils.isEmpty(monthProfit.getString("predictAddFanNum"))){
                b = monthProfit.getInteger("predictAddFanNum");
            }
            earning_center_month_expect_fans.setText(b + "");

            a = 0;
            if(!PyUtils.isEmpty(monthProfit.getString("predictAddFanFee"))){
                a = monthProfit.getDouble("predictAddFanFee");
            }
            earning_center_month_expect_income.setText(df.format(a * 0.01));

            b = 0;
            if(!PyUtils.isEmpty(monthProfit.getString("addFanNum"))){
                b = monthProfit.getInteger("addFanNum");
            }
            earning_center_month_new_fans.setText(b + "");

            b = 0;
            if(!PyUtils.isEmpty(monthProfit.getString("lossFanNum"))){
                b = monthProfit.getInteger("lossFanNum");
            }
            earning_center_month_loss_fans.setText(b + "");
        }

        // Showing the layout last means it appears only after every field has been filled.
        earning_center_content_layout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from the withdrawal screen with result 10002 refreshes the balance, and
        // the loader is shown first because getBalance's callbacks stop it. Any other result
        // leaves the screen unchanged.
        if (requestCode == 10001 && resultCode == 10002) {
            Loader.showLoading(context,getApplication());
            getBalance();
        }
    }
}
