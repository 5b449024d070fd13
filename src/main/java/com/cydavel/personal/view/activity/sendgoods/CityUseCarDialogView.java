/*
 * Runs an intra-city vehicle order as a bottom-anchored dialog, filled from the caller's JSON
 * string passData: addresses, coordinates, the car categories shown as ViewPager pages, and the
 * starting page. Changing the page, the car-type selection or an address runs cityCostPrice, which
 * fetches a freight quote into costPriceData, and submitting needs that quote. The address and
 * service screens are launched through the host Activity's startActivityForResult, and their
 * results come back only through the public setAddress and setService. On submit, photos are
 * uploaded one at a time, then placeOrderData serializes a PlaceOrderCity with Gson and posts it,
 * and success opens the wait screen and dismisses.
 */
package com.cydavel.personal.view.activity.sendgoods;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.http.request.RequestParams;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.file.FileUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.adapter.CarPageAdapter;
import com.cydavel.personal.listener.OnUseCarDialogListener;
import com.cydavel.personal.model.PlaceOrderCity;
import com.cydavel.personal.model.PlaceOrderLine;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.view.activity.order.CityOrderWaitActivity;
import com.cydavel.personal.widget.CarChooseViewPage;
import com.cydavel.personal.widget.PersonalDialogs;
import com.cydavel.personal.widget.picker.CityTimePicker;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click handler, time-picker listener and car-page listener, so all three paths
 * read and write the same fields declared below.
 */
public class CityUseCarDialogView extends Dialog implements View.OnClickListener, CityTimePicker.OnCityTimePickerListener, CarPageAdapter.OnCarPageAdapterListener {
    private static final String TAG = CityUseCarDialogView.class.getSimpleName();
    private RelativeLayout city_use_car_view_root;
    private NestedScrollView city_use_car_view_sv;
    /**
     * Turns the quoted freight, multiplied by 0.01, into display text with exactly two decimals;
     * the single 0 before the point keeps one integer digit, so a freight of 5 shows as 0.05.
     */
    public DecimalFormat df = new DecimalFormat("######0.00");
    private TabLayout city_use_car_view_tab;
    private CarChooseViewPage city_use_car_view_viewpager;
    private TextView city_use_car_view_send_text, city_use_car_view_receive_text, city_use_service_text, city_use_car_time_text;
    private RelativeLayout car_use_car_platform_btn, car_use_car_custom_btn;
    private TextView car_use_car_platform_btn_text, car_use_car_custom_btn_text;
    private View car_use_car_platform_btn_line, car_use_car_custom_btn_line;
    private RelativeLayout city_use_car_platform_layout, car_use_car_custom_layout;
    private TextView city_use_car_platform_price;
    private EditText car_use_car_custom_price;
    private TextView city_use_car_order_num;

    /**
     * pageIndex mirrors the selected ViewPager page and picks which carInfoDatas entry is priced
     * and ordered; orderNum starts at 1 and the minus button never takes it below 1.
     */
    private int pageIndex = 0, orderNum = 1;
    /**
     * Service flags default to "0" and the receipt type to id "0" with its display name until
     * setService replaces them; day, hour and minute stay null until a time is picked, and
     * submitOrder checks them.
     */
    private String isCart = "0", isCarry = "0", receiptTypeId = "0", receiptTypeName = "电子回单", remark, day, hour, minute, orderDeadTime;
    /**
     * isPlatform true orders at the quoted freight, false at the typed custom price; isAgain is
     * only reported to the listener when the return button closes the dialog.
     */
    private boolean isPlatform = true, isAgain;
    private Activity mActivity;
    private CarPageAdapter pageAdapter;
    /**
     * Each carInfoDatas item holds a carTypeModelList whose entries carry an isSelect flag;
     * selectCarType writes that flag, and cityCostPrice and placeOrderData read it. sendTimes
     * holds the time options minus the deadline entry.
     */
    private JSONArray carInfoDatas, sendTimes;
    /**
     * passData is parsed once in the constructor and later updated by setAddress; costPriceData
     * holds the latest quote's data object and is null while a quote is pending or after one
     * failed.
     */
    private JSONObject passData, costPriceData;
    private OnUseCarDialogListener mOnUseCarDialogListener;
    private CityTimePicker timePicker;

