/*
 * Lets the user pick a pickup point under a map marker that stays at a fixed spot on screen, turns
 * that point into an address label, and shows server-provided vehicle groups in tabbed pages for a
 * city delivery order. A single location fix, a city pick or a returned address all go through
 * moveMap, which recenters the camera and starts an asynchronous reverse geocode; its callback
 * fills the send text. Dragging the map hides the bottom panel, and on release a timer shows it
 * again about a second later and geocodes the marker's new position. When a receive address comes
 * back, the send address, vehicle data and page index are packed into JSON for
 * CityUseCarDialogView, whose address and service updates later arrive through onActivityResult.
 * Shared fields such as point, carInfoDatas, regeocodeAddress and latLon must be filled before the
 * later steps read them.
 */
package com.cydavel.personal.view.activity.sendgoods;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.StreetNumber;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.util.timer.BaseTimerTask;
import com.cydavel.core.util.timer.ITimerListener;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.core.widget.citypicker.CityPicker;
import com.cydavel.core.widget.citypicker.adapter.OnPickListener;
import com.cydavel.core.widget.citypicker.model.City;
import com.cydavel.core.widget.citypicker.model.LocatedCity;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.adapter.CarPageAdapter;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.listener.OnUseCarDialogListener;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.widget.CarChooseViewPage;
import com.cydavel.personal.widget.PersonalDialogs;

import java.util.List;
import java.util.Timer;

/**
 * 城市用车页面
 */

