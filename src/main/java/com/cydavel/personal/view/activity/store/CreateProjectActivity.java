/*
 * Collects a project name and one to five routes for the shop whose id arrives as the "shopId"
 * extra, then posts them as JSON through RequestCenter.saveProject. The route list routeDtos is
 * shared with AddRouteAdapter. The adapter reports add, delete, route, vehicle type and remark
 * events through the listener methods here, which edit the list by position and, except for
 * remarks, hand it back with setDatas. save checks the name and every route and copies each
 * RouteDto into a RouteModel. On success it shows a dialog that leads either to
 * InvitingDriversActivity or back to StoreManagementActivity.
 */
package com.cydavel.personal.view.activity.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.core.widget.dialog.TextPromptDialogBuilder;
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

public class CreateProjectActivity extends BaseActivity implements AddRouteAdapter.OnAddRouteAdapterListener {

    private NavigationBarView add_project_bar;
    private AddRouteAdapter routeAdapter;
    private ProjectModel projectModel;
    /**
     * Backing list shared with AddRouteAdapter; the callbacks below index it by the positions the
     * adapter reports, so its order must match the rows shown.
     */
    private List<ProjectModel.RouteDto> routeDtos;
    private RecyclerView add_project_rv;
    private EditText add_project_name_et;
    private String shopId;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_project);
        initView();
    }

    private void initView(){
        // getStringExtra gives null when the extra is absent; shopId is only copied into the saved
        // ProjectModel, so a missing extra reaches the request as null.
        shopId = getIntent().getStringExtra("shopId");
        add_project_bar = findViewById(R.id.add_project_bar);
        add_project_bar.setTitle("创建项目");
        add_project_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                // Back and the cancel button both start StoreManagementActivity explicitly before
                // finishing, instead of only closing this screen.
                startActivity(new Intent(context, StoreManagementActivity.class));
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        add_project_name_et = findViewById(R.id.add_project_name_et);
        // setFilters replaces any filters declared in the layout with the single inputFilter.
        add_project_name_et.setFilters(new InputFilter[]{inputFilter});
        add_project_rv = findViewById(R.id.add_project_rv);
        // Gives the list a vertical layout that never scrolls by itself, leaving scrolling to the
        // page it sits in.
        nestedProblem(add_project_rv);
        routeDtos = new ArrayList<>();
        // Starts with one blank route so there is always a row to fill in; save rejects it until
        // send province, receive province and vehicle type are set.
        routeDtos.add(new ProjectModel.RouteDto());
        routeAdapter = new AddRouteAdapter(routeDtos,context);
        routeAdapter.setOnAddRouteAdapterListener(this);
        add_project_rv.setAdapter(routeAdapter);

        findViewById(R.id.create_project_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        findViewById(R.id.create_project_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, StoreManagementActivity.class));
               finish();
            }
        });
    }

    @Override
    public void clickAdd() {
        // Rows are only added here, one at a time, from an initial count of one, so the equality
        // test is enough to keep the list at five or fewer.
        if(routeDtos.size() == 5){
            ToastUtil.showToast(context,"最多添加5条线路");
            return;
        }
        routeDtos.add(new ProjectModel.RouteDto());
        routeAdapter.setDatas(routeDtos);
    }

    @Override
    public void clickDel(int position) {
        // A row may still own an open area picker; it is cancelled and detached before the row is
        // removed so it cannot outlive the row.
        if(routeDtos.get(position).getAreaPickerView() != null) {
            routeDtos.get(position).getAreaPickerView().cancel();
            routeDtos.get(position).setAreaPickerView(null);
        }
        // Deleting can empty the list; save then stops at the at-least-one-route check.
        routeDtos.remove(position);
        routeAdapter.setDatas(routeDtos);
    }

    @Override
    public void clickRoute(int position, String sendProvince, String sendCity, String sendRegion, String receiveProvince, String receiveCity, String receiveRegion) {
        // Overwrites all six place names of the row at this position with the picker's choice,
        // then refreshes the adapter.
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
        // Unlike the other callbacks this does not call setDatas; it only records the typed text
        // on the row.
        routeDtos.get(position).setDescription(description);
    }

    private void save(){
        // Checks run in order: name, route count, then each route. The first failure shows a toast
        // and returns before the loader starts or any request is sent.
        if(PyUtils.isEmpty(add_project_name_et.getText().toString())){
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
            // A route is complete when send province, receive province and vehicle type id are
            // non-empty; city, region and description may be empty. If the second of three routes
            // fails this test, the whole save stops and nothing is sent.
            if(PyUtils.isEmpty(routeDto.getSendProvince()) || PyUtils.isEmpty(routeDto.getReceiveProvince()) || PyUtils.isEmpty(routeDto.getCarTypeId())){
                ToastUtil.showToast(context,"请将线路填写完整");
                return;
            }
            // RouteModel is what gets serialized; UI state held on the RouteDto, such as the area
            // picker, is not copied.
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
        // The loader starts only after every check has passed, and each of the three callbacks
        // below stops it.
        Loader.showLoading(context,getApplication());
        projectModel = new ProjectModel();
        projectModel.setShopId(shopId);
        projectModel.setProjectName(add_project_name_et.getText().toString());
        // An empty project id is sent for a new project; EditProjectActivity instead keeps the
        // existing id and calls editProject.
        projectModel.setProjectId("");
        projectModel.setRouteDtos(routeModels);
        // The body is the Gson JSON of projectModel, built completely before the request is
        // issued.
        RequestCenter.saveProject(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                showDialog();
            }

            @Override
            public void onFailure(OkHttpException reasonObj) {
                Loader.stopLoading();
                ToastUtil.showToast(context,reasonObj.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                // On an invalid token the loader is stopped and the shared token dialog takes
                // over; this screen stays open.
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        }, new Gson().toJson(projectModel));
    }
    /**
     * The dialog is not cancelable, so the user must press one of the two buttons, and both finish
     * this activity.
     */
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
                        //返回货站管理界面
                        startActivity(new Intent(context,StoreManagementActivity.class));
                        finish();
                    }
                }).setCancelable(false)
                .build().show();
    }
    /**
     * 解决嵌套滚动问题
     */
    private void nestedProblem(RecyclerView rv){
        // Returning false here stops the list from scrolling vertically on its own, so drags go to
        // the enclosing view.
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
