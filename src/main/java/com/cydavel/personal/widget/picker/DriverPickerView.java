/*
 * Shows a centered dialog that fetches recommended drivers for a car type, lets the user toggle
 * them and invites the chosen ones. onCreate builds the list with an adapter that starts without
 * data, then requests recommendations. The response rows are all marked selected and handed to the
 * adapter, and the loading indicator gives way to either the list or the empty view. Row taps come
 * back through clickItem, which flips the row's isSelect flag in the shared datas array. Confirm
 * joins the selected driver ids and posts them in one invite request. On success it sends each
 * driver an instant message carrying the shop id and then closes.
 */
package com.cydavel.personal.widget.picker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.http.request.RequestParams;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.adapter.OrderRecomendAdapter;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.util.signature.GenerateTestUserSig;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.wang.avi.AVLoadingIndicatorView;

public class DriverPickerView extends Dialog implements View.OnClickListener, OrderRecomendAdapter.OnOrderRecomendAdapterListener {
    private Context mContext;
    private TextView custom_driver_picker_cancel_view;
    private TextView custom_driver_picker_sure_view;
    private TextView custom_driver_picker_null_view;
    private AVLoadingIndicatorView custom_driver_picker_load_view;
    private RecyclerView custom_driver_picker_rv;
    private OrderRecomendAdapter adapter;
    /**
     * Shared by the request callback, clickItem and inviteData. It is null until the first
     * successful load, and each row gets an isSelect flag added in that load.
     */
    private JSONArray datas;
    private String carType;
    /**
     * Sent inside each invitation message payload.
     */
    private String shopId;
    /**
     * Its application is passed to the global loader shown during the invite request.
     */
    private Activity activity;

    /**
     * Only stores its arguments; the recommendation request starts in onCreate.
     */
    public DriverPickerView(@NonNull Context context, String carType, String shopId, Activity activity) {
        super(context, R.style.Dialog);
        this.mContext = context;
        this.carType = carType;
        this.shopId = shopId;
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_driver_picker_view);

