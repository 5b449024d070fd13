/*
 * Shows an order that is still waiting for a driver and guides the user toward more drivers. On
 * create and on every pull-to-refresh, three requests run in a chain: store info, then the apply
 * list, then order details. Each request starts only from the previous one's success, so showView
 * runs only once storeInfo, applyList and orderData are all set. showView checks the order state,
 * picks the notice texts and guideType, and fills the order card and bottom bar. Every failure
 * path shows a toast or the token dialog and stops the spinner through onLoadEnd.
 */
package com.cydavel.personal.view.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.personal.view.activity.store.NewCreateStoreActivity;
import com.cydavel.personal.widget.AnotherOrder;
import com.cydavel.personal.widget.OrderInfoView;
import com.cydavel.personal.widget.PersonalDialogs;
import com.cydavel.personal.widget.StoreShareView;
import com.cydavel.personal.widget.picker.DriverPickerView;

/**
 * 等待接单
 * */
public class MainOrderWaitActivity extends BaseActivity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener {

    /**
     * Read from the launching intent and passed to the apply-list, order-details, cancel and
     * select-driver calls; it is also placed in the share link.
     */
    private String orderCode;
    private NavigationBarView main_wait_bar;
    private SwipeRefreshLayout main_wait_refresh;
    private RelativeLayout main_wait_layout;
    private TextView wait_notice_title;
    private TextView wait_notice_message;
    private TextView main_wait_guide_layout_text;
    private TextView main_wait_guide_layout_btn;
    private OrderInfoView main_wait_order_info;
    private TextView main_wait_bottom_text;

    /**
     * Response data of the order-details request; it stays null until the third request of the
     * chain succeeds, and shareOrder and showInvitingDialog read it without a check.
     */
    private JSONObject orderData;
    /**
     * Drivers who applied for this order; an empty response becomes an empty array, so after the
     * second step it is never null.
     */
    private JSONArray applyList;
    /**
     * The user's store data; an empty storeName selects the create-store guidance in showView.
     */
    private JSONObject storeInfo;
    private String orderType;
    /**
     * Intent flag; when true, every successful load opens the guide dialog that matches guideType.
     */
    private boolean isShowDiaolg = false;

    /**
     * Values for guideType; 0 means showView has not chosen a guide yet.
     */
    private final int CREATESTORECODE = 1;
    private final int INVITEDRIVERCODE = 2;

