/*
 * Shows one driver's profile to the freight station (货站) owner and lets the owner invite the
 * driver to follow the station or open a chat with them. onCreate binds the views, then
 * getStoreInfo fetches the station record. Only when that succeeds does driverInfo() fetch the
 * driver record, which fills the header and opens the first tab. storeInfo and driverInfo are
 * shared fields written by these callbacks and read by the click handlers, the invite request and
 * the tab fragments. Inviting is a chain: a server request, then on its success a custom instant
 * message to the driver. Whichever step ends the chain closes the loading indicator.
 */
package com.cydavel.personal.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.http.request.RequestParams;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.CircleImageView;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.view.fragment.driver.BaseInfoFragment;
import com.cydavel.personal.view.fragment.driver.CarInfoFragment;
import com.cydavel.personal.view.fragment.driver.OrderInfoFragmnet;
import com.cydavel.personal.widget.PersonalDialogs;
import com.squareup.picasso.Picasso;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

public class DriverInfoActivity extends BaseActivity implements View.OnClickListener{

    private CircleImageView driver_info_image;//头像
    private TextView driver_info_name;//姓名
    private TextView driver_info_car;//车型
    private TextView driver_info_state_btn;//邀请关注
    private LinearLayout driver_info_content;//内容
    /**
     * Taken from the "driverId" intent extra, so it is null when the extra is absent. It is the
     * key for the driver request, the suffix of the chat id "d_" + driverId, and the only input
     * given to the order tab.
     */
    private String driverId;//司机id

    private TextView driver_info_base_text;//基础数据 文字
    private TextView driver_info_car_text;//车辆信息 文字
    private TextView driver_info_order_text;//订单详情 文字
    private View driver_info_base_view;//基础数据 线
    private View driver_info_car_view;//车辆信息 线
    private View driver_info_order_view;//订单详情 线

