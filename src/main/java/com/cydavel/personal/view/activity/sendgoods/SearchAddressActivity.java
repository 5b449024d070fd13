/*
 * Lets the user choose an address in one of two ways: by typing, which fetches AMap input tips
 * optionally limited to a city, or by taking the device's current fix. It then reverse-geocodes
 * the chosen point and returns province, city, district, address text and coordinates under the
 * caller's result code. A one-shot location request fills searchCity and mapLocation. The
 * current-location button, the city picker and the coordinates sent by the map button all depend
 * on that fix. Text edits and city picks both send Inputtips queries whose callback replaces
 * suggest. A tapped tip sets index, which onRegeocodeSearched uses to decide whether the returned
 * name and coordinates come from the tip or from the fix.
 */
package com.cydavel.personal.view.activity.sendgoods;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.StreetNumber;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.citypicker.CityPicker;
import com.cydavel.core.widget.citypicker.adapter.OnPickListener;
import com.cydavel.core.widget.citypicker.model.City;
import com.cydavel.core.widget.citypicker.model.LocatedCity;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.adapter.SearchAddressAdapter;
import com.cydavel.personal.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询地址
 */
public class SearchAddressActivity extends BaseActivity implements AMapLocationListener, TextWatcher, Inputtips.InputtipsListener, GeocodeSearch.OnGeocodeSearchListener, View.OnClickListener {
    private AutoCompleteTextView search_address_et;
    private TextView search_address_current;
    private TextView search_address_city;
    private ListView search_address_list;
    private ListView select_listiew;
    private RelativeLayout select_no_layout;
    private RelativeLayout select_listView_layout;
    /**
     * Code passed to setResult after a successful reverse geocode; taken from the "resultCode"
     * extra, 10002 when the caller gives none.
     */
    private int resultCode;

    // 定位
    private AMapLocationClient mapLocationClient;
    private AMapLocationClientOption option;
    /**
     * Last successful fix, null until onLocationChanged sees error code 0; the current-location,
     * map and city buttons check it before using it.
     */
    private AMapLocation mapLocation;

    private GeocodeSearch geocodeSearch; // 逆地理编码