    private int guideType = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_wait);
        // initView must come first because the request callbacks write into the views it looks up,
        // and onLoadEnd reads main_wait_refresh.
        initView();
        // Starts the first load by hand; the spinner was already switched on in initView, since a
        // direct call does not show it.
        onRefresh();
    }

    private void initView() {
        orderCode = getIntent().getStringExtra("orderCode");
        orderType = getIntent().getStringExtra("orderType");
        isShowDiaolg = getIntent().getBooleanExtra("isShowDiaolg",false);

        main_wait_bar = findViewById(R.id.main_wait_bar);
        main_wait_bar.setTitle("订单已生成");
        main_wait_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        main_wait_refresh = findViewById(R.id.main_wait_refresh);
        main_wait_refresh.setColorSchemeResources(R.color.color7D3DFF,R.color.color7D3DFF);
        main_wait_refresh.setOnRefreshListener(this);
        // Covers the initial load; onLoadEnd turns it off when any step of the chain ends.
        main_wait_refresh.setRefreshing(true);

        main_wait_layout = findViewById(R.id.main_wait_layout);

        wait_notice_title = findViewById(R.id.wait_notice_title);
        wait_notice_message = findViewById(R.id.wait_notice_message);
        main_wait_guide_layout_text = findViewById(R.id.main_wait_guide_layout_text);
        main_wait_guide_layout_btn = findViewById(R.id.main_wait_guide_layout_btn);
        main_wait_guide_layout_btn.setOnClickListener(this);

        main_wait_order_info = findViewById(R.id.main_wait_order_info);

        main_wait_bottom_text = findViewById(R.id.main_wait_bottom_text);
        main_wait_bottom_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens driver selection only when at least one driver has applied; with no
                // applicants the bar is just a label.
                if (applyList.size() <= 0){
                    return;
                }
                // Request code 10001 is checked in onActivityResult, where result 10002 also
                // closes this screen.
                startActivityForResult(new Intent(context, SelectDriverActivity.class)
                        .putExtra("orderCode",orderCode),10001);
            }
        });

        findViewById(R.id.main_wait_cancel).setOnClickListener(this);
        findViewById(R.id.main_wait_share).setOnClickListener(this);
        findViewById(R.id.main_wait_again).setOnClickListener(this);



    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.main_wait_cancel:
                cancel();
                break;
            case R.id.main_wait_share:
                shareOrder();
                break;
            case R.id.main_wait_again:
                // The AnotherOrder instance gets the current order's code and type and is not
                // kept.
                new AnotherOrder(context, orderCode, orderType);
                break;
            case R.id.main_wait_guide_layout_btn:
                // Before a successful load guideType is 0, so the button does nothing here; for
                // users with a store, showView replaces this listener, so through this path only
                // the create-store case is reached after a load.
                if (guideType == CREATESTORECODE){
                    showCreateStoreDialog();
                }else if(guideType == INVITEDRIVERCODE){
                    showInvitingDialog();
                }
                break;
            default:
                break;
        }
    }

    private void shareOrder() {
        // When store info is missing the name stays empty, and the title then starts with the
        // comma and the route.
        String storeName = "";
        if (storeInfo != null){
            storeName = storeInfo.getString("storeName");
        }

        String sendCity = orderData.getString("sendCity");
        String sendArea = orderData.getString("sendArea");
        // City and area are joined with no separator, and the street detail is left out.
        String sendAddress = sendCity + sendArea;
        String receiveCity = orderData.getString("receiveCity");
        String receiveArea = orderData.getString("receiveArea");
        String receiveAddress = receiveCity+ receiveArea;

        String carName = orderData.getString("carTypeName");
        String title = "";
        if (!PyUtils.isEmpty(storeName)){
            title += storeName + "货站";
        }
        // Example: store "S", send "C1"+"A1", receive "C2"+"A2", car "T" gives "S货站，C1A1-C2A2T".
        title += ("，" + sendAddress +"-"+receiveAddress+carName);

        String wxcontent = "百万货站、千万货源，登录APP后首页顶端搜索货站名，签约货站后可长期稳定接单！";
        String wxUserID = PersonalPreferences.getUserID();
        String wxOrderCode = orderCode;
        String wxInvitCode = PersonalPreferences.getInvitCode();
        // User id, order code and invite code are appended by plain concatenation as query
        // parameters.
        String wxurl = "https://share.example/order?userId=" + wxUserID + "&orderCode=" + wxOrderCode + "&invitCode=" + wxInvitCode;
        new StoreShareView(context, title, wxcontent, wxurl).show();

    }

    private void showCreateStoreDialog(){
        String message = "如果您有稳定发货需求，创建您的专属货站，找车效率更高，还可获得50000创业基金补贴";
        new TextPromptDialogBuilder(context).title("创建货站立享50000补贴").message(message).sureText("创建货站").setSureOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing after starting store creation means going back does not return to this
                // waiting screen.
                startActivity(new Intent(context,NewCreateStoreActivity.class));
                finish();
            }
        }).cancelText("取消").setCancelOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).setCancelable(false).build().show();
    }

    private void showInvitingDialog(){
        // Needs both orderData and storeInfo loaded; the picker receives the car type name and
        // shop id, and the context is passed for two of its parameters.
        String cartype = orderData.getString("carTypeName");
        String shopId = storeInfo.getString("shopId");
        DriverPickerView picker = new DriverPickerView(context,cartype,shopId,context);
        picker.show();
    }

    private void showView() {
        // Any state other than 10000 shows a dialog whose only button closes the screen; the rest
        // is skipped, so main_wait_layout stays hidden.
        int orderState = orderData.getIntValue("state");
        if (orderState != 10000){
            String message = "订单状态发生改变，返回后请刷新列表";
            new TextPromptDialogBuilder(context).title("").message(message).sureText("确定").setSureOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }).setCancelable(false).build().show();
            return;
        }

        // No store name means the user has no store, which selects the create-store texts;
        // otherwise the texts depend on the fan count.
        if(PyUtils.isEmpty(storeInfo.getString("storeName"))){
            wait_notice_title.setText("正在为您寻找司机...");
            wait_notice_message.setText("系统正在为您寻找车辆，感谢您的耐心等待，如果您有长期用车需求，开设货站，找车更高效，立享50000创业基金补贴，打造您的专属事业平台");
            main_wait_guide_layout_text.setText("创建货站，打造您的专属事业平台");
            main_wait_guide_layout_btn.setText("去创建");
            guideType = CREATESTORECODE;
        }else{
            int fanSum = 0;
            // The value is checked as a string first, so a missing fanSum stays 0 instead of
            // unboxing a null Integer.
            if(!PyUtils.isEmpty(storeInfo.getString("fanSum"))){
                fanSum = storeInfo.getInteger("fanSum");
            }
            // Three bands: 0 or less, 1 to 19, and 20 or more. For example, fanSum 5 takes the
            // middle branch with the SMS-notified title. All three set INVITEDRIVERCODE.
            if(fanSum <= 0){
                wait_notice_title.setText("正在为您寻找司机...");
                wait_notice_message.setText("您的货站签约粉丝司机较少，您可以点击下方“转发订单”按钮，通过发微信群、朋友圈、微信好友一对一方式，通知其他更多司机来接单！");
                main_wait_guide_layout_text.setText("如果您的粉丝司机少于100位，难以快速定车！");
                main_wait_guide_layout_btn.setText("去邀请");
                guideType = INVITEDRIVERCODE;
            }else if(fanSum > 0 && fanSum < 20){
                wait_notice_title.setText("已短信通知您的粉丝司机 …");
                wait_notice_message.setText("关注您货站的粉丝司机太少，您可以点击下方“手动推送”按钮，通过发微信群、朋友圈、微信好友一对一方式，通知其他更多司机来接单！");
                main_wait_guide_layout_text.setText("如果您的粉丝司机少于100位，难以快速定车！");
                main_wait_guide_layout_btn.setText("去邀请");
                guideType = INVITEDRIVERCODE;
            }else {
                wait_notice_title.setText("已经告知您的粉丝司机 …");
                wait_notice_message.setText("您的货站签约粉丝司机较少，您可以点击下方“转发订单”按钮，通过发微信群、朋友圈、微信好友一对一方式，通知其他更多司机来接单！");
                main_wait_guide_layout_text.setText("如果您的粉丝司机少于100位，难以快速定车！");
                main_wait_guide_layout_btn.setText("去邀请");
                guideType = INVITEDRIVERCODE;
            }
            // Replaces the listener set in initView, so for a user with a store the guide button
            // shares the order instead of going through onClick to the invite picker.
            main_wait_guide_layout_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareOrder();
                }
            });
        }

        // orderType and orderCode come from the intent, not the response, and are written into
        // orderData before OrderInfoView reads it.
        orderData.put("orderType",orderType);
        orderData.put("orderCode",orderCode);
        main_wait_order_info.setOrderInfo(orderData);

        // For example, 3 applicants show "有 3 位司机申请，点击选择" in the highlighted button style; zero
        // shows the waiting text in the plain box style.
        if(applyList.size() > 0){
            main_wait_bottom_text.setText("有 "+applyList.size()+" 位司机申请，点击选择");
            main_wait_bottom_text.setTextColor(getResources().getColor(R.color.colorFFFFFF));
            main_wait_bottom_text.setBackgroundResource(R.drawable.button_background);
        }else{
            main_wait_bottom_text.setText("等待百万司机来查看");
            main_wait_bottom_text.setTextColor(getResources().getColor(R.color.color333333));
            main_wait_bottom_text.setBackgroundResource(R.drawable.filter_box_style);
        }

        // Runs on every successful refresh, so with the flag set the dialog comes back each time
        // the user pulls to refresh.
        if (isShowDiaolg){
            if (guideType == CREATESTORECODE){
                showCreateStoreDialog();
            }else if(guideType == INVITEDRIVERCODE){
                showInvitingDialog();
            }
        }

        // The content stays hidden until a load reaches this point with a waiting order.
        main_wait_layout.setVisibility(View.VISIBLE);
    }

    /**
     * First step of the chain; a failure here ends the chain, and data from earlier loads stay as
     * they were.
     */
    private void getStoreInfo(){
        RequestCenter.getStoreInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The response is parsed again from its string form before its data object is
                // read.
                JSONObject resObj = JSONObject.parseObject(responseObj.toString());
                storeInfo = resObj.getJSONObject("data");
                getApplyList();
            }

            @Override
            public void onFailure(OkHttpException obj) {
                Loader.stopLoading();
                ToastUtil.showToast(context,obj.getEmsg().toString());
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

    /**
     * Second step, started only after store info arrives; on success it goes on to
     * getOrderDetails.
     */
    private void getApplyList(){
        RequestCenter.getApplyList(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject resObj = JSONObject.parseObject(responseObj.toString());
                // Empty data becomes an empty array, so the size checks in showView and the
                // bottom-bar click do not meet null after this step.
                if(PyUtils.isEmpty(resObj.getString("data"))){
                    applyList = new JSONArray();
                }else{
                    applyList = resObj.getJSONArray("data");
                }
                getOrderDetails();
            }

            @Override
            public void onFailure(OkHttpException obj) {
                Loader.stopLoading();
                ToastUtil.showToast(context,obj.getEmsg().toString());
                onLoadEnd();
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
                onLoadEnd();
            }
        },orderCode);
    }

    /**
     * Last step; only its success calls showView, so the views always show data from all three
     * requests together.
     */
    private void getOrderDetails(){
        RequestCenter.getOrderDetails(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject resObj = JSONObject.parseObject(responseObj.toString());
                // Empty data shows a short toast, stops the spinner and returns without touching
                // orderData or the views.
                if(PyUtils.isEmpty(resObj.getString("data"))){
                    Loader.stopLoading();
                    ToastUtil.showToast(context,"data null");
                    onLoadEnd();
                    return;
                }
                orderData = resObj.getJSONObject("data");
                showView();
                onLoadEnd();
            }

            @Override
            public void onFailure(OkHttpException obj) {
                Loader.stopLoading();
                ToastUtil.showToast(context,obj.getEmsg().toString());
                onLoadEnd();
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
                onLoadEnd();
            }
        },orderCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match: 10001 is the select-driver request from the bottom bar, and
        // result 10002 from that screen closes this one as well.
        if (requestCode == 10001 && resultCode == 10002){
            finish();
        }
    }

    /**
     * Shows a blocking loader and closes the screen once the server accepts the cancel; on failure
     * the screen stays open with a toast. No confirmation is asked first.
     */
    private void cancel(){
        Loader.showLoading(context,getApplication());
        RequestCenter.cancelOrder(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                finish();
            }

            @Override
            public void onFailure(OkHttpException obj) {
                Loader.stopLoading();
                ToastUtil.showToast(context,obj.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        },orderCode);
    }

    @Override
    public void onRefresh() {
        // Restarts the whole three-step chain; the stored data are replaced only as each step
        // succeeds.
        getStoreInfo();
    }

    private void onLoadEnd(){
        // Called at the end of every path in the chain, success or failure; the check makes it
        // harmless when no refresh is showing.
        if(main_wait_refresh.isRefreshing()){
            main_wait_refresh.setRefreshing(false);
        }
    }
}
