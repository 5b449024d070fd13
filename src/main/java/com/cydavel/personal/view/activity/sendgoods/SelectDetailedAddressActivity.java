/*
 * Shows a map whose centre is the address being chosen. Each time the camera stops, the centre is
 * reverse-geocoded and a short address is displayed. Confirming returns province, city, district,
 * address and the centre coordinates under the caller's resultCode. Without starting coordinates
 * it opens SearchAddressActivity at once with request 10001. A tip or current-location result from
 * there (10002, 10022 or the caller's own code) is passed straight on to this screen's caller, while 10033 only moves the
 * map. target and regeocodeResult hold the latest centre and its geocode for saveInfo, and the
 * MapView lifecycle calls are forwarded.
 */
package com.cydavel.personal.view.activity.sendgoods;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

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
import com.amap.api.services.geocoder.StreetNumber;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseActivity;

import java.util.List;

/**
 * 地图 选择基本信息
 */
public class SelectDetailedAddressActivity extends BaseActivity implements View.OnClickListener, AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener {
    private MapView mMapView = null;
    private AMap aMap;
    private GeocodeSearch geoSearch;    // 解析地址信息
    /**
     * Camera centre from the last finished move; saveInfo returns these coordinates.
     */
    private LatLng target = null;
    private TextView select_address_info;
    /**
     * Latest reverse-geocode result, null until the first callback; kept even when it has no
     * address.
     */
    private RegeocodeResult regeocodeResult;
    private int resultCode;

