/*
 * Wraps the WeChat open SDK. An IWXAPI is created lazily and registered with the app id, which is
 * read once from resources. share runs a chain of checks before sendReq, and unregister drops the
 * handle. share registers by itself when needed, so calling register first is optional. After
 * unregister, the next share builds a fresh api. Every failure path shows a toast as well as
 * returning false.
 */
package com.cydavel.core.util.share;

import android.content.Context;

import com.cydavel.core.R;
import com.cydavel.core.util.system.ToastUtil;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享：register 后用 share 发出 SendMessageToWX.Req（会话或朋友圈由 req.scene 决定），
 * 用完 unregister。微信 app id 取自字符串资源 core_wx_app_id。
 */
public class WXShareManager {

    private final Context context;
    private final String appId;
    private IWXAPI api;

    public WXShareManager(Context context) {
        this.context = context;
        this.appId = context.getString(R.string.core_wx_app_id);
    }

    /**
     * 向微信注册本应用
     */
    public void register() {
        if (api == null) {
            // The application context keeps the SDK handle from holding on to an Activity.
            api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
        }
        // Runs on every call, even when the api already exists.
        api.registerApp(appId);
    }

    /**
     * 发送分享请求。没有安装微信、微信版本不支持朋友圈或发送失败时提示用户并返回 false。
     */
    public boolean share(SendMessageToWX.Req req) {
        if (api == null) {
            register();
        }
        if (!api.isWXAppInstalled()) {
            ToastUtil.showToast(context, context.getString(R.string.core_wx_not_installed));
            return false;
        }
        // Only timeline requests get this version check; session shares skip it.
        if (req.scene == SendMessageToWX.Req.WXSceneTimeline
                && api.getWXAppSupportAPI() < Build.TIMELINE_SUPPORTED_SDK_INT) {
            ToastUtil.showToast(context, context.getString(R.string.core_wx_low_version));
            return false;
        }
        boolean sent = api.sendReq(req);
        if (!sent) {
            ToastUtil.showToast(context, context.getString(R.string.core_share_failed));
        }
        return sent;
    }

    /**
     * 取消注册
     */
    public void unregister() {
        if (api != null) {
            api.unregisterApp();
            // Cleared so that a later register or share creates a new api instead of reusing the
            // unregistered one.
            api = null;
        }
    }
}
