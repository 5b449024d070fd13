/*
 * Shows a full-height bottom dialog for booking an express vehicle, built from a JSON string that
 * holds addresses, coordinates and car-type settings. The parsed passData object is the shared
 * state. The address pickers and the service screen are started through the host activity, and
 * their results come back through setAddress and setService; each address change reruns the
 * freight request. Choosing a time fetches slots from the server into a CityTimePicker, whose
 * callbacks fill day, hour and minute. Submitting checks the addresses, the time and the computed
 * price, uploads any photos one at a time, then posts the order as JSON and opens the waiting
 * screen.
 */
package com.cydavel.personal.view.activity.sendgoods;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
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
import com.cydavel.personal.listener.OnUseCarDialogListener;
import com.cydavel.personal.model.PlaceOrderExpress;
import com.cydavel.personal.model.PlaceOrderLine;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.view.activity.order.CityOrderWaitActivity;
import com.cydavel.personal.widget.PersonalDialogs;
import com.cydavel.personal.widget.picker.CityTimePicker;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The dialog acts as its own click listener and time-picker listener, so every button and picker
 * callback lands in this class's methods.
 */
public class ExpressUseCarDialogView extends Dialog implements View.OnClickListener, CityTimePicker.OnCityTimePickerListener {
    private static final String TAG = "CityUseCarDialogView";

    private JSONObject passData;//所有数据
    private Activity mActivity;
    private JSONArray carInfoDatas;//车型配置信息

    private RelativeLayout express_use_car_view_root;
    private NestedScrollView express_use_car_view_sv;
    private TextView express_use_car_view_send_text;
    private TextView express_use_car_view_receive_text;
    private TextView express_use_service_text;
    private TextView express_use_car_time_text;
    private TextView express_use_car_platform_price;
    private JSONObject costPriceData;//费用计算返回的所有数据

    /**
     * Defaults to "0" and is replaced only through setService; setService shows the carry text
     * only when the value is "1".
     */
    private String isCarry = "0";
    private String remark;
    /**
     * Photo entries each carry a "compressPath". uploadFile removes them from the front one by
     * one, so the array shrinks as uploads succeed.
     */
    private JSONArray photos;
    private List<PlaceOrderLine.OrderFile> fileDtos;
    /**
     * Two decimals are always printed, for example 1.5 becomes "1.50" and 0 becomes "0.00".
     */
    public DecimalFormat df = new DecimalFormat("######0.00");
    private OnUseCarDialogListener mOnUseCarDialogListener;
    /**
     * Index into carInfoDatas that chooses which car configuration's carTypeModelList is read for
     * both pricing and the order.
     */
    private int pageIndex = 0;
    private String day;
    private String hour;
    private String minute;
    private JSONArray sendTimes;
    private CityTimePicker timePicker;
    private boolean isAgain;
    private String orderDeadTime;

    /**
     * The JSON text is parsed once here. Views are looked up later in onCreate, so setAddress and
     * setService must not be called before the dialog has been created.
     */
    public ExpressUseCarDialogView(Activity activity, String passData, OnUseCarDialogListener onUseCarDialogListener) {
        super(activity, R.style.Dialog);
        mActivity = activity;
        mOnUseCarDialogListener = onUseCarDialogListener;
        this.passData = JSONObject.parseObject(passData);
    }

