/*
 * Shows a map with a marker fixed at one screen point, lets the user pick vehicle models from
 * server-supplied categories, and collects the sender and receiver addresses before handing them
 * to ExpressUseCarDialogView. A single location fix or a city pick calls moveMap, which recentres
 * the camera and starts a reverse geocode; its callback fills the send-address text. Dragging the
 * map hides the bottom panel, and about one second after the finger lifts a Timer restores the
 * panel and reverse-geocodes the point now under the marker. The address pickers all use request
 * code 10001 and report back through onActivityResult. A receiver result builds the JSON payload
 * from the cached geocode, the car list and pageIndex, and the dialog reports back through
 * onDismiss.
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
 * Acts as its own listener for location, geocoding, clicks, timer ticks, car-page selection and
 * dialog dismissal, so all these callbacks share the fields below.
 */
public class ExpressUseCarActivity extends BaseActivity implements AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener, View.OnClickListener, ITimerListener
        , CarPageAdapter.OnCarPageAdapterListener, OnUseCarDialogListener {


    private AMap aMap;
    Display defaultDisplay;
    Point point;
    /**
     * Height of the top band, 13.6% of the screen height; drags that start inside it never hide
     * the panel. On a 1920 px tall screen it is about 261 px.
     */
    private float barTranslationY;

    /**
     * Pointer coordinates in pixels from the down event and the latest move, compared to detect a
     * drag.
     */
    private float xDown;
    private float xMove;
    private float yDown;
    private float yMove;
    /**
     * True while the bottom panel is shown; a drag sets it false, and only the timer sets it back
     * to true.
     */
    private boolean isShowing = true;
    private NavigationBarView express_use_car_bar;
    private TextView express_use_car_send_text;
    private LinearLayout express_use_car_bottom_layout;

    private Animation inAnima;
    private Animation outAnima;

    private Animation showBarAnima;
    private Animation hideBarAnima;

    private Timer mTimer = null;    //定时器
    /**
     * Countdown in milliseconds for restoring the panel after a drag; each tick subtracts 1000,
     * and it is reset to 1000 whenever the timer is cancelled.
     */
    private int mCount = 1000;
    private MapView mMapView;
    /**
     * Read as the send point after a drag and when opening the send picker.
     */
    private Marker marker = null;
    //声明AMapLocationClient类对象
    private AMapLocationClient mapLocationClient = null;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption option = null;

    /**
     * Last successful fix; while it is null the city picker stays disabled.
     */
    private AMapLocation mapLocation = null;
    private GeocodeSearch geocodeSearch = null;
    private LinearLayout express_use_car_data_layout;
    private TextView express_use_car_no_data_layout;
    /**
     * Car categories from the server, each with a carTypeModelList whose entries carry an isSelect
     * flag; null until loaded, and not fetched at all when the screen opens with placeData.
     */
    private JSONArray carInfoDatas;
    private CarPageAdapter pageAdapter;
    /**
     * Point of the latest reverse geocode request, sent as sendLat and sendLng.
     */
    private LatLonPoint latLon;
    /**
     * Latest reverse geocode result; while it is null, placeAddressData refuses to build a
     * payload.
     */
    private RegeocodeAddress regeocodeAddress = null;
    private CarChooseViewPage express_use_car_viewpager;
    private TabLayout express_use_car_tablayout;
    /**
     * Index of the page on screen, set by onPageSelected and used by the arrow buttons and the
     * payload.
     */
    private int pageIndex = 0;
    /**
     * Created only by placeAddressData or again; the setAddress and setService results in
     * onActivityResult expect one of these to have run first.
     */
    private ExpressUseCarDialogView useCarDialogView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // initView runs first because it measures the screen into point, which initMapView needs
        // to place the marker. The search is set up before location starts, because the location
        // callback calls moveMap, which uses geocodeSearch.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express_use_car);
        initView();
        initMapView(savedInstanceState);
        initSearch();
        initLocation();

    }

    private void initView() {

        defaultDisplay = getWindowManager().getDefaultDisplay();
        point = new Point();
        defaultDisplay.getSize(point);

        barTranslationY = (float) (point.y * 0.136);

        express_use_car_bar = (NavigationBarView) findViewById(R.id.express_use_car_bar);
        express_use_car_bar.setTitle(getIntent().getStringExtra("title"));
        express_use_car_bar.setOnClickListener(this);
        express_use_car_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                // Without a fix there is no located city to build the picker from.
                if (mapLocation == null) return;
                showCityPicker();
            }
        });
        express_use_car_bottom_layout = (LinearLayout) findViewById(R.id.express_use_car_bottom_layout);

        findViewById(R.id.express_use_car_info_layout).setOnClickListener(this);

        express_use_car_data_layout = (LinearLayout) findViewById(R.id.express_use_car_data_layout);
        express_use_car_no_data_layout = (TextView) findViewById(R.id.express_use_car_no_data_layout);
        express_use_car_no_data_layout.setOnClickListener(this);
        express_use_car_viewpager = (CarChooseViewPage) findViewById(R.id.express_use_car_viewpager);
        express_use_car_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                express_use_car_viewpager.requestLayout(); // 重绘
                // pageIndex must follow the visible page so that the arrow buttons and the payload
                // use the category on screen.
                pageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        findViewById(R.id.express_use_car_front).setOnClickListener(this);
        findViewById(R.id.express_use_car_next).setOnClickListener(this);

        express_use_car_tablayout = (TabLayout) findViewById(R.id.express_use_car_tablayout);

        express_use_car_tablayout.setupWithViewPager(express_use_car_viewpager);

        express_use_car_tablayout.setTabIndicatorFullWidth(false);

        findViewById(R.id.express_use_car_front).setOnClickListener(this);
        findViewById(R.id.express_use_car_next).setOnClickListener(this);

        findViewById(R.id.express_use_car_send_layout).setOnClickListener(this);
        findViewById(R.id.express_use_car_receive_layout).setOnClickListener(this);
        express_use_car_send_text = (TextView) findViewById(R.id.express_use_car_send_text);

        // When placeData is passed in, the dialog reopens at once with that payload and the car
        // list is not fetched. The photos argument is the string form of an empty JSON array.
        if (!PyUtils.isEmpty(getIntent().getStringExtra("placeData"))) {
            again(getIntent().getStringExtra("placeData"));
            useCarDialogView.setService(getIntent().getStringExtra("carry"), getIntent().getStringExtra("remarks"), new JSONArray().toJSONString());
        } else {
            getExpressCarType();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.express_use_car_no_data_layout:
                getExpressCarType();
                break;
            case R.id.express_use_car_front:
                // The arrows move by one tab; selecting a tab turns the pager, whose listener then
                // updates pageIndex.
                if (pageIndex == 0) return;
                express_use_car_tablayout.getTabAt(pageIndex - 1).select();
                break;
            case R.id.express_use_car_next:
                // Stops at the last category.
                if (pageIndex == carInfoDatas.size() - 1) return;
                express_use_car_tablayout.getTabAt(pageIndex + 1).select();
                break;
            case R.id.express_use_car_receive_layout:

                // The resultCode extra matches a code handled in onActivityResult: 10022 opens the
                // order dialog with the chosen receiver.
                startActivityForResult(new Intent(context, SelectDetailedAddressActivity.class).putExtra("resultCode", 10022), 10001);

                break;
            case R.id.express_use_car_send_layout:
                // Passes the marker's current coordinates as the starting point; a 10002 result
                // moves the map to the chosen spot.
                startActivityForResult(new Intent(context, SelectDetailedAddressActivity.class)
                        .putExtra("lat", marker.getPosition().latitude)
                        .putExtra("lng", marker.getPosition().longitude)
                        .putExtra("resultCode", 10002), 10001);
                break;
        }
    }


    private void initMapView(Bundle savedInstanceState) {
        mMapView = (MapView) super.findViewById(R.id.express_use_car_map);
        // MapView must receive onCreate with the saved state before getMap is called; the
        // lifecycle overrides at the end forward the other callbacks.
        mMapView.onCreate(savedInstanceState);

        aMap = mMapView.getMap();
        // Zoom buttons and rotation gestures are turned off, so the user changes what lies under
        // the marker by panning.
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);

        CustomMapStyleOptions options = new CustomMapStyleOptions();
        options.setStyleData(buffer1);
        options.setStyleExtraData(buffer2);
        aMap.setCustomMapStyle(options);

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.draggable(false);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                getResources(), R.drawable.map_marker)));
        marker = aMap.addMarker(markerOptions);
        // Places the marker by pixels at the horizontal centre, 35% of the way down the screen; on
        // a 1080x1920 screen that is (540, 672). After a drag its position is the ground point now
        // beneath it.
        marker.setPositionByPixels(point.x / 2, (int) (point.y * 0.35));
    }

    private void initLocation() {

        mapLocationClient = new AMapLocationClient(context);
        option = new AMapLocationClientOption();

        /**
         *设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
         * 设置定位模式为AMapLocationMode.Battery_Saving，低功耗模式。
         * 设置定位模式为AMapLocationMode.Device_Sensors，仅设备模式。
         */
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);

        //设置是否优先返回GPS定位结果
        option.setGpsFirst(false);
        //设置网络请求超时时间
        option.setHttpTimeOut(30000);
        //设置定位间隔,单位毫秒
        option.setInterval(2000);
        //设置是否返回地址信息
        option.setNeedAddress(true);
        //设置是否单次定位
        option.setOnceLocation(true);
        // Requests a single, network-preferred fix that includes address data; the result arrives
        // in onLocationChanged on this activity.
        mapLocationClient.setLocationOption(option);
        // 设置定位监听
        mapLocationClient.setLocationListener(this);
        mapLocationClient.startLocation();

    }

    private void initSearch() {
        // Reverse-geocode results come back to onRegeocodeSearched.
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
    }

    private void getExpressCarType() {
        // On success showCarView renders the list and stops the loader. On failure or an invalid
        // token the retry view is shown, and tapping it calls this method again.
        RequestCenter.getExpressCarType(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The response is parsed as JSON, and its data array replaces any earlier list.
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                carInfoDatas = jsonObject.getJSONArray("data");
                showCarView();
            }

            @Override
            public void onFailure(OkHttpException reasonObj) {
                Loader.stopLoading();
                ToastUtil.showToast(context, reasonObj.getEmsg().toString());
                express_use_car_data_layout.setVisibility(View.GONE);
                express_use_car_no_data_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
                express_use_car_data_layout.setVisibility(View.GONE);
                express_use_car_no_data_layout.setVisibility(View.VISIBLE);
            }
        });
    }


    private void showCarView() {

        // Gives every category a default with only its first model selected; a category with three
        // models becomes true, false, false.
        for (int i = 0; i < carInfoDatas.size(); i++) {
            JSONArray carTypeModelList = carInfoDatas.getJSONObject(i).getJSONArray("carTypeModelList");
            for (int j = 0; j < carTypeModelList.size(); j++) {
                if (j == 0) {
                    carInfoDatas.getJSONObject(i).getJSONArray("carTypeModelList").getJSONObject(j).put("isSelect", true);
                } else {
                    carInfoDatas.getJSONObject(i).getJSONArray("carTypeModelList").getJSONObject(j).put("isSelect", false);
                }
            }

        }
        //创建适配器对象
        pageAdapter = new CarPageAdapter(carInfoDatas, context);
        // The adapter reports multi-select changes to selectCarType. The pager then keeps every
        // page in memory, because its off-screen limit is set to the page count.
        pageAdapter.setOnCarPageAdapterListener(this);
        //为viewPager设置适配器
        express_use_car_viewpager.setAdapter(pageAdapter);
        //设置缓存数量
        express_use_car_viewpager.setOffscreenPageLimit(pageAdapter.getCount());
        express_use_car_data_layout.setVisibility(View.VISIBLE);
        express_use_car_no_data_layout.setVisibility(View.GONE);
        Loader.stopLoading();
    }

    /**
     * 多选车型
     */
    @Override
    public void selectCarType(String partId, int position, List<Integer> positions) {
        // Clears every flag in the category at position, then sets the listed model indices, so
        // the flags always mirror positions. For example, [0, 2] over three models gives true,
        // false, true, and an empty list leaves none selected.
        for (int i = 0; i < carInfoDatas.getJSONObject(position).getJSONArray("carTypeModelList").size(); i++) {
            carInfoDatas.getJSONObject(position).getJSONArray("carTypeModelList").getJSONObject(i).put("isSelect", false);
        }
        for (int i = 0; i < positions.size(); i++) {
            carInfoDatas.getJSONObject(position).getJSONArray("carTypeModelList").getJSONObject(positions.get(i)).put("isSelect", true);
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        //解析result获取地址描述信息
        if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null) {
            // Cached for placeAddressData, which takes province, city and district from it.
            regeocodeAddress = regeocodeResult.getRegeocodeAddress();
            String formatAddress = null;
            // Picks the label in this order: the first nearby POI title; otherwise the formatted
            // address with everything up to and including the district cut off; otherwise street
            // plus number. For example, formatted "ProvinceCityDistrictRoad 8" with district
            // "District" gives "Road 8".
            List<PoiItem> pois = regeocodeAddress.getPois();
            if (pois != null && pois.size() > 0) {
                formatAddress = pois.get(0).getTitle();
            } else {
                StreetNumber streetNumber = regeocodeAddress.getStreetNumber();
                if (!TextUtils.isEmpty(regeocodeAddress.getFormatAddress())) {
                    int startIndex = regeocodeAddress.getFormatAddress().indexOf(regeocodeAddress.getDistrict());
                    formatAddress = startIndex < 0 ? regeocodeAddress.getFormatAddress()
                            : regeocodeAddress.getFormatAddress().substring(startIndex + regeocodeAddress.getDistrict().length(), regeocodeAddress.getFormatAddress().length());
                } else {
                    formatAddress = streetNumber.getStreet() + streetNumber.getNumber();
                }
            }
            express_use_car_send_text.setText(formatAddress);
        } else {
            // A failed lookup changes the text and clears the cached regeocodeAddress, so no
            // payload is built from an earlier result.
            regeocodeAddress = null;
            express_use_car_send_text.setText("位置信息错误,请重新选择");

        }

    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Only error code 0 counts as a fix. A fix sets the city label, enables the city picker
        // and centres the map on the user.
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                mapLocation = aMapLocation;
                //获取当前城市名称
                express_use_car_bar.getRightView().setText(mapLocation.getCity());
                moveMap(mapLocation.getLatitude(), mapLocation.getLongitude());
            } else {
                ToastUtil.showToast(context, "获取位置信息失败");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // All the pickers share request code 10001, and the result code picks the action. 10044
        // and 10055 pass the same fields to setAddress, differing only in the final true or false
        // flag.
        if (requestCode == 10001 && resultCode == 10002) {
            moveMap(data.getDoubleExtra("lat", 0), data.getDoubleExtra("lng", 0));
        }
        if (requestCode == 10001 && resultCode == 10022) {
            placeAddressData(data);
        }
        if (requestCode == 10001 && resultCode == 10044) {

            useCarDialogView.setAddress(data.getStringExtra("province"), data.getStringExtra("city"),
                    data.getStringExtra("district"), data.getStringExtra("address"), data.getDoubleExtra("lat", 0), data.getDoubleExtra("lng", 0), true);

        }
        if (requestCode == 10001 && resultCode == 10055) {
            useCarDialogView.setAddress(data.getStringExtra("province"), data.getStringExtra("city"),
                    data.getStringExtra("district"), data.getStringExtra("address"), data.getDoubleExtra("lat", 0), data.getDoubleExtra("lng", 0), false);
        }
        // 10066 carries the service details: carry flag, remark and photos.
        if (requestCode == 10001 && resultCode == 10066) {
            useCarDialogView.setService(data.getStringExtra("isCarry"), data.getStringExtra("remark"), data.getStringExtra("photos"));
        }

    }

    /**
     * Builds the order payload from the cached send geocode, the car list, the visible page and
     * the receiver fields in data. It then opens the dialog and hides the bottom panel and the bar
     * until onDismiss brings them back.
     */
    private void placeAddressData(@Nullable Intent data) {

        // Each of these checks stops with a toast: one when no send address has been geocoded yet,
        // the other when the car list never loaded.
        if (regeocodeAddress == null) {
            ToastUtil.showToast(context, "发货地 null");
            return;
        }
        if (carInfoDatas == null) {
            ToastUtil.showToast(context, "车型 null");
            return;
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("pageIndex", pageIndex);
        jsonObject.put("carInfoDatas", carInfoDatas);
        jsonObject.put("sendProvince", regeocodeAddress.getProvince());
        jsonObject.put("sendCity", regeocodeAddress.getCity());
        jsonObject.put("sendArea", regeocodeAddress.getDistrict());
        // The address is whatever the label shows, which may be a POI title rather than a street
        // address.
        jsonObject.put("sendAddress", express_use_car_send_text.getText().toString());
        jsonObject.put("sendLat", latLon.getLatitude());
        jsonObject.put("sendLng", latLon.getLongitude());
        jsonObject.put("receiveProvince", data.getStringExtra("province"));
        jsonObject.put("receiveCity", data.getStringExtra("city"));
        jsonObject.put("receiveArea", data.getStringExtra("district"));
        jsonObject.put("receiveAddress", data.getStringExtra("address"));
        // Missing coordinates default to 0.
        jsonObject.put("receiveLat", data.getDoubleExtra("lat", 0));
        jsonObject.put("receiveLng", data.getDoubleExtra("lng", 0));

        useCarDialogView = new ExpressUseCarDialogView(context, jsonObject.toJSONString(), this);
        useCarDialogView.show();
        hideAnimator();
        hideBarAnimator();

    }

    /**
     * Reopens the dialog from a payload passed in the intent, flagged with setAgain(true), and
     * hides the panel and bar as placeAddressData does.
     */
    private void again(String data) {

        useCarDialogView = new ExpressUseCarDialogView(context, data, this);
        useCarDialogView.setAgain(true);
        useCarDialogView.show();
        hideAnimator();
        hideBarAnimator();

    }

    public void moveMap(double lat, double lan) {

        // Moves the camera in order: centre on the point, zoom to level 16, then 100 ms later
        // scroll by the same 13.6% of screen height used for barTranslationY. The reverse geocode
        // uses the given point, not the marker, with a 200 m radius.
        LatLng latLng = new LatLng(lat, lan);
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
        mMapView.postDelayed(new Runnable() {
            @Override
            public void run() {
                aMap.moveCamera(CameraUpdateFactory.scrollBy(0, (float) (point.y * 0.136)));
            }
        }, 100);


        latLon = new LatLonPoint(lat, lan);
        RegeocodeQuery query = new RegeocodeQuery(latLon, 200, GeocodeSearch.AMAP);
        //异步逆地址编码
        geocodeSearch.getFromLocationAsyn(query);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // processDown always returns false, so every event still goes to super. The switch only
        // watches the gesture so the panel can be hidden and restored.
        boolean isDispatch = false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isDispatch = processDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                processMove(ev);
                break;
            case MotionEvent.ACTION_UP:
                processUp(ev);
                break;
        }

        if (isDispatch) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev) ? true : false;
        }
    }

    public boolean processDown(MotionEvent event) {

        // A new touch cancels a pending restore and resets the countdown, so the panel stays
        // hidden while the user keeps dragging.
        xDown = event.getX();
        yDown = event.getY();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            mCount = 1000;
        }
        return false;
    }

    public void processMove(MotionEvent event) {

        // Hides the panel once per drag. Nothing happens if it is already hidden, if the touch
        // began in the top band or over the bottom panel, or if the finger has moved 30 px or less
        // on both axes. A down at y=800 moving to y=835 hides it and puts a loading placeholder in
        // the address.
        if (!isShowing) return;

        if (yDown <= barTranslationY) {
            return;
        }

        // Uses the panel's measured height, so the excluded bottom band matches the panel as laid
        // out.
        if (yDown > PyUtils.getScreenY(context) - express_use_car_bottom_layout.getMeasuredHeight()) {
            return;
        }

        xMove = event.getX();
        yMove = event.getY();

        int xDistance = (int) (xMove - xDown);
        int yDistance = (int) (yMove - yDown);

        xDistance = Math.abs(xDistance);
        yDistance = Math.abs(yDistance);
        int distance = 30;
        if (yDistance > distance || xDistance > distance) {
            isShowing = false;
            hideAnimator();
            express_use_car_send_text.setText("获取中...");
        }
    }

    public void processUp(MotionEvent event) {
        // Only a lift that follows a drag starts the restore timer.
        if (isShowing) {
        } else {
            initTimer();
        }
    }

    private void initTimer() {
        mTimer = new Timer();
        BaseTimerTask mTimerTask = new BaseTimerTask(this);
        // Ticks at once and then every 1000 ms.
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    @Override
    public void onTimer() {
        // Runs on the Timer thread and posts the check to the UI thread. Starting from 1000, the
        // first tick at 0 ms leaves 0, which is not below zero. The second tick, about 1 s later,
        // gives -1000, which restores the panel and reverse-geocodes the marker's new ground
        // point.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTimer == null) return;
                mCount -= 1000;
                if (mCount < 0) {
                    mTimer.cancel();
                    mTimer = null;
                    mCount = 1000;

                    isShowing = true;
                    showAnimator();

                    latLon = new LatLonPoint(marker.getPosition().latitude, marker.getPosition().longitude);
                    // 第一个参数表示坐标点，第二个参数表示范围多少米，第三个参数表示坐标系
                    RegeocodeQuery query = new RegeocodeQuery(latLon, 200, GeocodeSearch.AMAP);
                    //异步逆地址编码
                    geocodeSearch.getFromLocationAsyn(query);

                }
            }
        });
    }

    private void hideAnimator() {
        // Each animator loads its animation on first use and reuses it afterwards; the panel hides
        // over 300 ms and slides back over 500 ms.
        if (outAnima == null) {
            outAnima = AnimationUtils.loadAnimation(context, R.anim.push_bottom_out);
            outAnima.setDuration(300);
        }
        express_use_car_bottom_layout.startAnimation(outAnima);
        express_use_car_bottom_layout.setVisibility(View.GONE);
    }

    private void showAnimator() {
        if (inAnima == null) {
            inAnima = AnimationUtils.loadAnimation(context, R.anim.push_bottom_in);
            inAnima.setDuration(500);
        }
        express_use_car_bottom_layout.startAnimation(inAnima);
        express_use_car_bottom_layout.setVisibility(View.VISIBLE);
    }

    private void hideBarAnimator() {
        // The bar animators cache in the same way, both over 300 ms.
        if (hideBarAnima == null) {
            hideBarAnima = AnimationUtils.loadAnimation(context, R.anim.bar_out);
            hideBarAnima.setDuration(300);
        }
        express_use_car_bar.startAnimation(hideBarAnima);
        express_use_car_bar.setVisibility(View.GONE);
    }

    private void showBarAnnimator() {
        if (showBarAnima == null) {
            showBarAnima = AnimationUtils.loadAnimation(context, R.anim.bar_in);
            showBarAnima.setDuration(300);
        }
        express_use_car_bar.startAnimation(showBarAnima);
        express_use_car_bar.setVisibility(View.VISIBLE);
    }

    private void showCityPicker() {

        // Reached only after a fix, because the located city is built from mapLocation.
        // Coordinates go in as strings, and a picked city's strings are parsed back with
        // Double.parseDouble.
        CityPicker.from(this)
                .enableAnimation(true)
                .setAnimationStyle(R.style.CustomAnim)
                .setHotCities(null)
                .setLocatedCity(new LocatedCity(mapLocation.getCity(),
                        mapLocation.getProvince(), mapLocation.getCityCode(),
                        mapLocation.getLatitude() + "", mapLocation.getLongitude() + ""))
                .setOnPickListener(new OnPickListener() {
                    @Override
                    public void onPick(int position, City data) {
                        express_use_car_bar.getRightView().setText(data.getName());
                        moveMap(Double.parseDouble(data.getLat()), Double.parseDouble(data.getLng()));
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onLocate() {
                    }
                }).show();
    }

    @Override
    public void onDismiss(boolean isSuccess) {
        showAnimator();
        showBarAnnimator();
        if (isSuccess) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Each lifecycle callback is forwarded to the MapView, as the map library requires.
        super.onDestroy();
        mMapView.onDestroy();
        mapLocationClient.stopLocation();
        mapLocationClient.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }
}
