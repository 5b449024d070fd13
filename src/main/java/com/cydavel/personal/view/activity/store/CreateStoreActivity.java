/*
 * Creates a shop from a single name field and then sends the user onward. The button rejects an
 * empty name, otherwise shows the loader and calls createStore. On success a non-cancelable dialog
 * offers either inviting drivers or fetching the shop record through getStoreInfo and opening
 * CreateProjectActivity with its shopId. Each request's callbacks stop the loader that was started
 * just before the call.
 */
package com.cydavel.personal.view.activity.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.core.widget.dialog.TextPromptDialogBuilder;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.widget.PersonalDialogs;

public class CreateStoreActivity extends BaseActivity {

    private NavigationBarView create_store_bar;
    private EditText create_store_name_et;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_store);
        initView();
    }

    private void initView(){
        create_store_bar = findViewById(R.id.create_store_bar);
        create_store_bar.setTitle("创建货站");
        create_store_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                // Back only closes this screen, unlike the project screens, which open store
                // management explicitly.
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        create_store_name_et = findViewById(R.id.create_store_name_et);
        create_store_name_et.setFilters(new InputFilter[]{inputFilter});

        findViewById(R.id.create_store_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty name is rejected; the loader is started here because createStore's
                // callbacks are what stop it.
                if(PyUtils.isEmpty(create_store_name_et.getText().toString())){
                    ToastUtil.showToast(context,"货站名称不能为空");
                }else{
                    Loader.showLoading(context,getApplication());
                    createStore(create_store_name_et.getText().toString());
                }
            }
        });
    }

    private void createStore(String shopName){
        RequestCenter.createStore(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                // The success response body is not read; the next step is chosen from the dialog.
                showDialog();
            }

            @Override
            public void onFailure(OkHttpException reasonObj) {
                Loader.stopLoading();
                // Server errors are shown as a toast and the form stays open, so the user can
                // retry.
                ToastUtil.showToast(context,reasonObj.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        },shopName);
    }

    private void showDialog(){
        new TextPromptDialogBuilder(context)
                .title("创建成功")
                .message("邀请成功可获得更多司机收益，快去邀请司机")
                .sureText("邀请司机")
                .cancelText("完善货站")
                .setSureOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //邀请司机
                        startActivity(new Intent(context,InvitingDriversActivity.class));
                        finish();
                    }
                }).setCancelOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //获取货站信息后去创建项目
                        Loader.showLoading(context,getApplication());
                        // Loader started here is stopped in getStoreInfo's callbacks; the dialog
                        // itself is not dismissed in this listener.
                        getStoreInfo();
                    }
                }).setCancelable(false)
                .build().show();

    }

    private void getStoreInfo(){
        RequestCenter.getStoreInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                // The response is read as JSON whose data object holds shopId; that value becomes
                // the shopId extra that CreateProjectActivity reads.
                JSONObject data = JSONObject.parseObject(responseObj.toString());
                startActivity(new Intent(context,CreateProjectActivity.class).putExtra("shopId",data.getJSONObject("data").getString("shopId")));
                finish();
            }

            @Override
            public void onFailure(OkHttpException reasonObj) {
                Loader.stopLoading();
                // If the shop record cannot be fetched the user is sent to store management
                // instead of project creation, with no error shown.
                startActivity(new Intent(context,StoreManagementActivity.class));
                finish();
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        });
    }
}
