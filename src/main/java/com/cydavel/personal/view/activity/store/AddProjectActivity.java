/*
 * Builds and submits a new project for the store whose id comes in the "storeId" intent extra. The
 * screen keeps a list of ProjectModel.RouteDto rows, starting with one blank row; adapter
 * callbacks add, delete and fill these rows with an area, a car type and a remark. Tapping the
 * navigation bar's right button calls save(), which checks the name and each row, copies the rows
 * into RouteModel objects, and posts the project as Gson JSON.
 */
package com.cydavel.personal.view.activity.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.widget.EditText;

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

/**
 * 添加项目
 */
public class AddProjectActivity extends BaseActivity implements AddRouteAdapter.OnAddRouteAdapterListener{
    private NavigationBarView add_project_bar; /**标题*/
    private EditText add_project_name_et; /**项目名称*/

    private RecyclerView add_project_rv; /**recylerview*/
    private AddRouteAdapter routeAdapter; /**adapter*/
    private List<ProjectModel.RouteDto> routeDtos;/**线路*/

    private String storeId;/**店铺id*/
    private ProjectModel projectModel;/**项目类*/

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_project);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        /**获取店铺id*/
        storeId = getIntent().getStringExtra("storeId");
        /**标题栏*/
        add_project_bar = (NavigationBarView) findViewById(R.id.add_project_bar);
        // The right view is relabelled as the save button; its click goes through onRightClick to
        // save().
        add_project_bar.setTitle("创建项目");
        add_project_bar.getRightView().setText("保存");
        add_project_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                save();
            }
        });

        add_project_name_et = (EditText) findViewById(R.id.add_project_name_et);
        add_project_name_et.setFilters(new InputFilter[]{inputFilter});

        add_project_rv = (RecyclerView) findViewById(R.id.add_project_rv);
        nestedProblem(add_project_rv);
        // Starts with one blank route so the form shows an empty row right away.
        routeDtos = new ArrayList<>();
        routeDtos.add(new ProjectModel.RouteDto());
        routeAdapter = new AddRouteAdapter(routeDtos,context);
        routeAdapter.setOnAddRouteAdapterListener(this);
        add_project_rv.setAdapter(routeAdapter);
    }

    @Override
    public void clickAdd() {
        // There is no row limit here, unlike the 10-route cap in AddLclActivity.
        routeDtos.add(new ProjectModel.RouteDto());
        routeAdapter.setDatas(routeDtos);
    }

    @Override
    public void clickDel(int index) {
        // A row's cached picker is cancelled and cleared before the row is removed, so no dialog
        // stays tied to a deleted row.
        if (routeDtos.get(index).getAreaPickerView() != null){
            routeDtos.get(index).getAreaPickerView().cancel();
            routeDtos.get(index).setAreaPickerView(null);
        }

        routeDtos.remove(index);
        routeAdapter.setDatas(routeDtos);
    }

    @Override
    public void clickRoute(int index,String sendProvinceName,String sendCityName,String sendRegionName,String receiveProvinceName,String receiveCityName,String receiveRegionName) {
        routeDtos.get(index).setSendProvince(sendProvinceName);
        routeDtos.get(index).setSendCity(sendCityName);
        routeDtos.get(index).setSendRegion(sendRegionName);
        routeDtos.get(index).setReceiveProvince(receiveProvinceName);
        routeDtos.get(index).setReceiveCity(receiveCityName);
        routeDtos.get(index).setReceiveRegion(receiveRegionName);
        routeAdapter.setDatas(routeDtos);
    }

    @Override
    public void clickCarType(int index,String carTypeName,String carTypeId) {
        // Stores both the id, which save() validates, and the display name of the chosen car type.
        routeDtos.get(index).setCarTypeId(carTypeId);
        routeDtos.get(index).setCarTypeName(carTypeName);
        routeAdapter.setDatas(routeDtos);
    }

    @Override
    public void remark(int index, String remark) {
        // Only stores the text; unlike the other callbacks it does not refresh the adapter.
        routeDtos.get(index).setDescription(remark);
    }

    /**
     * 保存
     */
    private void save(){
        if (PyUtils.isEmpty(add_project_name_et.getText().toString())){
            ToastUtil.showToast(context,"请输入项目名称");
            return;
        }

        // Deleting every row leaves the list empty, which is rejected here.
        if (routeDtos.size() <= 0){
            ToastUtil.showToast(context,"请添加至少一条线路");
            return;
        }

        List<RouteModel> models = new ArrayList<>();
        for (int i=0;i < routeDtos.size();i++){
            ProjectModel.RouteDto dto = routeDtos.get(i);
            // A row must have a sending province, a receiving province and a car type id; city,
            // region and remark are not required.
            if (PyUtils.isEmpty(dto.getSendProvince()) || PyUtils.isEmpty(dto.getReceiveProvince()) || PyUtils.isEmpty(dto.getCarTypeId())){
                ToastUtil.showToast(context,"请将线路填写完整");
                return;
            }
            // The RouteDto is copied field by field into a RouteModel, so the picker reference
            // held on the DTO is never part of the request.
            RouteModel model = new RouteModel();
            model.setCarTypeId(dto.getCarTypeId());
            model.setCarTypeName(dto.getCarTypeName());
            model.setSendProvince(dto.getSendProvince());
            model.setSendCity(dto.getSendCity());
            model.setSendRegion(dto.getSendRegion());
            model.setReceiveProvince(dto.getReceiveProvince());
            model.setReceiveCity(dto.getReceiveCity());
            model.setReceiveRegion(dto.getReceiveRegion());
            model.setCarTypeId(dto.getCarTypeId());
            model.setCarTypeName(dto.getCarTypeName());
            model.setDescription(dto.getDescription());
            models.add(model);
        }

        // The loader is only shown once every row has passed validation, because an invalid row
        // returns before it is reached.
        Loader.showLoading(context,getApplication());
        projectModel = new ProjectModel();
        // storeId comes straight from the intent extra read in initView.
        projectModel.setShopId(storeId);
        projectModel.setProjectName(add_project_name_et.getText().toString());
        projectModel.setProjectId("");
        projectModel.setRouteDtos(models);
        RequestCenter.saveProject(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                ToastUtil.showToast(context,"保存成功");
                Intent intent = new Intent();
                // Signals success to the caller with result code 10002 and an empty Intent, then
                // closes the screen.
                setResult(10002,intent);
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
        },new Gson().toJson(projectModel));
    }

    /**
     * recyclerview 嵌套滑动冲突
     * @param rv
     */
    private void nestedProblem(RecyclerView rv){
        // Same setup as in AddLclActivity: the list does not scroll by itself and leaves scrolling
        // to the surrounding layout.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        rv.setLayoutManager(layoutManager);
        rv.setNestedScrollingEnabled(false);
        rv.setHasFixedSize(true);
        rv.setFocusable(false);
    }
}
