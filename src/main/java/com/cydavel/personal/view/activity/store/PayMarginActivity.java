/*
 * Lets the user pay a security margin for a store. On creation it loads the margin rule and shows
 * its amount, then loads the usable coupons and reveals the content layout. The coupon picker and
 * the two pay-method rows update couponId, couponPrice and payType, which setPriceText and
 * setImage render. The pay button sends the rule id, coupon and pay way. The server either answers
 * SUCC, which is treated as already paid, or returns a payload that goes to the WeChat or Alipay
 * wrapper. Every success path ends in paySuccess, which hands result code 10002 with isRefresh
 * true back to the caller.
 */
package com.cydavel.personal.view.activity.store;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.http.request.RequestParams;
import com.cydavel.core.pay.alipay.Alipay;
import com.cydavel.core.pay.weixin.WXPay;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.widget.PersonalDialogs;
import com.cydavel.personal.widget.picker.CouponPickerView;

@SuppressWarnings("all")
public class PayMarginActivity extends BaseActivity implements View.OnClickListener{

    private NavigationBarView pay_margin_bar;
    private LinearLayout pay_margin_content_layout;
    private TextView pay_margin_price;
    private TextView pay_margin_coupon_select_text;
    private TextView pay_margin_pay_price;
    private ImageView pay_margin_wechat_img;
    private ImageView pay_margin_ali_img;

    /**
     * Null until the user taps a pay-method row, and only ever set to WECHATPAY or ALIPAY;
     * payMargin refuses to start while it is empty.
     */
    private String payType;
    /**
     * These values are sent to the server as payWay and also serve as switch case labels in
     * payMargin. That compiles because they are final fields initialized with literals.
     */
    private final String WECHATPAY = "WeChatPay";
    private final String ALIPAY = "AliPay";
    /**
     * Stays empty until a coupon is picked, and is sent unchanged as couponId in payMargin.
     */
    private String couponId = "";
    /**
     * Same units as marginAmount, which the display multiplies by 0.01 to get yuan; 0 means no
     * discount.
     */
    private double couponPrice = 0;

