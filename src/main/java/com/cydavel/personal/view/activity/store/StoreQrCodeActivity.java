/*
 * Shows a store QR code page in an embedded web view loaded for the shop id passed in the intent,
 * and exposes a JavaScript bridge whose callbacks land in this activity. The web view receives the
 * activity's pause and resume so it follows the activity's lifecycle.
 */
package com.cydavel.personal.view.activity.store;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.LinearLayout;

import com.just.agentweb.AgentWeb;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.listener.AndroidInterfaceWeb;

public class StoreQrCodeActivity extends BaseActivity implements AndroidInterfaceWeb.WebJsInterfaceCallback{
    private AgentWeb mAgentWeb;
    private String shopId;
    private NavigationBarView store_qrcode_bar;
    private LinearLayout store_qrcode_content;

    @Override
    protected void onCreate(@Nullable Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_store_qrcode);
        initView();
    }

    private void initView() {
        shopId = getIntent().getStringExtra("shopId");
        store_qrcode_bar = (NavigationBarView) findViewById(R.id.store_qrcode_bar);
        store_qrcode_bar.setTitle("货站二维码");

        store_qrcode_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        store_qrcode_content = (LinearLayout) findViewById(R.id.store_qrcode_content);
        // The web view fills the content layout, uses the default progress indicator and strict
        // security checking, and loads the shop page with shopId appended as a query parameter.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(store_qrcode_content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams
                        .MATCH_PARENT))
                .useDefaultIndicator()
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .createAgentWeb()
                .ready()
                .go("https://p.storefront.example/shop?shopId=" + shopId);

        // Registers the bridge object under the name slifeJsAgent, which page scripts use to call
        // it; its callbacks return through the WebJsInterfaceCallback methods below.
        mAgentWeb.getJsInterfaceHolder().addJavaObject("slifeJsAgent", new AndroidInterfaceWeb(mAgentWeb, this));
    }

    /**
     * Called through the script bridge when the page asks to invite drivers; sharing here only
     * shows a toast.
     */
    @Override
    public void inviteDriver() {
        shareStore();
    }

    /**
     * 分享货站
     */
    private void shareStore() {
        ToastUtil.showToast(context, "货站分享");
    }

    @Override
    public void addActivity() {

    }

    @Override
    public void onPause() {
        // The web view is paused before the activity's own pause and resumed before
        // super.onResume.
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mAgentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }
}