    /**
     * The three tab fragments are created on their first selection and then kept, so switching
     * tabs only hides and shows them.
     */
    private FragmentManager fm;
    private BaseInfoFragment baseInfoFragment;//基础数据
    private CarInfoFragment carInfoFragment;//车辆信息
    private OrderInfoFragmnet orderInfoFragmnet;//订单详情
    /**
     * The "data" object of the station response. It stays null until getStoreInfo succeeds and may
     * also be null if the response has no "data".
     */
    private JSONObject storeInfo;//货站信息
    /**
     * Null until driverInfo() succeeds with a non-empty "data". It is read by setView, the invite
     * request, the chat title and the base and car fragments.
     */
    private JSONObject driverInfo;//司机信息
    /**
     * Set in setView to 0 when the "fanState" field is empty or zero; any other value is shown as
     * already followed.
     */
    private int fanState;//关注状态

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_info);

        // initView must run first because the request callbacks write to the views it binds. The
        // station request then starts the driver request, so the two always run in that order.
        initView();
        getStoreInfo();
    }

    /**
     * 初始化View
     */
    private void initView() {
        fm = getSupportFragmentManager();//fragment 管理器
        driverId = getIntent().getStringExtra("driverId");

        findViewById(R.id.driver_info_return).setOnClickListener(this);//返回

        driver_info_content = findViewById(R.id.driver_info_content);
        driver_info_image = findViewById(R.id.driver_info_image);
        driver_info_name = findViewById(R.id.driver_info_name);
        driver_info_car = findViewById(R.id.driver_info_car);
        driver_info_state_btn = findViewById(R.id.driver_info_state_btn);
        findViewById(R.id.driver_info_state_btn).setOnClickListener(this);//邀请关注
        findViewById(R.id.driver_info_im_btn).setOnClickListener(this);//在线沟通

        findViewById(R.id.driver_info_base_layout).setOnClickListener(this);//基础数据
        findViewById(R.id.driver_info_car_layout).setOnClickListener(this);//车辆信息
        findViewById(R.id.driver_info_order_layout).setOnClickListener(this);//订单详情

        driver_info_base_text = findViewById(R.id.driver_info_base_text);
        driver_info_car_text = findViewById(R.id.driver_info_car_text);
        driver_info_order_text = findViewById(R.id.driver_info_order_text);

        driver_info_base_view = findViewById(R.id.driver_info_base_view);
        driver_info_car_view = findViewById(R.id.driver_info_car_view);
        driver_info_order_view = findViewById(R.id.driver_info_order_view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.driver_info_base_layout:
                if (driverInfo != null) {
                    clickBaseInfoLayout();
                }
                break;
            case R.id.driver_info_car_layout:
                if (driverInfo != null) {
                    clickCarInfoLayout();
                }
                break;
            case R.id.driver_info_im_btn:
                startConversation();
                break;
            case R.id.driver_info_order_layout:
                clickOrderInfoLayout();
                break;
            case R.id.driver_info_return:
                finish();
                break;
            case R.id.driver_info_state_btn:
                // Returns with a toast before any request is sent if the station record is missing
                // or has no shopId, or if the driver has no fanPhone. The shopId goes into the
                // invitation message and the fanPhone into the invite request.
                if(storeInfo==null){
                    ToastUtil.showToast(context,"货站数据异常");
                    return;
                }
                if(PyUtils.isEmpty(storeInfo.getString("shopId"))){
                    ToastUtil.showToast(context,"请先创建货站");
                    return;
                }

                if(driverInfo==null || PyUtils.isEmpty(driverInfo.getString("fanPhone"))){
                    ToastUtil.showToast(context,"司机数据异常");
                    return;
                }
                if(storeInfo==null){
                    ToastUtil.showToast(context,"货站数据异常");
                    return;
                }
                if(PyUtils.isEmpty(storeInfo.getString("shopId"))){
                    ToastUtil.showToast(context,"请先创建货站");
                    return;
                }
                // The loader opened here is closed by the invite request's failure and token
                // callbacks, or by either result of sendMessage after a successful request.
                Loader.showLoading(context, context.getApplication());
                invitationDriver(1);
                break;
        }
    }

    /**
     * 在线沟通
     */
    public void startConversation() {
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setType(TIMConversationType.C2C);//单聊
        // Uses the same "d_" + driverId id that sendMessage addresses, so the chat opens the
        // conversation that holds any invitation.
        chatInfo.setId("d_"+driverId);
        // Falls back to "未设置昵称" when the driver has no name.
        chatInfo.setChatName(driverInfo==null || PyUtils.isEmpty(driverInfo.getString("fanName"))  ? "未设置昵称" : driverInfo.getString("fanName"));
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra("sendMessage",true);
        intent.putExtra("chatInfo", chatInfo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Closes this profile after starting the chat, so going back from the chat does not return
        // here.
        finish();
    }

    /**
     * 邀请司机关注
     */
    private void invitationDriver(int type) {
        // driverId and fanPhone are always sent. The name, plate and vehicle name are added only
        // when non-empty, so the server never receives empty strings for them.
        RequestParams params = new RequestParams();
        params.put("driverId",driverId);
        params.put("fanPhone",driverInfo.getString("fanPhone"));
        if(!PyUtils.isEmpty(driverInfo.getString("fanName"))){
            params.put("fanName",driverInfo.getString("fanName"));
        }
        if(!PyUtils.isEmpty(driverInfo.getString("licensePlate"))){
            params.put("licensePlate",driverInfo.getString("licensePlate"));
        }
        if(!PyUtils.isEmpty(driverInfo.getString("vehicleName"))){
            params.put("vehicleName",driverInfo.getString("vehicleName"));
        }
        RequestCenter.inviteDriver(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The loader stays open here; sendMessage's callback closes it once the instant
                // message finishes.
                sendMessage(driverId);
            }
            @Override
            public void onFailure(OkHttpException failuer) {
                Loader.stopLoading();
                ToastUtil.showToast(context,failuer.getEmsg().toString());
            }
            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        },params);
    }

    /**
     * 司机信息
     */
    private void driverInfo() {
        RequestCenter.driverInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The response is parsed from its string form. An empty "data" only shows a toast,
                // leaving driverInfo null and the profile unfilled.
                JSONObject jsStr = JSONObject.parseObject(responseObj.toString());
                if(PyUtils.isEmpty(jsStr.getString("data"))){
                    ToastUtil.showToast(context,"data null");
                }else{
                    driverInfo = jsStr.getJSONObject("data");
                    // setView runs only after driverInfo is set, because it reads that object and
                    // hands it to the first tab's fragment.
                    setView();
                }
            }
            @Override
            public void onFailure(OkHttpException failuer) {
                Loader.stopLoading();
                ToastUtil.showToast(context,failuer.getEmsg().toString());
            }
            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        },driverId);
    }

    /**
     * 获取货站信息
     */
    private void getStoreInfo() {
        RequestCenter.getStoreInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // storeInfo is assigned whatever "data" holds, possibly null, and the driver
                // request follows either way. On failure the driver record is never requested.
                JSONObject jsobj = JSONObject.parseObject(responseObj.toString());
                storeInfo = jsobj.getJSONObject("data");
                driverInfo();
            }
            @Override
            public void onFailure(OkHttpException failuer) {
                Loader.stopLoading();
                ToastUtil.showToast(context,failuer.getEmsg().toString());
            }
            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        });
    }

    /**
     * 展示View
     */
    private void setView() {
        //头像
        if(!PyUtils.isEmpty(driverInfo.getString("headImageUrl"))){
            // The avatar is loaded only when a URL exists; otherwise the image view keeps its
            // layout default.
            Picasso.with(context).load(driverInfo.getString("headImageUrl")).into(driver_info_image);
        }

        //姓名
        if(PyUtils.isEmpty(driverInfo.getString("fanName"))){
            driver_info_name.setText("司机姓名");
        }else {
            // Shows only the first character of the name followed by "师傅". For example, a
            // three-character name becomes its first character plus "师傅".
            driver_info_name.setText(driverInfo.getString("fanName").substring(0,1)+"师傅");
        }

        //车牌
        if(PyUtils.isEmpty(driverInfo.getString("licensePlate"))){
            driver_info_car.setText("车型");
        }else {
            String licensePlate= driverInfo.getString("licensePlate");
            // Masks the plate, keeping its first two and last two characters. For example, a
            // seven-character plate "ABC1234" becomes "AB***34".
            driver_info_car.setText(licensePlate.substring(0,2)+"***"+licensePlate.substring(licensePlate.length()-2,licensePlate.length()));
        }

        //fanState 关注状态：为空或 0 时显示邀请关注，其他显示已关注
        if(PyUtils.isEmpty(driverInfo.getString("fanState"))){
            // A missing fanState is treated the same as 0, the not-followed state.
            fanState = 0;
            driver_info_state_btn.setText("邀请关注");
            driver_info_state_btn.setBackgroundResource(R.drawable.dot_7d3dff);
            driver_info_state_btn.setTextColor(getResources().getColor(R.color.colorFFFFFF));
        }else {
            // getIntValue turns the stored value into an int. 0 keeps the filled invite style, and
            // anything else switches to the outlined "已关注" style.
            fanState = driverInfo.getIntValue("fanState");
            if(fanState==0){
                driver_info_state_btn.setText("邀请关注");
                driver_info_state_btn.setBackgroundResource(R.drawable.dot_7d3dff);
                driver_info_state_btn.setTextColor(getResources().getColor(R.color.colorFFFFFF));
            }else {
                driver_info_state_btn.setText("已关注");
                driver_info_state_btn.setBackgroundResource(R.drawable.bgfff_line7d3dff);
                driver_info_state_btn.setTextColor(getResources().getColor(R.color.color7D3DFF));
            }
        }

        //基础数据
        clickBaseInfoLayout();

        // The content container is made visible only after the header and first tab are filled.
        driver_info_content.setVisibility(View.VISIBLE);
    }

    /**
     * 向好友发出一条消息（或通知）
     */
    private void sendMessage(String driverId) {
        TIMMessage message = new TIMMessage();
        JSONObject object = new JSONObject();
        // The message body is a JSON object with text, shopId, type "invitation" and version "3".
        // The receiving side reads these keys from the custom element.
        object.put("text","邀请您关注我的货站，货源多、运价好、结款稳！");
        object.put("shopId",storeInfo.getString("shopId"));
        object.put("type","invitation");
        object.put("version","3");

        TIMCustomElem elem = new TIMCustomElem();
        // getBytes() with no argument encodes the JSON string in the platform default charset.
        elem.setData(object.toString().getBytes());
        message.addElement(elem);
        // Sends to the C2C conversation with id "d_" + driverId, the same one startConversation
        // opens.
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, "d_"+driverId).sendMessage(message,new TIMValueCallBack<TIMMessage>() {//发送消息回调
                @Override
                public void onError(int code, String desc) {
                    // An error only closes the loader. No toast is shown, although the invite
                    // request has already succeeded.
                    Loader.stopLoading();
                }
                @Override
                public void onSuccess(TIMMessage message) {
                    Loader.stopLoading();
                }
            }
        );
    }

    /**
     * 基础数据
     */
    private void clickBaseInfoLayout(){
        /**
         * 显示fragment
         */
        FragmentTransaction ft = fm.beginTransaction();
        driver_info_base_text.setTextColor(getResources().getColor(R.color.color7D3DFF));//基础数据 文字颜色
        driver_info_base_view.setVisibility(View.VISIBLE);//基础数据 线

        driver_info_car_text.setTextColor(getResources().getColor(R.color.color666666));//车辆信息 文字颜色
        driver_info_car_view.setVisibility(View.GONE);//车辆信息 线

        driver_info_order_text.setTextColor(getResources().getColor(R.color.color666666));//订单详情 文字颜色
        driver_info_order_view.setVisibility(View.GONE);//订单详情 线

        // Both hides and the add or show are committed together, so only one fragment is visible
        // in the container at a time.
        hideFragment(carInfoFragment, ft);
        hideFragment(orderInfoFragmnet, ft);
        if (baseInfoFragment == null) {
            baseInfoFragment = new BaseInfoFragment();
            // The fragment receives driverInfo once, at creation; onClick opens this tab only once
            // driverInfo has loaded.
            baseInfoFragment.setDriverInfo(driverInfo);
            ft.add(R.id.driver_info_content_layout, baseInfoFragment);
        } else {
            ft.show(baseInfoFragment);
        }
        ft.commit();
    }

    /**
     * 车辆信息
     */
    private void clickCarInfoLayout(){
        /**
         * 显示fragment
         */
        FragmentTransaction ft = fm.beginTransaction();
        driver_info_base_text.setTextColor(getResources().getColor(R.color.color666666));//基础数据 文字颜色
        driver_info_base_view.setVisibility(View.GONE);//基础数据 线

        driver_info_car_text.setTextColor(getResources().getColor(R.color.color7D3DFF));//车辆信息 文字颜色
        driver_info_car_view.setVisibility(View.VISIBLE);//车辆信息 线

        driver_info_order_text.setTextColor(getResources().getColor(R.color.color666666));//订单详情 文字颜色
        driver_info_order_view.setVisibility(View.GONE);//订单详情 线

        hideFragment(baseInfoFragment, ft);
        hideFragment(orderInfoFragmnet, ft);
        // Created lazily like the base tab, with the driverInfo held at the moment of its first
        // selection.
        if (carInfoFragment == null) {
            carInfoFragment = new CarInfoFragment();
            carInfoFragment.setDriverInfo(driverInfo);
            ft.add(R.id.driver_info_content_layout, carInfoFragment);
        } else {
            ft.show(carInfoFragment);
        }
        ft.commit();
    }

    /**
     *  订单详情
     */
    private void clickOrderInfoLayout(){
        /**
         * 显示fragment
         */
        FragmentTransaction ft = fm.beginTransaction();
        driver_info_base_text.setTextColor(getResources().getColor(R.color.color666666));//基础数据 文字颜色
        driver_info_base_view.setVisibility(View.GONE);//基础数据 线

        driver_info_car_text.setTextColor(getResources().getColor(R.color.color666666));//车辆信息 文字颜色
        driver_info_car_view.setVisibility(View.GONE);//车辆信息 线

        driver_info_order_text.setTextColor(getResources().getColor(R.color.color7D3DFF));//订单详情 文字颜色
        driver_info_order_view.setVisibility(View.VISIBLE);//订单详情 线

        hideFragment(baseInfoFragment, ft);
        hideFragment(carInfoFragment, ft);
        if (orderInfoFragmnet == null) {
            orderInfoFragmnet = new OrderInfoFragmnet ();
            // The order tab receives only driverId, so it does not depend on the driver record
            // having loaded.
            orderInfoFragmnet.setDriverId(driverId);
            ft.add(R.id.driver_info_content_layout, orderInfoFragmnet);
        } else {
            ft.show(orderInfoFragmnet);
        }
        ft.commit();
    }

    /**
     * 隐藏fragment
     * @param fragment
     * @param ft
     */
    private void hideFragment(Fragment fragment, FragmentTransaction ft){
        // Fragments that have not been created yet are skipped, since a tab's fragment exists only
        // after its first selection.
        if (fragment != null) {
            ft.hide(fragment);
        }
    }

}
