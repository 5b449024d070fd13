/*
 * Collects a vehicle order and submits it as one JSON request. The order covers car type choices,
 * send and receive addresses, goods details, a use time, a price, a pay mode and a count. Car
 * groups come either prefilled from the launching Intent, with addresses and goods restored after
 * a 500 ms delay, or from RequestCenter.getMainUseCarType. Each address pick, from the inline
 * picker or AreaSearchActivity, fills the send or receive fields and reveals the bottom panel once
 * both sides are complete. It also starts an asynchronous driving-distance query that sets
 * mileage. Submitting validates the inputs, uploads photos one at a time, serializes a
 * PlaceOrderLine with Gson, and opens the order wait screen on success.
 */
package com.cydavel.personal.view.activity.sendgoods;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DistanceItem;
import com.amap.api.services.route.DistanceResult;
import com.amap.api.services.route.DistanceSearch;
import com.google.gson.Gson;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.file.FileUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.adapter.CarPageAdapter;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.model.PlaceOrderLine;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.view.activity.AreaSearchActivity;
import com.cydavel.personal.view.activity.order.MainOrderWaitActivity;
import com.cydavel.personal.widget.CarChooseViewPage;
import com.cydavel.personal.widget.PersonalDialogs;
import com.cydavel.personal.widget.picker.AddressPickerView;
import com.cydavel.personal.widget.picker.TimePicker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements five listener roles so the pickers, the car pager and the distance search all call
 * back into this one instance, which holds the whole draft order in its fields.
 */
