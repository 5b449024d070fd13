/*
 * Shows a placed city order while it waits for a driver, with the order details, a driving route
 * on a map and a guide card that pushes the user to create a store or invite drivers. onCreate
 * binds the views and the map, then starts a chain of two requests: store info first, then order
 * details, and only after both succeed does showView fill the screen. The chosen guide is kept in
 * guideType, which both the guide button and the optional dialog shown on arrival read. Route
 * search runs in the background and draws its result from a callback. The MapView gets each
 * Activity lifecycle call passed on to it.
 */
package com.cydavel.personal.view.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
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
import com.cydavel.personal.util.overlay.DrivingRouteOverlay;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.personal.view.activity.store.NewCreateStoreActivity;
import com.cydavel.personal.widget.AnotherOrder;
import com.cydavel.personal.widget.OrderInfoView;
import com.cydavel.personal.widget.PersonalDialogs;
import com.cydavel.personal.widget.StoreShareView;
import com.cydavel.personal.widget.picker.DriverPickerView;

/**
 * Describe：同城等待接单界面
 */
public class CityOrderWaitActivity extends BaseActivity implements View.OnClickListener, RouteSearch.OnRouteSearchListener {
    private AMap aMap;
    private MapView mMapView;
    private NavigationBarView city_wait_bar;
    private String orderCode, orderType;//订单编号 订单类型
    private boolean isShowDiaolg = false;//是否显示引导提示框
    private RelativeLayout city_wait_content;//显示的布局
    private TextView city_wait_notice_title;//提示标题
    private TextView city_wait_notice_message;//提示文本
    private TextView city_wait_guide_layout_btn;//提示按钮
    private TextView city_wait_guide_layout_text;//提示文本
    private OrderInfoView city_wait_order_info;//订单信息展示
    private JSONObject orderData;//订单信息
    private JSONObject storeInfo;//货站信息
    private LatLonPoint fromLatLon;//起点
    private LatLonPoint toLatLon;//终点
    private RouteSearch routeSearch;
    /**
     * Holds the last drive search result that had at least one path; only onDriveRouteSearched
     * writes it.
     */
    private DriveRouteResult mTruckRouteRestult;
    private RouteSearch.DriveRouteQuery query;
    /**
     * Values for guideType: 1 means the guide leads to creating a store, 2 means it leads to
     * inviting drivers.
     */
    private final int CREATESTORECODE = 1, INVITEDRIVERCODE = 2;
    /**
     * Stays 0 until showView picks a guide, so before the data loads the guide button matches
     * neither case in onClick and does nothing.
     */
    private int guideType = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_wait);
        // The order matters: initView reads orderCode from the Intent before getStoreInfo uses it,
        // and the map and routeSearch must exist before the loaded data can start a route search.
        initView();
        initMapView(savedInstanceState);
        getStoreInfo();
    }

    private void initView() {
        city_wait_bar = (NavigationBarView) findViewById(R.id.city_wait_bar);
        city_wait_bar.setTitle("订单已生成");
        city_wait_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        // These extras are read only once, here; orderCode is then used for the detail, cancel and
        // share requests, and orderType is copied into orderData for OrderInfoView.
        orderCode = getIntent().getStringExtra("orderCode");
        orderType = getIntent().getStringExtra("orderType");
        // When true, the guide dialog opens on its own once the data has loaded, not only when the
        // guide button is tapped.
        isShowDiaolg = getIntent().getBooleanExtra("isShowDiaolg", false);
        city_wait_content = (RelativeLayout) findViewById(R.id.city_wait_content);
        city_wait_notice_title = (TextView) findViewById(R.id.city_wait_notice_title);
        city_wait_notice_message = (TextView) findViewById(R.id.city_wait_notice_message);
        findViewById(R.id.city_wait_cancel).setOnClickListener(this);
        findViewById(R.id.city_wait_share).setOnClickListener(this);
        findViewById(R.id.city_wait_again).setOnClickListener(this);
        city_wait_guide_layout_text = (TextView) findViewById(R.id.city_wait_guide_layout_text);
        city_wait_guide_layout_btn = (TextView) findViewById(R.id.city_wait_guide_layout_btn);
        city_wait_guide_layout_btn.setOnClickListener(this);
        city_wait_order_info = (OrderInfoView) findViewById(R.id.city_wait_order_info);

    }


    private void initMapView(Bundle savedInstanceState) {
        mMapView = (MapView) findViewById(R.id.city_wait_map);
        // The saved state is passed into the MapView here, and mMapView.onCreate must run before
        // getMap and before any map settings are applied.
        mMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        //设置缩放按钮的隐藏
        aMap.getUiSettings().setZoomControlsEnabled(false);
        //禁止地图的手势旋转功能
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        //初始位置，设置离地面的距离
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15f));
        //加载自定义地图样式
        CustomMapStyleOptions customMapStyleOptions = new CustomMapStyleOptions();
        customMapStyleOptions.setStyleData(buffer1);
        customMapStyleOptions.setStyleExtraData(buffer2);
        aMap.setCustomMapStyle(customMapStyleOptions);
        // Registers this Activity as the listener, so route results come back to
        // onDriveRouteSearched and the other route callbacks below.
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.city_wait_cancel://撤销订单
                cancel();
                break;
            case R.id.city_wait_again://再次下单
                // Hands the current order code and type to AnotherOrder, which is built and left
                // to act on its own; nothing is kept here.
                new AnotherOrder(context, orderCode, orderType);
                break;
            case R.id.city_wait_share://分享订单
                shareOrder();
                break;
            case R.id.city_wait_guide_layout_btn://引导按钮
                // guideType decides the dialog, and showView sets it from the loaded store info.
                if (guideType == CREATESTORECODE) {//创建货站
                    showCreateStoreDialog();
                } else if (guideType == INVITEDRIVERCODE) {//邀请司机
                    showInvitingDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 分享订单
     */
    private void shareOrder() {
        // storeName stays empty when storeInfo has not loaded, so the title then carries no store
        // prefix.
        String storeName = "";
        if (storeInfo != null) {
            storeName = storeInfo.getString("storeName");
        }
        // City and area are joined with no separator, and orderData must already be loaded by
        // getOrderDetails.
        String sendCity = orderData.getString("sendCity") + orderData.getString("sendArea");
        String receiveCity = orderData.getString("receiveCity") + orderData.getString("receiveArea");
        String carTypeName = orderData.getString("carTypeName");
        String shareTitle = "";
        // Example: storeName "A", send city and area "XY", receive city and area "ZW", car type
        // "C" gives "A货站:XY-ZW,寻C司机"; with an empty store name the "A货站:" part is left out.
        if (!PyUtils.isEmpty(storeName)) {
            shareTitle = storeName + "货站:";
        }
        shareTitle = shareTitle + sendCity +
                "-" + receiveCity + "," +
                "寻" + carTypeName + "司机";
        String userID = PersonalPreferences.getUserID();
        String invitCode = PersonalPreferences.getInvitCode();
        // The share link carries the user ID, order code and invite code from the stored
        // preferences as query parameters.
        new StoreShareView(context,
                shareTitle,
                "找货不如找客户，赶紧来示例签约货站，抢稳定货源，点击查看！",
                "https://share.example/order?" +
                        "userId=" + userID + "&orderCode=" + orderCode + "&invitCode=" + invitCode).show();
    }

    /**
     * Tapping the confirm button opens store creation and closes this screen, so the user does not
     * come back to the waiting page. The cancel button only closes the dialog, and the dialog
     * cannot be dismissed in any other way.
     */
    private void showCreateStoreDialog() {
        new TextPromptDialogBuilder(context)
                .title("创建货站立享50000补贴")
                .message("如果您有稳定发货需求，创建您的专属货站，找车效率更高，还可获得50000创业基金补贴")
                .sureText("创建货站")
                .setSureOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(context, NewCreateStoreActivity.class));
                        finish();
                    }
                })
                .cancelText("取消")
                .setCancelOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                })
                .setCancelable(false)
                .build()
                .show();
    }

    /**
     * Passes the order's car type name and the store's shopId to the driver picker, so both
     * orderData and storeInfo must be loaded first.
     */
    private void showInvitingDialog() {
        new DriverPickerView(context,
                orderData.getString("carTypeName"),
                storeInfo.getString("shopId"),
                context).show();
    }

    /*———————————————————————————————————————数据加载————————————————————————————————————————*/
    //获取货站信息
    private void getStoreInfo() {
        // Starts the load chain: only a successful store response goes on to getOrderDetails, so
        // storeInfo is set before showView reads it.
        RequestCenter.getStoreInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                // Keeps the "data" object of the response; showView later reads storeName and
                // fanSum from it.
                storeInfo = jsonObject.getJSONObject("data");
                getOrderDetails();
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                // On failure the chain stops here, so no order is requested and the content layout
                // stays hidden.
                Loader.stopLoading();
                ToastUtil.showToast(context, failuer.getEmsg().toString());
                onLoadEnd();
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
                onLoadEnd();
            }

        });
    }

    private void getOrderDetails() {
        // Second request of the chain, keyed by the orderCode read from the Intent.
        RequestCenter.getOrderDetails(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                // A missing or empty "data" field shows a short toast and returns, so showView
                // never runs and the content stays hidden.
                if (PyUtils.isEmpty(jsonObject.getString("data"))) {
                    Loader.stopLoading();
                    ToastUtil.showToast(context, "data null");
                    return;
                }
                // The order object that the status check, the route, the share text and the driver
                // picker all read.
                orderData = jsonObject.getJSONObject("data");
                showView();
                onLoadEnd();
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                Loader.stopLoading();
                ToastUtil.showToast(context, failuer.getEmsg().toString());
                onLoadEnd();
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
                onLoadEnd();
            }

        }, orderCode);
    }


    private void showView() {
        // Any state other than 10000 means the order is no longer waiting, so a dialog that cannot
        // be dismissed is shown and its button closes the screen; the rest of the layout is never
        // filled.
        if (orderData.getIntValue("state") != 10000) {
            new TextPromptDialogBuilder(context)
                    .title("")
                    .message("订单状态发生改变，返回后请刷新列表")
                    .sureText("确定")
                    .setSureOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    }).setCancelable(false)
                    .build()
                    .show();
            return;
        }
        // No store name means the user has no store, so the create-store guide is chosen;
        // otherwise the guide depends on the fan count.
        if (PyUtils.isEmpty(storeInfo.getString("storeName"))) {//显示创建货站的引导
            city_wait_notice_title.setText("正在为您寻找司机...");
            city_wait_notice_message.setText("系统正在为您寻找车辆，感谢您的耐心等待，如果您有长期用车需求，" +
                    "开设货站，找车更高效，立享50000创业基金补贴，打造您的专属事业平台");
            city_wait_guide_layout_text.setText("创建货站，打造您的专属事业平台");
            city_wait_guide_layout_btn.setText("去创建");
            guideType = CREATESTORECODE;
        } else {//显示粉丝数量判断
            int fanSum;
            // A missing or empty fanSum counts as 0 rather than being read as a number.
            if (PyUtils.isEmpty(storeInfo.getString("fanSum"))) {
                fanSum = 0;
            } else {
                fanSum = storeInfo.getInteger("fanSum");
            }
            // The fan count picks the text: 0 or less uses the no-fans message, 1 to 19 (for
            // example 5) the few-fans message, and 20 or more the message for an open store. All
            // three choose the invite-driver guide.
            if (fanSum <= 0) {
                city_wait_notice_title.setText("正在为您寻找司机...");
                city_wait_notice_message.setText("您创建了货站，但尚无粉丝加入，为了不耽误您的用车，系统会通知到您的非粉丝司机，感谢您的耐心等待");
                city_wait_guide_layout_text.setText("您还没有粉丝司机，邀请更多粉丝才能保障发货");
                city_wait_guide_layout_btn.setText("去邀请");
                guideType = INVITEDRIVERCODE;
            } else {
                if (fanSum > 0 && fanSum < 20) {
                    city_wait_notice_title.setText("已经告知您的粉丝司机 …");
                    city_wait_notice_message.setText("为了不耽误您的用车，您的粉丝司机30分钟内未接单时，系统会通知到您的非粉丝司机，感谢您的耐心等待");
                    city_wait_guide_layout_text.setText("您的粉丝数还太少，邀请更多粉丝才能保障您的发货");
                    city_wait_guide_layout_btn.setText("去邀请");
                    guideType = INVITEDRIVERCODE;
                } else {
                    city_wait_notice_title.setText("已经告知您的粉丝司机 …");
                    city_wait_notice_message.setText("为了不耽误您的用车，您的粉丝司机30分钟内未接单时，系统会通知到您的非粉丝司机，感谢您的耐心等待");
                    city_wait_guide_layout_text.setText("您已经开设货站，告诉更多司机，收益更多");
                    city_wait_guide_layout_btn.setText("去邀请");
                    guideType = INVITEDRIVERCODE;
                }

            }
        }

        // Order type and code come from the Intent, not from the response, and are added so
        // OrderInfoView can show them with the rest of the order.
        orderData.put("orderType", orderType);
        orderData.put("orderCode", orderCode);
        city_wait_order_info.setOrderInfo(orderData);
        // Starts the route search; the map is filled later by the callback, so the page shows
        // before the route is drawn.
        routePlan();

        // Runs after guideType is set, so the dialog that opens on arrival is the same one the
        // guide button would open.
        if (isShowDiaolg) {
            if (guideType == CREATESTORECODE) {//创建货站
                showCreateStoreDialog();
            } else if (guideType == INVITEDRIVERCODE) {//邀请司机
                showInvitingDialog();
            }
        }


        // The content is made visible only on this path, after a waiting order has loaded in full.
        city_wait_content.setVisibility(View.VISIBLE);

    }


    /**
     * /////////////////////////////////////// 路径规划//////////////////////////////////////////////
     */

    private void routePlan() {
        // Only sendLon is checked; when it is empty the map is hidden and no search is started.
        if (PyUtils.isEmpty(orderData.getString("sendLon"))) {
            mMapView.setVisibility(View.GONE);
        } else {
            double sendLon = orderData.getDouble("sendLon");
            double sendLat = orderData.getDouble("sendLat");
            double receiveLon = orderData.getDouble("receiveLon");
            double receiveLat = orderData.getDouble("receiveLat");
            mMapView.setVisibility(View.VISIBLE);
            // LatLonPoint takes latitude first, while the order fields are read longitude first,
            // so the values are swapped here.
            fromLatLon = new LatLonPoint(sendLat, sendLon);
            toLatLon = new LatLonPoint(receiveLat, receiveLon);
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                    fromLatLon, toLatLon);
            // 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            query = new RouteSearch.DriveRouteQuery(
                    fromAndTo,
                    2,
                    null,
                    null,
                    null);
            // The search runs in the background; its result comes back to onDriveRouteSearched
            // through the listener set in initMapView.
            routeSearch.calculateDriveRouteAsyn(query);
        }
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        // Only errorCode 1000 with at least one path is drawn; any other code or an empty result
        // leaves the map with no route.
        if (errorCode == 1000) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    // Only the first path is drawn; the start and target positions come from the
                    // result itself.
                    mTruckRouteRestult = result;
                    DrivePath drivePath = mTruckRouteRestult.getPaths().get(0);
                    if (drivePath == null) {
                        return;
                    }
                    DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
                            context, aMap, drivePath,
                            mTruckRouteRestult.getStartPos(),
                            mTruckRouteRestult.getTargetPos(),
                            null);
                    // Node markers are hidden and the line is colored by traffic; zoomToSpan then
                    // moves the camera to fit the whole route, replacing the zoom of 15 set at
                    // start.
                    drivingRouteOverlay.setNodeIconVisibility(false);//设置节点marker是否显示
                    drivingRouteOverlay.setIsColorfulline(true);//是否用颜色展示交通拥堵情况
                    drivingRouteOverlay.removeFromMap();
                    drivingRouteOverlay.addToMap();
                    drivingRouteOverlay.zoomToSpan();
                }
            }
        }

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    /**
     * 撤销订单
     */
    private void cancel() {
        // The loader covers the screen until the cancel request ends; every callback below stops
        // it.
        Loader.showLoading(context, getApplication());
        RequestCenter.cancelOrder(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                // The screen closes only when the cancel succeeds; a failure shows the error
                // message and leaves the order on screen.
                finish();
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                Loader.stopLoading();
                ToastUtil.showToast(context, failuer.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
            }

        }, orderCode);
    }

    /**
     * 加载结束操作
     */
    private void onLoadEnd() {

    }

    /*———————————————————————————————————————以下为地图生命周期方法———————————————————————————————————*/
    @Override
    protected void onDestroy() {
        // The map is destroyed together with the Activity so it does not outlive it.
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Lets the MapView save its own state into the same Bundle that initMapView later passes
        // to mMapView.onCreate.
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，实现地图生命周期管理
        mMapView.onSaveInstanceState(outState);
    }
}