    /**
     * Only the return button reads this value, passing it to the listener. A successful order
     * always reports true.
     */
    public void setAgain(boolean again) {
        this.isAgain = again;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_express_use_car);
        // Window settings are applied after setContentView and before the views are wired up;
        // initView ends by starting the first price calculation.
        dialogConfig();
        initView();
    }

    private void initView() {
        // Both values must be present in passData, because expressCostPrice reads carInfoDatas at
        // pageIndex straight away.
        carInfoDatas = passData.getJSONArray("carInfoDatas");
        pageIndex = passData.getIntValue("pageIndex");
        express_use_car_view_root = (RelativeLayout) findViewById(R.id.express_use_car_view_root);
        express_use_car_view_sv = (NestedScrollView) findViewById(R.id.express_use_car_view_sv);
        // The root scrolls so the scroll view stays above the soft keyboard; the listener is
        // installed once for the dialog's lifetime.
        controlKeyboardLayout(express_use_car_view_root, express_use_car_view_sv);
        findViewById(R.id.express_use_car_view_return).setOnClickListener(this);
        findViewById(R.id.express_use_car_view_send_layout).setOnClickListener(this);
        express_use_car_view_send_text = (TextView) findViewById(R.id.express_use_car_view_send_text);
        express_use_car_view_send_text.setText(passData.getString("sendAddress"));
        findViewById(R.id.express_use_car_view_receive_layout).setOnClickListener(this);
        express_use_car_view_receive_text = (TextView) findViewById(R.id.express_use_car_view_receive_text);
        express_use_car_view_receive_text.setText(passData.getString("receiveAddress"));
        findViewById(R.id.express_use_goods_service_layout).setOnClickListener(this);
        express_use_service_text = (TextView) findViewById(R.id.express_use_service_text);
        findViewById(R.id.express_use_car_time_layout).setOnClickListener(this);
        express_use_car_time_text = (TextView) findViewById(R.id.express_use_car_time_text);
        express_use_car_platform_price = (TextView) findViewById(R.id.express_use_car_platform_price);
        findViewById(R.id.express_use_car_view_btn).setOnClickListener(this);

        expressCostPrice();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.express_use_car_view_return:
                onDismiss(isAgain);
                break;
            case R.id.express_use_car_view_send_layout:
                // The two address pickers share request code 10001 and differ only in the
                // coordinates they start from and the resultCode extra they pass.
                mActivity.startActivityForResult(new Intent(mActivity, SelectDetailedAddressActivity.class)
                        .putExtra("lat", passData.getDouble("sendLat"))
                        .putExtra("lng", passData.getDouble("sendLng"))
                        .putExtra("resultCode", 10044), 10001);
                break;
            case R.id.express_use_car_view_receive_layout:
                mActivity.startActivityForResult(new Intent(mActivity, SelectDetailedAddressActivity.class)
                        .putExtra("lat", passData.getDouble("receiveLat"))
                        .putExtra("lng", passData.getDouble("receiveLng"))
                        .putExtra("resultCode", 10055), 10001);
                break;
            case R.id.express_use_goods_service_layout:
                // An empty list or no photos is sent as an empty string rather than "[]".
                String photosStr = photos == null || photos.size() == 0 ? "" : photos.toString();
                mActivity.startActivityForResult(new Intent(mActivity, ExpressServiceActivity.class)
                        .putExtra("isCarry", isCarry)
                        .putExtra("remark", remark)
                        .putExtra("photos", photosStr), 10001);
                break;
            case R.id.express_use_car_time_layout:
                // The loader is stopped by whichever callback of getExpressUseCarTime runs.
                Loader.showLoading(mActivity, mActivity.getApplication());
                getExpressUseCarTime();
                break;
            case R.id.express_use_car_view_btn:
                submitOrder();
                break;
        }
    }

    private void getExpressUseCarTime() {
        RequestCenter.getExpressUseCarTime(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                // Any entry whose JSON text contains "orderDeadTime" is taken out of the picker
                // list and its value kept in orderDeadTime. All other entries become the picker's
                // slots, in server order.
                JSONArray jsonArray = JSONObject.parseObject(responseObj.toString()).getJSONArray("data");
                sendTimes = new JSONArray();
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    if (obj.toString().indexOf("orderDeadTime") == -1) {
                        sendTimes.add(obj);
                    } else {
                        orderDeadTime = jsonArray.getJSONObject(i).getString("orderDeadTime");
                    }
                }
                // A new picker is built on every tap, and timePickerClose releases it again.
                timePicker = new CityTimePicker(mActivity, sendTimes);
                timePicker.setOnTimePickerListener(ExpressUseCarDialogView.this);
                timePicker.show();
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                Loader.stopLoading();
                ToastUtil.showToast(mActivity, failuer.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(mActivity);
            }
        });
    }

    @Override
    public void timePickerSure(String day, String hour, String minute, String time) {
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        express_use_car_time_text.setText(time);
        timePickerClose();
    }

    @Override
    public void timePickerClose() {
        timePicker.dismiss();
        timePicker.cancel();
        timePicker = null;
    }

    /**
     * Coordinates are stored as doubles and read back as strings in placeOrderData. Changing
     * either side clears the shown price and requests a new one.
     */
    public void setAddress(String province, String city, String area, String address, double lat, double lng, boolean send) {
        if (send) {
            passData.put("sendProvince", province);
            passData.put("sendCity", city);
            passData.put("sendArea", area);
            passData.put("sendAddress", address);
            passData.put("sendLat", lat);
            passData.put("sendLng", lng);
            express_use_car_view_send_text.setText(address);
        } else {
            passData.put("receiveProvince", province);
            passData.put("receiveCity", city);
            passData.put("receiveArea", area);
            passData.put("receiveAddress", address);
            passData.put("receiveLat", lat);
            passData.put("receiveLng", lng);
            express_use_car_view_receive_text.setText(address);
        }
        expressCostPrice();
    }

    /**
     * The label joins the parts with leading spaces. For example, isCarry "1" with remark
     * "fragile" gives " 需要搬运 fragile", and neither part gives "请选择".
     */
    public void setService(String isCarry, String remark, String photos) {
        this.isCarry = isCarry;
        this.remark = remark;
        // The photo string comes back from the service screen and replaces any earlier array
        // completely.
        this.photos = JSONArray.parseArray(photos);
        String serviceText = "";
        if (!PyUtils.isEmpty(isCarry) && isCarry.equals("1")) {
            serviceText += "" + " 需要搬运";
        }
        if (!PyUtils.isEmpty(remark)) serviceText += " " + remark;
        if (PyUtils.isEmpty(serviceText)) serviceText = "请选择";
        express_use_service_text.setText(serviceText);
    }

    public void expressCostPrice() {
        express_use_car_platform_price.setText("计算中");
        // Clearing the old result first makes submitOrder refuse to place the order until this
        // request succeeds.
        costPriceData = null;
        Loader.showLoading(mActivity, mActivity.getApplication());
        RequestParams requestParams = new RequestParams();
        String carTypeIds = "";
        // Every entry marked isSelect adds its carTypeId and a comma, and the last comma is cut
        // off. For example, ids 3 and 7 give "3,7". This relies on at least one entry being
        // selected.
        JSONArray carTypeModelList = carInfoDatas.getJSONObject(pageIndex).getJSONArray("carTypeModelList");
        for (int i = 0; i < carTypeModelList.size(); i++) {
            if (carTypeModelList.getJSONObject(i).getBoolean("isSelect")) {
                carTypeIds += carTypeModelList.getJSONObject(i).getString("carTypeId") + ",";
            }
        }
        carTypeIds = carTypeIds.substring(0, carTypeIds.length() - 1);
        requestParams.put("carTypeIds", carTypeIds);
        // Coordinates are sent longitude first, as "lng,lat".
        requestParams.put("receiveAddressXY", passData.getDouble("receiveLng") + "," + passData.getDouble("receiveLat"));
        requestParams.put("sendAddressXY", passData.getDouble("sendLng") + "," + passData.getDouble("sendLat"));
        RequestCenter.expressCost(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                String data = JSONObject.parseObject(responseObj.toString()).getString("data");
                // The string form of "data" is checked before it is parsed as an object, so an
                // empty body is reported as a failed calculation.
                if (PyUtils.isEmpty(data)) {
                    ToastUtil.showToast(mActivity, "data null");
                    express_use_car_platform_price.setText("计算失败");
                    return;
                }
                costPriceData = JSONObject.parseObject(responseObj.toString()).getJSONObject("data");
                double freight = costPriceData.getDouble("freight");
                // The freight value is scaled by 0.01 for display. For example, 12345 shows as
                // "123.45", while the unscaled value goes into the order.
                express_use_car_platform_price.setText(df.format(freight * 0.01));
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                Loader.stopLoading();
                ToastUtil.showToast(mActivity, failuer.getEmsg().toString());
                express_use_car_platform_price.setText("计算失败");
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(mActivity);
            }
        }, requestParams);
    }

    private void submitOrder() {
        // The checks run in this order: both provinces, then a chosen time, then a finished price.
        // Only the first failing check shows its toast.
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
        Loader.showLoading(mActivity, mActivity.getApplication());
        if (photos != null && photos.size() > 0) {
            // The list is kept across submits so photos uploaded by an earlier attempt stay in
            // this order.
            if (fileDtos == null) fileDtos = new ArrayList<>();
            // Photo uploads run one after another through uploadFile, which then places the order.
            // Without photos the order is placed straight away.
            uploadFile();
        } else {
            placeOrderData();
        }
    }

    private void uploadFile() {
        // Each successful upload records the returned key and URL, deletes the compressed local
        // file, drops the first entry and calls this method again. Once the array is empty the
        // order is placed.
        if (photos.size() > 0) {
            File file = new File(photos.getJSONObject(0).getString("compressPath"));
            RequestCenter.uploadFile(new DisposeDataListener() {
                @Override
                public void onSuccess(Object responseObj) {
                    JSONObject object = JSONObject.parseObject(responseObj.toString());
                    String key = object.getJSONObject("data").getString("key");
                    String url = object.getJSONObject("data").getString("url");
                    PlaceOrderLine.OrderFile orderFile = new PlaceOrderLine.OrderFile();
                    orderFile.setImgKey(key);
                    orderFile.setImgType("1");
                    orderFile.setImgUrl(url);
                    fileDtos.add(orderFile);
                    FileUtils.delete(photos.getJSONObject(0).getString("compressPath"));
                    photos.remove(0);
                    uploadFile();
                }

                // On failure the photos not yet uploaded stay in the array, so a later submit
                // resumes with them.
                @Override
                public void onFailure(OkHttpException failuer) {
                    Loader.stopLoading();
                    ToastUtil.showToast(mActivity, failuer.getEmsg().toString());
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

    private void placeOrderData() {
        PlaceOrderExpress orderExpress = new PlaceOrderExpress();
        String carTypeIds = "";
        String carTypeNames = "";
        JSONArray carTypeModelList = carInfoDatas.getJSONObject(pageIndex).getJSONArray("carTypeModelList");
        // Ids and names are collected from the same selected entries, so the two comma lists stay
        // in matching order.
        for (int i = 0; i < carTypeModelList.size(); i++) {
            if (carTypeModelList.getJSONObject(i).getBoolean("isSelect")) {
                carTypeIds += carTypeModelList.getJSONObject(i).getString("carTypeId") + ",";
                carTypeNames += carTypeModelList.getJSONObject(i).getString("carTypeName") + ",";
            }
        }
        carTypeIds = carTypeIds.substring(0, carTypeIds.length() - 1);
        carTypeNames = carTypeNames.substring(0, carTypeNames.length() - 1);
        orderExpress.setCarTypeId(carTypeIds);
        orderExpress.setCarTypeName(carTypeNames);
        orderExpress.setCarry(isCarry);
        // The same raw freight string is used as both the consignor price and the standard price.
        orderExpress.setConsignorPrice(costPriceData.getString("freight"));
        orderExpress.setFileDtos(fileDtos);
        // "1111-11-11" marks an immediate pickup
        if (day.equals("1111-11-11")) orderExpress.setIsNow("1");
        else orderExpress.setIsNow("0");
        orderExpress.setKmSum(costPriceData.getString("distance"));
        orderExpress.setOrderCount("1");
        orderExpress.setReceiveAddress(passData.getString("receiveAddress"));
        orderExpress.setReceiveArea(passData.getString("receiveArea"));
        orderExpress.setReceiveCity(passData.getString("receiveCity"));
        orderExpress.setReceiveProvince(passData.getString("receiveProvince"));
        orderExpress.setReceiveLat(passData.getString("receiveLat"));
        orderExpress.setReceiveLon(passData.getString("receiveLng"));
        orderExpress.setSendAddress(passData.getString("sendAddress"));
        orderExpress.setSendArea(passData.getString("sendArea"));
        orderExpress.setSendCity(passData.getString("sendCity"));
        orderExpress.setSendProvince(passData.getString("sendProvince"));
        orderExpress.setSendLat(passData.getString("sendLat"));
        orderExpress.setSendLon(passData.getString("sendLng"));
        orderExpress.setRemarks(remark);
        // For example, day "2024-01-02", hour "09" and minute "30" give "2024-01-02 09:30:00".
        orderExpress.setSendTime(day + " " + hour + ":" + minute + ":00");
        orderExpress.setStandardPrice(costPriceData.getString("freight"));
        // The loader shown in submitOrder stays up until the order callbacks stop it.
        placeOerderExpress(new Gson().toJson(orderExpress));
    }

    private void placeOerderExpress(final String json) {
        RequestCenter.placeOerderExpress(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                if (PyUtils.isEmpty(object.getString("data"))) {
                    ToastUtil.showToast(mActivity, "orderCode null");
                } else {
                    // Only the text before the first comma is used as the order code, so "A1,B2"
                    // gives "A1".
                    String orderCode = object.getString("data").split(",")[0];
                    mActivity.startActivity(new Intent(mActivity, CityOrderWaitActivity.class)
                            .putExtra("orderCode", orderCode)
                            .putExtra("orderType", "E")
                            .putExtra("isShowDiaolg", true));
                }
                // The dialog closes with true even when no order code came back, once the toast
                // has been shown.
                onDismiss(true);
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                Loader.stopLoading();
                ToastUtil.showToast(mActivity, failuer.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(mActivity);
            }
        }, json);
    }

    private void dialogConfig() {
        Window window = getWindow();
        // The window sits at the bottom and its height is the screen height minus the status bar,
        // so it covers everything below the status bar.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int) (PyUtils.getScreenY(mActivity) - PyUtils.getStatusBarHeight(mActivity));
        window.setAttributes(layoutParams);
        window.setWindowAnimations(R.style.FullDialog);
        // With cancel disabled, the back key does not close the dialog. Only the return button or
        // a placed order closes it.
        setCancelable(false);
    }

    /**
     * The dialog is dismissed before the listener runs, so the listener sees it already closed.
     */
    public void onDismiss(boolean isAgain) {
        super.dismiss();
        if (mOnUseCarDialogListener != null) mOnUseCarDialogListener.onDismiss(isAgain);
    }

    /**
     * Keeps the largest window y position seen for the scroll view, so the offset is still worked
     * out from its unscrolled place after the root has moved.
     */
    private int firstLocation = 0;

    private void controlKeyboardLayout(final View root, final View scrollToView) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                root.getWindowVisibleDisplayFrame(rect);
                // The part of the root view below the visible frame. When it is more than 100 the
                // keyboard branch runs.
                int rootInvisibleHeight = root.getRootView().getHeight() - rect.bottom;
                if (rootInvisibleHeight > 100) {
                    int[] location = new int[2];
                    //scrollToView为软键盘弹出时，跟随键盘弹出位移的view
                    scrollToView.getLocationInWindow(location);
                    if (firstLocation < location[1]) {
                        firstLocation = location[1];
                    }
                    //键盘弹出后root的位移距离
                    int scrollHeight = (firstLocation + scrollToView.getHeight()) - rect.bottom;
                    root.scrollTo(0, scrollHeight);
                } else {
                    root.scrollTo(0, 0);//键盘收起后，root复位
                }
            }
        });
    }
}