    /**
     * Collects one OrderFile per uploaded photo, in upload order; submitOrder creates the list
     * only when it is still null.
     */
    private List<PlaceOrderLine.OrderFile> fileDtos;
    /**
     * Parsed from the service screen's photo string; uploadFile removes each entry once it has
     * been uploaded, so the array works as a queue of pending uploads.
     */
    private JSONArray photos;
    /**
     * Largest window y seen for the scroll view while the keyboard is open; controlKeyboardLayout
     * uses it as the scroll target.
     */
    private int firstLocation = 0;

    /**
     * Only parses the JSON here, because the views do not exist until onCreate; setAgain may be
     * called before the dialog is shown.
     */
    public CityUseCarDialogView(Activity activity, String passData, OnUseCarDialogListener onUseCarDialogListener) {
        super(activity, R.style.Dialog);
        mActivity = activity;
        mOnUseCarDialogListener = onUseCarDialogListener;
        this.passData = JSONObject.parseObject(passData);
    }

    public void setAgain(boolean again) {
        isAgain = again;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, since every findViewById there looks up views in
        // this layout.
        setContentView(R.layout.custom_city_use_car);
        dialogConfig();
        initView();
    }

    private void initView() {
        // Read first because the adapter and the closing cityCostPrice call both index into this
        // array.
        carInfoDatas = passData.getJSONArray("carInfoDatas");
        city_use_car_view_root = findViewById(R.id.city_use_car_view_root);
        city_use_car_view_sv = findViewById(R.id.city_use_car_view_sv);
        // Scrolls the root when the soft keyboard covers the form, mainly the custom price field
        // near the bottom.
        controlKeyboardLayout(city_use_car_view_root, city_use_car_view_sv);

        findViewById(R.id.city_use_car_view_return).setOnClickListener(this);
        city_use_car_view_viewpager = findViewById(R.id.city_use_car_view_viewpager);
        // On a page switch, pageIndex is updated before cityCostPrice runs, so the quote uses the
        // newly shown category; requestLayout has the pager lay itself out again for the new page.
        city_use_car_view_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                city_use_car_view_viewpager.requestLayout();
                pageIndex = position;
                cityCostPrice();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        city_use_car_view_tab = findViewById(R.id.city_use_car_view_tab);
        // Tabs are built from the adapter's pages and selecting a tab switches the page; the front
        // and next buttons rely on this by selecting tabs rather than setting the pager item.
        city_use_car_view_tab.setupWithViewPager(city_use_car_view_viewpager);
        city_use_car_view_tab.setTabIndicatorFullWidth(false); //设置下划线为内容实际长度
        pageAdapter = new CarPageAdapter(carInfoDatas, mActivity);
        pageAdapter.setOnCarPageAdapterListener(this);
        city_use_car_view_viewpager.setAdapter(pageAdapter);
        // A limit equal to the page count keeps every page alive, so a page's view and selection
        // state survive while other pages are shown.
        city_use_car_view_viewpager.setOffscreenPageLimit(pageAdapter.getCount());
        // The starting page from passData "pageIndex" is selected 200 ms later; if it differs from
        // the current page, onPageSelected then updates pageIndex and requests a new quote.
        city_use_car_view_tab.postDelayed(new Runnable() {
            @Override
            public void run() {
                city_use_car_view_tab.getTabAt(passData.getIntValue("pageIndex")).select();
            }
        }, 200);

        findViewById(R.id.city_use_car_view_front).setOnClickListener(this);
        findViewById(R.id.city_use_car_view_next).setOnClickListener(this);
        findViewById(R.id.city_use_car_view_send_layout).setOnClickListener(this);
        city_use_car_view_send_text = findViewById(R.id.city_use_car_view_send_text);
        city_use_car_view_send_text.setText(passData.getString("sendAddress"));
        findViewById(R.id.city_use_car_view_receive_layout).setOnClickListener(this);
        city_use_car_view_receive_text = findViewById(R.id.city_use_car_view_receive_text);
        city_use_car_view_receive_text.setText(passData.getString("receiveAddress"));
        findViewById(R.id.city_use_goods_service_layout).setOnClickListener(this);
        city_use_service_text = findViewById(R.id.city_use_service_text);

        findViewById(R.id.city_use_car_time_layout).setOnClickListener(this);
        city_use_car_time_text = findViewById(R.id.city_use_car_time_text);

        car_use_car_platform_btn = findViewById(R.id.car_use_car_platform_btn);
        car_use_car_platform_btn.setOnClickListener(this);
        car_use_car_custom_btn = findViewById(R.id.car_use_car_custom_btn);
        car_use_car_custom_btn.setOnClickListener(this);
        car_use_car_platform_btn_text = findViewById(R.id.car_use_car_platform_btn_text);
        car_use_car_custom_btn_text = findViewById(R.id.car_use_car_custom_btn_text);
        car_use_car_platform_btn_line = findViewById(R.id.car_use_car_platform_btn_line);
        car_use_car_custom_btn_line = findViewById(R.id.car_use_car_custom_btn_line);
        city_use_car_platform_layout = findViewById(R.id.city_use_car_platform_layout);
        car_use_car_custom_layout = findViewById(R.id.car_use_car_custom_layout);
        city_use_car_platform_price = findViewById(R.id.city_use_car_platform_price);

        car_use_car_custom_price = findViewById(R.id.car_use_car_custom_price);
        // Limits the custom price to two decimals, and the hint is set to 10sp through a span so
        // it is smaller than the typed text.
        dotReservedTwo(car_use_car_custom_price);
        SpannableString ss = new SpannableString("请根据市场价填写");
        ss.setSpan(new AbsoluteSizeSpan(10, true), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        car_use_car_custom_price.setHint(ss);

        findViewById(R.id.city_use_car_minus).setOnClickListener(this);
        findViewById(R.id.city_use_car_pluse).setOnClickListener(this);
        city_use_car_order_num = findViewById(R.id.city_use_car_order_num);
        findViewById(R.id.city_use_car_view_btn).setOnClickListener(this);
        // First quote runs for page 0, since pageIndex starts at 0, before the delayed tab
        // selection can move to another page.
        cityCostPrice();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.city_use_car_view_return:
                // Passes the flag set through setAgain; a completed order instead dismisses with
                // true in placeOerderCity.
                onDismiss(isAgain);
                break;
            case R.id.city_use_car_view_front:
                // Front and next stop at the first and last page; otherwise they select the
                // neighbouring tab, which reaches onPageSelected through the linked pager.
                if (pageIndex == 0) {
                    return;
                }
                city_use_car_view_tab.getTabAt(pageIndex - 1).select();
                break;
            case R.id.city_use_car_view_next:
                if (pageIndex == carInfoDatas.size() - 1) {
                    return;
                }
                city_use_car_view_tab.getTabAt(pageIndex + 1).select();
                break;
            case R.id.city_use_car_view_send_layout:
                // Both address buttons open the same screen with request code 10001, starting at
                // the current coordinates; only the resultCode extra and the coordinates differ
                // between send and receive.
                mActivity.startActivityForResult(new Intent(mActivity, SelectDetailedAddressActivity.class).putExtra("lat", passData.getDouble("sendLat")).putExtra("lng", passData.getDouble("sendLng")).putExtra("resultCode", 10044), 10001);
                break;
            case R.id.city_use_car_view_receive_layout:
                mActivity.startActivityForResult(new Intent(mActivity, SelectDetailedAddressActivity.class).putExtra("lat", passData.getDouble("receiveLat")).putExtra("lng", passData.getDouble("receiveLng")).putExtra("resultCode", 10055), 10001);
                break;
            case R.id.city_use_goods_service_layout:
                // With no photos, or an empty array, an empty string is sent instead of JSON text,
                // so the service screen gets "" rather than "[]".
                String photoString = "";
                if (photos != null && photos.size() != 0) {
                    photoString = photos.toString();
                }
                mActivity.startActivityForResult(new Intent(mActivity, CityServiceActivity.class).putExtra("isCart", isCart).putExtra("isCarry", isCarry).putExtra("receiptTypeId", receiptTypeId).putExtra("receiptTypeName", receiptTypeName).putExtra("remark", remark).putExtra("photos", photoString), 10001);
                break;
            case R.id.city_use_car_time_layout: //选择用车时间
                // The loader shown here is stopped in each of getCityUseCarTime's callbacks.
                Loader.showLoading(mActivity, mActivity.getApplication());
                getCityUseCarTime();
                break;
            case R.id.car_use_car_platform_btn://平台运价按钮
                // Clicking the mode that is already active does nothing; otherwise this branch and
                // the next are mirror images that swap backgrounds, text colours and which price
                // panel is visible.
                if (isPlatform) {
                    return;
                }
                car_use_car_platform_btn.setBackgroundResource(R.drawable.pay_type_left_style);
                car_use_car_custom_btn.setBackgroundResource(R.drawable.pay_type_right_style2);
                car_use_car_platform_btn_text.setTextColor(mActivity.getResources().getColor(R.color.color7D3DFF));
                car_use_car_custom_btn_text.setTextColor(mActivity.getResources().getColor(R.color.color666666));
                car_use_car_platform_btn_line.setVisibility(View.VISIBLE);
                city_use_car_platform_layout.setVisibility(View.VISIBLE);
                car_use_car_custom_btn_line.setVisibility(View.GONE);
                car_use_car_custom_layout.setVisibility(View.GONE);
                isPlatform = true;
                break;
            case R.id.car_use_car_custom_btn://自定义运价按钮
                if (!isPlatform) {
                    return;
                }
                car_use_car_platform_btn.setBackgroundResource(R.drawable.pay_type_left_style2);
                car_use_car_custom_btn.setBackgroundResource(R.drawable.pay_type_right_style);
                car_use_car_platform_btn_text.setTextColor(mActivity.getResources().getColor(R.color.color666666));
                car_use_car_custom_btn_text.setTextColor(mActivity.getResources().getColor(R.color.color7D3DFF));
                car_use_car_platform_btn_line.setVisibility(View.GONE);
                city_use_car_platform_layout.setVisibility(View.GONE);
                car_use_car_custom_btn_line.setVisibility(View.VISIBLE);
                car_use_car_custom_layout.setVisibility(View.VISIBLE);
                isPlatform = false;
                break;
            case R.id.city_use_car_minus:
                if (orderNum > 1) {
                    orderNum--;
                    city_use_car_order_num.setText(orderNum + "");
                }
                break;
            case R.id.city_use_car_pluse:
                // No upper limit is enforced on the count.
                orderNum++;
                city_use_car_order_num.setText(orderNum + "");
                break;
            case R.id.city_use_car_view_btn:
                submitOrder();
                break;
        }
    }

