/*
 * Hosts a web page inside this screen and lets that page ask to join a promotion for the user's
 * store. The page URL and bar title come from the launching Intent's "url" and "title" extras. An
 * AgentWeb is built into web_content, and this activity is registered as the callback of the
 * AndroidInterfaceWeb object exposed to pages as "slifeJsAgent". When addActivity is called, a
 * store-info request picks one of three outcomes: a create-store dialog, an add-project dialog, or
 * a second request that joins the store and shows a success dialog. One loading indicator stays up
 * across both requests.
 */
package com.cydavel.personal.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.just.agentweb.AgentWeb;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.listener.AndroidInterfaceWeb;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.view.activity.store.NewCreateStoreActivity;
import com.cydavel.personal.view.activity.store.NewProjectActivity;
import com.cydavel.personal.widget.PersonalDialogs;
import com.cydavel.personal.widget.SingleButtonDialogBuilder;
import com.cydavel.personal.widget.TwoButtonDialogBuilder;

public class WebActivity extends BaseActivity implements AndroidInterfaceWeb.WebJsInterfaceCallback {


    /**
     * Built in initView, which runs from onCreate. The lifecycle overrides and the back handler
     * all dereference it, so it must exist before any of them run.
     */
    private AgentWeb mAgentWeb;
    private NavigationBarView web_bar;
    private LinearLayout web_content;
    /**
     * Read once from the launching Intent. A missing extra leaves the value null, which is passed
     * as is to setTitle and go.
     */
    private String title, url;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initView();
    }

    private void initView() {
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        web_bar = findViewById(R.id.web_bar);
        web_bar.setTitle(title);
        web_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                // back() returning false means the page has no history to step back through. Only
                // then does the bar's back button close the activity, so a back press walks the
                // page history first.
                if (!mAgentWeb.back()) {
                    finish();
                }
            }

            @Override
            public void onRightClick() {

            }
        });
        web_content = findViewById(R.id.web_content);
        // The -1, -1 layout params are MATCH_PARENT in both directions, so the web view fills
        // web_content.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(web_content, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .createAgentWeb()
                .ready()
                .go(url);
        // Registered after go(url) has been called. The page reaches addActivity and inviteDriver
        // through this object, since they are this activity's WebJsInterfaceCallback methods.
        mAgentWeb.getJsInterfaceHolder().addJavaObject("slifeJsAgent",new AndroidInterfaceWeb(mAgentWeb,this));
    }


    @Override
    public void onPause() {
        // Each lifecycle event is forwarded to AgentWeb's web lifecycle so the web view pauses,
        // resumes and is torn down along with the activity.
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

    @Override
    public void addActivity() {
        // Starts the store check. The rest of the flow is driven from the request callbacks, not
        // from here.
        getStroeInfo();
    }

    @Override
    public void inviteDriver() {

    }

    private void getStroeInfo() {
        // The loading shown here is not stopped on the openActivity path of onSuccess.
        // openActivity's own callbacks stop it, so the spinner stays visible across both network
        // calls.
        Loader.showLoading(context, context.getApplication());
        RequestCenter.newStoreInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                // An empty storeName inside "data" means the user has no store yet, so the
                // create-store dialog takes priority over the project check.
                if (PyUtils.isEmpty(jsonObject.getJSONObject("data").getString("storeName"))) {
                    Loader.stopLoading();
                    showCreateStoreDialog();
                } else {
                    // The || short-circuits, so getInteger runs only when projectSum is non-empty.
                    // For example, {"data":{"storeName":"A","projectSum":"0"}} shows the
                    // add-project dialog, and "projectSum":"3" goes on to openActivity.
                    if (PyUtils.isEmpty(jsonObject.getJSONObject("data").getString("projectSum")) || jsonObject.getJSONObject("data").getInteger("projectSum") == 0) {
                        Loader.stopLoading();
                        showAddprojectDialog();
                    } else {
                        openActivity();
                    }
                }
            }

            @Override
            public void onFailure(OkHttpException failuereObj) {
                // Failure and token-expiry on the store-info request only hide the loader. No
                // message or dialog is shown, unlike in openActivity.
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
            }
        });
    }

    private void showCreateStoreDialog() {
        new TwoButtonDialogBuilder(context)
                .title("创建货站")
                .message("抱歉，你的货站还没有开业，司机无法确定你的用车需求。开设货站，并添加固定用车项目后，方可参与活动。")
                .sureText("去开设货站")
                .cancelText("以后再说")
                .setSureOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Finishing right after starting the store screen removes this web page
                        // from the back stack.
                        startActivity(new Intent(context, NewCreateStoreActivity.class));
                        finish();
                    }
                })
                .setCancelOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .build()
                .show();
    }

    private void showAddprojectDialog() {
        new TwoButtonDialogBuilder(context)
                .title("添加项目")
                .message("抱歉，你的货站还没有添加固定用车项目，司机无法确定你的用车需求。完善你的固定用车项目后，方可参与活动。")
                .sureText("去添加项目")
                .cancelText("以后再说")
                .setSureOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Like the create-store dialog, this replaces the web page with
                        // NewProjectActivity instead of returning to it.
                        startActivity(new Intent(context, NewProjectActivity.class));
                        finish();
                    }
                })
                .setCancelOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .build()
                .show();
    }


    private void openActivity() {
        // Only reached when the store has a name and a non-zero project count. Every callback here
        // closes the loader that getStroeInfo opened.
        RequestCenter.openActivity(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                showOpenActivitySuccessDialog();
            }

            @Override
            public void onFailure(OkHttpException failuereObj) {
                Loader.stopLoading();
                // Shows the server-supplied error message directly as a toast.
                ToastUtil.showToast(context, failuereObj.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        });
    }

    private void showOpenActivitySuccessDialog() {
        new SingleButtonDialogBuilder(context)
                .title("加入成功")
                .message("恭喜，你的货站已成功参与618活动。平台会面向司机进行推广，祝你618用车顺利！")
                .sureText("我知道了")
                .setSureOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .build()
                .show();
    }
}
