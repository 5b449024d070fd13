/*
 * Shows one same-city order, with a map of its route and actions that depend on the order's state.
 * onCreate binds the views from the intent's orderCode and orderType, sets up the map and route
 * search, then calls getOrderDetails. When that request succeeds it stores the response's data
 * object in orderData and calls showView, which sets visibility and text by state, fills in the
 * driver and order info, gathers receipt images and calls routePlan. routePlan starts an
 * asynchronous driving search, and onDriveRouteSearched draws the result. Confirming arrival or
 * returning from a successful payment fetches the details again, which redraws the whole screen.
 */
package com.cydavel.personal.view.activity.order;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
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
import com.cydavel.core.widget.CircleImageView;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.core.widget.dialog.TextPromptDialogBuilder;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.util.overlay.DrivingRouteOverlay;
import com.cydavel.personal.view.activity.DriverInfoActivity;
import com.cydavel.personal.view.activity.MessageActivity;
import com.cydavel.personal.view.activity.PhotoViewActivity;
import com.cydavel.personal.widget.AnotherOrder;
import com.cydavel.personal.widget.OrderInfoView;
import com.cydavel.personal.widget.PersonalDialogs;
import com.squareup.picasso.Picasso;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

/**
 * 同城订单
 */
public class CityOngoingActivity extends BaseActivity implements View.OnClickListener ,RouteSearch.OnRouteSearchListener  {

    private NavigationBarView city_ongoing_bar;//头部
    private MapView mMapView;//地图
    private RelativeLayout city_ongoing_content;//主体内容区域
    private RelativeLayout city_ogoing_pay_layout;//待支付布局
    private TextView city_ogoing_pay_btn;//支付按钮
    private TextView city_ogoing_pay_text;//待支付内容
    private TextView city_ongoing_notice_title;//提示标题
    private TextView city_ongoing_notice_message;//提示内容
    private CircleImageView city_ogoing_driver_img;//工头头像
    private TextView city_ogoing_car_number;//工头车牌
    private TextView city_ogoing_car_name;//工头名称+车型
    private RelativeLayout city_ogoing_cancel_layout;//取消订单区域
    private RelativeLayout city_ogoing_again_layout;//再来一单区域
    private RelativeLayout city_ogoing_sure_btn_layout;//确认到达
    private RelativeLayout city_ogoing_look_receipt_layout;//查看签收单
    private OrderInfoView city_ogoing_order_info;//订单详情
    /**
     * Read once from the intent extras in initView and sent with every request; orderType also
     * decides whether the receipt entry shows and is passed to AnotherOrder.
     */
    private String orderCode;
    private String orderType;
    /**
     * Stays null until the first successful details response; the click handlers and showView read
     * from it, so they only work after that load.
     */
    private JSONObject orderData;

    /**
     * Rebuilt from scratch on each showView, so a reload does not keep images from the previous
     * response.
     */
    private JSONArray receiptImages;

    /**
     * Created in initMapView before any request is sent, so routePlan can always use it and its
     * listener is this activity.
     */
    private RouteSearch routeSearch;
    /**
     * Keeps the last search result that has at least one path; its start and target positions
     * anchor the drawn overlay.
     */
    private DriveRouteResult mTruckRouteRestult;
    private RouteSearch.DriveRouteQuery query;
    private DrivingRouteOverlay mRouteOverlay;
    private LatLonPoint fromLatLon;
    private LatLonPoint toLatLon;

    /**
     * Taken from mMapView once; every map setting and the route overlay act on this instance.
     */
    private AMap aMap;

