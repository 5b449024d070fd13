/*
 * Hosts a web report page in an AgentWeb view, loading it with the stored login token in the query
 * string and registering an AndroidInterfaceWeb bridge named slifeJsAgent. When inviteDriver is
 * called, store share data is fetched on first use and cached in shareData. That data is then
 * turned into share text and an invite link shown in a StoreShareView. The fragment's pause,
 * resume and view destruction are passed on to the web view's lifecycle.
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

public class DataReportFragment extends BaseFragment implements AndroidInterfaceWeb.WebJsInterfaceCallback {

    private AgentWeb mAgentWeb;
    private LinearLayout fg_web_content;
    private View mContentView;
    private JSONObject shareData;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_web,container,false);
        initView();
        return mContentView;
    }

    private void initView() {
        fg_web_content = (LinearLayout)mContentView.findViewById(R.id.fg_web_content);
        // The token is read once when the view is built, so a later token change is not seen until
        // onCreateView runs again.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(fg_web_content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator() // 使用默认进度条
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK) // 严格模式
                .createAgentWeb()
                .ready()
                .go("https://www.freight-app.example/shopdata?token=" + PersonalPreferences.getToken());
        // The bridge is built with this fragment as its WebJsInterfaceCallback.
        mAgentWeb.getJsInterfaceHolder().addJavaObject("slifeJsAgent", new AndroidInterfaceWeb(mAgentWeb,this));
        fg_web_content.setVisibility(View.VISIBLE);
    }

    @Override
    public void inviteDriver() {
        // The first call shows a loader and sends a request. Later calls reuse the cached
        // shareData with no request.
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
                // Each of the three callbacks stops the loader that inviteDriver started, whatever
                // the outcome.
                Loader.stopLoading();
                JSONObject dataObj = JSONObject.parseObject(responseObj.toString());
                // An empty data field leaves shareData null, so the next inviteDriver call tries
                // the request again.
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
        // Each count stays 0 when its field is missing or empty.
        if(!PyUtils.isEmpty(shareData.getString("projectSum"))){
            projectSum = shareData.getInteger("projectSum");
        }
        if(!PyUtils.isEmpty(shareData.getString("lineSum"))){
            lineSum = shareData.getInteger("lineSum");
        }
        // 店名已以“货站”结尾时不再重复拼接
        String shareTitle = "";
        // Example: a name ending in 货站 has those two characters cut off before 货站， is appended, so
        // the suffix appears once. Any other name simply gets 货站， added.
        if(storeName.endsWith("货站")){
            shareTitle = storeName.substring(0,storeName.length() - 2) + "货站，";
        }else {
            shareTitle = storeName + "货站，";
        }
        String shareText = "";
        // When projectSum is 0, both counts are left out, even if lineSum is above 0. For example,
        // projectSum 3 and lineSum 5 give the title followed by 3个项目5条线路.
        if(projectSum > 0){
            shareText = shareTitle + projectSum + "个项目" + lineSum + "条线路，为司机提供稳定货源、欢迎签约合作！";
        }else {
            shareText = shareTitle + "为司机提供稳定货源、欢迎签约合作！";
        }
        String userId = PersonalPreferences.getUserID();
        String invitCode = PersonalPreferences.getInvitCode();
        // The invite link joins the stored user ID and invite code as plain query parameters, with
        // no encoding.
        StoreShareView shareView = new StoreShareView(context,shareText,"开线上货站、建粉丝车队，每位货主都拥有一个自己的找车小平台！","https://www.freight-app.example/owner?" + "userId=" + userId + "&invitCode=" + invitCode);
        shareView.show();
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
        // The web view is destroyed along with the fragment's view. onCreateView builds a new one
        // each time the view is recreated.
        mAgentWeb.getWebLifeCycle().onDestroy();
        super.onDestroyView();
    }
}