    /**
     * Null until marginCoupon succeeds, and an empty array when the server returns no data.
     */
    private JSONArray coupons;
    /**
     * Set only when marginRule succeeds; the coupon picker, setPriceText and payMargin all read
     * marginAmount or marginRuleId from it.
     */
    private JSONObject ruleData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_margin);

        initView();
        // marginRule calls marginCoupon on success, so coupons are only requested once the rule is
        // known.
        marginRule();
    }

    private void initView() {
        pay_margin_bar = (NavigationBarView) findViewById(R.id.pay_margin_bar);
        pay_margin_bar.setTitle("安全保证金");
        pay_margin_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                // Back always reports isRefresh true with code 10002, the same result a successful
                // payment sends.
                closeActivity(true);
            }

            @Override
            public void onRightClick() {

            }
        });

        pay_margin_content_layout = (LinearLayout) findViewById(R.id.pay_margin_content_layout);
        pay_margin_price = (TextView) findViewById(R.id.pay_margin_price);
        findViewById(R.id.pay_margin_coupon_layout).setOnClickListener(this);
        pay_margin_coupon_select_text = (TextView) findViewById(R.id.pay_margin_coupon_select_text);
        pay_margin_pay_price = (TextView) findViewById(R.id.pay_margin_pay_price);

        pay_margin_wechat_img = (ImageView) findViewById(R.id.pay_margin_wechat_img);
        pay_margin_ali_img = (ImageView) findViewById(R.id.pay_margin_ali_img);
        findViewById(R.id.pay_margin_wechat_layout).setOnClickListener(this);
        findViewById(R.id.pay_margin_ali_layout).setOnClickListener(this);
        findViewById(R.id.pay_margin_btn).setOnClickListener(this);
        // payType is still null here, so both pay icons start unselected.
        setImage();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.pay_margin_coupon_layout:
                // Taps before both requests finish, or when there are no coupons, do nothing.
                if(ruleData == null || coupons == null || coupons.size() <= 0){
                    break;
                }
                CouponPickerView pickerView = new CouponPickerView(context, coupons, ruleData.getDouble("marginAmount"), new CouponPickerView.OnCouponPickerListener() {
                    @Override
                    public void clickCoupon(String couponId, double couponPrice) {
                        PayMarginActivity.this.couponId = couponId;
                        PayMarginActivity.this.couponPrice = couponPrice;
                        // Recomputes the total and the coupon label from the newly chosen
                        // discount.
                        setPriceText();
                    }
                });
                pickerView.show();
                break;
            case R.id.pay_margin_wechat_layout:
                payType = WECHATPAY;
                setImage();
                break;
            case R.id.pay_margin_ali_layout:
                payType = ALIPAY;
                setImage();
                break;
            case R.id.pay_margin_btn:
                payMargin();
                break;
        }
    }

    /**
     * 保证金金额
     */
    public void marginRule() {
        RequestCenter.marginRule(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jv = JSONObject.parseObject(responseObj.toString());
                Loader.stopLoading();
                // With no data the flow stops here. ruleData stays null and marginCoupon is never
                // called, so this path never makes the content layout visible.
                if (PyUtils.isEmpty(jv.getString("data"))) {
                    ToastUtil.showToast(context,"rule data = null");
                    return;
                }
                ruleData = jv.getJSONObject("data");
                // Amounts arrive in hundredths of a yuan, e.g. marginAmount 50000 gives 500 before
                // df formats it.
                pay_margin_price.setText(df.format(ruleData.getDouble("marginAmount") * 0.01) + "元");
                marginCoupon();
            }

            @Override
            public void onFailure(OkHttpException failuireEvent) {
                Loader.stopLoading();
                ToastUtil.showToast(context, failuireEvent.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        });
    }

    /**
     * 保证金可用优惠券
     */
    private void marginCoupon() {
        RequestCenter.marginCoupon(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jv = JSONObject.parseObject(responseObj.toString());
                Loader.stopLoading();
                if (PyUtils.isEmpty(jv.getString("data"))) {
                    // Missing data becomes an empty array, so setPriceText shows the no-coupon
                    // label and the picker guard blocks taps.
                    coupons = new JSONArray();
                } else {
                    coupons = jv.getJSONArray("data");
                }

                // The content is shown only after the rule request has succeeded and the coupon
                // request has either succeeded or failed.
                pay_margin_content_layout.setVisibility(View.VISIBLE);
                setPriceText();
            }

            @Override
            public void onFailure(OkHttpException failuireEvent) {
                // 保证金可用优惠券接口发生错误处理
                Loader.stopLoading();
                ToastUtil.showToast(context, failuireEvent.getEmsg().toString());
                pay_margin_content_layout.setVisibility(View.VISIBLE);
                setPriceText();
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        });
    }

    private void setPriceText(){
        // The total is clamped at zero. For example, marginAmount 50000 with couponPrice 60000
        // gives -10000, which becomes 0, so the total shows 0 yuan.
        double payPrice = ruleData.getDouble("marginAmount") - couponPrice;
        if(payPrice < 0){
            payPrice = 0;
        }
        pay_margin_pay_price.setText("合计 " + df.format(payPrice * 0.01) + "元");
        // A chosen coupon shows as a negative amount. Otherwise the label depends on whether any
        // coupons were returned.
        if(couponPrice > 0){
            pay_margin_coupon_select_text.setText("-" + df.format(couponPrice * 0.01));
        }else {
            if (coupons == null || coupons.size() <= 0){
                pay_margin_coupon_select_text.setText("没有可使用的优惠券");
            }else {
                pay_margin_coupon_select_text.setText("请选择优惠券");
            }
        }

    }

    private void setImage(){
        // Empty means nothing is selected. Any non-WeChat value selects Alipay.
        if(PyUtils.isEmpty(payType)){
            pay_margin_wechat_img.setImageResource(R.drawable.icon_no_select);
            pay_margin_ali_img.setImageResource(R.drawable.icon_no_select);
        } else if(payType.equals(WECHATPAY)){
            pay_margin_wechat_img.setImageResource(R.drawable.icon_select);
            pay_margin_ali_img.setImageResource(R.drawable.icon_no_select);
        }else {
            pay_margin_wechat_img.setImageResource(R.drawable.icon_no_select);
            pay_margin_ali_img.setImageResource(R.drawable.icon_select);
        }
    }

    /**
     * 支付保证金
     */
    private void payMargin() {
        if(PyUtils.isEmpty(payType)){
            ToastUtil.showToast(context, "请选择支付方式");
            return;
        }

        Loader.showLoading(context, getApplication());

        RequestParams params = new RequestParams();
        // The key names are the server's own, including the capitalized MarginRuleId.
        params.put("MarginRuleId", ruleData.getString("marginRuleId"));
        params.put("couponId", couponId);
        params.put("payWay", payType);

        RequestCenter.payMargin(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jv = JSONObject.parseObject(responseObj.toString());
                Loader.stopLoading();
                if (PyUtils.isEmpty(jv.getString("data"))) {
                    ToastUtil.showToast(context,"pay data null");
                    return;
                }

                // SUCC needs no third-party payment and goes straight to the success flow.
                if(jv.getString("data").equals("SUCC")){
                    paySuccess();
                    return;
                }

                // Any other data string is the order payload for the chosen SDK wrapper.
                switch (payType){
                    case WECHATPAY:
                        doWXPay(jv.getString("data"));
                        break;
                    case ALIPAY:
                        doAlipay(jv.getString("data"));
                        break;
                }
            }

            @Override
            public void onFailure(OkHttpException failuireEvent) {
                Loader.stopLoading();
                ToastUtil.showToast(context, failuireEvent.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        }, params);

    }

    private void doAlipay(String paramter){
        Alipay alipay = new Alipay(PayMarginActivity.this, paramter, new Alipay.AlipayResultCallBack() {
            @Override
            public void onSuccess() {
                paySuccess();
            }

            @Override
            public void onDealing() {
                ToastUtil.showToast(context, "支付处理中");
            }

            @Override
            public void onError(int error_code) {
                // Codes 1 to 3 get specific messages, and every other code gets a generic error
                // toast.
                switch(error_code)
                {
                    case 1:
                        ToastUtil.showToast(context, "支付失败:支付结果解析错误");
                        break;
                    case 2:
                        ToastUtil.showToast(context, "支付错误:支付码支付失败");
                        break;
                    case 3:
                        ToastUtil.showToast(context, "支付失败:网络连接错误");
                        break;
                    default:
                        ToastUtil.showToast(context, "支付错误");
                        break;
                }
            }

            @Override
            public void onCancel() {
                ToastUtil.showToast(context, "支付取消");
            }
        });
        alipay.doPay();
    }

    private void doWXPay(String paramter){
        //注册微信支付
        WXPay.init(this.getApplicationContext(), "YOUR_WX_APP_ID");
        // init runs before getInstance on every payment, so the instance is always initialized
        // when doPay is called.
        WXPay.getInstance().doPay(paramter, new WXPay.WXPayResultCallBack() {
            @Override
            public void onSuccess() {
                paySuccess();
            }

            @Override
            public void onError(int error_code) {
                // Only codes 1 to 3 produce a message. Any other error code shows nothing.
                switch (error_code){
                    case 1:
                        ToastUtil.showToast(context, "未安装微信或微信版本过低");
                        break;
                    case 2:
                        ToastUtil.showToast(context, "参数错误");
                        break;
                    case 3:
                        ToastUtil.showToast(context, "支付失败");
                        break;
                }
            }

            @Override
            public void onCancel() {
                ToastUtil.showToast(context, "支付取消");
            }
        });
    }

    /**
     * The caller receives 10002 regardless of isRefresh; the flag only travels in the extra.
     */
    private void closeActivity(boolean isRefresh){
        Intent intent = new Intent();
        intent.putExtra("isRefresh", isRefresh);
        this.setResult(10002, intent);
        this.finish();
    }

    private void paySuccess(){
        Loader.showLoading(context, getApplication());
        ToastUtil.showToast(context,"支付成功,支付结果查询中");
        // The loader and the success toast stay up for 3000 ms. After that the loader stops and
        // the activity returns 10002 with isRefresh true before finishing.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                Loader.stopLoading();
                Intent intent = new Intent();
                intent.putExtra("isRefresh", true);
                PayMarginActivity.this.setResult(10002, intent);
                PayMarginActivity.this.finish();
            }

        }, 3000);
    }
}