    private TextView select_autocomplete_tv;
    /**
     * Starting point from the extras, 0 when absent.
     */
    private double lat = 0,lng = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_detaile_address);
        mMapView = findViewById(R.id.select_mapview);
        // 此方法必须重写
        mMapView.onCreate(savedInstanceState);
        // Must run before initView, which moves the camera through aMap.
        initMapView();
        initView();
    }

    // 初始化视图
    private void initView() {
        lat = getIntent().getDoubleExtra("lat",0);
        lng = getIntent().getDoubleExtra("lng",0);
         // Read before SearchAddressActivity is started, so the search screen returns the same
         // code this screen's caller expects.
         resultCode = getIntent().getIntExtra("resultCode",10002);;

        findViewById(R.id.select_return).setOnClickListener(this);
        select_autocomplete_tv = findViewById(R.id.select_autocomplete_tv);
        select_autocomplete_tv.setOnClickListener(this);
        select_address_info = findViewById(R.id.select_address_info);
        findViewById(R.id.select_detaile_btn).setOnClickListener(this);

        // Any value of 0 or less, including the 0 given when an extra is missing, counts as no
        // starting point.
        if(lat<=0 || lng<=0){
            // 跳转到查询地址界面
            Intent intent = new Intent(context,SearchAddressActivity.class).putExtra("resultCode", resultCode);
            startActivityForResult(intent,10001);
        }else{
            // Centre first, then zoom level 17; the finished move fires onCameraChangeFinish and
            // starts a geocode.
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(lat,lng)));
            aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
        }
    }

    // 初始化地图
    private void initMapView() {
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
        aMap.getUiSettings().setZoomControlsEnabled(false);

        // 监听地图移动
        aMap.setOnCameraChangeListener(this);

        geoSearch = new GeocodeSearch(this);
        geoSearch.setOnGeocodeSearchListener(this);

        // 使用自定义style
        CustomMapStyleOptions customMapStyleOptions = new CustomMapStyleOptions();
        customMapStyleOptions.setStyleData(buffer1);
        customMapStyleOptions.setStyleExtraData(buffer2);
        aMap.setCustomMapStyle(customMapStyleOptions);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_return:
                finish();
                break;
            case R.id.select_autocomplete_tv:
                // 跳转到查询地址界面
                startActivityForResult(new Intent(context,SearchAddressActivity.class).putExtra("resultCode", resultCode),10001);
                break;
            case R.id.select_detaile_btn:
                // 保存信息
                saveInfo();
                break;
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // While the map moves, the label shows a loading text until the next geocode arrives.
        select_address_info.setText("获取中...");
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Each finished move starts its own query; the label and regeocodeResult follow whichever
        // response arrives last.
        target = cameraPosition.target;
        if (target != null) {
            LatLonPoint latLonPoint = new LatLonPoint(target.latitude, target.longitude);
            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
            geoSearch.getFromLocationAsyn(query);
        } else {
            select_address_info.setText("获取位置信息出错，请重新选择");
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        this.regeocodeResult = regeocodeResult;
        if (regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null) {
            select_address_info.setText("获取位置信息出错，请重新选择");
        } else {
            RegeocodeAddress address = regeocodeResult.getRegeocodeAddress();
            StreetNumber streetNumber = address.getStreetNumber();
            String street = streetNumber.getStreet();
            String number = streetNumber.getNumber();
            String addressDetail = "";
            // Same rule as the search screen: take the formatted address after the district name,
            // else street plus number, and let the first POI title replace it.
            if (!TextUtils.isEmpty(address.getFormatAddress())) {
                int indexDistrict = address.getFormatAddress().indexOf(address.getDistrict());
                addressDetail = indexDistrict < 0 ? address.getFormatAddress()
                        : address.getFormatAddress().substring(indexDistrict + address.getDistrict().length(), address.getFormatAddress().length());
            } else {
                addressDetail = street + number;
            }
            List<PoiItem> pois = address.getPois();
            if (pois != null && pois.size() > 0) {
                addressDetail = pois.get(0).getTitle();
            }
            select_address_info.setText(addressDetail);
        }
    }

    // 保存信息
    public void saveInfo(){
        // Nothing can be saved until a geocode with an address has arrived.
        if(regeocodeResult==null || regeocodeResult.getRegeocodeAddress()==null){
            ToastUtil.showToast(context,"获取位置信息出错");
            return;
        }
        RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
        StreetNumber streetNumber = regeocodeAddress.getStreetNumber();
        String street = streetNumber.getStreet();
        String number = streetNumber.getNumber();
        String addressDetail = "";
        // For saving, street plus number wins when both are present; otherwise the
        // formatted-address tail is used.
        if(!TextUtils.isEmpty(street)&&!TextUtils.isEmpty(number)){
            addressDetail = street+number;
        }else{
            if (!TextUtils.isEmpty(regeocodeAddress.getFormatAddress())) {
                int indexDistrict = regeocodeAddress.getFormatAddress().indexOf(regeocodeAddress.getDistrict());
                addressDetail = indexDistrict < 0 ? regeocodeAddress.getFormatAddress()
                        : regeocodeAddress.getFormatAddress().substring(indexDistrict + regeocodeAddress.getDistrict().length(), regeocodeAddress.getFormatAddress().length());
            } else {
                addressDetail = street + number;
            }
        }
        List<PoiItem> list = regeocodeAddress.getPois();
        if (list != null && list.size() >0) {
            // Appends the first POI title unless it is already in the text. For example, street
            // "Road", number "1" and POI "Mall" give "Road1 Mall", while POI "Road1" leaves
            // "Road1" unchanged.
            if(addressDetail.indexOf(list.get(0).getTitle())==-1){
                addressDetail += " "+list.get(0).getTitle();
            }
        }
        Intent intent = new Intent();
        intent.putExtra("province",regeocodeAddress.getProvince());
        intent.putExtra("city",regeocodeAddress.getCity());
        intent.putExtra("district",regeocodeAddress.getDistrict());
        intent.putExtra("address",addressDetail);
        // The camera centre is returned, not a point from the geocode.
        intent.putExtra("lat",target.latitude);
        intent.putExtra("lng",target.longitude);
        setResult(resultCode,intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The search screen already built the full result, so it is copied and passed on with
        // this.resultCode; the parameter of the same name holds the search screen's code. Any
        // other outcome, such as a back press there, leaves this map open.
        if(requestCode == 10001 && (resultCode==10002||resultCode==10022||resultCode==this.resultCode)){
            Intent intent = new Intent();
            intent.putExtra("province",data.getStringExtra("province"));
            intent.putExtra("city",data.getStringExtra("city"));
            intent.putExtra("district",data.getStringExtra("district"));
            intent.putExtra("address",data.getStringExtra("address"));
            intent.putExtra("lat",data.getDoubleExtra("lat",0));
            intent.putExtra("lng",data.getDoubleExtra("lng",0));
            setResult(this.resultCode,intent);
            finish();
        }
        // 地图选点
        if(requestCode == 10001 && resultCode==10033){
            LatLng latLng = new LatLng(data.getDoubleExtra("lat",0),data.getDoubleExtra("lng",0));
            // Moving the camera triggers onCameraChangeFinish, which geocodes the new point and
            // refreshes the label.
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
            aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The AMap MapView needs each lifecycle event forwarded to it.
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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }
}