    /**
     * 获取同城特快可选时间
     */
    private void getCityUseCarTime() {
        // Requests the selectable send times; a successful reply builds a new picker with them and
        // shows it.
        RequestCenter.getCityUseCarTime(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                JSONArray sendTimesArray = jsonObject.getJSONArray("data");
                sendTimes = new JSONArray();
                for (int i = 0; i < sendTimesArray.size(); i++) {
                    JSONObject itemTimesJson = sendTimesArray.getJSONObject(i);
                    // Any entry whose JSON text contains orderDeadTime becomes the deadline rather
                    // than an option; for data [{a},{b},{"orderDeadTime":"x"}] the picker gets two
                    // options and orderDeadTime becomes "x".
                    if (itemTimesJson.toString().indexOf("orderDeadTime") == -1) {
                        sendTimes.add(itemTimesJson);
                    } else {
                        orderDeadTime = sendTimesArray.getJSONObject(i).getString("orderDeadTime");
                    }
                }
                // sendTimes and the picker are rebuilt on every response, so earlier options are
                // never reused.
                timePicker = new CityTimePicker(mActivity, sendTimes);
                timePicker.setOnTimePickerListener(CityUseCarDialogView.this);
                timePicker.show();
            }

            @Override
            public void onFailure(OkHttpException e) {
                Loader.stopLoading();
                ToastUtil.showToast(mActivity, e.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(mActivity);
            }
        });
    }

    /**
     * 同城特快选择时间回调
     */
    @Override
    public void timePickerSure(String day, String hour, String minute, String text) {
        // The three parts are kept for placeOrderData, which joins them as day + " " + hour + ":"
        // + minute + ":00", for example hour "09" and minute "30" give "<day> 09:30:00"; text is
        // only for display.
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        city_use_car_time_text.setText(text);
        timePickerClose();
    }

    /**
     * 关闭同城特快时间选择器
     */
    @Override
    public void timePickerClose() {
        // The reference is cleared so the next time request builds a new picker; this also runs
        // after each confirmed pick.
        timePicker.dismiss();
        timePicker.cancel();
        timePicker = null;
    }

    /**
     * 同城特快页面用车类型选中回调
     */
    @Override
    public void selectCarType(String isSingle, int index, List<Integer> itemIndexList) {
        // All entries on that page are cleared and then the listed indices set, so for three types
        // and itemIndexList [0,2] the flags become true, false, true; a repeated index has no
        // extra effect.
        for (int i = 0; i < carInfoDatas.getJSONObject(index).getJSONArray("carTypeModelList").size(); i++) {
            carInfoDatas.getJSONObject(index).getJSONArray("carTypeModelList").getJSONObject(i).put("isSelect", false);
        }
        for (int i = 0; i < itemIndexList.size(); i++) {
            carInfoDatas.getJSONObject(index).getJSONArray("carTypeModelList").getJSONObject(itemIndexList.get(i)).put("isSelect", true);
        }
        // Only a change on the visible page is quoted now; a change on another page is priced when
        // that page is selected.
        if (pageIndex == index) {
            cityCostPrice();
        }
    }

    /**
     * 修改行程地址
     */
    public void setAddress(String province, String city, String area, String address, double lat, double lng, boolean isSent) {
        // Written into passData because cityCostPrice and placeOrderData read addresses and
        // coordinates from there; the later cityCostPrice call re-quotes with the new coordinates.
        if (isSent) {
            passData.put("sendProvince", province);
            passData.put("sendCity", city);
            passData.put("sendArea", area);
            passData.put("sendAddress", address);
            passData.put("sendLat", lat);
            passData.put("sendLng", lng);
            city_use_car_view_send_text.setText(address);
        } else {
            passData.put("receiveProvince", province);
            passData.put("receiveCity", city);
            passData.put("receiveArea", area);
            passData.put("receiveAddress", address);
            passData.put("receiveLat", lat);
            passData.put("receiveLng", lng);
            city_use_car_view_receive_text.setText(address);
        }
        cityCostPrice();
    }

    /**
     * 保存选择的服务选项
     */
    public void setService(String isCart, String isCarry, String receiptTypeId, String receiptTypeName, String remark, String photos) {
        // Kept as received so the next launch of the service screen shows the same choices and
        // placeOrderData sends them.
        this.isCart = isCart;
        this.isCarry = isCarry;
        this.receiptTypeId = receiptTypeId;
        this.receiptTypeName = receiptTypeName;
        this.remark = remark;
        // The photo string must be a JSON array of objects with a compressPath key, which
        // uploadFile reads for each photo.
        this.photos = JSONArray.parseArray(photos);
        // Builds the summary line piece by piece, each with a leading space; isCarry "1", isCart
        // "0", the default receipt name and an empty remark give " 需要搬运 电子回单".
        String serviceString = "";
        if (!PyUtils.isEmpty(isCarry) && isCarry.equals("1")) {
            serviceString += "" + " 需要搬运";
        }
        if (!PyUtils.isEmpty(isCart) && isCart.equals("1")) {
            serviceString += " 需要推车";
        }
        if (!PyUtils.isEmpty(receiptTypeName)) {
            serviceString += " " + receiptTypeName;
        }
        if (!PyUtils.isEmpty(remark)) {
            serviceString += " " + remark;
        }
        city_use_service_text.setText(serviceString);
    }

    /**
     * 计算运费
     */
    public void cityCostPrice() {
        // The label shows a placeholder and costPriceData is cleared first, so submitOrder refuses
        // to order while this quote is pending or if it fails.
        city_use_car_platform_price.setText("计算中");
        costPriceData = null;
        Loader.showLoading(mActivity, mActivity.getApplication());
        RequestParams params = new RequestParams();
        JSONArray carTypeModelList = carInfoDatas.getJSONObject(pageIndex).getJSONArray("carTypeModelList");
        String carTypeId = "";
        // Selected ids are joined with trailing commas and the last comma is cut, so ids 3 and 7
        // become "3,7," and then "3,7".
        for (int i = 0; i < carTypeModelList.size(); i++) {
            if (carTypeModelList.getJSONObject(i).getBoolean("isSelect")) {
                carTypeId += carTypeModelList.getJSONObject(i).getString("carTypeId") + ",";
            }
        }
        params.put("carTypeIds", carTypeId.substring(0, carTypeId.length() - 1));
        // Coordinates are sent longitude first, as "lng,lat".
        params.put("receiveAddressXY", passData.getDouble("receiveLng") + "," + passData.getDouble("receiveLat"));
        params.put("sendAddressXY", passData.getDouble("sendLng") + "," + passData.getDouble("sendLat"));

        RequestCenter.cityCost(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                // An empty data field counts as a failed quote, and costPriceData stays null.
                if (PyUtils.isEmpty(jsonObject.getString("data"))) {
                    ToastUtil.showToast(mActivity, "data null");
                    city_use_car_platform_price.setText("计算失败");
                    return;
                }
                costPriceData = JSONObject.parseObject(responseObj.toString()).getJSONObject("data");
                double yunfei = costPriceData.getDouble("freight");
                // The raw freight is multiplied by 0.01 for display, so 12345 shows as "123.45";
                // the unscaled value stays in costPriceData for the order.
                city_use_car_platform_price.setText(df.format(yunfei * 0.01));
            }

            @Override
            public void onFailure(OkHttpException e) {
                Loader.stopLoading();
                ToastUtil.showToast(mActivity, e.getEmsg().toString());
                city_use_car_platform_price.setText("计算失败");
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(mActivity);
            }
        }, params);
    }

    private void submitOrder() {
        // Checks run in a fixed order (both provinces, the time, a finished quote, then a custom
        // price when that mode is active), and the first failure shows a toast and stops.
        if (PyUtils.isEmpty(passData.getString("sendProvince")) || PyUtils.isEmpty(passData.getString("receiveProvince"))) {
            ToastUtil.showToast(mActivity, "请将地址选择完整");
            return;
        }
        if (PyUtils.isEmpty(day) || PyUtils.isEmpty(hour) || PyUtils.isEmpty(minute)) {
            ToastUtil.showToast(mActivity, "请选择用车时间");
            return;
        }

        if (costPriceData == null) {
            ToastUtil.showToast(mActivity, "未计算出运费，请稍后再试");
            return;
        }
        if (!isPlatform) {
            if (PyUtils.isEmpty(car_use_car_custom_price.getText().toString())) {
                ToastUtil.showToast(mActivity, "请输入运价");
                return;
            } else {
                if (Double.parseDouble(car_use_car_custom_price.getText().toString()) <= 0) {
                    ToastUtil.showToast(mActivity, "输入的运价不合理");
                    return;
                }
            }
        }
        // This single loader covers every upload and the order request; only their failure
        // callbacks or placeOerderCity's callbacks stop it.
        Loader.showLoading(mActivity, mActivity.getApplication());
        if (photos != null && photos.size() > 0) {
            if (fileDtos == null) {
                fileDtos = new ArrayList<>();
            }
            uploadFile();
        } else {
            placeOrderData();
        }
    }

    /**
     * 上传文件
     */
    private void uploadFile() {
        // Uploads the head of the queue; on success it records the file, deletes the local
        // compressed copy, drops the head and calls itself again, and an empty queue moves on to
        // placeOrderData. A failure leaves the remaining photos queued and fileDtos intact, so
        // submitting again resumes with the first photo not yet uploaded.
        if (photos.size() > 0) {
            File file = new File(photos.getJSONObject(0).getString("compressPath"));
            RequestCenter.uploadFile(new DisposeDataListener() {
                @Override
                public void onSuccess(Object responseObj) {
                    JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                    String key = jsonObject.getJSONObject("data").getString("key");
                    String url = jsonObject.getJSONObject("data").getString("url");
                    PlaceOrderLine.OrderFile orderFile = new PlaceOrderLine.OrderFile();
                    orderFile.setImgKey(key);
                    // Every uploaded photo is tagged with image type "1".
                    orderFile.setImgType("1");
                    orderFile.setImgUrl(url);
                    fileDtos.add(orderFile);
                    // The path is read for deletion before remove(0), because after that the head
                    // is the next photo.
                    FileUtils.delete(photos.getJSONObject(0).getString("compressPath"));//删除文件
                    photos.remove(0);
                    uploadFile();
                }

                @Override
                public void onFailure(OkHttpException e) {
                    Loader.stopLoading();
                    ToastUtil.showToast(mActivity, e.getEmsg().toString());
                }

                @Override
                public void onTokenInvald() {
                    Loader.stopLoading();
                    PersonalDialogs.showTokenInvaldDialog(mActivity);
                }
            }, file.getPath());
        } else {
            placeOrderData();
        }
    }

    /**
     * 整理同城特快下单数据
     */
    private void placeOrderData() {
        PlaceOrderCity orderCity = new PlaceOrderCity();
        // Gathers the selected types the same way cityCostPrice does, building parallel id and
        // name lists, so the order names the types that were quoted.
        JSONArray carTypeModelList = carInfoDatas.getJSONObject(pageIndex).getJSONArray("carTypeModelList");
        String carTypeId = "";
        String carTypeName = "";
        for (int i = 0; i < carTypeModelList.size(); i++) {
            if (carTypeModelList.getJSONObject(i).getBoolean("isSelect")) {
                carTypeId += carTypeModelList.getJSONObject(i).getString("carTypeId") + ",";
                carTypeName += carTypeModelList.getJSONObject(i).getString("carTypeName") + ",";
            }
        }
        carTypeId = carTypeId.substring(0, carTypeId.length() - 1);
        carTypeName = carTypeName.substring(0, carTypeName.length() - 1);
        orderCity.setCarTypeId(carTypeId);
        orderCity.setCarTypeName(carTypeName);
        orderCity.setCarry(isCarry);
        orderCity.setCart(isCart);
        if (isPlatform) {
            orderCity.setConsignorPrice(costPriceData.getString("freight"));
        } else {
            // A custom price typed in yuan is sent in cents, rounded to the nearest cent, so
            // "0.29" becomes 29 although its double product is just under 29.
            orderCity.setConsignorPrice(((int) Math.round(Double.parseDouble(car_use_car_custom_price.getText().toString()) * 100)) + "");
        }
        orderCity.setFileDtos(fileDtos);
        // The day value "1111-11-11" from the picker is the only one that marks the order with
        // isNow "1"; any other day gives "0".
        if (day.equals("1111-11-11")) {
            orderCity.setIsNow("1");
        } else {
            orderCity.setIsNow("0");
        }
        // Distance and standard price always come from costPriceData, even for a custom price, so
        // these lines need a finished cost response. submitOrder checks for one before any order
        // is placed.
        orderCity.setKmSum(costPriceData.getString("distance"));
        // The count and receipt type go as strings; the coordinates are read from passData as
        // strings, though setAddress stores them as doubles.
        orderCity.setOrderCount(orderNum + "");
        orderCity.setReceiptType(receiptTypeId);
        orderCity.setReceiveAddress(passData.getString("receiveAddress"));
        orderCity.setReceiveArea(passData.getString("receiveArea"));
        orderCity.setReceiveCity(passData.getString("receiveCity"));
        orderCity.setReceiveProvince(passData.getString("receiveProvince"));
        orderCity.setReceiveLat(passData.getString("receiveLat"));
        orderCity.setReceiveLon(passData.getString("receiveLng"));
        orderCity.setSendAddress(passData.getString("sendAddress"));
        orderCity.setSendArea(passData.getString("sendArea"));
        orderCity.setSendCity(passData.getString("sendCity"));
        orderCity.setSendProvince(passData.getString("sendProvince"));
        orderCity.setSendLat(passData.getString("sendLat"));
        orderCity.setSendLon(passData.getString("sendLng"));
        orderCity.setRemarks(remark);
        orderCity.setSendTime(day + " " + hour + ":" + minute + ":00");
        orderCity.setStandardPrice(costPriceData.getString("freight"));
        // The loader shown in submitOrder stays up until the order callbacks stop it.
        placeOerderCity(new Gson().toJson(orderCity));
    }

    /**
     * 同城特快下单
     */
    private void placeOerderCity(String json) {
        RequestCenter.placeOerderCity(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                if (PyUtils.isEmpty(jsonObject.getString("data"))) {
                    ToastUtil.showToast(mActivity, "orderCode null");
                } else {
                    // Only the text before the first comma of data is the order code, so "A1,B2"
                    // opens the wait screen for "A1".
                    String orderCode = jsonObject.getString("data").split(",")[0];
                    mActivity.startActivity(new Intent(mActivity, CityOrderWaitActivity.class).putExtra("orderCode", orderCode).putExtra("orderType", "C").putExtra("isShowDiaolg", true));
                }
                // Runs whenever the request succeeds, even when no order code came back, and
                // reports true to the listener.
                onDismiss(true);
            }

            @Override
            public void onFailure(OkHttpException e) {
                Loader.stopLoading();
                ToastUtil.showToast(mActivity, e.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(mActivity);
            }
        }, json);
    }

    /**
     * 设置Dialog的位置及自定义动画
     */
    private void dialogConfig() {
        // Places the window at the bottom, full width and as tall as the screen minus the status
        // bar; with back-key cancelling off, the dialog closes only through onDismiss.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = (int) (PyUtils.getScreenY(mActivity) - PyUtils.getStatusBarHeight(mActivity));
        window.setAttributes(wl);
        window.setWindowAnimations(R.style.FullDialog);
        setCancelable(false);// 屏蔽手机返回键
    }

    /**
     * Dismisses first, then tells the listener which flag applies: isAgain from the return button,
     * or true after a successful order.
     */
    public void onDismiss(boolean isAgain) {
        super.dismiss();
        if (mOnUseCarDialogListener != null) {
            mOnUseCarDialogListener.onDismiss(isAgain);
        }
    }

    /**
     * 控制输入框有效小数
     */
    public void dotReservedTwo(final EditText editText) {
        // Each rule in onTextChanged replaces the text with setText, which runs the watcher again
        // with the corrected text, so the rules apply in sequence until none of them matches.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains(".")) {
                    // More than two digits after the point are cut and the cursor goes to the end,
                    // so "12.345" becomes "12.34".
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        editText.setText(s);
                        editText.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0." with the cursor after the point.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    editText.setText(s);
                    editText.setSelection(2);
                }

                // A leading zero followed by anything but a point is cut back to "0", so "05"
                // becomes "0" and "0.5" is kept.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        editText.setText(s.subSequence(0, 1));
                        editText.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 输入法遮挡输入框时滚动布局
     */
    private void controlKeyboardLayout(final View root, final View scrollToView) {
        // On each layout pass, the part of the root view below the visible frame is taken as the
        // keyboard when it exceeds 100 px, and the root is scrolled so the bottom of scrollToView
        // meets the visible bottom.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                root.getWindowVisibleDisplayFrame(rect);

                int rootInvisibleHeight = root.getRootView().getHeight() - rect.bottom;
                if (rootInvisibleHeight > 100) {
                    int[] location = new int[2];
                    scrollToView.getLocationInWindow(location);
                    // scrollTo moves the child up in the window, so a position read after
                    // scrolling is smaller; keeping the largest value stops later passes from
                    // lowering the target.
                    if (firstLocation < location[1]) {
                        firstLocation = location[1];
                    }
                    // For example, y 300, height 1100 and visible bottom 1200 give a scroll of 300
                    // + 1100 - 1200 = 200 px.
                    int scrollHeight = (firstLocation + scrollToView.getHeight()) - rect.bottom;
                    root.scrollTo(0, scrollHeight);
                } else {
                    // With 100 px or less hidden, the keyboard counts as closed and the scroll
                    // resets to the top.
                    root.scrollTo(0, 0);
                }
            }

        });
    }
}