public class MainUseCarActivity extends BaseActivity implements View.OnClickListener, AddressPickerView.OnAddressPickerListener,
        TimePicker.OnTimePickerListener, CarPageAdapter.OnCarPageAdapterListener, DistanceSearch.OnDistanceSearchListener {


    private NavigationBarView main_use_car_bar;
    private NestedScrollView main_use_car_content;
    private LinearLayout main_use_car_data_layout;
    private TextView main_use_car_no_data_layout;
    private CarChooseViewPage main_use_car_viewpager;
    private TabLayout main_use_car_tablayout;
    private TextView main_use_car_send_text;
    private TextView main_use_car_receive_text;
    private LinearLayout main_use_bottom_layout;
    /**
     * Both animations are loaded on first use and reused; onDestroy cancels and drops them.
     */
    private Animation inAnima;
    private Animation outAnima;
    /**
     * True while the bottom panel is visible; the address paths check it so showAnimator runs only
     * once per reveal.
     */
    private boolean isShow;
    private CarPageAdapter pageAdapter;
    private RelativeLayout main_use_car_online_btn;
    private RelativeLayout main_use_car_offline_btn;
    private TextView main_use_car_online_btn_text;
    private TextView main_use_car_offline_btn_text;
    private RelativeLayout main_use_car_online_layout;
    private EditText main_use_car_online_price;
    private RelativeLayout main_use_car_offline_layout;
    private EditText main_use_car_offline_price;
    private TextView main_use_car_order_num;
    private ImageView main_use_car_margin_image;
    private TextView main_use_goods_service_text;
    private TextView main_use_car_time_text;
    private TextView main_use_car_mileage;

    /**
     * Array of car groups, each holding a carTypeModelList whose models carry an isSelect flag
     * that is changed in place; pageIndex picks the group that is ordered.
     */
    private JSONArray carInfoDatas;
    /**
     * Chooses which price EditText placeOrderData reads and whether orderPayType is sent as "1"
     * (true) or "2" (false).
     */
    private boolean isOnLine = true;
    /**
     * Kept between 1 and 5 by the minus and plus buttons and sent as orderCount.
     */
    private int orderNum = 1;
    private boolean isPayMargin = false;
    /**
     * 0 means no picker was opened, 1 the send side, 2 the receive side; it is set before the
     * picker opens and read when its result arrives, including the AreaSearchActivity result.
     */
    private int pickerType = 0;
    private AddressPickerView addressPickerView;
    /**
     * Province, city and district names plus latitude and longitude kept as strings; the
     * coordinates are parsed with Double.parseDouble only in mileageMeasurement.
     */
    private String sendP, sendC, sendD, sendLat, sendLng;
    private String receiveP, receiveC, receiveD, receiveLat, receiveLng;
    /**
     * Index of the visible car group, updated by the pager listener and used by the front/next
     * buttons and by placeOrderData.
     */
    private int pageIndex = 0;
    /**
     * Goods entries with "name" and "id" keys, joined into the display text and into the goodsIds
     * and goodsNames fields.
     */
    private JSONArray goodsType;
    /**
     * submitOrder refuses to continue while both are 0.
     */
    private double goodsWeight = 0, goodsVolume = 0;
    private String receiptTypeId, receiptTypeName;
    private String remark;
    /**
     * Photo entries with a "compressPath" key; uploadFile removes them from the front as each
     * upload succeeds.
     */
    private JSONArray photos;
    private JSONArray sendTimes;
    /**
     * Set by timePickerSure and joined into sendTime as "vehicleDate hour:00".
     */
    private String vehicleDate, hour;
    private TimePicker timePicker;
    /**
     * Driving distance in kilometres from the last distance query, reset to 0 when a query starts
     * reporting; sent as kmSum.
     */
    private float mileage = 0;
    /**
     * Created on the first distance query and reused for every later one.
     */
    private DistanceSearch distanceSearch;
    private DistanceSearch.DistanceQuery distanceQuery;
    /**
     * Upload results collected by uploadFile; the list is started on the first submit that has
     * photos and kept across later submits.
     */
    private List<PlaceOrderLine.OrderFile> fileDtos;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_use_car);
        // All view binding and the first data load happen in initView, so the layout must be set
        // first.
        initView();
    }

    /**
     * Binds every view, wires the click handlers and decides the data source: Intent extras when
     * present, otherwise a network request.
     */
    private void initView() {
        main_use_car_bar = findViewById(R.id.main_use_car_bar);
        // The title comes from the launching Intent's "title" extra.
        main_use_car_bar.setTitle(getIntent().getStringExtra("title"));
        main_use_car_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        main_use_car_content = findViewById(R.id.main_use_car_content);
        main_use_car_data_layout = findViewById(R.id.main_use_car_data_layout);
        main_use_car_no_data_layout = findViewById(R.id.main_use_car_no_data_layout);
        main_use_car_no_data_layout.setOnClickListener(this);
        main_use_car_viewpager = findViewById(R.id.main_use_car_viewpager);
        main_use_car_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Re-measures the pager after a page change and records the page so the later
                // steps act on the visible car group.
                main_use_car_viewpager.requestLayout();
                pageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        main_use_car_tablayout = findViewById(R.id.main_use_car_tablayout);
        // Tabs mirror the pager, so selecting a tab changes the page, and that change reaches
        // pageIndex through the listener above.
        main_use_car_tablayout.setupWithViewPager(main_use_car_viewpager);
        main_use_car_tablayout.setTabIndicatorFullWidth(false);
        findViewById(R.id.main_use_car_front).setOnClickListener(this);
        findViewById(R.id.main_use_car_next).setOnClickListener(this);
        main_use_car_send_text = findViewById(R.id.main_use_car_send_text);
        main_use_car_receive_text = findViewById(R.id.main_use_car_receive_text);
        findViewById(R.id.main_use_car_send_layout).setOnClickListener(this);
        findViewById(R.id.main_use_car_receive_layout).setOnClickListener(this);
        main_use_bottom_layout = findViewById(R.id.main_use_bottom_layout);
        // Starts with the bottom panel hidden and isShow false; it only appears once both
        // addresses are complete.
        hideAnimator();
        findViewById(R.id.main_use_goods_service_layout).setOnClickListener(this);
        main_use_goods_service_text = findViewById(R.id.main_use_goods_service_text);
        findViewById(R.id.main_use_car_time_layout).setOnClickListener(this);
        main_use_car_time_text = findViewById(R.id.main_use_car_time_text);
        main_use_car_online_btn = findViewById(R.id.main_use_car_online_btn);
        main_use_car_offline_btn = findViewById(R.id.main_use_car_offline_btn);
        main_use_car_online_btn.setOnClickListener(this);
        main_use_car_offline_btn.setOnClickListener(this);
        main_use_car_online_btn_text = findViewById(R.id.main_use_car_online_btn_text);
        main_use_car_offline_btn_text = findViewById(R.id.main_use_car_offline_btn_text);
        main_use_car_online_layout = findViewById(R.id.main_use_car_online_layout);
        main_use_car_online_price = findViewById(R.id.main_use_car_online_price);
        //限制输入的金额保留2位小数
        dotReservedTwo(main_use_car_online_price);
        // The hint is drawn at 10 dip, since AbsoluteSizeSpan's second argument true means the
        // size is in dip, smaller than the typed text.
        SpannableString spanHint = new SpannableString("不填写运价即为让司机报价");
        spanHint.setSpan(new AbsoluteSizeSpan(10, true), 0, spanHint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        main_use_car_online_price.setHint(spanHint);
        main_use_car_offline_layout = findViewById(R.id.main_use_car_offline_layout);
        main_use_car_offline_price = findViewById(R.id.main_use_car_offline_price);
        //限制输入的金额保留2位小数
        dotReservedTwo(main_use_car_offline_price);
        // Same small hint for the offline price field, so both modes look alike when empty.
        SpannableString spanHint1 = new SpannableString("不填写运价即为让司机报价");
        spanHint1.setSpan(new AbsoluteSizeSpan(10, true), 0, spanHint1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        main_use_car_offline_price.setHint(spanHint1);
        main_use_car_order_num = findViewById(R.id.main_use_car_order_num);
        main_use_car_order_num.setText(orderNum + "");
        findViewById(R.id.main_use_car_minus).setOnClickListener(this);
        findViewById(R.id.main_use_car_pluse).setOnClickListener(this);
        findViewById(R.id.main_use_car_margin_layout).setOnClickListener(this);
        main_use_car_margin_image = findViewById(R.id.main_use_car_margin_image);
        main_use_car_mileage = findViewById(R.id.main_use_car_mileage);
        findViewById(R.id.main_use_car_btn).setOnClickListener(this);
        // A non-empty "carInfoDatas" extra is shown with its saved isSelect flags and pageIndex
        // (showCarView(false)); otherwise the list is fetched and every group's first model is
        // selected by default.
        if (!PyUtils.isEmpty(getIntent().getStringExtra("carInfoDatas"))) {
            carInfoDatas = JSONArray.parseArray(getIntent().getStringExtra("carInfoDatas"));
            pageIndex = getIntent().getIntExtra("pageIndex", 0);
            showCarView(false);
        } else {
            getMainUseCarType();
        }
    }

    @Override
    public void onClick(View view) {
        // Single click dispatcher for every clickable view bound in initView.
        switch (view.getId()) {
            case R.id.main_use_car_no_data_layout:
                //重新获取车型数据
                getMainUseCarType();
                break;
            case R.id.main_use_car_front:
                // Already on the first group, so there is no previous tab to select.
                if (pageIndex == 0) {
                    return;
                }
                // Selecting the tab moves the pager, and pageIndex is updated by the page listener
                // rather than here.
                main_use_car_tablayout.getTabAt(pageIndex - 1).select();
                break;
            case R.id.main_use_car_next:
                // On the last group there is no next tab; the bound comes from
                // carInfoDatas.size().
                if (pageIndex == (carInfoDatas.size() - 1)) {
                    return;
                }
                main_use_car_tablayout.getTabAt(pageIndex + 1).select();
                break;
            case R.id.main_use_car_online_btn:
                // Tapping the already active mode returns early, so the styling is not reapplied
                // and isOnLine stays unchanged.
                if (isOnLine) {
                    return;
                }
                main_use_car_online_layout.setVisibility(View.VISIBLE);
                main_use_car_offline_layout.setVisibility(View.GONE);
                main_use_car_online_btn.setBackgroundResource(R.drawable.pay_type_left_style);
                main_use_car_offline_btn.setBackgroundColor(getResources().getColor(R.color.colorF9F9F9));
                main_use_car_online_btn_text.setTextColor(getResources().getColor(R.color.color7D3DFF));
                main_use_car_offline_btn_text.setTextColor(getResources().getColor(R.color.color666666));
                findViewById(R.id.main_use_car_online_btn_line).setVisibility(View.VISIBLE);
                findViewById(R.id.main_use_car_offline_btn_line).setVisibility(View.GONE);
                // From here placeOrderData reads the online price field and sends pay type "1".
                isOnLine = true;
                break;
            case R.id.main_use_car_offline_btn:
                if (!isOnLine) {
                    return;
                }
                main_use_car_online_layout.setVisibility(View.GONE);
                main_use_car_offline_layout.setVisibility(View.VISIBLE);
                main_use_car_online_btn.setBackgroundColor(getResources().getColor(R.color.colorF9F9F9));
                main_use_car_offline_btn.setBackgroundResource(R.drawable.pay_type_right_style);
                main_use_car_online_btn_text.setTextColor(getResources().getColor(R.color.color666666));
                main_use_car_offline_btn_text.setTextColor(getResources().getColor(R.color.color7D3DFF));
                findViewById(R.id.main_use_car_online_btn_line).setVisibility(View.GONE);
                findViewById(R.id.main_use_car_offline_btn_line).setVisibility(View.VISIBLE);
                // From here placeOrderData reads the offline price field and sends pay type "2".
                isOnLine = false;
                break;
            case R.id.main_use_car_minus:
                // Clamps at 1: with orderNum 1 a tap only rewrites the label and the count stays
                // 1.
                if (orderNum <= 1) {
                    orderNum = 1;
                    main_use_car_order_num.setText(orderNum + "");
                    return;
                }
                if (orderNum > 1) {
                    orderNum = orderNum - 1;
                    main_use_car_order_num.setText(orderNum + "");
                }
                break;
            case R.id.main_use_car_pluse:
                // Caps at 5: at 5 a tap shows the limit toast and the count stays 5; at 4 it goes
                // on to become 5.
                if (orderNum >= 5) {
                    ToastUtil.showToast(context, "最多一次下5单");
                    main_use_car_order_num.setText(orderNum + "");
                    orderNum = 5;
                    return;
                }
                orderNum = orderNum + 1;
                main_use_car_order_num.setText(orderNum + "");
                break;
            case R.id.main_use_car_margin_layout:
                // Toggles the margin flag and its check icon together; placeOrderData sends "1" or
                // "0" from this flag.
                if (isPayMargin) {
                    main_use_car_margin_image.setImageResource(R.drawable.icon_no_select);
                    isPayMargin = false;
                } else {
                    main_use_car_margin_image.setImageResource(R.drawable.icon_select);
                    isPayMargin = true;
                }
                break;
            case R.id.main_use_car_send_layout://选择发货地址
                // pickerType must be set before the picker opens, because onSureClick and
                // onActivityResult use it to decide which side to fill.
                pickerType = 1;
                showAreaPickerView();
                break;
            case R.id.main_use_car_receive_layout://选择收货地址
                pickerType = 2;
                showAreaPickerView();
                break;
            case R.id.main_use_goods_service_layout://选择货物规格、增值服务
                goodsJump();
                break;
            case R.id.main_use_car_time_layout://选择用车时间
                // The loader started here is stopped in every getUseCarTime callback.
                Loader.showLoading(context, getApplication());
                getUseCarTime();
                break;
            case R.id.main_use_car_btn:
                submitOrder();
                break;
        }
    }

    /**
     * Sends the current goods state to GoodsServiceActivity so it can prefill, with null or empty
     * arrays passed as "". The edited values come back through onActivityResult with request code
     * 10001 and result code 10002.
     */
    private void goodsJump() {
        String photosStr = "";
        if (photos == null || photos.size() == 0) {
            photosStr = "";
        } else {
            photosStr = photos.toString();
        }
        String goodTypeStr = "";
        if (goodsType == null || goodsType.size() == 0) {
            goodTypeStr = "";
        } else {
            goodTypeStr = goodsType.toString();
        }
        startActivityForResult(new Intent(context, GoodsServiceActivity.class)
                .putExtra("goodsTypes", goodTypeStr)
                .putExtra("goodsWeight", goodsWeight)
                .putExtra("goodsVolume", goodsVolume)
                .putExtra("receiptTypeId", receiptTypeId)
                .putExtra("receiptTypeName", receiptTypeName)
                .putExtra("remark", remark)
                .putExtra("photos", photosStr), 10001);
    }

    /**
     * 显示地址选择控件
     */
    private void showAreaPickerView() {
        // The picker is created only when none exists; onSureClick and onSearch set it to null, so
        // in practice each opening builds a fresh one.
        if (addressPickerView == null) {
            addressPickerView = new AddressPickerView(context);
            addressPickerView.setOnAddressPickerSure(this);
        }
        addressPickerView.show();
    }

    /**
     * 获取车型数据
     */
    private void getMainUseCarType() {
        // On success the list goes to showCarView(true), which also stops the loader. On failure
        // or an invalid token the no-data view is shown, and tapping it calls this method again.
        RequestCenter.getMainUseCarType(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                carInfoDatas = jsonObject.getJSONArray("data");
                showCarView(true);
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                Loader.stopLoading();
                ToastUtil.showToast(context, failuer.getEmsg().toString());
                main_use_car_data_layout.setVisibility(View.GONE);
                main_use_car_no_data_layout.setVisibility(View.VISIBLE);
                main_use_car_content.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
                main_use_car_data_layout.setVisibility(View.GONE);
                main_use_car_no_data_layout.setVisibility(View.VISIBLE);
                main_use_car_content.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 展示车型数据
     */
    private void showCarView(boolean isDefault) {
        // With default selection, the first model of every group is marked selected and the others
        // cleared, e.g. a group of three models gets true, false, false.
        if (isDefault) {//是否默认选择车型
            for (int i = 0; i < carInfoDatas.size(); i++) {
                JSONArray ja = carInfoDatas.getJSONObject(i).getJSONArray("carTypeModelList");
                for (int j = 0; j < ja.size(); j++) {
                    if (j == 0) {
                        carInfoDatas.getJSONObject(i).getJSONArray("carTypeModelList").getJSONObject(j).put("isSelect", true);
                    } else {
                        carInfoDatas.getJSONObject(i).getJSONArray("carTypeModelList").getJSONObject(j).put("isSelect", false);
                    }
                }
            }
        }
        pageAdapter = new CarPageAdapter(carInfoDatas, context);
        pageAdapter.setOnCarPageAdapterListener(this);
        main_use_car_viewpager.setAdapter(pageAdapter);
        // An offscreen limit equal to the page count keeps every group's page alive while the user
        // moves between tabs.
        main_use_car_viewpager.setOffscreenPageLimit(pageAdapter.getCount());
        main_use_car_data_layout.setVisibility(View.VISIBLE);
        main_use_car_no_data_layout.setVisibility(View.GONE);
        main_use_car_content.setVisibility(View.VISIBLE);
        if (!isDefault) {
            // The Intent-based restore runs 500 ms later on the main thread, after the adapter is
            // attached. It selects the saved tab and then restores the addresses and goods.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    main_use_car_tablayout.getTabAt(pageIndex).select();
                    // The send object uses keys p, c, d, sendLat and sendLng, while the receive
                    // object below uses receiveLat and receiveLng for its coordinates.
                    JSONObject sendObj = JSONObject.parseObject(getIntent().getStringExtra("sendObj"));
                    sendP = sendObj.getString("p");
                    sendC = sendObj.getString("c");
                    sendD = sendObj.getString("d");
                    sendLat = sendObj.getString("sendLat");
                    sendLng = sendObj.getString("sendLng");
                    JSONObject receiveObj = JSONObject.parseObject(getIntent().getStringExtra("receiveObj"));
                    receiveP = receiveObj.getString("p");
                    receiveC = receiveObj.getString("c");
                    receiveD = receiveObj.getString("d");
                    receiveLat = receiveObj.getString("receiveLat");
                    receiveLng = receiveObj.getString("receiveLng");
                    setAddressText();
                    // Follows the same order as a fresh address pick: labels, then the panel
                    // reveal, then the distance query when both latitudes exist.
                    if (isShowOtherOption() && !isShow) {
                        showAnimator();
                    }
                    if (!PyUtils.isEmpty(sendLat) && !PyUtils.isEmpty(receiveLat)) {
                        //测算路程
                        mileageMeasurement();
                    }
                    //初始化参数
                    goodsType = JSONArray.parseArray(getIntent().getStringExtra("goodType"));
                    goodsWeight = getIntent().getDoubleExtra("goodWeight", 0);
                    goodsVolume = getIntent().getDoubleExtra("goodVolume", 0);
                    receiptTypeId = getIntent().getStringExtra("receiptTypeId");
                    receiptTypeName = getIntent().getStringExtra("receiptTypeName");
                    remark = getIntent().getStringExtra("remark");
                    // Builds the goods summary: names [A, B] with weight 2.0 and volume 3.0 give
                    // "A B 2.0吨/3.0方"; with weight 0 and volume 3.0 the result is "A B 3.0方".
                    String goodsNames = "";
                    for (int i = 0; i < goodsType.size(); i++) {
                        goodsNames = goodsNames + goodsType.getJSONObject(i).getString("name") + " ";
                    }
                    if (goodsWeight > 0) {
                        goodsNames = goodsNames + goodsWeight + "吨";
                    }
                    if (goodsVolume > 0) {
                        if (goodsWeight > 0) {
                            goodsNames = goodsNames + "/" + goodsVolume + "方";
                        } else {
                            goodsNames = goodsNames + goodsVolume + "方";
                        }
                    }
                    main_use_goods_service_text.setText(goodsNames);
                }
            }, 500);
        }
        // Runs right away on both paths, so the loader stops before the delayed restore has run.
        Loader.stopLoading();
    }

    /**
     * 点击车选择后的数据回调
     */
    @Override
    public void selectCarType(String carTypeName, int position, List<Integer> integers) {
        // Clears every selection in the group at position and then marks only the indices reported
        // by the adapter, e.g. integers [0, 2] leaves models 0 and 2 selected.
        for (int i = 0; i < carInfoDatas.getJSONObject(position).getJSONArray("carTypeModelList").size(); i++) {
            carInfoDatas.getJSONObject(position).getJSONArray("carTypeModelList").getJSONObject(i).put("isSelect", false);
        }
        for (int index = 0; index < integers.size(); index++) {
            carInfoDatas.getJSONObject(position).getJSONArray("carTypeModelList").getJSONObject(integers.get(index)).put("isSelect", true);
        }
    }

    /**
     * 获取用车时间
     */
    private void getUseCarTime() {
        // Fetches the list of selectable times and opens a new TimePicker over it; the loader
        // started in onClick is stopped in all three callbacks.
        RequestCenter.getUseCarTime(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                // Empty data shows a toast and no picker is opened.
                if (PyUtils.isEmpty(jsonObject.getString("data"))) {
                    ToastUtil.showToast(context, "time null");
                    return;
                }
                sendTimes = jsonObject.getJSONArray("data");
                timePicker = new TimePicker(context, sendTimes);
                timePicker.setOnTimePickerListener(MainUseCarActivity.this);
                timePicker.show();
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
        });
    }

    /**
     * 日期选择控件回调
     */
    @Override
    public void timePickerSure(String vehicleDate, String vehicleTime, String date) {
        // vehicleDate and vehicleTime are kept for submitOrder, while date is only the label shown
        // to the user.
        this.vehicleDate = vehicleDate;
        this.hour = vehicleTime;
        main_use_car_time_text.setText(date);
        timePickerClose();
    }

    /**
     * 日期选择控件关闭回调
     */
    @Override
    public void timePickerClose() {
        // Also called from timePickerSure; the picker is dropped so the next time request builds a
        // new one.
        timePicker.dismiss();
        timePicker.cancel();
        timePicker = null;
    }

    /**
     * 城市选择控件回调
     */
    @Override
    public void onSureClick(String province, String city, String district, String lat, String lng) {
        //关闭地址选择控件
        addressPickerView.cancel();
        addressPickerView = null;
        // A result with no side chosen changes nothing.
        if (pickerType == 0) {
            return;
        }
        if (pickerType == 1) {
            sendP = province;
            sendC = city;
            sendD = district;
            sendLat = lat;
            sendLng = lng;
        }
        if (pickerType == 2) {//1.发货地址，2.收货地址
            receiveP = province;
            receiveC = city;
            receiveD = district;
            receiveLat = lat;
            receiveLng = lng;
        }
        // The same three steps run here, in showCarView's restore and in onActivityResult: refresh
        // the labels, reveal the panel once, and measure the distance when both latitudes are set.
        setAddressText();
        if (isShowOtherOption() && !isShow) {
            showAnimator();
        }
        if (!PyUtils.isEmpty(sendLat) && !PyUtils.isEmpty(receiveLat)) {
            //测算路程
            mileageMeasurement();
        }
    }

    /**
     * 添加地址控件点击回调
     */
    @Override
    public void onSearch() {
        //关闭地址选择控件
        addressPickerView.cancel();
        // Hands address entry to AreaSearchActivity under the same request code 10001. Its result
        // code 10022 tells it apart from the goods result, and pickerType still says which side to
        // fill.
        addressPickerView = null;
        startActivityForResult(new Intent(context, AreaSearchActivity.class), 10001);
        overridePendingTransition(R.anim.activity_in, R.anim.activity_silent);
    }

    /**
     * 设置地址展示控件数据
     */
    private void setAddressText() {
        // A label changes only when province, city and district are all non-empty; otherwise it
        // keeps its previous text.
        if (!PyUtils.isEmpty(sendP) && !PyUtils.isEmpty(sendC) && !PyUtils.isEmpty(sendD)) {
            main_use_car_send_text.setText(sendP + " " + sendC + " " + sendD);
        }
        if (!PyUtils.isEmpty(receiveP) && !PyUtils.isEmpty(receiveC) && !PyUtils.isEmpty(receiveD)) {
            main_use_car_receive_text.setText(receiveP + " " + receiveC + " " + receiveD);
        }
    }

    /**
     * 测算行车距离
     */
    private void mileageMeasurement() {
        // The search object and the query are built once; later calls only replace the origin and
        // destination.
        if (distanceSearch == null) {
            distanceSearch = new DistanceSearch(this);
            distanceSearch.setDistanceSearchListener(this);
        }
        if (distanceQuery == null) {
            distanceQuery = new DistanceSearch.DistanceQuery();
            // Asks for driving distance, not straight-line distance.
            distanceQuery.setType(DistanceSearch.TYPE_DRIVING_DISTANCE);
        }
        List<LatLonPoint> originList = new ArrayList<>();
        // LatLonPoint takes latitude first, then longitude; a coordinate string that does not
        // parse throws here.
        LatLonPoint start = new LatLonPoint(Double.parseDouble(sendLat), Double.parseDouble(sendLng));
        LatLonPoint end = new LatLonPoint(Double.parseDouble(receiveLat), Double.parseDouble(receiveLng));
        originList.add(start);
        distanceQuery.setOrigins(originList);
        distanceQuery.setDestination(end);
        // The call returns at once; the result arrives in onDistanceSearched.
        distanceSearch.calculateRouteDistanceAsyn(distanceQuery);
    }

    /**
     * 路线计算回调
     */
    @Override
    public void onDistanceSearched(DistanceResult distanceResult, int i) {
        // Starts from 0 so a failed query leaves mileage at 0, and that value is then sent as
        // kmSum.
        mileage = 0;
        // Only status 1000 takes the summing branch; every other code shows the failure text.
        if (i == 1000) {
            for (DistanceItem distanceItem : distanceResult.getDistanceResults()) {
                mileage += distanceItem.getDistance();
            }
            // The summed distances are in metres, so 12500 becomes 12.5 before it is formatted
            // through df.
            mileage = mileage / 1000;
            main_use_car_mileage.setText("预计" + df.format(mileage) + "公里");
        } else {
            main_use_car_mileage.setText("计算失败");
        }
    }

    /**
     * 设置其他属性视图是否显示
     */
    private boolean isShowOtherOption() {
        // True only when all six address parts are non-empty, which is the condition for revealing
        // the bottom panel.
        return !PyUtils.isEmpty(sendP) && !PyUtils.isEmpty(sendC) && !PyUtils.isEmpty(sendD) &&
                !PyUtils.isEmpty(receiveP) && !PyUtils.isEmpty(receiveC) && !PyUtils.isEmpty(receiveD);
    }

    /**
     * 显示底部地址、货品属性动画
     */
    public void showAnimator() {
        // The slide-in animation's duration is forced to 500 ms whatever the resource says.
        if (inAnima == null) {
            inAnima = AnimationUtils.loadAnimation(context, R.anim.push_bottom_in);
            inAnima.setDuration(500);
        }
        // The layout is made visible while the animation starts, and the flag is then set so later
        // picks do not replay it.
        main_use_bottom_layout.startAnimation(inAnima);
        main_use_bottom_layout.setVisibility(View.VISIBLE);
        isShow = true;
    }

    /**
     * 隐藏底部地址、货品属性动画
     */
    public void hideAnimator() {
        // The slide-out animation runs for 300 ms, but visibility goes to GONE right after it
        // starts.
        if (outAnima == null) {
            outAnima = AnimationUtils.loadAnimation(context, R.anim.push_bottom_out);
            outAnima.setDuration(300);
        }
        main_use_bottom_layout.startAnimation(outAnima);
        main_use_bottom_layout.setVisibility(View.GONE);
        isShow = false;
    }

    /**
     * 提交下单数据
     */
    private void submitOrder() {
        // The checks run in order: both districts, then weight or volume, then a chosen time; the
        // first that fails shows a toast and stops the submit.
        if (PyUtils.isEmpty(sendD) || PyUtils.isEmpty(receiveD)) {
            ToastUtil.showToast(context, "请将地址选择完整");
            return;
        }
        // One non-zero value is enough, e.g. weight 0 with volume 3.0 passes.
        if (goodsWeight == 0 && goodsVolume == 0) {
            ToastUtil.showToast(context, "请输入货物重量");
            return;
        }
        if (PyUtils.isEmpty(vehicleDate) || PyUtils.isEmpty(hour)) {
            ToastUtil.showToast(context, "请选择用车时间");
            return;
        }
        // The loader shown here is stopped by an upload failure or by the final order request's
        // callbacks.
        Loader.showLoading(context, getApplication());
        if (photos != null && photos.size() > 0) {
            if (fileDtos == null) {
                fileDtos = new ArrayList<>();
            }
            //先上传图片
            uploadFile();
        } else {
            placeOrderData();
        }
    }

    /**
     * 上传文件
     */
    private void uploadFile() {
        // Uploads photos[0], records its key and url, deletes the compressed file, removes the
        // entry and calls itself again. Three photos therefore give three uploads in sequence
        // before placeOrderData runs, and a failure stops the chain with the remaining photos
        // still listed.
        if (photos.size() > 0) {
            File file = new File(photos.getJSONObject(0).getString("compressPath"));
            RequestCenter.uploadFile(new DisposeDataListener() {
                @Override
                public void onSuccess(Object responseObj) {
                    JSONObject object = JSONObject.parseObject(responseObj.toString());
                    String imgKey = object.getJSONObject("data").getString("key");
                    String imgUrl = object.getJSONObject("data").getString("url");
                    PlaceOrderLine.OrderFile orderFile = new PlaceOrderLine.OrderFile();
                    orderFile.setImgKey(imgKey);
                    // Every uploaded image is recorded with type "1".
                    orderFile.setImgType("1");
                    orderFile.setImgUrl(imgUrl);
                    fileDtos.add(orderFile);
                    //删除压缩图片
                    FileUtils.delete(photos.getJSONObject(0).getString("compressPath"));
                    // Removing the entry before the recursive call is what moves the chain forward
                    // and ends it once the array is empty.
                    photos.remove(0);
                    uploadFile();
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
            }, file.getPath());
        } else {
            placeOrderData();
        }
    }

    /**
     * 下单数据整理
     */
    private void placeOrderData() {
        PlaceOrderLine placeOrderLine = new PlaceOrderLine();
        // Only the group on the visible page is ordered. Its selected models are joined with
        // commas and the trailing comma is trimmed, e.g. ids 3 and 7 give "3,7," then "3,7".
        JSONArray ja = carInfoDatas.getJSONObject(pageIndex).getJSONArray("carTypeModelList");
        String carTypeIds = "", carTypeNames = "";
        for (int j = 0; j < ja.size(); j++) {
            if (ja.getJSONObject(j).getBoolean("isSelect")) {
                carTypeIds += ja.getJSONObject(j).getString("carTypeId") + ",";
                carTypeNames += ja.getJSONObject(j).getString("carTypeName") + ",";
            }
        }
        carTypeIds = carTypeIds.substring(0, carTypeIds.length() - 1);
        carTypeNames = carTypeNames.substring(0, carTypeNames.length() - 1);
        placeOrderLine.setCarTypeId(carTypeIds);
        placeOrderLine.setCarTypeName(carTypeNames);

        //算钱
        double yunPrice = 0;
        int price = 0;
        if (isOnLine) {
            if (!PyUtils.isEmpty(main_use_car_online_price.getText().toString())) {
                yunPrice = Double.parseDouble(main_use_car_online_price.getText().toString());
                price = (int) Math.round(yunPrice * 100);
            }
        } else {
            if (!PyUtils.isEmpty(main_use_car_offline_price.getText().toString())) {
                yunPrice = Double.parseDouble(main_use_car_offline_price.getText().toString());
                price = (int) Math.round(yunPrice * 100);
            }
        }
        placeOrderLine.setConsignorPrice(price + "");
        placeOrderLine.setFileDtos(fileDtos);
        String goodsNames = "";
        String goodsIds = "";
        // Joins the goods with no trailing comma, e.g. ids 1 and 2 with names A and B give "1,2"
        // and "A,B"; a null or empty list sends empty strings.
        if (goodsType != null && goodsType.size() > 0) {
            for (int j = 0; j < goodsType.size(); j++) {
                goodsNames = goodsNames + goodsType.getJSONObject(j).getString("name");
                goodsIds = goodsIds + goodsType.getJSONObject(j).getString("id");
                if (j < (goodsType.size() - 1)) {
                    goodsNames = goodsNames + ",";
                    goodsIds = goodsIds + ",";
                }
            }
        }
        placeOrderLine.setGoodsIds(goodsIds);
        placeOrderLine.setGoodsNames(goodsNames);
        placeOrderLine.setGoodsWeight(goodsWeight + "");
        placeOrderLine.setGoodsVolume(goodsVolume + "");
        // Distance in kilometres from the last successful measurement, or 0 if none succeeded.
        placeOrderLine.setKmSum(mileage+"");
        // Both oil fields are always sent as "0" from this screen.
        placeOrderLine.setOilPrice("0");
        placeOrderLine.setOilCard("0");
        placeOrderLine.setOrderCount(orderNum + "");
        if (isOnLine) {
            placeOrderLine.setOrderPayType("1");
        } else {
            placeOrderLine.setOrderPayType("2");
        }
        if (isPayMargin) {
            placeOrderLine.setDriverWhetherMargin("1");
        } else {
            placeOrderLine.setDriverWhetherMargin("0");
        }
        placeOrderLine.setReceiptType(receiptTypeId);
        placeOrderLine.setReceiveProvince(receiveP);
        placeOrderLine.setReceiveCity(receiveC);
        placeOrderLine.setReceiveArea(receiveD);
        placeOrderLine.setReceiveLat(receiveLat);
        placeOrderLine.setReceiveLon(receiveLng);
        placeOrderLine.setRemarks(remark);
        placeOrderLine.setSendProvince(sendP);
        placeOrderLine.setSendCity(sendC);
        placeOrderLine.setSendArea(sendD);
        placeOrderLine.setSendLat(sendLat);
        placeOrderLine.setSendLon(sendLng);
        // Appends ":00" to the chosen hour, so an hour value of "14" makes the time end in "
        // 14:00".
        placeOrderLine.setSendTime(vehicleDate + " " + hour + ":00");
        Gson gson = new Gson();
        // The whole PlaceOrderLine is serialized by Gson and sent as one request body.
        placeOerderLine(gson.toJson(placeOrderLine));
    }

    /**
     * 调用接口
     */
    private void placeOerderLine(String params) {
        // On success, data is a comma-separated list and only its first entry is used as the order
        // code, e.g. "A1,A2" gives "A1". The screen finishes in both success branches, while
        // failures keep it open for another try.
        RequestCenter.placeOerderLine(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                if (PyUtils.isEmpty(jsonObject.getString("data"))) {
                    ToastUtil.showToast(context, "orderCode null");
                } else {
                    String orderCode = jsonObject.getString("data").split(",")[0];
                    // Opens the wait screen for that order with orderType "L" and its dialog flag
                    // set.
                    startActivity(new Intent(context, MainOrderWaitActivity.class)
                            .putExtra("orderCode", orderCode)
                            .putExtra("orderType", "L")
                            .putExtra("isShowDiaolg", true));
                }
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
        }, params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The goods result replaces all goods fields, including photos, and rebuilds the summary
        // label the same way as the Intent restore in showCarView.
        if (requestCode == 10001 && resultCode == 10002) {
            goodsType = JSONArray.parseArray(data.getStringExtra("goodsType"));
            goodsWeight = data.getDoubleExtra("goodsWeight", 0);
            goodsVolume = data.getDoubleExtra("goodsVolume", 0);
            receiptTypeId = data.getStringExtra("receiptTypeId");
            receiptTypeName = data.getStringExtra("receiptTypeName");
            remark = data.getStringExtra("remark");
            photos = JSONArray.parseArray(data.getStringExtra("photos"));
            String goodsNames = "";
            for (int i = 0; i < goodsType.size(); i++) {
                goodsNames = goodsNames + goodsType.getJSONObject(i).getString("name") + " ";
            }
            if (goodsWeight > 0) {
                goodsNames = goodsNames + goodsWeight + "吨";
            }
            if (goodsVolume > 0) {
                if (goodsWeight > 0) {
                    goodsNames = goodsNames + "/" + goodsVolume + "方";
                } else {
                    goodsNames = goodsNames + goodsVolume + "方";
                }
            }
            main_use_goods_service_text.setText(goodsNames);
        }
        // The address search result fills the side recorded in pickerType and then runs the same
        // label, panel and distance steps as onSureClick.
        if (requestCode == 10001 && resultCode == 10022) {//从选择城市页面返回
            if (pickerType == 0) {
                return;
            }
            if (pickerType == 1) {
                sendP = data.getStringExtra("province");
                sendC = data.getStringExtra("city");
                sendD = data.getStringExtra("district");
                sendLat = data.getStringExtra("lat");
                sendLng = data.getStringExtra("lng");
            }
            if (pickerType == 2) {//1.发货地址，2.收货地址
                receiveP = data.getStringExtra("province");
                receiveC = data.getStringExtra("city");
                receiveD = data.getStringExtra("district");
                receiveLat = data.getStringExtra("lat");
                receiveLng = data.getStringExtra("lng");
            }
            setAddressText();
            if (isShowOtherOption() && !isShow) {
                showAnimator();
            }
            if (!PyUtils.isEmpty(sendLat) && !PyUtils.isEmpty(receiveLat)) {
                //测算路程
                mileageMeasurement();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels and drops both panel animations when the screen is destroyed.
        if (inAnima != null) {
            inAnima.cancel();
            inAnima = null;
        }
        if (outAnima != null) {
            outAnima.cancel();
            outAnima = null;
        }

    }
}