public class CityUseCarActivity extends BaseActivity implements AMapLocationListener,
        GeocodeSearch.OnGeocodeSearchListener, View.OnClickListener,
        ITimerListener, CarPageAdapter.OnCarPageAdapterListener,
        OnUseCarDialogListener {

    private MapView mMapView;                           //地图视图
    private AMap aMap;                                  //地图操作对象
    private Animation outAnima;                         //底部布局隐藏动画
    private Animation inAnima;                          //底部布局显示动画
    private NavigationBarView city_use_car_bar;         //城市标题
    private LinearLayout city_use_car_bottom_layout;    //地图下拉布局
    private LinearLayout city_use_car_data_layout;      //车型数据布局
    private TextView city_use_car_no_data_layout;       //异常布局
    private TextView city_use_car_send_text;            //发货地
    private TabLayout city_use_car_tablayout;           //客货选择Tabl
    private CarChooseViewPage city_use_car_viewpager;   //可滑动的ViewPger
    private boolean isShowing = true;                   //判断底部布局是否显示
    /**
     * Down coordinates are captured in processDown and compared with the move coordinates against
     * a 30 px threshold in processMove.
     */
    private float xDown, yDown, xMove, yMove;           //判断是否是点击事件
    /**
     * Non-null only between a release that follows a hide and the moment the panel is shown again;
     * a new touch cancels it.
     */
    private Timer mTimer = null;                        //隐藏布局倒计时
    /**
     * onTimer subtracts 1000 per tick and shows the panel once the value drops below zero, so a
     * start of 1000 gives about one second of delay.
     */
    private int mCount = 1000;                          //隐藏布局倒计时时长
    /**
     * Placed by screen pixels in initMapView, so getPosition returns the map coordinate currently
     * under that spot as the map moves.
     */
    private Marker marker = null;                       //中心点图标
    private AMapLocationClient mapLocationClient = null; //地图定位
    private AMapLocationClientOption option = null;      //定位参数配置
    /**
     * Holds only a successful fix; the city picker uses it, so the picker stays closed until a fix
     * arrives.
     */
    private AMapLocation mapLocation = null;            //定位信息
    private GeocodeSearch geocodeSearch = null;         //坐标逆为地址
    /**
     * Set by a non-null reverse geocode result and cleared by a failed one; placeAddressData
     * refuses to build an order while this is null.
     */
    private RegeocodeAddress regeocodeAddress = null;   //逆地址解析后的地址信息
    private Animation showBarAnima;                     //标题栏显示动画
    private Animation hideBarAnima;                     //标题栏隐藏动画
    /**
     * Set in initView to 13.6% of screen height; a drag that starts above this line does not hide
     * the panel, and moveMap shifts the camera by the same amount.
     */
    private float barTranslationY;                      //标题栏位置
    /**
     * Kept in step with the pager by onPageSelected; bounds the front and next buttons and is sent
     * with the order JSON.
     */
    private int pageIndex = 0;                          //车型选择Viewpager
    /**
     * Array of vehicle groups, each holding a carTypeModelList whose items carry an isSelect flag
     * that showCarView and selectCarType change in place.
     */
    private JSONArray carInfoDatas;                     //车型数据
    private CarPageAdapter pageAdapter;                 //车型选择适配器
    /**
     * Created only by placeAddressData or again; the service and address branches of
     * onActivityResult assume one already exists.
     */
    private CityUseCarDialogView useCarDialogView;      //用车需求提交dialog
    /**
     * The point last sent to reverse geocoding, later written out as the send coordinates of the
     * order.
     */
    private LatLonPoint latLon;                         //marker

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // initView runs first because it fills point, which initMapView needs to place the marker;
        // initSearch runs before initLocation so geocodeSearch exists by the time the first fix
        // calls moveMap.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_use_car);
        initView();
        initMapView(savedInstanceState);
        initSearch();
        initLocation();
    }

    //布局初始化
    private void initView() {
        // Screen size is cached in point and reused for marker placement, the camera shift and the
        // drag zone. On a 1920 px tall screen barTranslationY is 1920 × 0.136 = 261.12 px.
        defaultDisplay = getWindowManager().getDefaultDisplay();
        point = new Point();
        defaultDisplay.getSize(point);
        barTranslationY = (float) (point.y * 0.136);
        //标题栏初始化
        city_use_car_bar = findViewById(R.id.city_use_car_bar);
        city_use_car_bar.setTitle(getIntent().getStringExtra("title"));
        city_use_car_bar.setOnClickListener(this);
        city_use_car_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                // The picker's located city is built from mapLocation, so the tap is ignored until
                // a fix has arrived.
                if (mapLocation == null)
                    return;
                showCityPicker();
            }
        });
        //底部布局
        city_use_car_bottom_layout = findViewById(R.id.city_use_car_bottom_layout);
        //up地址布局
        findViewById(R.id.city_use_car_info_layout).setOnClickListener(this);
        city_use_car_data_layout = findViewById(R.id.city_use_car_data_layout);
        city_use_car_no_data_layout = findViewById(R.id.city_use_car_no_data_layout);
        city_use_car_no_data_layout.setOnClickListener(this);
        //客车或货车选择
        city_use_car_viewpager = findViewById(R.id.city_use_car_viewpager);
        city_use_car_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The pager is asked to lay itself out again on each page change, and pageIndex
                // then follows the selected tab.
                city_use_car_viewpager.requestLayout();
                pageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        findViewById(R.id.city_use_car_front).setOnClickListener(this);
        findViewById(R.id.city_use_car_next).setOnClickListener(this);
        //客货车选择切换
        city_use_car_tablayout = findViewById(R.id.city_use_car_tablayout);
        // Tabs mirror the pager pages, so selecting a tab turns the page, and that updates
        // pageIndex through onPageSelected.
        city_use_car_tablayout.setupWithViewPager(city_use_car_viewpager);
        city_use_car_tablayout.setTabIndicatorFullWidth(false);
        findViewById(R.id.city_use_car_front).setOnClickListener(this);
        findViewById(R.id.city_use_car_next).setOnClickListener(this);
        findViewById(R.id.city_use_car_send_layout).setOnClickListener(this);
        findViewById(R.id.city_use_car_receive_layout).setOnClickListener(this);
        city_use_car_send_text = findViewById(R.id.city_use_car_send_text);
        // Without placeData the vehicle types are fetched from the server; otherwise the repeat
        // order dialog is opened from the stored JSON instead.
        if (PyUtils.isEmpty(getIntent().getStringExtra("placeData")))
            getCityCarType();
        else {
            again(getIntent().getStringExtra("placeData"));
            // Must come after again, which creates useCarDialogView; services are preset from the
            // extras, with an empty JSON array string passed for photos.
            useCarDialogView.setService(getIntent().getStringExtra("cart"), getIntent().getStringExtra("carry"),
                    getIntent().getStringExtra("receiptTypeId"), getIntent().getStringExtra("receiptTypeName"),
                    getIntent().getStringExtra("remarks"), new JSONArray().toJSONString());
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.city_use_car_front:
                // Steps back one tab and stops at the first; the next button stops at index size −
                // 1, so with 3 groups it does nothing at pageIndex 2.
                if (pageIndex == 0)
                    return;
                city_use_car_tablayout.getTabAt(pageIndex - 1).select();
                break;
            case R.id.city_use_car_next:
                if (pageIndex == carInfoDatas.size() - 1)
                    return;
                city_use_car_tablayout.getTabAt(pageIndex + 1).select();
                break;
            case R.id.city_use_car_no_data_layout:
                // Tapping the error view retries the load.
                getCityCarType();
                break;
            case R.id.city_use_car_receive_layout:
                // The picker receives 10022 as an extra; a result carrying that code is handled by
                // placeAddressData as the receive address.
                startActivityForResult(
                        new Intent(context, SelectDetailedAddressActivity.class)
                                .putExtra("resultCode", 10022),
                        10001);
                break;
            case R.id.city_use_car_send_layout:
                // The marker's current map coordinate is passed so the picker can start from the
                // pickup point; a 10002 result recenters the map on the chosen place.
                startActivityForResult(
                        new Intent(context, SelectDetailedAddressActivity.class)
                                .putExtra("lat", marker.getPosition().latitude)
                                .putExtra("lng", marker.getPosition().longitude)
                                .putExtra("resultCode", 10002),
                        10001);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化AMap对象
     */
    private void initMapView(Bundle savedInstanceState) {
        mMapView = findViewById(R.id.city_use_car_map);
        // MapView must receive onCreate with the saved state before getMap; the later lifecycle
        // calls are forwarded in onResume, onPause, onSaveInstanceState and onDestroy.
        mMapView.onCreate(savedInstanceState);
        aMap = mMapView.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);//隐藏地图缩放按钮
        aMap.getUiSettings().setRotateGesturesEnabled(false);//禁止地图旋转
        CustomMapStyleOptions customMapStyleOptions = new CustomMapStyleOptions();
        customMapStyleOptions.setStyleData(buffer1);//设置样式文件
        customMapStyleOptions.setStyleExtraData(buffer2);//设置关键词样式文件
        aMap.setCustomMapStyle(customMapStyleOptions);

        MarkerOptions options = new MarkerOptions();
        options.draggable(false);
        options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_marker)));
        marker = aMap.addMarker(options);
        // Pins the marker at horizontal center and 35% of screen height, for example (540, 672) on
        // a 1080 × 1920 screen; it depends on point from initView.
        marker.setPositionByPixels(point.x / 2, (int) (point.y * 0.35));
    }

    /**
     * 开始地图定位
     */
    private void initLocation() {
        mapLocationClient = new AMapLocationClient(context);
        option = new AMapLocationClientOption();
        // Requests one battery-saving, non-GPS-first fix with address data and a 30 s network
        // timeout; the result arrives in onLocationChanged.
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        option.setGpsFirst(false);
        option.setHttpTimeOut(30000);
        option.setInterval(2000);
        option.setNeedAddress(true);
        option.setOnceLocation(true);
        mapLocationClient.setLocationOption(option);
        mapLocationClient.setLocationListener(this);
        mapLocationClient.startLocation();
    }

    /**
     * 初始化Search
     */
    private void initSearch() {
        geocodeSearch = new GeocodeSearch(this);
        // Reverse geocoding results arrive in onRegeocodeSearched.
        geocodeSearch.setOnGeocodeSearchListener(this);
    }

    private void getCityCarType() {
        RequestCenter.getCityCarType(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The response must hold a data array; on success showCarView builds the pages and
                // stops the loader.
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                carInfoDatas = jsonObject.getJSONArray("data");
                showCarView();
            }

            @Override
            public void onFailure(OkHttpException reasonObj) {
                // Failure and an invalid token both stop the loader and swap in the no-data view,
                // which retries when tapped.
                Loader.stopLoading();
                ToastUtil.showToast(context, reasonObj.getEmsg().toString());
                city_use_car_data_layout.setVisibility(View.GONE);
                city_use_car_no_data_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
                city_use_car_data_layout.setVisibility(View.GONE);
                city_use_car_no_data_layout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showCarView() {
        // Each group starts with its first model selected, so a list of three gets true, false,
        // false; an empty list is left as is.
        for (int i = 0; i < carInfoDatas.size(); i++) {
            JSONArray carTypeModels = carInfoDatas.getJSONObject(i).getJSONArray("carTypeModelList");
            for (int j = 0; j < carTypeModels.size(); j++) {
                if (j == 0) {
                    carInfoDatas.getJSONObject(i).getJSONArray("carTypeModelList").getJSONObject(j).put("isSelect", true);
                } else {
                    carInfoDatas.getJSONObject(i).getJSONArray("carTypeModelList").getJSONObject(j).put("isSelect", false);
                }
            }
        }
        pageAdapter = new CarPageAdapter(carInfoDatas, context);
        pageAdapter.setOnCarPageAdapterListener(this);
        city_use_car_viewpager.setAdapter(pageAdapter);
        // Setting the offscreen limit to the page count keeps every group page alive while the
        // user swipes.
        city_use_car_viewpager.setOffscreenPageLimit(pageAdapter.getCount());
        city_use_car_data_layout.setVisibility(View.VISIBLE);
        city_use_car_no_data_layout.setVisibility(View.GONE);
        Loader.stopLoading();
    }

    @Override
    public void selectCarType(String carTypeId, int index, List<Integer> positionList) {
        // Clears every flag in group index, then marks each listed position. With index 1 and
        // positionList [0, 2], that group's flags become true, false, true; positions must be
        // valid for the list.
        for (int i = 0; i < carInfoDatas.getJSONObject(index).getJSONArray("carTypeModelList").size(); i++) {
            carInfoDatas.getJSONObject(index).getJSONArray("carTypeModelList").getJSONObject(i).put("isSelect", false);
        }
        for (int i = 0; i < positionList.size(); i++) {
            carInfoDatas.getJSONObject(index).getJSONArray("carTypeModelList").getJSONObject(positionList.get(i)).put("isSelect", true);
        }
    }

    /**
     * 逆地址解析后的回调
     *
     * @param result  逆地址信息集合对象
     * @param errCode 逆地址返回码
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int errCode) {
        // errCode is not read; only a null result or a null address leads to the error text.
        if (result != null && result.getRegeocodeAddress() != null) {
            regeocodeAddress = result.getRegeocodeAddress();
            List<PoiItem> poiItems = regeocodeAddress.getPois();
            String formatAddress = "";
            // Label priority is the first POI title, then the formatted address with everything up
            // to and including the district removed (the whole of it when the district is not in
            // it), then street plus number. For example,
            // "Province City District Road 8" with district "District" gives " Road 8".
            if (poiItems != null && poiItems.size() != 0) {
                formatAddress = poiItems.get(0).getTitle();
            } else {
                StreetNumber streetNumber = regeocodeAddress.getStreetNumber();
                if (!TextUtils.isEmpty(regeocodeAddress.getFormatAddress())) {
                    int address = regeocodeAddress.getFormatAddress().indexOf(regeocodeAddress.getDistrict());
                    formatAddress = address < 0 ? regeocodeAddress.getFormatAddress()
                            : regeocodeAddress.getFormatAddress().substring(address + regeocodeAddress.getDistrict().length(),
                            regeocodeAddress.getFormatAddress().length());
                } else {
                    formatAddress = streetNumber.getStreet() + streetNumber.getNumber();
                }
            }
            city_use_car_send_text.setText(formatAddress);

        } else {
            regeocodeAddress = null;
            city_use_car_send_text.setText("位置信息错误,请重新选择");
        }
    }

    /**
     * Forward geocoding is not used, so this callback is empty.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int errCode) {
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // An error code of 0 marks success: the fix is stored for the city picker, its city is
            // shown in the bar's right view and the map is centered on it.
            if (aMapLocation.getErrorCode() == 0) {
                mapLocation = aMapLocation;
                city_use_car_bar.getRightView().setText(aMapLocation.getCity());
                moveMap(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            } else {
                ToastUtil.showToast(context, "获取位置信息失败");

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch needs request code 10001, and the result code picks the action; any other
        // result does nothing. Missing coordinates default to 0.
        if (requestCode == 10001 && resultCode == 10002)
            moveMap(data.getDoubleExtra("lat", 0),
                    data.getDoubleExtra("lng", 0));
        if (requestCode == 10001 && resultCode == 10022)
            placeAddressData(data);
        if (requestCode == 10001 && resultCode == 10044) {
            // 10044 and 10055 pass the same address fields to the dialog and differ only in the
            // final flag, true here and false in the next branch.
            useCarDialogView.setAddress(data.getStringExtra("province"),
                    data.getStringExtra("city"),
                    data.getStringExtra("district"),
                    data.getStringExtra("address"),
                    data.getDoubleExtra("lat", 0),
                    data.getDoubleExtra("lng", 0), true);
        }
        if (requestCode == 10001 && resultCode == 10055) {
            useCarDialogView.setAddress(data.getStringExtra("province"),
                    data.getStringExtra("city"),
                    data.getStringExtra("district"),
                    data.getStringExtra("address"),
                    data.getDoubleExtra("lat", 0),
                    data.getDoubleExtra("lng", 0), false);
        }
        if (requestCode == 10001 && resultCode == 10066) {
            // 10066 carries service choices, and the extra names here differ from the ones
            // initView reads, such as isCart versus cart.
            useCarDialogView.setService(data.getStringExtra("isCart"), data.getStringExtra("isCarry"),
                    data.getStringExtra("receiptTypeId"), data.getStringExtra("receiptTypeName"),
                    data.getStringExtra("remark"), data.getStringExtra("photos"));
        }
    }

    //车型和发货地点提交
    private void placeAddressData(Intent data) {
        // An order needs both a geocoded send address and loaded vehicle data; otherwise a toast
        // is shown and nothing opens.
        if (regeocodeAddress == null) {
            ToastUtil.showToast(context, "发货地 null");
            return;
        }
        if (carInfoDatas == null) {
            ToastUtil.showToast(context, "车型 null");
            return;
        }
        JSONObject object = new JSONObject();
        object.put("pageIndex", pageIndex);
        object.put("carInfoDatas", carInfoDatas);
        object.put("sendProvince", regeocodeAddress.getProvince());
        object.put("sendCity", regeocodeAddress.getCity());
        object.put("sendArea", regeocodeAddress.getDistrict());
        // The send address is the label text, which may be a POI title, while the coordinates come
        // from latLon, the last point sent to geocoding.
        object.put("sendAddress", city_use_car_send_text.getText().toString());
        object.put("sendLat", latLon.getLatitude());
        object.put("sendLng", latLon.getLongitude());
        object.put("receiveProvince", data.getStringExtra("province"));
        object.put("receiveCity", data.getStringExtra("city"));
        object.put("receiveArea", data.getStringExtra("district"));
        object.put("receiveAddress", data.getStringExtra("address"));
        object.put("receiveLat", data.getDoubleExtra("lat", 0));
        object.put("receiveLng", data.getDoubleExtra("lng", 0));
        // A new dialog replaces any earlier reference each time a receive address is returned.
        useCarDialogView = new CityUseCarDialogView(context, object.toJSONString(), this);
        useCarDialogView.show();
        // Panel and bar stay hidden while the dialog is open; onDismiss shows them again.
        hideAnimator();
        hideBarAnimator();
    }

    //再来一单
    private void again(String placeData) {
        // placeData is the stored order JSON; setAgain marks the dialog as a repeat order.
        useCarDialogView = new CityUseCarDialogView(context, placeData, this);
        useCarDialogView.setAgain(true);
        useCarDialogView.show();
        hideAnimator();
        hideBarAnimator();
    }

    //根据经纬度移动地图中心位置
    public void moveMap(double lat, double lng) {
        LatLng latLng = new LatLng(lat, lng);
        // Centers on the target at zoom 16. After 100 ms the camera shifts by 0.136 of the screen
        // height, so the target moves from the middle of the screen (0.5) to about 0.364, close to
        // the marker's 0.35.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
        // 延时100毫秒后再平移镜头
        mMapView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 镜头向下平移屏幕高度的0.136倍
                aMap.moveCamera(CameraUpdateFactory.scrollBy(0, (float) (point.y * 0.136)));
            }
        }, 100);
        // latLon records the requested point, not the shifted center; the 200 m radius query runs
        // asynchronously and its answer updates the send text.
        latLon = new LatLonPoint(lat, lng);
        RegeocodeQuery query = new RegeocodeQuery(latLon, 200, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);
    }

    //拖动地图时隐藏底部布局，松手后重新显示
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Sees every touch before the child views; processDown always returns false, so each event
        // still reaches super and the map keeps panning.
        boolean b = false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                b = processDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                processMove(ev);
                break;
            case MotionEvent.ACTION_UP:
                processUp(ev);
                break;
        }
        return b || super.dispatchTouchEvent(ev);
    }

    Display defaultDisplay;
    Point point;

    public boolean processDown(MotionEvent event) {
        xDown = event.getX();
        yDown = event.getY();
        // A new touch cancels a pending re-show and resets the count, so the panel stays hidden
        // across several drag strokes.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            mCount = 1000;
        }
        return false;
    }

    public void processMove(MotionEvent event) {
        // Acts only while the panel is shown, and only for touches that start between the title
        // zone and the top of the bottom panel. With a 1920 px screen and a 600 px panel, yDown
        // must fall in (261.12, 1320].
        if (!isShowing) return;
        if (yDown <= barTranslationY) return;
        float screenY = PyUtils.getScreenY(context) - city_use_car_bottom_layout.getMeasuredHeight();
        if (yDown > screenY) return;
        xMove = event.getX();
        yMove = event.getY();
        int xDistance = (int) (xMove - xDown);
        int yDistance = (int) (yMove - yDown);
        // Moving more than 30 px on either axis counts as a drag; smaller movement is treated as a
        // tap and leaves the panel up.
        if (Math.abs(yDistance) > 30 || Math.abs(xDistance) > 30) {
            isShowing = false;
            hideAnimator();
            city_use_car_send_text.setText("获取中...");
        }
    }

    public void processUp(MotionEvent event) {
        // The countdown starts only when this touch sequence hid the panel.
        if (!isShowing) {
            initTimer();
        }
    }

    private void initTimer() {
        mTimer = new Timer();
        BaseTimerTask baseTimerTask = new BaseTimerTask(this);
        // First tick fires at once and then every 1000 ms on the Timer thread; the task receives
        // this activity as its ITimerListener.
        mTimer.schedule(baseTimerTask, 0, 1000);
    }

    @Override
    public void onTimer() {
        // The tick is posted to the main thread, where the decrement and the UI work both run.
        // Tracing from 1000: the first tick gives 0, which does nothing, and the next gives −1000,
        // which shows the panel, so about one second passes.
        /** 切换到UI线程执行 */
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTimer == null) return;
                mCount -= 1000;
                /** 倒计时结束，执行主线程中布局动画显示 */
                if (mCount < 0) {

                    // Stops the countdown, restores the state for the next drag, shows the panel
                    // and geocodes the map point now under the fixed marker.
                    mTimer.cancel();
                    mTimer = null;
                    mCount = 1000;
                    isShowing = true;
                    showAnimator();
                    latLon = new LatLonPoint(marker.getPosition().latitude, marker.getPosition().longitude);
                    RegeocodeQuery query = new RegeocodeQuery(latLon, 200, GeocodeSearch.AMAP);
                    geocodeSearch.getFromLocationAsyn(query);
                }
            }
        });
    }

    //隐藏预约下单布局
    private void hideAnimator() {
        // The animation is loaded once and reused; visibility turns GONE right after it starts.
        if (outAnima == null) {
            outAnima = AnimationUtils.loadAnimation(context, R.anim.push_bottom_out);
            outAnima.setDuration(300);
        }
        city_use_car_bottom_layout.startAnimation(outAnima);
        city_use_car_bottom_layout.setVisibility(View.GONE);
    }

    //显示预约下单布局
    private void showAnimator() {
        // Loaded once and reused; the show animation runs for 500 ms, longer than the 300 ms hide.
        if (inAnima == null) {
            inAnima = AnimationUtils.loadAnimation(context, R.anim.push_bottom_in);
            inAnima.setDuration(500);
        }
        city_use_car_bottom_layout.startAnimation(inAnima);
        city_use_car_bottom_layout.setVisibility(View.VISIBLE);
    }

    //隐藏标题栏
    private void hideBarAnimator() {
        if (hideBarAnima == null) {
            hideBarAnima = AnimationUtils.loadAnimation(context, R.anim.bar_out);
            hideBarAnima.setDuration(300);
        }
        city_use_car_bar.startAnimation(hideBarAnima);
        city_use_car_bar.setVisibility(View.GONE);
    }

    //显示标题栏
    private void showBarAnnimator() {
        if (showBarAnima == null) {
            showBarAnima = AnimationUtils.loadAnimation(context, R.anim.bar_in);
            showBarAnima.setDuration(300);
        }
        city_use_car_bar.startAnimation(showBarAnima);
        city_use_car_bar.setVisibility(View.VISIBLE);
    }

    private void showCityPicker() {
        // No hot cities are given; the located city comes from the last successful fix, with its
        // coordinates passed as strings.
        CityPicker.from(this)
                .enableAnimation(true)
                .setAnimationStyle(R.style.CustomAnim)
                .setHotCities(null)
                .setLocatedCity(
                        new LocatedCity(mapLocation.getCity(), mapLocation.getProvince(), mapLocation.getCityCode(),
                                "" + mapLocation.getLatitude(), "" + mapLocation.getLongitude())
                )
                .setOnPickListener(new OnPickListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onPick(int position, City data) {
                        // The picked city's coordinate strings are parsed as doubles; a
                        // non-numeric value would throw NumberFormatException.
                        city_use_car_bar.getRightView().setText(data.getName());
                        moveMap(Double.parseDouble(data.getLat()), Double.parseDouble(data.getLng()));
                    }

                    @Override
                    public void onLocate() {

                    }
                })
                .show();


    }

    @Override
    public void onDismiss(boolean isDismissing) {
        // Restores the panel and bar that were hidden when the dialog opened; a true flag also
        // closes the activity.
        showAnimator();
        showBarAnnimator();
        if (isDismissing)
            finish();
    }

    /**
     * 销毁地图
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map view must be destroyed with the activity to release its resources.
        mMapView.onDestroy();
        mapLocationClient.stopLocation();
        mapLocationClient.onDestroy();
    }

    /**
     * 重新绘制加载地图
     */
    @Override
    public void onResume() {
        super.onResume();
        // Resumes map drawing together with the activity.
        mMapView.onResume();
    }

    /**
     * 暂停地图的绘制
     */
    @Override
    public void onPause() {
        super.onPause();
        // Pauses map drawing while the activity is not in front.
        mMapView.onPause();
    }

    /**
     * 保存地图的当前状态
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Map state is saved into the same bundle that initMapView passes to MapView.onCreate.
        mMapView.onSaveInstanceState(outState);
    }
}
