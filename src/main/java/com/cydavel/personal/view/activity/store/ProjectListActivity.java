/*
 * Lists the fixed-vehicle projects of one store, whose id comes in the intent as storeId.
 * getAllProject fills the adapter and only then reveals the add button in the bar. Tapping a row
 * opens EditProjectActivity with that row's JSON, and the add button opens AddProjectActivity with
 * the storeId. Both are started with request 10001, and the list reloads whenever either returns
 * result 10002.
 */
package com.cydavel.personal.view.activity.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.adapter.ProjectListAdapter;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.widget.PersonalDialogs;

public class ProjectListActivity extends BaseActivity implements ProjectListAdapter.OnProjectListAdapterListener {

    private NavigationBarView project_list_bar;
    private RecyclerView project_list_rv;

    private ProjectListAdapter projectAdapter;
    private JSONArray projectDatas;
    /**
     * Taken from the launching intent. It is used both as the list request argument and as the
     * extra passed to AddProjectActivity.
     */
    private String storeId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_list);

        initView();
        getAllProject();
    }

    private void initView() {
        storeId = getIntent().getStringExtra("storeId");
        project_list_bar = (NavigationBarView) findViewById(R.id.project_list_bar);
        project_list_bar.setTitle("固定用车项目");
        project_list_bar.getRightView().setText("添加项目");
        // Hidden until the first load succeeds, so a project cannot be added before the list
        // exists.
        project_list_bar.getRightView().setVisibility(View.GONE);
        project_list_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();//返回键，直接finish
            }

            @Override
            public void onRightClick() {
                startActivityForResult(new Intent(context, AddProjectActivity.class)
                        .putExtra("storeId", storeId), 10001);
            }
        });

        project_list_rv = (RecyclerView) findViewById(R.id.project_list_rv);
        project_list_rv.setLayoutManager(new LinearLayoutManager(context));
        // Starts with an empty array; setDatas replaces it once the request returns.
        projectAdapter = new ProjectListAdapter(new JSONArray(), context);
        projectAdapter.setOnProjectListAdapterListener(this);
        project_list_rv.setAdapter(projectAdapter);

    }

    /**
     * 获取项目列表
     */
    private void getAllProject() {
        RequestCenter.getAllProject(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jv = JSONObject.parseObject(responseObj.toString());

                if (PyUtils.isEmpty(jv.getString("data"))) {
                    // Missing data becomes an empty list rather than null, so later onclickLayout
                    // lookups index a real array.
                    projectDatas = new JSONArray();
                } else {
                    projectDatas = jv.getJSONArray("data");
                }

                projectAdapter.setDatas(projectDatas);
                project_list_bar.getRightView().setVisibility(View.VISIBLE);
                Loader.stopLoading();
            }

            @Override
            public void onFailure(OkHttpException failuireEvent) {
                Loader.stopLoading();
                ToastUtil.showToast(context,failuireEvent.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        }, storeId);
    }

    @Override
    public void onclickLayout(int position) {
        // position indexes projectDatas, the same array handed to the adapter in the last
        // successful load.
        startActivityForResult(new Intent(context, EditProjectActivity.class)
                        .putExtra("data", projectDatas.getJSONObject(position).toString()),
                10001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a 10002 result from an add or edit screen triggers a reload. The loader shown here
        // is stopped in every getAllProject callback.
        if(requestCode == 10001){
            if(resultCode == 10002){
                //重新加载项目列表
                Loader.showLoading(context, getApplication());
                getAllProject();
            }
        }
    }
}