    /**
     * Holds the same text that setPayLayout writes as a literal.
     */
    private final String ONLINE = "当您确定运输无问题后，请向司机支付运费，如因司机问题导致订单取消，派业将全额退还您的运输费用";
    private final String OFFLINE = "\u60a8\u9009\u62e9\u7684\u662f\u7ebf\u4e0b\u4ed8\u6b3e\uff0c\u5f53\u60a8\u786e\u4fdd\u8fd0\u8f93\u65e0\u95ee\u9898\u540e\uff0c\u8bf7\u53ca\u65f6\u5411\u53f8\u673a\u652f\u4ed8\u8fd0\u8d39\uff0c\u5f53\u51fa\u73b0\u8fd0\u8f93\u95ee\u9898\u65f6\uff0c\u8bf7\u53ca\u65f6\u8054\u7cfb\u6d3e\u4e1a\u5ba2\u6237\u5904\u7406\uff0c\u6d3e\u4e1a\u4eba\u5de5\u5ba2\u670d\u5de5\u4f5c\u65f6\u95f4\u4e3a\u6bcf\u59298:30 -  20:00";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The view setup must come before the map setup and the request, because showView and the
        // callbacks write into these views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_ongoing);
        initView();
        initMapView(savedInstanceState);
        getOrderDetails();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    private void initView() {
        // Either extra may be null if the caller left it out; showView later calls
        // orderType.equals, so the caller must supply orderType.
        orderCode = getIntent().getStringExtra("orderCode");
        orderType = getIntent().getStringExtra("orderType");

        city_ongoing_bar = (NavigationBarView) findViewById(R.id.city_ongoing_bar);
        city_ongoing_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {
            }
        });
        city_ongoing_content = (RelativeLayout) findViewById(R.id.city_ongoing_content);
        city_ogoing_pay_layout = (RelativeLayout) findViewById(R.id.city_ogoing_pay_layout);
        city_ogoing_pay_btn = (TextView) findViewById(R.id.city_ogoing_pay_btn);
        city_ogoing_pay_btn.setOnClickListener(this);
        city_ogoing_pay_text = (TextView) findViewById(R.id.city_ogoing_pay_text);
        city_ongoing_notice_title = (TextView) findViewById(R.id.city_ongoing_notice_title);
        city_ongoing_notice_message = (TextView) findViewById(R.id.city_ongoing_notice_message);
        findViewById(R.id.city_ogoing_pay_btn).setOnClickListener(this);
        city_ogoing_driver_img = (CircleImageView) findViewById(R.id.city_ogoing_driver_img);
        city_ogoing_driver_img.setOnClickListener(this);
        city_ogoing_car_number = (TextView) findViewById(R.id.city_ogoing_car_number);
        city_ogoing_car_name = (TextView) findViewById(R.id.city_ogoing_car_name);
        city_ogoing_cancel_layout = (RelativeLayout) findViewById(R.id.city_ogoing_cancel_layout);
        findViewById(R.id.city_ogoing_cancel).setOnClickListener(this);
        city_ogoing_again_layout = (RelativeLayout) findViewById(R.id.city_ogoing_again_layout);
        findViewById(R.id.city_ogoing_again).setOnClickListener(this);
        city_ogoing_look_receipt_layout = (RelativeLayout) findViewById(R.id.city_ogoing_look_receipt_layout);
        findViewById(R.id.city_ogoing_look_receipt).setOnClickListener(this);
        city_ogoing_sure_btn_layout = (RelativeLayout) findViewById(R.id.city_ogoing_sure_btn_layout);
        findViewById(R.id.city_ogoing_sure_btn).setOnClickListener(this);
        findViewById(R.id.city_ogoing_call).setOnClickListener(this);
        findViewById(R.id.city_ogoing_send_msg).setOnClickListener(this);
        city_ogoing_order_info = (OrderInfoView) findViewById(R.id.city_ogoing_order_info);
    }

    private void initMapView(Bundle savedInstanceState) {
        mMapView = (MapView) findViewById(R.id.city_ongoing_map);
        // AMap needs the MapView's onCreate to receive the saved state before getMap is called,
        // otherwise the map is not ready.
        mMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        aMap.getUiSettings().setZoomControlsEnabled(false);//地图缩放按钮是否显示
        aMap.getUiSettings().setRotateGesturesEnabled(false);//地图是否可通过手势旋转
        // Starts at zoom level 15 until a route arrives; zoomToSpan in onDriveRouteSearched then
        // replaces this zoom.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));

        CustomMapStyleOptions options = new CustomMapStyleOptions();
        // Applies custom style data and extra data from buffer1 and buffer2 to the map before any
        // route is drawn.
        options.setStyleData(buffer1);
        options.setStyleExtraData(buffer2);
        aMap.setCustomMapStyle(options);

        // The search runs asynchronously and reports to this activity's OnRouteSearchListener
        // methods; only the driving callback does any work.
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.city_ogoing_again://再来一单
                new AnotherOrder(context, orderCode, orderType);
                break;
            case R.id.city_ogoing_call://电话工头
                // Returns without action when the driver has no mobile number; ACTION_DIAL only
                // opens the dialer with the number filled in and places no call.
                if (PyUtils.isEmpty(orderData.getString("driverMobile"))) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + orderData.getString("driverMobile")));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            case R.id.city_ogoing_cancel:
                cancel();
                break;
            case R.id.city_ogoing_driver_img://工头主页
                startActivity(new Intent(context, DriverInfoActivity.class).putExtra("driverId", orderData.getString("driverId")));
                break;
            case R.id.city_ogoing_look_receipt://查看签收单
                startActivity(new Intent(context, PhotoViewActivity.class)
                        .putExtra("images", receiptImages.toString())
                        .putExtra("index", 0));
                break;
            case R.id.city_ogoing_pay_btn://支付
                // Request code 10001 is matched in onActivityResult; getIntValue gives 0 when
                // orderPrice is absent, so the pay screen gets 0 in that case.
                startActivityForResult(new Intent(context, OrderPayActivity.class)
                        .putExtra("orderCode", orderCode)
                        .putExtra("orderPrice", orderData.getIntValue("orderPrice")), 10001);
                break;
            case R.id.city_ogoing_send_msg://发送消息
                startConversation();
                break;
            case R.id.city_ogoing_sure_btn://确认到达
                confirmOrder();

                break;
        }
    }

    /**
     * 发消息
     */
    public void startConversation() {
        // The conversation id is the driver id with a "d_" prefix; nothing happens when the driver
        // id is empty.
        String driverId = orderData.getString("driverId");
        if (PyUtils.isEmpty(driverId)) {
            return;
        }
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setType(TIMConversationType.C2C);
        chatInfo.setId("d_" + driverId);
        // Falls back to a fixed placeholder name when driverName is empty.
        chatInfo.setChatName(PyUtils.isEmpty(orderData.getString("driverName")) ? "未设置昵称" : orderData.getString("driverName"));
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra("chatInfo", chatInfo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Closes this screen after opening the chat, so going back from the chat does not return
        // here.
        finish();
    }

    private void showView() {
        int state = orderData.getIntValue("state");

        // Any state below 20000 means the order has left the states this screen handles; the
        // dialog cannot be dismissed except by its button, which closes the activity. The early
        // return leaves the content area hidden, because it is only made visible at the end of
        // this method.
        if (state < 20000) {
            new TextPromptDialogBuilder(context)
                    .title("")
                    .message("订单状态发生改变，返回后请刷新列表")
                    .sureText("确定")
                    .setSureOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .build()
                    .show();
            return;
        }

        // States 20000 and 30000 show the same "waiting" layout; 40000 and 50000/60000 call
        // setPayLayout, so the pay bar can only appear once the order is in transport or later. A
        // state with no case, for example 45000, changes nothing here but still goes on to fill
        // the driver info, order info and map below.
        switch (state) {
            case 20000://等待司机出发
                city_ongoing_bar.setTitle("等待司机出发");
                city_ogoing_pay_layout.setVisibility(View.GONE);
                city_ongoing_notice_title.setText("等待司机出发");
                city_ongoing_notice_message.setText("司机尚未出发，请您耐心等待");
                city_ogoing_cancel_layout.setVisibility(View.VISIBLE);
                city_ogoing_again_layout.setVisibility(View.VISIBLE);
                city_ogoing_look_receipt_layout.setVisibility(View.GONE);
                city_ogoing_sure_btn_layout.setVisibility(View.GONE);
                break;
            case 30000://等待司机出发
                city_ongoing_bar.setTitle("等待司机出发");
                city_ogoing_pay_layout.setVisibility(View.GONE);
                city_ongoing_notice_title.setText("等待司机出发");
                city_ongoing_notice_message.setText("司机尚未出发，请您耐心等待");
                city_ogoing_cancel_layout.setVisibility(View.VISIBLE);
                city_ogoing_again_layout.setVisibility(View.VISIBLE);
                city_ogoing_look_receipt_layout.setVisibility(View.GONE);
                city_ogoing_sure_btn_layout.setVisibility(View.GONE);
                break;
            case 40000://运输中
                city_ongoing_bar.setTitle("运输中");
                setPayLayout();
                city_ongoing_notice_title.setText("运输中");
                city_ongoing_notice_message.setText("司机正在运输中，请您耐心等待");
                city_ogoing_cancel_layout.setVisibility(View.VISIBLE);
                city_ogoing_again_layout.setVisibility(View.VISIBLE);
                city_ogoing_look_receipt_layout.setVisibility(View.GONE);
                city_ogoing_sure_btn_layout.setVisibility(View.GONE);
                break;
            case 50000:
            case 60000://订单完成

                city_ongoing_bar.setTitle("订单完成");
                setPayLayout();
                city_ongoing_notice_title.setText("订单完成");
                city_ongoing_notice_message.setText("订单已确认到货，感谢您使用派业");
                city_ogoing_cancel_layout.setVisibility(View.GONE);
                city_ogoing_again_layout.setVisibility(View.VISIBLE);
                //签收单是否隐藏
                if (orderType.equals("E")) {
                    city_ogoing_look_receipt_layout.setVisibility(View.GONE);
                } else {
                    city_ogoing_look_receipt_layout.setVisibility(View.VISIBLE);
                }
                city_ogoing_sure_btn_layout.setVisibility(View.GONE);
                break;
            // State 99999 only shows a toast with the code and still renders the driver info and
            // map below.
            case 99999:
                ToastUtil.showToast(context, "99999");
                break;
        }
        if (!PyUtils.isEmpty(orderData.getString("driverImageUrl"))) {
            Picasso.with(context).load(orderData.getString("driverImageUrl")).into(city_ogoing_driver_img);
        }
        if (!PyUtils.isEmpty(orderData.getString("driverCarNumber"))) {
            city_ogoing_car_number.setText(orderData.getString("driverCarNumber"));
        }
        // Builds a short title from the first character of driverName followed by the honorific
        // and two spaces. For a name "AB" with car type "T", the label becomes "A师傅" followed by
        // two spaces, then the separator "  ", then "T", which gives four spaces in all.
        // substring(0, 1) needs at least one character, and the isEmpty check before it ensures
        // that.
        String driverName = PyUtils.isEmpty(orderData.getString("driverName")) ? "司机名称" : orderData.getString("driverName").substring(0, 1) + "师傅  ";
        String driverCarType = PyUtils.isEmpty(orderData.getString("driverCarType")) ? "车牌号" : orderData.getString("driverCarType");
        city_ogoing_car_name.setText(driverName + "  " + driverCarType);

        // Copies the intent values into the response object so that OrderInfoView gets them
        // together with the server fields; this changes orderData itself.
        orderData.put("orderType", orderType);
        orderData.put("orderCode", orderCode);
        city_ogoing_order_info.setOrderInfo(orderData);
        receiptImages = new JSONArray();
        // Searches the serialized JSON text for the key before reading it, then keeps only the
        // entries whose imgType is 2 as receipt images. An entry without imgType reads as 0 and is
        // skipped.
        if (orderData.toJSONString().indexOf("fileDtos") != -1 && !PyUtils.isEmpty(orderData.getString("fileDtos"))) {
            JSONArray fileDtos = orderData.getJSONArray("fileDtos");
            for (int i = 0; i < fileDtos.size(); i++) {
                JSONObject object = fileDtos.getJSONObject(i);
                int imgType = object.getIntValue("imgType");
                if (imgType == 2) {
                    receiptImages.add(object);
                }
            }
        }

        // Map drawing comes last in the method; the content area becomes visible only after every
        // field has been filled in.
        routePlan();
        city_ongoing_content.setVisibility(View.VISIBLE);
    }

    //支付显示控制
    private void setPayLayout() {
        // A missing or empty paymentStatus counts as 0, so the pay bar shows; only the value 1
        // hides it.
        int paymentStatus = PyUtils.isEmpty(orderData.getString("paymentStatus")) ? 0 : orderData.getInteger("paymentStatus");
        if (paymentStatus == 1) {//已经支付
            city_ogoing_pay_layout.setVisibility(View.GONE);
        } else {//显示支付
            city_ogoing_pay_layout.setVisibility(View.VISIBLE);
            city_ogoing_pay_btn.setVisibility(View.VISIBLE);
            city_ogoing_pay_text.setText("当您确定运输无问题后，请向司机支付运费，如因司机问题导致订单取消，派业将全额退还您的运输费用");
        }
    }


    //获取订单详情
    private void getOrderDetails() {
        // This method never shows the loader itself but stops it in every outcome, so callers that
        // start the loader, such as confirmOrder and onActivityResult, depend on it to close the
        // loader.
        RequestCenter.getOrderDetails(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject response = JSONObject.parseObject(responseObj.toString());
                Loader.stopLoading();
                // An empty data field shows a toast and returns before onLoadEnd, so the screen
                // keeps its previous content, or stays hidden on the first load.
                if (PyUtils.isEmpty(response.getString("data"))) {
                    Loader.stopLoading();
                    ToastUtil.showToast(context, "data null");
                    return;
                }

                orderData = response.getJSONObject("data");
                showView();
                onLoadEnd();
            }

            @Override
            public void onFailure(OkHttpException reasonObj) {
                Loader.stopLoading();
                ToastUtil.showToast(context, reasonObj.getEmsg().toString());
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

    //取消订单
    private void cancel() {
        Loader.showLoading(context, getApplication());
        // When the cancel succeeds the screen simply closes; on failure it stays open with the
        // server message shown.
        RequestCenter.cancelOrder(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                finish();
            }

            @Override
            public void onFailure(OkHttpException reasonObj) {
                Loader.stopLoading();
                ToastUtil.showToast(context, reasonObj.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        }, orderCode);

    }

    //确认到货
    private void confirmOrder() {
        Loader.showLoading(context, getApplication());
        RequestCenter.confirmOrder(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // On success the loader stays up until getOrderDetails finishes, and that reload
                // re-renders the screen for the new state.
                getOrderDetails();
            }

            @Override
            public void onFailure(OkHttpException reasonObj) {
                Loader.stopLoading();
                ToastUtil.showToast(context, reasonObj.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        }, orderCode);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the pay screen returns result code 10002 for request 10001; any other
        // result, including a back press, leaves the screen as it is.
        if (requestCode == 10001 && resultCode == 10002) {
            Loader.showLoading(context, getApplication());
            getOrderDetails();
        }
    }

    private void routePlan() {

        // Only sendLon is checked; when it is present, the other three coordinates are read as
        // doubles too.
        if (PyUtils.isEmpty(orderData.getString("sendLon"))) {
            mMapView.setVisibility(View.GONE);
            return;
        }

        double fromLon = orderData.getDouble("sendLon");
        double fromLat = orderData.getDouble("sendLat");
        double toLon = orderData.getDouble("receiveLon");
        double toLat = orderData.getDouble("receiveLat");

        mMapView.setVisibility(View.VISIBLE);
        // LatLonPoint takes latitude first, so the longitude and latitude pairs are swapped here
        // compared with how they are read above.
        fromLatLon = new LatLonPoint(fromLat, fromLon);
        toLatLon = new LatLonPoint(toLat, toLon);
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                fromLatLon, toLatLon);
        query = new RouteSearch.DriveRouteQuery(fromAndTo, 2,
                null, null, null);
        // The result arrives later in onDriveRouteSearched; each reload starts a new search.
        routeSearch.calculateDriveRouteAsyn(query);



    }


    /**
     * Called at the end of each details outcome, except the empty data branch; it has no body.
     */
    private void onLoadEnd() {
    }



    /**
     * Required by OnRouteSearchListener; this class only starts driving searches, so the bus, ride
     * and walk callbacks have nothing to handle.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult result, int errorCode) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        // Draws only when the search reports code 1000 and there is at least one path; otherwise
        // the map keeps its earlier state and no error is shown.
        if (errorCode == 1000) {
            if (result != null && result.getPaths() != null
                    && result.getPaths().size() > 0) {
                mTruckRouteRestult = result;
                // Only the first path is drawn; any other paths in the result are ignored.
                final DrivePath drivePath = mTruckRouteRestult.getPaths()
                        .get(0);
                if (drivePath == null) {
                    return;
                }
                DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
                        context, aMap, drivePath,
                        mTruckRouteRestult.getStartPos(),
                        mTruckRouteRestult.getTargetPos(), null);
                drivingRouteOverlay.setNodeIconVisibility(false);//设置节点marker是否显示
                drivingRouteOverlay.setIsColorfulline(true);//是否用颜色展示交通拥堵情况
                // removeFromMap runs on the overlay drawn on the previous reload, if any, before
                // the new one is added, so only the latest route stays on the map.
                if (mRouteOverlay != null) {
                    mRouteOverlay.removeFromMap();
                }
                mRouteOverlay = drivingRouteOverlay;
                drivingRouteOverlay.addToMap();
                //调照到指定位置
                drivingRouteOverlay.zoomToSpan();

            }

        }

    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {

    }
}
