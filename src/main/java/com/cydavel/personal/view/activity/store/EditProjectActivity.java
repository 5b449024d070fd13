/*
 * Edits or deletes an existing project passed in as a JSON string under the "data" extra.
 * creatData parses it into oldModel, fills the name field, and copies each RouteModel into a
 * RouteDto list shared with AddRouteAdapter. The adapter's listener callbacks then change that
 * list exactly as on the creation screen. Saving validates the form, rebuilds RouteModels, and
 * sends a new ProjectModel that keeps oldModel's shop and project ids to editProject, while
 * deleting sends only the project id. Either success returns result code 10002 and finishes.
 */
package com.cydavel.personal.view.activity.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.adapter.AddRouteAdapter;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.model.ProjectModel;
import com.cydavel.personal.model.RouteModel;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.widget.PersonalDialogs;

import java.util.ArrayList;
import java.util.List;

public class EditProjectActivity extends BaseActivity implements AddRouteAdapter.OnAddRouteAdapterListener, View.OnClickListener {

    private NavigationBarView edit_project_bar;
    private AddRouteAdapter routeAdapter;
    private ProjectModel newModel;
    /**
     * Parsed from the intent data and never changed afterwards; it supplies the ids that save and
     * delProject send.
     */
    private ProjectModel oldModel;
    /**
     * Rows shown by AddRouteAdapter, filled from oldModel's routes and then changed only by the
     * adapter callbacks.
     */
    private List<ProjectModel.RouteDto> routeDtos;
    private RecyclerView edit_project_rv;
    private EditText edit_project_name_et;
    private JSONObject projectData;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With ADJUST_PAN the window is panned rather than resized when the keyboard opens; it is
        // set before setContentView.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_edit_project);
        initView();
    }
    private void initView(){
        // The data extra must hold a JSON object string; it is parsed once here and converted to
        // oldModel in creatData.
        projectData = JSONObject.parseObject(getIntent().getStringExtra("data"));
        routeDtos = new ArrayList<>();
        edit_project_bar = findViewById(R.id.edit_project_bar);
        edit_project_bar.setTitle("项目编辑");
        edit_project_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        findViewById(R.id.edit_project_del).setOnClickListener(this);
        findViewById(R.id.edit_project_sure).setOnClickListener(this);
        edit_project_name_et = findViewById(R.id.edit_project_name_et);
        edit_project_name_et.setFilters(new InputFilter[]{inputFilter});
        edit_project_rv = findViewById(R.id.edit_project_rv);
        nestedProblem(edit_project_rv);
        // creatData writes into the name field and attaches the adapter to the list, so it runs
        // after both views are found and set up.
        creatData();
    }

    private void creatData(){
        // oldModel holds the stored shop and project ids; save and delProject read them from here,
        // not from the form.
        oldModel = JSONObject.toJavaObject(projectData,ProjectModel.class);
        edit_project_name_et.setText(oldModel.getProjectName());
        // Each stored route is copied field by field into a fresh RouteDto, so edits change only
        // these copies and oldModel's routes stay as loaded. getRouteDtos must not be null here.
        for (int i = 0; i < oldModel.getRouteDtos().size(); i++) {
            RouteModel oldRoute = oldModel.getRouteDtos().get(i);
            ProjectModel.RouteDto routeDto = new ProjectModel.RouteDto();
            routeDto.setSendProvince(oldRoute.getSendProvince());
            routeDto.setSendCity(oldRoute.getSendCity());
            routeDto.setSendRegion(oldRoute.getSendRegion());
            routeDto.setReceiveProvince(oldRoute.getReceiveProvince());
            routeDto.setReceiveCity(oldRoute.getReceiveCity());
            routeDto.setReceiveRegion(oldRoute.getReceiveRegion());
            routeDto.setCarTypeName(oldRoute.getCarTypeName());
            routeDto.setCarTypeId(oldRoute.getCarTypeId());
            routeDto.setDescription(oldRoute.getDescription());
            routeDtos.add(routeDto);
        }

        routeAdapter = new AddRouteAdapter(routeDtos,context);
        routeAdapter.setOnAddRouteAdapterListener(this);
        edit_project_rv.setAdapter(routeAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.edit_project_del:
                // Delete starts the loader here and delProject's callbacks stop it; no
                // confirmation is asked first.
                Loader.showLoading(context,getApplication());
                delProject();
                break;
            case R.id.edit_project_sure:
                save();
                break;
        }
    }

    @Override
    public void clickAdd() {
        // Same five-route cap as on the creation screen, checked before each single add.
        if(routeDtos.size() == 5){
            ToastUtil.showToast(context,"最多添加5条线路");
            return;
        }
        routeDtos.add(new ProjectModel.RouteDto());
        routeAdapter.setDatas(routeDtos);
    }

    @Override
    public void clickDel(int position) {
        // An open area picker on the row is cancelled and detached before the row is removed.
        if(routeDtos.get(position).getAreaPickerView() != null) {
            routeDtos.get(position).getAreaPickerView().cancel();
            routeDtos.get(position).setAreaPickerView(null);
        }
        // Removing the last row is allowed; save then refuses with the at-least-one-route toast.
        routeDtos.remove(position);
        routeAdapter.setDatas(routeDtos);
    }

    @Override
    public void clickRoute(int position, String sendProvince, String sendCity, String sendRegion, String receiveProvince, String receiveCity, String receiveRegion) {
        routeDtos.get(position).setSendProvince(sendProvince);
        routeDtos.get(position).setSendCity(sendCity);
        routeDtos.get(position).setSendRegion(sendRegion);
        routeDtos.get(position).setReceiveProvince(receiveProvince);
        routeDtos.get(position).setReceiveCity(receiveCity);
        routeDtos.get(position).setReceiveRegion(receiveRegion);
        routeAdapter.setDatas(routeDtos);
    }

    @Override
    public void clickCarType(int position, String carTypeName, String carTypeId) {
        routeDtos.get(position).setCarTypeId(carTypeId);
        routeDtos.get(position).setCarTypeName(carTypeName);
        routeAdapter.setDatas(routeDtos);
    }

    @Override
    public void remark(int position, String description) {
        // Only stores the text on the row; the adapter is not refreshed.
        routeDtos.get(position).setDescription(description);
    }

    private void save(){
        // Validation order and rules match the creation screen: name first, then route count, then
        // each route; the first failure returns before any request.
        if(PyUtils.isEmpty(edit_project_name_et.getText().toString())){
            ToastUtil.showToast(context,"请输入项目名称");
            return;
        }
        if(routeDtos.size()<=0){
            ToastUtil.showToast(context,"请添加至少一条线路");
            return;
        }
        List<RouteModel> routeModels = new ArrayList<>();
        for (int i = 0; i < routeDtos.size(); i++) {
            ProjectModel.RouteDto routeDto = routeDtos.get(i);
            // Send province, receive province and vehicle type id are required for every route;
            // one incomplete row blocks the whole save.
            if(PyUtils.isEmpty(routeDto.getSendProvince()) || PyUtils.isEmpty(routeDto.getReceiveProvince()) || PyUtils.isEmpty(routeDto.getCarTypeId())){
                ToastUtil.showToast(context,"请将线路填写完整");
                return;
            }
            RouteModel model = new RouteModel();
            model.setCarTypeId(routeDto.getCarTypeId());
            model.setCarTypeName(routeDto.getCarTypeName());
            model.setSendProvince(routeDto.getSendProvince());
            model.setSendCity(routeDto.getSendCity());
            model.setSendRegion(routeDto.getSendRegion());
            model.setReceiveProvince(routeDto.getReceiveProvince());
            model.setReceiveCity(routeDto.getReceiveCity());
            model.setReceiveRegion(routeDto.getReceiveRegion());
            model.setCarTypeId(routeDto.getCarTypeId());
            model.setCarTypeName(routeDto.getCarTypeName());
            model.setDescription(routeDto.getDescription());
            routeModels.add(model);
        }
        Loader.showLoading(context,getApplication());
        newModel = new ProjectModel();
        // Shop and project ids come from oldModel, so the update targets the loaded record; only
        // the name and routes come from the form.
        newModel.setShopId(oldModel.getShopId());
        newModel.setProjectName(edit_project_name_et.getText().toString());
        newModel.setProjectId(oldModel.getProjectId());
        newModel.setRouteDtos(routeModels);
        RequestCenter.editProject(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                ToastUtil.showToast(context,"修改成功");
                // Both save and delete return code 10002 with an empty intent, so the caller
                // cannot tell from the result which one happened.
                setResult(10002,new Intent());
                finish();
            }
            @Override
            public void onFailure(OkHttpException reasonObj) {
                Loader.stopLoading();
                // On failure the form stays open with its edits, so the user can retry.
                ToastUtil.showToast(context,reasonObj.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        },new Gson().toJson(newModel));
    }

    private void delProject(){
        // Only the stored project id is sent; the name and routes in the form play no part in
        // deleting.
        RequestCenter.delProject(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                setResult(10002,new Intent());
                finish();
            }

            @Override
            public void onFailure(OkHttpException reasonObj) {
                Loader.stopLoading();
                ToastUtil.showToast(context,reasonObj.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        },oldModel.getProjectId());
    }

    /**
     * 解决嵌套滚动问题
     */
    private void nestedProblem(RecyclerView rv){
        // Vertical scrolling is turned off for the list so the page around it does the scrolling.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                //解决reyclerview嵌套滚动冲突问题
                return false;
            }

        };
        rv.setLayoutManager(layoutManager);
        rv.setNestedScrollingEnabled(false);
        rv.setHasFixedSize(true);
        rv.setFocusable(false);
    }



}
