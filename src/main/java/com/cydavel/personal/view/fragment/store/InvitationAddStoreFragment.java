/*
 * Shows the store invitation web page in an AgentWeb view and registers an AndroidInterfaceWeb
 * bridge named slifeJsAgent, with this fragment as its callback. Its URL carries no token or other
 * query parameters. Calls to inviteDriver load store share data on first use, keep it in
 * shareData, and open a StoreShareView with share text and an owner invite link. The web view
 * follows the fragment's pause, resume and view destruction.
 */
package com.cydavel.personal.view.fragment.store;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.just.agentweb.AgentWeb;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseFragment;
import com.cydavel.personal.listener.AndroidInterfaceWeb;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.personal.widget.PersonalDialogs;
import com.cydavel.personal.widget.StoreShareView;

public class InvitationAddStoreFragment extends BaseFragment implements AndroidInterfaceWeb.WebJsInterfaceCallback {

    private View mContentView;
    private AgentWeb mAgentWeb;
    private LinearLayout fg_invitation_add_store_layout;
    private JSONObject shareData;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_add_store,container,false);
        initView();
        return mContentView;
    }

    private void initView() {
        fg_invitation_add_store_layout = (LinearLayout)mContentView.findViewById(R.id.fg_invitation_add_store_layout);
        // The web view fills the layout container with strict security checking on, and the page
        // starts loading as soon as the builder chain finishes.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(fg_invitation_add_store_layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator() // 使用默认进度条
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK) // 严格模式
                .createAgentWeb()
                .ready()
                .go("https://www.freight-app.example/invater");
        // The bridge gets this fragment as its WebJsInterfaceCallback, so inviteDriver and
        // addActivity below are the page's entry points.
        mAgentWeb.getJsInterfaceHolder().addJavaObject("slifeJsAgent", new AndroidInterfaceWeb(mAgentWeb,this));
        fg_invitation_add_store_layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void addActivity() {

    }

    @Override
    public void onPause() {
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();

    }

    @Override
    public void onResume() {
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Tearing the web view down here matches its creation in onCreateView, so each recreated
        // view gets a fresh instance.
        mAgentWeb.getWebLifeCycle().onDestroy();
        super.onDestroyView();
    }

    @Override
    public void inviteDriver() {
        // Only the first call needs a request and a loader. Once shareData is set, the share view
        // opens at once.
        if(shareData == null){
            Loader.showLoading(context,context.getApplication());
            getStoreShareData();
        }else {
            shareStore();
        }
    }

    private void getStoreShareData(){
        RequestCenter.getStoreShareData(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The loader is stopped first in every callback, including the empty-data and
                // token cases.
                Loader.stopLoading();
                JSONObject dataObj = JSONObject.parseObject(responseObj.toString());
                // With no data, shareData stays null and the next inviteDriver call requests it
                // again.
                if(PyUtils.isEmpty(dataObj.getString("data"))) {
                    ToastUtil.showToast(context,"data = null");
                    return;
                }
                shareData = dataObj.getJSONObject("data");
                shareStore();
            }

            @Override
            public void onFailure(OkHttpException e) {
                Loader.stopLoading();
                ToastUtil.showToast(context,e.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        });
    }
    private void shareStore(){
        String storeName = shareData.getString("storeName");
        int projectSum = 0,lineSum = 0;
        // A missing or empty field leaves its count at 0.
        if(!PyUtils.isEmpty(shareData.getString("projectSum"))){
            projectSum = shareData.getInteger("projectSum");
        }
        if(!PyUtils.isEmpty(shareData.getString("lineSum"))){
            lineSum = shareData.getInteger("lineSum");
        }
        // 店名已以“货站”结尾时不再重复拼接
        String shareTitle = "";
        // Example: a name of n characters ending in 货站 is cut to its first n−2 characters and then
        // gets 货站， back, so the suffix is never doubled.
        if(storeName.endsWith("货站")){
            shareTitle = storeName.substring(0,storeName.length() - 2) + "货站，";
        }else {
            shareTitle = storeName + "货站，";
        }
        String shareText = "";
        // Example: projectSum 3 and lineSum 5 add 3个项目5条线路 after the title. A projectSum of 0
        // drops both counts.
        if(projectSum > 0){
            shareText = shareTitle + projectSum + "个项目" + lineSum + "条线路，为司机提供稳定货源、欢迎签约合作！";
        }else {
            shareText = shareTitle + "为司机提供稳定货源、欢迎签约合作！";
        }
        String userId = PersonalPreferences.getUserID();
        String invitCode = PersonalPreferences.getInvitCode();
        // The owner link carries the stored user ID and invite code as unencoded query parameters.
        StoreShareView shareView = new StoreShareView(context,shareText,"开线上货站、建粉丝车队，每位货主都拥有一个自己的找车小平台！","https://www.freight-app.example/owner?" + "userId=" + userId + "&invitCode=" + invitCode);
        shareView.show();
    }
}
