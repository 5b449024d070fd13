/*
 * Displays one in-progress order and its driver, and lets the user act on it. The order is loaded
 * by the orderCode from the launching intent through getOrderDetails, which is reached from
 * onCreate, pull-to-refresh, a payment result and a successful delivery confirmation. A successful
 * load stores the response's data object in orderData and calls showView, which picks the title,
 * notice text, payment hint and visible action buttons from the order's state value. Every load
 * outcome ends the refresh spinner through onLoadEnd. The click handlers read orderData and
 * receiptImages, so they depend on an earlier successful load.
 */
package com.cydavel.personal.view.activity.order;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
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
import com.cydavel.core.widget.CircleImageView;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.core.widget.dialog.TextPromptDialogBuilder;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.net.RequestCenter;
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
 * desc : 进行中
 */

public class MainOngoingActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout main_ongoing_refresh;
    private NestedScrollView main_ongoing_content;

    private NavigationBarView main_ongoing_bar;

    private RelativeLayout main_ogoing_pay_layout;
    private TextView main_ogoing_pay_btn;
    private TextView main_ogoing_pay_text;

    /**
     * Hint text that setPayLayout shows for online-paid orders that are still unpaid.
     */
    private final String ONLINE = "当您确定运输无问题后，请向司机支付运费，如因司机问题导致订单取消，快达将全额退还您的运输费用";

    /**
     * Hint text that setPayLayout shows for every order whose orderPayType is not 1, with the pay
     * button hidden.
     */
    private final String OFFLINE = "您选择的是线下付款，当您确保运输无问题后，请及时向司机支付运费，当出现运输问题时，请及时联系快达客户处理，快达人工客服工作时间为每天8:30 -  20:00";

    private TextView main_ongoing_notice_title;
    private TextView main_ongoing_notice_message;

    private OrderInfoView main_ogoing_order_info;

    private CircleImageView main_ogoing_driver_img;
    private TextView main_ogoing_car_number;
    private TextView main_ogoing_car_name;

    private RelativeLayout main_ogoing_cancel_layout;
    private RelativeLayout main_ogoing_again_layout;
    private RelativeLayout main_ogoing_look_receipt_layout;
    private RelativeLayout main_ogoing_sure_btn_layout;

    /**
     * The data object from the latest details response, replaced on each successful load. showView
     * adds orderType and orderCode to it before passing it to OrderInfoView.
     */
    private JSONObject orderData;
    private String orderCode;
    private String orderType;

    /**
     * Rebuilt by every showView call, it holds only the fileDtos entries whose imgType is 2. It is
     * passed to PhotoViewActivity as a JSON string.
     */
    private JSONArray receiptImages;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_ongoing);
        initView();
        // Starts the first load directly. initView has already turned the spinner on, so onLoadEnd
        // has an indicator to clear when the request ends.
        onRefresh();
    }

    private void initView() {
        // Both values come from the launching intent. orderCode identifies the order in every
        // request this screen makes, and both are handed on to AnotherOrder and OrderInfoView.
        orderCode = getIntent().getStringExtra("orderCode");
        orderType = getIntent().getStringExtra("orderType");

        main_ongoing_bar = findViewById(R.id.main_ongoing_bar);
        main_ongoing_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            // The bar's right button has no action on this screen.
            @Override
            public void onRightClick() {

            }
        });
        //刷新效果
        main_ongoing_refresh = (SwipeRefreshLayout) findViewById(R.id.main_ongoing_refresh);
        main_ongoing_refresh.setColorSchemeResources(R.color.color7D3DFF, R.color.color7D3DFF);
        main_ongoing_refresh.setOnRefreshListener(this);
        // Shows the indicator for the initial load, which is not triggered by a swipe.
        main_ongoing_refresh.setRefreshing(true);
        main_ongoing_content = (NestedScrollView) findViewById(R.id.main_ongoing_content);
        //付款布局
        main_ogoing_pay_layout = findViewById(R.id.main_ogoing_pay_layout);
        //支付确认 button
        main_ogoing_pay_btn = findViewById(R.id.main_ogoing_pay_btn);
        main_ogoing_pay_btn.setOnClickListener(this);
        findViewById(R.id.main_ogoing_pay_btn).setOnClickListener(this);
        main_ogoing_pay_text = findViewById(R.id.main_ogoing_pay_text);

        //状态提示
        main_ongoing_notice_title = findViewById(R.id.main_ongoing_notice_title);
        main_ongoing_notice_message = findViewById(R.id.main_ongoing_notice_message);

        //下单全部内容详情
        main_ogoing_order_info = findViewById(R.id.main_ogoing_order_info);

        //司机icon
        main_ogoing_driver_img = findViewById(R.id.main_ogoing_driver_img);
        main_ogoing_driver_img.setOnClickListener(this);
        //司机车牌号
        main_ogoing_car_number = findViewById(R.id.main_ogoing_car_number);
        //司机名称及车型
        main_ogoing_car_name = findViewById(R.id.main_ogoing_car_name);
        //取消订单按钮
        main_ogoing_cancel_layout = findViewById(R.id.main_ogoing_cancel_layout);
        findViewById(R.id.main_ogoing_cancel).setOnClickListener(this);
        //再次下单
        main_ogoing_again_layout = findViewById(R.id.main_ogoing_again_layout);
        findViewById(R.id.main_ogoing_again).setOnClickListener(this);
        //查看回单
        main_ogoing_look_receipt_layout = findViewById(R.id.main_ogoing_look_receipt_layout);
        findViewById(R.id.main_ogoing_look_receipt).setOnClickListener(this);
        //确认收货
        main_ogoing_sure_btn_layout = findViewById(R.id.main_ogoing_sure_btn_layout);
        findViewById(R.id.main_ogoing_sure_btn).setOnClickListener(this);

        findViewById(R.id.main_ogoing_send_call).setOnClickListener(this);
        findViewById(R.id.main_ogoing_send_msg).setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        // All action buttons wired in initView share this dispatch by view id.
        switch (v.getId()) {
            case R.id.main_ogoing_cancel:
                cancel();
                break;
            case R.id.main_ogoing_again:
                // The AnotherOrder instance is created with this order's code and type and is not
                // kept.
                new AnotherOrder(context, orderCode, orderType);
                break;
            case R.id.main_ogoing_look_receipt:
                startActivity(new Intent(context, PhotoViewActivity.class)
                        .putExtra("images", receiptImages.toString())
                        .putExtra("index", 0));
                break;
            case R.id.main_ogoing_sure_btn:
                confirmOrder();
                break;
            case R.id.main_ogoing_pay_btn:
                // Request code 10001 is matched in onActivityResult, together with result code
                // 10002, to reload the order. getIntValue yields 0 when orderPrice is absent.
                startActivityForResult(new Intent(context, OrderPayActivity.class)
                        .putExtra("orderCode", orderCode)
                        .putExtra("orderPrice", orderData.getIntValue("orderPrice")), 10001);
                break;
            case R.id.main_ogoing_driver_img:
                startActivity(new Intent(context, DriverInfoActivity.class).putExtra("driverId", orderData.getString("driverId")));
                break;
            case R.id.main_ogoing_send_call:
                // Does nothing when the driver has no mobile number. ACTION_DIAL opens the dialer
                // with the number filled in and does not place the call.
                if (PyUtils.isEmpty(orderData.getString("driverMobile")))return;
                context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + orderData.getString("driverMobile"))).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case R.id.main_ogoing_send_msg:
                startConversation();
                break;

        }
    }


    /**
     * 发起会话
     */
    public void startConversation() {
        // Returns without action when the order has no driverId. The C2C conversation id is the
        // driver id prefixed with "d_", and the chat name falls back to a placeholder when
        // driverName is empty. After MessageActivity starts, this screen finishes, so leaving the
        // chat does not return here.
        String driverId = orderData.getString("driverId");
        if (PyUtils.isEmpty(driverId)) return;
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setType(TIMConversationType.C2C);
        chatInfo.setId("d_" + driverId);
        String driverName = "未设置昵称";
        if (!PyUtils.isEmpty(orderData.getString("driverName"))) driverName = orderData.getString("driverName");
        chatInfo.setChatName(driverName);
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra("chatInfo", chatInfo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }


    /**
     * Any state below 20000 means the order is no longer in progress. A non-cancelable dialog is
     * shown whose button finishes the screen, and nothing else is rendered.
     */
    private void showView() {
        int orderStatus = orderData.getIntValue("state");

        if (orderStatus < 20000) {
            new TextPromptDialogBuilder(context)
                    .title("")
                    .message("订单状态发生改变，返回后请刷新列表")
                    .sureText("确定")
                    .setSureOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    }).setCancelable(false).build().show();
            return;
        }

        // Each state sets the bar title, the notice text and the visibility of the cancel,
        // reorder, receipt and confirm layouts. For example, 50000 hides cancel and shows reorder,
        // receipt and confirm, while 60000 keeps the receipt button and hides confirm.
        switch (orderStatus) {
            case 20000:
                main_ongoing_bar.setTitle("等待司机出发");
                main_ogoing_pay_layout.setVisibility(View.GONE);

                main_ongoing_notice_title.setText("等待司机出发");
                main_ongoing_notice_message.setText("司机尚未出发，请您耐心等待");
                //取消订单
                main_ogoing_cancel_layout.setVisibility(View.VISIBLE);
                //再次下单
                main_ogoing_again_layout.setVisibility(View.VISIBLE);
                //回单按钮
                main_ogoing_look_receipt_layout.setVisibility(View.GONE);
                //确认收货
                main_ogoing_sure_btn_layout.setVisibility(View.GONE);
                break;
            // Renders exactly like 20000: the payment layout is hidden and only cancel and reorder
            // are shown.
            case 30000:
                main_ongoing_bar.setTitle("等待司机出发");
                main_ogoing_pay_layout.setVisibility(View.GONE);
                main_ongoing_notice_title.setText("等待司机出发");
                main_ongoing_notice_message.setText("司机尚未出发，请您耐心等待");
                //取消订单
                main_ogoing_cancel_layout.setVisibility(View.VISIBLE);
                //再次下单
                main_ogoing_again_layout.setVisibility(View.VISIBLE);
                //回单按钮
                main_ogoing_look_receipt_layout.setVisibility(View.GONE);
                //确认收货
                main_ogoing_sure_btn_layout.setVisibility(View.GONE);
                break;
            // The payment hint is evaluated from this state onward, through setPayLayout.
            case 40000:
                main_ongoing_bar.setTitle("运输中");
                setPayLayout();
                main_ongoing_notice_title.setText("运输中");
                main_ongoing_notice_message.setText("司机正在运输中，请您耐心等待");
                //取消订单
                main_ogoing_cancel_layout.setVisibility(View.VISIBLE);
                //再次下单
                main_ogoing_again_layout.setVisibility(View.VISIBLE);
                //回单按钮
                main_ogoing_look_receipt_layout.setVisibility(View.GONE);
                //确认收货
                main_ogoing_sure_btn_layout.setVisibility(View.GONE);
                break;
            case 50000:
                main_ongoing_bar.setTitle("司机已上传回单");
                setPayLayout();
                main_ongoing_notice_title.setText("司机已上传回单");
                main_ongoing_notice_message.setText("司机已上传回单");
                //取消订单
                main_ogoing_cancel_layout.setVisibility(View.GONE);
                //再次下单
                main_ogoing_again_layout.setVisibility(View.VISIBLE);
                //回单按钮
                main_ogoing_look_receipt_layout.setVisibility(View.VISIBLE);
                //确认收货
                main_ogoing_sure_btn_layout.setVisibility(View.VISIBLE);
                break;
            case 60000:
                main_ongoing_bar.setTitle("订单完成");
                setPayLayout();
                main_ongoing_notice_title.setText("订单完成");
                main_ongoing_notice_message.setText("订单已确认到货，感谢您使用快达");
                //取消订单
                main_ogoing_cancel_layout.setVisibility(View.GONE);
                //再次下单
                main_ogoing_again_layout.setVisibility(View.VISIBLE);
                //回单按钮
                main_ogoing_look_receipt_layout.setVisibility(View.VISIBLE);
                //确认收货
                main_ogoing_sure_btn_layout.setVisibility(View.GONE);
                break;
            case 99999:
                ToastUtil.showToast(context, "99999");
                break;
            default:
                break;
        }

        // The driver section is filled for every state that reaches this point. Fields whose
        // values are empty keep whatever the layout already shows.
        if (!PyUtils.isEmpty(orderData.getString("driverImageUrl"))) {
            Picasso.with(context).load(orderData.getString("driverImageUrl")).into(main_ogoing_driver_img);
        }

        if (!PyUtils.isEmpty(orderData.getString("driverCarNumber")))
            main_ogoing_car_number.setText(orderData.getString("driverCarNumber"));

        String driverName = "司机名称";
        String carName = "车牌号";

        if (!PyUtils.isEmpty(orderData.getString("driverName")))
            driverName = orderData.getString("driverName").substring(0,1) + "师傅" + "  ";
        if (!PyUtils.isEmpty(orderData.getString("driverCarType")))
            carName = orderData.getString("driverCarType");
        main_ogoing_car_name.setText(driverName + "  " + carName);


        // Copies the intent values into the order object so that OrderInfoView receives them along
        // with the server fields.
        orderData.put("orderType", orderType);
        orderData.put("orderCode", orderCode);

        main_ogoing_order_info.setOrderInfo(orderData);

        // A fresh array on every render keeps repeated refreshes from stacking duplicate receipts.
        receiptImages = new JSONArray();

        // The list stays empty when the text "fileDtos" appears nowhere in the serialized order,
        // or when the field's value is empty.
        if (orderData.toJSONString().indexOf("fileDtos") == -1 || PyUtils.isEmpty(orderData.getString("fileDtos"))) {
            //没有图片，回单列表保持为空
        } else {
            //只保留回单图片（imgType 为 2）
            JSONArray fileDtos = orderData.getJSONArray("fileDtos");

            for (int i = 0; i < fileDtos.size(); i++) {

                JSONObject object = fileDtos.getJSONObject(i);

                // getIntValue returns 0 for a missing imgType, so such entries are left out.
                if (object.getIntValue("imgType") == 2) receiptImages.add(object);
            }

        }

        // The content is made visible only after a full render of an order in state 20000 or
        // above.
        main_ongoing_content.setVisibility(View.VISIBLE);


    }

    /**
     * When orderPayType is 1, the paymentStatus value decides the layout: 1 hides the payment
     * layout, and anything else shows it with the pay button and the ONLINE text. Any other pay
     * type shows the layout without a button and with the OFFLINE text.
     */
    private void setPayLayout() {
        if (orderData.getIntValue("orderPayType") == 1) {
            //在线付款
            if (orderData.getIntValue("paymentStatus") == 1) {
                //已付款
                main_ogoing_pay_layout.setVisibility(View.GONE);

            } else {
                //未付款,显示付款布局
                main_ogoing_pay_layout.setVisibility(View.VISIBLE);

                main_ogoing_pay_btn.setVisibility(View.VISIBLE);
                main_ogoing_pay_text.setText(ONLINE);

            }


        } else {
            //线下付款
            main_ogoing_pay_layout.setVisibility(View.VISIBLE);

            main_ogoing_pay_btn.setVisibility(View.GONE);
            main_ogoing_pay_text.setText(OFFLINE);

        }
    }

    /**
     * The response is parsed from its string form. When data is empty, a toast is shown and
     * orderData and the view are left unchanged. Every branch stops the Loader, because
     * confirmOrder shows the Loader before calling this method.
     */
    private void getOrderDetails() {
        RequestCenter.getOrderDetails(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                Loader.stopLoading();

                if (PyUtils.isEmpty(jsonObject.getString("data"))) {
                    Loader.stopLoading();
                    ToastUtil.showToast(context, "data null");
                    onLoadEnd();
                    return;
                }

                // Must be assigned before showView, which reads only this field.
                orderData = jsonObject.getJSONObject("data");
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

    @Override
    public void onRefresh() {
        getOrderDetails();
    }

    /**
     * 取消订单
     */
    private void cancel() {
        // Shows a blocking Loader for the request. Every callback stops it.
        Loader.showLoading(context, getApplication());
        RequestCenter.cancelOrder(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                // On success the screen simply closes, with no local state updated.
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

    /**
     * 确认收货
     */
    private void confirmOrder() {
        Loader.showLoading(context, getApplication());
        RequestCenter.confirmOrder(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // Does not stop the Loader here: the reload's callbacks stop it and re-render the
                // screen with the confirmed state.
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

        // Only the payment screen's result 10002 for request 10001 triggers a reload. The spinner
        // is set by hand because the refresh did not come from a swipe.
        if (requestCode == 10001 && resultCode == 10002) {
            //由支付界面传回的，自动刷新数据
            main_ongoing_refresh.setRefreshing(true);
            onRefresh();
        }
    }

    /**
     * Called at the end of every load outcome. It clears the spinner only when one is showing.
     */
    private void onLoadEnd() {
        if (main_ongoing_refresh.isRefreshing())
            main_ongoing_refresh.setRefreshing(false);
    }


}
