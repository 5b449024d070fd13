/*
 * Shows drivers the server recommends to the current store, lets the user filter them by car type,
 * and sends an invitation to one driver. onCreateView builds the views and then fires the
 * store-info request and the recommendation request without waiting on either. The store info
 * decides the tip banner's text and must be present before any invitation. An invitation first
 * posts to the server. If that succeeds, it marks the row as invited and sends an instant-message
 * custom element to the driver, whose callbacks close the loader. The list data and the store info
 * are fields shared by all these callbacks.
 */
package com.cydavel.personal.view.fragment.fans;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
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
import com.cydavel.personal.adapter.SystemRecomendAdapter;
import com.cydavel.personal.base.BaseFragment;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.view.activity.store.NewCreateStoreActivity;
import com.cydavel.personal.view.activity.store.StoreManagementActivity;
import com.cydavel.personal.widget.PersonalDialogs;
import com.cydavel.personal.widget.picker.CarTypeView;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

/**
 * 系统推荐的粉丝（司机）
 */
public class SystemRecomendFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, SystemRecomendAdapter.OnSystemRecomendListener {
    private View mContentView;
    private SwipeRefreshLayout fg_system_recomend_fans_sr;
    private RelativeLayout fg_system_recomend_fans_tip_layout;
    private TextView fg_system_recomend_fans_tip_text;
    private TextView fg_system_recomend_fans_tip_btn;
    private RecyclerView fg_system_recomend_fans_rv;
    private TextView fg_system_recomend_fans_filter_car_type;

    private SystemRecomendAdapter systemRecomendAdapter;
    private CarTypeView carTypeView;
    private TextView fg_current_fans_null_view;
    /**
     * Stays null until the store request succeeds with a data object. An empty shopId inside it
     * means the user has no store yet.
     */
    private JSONObject storeInfo;
    //车型
    private String carType = "";

