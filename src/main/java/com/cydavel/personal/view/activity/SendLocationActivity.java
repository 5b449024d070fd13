/*
 * Lets the user pick a place on a map and returns it to the calling screen. A one-shot location
 * fix centers the map and starts a reverse-geocode search for nearby POIs. After that first
 * result, every finished camera move repeats the nearby search at the new center, and each
 * non-empty keystroke runs a keyword POI search instead. Every result set replaces pois and
 * rebuilds selectType with the first entry selected, and both go to the adapter along with the
 * user's fix if there is one. Tapping a row moves the map without searching, and the send button
 * returns the selected POI with result code 10022.
 */
package com.cydavel.personal.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.personal.R;
import com.cydavel.personal.adapter.SendLocationAdapter;
import com.cydavel.personal.base.BaseActivity;

import java.util.List;

public class SendLocationActivity extends BaseActivity implements View.OnClickListener,
        AMap.OnCameraChangeListener, AMapLocationListener, TextWatcher, PoiSearch.OnPoiSearchListener,
        SendLocationAdapter.OnSendLocationAdapter {
    /**
     * MapView needs the activity lifecycle forwarded to it; the onCreate, onResume, onPause,
     * onSaveInstanceState and onDestroy overrides below do this.
     */
    private MapView mMapView = null;
    private AMap aMap;
    private AMapLocationClient mapLocationClient = null;
    private AMapLocationClientOption option = null;
    private AutoCompleteTextView send_location_et;
    private RecyclerView send_location_rv;
    //搜索附近的地址
    private SendLocationAdapter adapter;
    /**
     * Current POI list; index i here matches index i in selectType, because both are always
     * rebuilt together from the same size.
     */
    private List<PoiItem> pois;
    /**
     * Last successful location fix, null until one arrives. It supplies the city code for keyword
     * searches and the reference point passed to the adapter.
     */
    private AMapLocation aMapLocation;
    /**
     * Stays false until the first reverse-geocode callback, so camera moves made before then (the
     * initial zoom and centering) do not start nearby searches.
     */
    private boolean isSearch = false;
    //key：是否选中
    private JSONArray selectType;
    private View send_location_state_bar;
    /**
     * Set by clickItem so that the camera move caused by tapping a row does not trigger a nearby
     * search that would replace the list being chosen from.
     */
    private boolean isSelect = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actiivty_send_location);
        mMapView = (MapView) findViewById(R.id.send_location_mapview);
        // The map view must receive onCreate with the saved state before getMap is used in
        // initMapView.
        mMapView.onCreate(savedInstanceState);
        initMapView();
        initView();
        // Runs after initMapView because the location callback moves aMap, which must already
        // exist.
        initLocation();

    }


    /**
     * 初始化定位
     */
    private void initLocation() {
        //初始化client
        mapLocationClient = new AMapLocationClient(context);
        // The location is requested once, with network-first low-power mode, so onLocationChanged
        // is expected to deliver a single fix.
        option = new AMapLocationClientOption();
        //设置定位模式为低功耗模式
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //设置是否gps优先
        option.setGpsFirst(false);
        //设置网络请求超时时间
        option.setHttpTimeOut(30000);
        //设置定位间隔，单位毫秒
        option.setInterval(2000);
        //设置是否返回地址信息
        option.setNeedAddress(true);
        //设置是否只定位一次
        option.setOnceLocation(true);
        mapLocationClient.setLocationOption(option);
        mapLocationClient.setLocationListener(this);
        //启动定位
        mapLocationClient.startLocation();
    }

    private void initView() {
        send_location_state_bar = (View) findViewById(R.id.send_location_state_bar);
        ViewGroup.LayoutParams layoutParams = send_location_state_bar.getLayoutParams();
        // Sizes the spacer view to the status bar height so the content starts below it.
        layoutParams.height = PyUtils.getStatusBarHeight(context);
        send_location_state_bar.setLayoutParams(layoutParams);
        findViewById(R.id.send_location_return).setOnClickListener(this);
        findViewById(R.id.send_location_btn).setOnClickListener(this);
        send_location_et = (AutoCompleteTextView) findViewById(R.id.send_location_et);
        send_location_et.setFilters(new InputFilter[]{inputFilter});
        send_location_et.addTextChangedListener(this);
        send_location_rv = (RecyclerView) findViewById(R.id.send_location_rv);
        send_location_rv.setLayoutManager(new LinearLayoutManager(context));
        // pois is still null here; rows arrive through setDatas once a search returns.
        adapter = new SendLocationAdapter(pois, context);
        adapter.setOnSendLocationAdapter(this);
        send_location_rv.setAdapter(adapter);
    }


    private void initMapView() {
        aMap = mMapView.getMap();
        // Starting zoom is 17; moveMap later resets it to 16 when it centers on a point.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(17));//设置放大倍数
        aMap.getUiSettings().setZoomControlsEnabled(false);//隐藏放大缩小按钮
        aMap.setOnCameraChangeListener(this);

        CustomMapStyleOptions mapStyleOptions = new CustomMapStyleOptions();
        // Applies custom map style data from the buffer1 and buffer2 fields as they are.
        mapStyleOptions.setStyleData(buffer1);
        mapStyleOptions.setStyleExtraData(buffer2);
        aMap.setCustomMapStyle(mapStyleOptions);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_location_return:
                finish();
                break;
            case R.id.send_location_btn:
                sendLocation();
                break;
            default:
                break;
        }
    }

    /**
     * Returns the first POI whose flag is set. Nothing happens if no result has arrived yet or if
     * the list was empty, because position then stays -1.
     */
    private void sendLocation() {
        if (selectType == null) {
            return;
        }
        int position = -1;
        for (int i = 0; i < selectType.size(); i++) {
            JSONObject object = selectType.getJSONObject(i);
            if (object.getBoolean("isSelect")) {
                position = i;
                break;
            }
        }
        if (position == -1) {
            return;
        }
        Intent intent = new Intent();
        // position is valid for pois because selectType is always built with one entry per POI in
        // the same order.
        intent.putExtra("lat", pois.get(position).getLatLonPoint().getLatitude());
        intent.putExtra("lng", pois.get(position).getLatLonPoint().getLongitude());
        intent.putExtra("desc", pois.get(position).getTitle());
        intent.putExtra("address", pois.get(position).getSnippet());
        setResult(10022, intent);
        finish();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Swallows the one camera-finish callback that follows a row tap, then clears the flag so
        // later drags search again.
        if(isSelect){
            isSelect = false;
            return;
        }
        // After the first nearby result, each finished camera move searches around the new map
        // center.
        if (isSearch) {
            scopeSearch(cameraPosition.target);
        }
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location != null) {
            if (location.getErrorCode() == 0) {
                aMapLocation = location;
                // Passes true to search directly, since isSearch is still false and the camera
                // callback would not start the first search.
                moveMap(location.getLatitude(), location.getLongitude(), true);
            } else {
                // Any nonzero error code only shows a toast, so the map stays at its default
                // position and no search runs.
                ToastUtil.showToast(context, "获取位置信息失败");
            }
        }
    }

    /**
     * 移动地图 根据经度和纬度
     *
     * @param lat
     * @param lng
     * @param scopeSearch 是否搜索周边
     */
    public void moveMap(double lat, double lng, boolean scopeSearch) {
        LatLng latLng = new LatLng(lat, lng);
        // Centers the map first, then sets the zoom; scopeSearch decides whether a nearby search
        // follows.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));// 移动地图
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16));//设置放大倍数
        if (scopeSearch) {
            scopeSearch(latLng);
        }
    }

    //周边搜索
    private void scopeSearch(LatLng latLng) {
        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        //查找latlon点周边信息
        GeocodeSearch search = new GeocodeSearch(context);
        // Reverse-geocodes the center with radius 1000 and the "autonavi" coordinate type; the
        // nearby POIs come from the result's address.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 1000, "autonavi");

        search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int resultCode) {
                // Set in both callbacks and regardless of the result code, so camera-driven
                // searches are enabled after the first reply even if it failed.
                isSearch = true;
                // Any other result code leaves pois, selectType and the list unchanged.
                if (1000 == resultCode) {
                    RegeocodeAddress address = regeocodeResult.getRegeocodeAddress();
                    pois = address.getPois();
                    selectType = new JSONArray();
                    // Marks index 0 as selected and all others as not selected, so the nearest
                    // result is preselected for the send button.
                    for (int i = 0; i < pois.size(); i++) {
                        JSONObject object = new JSONObject();
                        if (i == 0) {
                            object.put("isSelect", true);
                        } else {
                            object.put("isSelect", false);
                        }
                        selectType.add(object);
                    }
                    // Without a fix, the adapter gets null as its reference point.
                    if (aMapLocation == null) {
                        adapter.setDatas(pois, selectType, null);
                    } else {
                        adapter.setDatas(pois, selectType, new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
                    }
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int resultCode) {
                isSearch = true;
                Log.e(TAG, "...搜索失败..." + resultCode);
            }
        });
        // The result arrives later through the listener set above; this call returns immediately.
        search.getFromLocationAsyn(query);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clearing the box does not clear the list; the last results stay on screen.
        if (s.length() <= 0) {
            return;
        }
        doSearchQuery(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 开始进行poi搜索
     */
    private void doSearchQuery(String search) {
        // Without a fix, the city code is empty; with setCityLimit(false) below, the search is
        // then not tied to any city.
        String cityCode = aMapLocation == null ? "" : aMapLocation.getCityCode();
        PoiSearch.Query query = new PoiSearch.Query(search, "", cityCode);//第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setCityLimit(false);//设置是否只搜索该城市
        query.setDistanceSort(true);//设置是否按照距离排序
        // Asks for the first page only, with up to 100 results sorted by distance.
        query.setPageSize(100);//设置每页最多返回多少条poiitem
        query.setPageNum(0);//设置查第一页
        PoiSearch poiSearch = new PoiSearch(context, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        // Results with any code other than 1000 are ignored, keeping the previous list and
        // selection.
        if (rCode == 1000) {
            pois = poiResult.getPois();
            selectType = new JSONArray();
            for (int i = 0; i < pois.size(); i++) {
                JSONObject object = new JSONObject();
                if (i == 0) {
                    object.put("isSelect", true);
                } else {
                    object.put("isSelect", false);
                }
                selectType.add(object);
            }
            if (aMapLocation == null) {
                adapter.setDatas(pois, selectType, null);
            } else {
                LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                adapter.setDatas(pois, selectType, latLng);
            }
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapLocationClient.stopLocation();
        mapLocationClient.onDestroy();
        mMapView.onDestroy();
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
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        mMapView.onSaveInstanceState(state);
    }

    @Override
    public void clickItem(double lat, double lng, int position) {
        //移动地图
        isSelect = true;
        moveMap(lat, lng, false);
        //改变状态
        selectType = new JSONArray();
        for (int i = 0; i < pois.size(); i++) {
            JSONObject object = new JSONObject();
            if (position == i) {
                object.put("isSelect", true);
            } else {
                object.put("isSelect", false);
            }
            selectType.add(object);
        }
        if (aMapLocation == null) {
            adapter.setDatas(pois, selectType, null);
        } else {
            LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            adapter.setDatas(pois, selectType, latLng);
        }
    }
}
