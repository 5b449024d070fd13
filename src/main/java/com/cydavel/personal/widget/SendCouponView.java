/*
 * Shows a centred confirmation dialog for giving one coupon to one driver, sends the give request,
 * and then closes. The constructor only stores the coupon and driver values. onCreate builds the
 * texts from those values. The confirm button shows a loading indicator and calls giveCoupon.
 * giveCoupon posts the coupon id and a shortened driver id through RequestCenter. Every outcome
 * stops the loader and closes the dialog, but only success notifies the OnSendCouponListener.
 */
package com.cydavel.personal.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.http.request.RequestParams;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.net.RequestCenter;

import java.text.DecimalFormat;

public class SendCouponView extends Dialog {
    private Context mContext;
    private Activity activity;
    private String couponName;
    private String couponId;
    private String driverId;
    private String driverName;
    private double couponPrice;
    private OnSendCouponListener onSendCouponListener;
    private TextView dialog_send_coupon_name;
    private TextView dialog_send_coupon_driver_name;

    /**
     * The pattern keeps at least one integer digit and exactly two decimals, so an amount of 15
     * becomes 15.00 and 0.5 becomes 0.50.
     */
    public DecimalFormat df = new DecimalFormat("######0.00");

    public SendCouponView(@NonNull Context context,Activity activity, String couponName, String couponId,
                          double couponPrice,String driverId,String driverName, OnSendCouponListener onSendCouponListener) {
        super(context, R.style.Dialog);
        mContext = context;
        this.activity=activity;
        this.couponId=couponId;
        this.couponName=couponName;
        this.couponPrice=couponPrice;
        this.driverId=driverId;
        this.driverName=driverName;
        // The listener is only called after a successful request, so it must be non-null by then
        // or the success callback throws.
        setOnSendCouponListener(onSendCouponListener);
    }

    public void setOnSendCouponListener(OnSendCouponListener onSendCouponListener) {
        this.onSendCouponListener = onSendCouponListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_send_coupon);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // Because the dialog is not cancelable, back presses are ignored and only the buttons or a
        // request outcome close it.
        setCancelable(false);
        dialog_send_coupon_driver_name=(TextView)findViewById(R.id.dialog_send_coupon_driver_name);
        dialog_send_coupon_driver_name.setText(driverName);
        // couponName holds a type code rather than a name. Codes "1" to "4" each pick a fixed
        // label and append the price divided by 100, so 2500 shows as 25.00. Any other code leaves
        // the layout's own text, and a null couponName makes the string switch throw.
        dialog_send_coupon_name = (TextView) findViewById(R.id.dialog_send_coupon_name);
        // couponPrice is in cents
        switch(couponName){
            case "1":
                dialog_send_coupon_name.setText("星途通用券 ￥" + df.format(couponPrice*0.01));
                break;
            case "2":
                dialog_send_coupon_name.setText("司机服务费抵用券 ￥" + df.format(couponPrice*0.01));
                break;
            case "3":
                dialog_send_coupon_name.setText("司机安全保证金抵用券 ￥" + df.format(couponPrice*0.01));
                break;
            case "4":
                dialog_send_coupon_name.setText("货主安全保障抵用券 ￥" + df.format(couponPrice*0.01));
                break;
        }
        findViewById(R.id.dialog_send_coupon_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel also runs any cancel listener the caller set on this dialog before
                // dismissing, so both calls are kept.
                dismiss();
                cancel();
            }
        });

        findViewById(R.id.dialog_send_coupon_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loader is shown before the request is sent, and each callback in giveCoupon
                // stops it again.
                Loader.showLoading(mContext, activity.getApplication());
                giveCoupon();
            }
        });
    }

    private void giveCoupon() {
        RequestParams params=new RequestParams();
        params.put("couponId",couponId);
        // The first two characters of driverId are dropped before sending, so an id of length n
        // goes out as its last n-2 characters. Ids shorter than two characters make substring
        // throw.
        params.put("driverId",driverId.substring(2));
        RequestCenter.giveCoupon(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                // The caller is notified before the dialog closes, and only on this path.
                onSendCouponListener.sendCouponMessage();
                dismiss();
                cancel();
            }

            @Override
            public void onFailure(OkHttpException e) {
                Loader.stopLoading();
                // On failure the server's error message is shown as a toast and the listener is
                // not called.
                ToastUtil.showToast(mContext, e.getEmsg().toString());
                dismiss();
                cancel();
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                dismiss();
                cancel();
            }
        },params);
    }
    /**
     * Implemented by the caller to react once a coupon has been given successfully.
     */
    public interface OnSendCouponListener{
        void sendCouponMessage();
    }
}