    /**
     * The array from the latest successful recommendation response, given to the adapter. Adapter
     * positions index into it. It is null before the first load.
     */
    private JSONArray datas;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must be set before initView, because the layout manager and adapter are built with it.
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragmnet_system_recomend, container, false);
        initView();
        // The two requests run concurrently, so the list may be shown before storeInfo arrives.
        getStoreInfo();
        // Calling onRefresh directly does not show the spinner, so initView turns it on and
        // onLoadEnd turns it off.
        onRefresh();
        return mContentView;
    }

    private void initView() {
        fg_system_recomend_fans_sr = (SwipeRefreshLayout) mContentView.findViewById(R.id.fg_system_recomend_fans_sr);
        fg_system_recomend_fans_sr.setColorSchemeResources(R.color.color7D3DFF, R.color.color7D3DFF);
        fg_system_recomend_fans_sr.setOnRefreshListener(this);
        fg_system_recomend_fans_sr.setRefreshing(true);

        fg_system_recomend_fans_tip_layout = (RelativeLayout) mContentView.findViewById(R.id.fg_system_recomend_fans_tip_layout);
        fg_system_recomend_fans_tip_text = (TextView) mContentView.findViewById(R.id.fg_system_recomend_fans_tip_text);
        fg_system_recomend_fans_tip_btn = (TextView) mContentView.findViewById(R.id.fg_system_recomend_fans_tip_btn);
        fg_system_recomend_fans_tip_btn.setOnClickListener(this);

        mContentView.findViewById(R.id.fg_system_recomend_fans_filter_car_type_layout).setOnClickListener(this);
        fg_system_recomend_fans_filter_car_type = (TextView) mContentView.findViewById(R.id.fg_system_recomend_fans_filter_car_type);
        fg_current_fans_null_view = (TextView) mContentView.findViewById(R.id.fg_current_fans_null_view);

        fg_system_recomend_fans_rv = (RecyclerView) mContentView.findViewById(R.id.fg_system_recomend_fans_rv);
        //设置线性布局管理器
        fg_system_recomend_fans_rv.setLayoutManager(new LinearLayoutManager(context));
        // datas is still null here; rows arrive later through setDatas in the request callback.
        systemRecomendAdapter = new SystemRecomendAdapter(datas, context);
        systemRecomendAdapter.setOnSystemRecomendListener(this);
        fg_system_recomend_fans_rv.setAdapter(systemRecomendAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fg_system_recomend_fans_tip_btn:
                // An empty shopId sends the user to store creation; otherwise it opens store
                // management. This matches the banner text chosen in getStoreInfo.
                if (PyUtils.isEmpty(storeInfo.getString("shopId"))) {
                    startActivity(new Intent(context, NewCreateStoreActivity.class));
                } else {
                    startActivity(new Intent(context, StoreManagementActivity.class));
                }
                break;
            case R.id.fg_system_recomend_fans_filter_car_type_layout:
                // The picker is built once and then reused, so its listener is attached only one
                // time.
                if (carTypeView == null) {
                    carTypeView = new CarTypeView(context, true, false);
                    carTypeView.setOnCarTypeViewListener(new CarTypeView.OnCarTypeViewListener() {
                        @Override
                        public void clickSure(String carTypeName, String carType) {
                            // The display name is kept, not the second argument, and it is sent as
                            // the carTypeName request parameter.
                            SystemRecomendFragment.this.carType = carTypeName;
                            fg_system_recomend_fans_filter_car_type.setText(carTypeName);
                            // The spinner is turned on by hand because a programmatic refresh does
                            // not show it.
                            fg_system_recomend_fans_sr.setRefreshing(true);
                            onRefresh();
                        }
                    });
                }
                carTypeView.show();
                break;
        }
    }

    @Override
    public void onRefresh() {
        systemRecomend();
    }

    /**
     * 系统推荐接口
     */
    private void systemRecomend() {
        RequestParams params = new RequestParams();
        // On the first load this sends the initial empty string.
        params.put("carTypeName", carType);
        RequestCenter.systemRecomend(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject httpResult = JSONObject.parseObject(responseObj.toString());
                // A missing or empty data value only shows a toast and stops the spinner; the
                // previous list and its visibility stay as they were.
                if (PyUtils.isEmpty(httpResult.getString("data"))) {
                    ToastUtil.showToast(context, "data null");
                    onLoadEnd();
                    return;
                }
                JSONArray dataArray = httpResult.getJSONArray("data");
                // Every row gets isInvitation set to false, so each refresh clears invite marks
                // set earlier in this session.
                for (int i = 0; i < dataArray.size(); i++) {
                    dataArray.getJSONObject(i).put("isInvitation", false);
                }
                datas = dataArray;
                // An empty array shows the empty-view text in place of the list; a non-empty one
                // does the reverse.
                if (datas.size() > 0) {
                    fg_current_fans_null_view.setVisibility(View.GONE);
                    fg_system_recomend_fans_rv.setVisibility(View.VISIBLE);
                } else {
                    fg_current_fans_null_view.setVisibility(View.VISIBLE);
                    fg_system_recomend_fans_rv.setVisibility(View.GONE);
                }
                systemRecomendAdapter.setDatas(datas);
                onLoadEnd();
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                // The empty view is shown, but the list's visibility and adapter data are left
                // unchanged.
                Loader.stopLoading();
                onLoadEnd();
                fg_current_fans_null_view.setVisibility(View.VISIBLE);
                ToastUtil.showToast(context, failuer.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                onLoadEnd();
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        }, params);
    }

    private void getStoreInfo() {
        RequestCenter.getStoreInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject httpResult = JSONObject.parseObject(responseObj.toString());
                // If the response has no data object, storeInfo becomes null, the banner is
                // hidden, and clickInvitation will refuse to invite.
                storeInfo = httpResult.getJSONObject("data");
                if (storeInfo == null) {
                    fg_system_recomend_fans_tip_layout.setVisibility(View.GONE);
                    return;
                }
                // The banner wording and button label depend on whether a store exists.
                if (PyUtils.isEmpty(storeInfo.getString("shopId"))) {
                    fg_system_recomend_fans_tip_text.setText("创建货站，推荐更精准");
                    fg_system_recomend_fans_tip_btn.setText("去创建");
                } else {
                    fg_system_recomend_fans_tip_text.setText("善您的货站股东用车项目和线路，匹配推荐司机更精准！");
                    fg_system_recomend_fans_tip_btn.setText("去完善");
                }
                fg_system_recomend_fans_tip_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                fg_system_recomend_fans_tip_layout.setVisibility(View.GONE);
            }

            @Override
            public void onTokenInvald() {
                fg_system_recomend_fans_tip_layout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void clickInvitation(int pisition) {
        // The position from the adapter is used as an index into datas.
        JSONObject thisDriver = datas.getJSONObject(pisition);
        // The checks run in order: driver mobile and id, then store presence, then shopId. Each
        // failure shows its own toast and returns before the loader appears.
        if (PyUtils.isEmpty(thisDriver.getString("driverMobile"))
                || PyUtils.isEmpty(thisDriver.getString("driverId"))) {
            ToastUtil.showToast(context, "司机数据异常");
            return;
        }
        if (storeInfo == null) {
            ToastUtil.showToast(context, "货站数据异常");
            return;
        }
        if (PyUtils.isEmpty(storeInfo.getString("shopId"))) {
            ToastUtil.showToast(context, "请先创建货站");
            return;
        }
        // The loader shown here is closed by invitationDriver's failure callbacks or by
        // sendMessage's callbacks.
        Loader.showLoading(context, context.getApplication());
        invitationDriver(pisition);
    }

    /**
     * 向司机发送邀请函消息
     *
     * @param driverId 司机Id
     */
    private void sendMessage(String driverId) {
        final TIMMessage message = new TIMMessage();
        JSONObject ext = new JSONObject();
        ext.put("text", "邀请您关注我的货站，货源多、运价好、结款稳！");
        // The shop id in the payload comes from storeInfo, which clickInvitation checked before
        // this call.
        ext.put("shopId", storeInfo.getString("shopId"));
        ext.put("type", "invitation");
        ext.put("version", "3");
        TIMCustomElem elem = new TIMCustomElem();
        // The JSON text is encoded with String.getBytes(), which uses the platform default
        // charset.
        elem.setData(ext.toString().getBytes());
        message.addElement(elem);
        // A one-to-one conversation whose peer id is the driver id with a "d_" prefix.
        TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, "d_" + driverId);
        conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(final int code, final String desc) {
                Loader.stopLoading();
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                Loader.stopLoading();
            }
        });
    }

    private void invitationDriver(final int index) {
        // The row is captured here so its driverId can be read again in the success callback.
        final JSONObject item = datas.getJSONObject(index);
        RequestParams params = new RequestParams();
        params.put("driverId", item.getString("driverId"));
        params.put("fanPhone", item.getString("driverMobile"));
        // Name, plate and vehicle name are optional and are added only when non-empty; driverId
        // and mobile were already checked by clickInvitation.
        if (!PyUtils.isEmpty(item.getString("driverName"))) {
            params.put("fanName", item.getString("driverName"));
        }
        if (!PyUtils.isEmpty(item.getString("carPlateNumber"))) {
            params.put("licensePlate", item.getString("carPlateNumber"));
        }
        if (!PyUtils.isEmpty(item.getString("carTypeName"))) {
            params.put("vehicleName", item.getString("carTypeName"));
        }
        RequestCenter.inviteDriver(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The row is marked invited and the adapter is given the array again to redraw it.
                // The loader stays up until sendMessage finishes.
                datas.getJSONObject(index).put("isInvitation", true);
                systemRecomendAdapter.setDatas(datas);
                sendMessage(item.getString("driverId"));
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                Loader.stopLoading();
                // The loader is closed here because no message is sent after a failed invitation.
                ToastUtil.showToast(context, failuer.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        }, params);
    }

    private void onLoadEnd() {
        // This is called from every outcome of systemRecomend, so it stops the spinner whether it
        // was started by a swipe, by the car-type picker or in initView.
        if (fg_system_recomend_fans_sr.isRefreshing()) {
            fg_system_recomend_fans_sr.setRefreshing(false);
        }
    }
}