    /**
     * City used for input-tip queries, set from the fix or the picker; when empty, queries are not
     * limited to a city.
     */
    private String searchCity;
    private SearchAddressAdapter sugAdapter = null;
    /**
     * Tips currently listed; each successful tip callback swaps in a new list object, and
     * onRegeocodeSearched reads it by index.
     */
    private List<Tip> suggest = null;
    private Inputtips inputTips; // 查询输入建议
    /**
     * -1 means the pending reverse geocode is for the current fix; a value of 0 or more is the
     * position of the tapped tip.
     */
    private int index = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_address);
        initView();
        initLocation();
    }

    // 初始化视图
    private void initView() {
        resultCode = getIntent().getIntExtra("resultCode",10002);
        findViewById(R.id.search_address_return).setOnClickListener(this);

        search_address_city = findViewById(R.id.search_address_city);
        search_address_city.setOnClickListener(this);

        search_address_et = findViewById(R.id.search_address_et);
        search_address_et.addTextChangedListener(this);

        findViewById(R.id.search_address_map).setOnClickListener(this);
        search_address_current = findViewById(R.id.search_address_current);
        search_address_current.setOnClickListener(this);

        select_listView_layout = findViewById(R.id.select_listView_layout);
        select_listiew = findViewById(R.id.select_listiew);
        search_address_list = findViewById(R.id.search_address_list);

        select_no_layout = findViewById(R.id.select_no_layout);

        // 初始化一个空列表
        suggest = new ArrayList<>();
        // The adapter holds this initial list; the empty view is shown whenever it has no rows.
        sugAdapter = new SearchAddressAdapter(suggest, context);
        select_listiew.setAdapter(sugAdapter);
        select_listiew.setEmptyView(select_no_layout);

        // 确定地址
        select_listiew.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The loader stays up until onRegeocodeSearched stops it, which happens for every
                // result, including failures.
                Loader.showLoading(context,getApplication());
                index = position;
                LatLonPoint latLonPoint = suggest.get(position).getPoint();
                // Reverse-geocodes the tip's own point within a 200 m radius; tips without a point
                // never reach the list, so getPoint is non-null here.
                RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
                geocodeSearch.getFromLocationAsyn(query);
            }
        });

        // 初始化地理编码搜索
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_address_city:
                // 选择城市
                showCityPicker();
                break;
            case R.id.search_address_current:
                // 确定当前定位
                if(mapLocation==null){
                    return;
                }
                Loader.showLoading(context,getApplication());
                index = -1;
                // The query is built from the fix coordinates; onRegeocodeSearched picks the tip
                // branch or the fix branch from index, not from which button started the query.
                LatLonPoint latLonPoint = new LatLonPoint(mapLocation.getLatitude(), mapLocation.getLongitude());
                RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
                geocodeSearch.getFromLocationAsyn(query);
                break;
            case R.id.search_address_map:
                // 地图选点
                if(mapLocation!=null){
                    Intent intent = new Intent();
                    intent.putExtra("lat",mapLocation.getLatitude());
                    intent.putExtra("lng",mapLocation.getLongitude());
                    setResult(10033,intent);
                }
                finish();
                break;
            case R.id.search_address_return:
                // 返回
                finish();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    // 文字变化
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clearing the text hides the tip list and shows search_address_list again, without
        // sending a query.
        if (s.length() <= 0) {
            select_listView_layout.setVisibility(View.GONE);
            search_address_list.setVisibility(View.VISIBLE);
            return;
        }
        // Every change sends a new asynchronous request; whichever response arrives last decides
        // the list.
        InputtipsQuery inputQuery = new InputtipsQuery(s.toString(), searchCity);
        // Results are limited to searchCity only when a city is known.
        inputQuery.setCityLimit(PyUtils.isEmpty(searchCity) ? false : true);
        inputTips = new Inputtips(this, inputQuery);
        inputTips.setInputtipsListener(this);
        inputTips.requestInputtipsAsyn();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    // 初始化定位
    private void initLocation() {
        // Configures a single network-first, battery-saving fix that includes address fields; the
        // result comes to onLocationChanged.
        mapLocationClient = new AMapLocationClient(context);
        option = new AMapLocationClientOption();
        // 低功耗定位
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        // 是否为GPS优先
        option.setGpsFirst(false);
        // 设置联网超时
        option.setHttpTimeOut(30000);
        // 设置定位间隔
        option.setInterval(2000);
        // 是否返回地址信息
        option.setNeedAddress(true);
        // 是否单次定位
        option.setOnceLocation(true);
        mapLocationClient.setLocationOption(option);
        // 设置定位回调
        mapLocationClient.setLocationListener(this);
        mapLocationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation == null) {
            search_address_current.setText("获取位置信息失败");
            return;
        }
        // Error code 0 is success; only then are searchCity, the city label and mapLocation
        // updated.
        if (aMapLocation.getErrorCode() == 0) {
            searchCity = aMapLocation.getCity();
            search_address_city.setText(searchCity);
            mapLocation = aMapLocation;
            String address = aMapLocation.getDistrict() + aMapLocation.getStreet() + aMapLocation.getStreetNum();
            // Keeps the label short. For example, a 25-character district+street+number string
            // shows its first 18 characters plus "...", 21 characters in all.
            if(address.length()>18){
                address = address.substring(0,18)+"...";
            }
            search_address_current.setText(address);
        } else {
            search_address_current.setText("获取位置信息失败");
        }
    }

    // 获取输入提示
    @Override
    public void onGetInputtips(List<Tip> list, int i) {
        // Only code 1000 is handled; any other code leaves the current list on screen.
        if (i == 1000) {
            suggest = list;
            // 去掉没有坐标的提示
            for (int j = 0; j < suggest.size(); j++) {
                Tip item = suggest.get(j);
                if (item.getPoint() == null) {
                    suggest.remove(item);
                    j--;
                }
            }
            // A response that arrives after the field was cleared does not reopen the list.
            if (search_address_et.getText().toString().length() > 0) {
                search_address_list.setVisibility(View.GONE);
                select_listView_layout.setVisibility(View.VISIBLE);
                // A new adapter is needed because suggest now refers to the callback's list, not
                // the one the earlier adapter holds.
                sugAdapter = new SearchAddressAdapter(suggest, context);
                select_listiew.setAdapter(sugAdapter);
                sugAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        mapLocationClient.stopLocation();
        mapLocationClient.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        Loader.stopLoading();
        if (regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null) {
            ToastUtil.showToast(context, "请重新选择地址");
        } else {
            RegeocodeAddress address = regeocodeResult.getRegeocodeAddress();
            Intent intent = new Intent();
            intent.putExtra("province", address.getProvince());
            intent.putExtra("city", address.getCity());
            intent.putExtra("district", address.getDistrict());
            // For a tapped tip, the name and coordinates come from the tip, and only the province,
            // city and district come from the reverse geocode.
            if (index >= 0) {
                intent.putExtra("address", suggest.get(index).getName());
                intent.putExtra("lat", suggest.get(index).getPoint().getLatitude());
                intent.putExtra("lng", suggest.get(index).getPoint().getLongitude());
            }else{
                StreetNumber streetNumber = address.getStreetNumber();
                String addressDetail = "";
                // The text after the district name in the formatted address becomes the detail.
                // For "ProvCityDistRoad 1" with district "Dist", that is "Road 1". Street plus
                // number is used when there is no formatted address.
                if (!TextUtils.isEmpty(address.getFormatAddress())) {
                    int indexDistrict = address.getFormatAddress().indexOf(address.getDistrict());
                    addressDetail = indexDistrict < 0 ? address.getFormatAddress()
                            : address.getFormatAddress().substring(indexDistrict + address.getDistrict().length(), address.getFormatAddress().length());
                } else {
                    addressDetail = streetNumber.getStreet() + streetNumber.getNumber();
                }
                List<PoiItem> pois = address.getPois();
                // When the geocode returns POIs, the first POI title replaces the detail built
                // above.
                if (pois != null && pois.size() > 0) {
                    addressDetail = pois.get(0).getTitle();
                }
                intent.putExtra("address", addressDetail);
                // Coordinates come from the fix itself, not from the geocoded point.
                intent.putExtra("lat", mapLocation.getLatitude());
                intent.putExtra("lng", mapLocation.getLongitude());
            }
            setResult(resultCode, intent);
            finish();
        }
    }

    // 选择城市
    private void showCityPicker() {
        // The picker is given the located city, so it opens only after a fix.
        if(mapLocation==null){
            return;
        }
        CityPicker.from(this)
                .enableAnimation(true)
                .setAnimationStyle(R.style.CustomAnim)
                .setHotCities(null)
                .setLocatedCity(new LocatedCity(mapLocation.getCity(), mapLocation.getProvince(), mapLocation.getCityCode(), mapLocation.getLatitude() + "", mapLocation.getLongitude() + ""))
                .setOnPickListener(new OnPickListener() {
                    @Override
                    public void onPick(int position, City data) {
                        search_address_city.setText(data.getName());
                        // Changing the city re-runs the query for any text already typed, so the
                        // tips match the new city.
                        searchCity = data.getName();

                        // 输入框有数据
                        if (search_address_et.getText().length() > 0) {
                            InputtipsQuery inputQuery = new InputtipsQuery(search_address_et.getText().toString(), searchCity);
                            inputQuery.setCityLimit(PyUtils.isEmpty(searchCity) ? false : true);
                            inputTips = new Inputtips(context, inputQuery);
                            inputTips.setInputtipsListener(SearchAddressActivity.this);
                            inputTips.requestInputtipsAsyn();
                        }
                    }

                    @Override
                    public void onLocate() {
                    }

                    @Override
                    public void onCancel() {
                    }
                })
                .show();
    }
}
