/*
 * Lists churned fans in a pull-to-refresh RecyclerView with a car-type filter and an expiry sort
 * toggle, and lets the user invite a listed driver back. A filter change, a sort change or a
 * pull-to-refresh resets to page 1 through onRefresh. fansList requests shopFanType "churn", tags
 * each record with isInvitation false, and replaces or appends datas, while scrolling to the
 * bottom loads later pages when isLoadEnd allows. getStoreInfo loads the store record once at
 * creation, and clickInvitation needs it: it validates the row, shows a loader and calls
 * invitationDriver. On success invitationDriver marks the row invited, and sendMessage pushes a
 * custom IM message whose callbacks close the loader.
 */
package com.cydavel.personal.view.fragment.fans;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.cydavel.personal.adapter.LossFansAdapter;
import com.cydavel.personal.adapter.SystemRecomendAdapter;
import com.cydavel.personal.base.BaseFragment;
import com.cydavel.personal.listener.OnRcvScrollListener;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.widget.PersonalDialogs;
import com.cydavel.personal.widget.picker.CarTypeView;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

public class LossFansFragmnet extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener, SystemRecomendAdapter.OnSystemRecomendListener {

    private View mContentView;
    private SwipeRefreshLayout fg_loss_fans_sr;
    private TextView fg_loss_fans_filter_car_type,fg_current_fans_null_view;
    private RecyclerView fg_loss_fans_rv;
    private LinearLayout fg_loss_fans_load_more;
    private LossFansAdapter lossFansAdapter;
    private JSONArray datas;
    /**
     * The "data" object of the store-info response. It is null until getStoreInfo succeeds and
     * stays null if that call fails; clickInvitation refuses to invite while it is null or has no
     * shopId.
     */
    private JSONObject storeInfo;

