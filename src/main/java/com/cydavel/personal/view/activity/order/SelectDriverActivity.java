/*
 * Lists drivers who applied for an order and lets the user pick one. onCreate builds an empty
 * list, then getApplyList fetches the applications for the orderCode extra. It stores the reply's
 * "data" array in drivers and hands the same array to the adapter, so an adapter position indexes
 * the matching JSONObject. When the adapter reports a click, clickItem copies that entry into a
 * Driver, serializes it with Gson and posts it through selectDriver; on success the activity
 * returns result code 10002 and closes.
 */
package com.cydavel.personal.view.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.adapter.SelectDriverAdapter;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.model.Driver;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.widget.PersonalDialogs;

//选择司机Activity

public class SelectDriverActivity extends BaseActivity implements SelectDriverAdapter.OnSelectDriverListener {

    private NavigationBarView select_driver_bar;
    private RecyclerView select_driver_rv;
    private SelectDriverAdapter selectDriverAdapter;

    private String orderCode;
    /**
     * Shared by the adapter and clickItem; null until the first successful reply, and set to an
     * empty array when the reply has no data.
     */
    private JSONArray drivers;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_driver);
        initView();
        // Order matters: initView has to set orderCode and the adapter before the request whose
        // reply fills them.
        getApplyList();
    }

    private void initView() {
        orderCode=getIntent().getStringExtra("orderCode");
        select_driver_bar=findViewById(R.id.select_driver_bar);
        select_driver_bar.setTitle("选择司机");
        select_driver_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        select_driver_rv=findViewById(R.id.select_driver_rv);
        select_driver_rv.setLayoutManager(new LinearLayoutManager(context));
        // The adapter starts with an empty array, so no item can be clicked before drivers is set.
        selectDriverAdapter=new SelectDriverAdapter(new JSONArray(),context);
        selectDriverAdapter.setOnSelectDriverListener(this);
        select_driver_rv.setAdapter(selectDriverAdapter);
    }

    //查看报名列表
    private void getApplyList(){
        RequestCenter.getApplyList(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject obj= JSONObject.parseObject(responseObj.toString());
                // A missing or empty data field yields an empty list rather than null, so the
                // adapter and clickItem always see an array.
                if(PyUtils.isEmpty(obj.getString("data"))){
                    drivers=new JSONArray();
                }else{
                    drivers=obj.getJSONArray("data");
                }
                selectDriverAdapter.setDatas(drivers);
            }

            @Override
            public void onFailure(OkHttpException failuredMessage) {
                Loader.stopLoading();
                ToastUtil.showToast(context,failuredMessage.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        },orderCode);
    }

    @Override
    public void clickItem(int position) {
        // Loading is shown here and stopped in each of selectDriver's callbacks.
        Loader.showLoading(context,getApplication());
        JSONObject object=drivers.getJSONObject(position);
        Driver driver=new Driver();
        // applyStatus 1 maps to price flag "0"; any other value, including a missing field that
        // getIntValue reads as 0, maps to "1".
        if(object.getIntValue("applyStatus")==1){
            driver.setDirverSetPrice("0");
        }else{
            driver.setDirverSetPrice("1");
        }
        driver.setDriverCarNumber(object.getString("carPlateNumber"));
        driver.setDriverCarType(object.getString("carTypeName"));
        driver.setDriverId(object.getString("driverId"));
        driver.setDriverImageKey(object.getString("headImageKey"));
        driver.setDriverImageUrl(object.getString("headImageUrl"));
        driver.setDriverMobile(object.getString("driverMobile"));
        driver.setDriverName(object.getString("driverName"));
        // The fans and safe flags are always sent as "1", whatever the entry holds.
        driver.setDriverWhetherFans("1");
        driver.setDriverWhetherSafe("1");
        driver.setOrderCode(orderCode);
        driver.setPrice(object.getString("applyOffer"));
        // Gson serializes the Driver's fields, so the request carries the Driver class's field
        // names, not the keys of the source entry.
        selectDriver(new Gson().toJson(driver));
    }

    //选择司机
    private void selectDriver(String driverJson){
        RequestCenter.selectDriver(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // Result code 10002 is set before finish so the calling screen receives it.
                Loader.stopLoading();
                Intent intent=new Intent();
                setResult(10002,intent);
                finish();
            }

            @Override
            public void onFailure(OkHttpException failuredMessage) {
                Loader.stopLoading();
                ToastUtil.showToast(context,failuredMessage.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        },driverJson);
    }
}