        Window window = getWindow();
        // Uses a centered, content-width window. It is not cancelable, so it closes only through
        // cancel or a completed invite.
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);
        window.setWindowAnimations(R.style.PickerAnim);
        setCancelable(false);


        custom_driver_picker_cancel_view = (TextView) findViewById(R.id.custom_driver_picker_cancel_view);
        custom_driver_picker_cancel_view.setOnClickListener(this);
        custom_driver_picker_sure_view = (TextView) findViewById(R.id.custom_driver_picker_sure_view);
        custom_driver_picker_sure_view.setOnClickListener(this);
        custom_driver_picker_null_view = (TextView) findViewById(R.id.custom_driver_picker_null_view);
        custom_driver_picker_load_view = (AVLoadingIndicatorView) findViewById(R.id.custom_driver_picker_load_view);
        custom_driver_picker_rv = (RecyclerView) findViewById(R.id.custom_driver_picker_rv);

        custom_driver_picker_rv.setLayoutManager(new LinearLayoutManager(mContext));
        // datas is still null at this point; the adapter receives its rows later through setDatas.
        adapter = new OrderRecomendAdapter(datas, mContext);
        adapter.setOnOrderRecomendAdapterListener(this);
        custom_driver_picker_rv.setAdapter(adapter);

        // Starts the load only after the views exist, because its callbacks update them.
        systemRecomend();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom_driver_picker_cancel_view:
                dismiss();
                break;
            // Confirm does not close the dialog itself. Closing happens only after the invite
            // request succeeds.
            case R.id.custom_driver_picker_sure_view:
                inviteData();
                break;
        }
    }


    /**
     * Requests recommended drivers for carType and switches the dialog from the loading indicator
     * to either the list or the empty view.
     */
    private void systemRecomend() {
        RequestParams params = new RequestParams();
        params.put("carTypeName", carType);
        RequestCenter.systemRecomend(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject object = JSONObject.parseObject(responseObj.toString());

                // A missing or empty "data" toasts and shows the empty view.
                if (!PyUtils.isEmpty(object.getString("data"))) {
                    // Every row starts selected, so confirming right away invites all recommended
                    // drivers.
                    JSONArray datas = object.getJSONArray("data");
                    for (int i = 0; i < datas.size(); i++) {
                        datas.getJSONObject(i).put("isSelect", true);
                    }
                    // Stored in the field so that clickItem and inviteData work on the same
                    // objects the adapter shows.
                    DriverPickerView.this.datas = datas;
                    custom_driver_picker_load_view.setVisibility(View.GONE);
                    // Shows the empty view when the parsed array holds no rows.
                    if (DriverPickerView.this.datas == null || DriverPickerView.this.datas.size() <= 0) {
                        custom_driver_picker_rv.setVisibility(View.GONE);
                        custom_driver_picker_null_view.setVisibility(View.VISIBLE);
                    } else {
                        custom_driver_picker_rv.setVisibility(View.VISIBLE);
                        custom_driver_picker_null_view.setVisibility(View.GONE);
                    }
                    adapter.setDatas(DriverPickerView.this.datas);
                } else {
                    ToastUtil.showToast(mContext, "data null");
                    custom_driver_picker_load_view.setVisibility(View.GONE);
                    custom_driver_picker_rv.setVisibility(View.GONE);
                    custom_driver_picker_null_view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                // The field datas is still null on the first load, so a failure then shows the
                // empty view.
                Loader.stopLoading();
                custom_driver_picker_load_view.setVisibility(View.GONE);
                ToastUtil.showToast(mContext, failuer.getEmsg().toString());
                if (datas == null || datas.size() <= 0) {
                    custom_driver_picker_rv.setVisibility(View.GONE);
                    custom_driver_picker_null_view.setVisibility(View.VISIBLE);
                } else {
                    custom_driver_picker_rv.setVisibility(View.VISIBLE);
                    custom_driver_picker_null_view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTokenInvald() {
                // Uses the same fallback as a failure, but without a toast.
                Loader.stopLoading();
                custom_driver_picker_load_view.setVisibility(View.GONE);
                if (datas == null || datas.size() <= 0) {
                    custom_driver_picker_rv.setVisibility(View.GONE);
                    custom_driver_picker_null_view.setVisibility(View.VISIBLE);
                } else {
                    custom_driver_picker_rv.setVisibility(View.VISIBLE);
                    custom_driver_picker_null_view.setVisibility(View.GONE);
                }
            }
        }, params);
    }


    @Override
    public void clickItem(int position) {
        if (datas.getJSONObject(position).getBoolean("isSelect")) {
            datas.getJSONObject(position).put("isSelect", false);
        } else {
            datas.getJSONObject(position).put("isSelect", true);
        }
        adapter.setDatas(datas);
    }

    /**
     * Joins the ids of selected rows with commas and strips the trailing comma: selected ids 7 and
     * 9 build "7,9," and then "7,9". With nothing selected, or no rows loaded, the string stays
     * empty and only a toast is shown.
     */
    private void inviteData() {

        String driverId = "";
        if (datas != null) {
            for (int i = 0; i < datas.size(); i++) {
                JSONObject item = datas.getJSONObject(i);
                if (item.getBoolean("isSelect")) {
                    driverId += item.getString("driverId") + ",";
                }
            }
        }

        if (PyUtils.isEmpty(driverId)) {
            ToastUtil.showToast(mContext, "请选择司机");
        } else {
            driverId = driverId.substring(0, driverId.length() - 1);
            // Every callback of inviteDriver stops the loader shown here.
            Loader.showLoading(mContext, activity.getApplication());

            inviteDriver(driverId);
        }
    }


    /**
     * Posts all ids in one request. Only on success is the same string split back into single ids,
     * and each id gets its own message.
     */
    private void inviteDriver(final String driverId) {
        RequestParams params = new RequestParams();
        params.put("driverId", driverId);
        RequestCenter.inviteDriver2(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                String[]  driverIds=driverId.split(",");
                for (int i=0;i<driverIds.length;i++){
                    sendMessage(driverIds[i]);
                }
                // The dialog closes once the sends are started, without waiting for the message
                // callbacks.
                Loader.stopLoading();
                dismiss();
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                Loader.stopLoading();
                // The dialog stays open after a failed invite.
                ToastUtil.showToast(mContext, failuer.getEmsg().toString());

            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();

            }
        }, params);
    }

    /**
     * Logs in to the messaging kit as "c_" plus the stored user id, using a signature generated
     * for that name. It then sends the same per-driver messages and closes; login errors change
     * nothing.
     */
    private void loginIM(final String driverId) {
        String log = "c_" + PersonalPreferences.getUserID();
        TUIKit.login(log, GenerateTestUserSig.genTestUserSig(log), new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                String[] ids=driverId.split(",");
                for (int i=0;i<ids.length;i++){
                    sendMessage(ids[i]);
                }
                Loader.stopLoading();
                dismiss();
            }

            @Override
            public void onError(String module, final int errCode, final String errMsg) {

            }
        });
    }

    /**
     * Builds a custom message whose payload is a JSON object with text, the shop id, type
     * invitation and version 3, encoded with the platform default charset. It sends the message in
     * a one-to-one conversation with the peer "d_" plus the driver id. Both send callbacks are
     * empty, so the outcome of each send has no effect here.
     */
    private void sendMessage(String driverId) {
        TIMMessage msg = new TIMMessage();
        JSONObject object = new JSONObject();
        object.put("text", "邀请您关注我的货站，货源多、运价好、结款稳！");
        object.put("shopId", shopId);
        object.put("type", "invitation");
        object.put("version", "3");
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(object.toString().getBytes());
        msg.addElement(elem);
        TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, "d_" + driverId);
        conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess(TIMMessage timMessage) {

            }
        });
    }

}
