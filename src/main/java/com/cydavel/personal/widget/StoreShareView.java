/*
 * Bottom-sheet dialog that shares one web page link, with its title and description, to QQ or to a
 * WeChat chat or timeline. The constructor prepares both payloads at once: initQQShare fills a
 * QQShareData, and initWxShare registers a WXShareManager and builds a single SendMessageToWX.Req.
 * onClick routes each button to its target, and for WeChat it only changes the request's scene
 * before sending. Every button dismisses the dialog, and the overridden dismiss also unregisters
 * the WeChat manager.
 */
package com.cydavel.personal.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cydavel.core.util.share.QQShareData;
import com.cydavel.core.util.share.QQShareManager;
import com.cydavel.core.util.share.WXShareManager;
import com.cydavel.core.util.share.WxShareUtil;
import com.cydavel.personal.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

public class StoreShareView extends Dialog implements View.OnClickListener{
    private Activity mContext;
    private String title;
    private String desc;
    private String shareUrl;
    /**
     * Used only as the QQ share image; the WeChat thumbnail comes from the app's launcher icon
     * instead.
     */
    private String shareLogo="https://oss.share-assets.example/app/logo.png";

    private WXShareManager wxShareManager;
    private QQShareData data;
    /**
     * A single request object serves both WeChat buttons; only its scene field differs between
     * them.
     */
    private SendMessageToWX.Req req;

    public StoreShareView(@NonNull Activity context,String title,String desc,String shareUrl) {
        super(context, R.style.Dialog);
        this.mContext = context;
        this.title=title;
        this.desc=desc;
        this.shareUrl=shareUrl;
        // Both payloads are built here from the constructor arguments and are not rebuilt later,
        // so the title, description and URL are fixed for this dialog's lifetime.
        initQQShare();
        initWxShare();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_store);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.PickerAnim);
        // Back presses are ignored; only one of the four buttons closes the sheet.
        setCancelable(false);

        findViewById(R.id.share_store_cancel).setOnClickListener(this);
        findViewById(R.id.share_store_qq).setOnClickListener(this);
        findViewById(R.id.share_store_wechat).setOnClickListener(this);
        findViewById(R.id.share_store_wechat_circle).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.share_store_cancel:
                dismiss();
                break;
            case R.id.share_store_qq:
                // The QQ share uses the payload prepared in the constructor and passes no
                // listener.
                QQShareManager.getInstance().shareData(data,mContext,null);
                dismiss();
                break;
            case R.id.share_store_wechat:
                // The scene is set just before sending because the same request is reused for the
                // timeline button below.
                req.scene= SendMessageToWX.Req.WXSceneSession;
                wxShareManager.share(req);
                dismiss();
                break;
            case R.id.share_store_wechat_circle:
                req.scene= SendMessageToWX.Req.WXSceneTimeline;
                wxShareManager.share(req);
                dismiss();
                break;
        }
    }
    private void initQQShare(){
        // The QQ SDK is initialised before the payload is built, on each construction of this
        // dialog.
        QQShareManager.initSDK("YOUR_QQ_APP_ID",mContext);
        data = new QQShareData();
        data.setName("2131820605YOUR_QQ_APP_ID");
        data.setImageUrl(shareLogo);
        data.setUrl(shareUrl);
        data.setTitle(title);
        data.setDesc(desc);
    }

    private void initWxShare(){
        wxShareManager = new WXShareManager(mContext);
        wxShareManager.register();

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        // The icon is decoded and converted to bytes once, and its byte array becomes the WeChat
        // thumbnail.
        Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.icon_launcher_round);
        msg.thumbData = WxShareUtil.bmpToByteArray(thumb, true);
        req = new SendMessageToWX.Req();
        // The transaction is the fixed tag followed by the current time in milliseconds. It is set
        // once here, so both WeChat buttons send the same transaction value.
        req.transaction = buildTransaction("webpageHaHa");
        req.message = msg;

    }
    private String buildTransaction(final String type) {
        // A null type yields the bare timestamp; otherwise the timestamp is appended to the type.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    public void unBindRegister(){
        wxShareManager.unregister();
    }
    @Override
    public void dismiss() {
        super.dismiss();
        unBindRegister();
    }
}
