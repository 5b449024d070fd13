/*
 * Keeps one process-wide WeChat API wrapper: init creates or replaces it, getInstance returns it,
 * and doPay stores a callback before sending a PayReq. The stored callback is handed over at most
 * once: either by finishWithError when the request cannot go out, or by onResp when WeChat
 * answers. It is cleared before being called. A second doPay before the answer replaces the first
 * callback, so only the latest caller hears back.
 */
package com.cydavel.core.pay.weixin;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付。init 注册 app id，doPay 把服务器给的支付参数（JSON：appid、partnerid、prepayid、
 * package、noncestr、timestamp、sign）交给微信；支付结果由微信回到 wxapi.WXPayEntryActivity，
 * 在那里调用 {@link #onResp(int)} 交给回调。
 */
public class WXPay {

    /**
     * 未安装微信或微信版本过低
     */
    public static final int NO_OR_LOW_WX = 1;
    /**
     * 支付参数错误
     */
    public static final int ERROR_PAY_PARAM = 2;
    /**
     * 支付失败
     */
    public static final int ERROR_PAY = 3;

    public interface WXPayResultCallBack {
        void onSuccess();

        void onError(int error_code);

        void onCancel();
    }

    private static WXPay sInstance;

    private final Context mAppContext;
    private final IWXAPI mWXApi;
    private final String mAppId;
    private WXPayResultCallBack mCallback;

    /**
     * Keeps the application context so the singleton holds no Activity. It registers appId once,
     * at creation.
     */
    private WXPay(Context context, String appId) {
        mAppId = appId;
        mAppContext = context.getApplicationContext();
        mWXApi = WXAPIFactory.createWXAPI(mAppContext, null);
        mWXApi.registerApp(appId);
    }

    /**
     * 初始化；同一应用、同一个 app id 重复调用时沿用已有实例
     */
    public static synchronized void init(Context context, String appId) {
        // A different appId or application context builds a new instance. Any callback still held
        // by the old instance is dropped with it.
        if (sInstance == null || !TextUtils.equals(sInstance.mAppId, appId)
                || sInstance.mAppContext != context.getApplicationContext()) {
            sInstance = new WXPay(context, appId);
        }
    }

    /**
     * 当前实例，未 init 时为 null
     */
    public static synchronized WXPay getInstance() {
        return sInstance;
    }

    /**
     * 给 WXPayEntryActivity 处理微信回调的 intent（handleIntent）用
     */
    public IWXAPI getWXApi() {
        return mWXApi;
    }

    /**
     * 发起支付
     *
     * @param payParam 服务器返回的支付参数 JSON
     * @param callback 支付结果
     */
    public void doPay(String payParam, WXPayResultCallBack callback) {
        // Stored first so every early return below can report through finishWithError.
        mCallback = callback;

        if (!mWXApi.isWXAppInstalled() || mWXApi.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {
            finishWithError(NO_OR_LOW_WX);
            return;
        }

        JSONObject param;
        try {
            param = JSON.parseObject(payParam);
        } catch (RuntimeException e) {
            param = null;
        }
        if (param == null) {
            finishWithError(ERROR_PAY_PARAM);
            return;
        }
        PayReq req = new PayReq();
        // A missing appid falls back to the one given to init, and a missing package to
        // Sign=WXPay. The five other fields have no default.
        req.appId = TextUtils.isEmpty(param.getString("appid")) ? mAppId : param.getString("appid");
        req.partnerId = param.getString("partnerid");
        req.prepayId = param.getString("prepayid");
        req.packageValue = TextUtils.isEmpty(param.getString("package")) ? "Sign=WXPay" : param.getString("package");
        req.nonceStr = param.getString("noncestr");
        req.timeStamp = param.getString("timestamp");
        req.sign = param.getString("sign");
        // For example, JSON without sign, or with an empty timestamp, fails here with
        // ERROR_PAY_PARAM before WeChat opens.
        if (TextUtils.isEmpty(req.appId) || TextUtils.isEmpty(req.partnerId) || TextUtils.isEmpty(req.prepayId)
                || TextUtils.isEmpty(req.nonceStr) || TextUtils.isEmpty(req.timeStamp) || TextUtils.isEmpty(req.sign)) {
            finishWithError(ERROR_PAY_PARAM);
            return;
        }
        // When the send succeeds, the callback stays stored until onResp; nothing here times it
        // out.
        if (!mWXApi.sendReq(req)) {
            finishWithError(ERROR_PAY);
        }
    }

    /**
     * 微信支付结果（BaseResp.errCode），由 WXPayEntryActivity 调用
     */
    public void onResp(int errCode) {
        // Taking and clearing the callback before calling it makes a repeated onResp, or one with
        // no pending doPay, do nothing.
        WXPayResultCallBack callback = mCallback;
        mCallback = null;
        if (callback == null) {
            return;
        }
        if (errCode == BaseResp.ErrCode.ERR_OK) {
            callback.onSuccess();
        } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            callback.onCancel();
        } else {
            callback.onError(ERROR_PAY);
        }
    }

    private void finishWithError(int code) {
        WXPayResultCallBack callback = mCallback;
        mCallback = null;
        if (callback != null) {
            callback.onError(code);
        }
    }
}
