/*
 * Lets the user pay an order by WeChat Pay or Alipay. The order code and amount arrive as intent
 * extras. Tapping an icon stores the choice in payType and refreshes both icons, and the pay
 * button sends order code, amount and method to the server through RequestCenter.payOrder. The
 * "data" string of the reply goes unchanged to the matching payment SDK, and either SDK's success
 * callback leads to paySuccess, which waits three seconds, returns result code 10002 and closes
 * the screen. payType is the state shared by all these steps and starts out null, so nothing is
 * selected at first.
 */
package com.cydavel.personal.view.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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

//订单付款Activity

public class OrderPayActivity extends BaseActivity implements View.OnClickListener {

    private NavigationBarView order_pay_bar;
    private TextView order_pay_price; //订单支付金额
    private ImageView order_pay_wechat_img;  //微信
    private ImageView order_pay_ali_img;  //阿里

    private String orderCode;  //订单编号
    /**
     * Integer amount in hundredths of the displayed figure; defaults to 0 when the extra is
     * missing.
     */
    private int orderPrice;   //订单金额
    /**
     * Holds exactly "WeChatPay" or "AliPay" once chosen; the same strings serve as the switch keys
     * and as the payWay value sent to the server.
     */
    private String payType;   //支付方式 AliPay;WeChatPay


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay);
        initView();
    }

    private void initView() {
        orderCode=getIntent().getStringExtra("orderCode");
        orderPrice=getIntent().getIntExtra("orderPrice",0);
        order_pay_bar=findViewById(R.id.order_pay_bar);
        order_pay_bar.setTitle("订单支付");
        order_pay_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        order_pay_price=findViewById(R.id.order_pay_price);
        // The integer amount is scaled down by 100 for display, e.g. 1250 becomes 12.5 before df
        // formats it; the unscaled value is what gets sent when paying.
        order_pay_price.setText(df.format(orderPrice*0.01));
        order_pay_wechat_img=findViewById(R.id.order_pay_wechat_img);
        order_pay_ali_img=findViewById(R.id.order_pay_ali_img);
        order_pay_wechat_img.setOnClickListener(this);
        order_pay_ali_img.setOnClickListener(this);
        findViewById(R.id.order_pay_btn).setOnClickListener(this);
        // Called while payType is still null, so both icons start out unselected.
        setPayType();
    }




    @Override
    public void onClick(View view) {
        // Choosing a method only updates payType and the icons; no request is made until the pay
        // button is tapped.
        switch (view.getId()){
            case R.id.order_pay_wechat_img:
                payType = "WeChatPay";
                setPayType();
                break;
            case R.id.order_pay_ali_img:
                payType = "AliPay";
                setPayType();
                break;
            case R.id.order_pay_btn:
                payOrder();
                break;
        }
    }
    //设置支付方式
    private void setPayType(){
        // An empty payType clears both marks; otherwise exactly one icon shows icon_select,
        // matching the stored method.
        if(PyUtils.isEmpty(payType)){
            order_pay_wechat_img.setImageResource(R.drawable.icon_no_select);
            order_pay_ali_img.setImageResource(R.drawable.icon_no_select);
        }else{
            switch (payType){
                case "WeChatPay":
                    order_pay_wechat_img.setImageResource(R.drawable.icon_select);
                    order_pay_ali_img.setImageResource(R.drawable.icon_no_select);
                    break;
                case "AliPay":
                    order_pay_wechat_img.setImageResource(R.drawable.icon_no_select);
                    order_pay_ali_img.setImageResource(R.drawable.icon_select);
                    break;
            }
        }
    }
    //去支付
    private void payOrder(){
        // No request is made without a chosen method; the user gets a toast instead.
        if(PyUtils.isEmpty(payType)){
            ToastUtil.showToast(context,"请选择支付方式");
        }else{
            // The loading indicator shown here is stopped in each of the three callbacks below, so
            // every outcome clears it.
            Loader.showLoading(context,getApplication());
            RequestParams requestParams=new RequestParams();
            requestParams.put("orderCode",orderCode);
            // Sent as the raw integer string, e.g. 1250 goes as "1250", not the scaled display
            // value.
            requestParams.put("payCash",orderPrice+"");
            requestParams.put("payWay",payType);
            RequestCenter.payOrder(new DisposeDataListener() {
                @Override
                public void onSuccess(Object responseObj) {
                    JSONObject obj= JSONObject.parseObject(responseObj.toString());
                    // Loading stops before branching, so it is cleared whether an SDK is started
                    // or the empty-data toast is shown.
                    Loader.stopLoading();
                    if(!PyUtils.isEmpty(obj.getString("data"))){
                        // payType is read when the reply arrives, and the data string goes to the
                        // SDK matching that value.
                        switch (payType){
                            case "WeChatPay":
                                doWXPay(obj.getString("data"));
                                break;
                            case "AliPay":
                                doAlipay(obj.getString("data"));
                                break;
                        }
                    }else{
                        ToastUtil.showToast(context,"pay data null");
                    }
                }
                @Override
                public void onFailure(OkHttpException failuredMessage) {
                    Loader.stopLoading();
                    ToastUtil.showToast(context,failuredMessage.getEmsg().toString());
                }

                @Override
                public void onTokenInvald() {
                    Loader.stopLoading();
                    PersonalDialogs.showTokenInvaldDialog(context);
                }
            },requestParams);
        }
    }

    //去支付宝支付
    private void doAlipay(String payDataStr){
        // Only onSuccess moves on to paySuccess; processing, error and cancel results just show a
        // toast and leave the user on this screen to try again.
        Alipay alipay = new Alipay(this, payDataStr, new Alipay.AlipayResultCallBack() {
            @Override
            public void onSuccess() {
               paySuccess();
            }

            @Override
            public void onDealing() {
                ToastUtil.showToast(context,"支付处理中");
            }

            @Override
            public void onError(int error_code) {
                // Codes 1, 2 and 3 each get their own message; any other code gets a generic error
                // toast.
                switch (error_code) {
                    case 1:
                        ToastUtil.showToast(context,"支付失败:支付结果解析错误");
                        break;
                    case 3:
                        ToastUtil.showToast(context,"支付失败:网络连接错误");
                        break;
                    case 2:
                        ToastUtil.showToast(context,"支付错误:支付码支付失败");
                        break;
                    default:
                        ToastUtil.showToast(context,"支付错误");
                        break;
                }
            }

            @Override
            public void onCancel() {
                ToastUtil.showToast(context,"支付取消");
            }
        });
        alipay.doPay();
    }

    //去微信支付
    private void doWXPay(String payDataStr){
        // init runs before getInstance on every payment, giving it the application context rather
        // than this activity before doPay is reached through the instance.
        WXPay.init(getApplicationContext(), "WX_APP_ID_PLACEHOLDER");
        WXPay.getInstance().doPay(payDataStr, new WXPay.WXPayResultCallBack() {
            @Override
            public void onSuccess() {
                paySuccess();
            }

            @Override
            public void onError(int error_code) {
                switch (error_code){
                    case 2:
                        ToastUtil.showToast(context,"参数错误");
                        break;
                    case 1:
                        ToastUtil.showToast(context,"未安装微信或微信版本过低");
                        break;
                    case 3:
                        ToastUtil.showToast(context,"支付失败");
                        break;
                }
            }

            @Override
            public void onCancel() {
                ToastUtil.showToast(context,"支付取消");
            }
        });
    }

    //支付成功处理
    private void paySuccess(){
        // Shows loading, then after 3000 ms returns result code 10002 with an empty intent and
        // finishes; setResult has to come before finish for the caller to receive the code.
        Loader.showLoading(context,getApplication());
        ToastUtil.showToast(context,"支付成功,支付结果查询中");
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Loader.stopLoading();
                Intent intent=new Intent();
                setResult(10002,intent);
                finish();
            }
        }, 3000);
    }
}