    private String carType = "";
    private String time = "";
    /**
     * pages comes from the last successful response and current is the 1-based page; onBottom
     * loads more only while current < pages.
     */
    private int pages,current = 1;
    /**
     * Sent as expiredType. It is empty until the first tap on the time header, then alternates
     * between "1" and "2"; setSortingImage mirrors it.
     */
    private String expiredType = "";
    private boolean isLoadEnd = true;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragmnet_loss_fans,container,false);
        // Runs in parallel with the first list load and is not awaited; its result matters only
        // when an invite is clicked.
        getStoreInfo();
        initView();
        onRefresh();
        return mContentView;
    }

    private void initView() {
        fg_loss_fans_sr = mContentView.findViewById(R.id.fg_loss_fans_sr);
        fg_loss_fans_sr.setColorSchemeResources(R.color.color7D3DFF, R.color.color7D3DFF);
        fg_loss_fans_sr.setOnRefreshListener(this);
        fg_loss_fans_sr.setRefreshing(true);

        mContentView.findViewById(R.id.fg_loss_fans_filter_car_type_layout).setOnClickListener(this);
        fg_loss_fans_filter_car_type = mContentView.findViewById(R.id.fg_loss_fans_filter_car_type);


        fg_loss_fans_rv = mContentView.findViewById(R.id.fg_loss_fans_rv);
        fg_loss_fans_rv.setLayoutManager(new LinearLayoutManager(context));
        // datas is still null at this point; the adapter gets the real array later through
        // setDatas in fansList.
        lossFansAdapter = new LossFansAdapter(datas,context);
        // Invite taps on a row come back to clickInvitation with the row's index in datas.
        lossFansAdapter.setOnSystemRecomendListener(this);
        fg_loss_fans_rv.setAdapter(lossFansAdapter);
        fg_loss_fans_load_more = mContentView.findViewById(R.id.fg_loss_fans_load_more);
        fg_current_fans_null_view = mContentView.findViewById(R.id.fg_current_fans_null_view);
        fg_loss_fans_rv.setOnScrollListener(new OnRcvScrollListener(){
            @Override
            public void onBottom() {
                // Skips while a request is running. Otherwise, when current < pages, it shows the
                // footer, moves to the next page and fetches it; onLoadEnd hides the footer and,
                // on failure, steps current back.
                if(!isLoadEnd){
                    return;
                }
                if(current<pages){
                    fg_loss_fans_load_more.setVisibility(View.VISIBLE);
                    current += 1;
                    fansList();
                }
            }
        });

        mContentView.findViewById(R.id.fg_loss_fans_filter_loss_time_layout).setOnClickListener(this);
        fg_loss_fans_filter_loss_time_img = mContentView.findViewById(R.id.fg_loss_fans_filter_loss_time_img);
        // Shows the neutral icon at first, because expiredType starts empty.
        setSortingImage();
    }

    private ImageView fg_loss_fans_filter_loss_time_img;
    private CarTypeView carTypeView;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fg_loss_fans_filter_car_type_layout:
                // The picker is built on the first tap and reused afterwards, so one listener
                // serves every later opening.
                if(carTypeView==null){
                    carTypeView = new CarTypeView(context,true,false);
                    carTypeView.setOnCarTypeViewListener(new CarTypeView.OnCarTypeViewListener() {
                        @Override
                        public void clickSure(String cat, String catCode) {
                            // The picker's 全部 entry clears the filter by sending an empty
                            // carTypeName, and any other label is sent as-is; the header shows the
                            // chosen label in both cases.
                            if(cat.equals("全部")){
                                carType = "";
                            }else{
                                carType = cat;
                            }
                            fg_loss_fans_filter_car_type.setText(cat);
                            // The spinner is switched on here because onRefresh does not do it
                            // itself; onLoadEnd switches it off.
                            fg_loss_fans_sr.setRefreshing(true);
                            onRefresh();
                        }
                    });
                }
                carTypeView.show();
                break;
            case R.id.fg_loss_fans_filter_loss_time_layout:
                // Empty or "2" becomes "1", and "1" becomes "2", so the first tap always yields
                // "1".
                if(expiredType.equals("1")){
                    expiredType = "2";
                }else{
                    expiredType = "1";
                }
                fg_loss_fans_sr.setRefreshing(true);
                setSortingImage();
                onRefresh();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes the next applied reply replace datas instead of appending to it.
        current = 1;
        fansList();
    }

    /**
     * Maps expiredType to the header icon: empty gives sorting_normal, "1" gives
     * sorting_small_big, and any other value gives sorting_big_small.
     */
    private void setSortingImage(){
        if(PyUtils.isEmpty(expiredType)){
            fg_loss_fans_filter_loss_time_img.setImageResource(R.drawable.sorting_normal);
        }else if(expiredType.equals("1")){
            fg_loss_fans_filter_loss_time_img.setImageResource(R.drawable.sorting_small_big);
        }else{
            fg_loss_fans_filter_loss_time_img.setImageResource(R.drawable.sorting_big_small);
        }
    }

    private void fansList() {
        isLoadEnd = false;
        // The requested page is captured so a reply is applied only if current still equals it.
        // For example, a page-3 reply that arrives after a refresh has reset current to 1 is
        // dropped without calling onLoadEnd.
        final int page = current;
        RequestParams requestParams = new RequestParams();
        requestParams.put("carTypeName",carType);
        requestParams.put("expiredType",expiredType);
        // jionType and orderSortType are always sent empty from here.
        requestParams.put("jionType","");
        requestParams.put("orderSortType","");
        requestParams.put("page",current+"");
        requestParams.put("shopFanType", "churn");
        RequestCenter.fansList(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                if(page != current){
                    return;
                }
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                // An empty "data" ends the load as a failure so loading is re-armed.
                if(PyUtils.isEmpty(jsonObject.getString("data"))){
                    ToastUtil.showToast(context,"data null");
                    onLoadEnd(false);
                    return;
                }
                pages = jsonObject.getJSONObject("data").getInteger("pages");
                JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("records");
                // Each fetched record starts as not invited; invitationDriver sets the flag to
                // true for one row after a successful invite.
                for(int i=0;i<jsonArray.size();i++){
                    jsonArray.getJSONObject(i).put("isInvitation",false);
                }
                // Page 1 replaces the list and later pages append to it, so the index
                // clickInvitation receives refers to this merged array.
                if(current==1){
                    datas = jsonArray;
                }else{
                    datas.addAll(jsonArray);
                }
                if(datas.size()>0){
                    fg_current_fans_null_view.setVisibility(View.GONE);
                    fg_loss_fans_rv.setVisibility(View.VISIBLE);
                }else{
                    fg_current_fans_null_view.setVisibility(View.VISIBLE);
                    fg_loss_fans_rv.setVisibility(View.GONE);
                }
                lossFansAdapter.setDatas(datas);
                onLoadEnd(true);
            }

            @Override
            public void onFailure(OkHttpException failuerException) {
                Loader.stopLoading();
                onLoadEnd(false);
                // Rows already loaded stay on failure; the placeholder appears only when nothing
                // is loaded.
                if (datas == null || datas.size() == 0) {
                    fg_current_fans_null_view.setVisibility(View.VISIBLE);
                }
                ToastUtil.showToast(context,failuerException.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                onLoadEnd(false);
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        },requestParams);
    }

    /**
     * Fetches the store once; both failure and token expiry are ignored, which leaves storeInfo
     * null.
     */
    private void getStoreInfo() {
        RequestCenter.getStoreInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                storeInfo = jsonObject.getJSONObject("data");
            }

            @Override
            public void onFailure(OkHttpException failuerException) {

            }

            @Override
            public void onTokenInvald() {

            }
        });
    }

    @Override
    public void clickInvitation(final int index) {
        // The checks run in this order: fanPhone and driverId on the row, then a loaded storeInfo,
        // then its shopId. Each failed check shows its own toast and returns before the loader
        // appears.
        final JSONObject item = datas.getJSONObject(index);

        if(PyUtils.isEmpty(item.getString("fanPhone"))){
            ToastUtil.showToast(context,"司机数据异常");
            return;
        }

        if(PyUtils.isEmpty(item.getString("driverId"))){
            ToastUtil.showToast(context,"司机数据异常");
            return;
        }
        if(storeInfo == null){
            ToastUtil.showToast(context,"货站数据异常");
            return;
        }
        if(PyUtils.isEmpty(storeInfo.getString("shopId"))){
            ToastUtil.showToast(context,"请先创建货站");
            return;
        }
        // Closed only in invitationDriver's failure callbacks or in sendMessage's callbacks, so on
        // success it stays up until the IM send finishes.
        Loader.showLoading(context,context.getApplication());
        invitationDriver(index);
    }

    /**
     * Sends a C2C custom message to the peer "d_" + driverId, e.g. driverId 42 gives "d_42". The
     * payload is JSON with text, shopId from storeInfo, type "invitation" and version "3", encoded
     * by getBytes() in the platform default charset.
     */
    private void sendMessage(String driverId) {
        TIMMessage msg = new TIMMessage();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("text","邀请您关注我的货站，货源多、运价好、结款稳！");
        jsonObject.put("shopId",storeInfo.getString("shopId"));
        jsonObject.put("type", "invitation");
        jsonObject.put("version", "3");
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(jsonObject.toString().getBytes());
        msg.addElement(elem);
        TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, "d_"+driverId);

        // Either outcome only closes the loader shown in clickInvitation; no toast or state change
        // follows.
        conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>(){//发送消息回调
            @Override
            public void onError(int code, String desc) {//发送消息失败
                Loader.stopLoading();
            }
            @Override
            public void onSuccess(TIMMessage msg) {//发送消息成功
                Loader.stopLoading();
            }
        });
    }

    private void invitationDriver(final int index) {

        final JSONObject item = datas.getJSONObject(index);
        RequestParams requestParams = new RequestParams();
        // driverId and fanPhone are always sent, since clickInvitation checked both; the three
        // optional fields are added only when the row has a non-empty value.
        requestParams.put("driverId",item.getString("driverId"));
        requestParams.put("fanPhone",item.getString("fanPhone"));

        if(!PyUtils.isEmpty(item.getString("driverName"))){
            requestParams.put("fanName",item.getString("driverName"));
        }

        if(!PyUtils.isEmpty(item.getString("carPlateNumber"))){
            requestParams.put("licensePlate",item.getString("carPlateNumber"));
        }

        if(!PyUtils.isEmpty(item.getString("carTypeName"))){
            requestParams.put("vehicleName",item.getString("carTypeName"));
        }

        RequestCenter.inviteDriver(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // Marks the row object captured before the request, so a refresh in the
                // meantime cannot redirect the flag to another row.
                item.put("isInvitation",true);
                // The whole array is passed back so the adapter redraws the row with its new flag;
                // the loader stays up until sendMessage's callback.
                lossFansAdapter.setDatas(datas);
                sendMessage(item.getString("driverId"));
            }

            @Override
            public void onFailure(OkHttpException failuerException) {
                // On failure no IM message is sent and the row keeps isInvitation false.
                Loader.stopLoading();
                ToastUtil.showToast(context,failuerException.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        },requestParams);
    }

    /**
     * Ends each applied load: it hides the spinner and footer and re-enables onBottom. On failure
     * it moves current back by one, never below 1. For example, a failed page 2 leaves current at
     * 1, so the next bottom scroll requests page 2 again.
     */
    private void onLoadEnd(boolean isSuccess){
        if(fg_loss_fans_sr.isRefreshing()){
            fg_loss_fans_sr.setRefreshing(false);
        }
        isLoadEnd = true;
        if(!isSuccess){
            if(current>1){
                current -= 1;
            }
        }
        fg_loss_fans_load_more.setVisibility(View.GONE);
    }
}
