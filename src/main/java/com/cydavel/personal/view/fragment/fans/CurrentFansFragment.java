/*
 * Shows a paged, filterable and sortable list of current fans in a pull-to-refresh RecyclerView,
 * and offers a store share dialog from the empty view. Every filter change, sort toggle or pull
 * resets to page 1 through onRefresh, which calls fansList and also asks the parent
 * FansManagementFragment to reload the fan total. fansList sends the car type, both sort codes and
 * the page number, and a sequence number makes callbacks from superseded requests drop their
 * results. onLoadEnd then clears the spinner and load-more footer and re-arms paging, which a
 * bottom scroll uses only while more pages remain. setFansManagementFragment must be called before
 * the view is created, because onCreateView refreshes at once.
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
import com.cydavel.personal.adapter.CurrentFansAdapter;
import com.cydavel.personal.base.BaseFragment;
import com.cydavel.personal.listener.OnRcvScrollListener;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.personal.view.activity.store.NewCreateStoreActivity;
import com.cydavel.personal.widget.PersonalDialogs;
import com.cydavel.personal.widget.StoreShareView;
import com.cydavel.personal.widget.TwoButtonDialogBuilder;
import com.cydavel.personal.widget.picker.CarTypeView;

/**
 * 当前粉丝
 */

public class CurrentFansFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener{

    private View mContentView;

    private SwipeRefreshLayout  fg_current_fans_sr;
    private RecyclerView fg_current_fans_rv;
    private CurrentFansAdapter currentFansAdapter;
    /**
     * Records of all pages loaded so far: null until the first successful response, replaced on
     * page 1 and appended to on later pages.
     */
    private JSONArray datas;
    private LinearLayout fg_current_fans_load_more,fg_current_fans_null_view;
    private ImageView fg_current_fans_filter_join_time_img,fg_current_fans_filter_order_num_img;

    private TextView fg_current_fans_filter_car_type;
    private CarTypeView carTypeView;
    /**
     * Sent as carTypeName; the empty string means no car type filter, which is also what picking
     * 全部 sets.
     */
    private String carType = "";
    /**
     * Total page count from the latest successful response; it stays 0 until then, so a bottom
     * scroll loads nothing before the first page arrives.
     */
    private int pages;
    /**
     * 1-based page being requested; raised before a next-page request and stepped back by
     * onLoadEnd when that request fails.
     */
    private int current = 1;
    /**
     * Empty means no sort: the neutral icon is shown and the empty value is sent; the first tap
     * sets 1.
     */
    private String jionType = "";//jionType：1表示从小到大，2表示从大到小
    private String orderSortType = "";//orderSortType：1表示从小到大，2表示从大到小
    /**
     * False while a fansList request is pending; the bottom-scroll handler checks it so the page
     * counter is not advanced twice for one page.
     */
    private boolean isLoadEnd = true;
    /**
     * Raised by each fansList call; callbacks compare it with the value they captured, so only the
     * newest request updates the list and paging state.
     */
    private int fansListSeq;
    private JSONObject shareData;
    private FansManagementFragment fansManagementFragment;

    public void setFansManagementFragment(FansManagementFragment fansManagementFragment) {
        this.fansManagementFragment = fansManagementFragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // context is the field inherited from BaseFragment, used by the adapter, dialogs and
        // toasts.
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_current_fans, container, false);

        initView();

        // First load; initView has already shown the spinner for it.
        onRefresh();

        return mContentView;
    }


    private void initView(){
        fg_current_fans_sr = (SwipeRefreshLayout) mContentView.findViewById(R.id.fg_current_fans_sr);
        fg_current_fans_sr.setColorSchemeResources(R.color.color7D3DFF,R.color.color7D3DFF);
        fg_current_fans_sr.setOnRefreshListener(this);
        // Needed for the first load, since setRefreshing only draws the spinner and does not call
        // onRefresh.
        fg_current_fans_sr.setRefreshing(true);

        //筛选车类型
        mContentView.findViewById(R.id.fg_current_fans_filter_car_type_layout).setOnClickListener(this);
        fg_current_fans_filter_car_type = (TextView) mContentView.findViewById(R.id.fg_current_fans_filter_car_type);

        //列表
        fg_current_fans_rv = (RecyclerView) mContentView.findViewById(R.id.fg_current_fans_rv);
        fg_current_fans_rv.setLayoutManager(new LinearLayoutManager(context));
        // datas is still null here; the adapter receives the real array through setDatas after
        // each response.
        currentFansAdapter = new CurrentFansAdapter(datas,context);
        fg_current_fans_rv.setAdapter(currentFansAdapter);
        fg_current_fans_load_more = (LinearLayout) mContentView.findViewById(R.id.fg_current_fans_load_more);

        //无数据
        fg_current_fans_null_view = (LinearLayout) mContentView.findViewById(R.id.fg_current_fans_null_view);
        mContentView.findViewById(R.id.fg_current_fans_null_view_btn).setOnClickListener(this);

        fg_current_fans_rv.setOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                // A request is still pending, so this bottom event is ignored.
                if (!isLoadEnd) {
                    return;
                }

                // Example: with pages = 3, bottoms at current 1 and 2 load pages 2 and 3, and at
                // current 3 nothing happens.
                if (current < pages) {
                    fg_current_fans_load_more.setVisibility(View.VISIBLE);
                    // Raised before the request so fansList sends the next page; onLoadEnd(false)
                    // undoes it on failure.
                    current++;
                    fansList();
                }
            }
        });

        //加入时间、加单数量
        mContentView.findViewById(R.id.fg_current_fans_filter_join_time_layout).setOnClickListener(this);
        mContentView.findViewById(R.id.fg_current_fans_filter_order_num_layout).setOnClickListener(this);

        fg_current_fans_filter_join_time_img =  (ImageView) mContentView.findViewById(R.id.fg_current_fans_filter_join_time_img);
        fg_current_fans_filter_order_num_img =  (ImageView) mContentView.findViewById(R.id.fg_current_fans_filter_order_num_img);
        // Both sort codes start empty, so both icons start neutral.
        setSortingImage();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.fg_current_fans_filter_car_type_layout:
                // Built once and reused, so the listener is attached only once.
                if (carTypeView == null){
                    carTypeView = new CarTypeView(context,true,false);
                    carTypeView.setOnCarTypeViewListener(new CarTypeView.OnCarTypeViewListener() {
                        @Override
                        public void clickSure(String name, String id) {
                            // 全部 clears the filter, while the label still shows the chosen name.
                            if (name.equals("全部")){
                                carType = "";
                            }else {
                                carType = name;
                            }
                            fg_current_fans_filter_car_type.setText(name);
                            fg_current_fans_sr.setRefreshing(true);
                            onRefresh();
                        }
                    });
                }
                carTypeView.show();
                break;
            case R.id.fg_current_fans_filter_join_time_layout:
                fg_current_fans_sr.setRefreshing(true);
                // Cycles empty → 1 → 2 → 1; only the tapped sort changes, so both sort codes can
                // be sent together.
                if (jionType.equals("1")){
                    jionType = "2";
                }else {
                    jionType = "1";
                }
                setSortingImage();
                onRefresh();
                break;
            case R.id.fg_current_fans_filter_order_num_layout:
                fg_current_fans_sr.setRefreshing(true);;
                if (orderSortType.equals("1")){
                    orderSortType = "2";
                }else {
                    orderSortType = "1";
                }
                setSortingImage();
                onRefresh();
                break;

            case R.id.fg_current_fans_null_view_btn:
                showNullView();
                break;
        }
    }



    private void showNullView(){
        // Without a shop ID a dialog offers to create one; otherwise a loading overlay is shown,
        // which every getStoreShareData callback stops.
        if (PyUtils.isEmpty(PersonalPreferences.getShopID())){
            new TwoButtonDialogBuilder(context)
                    .title("创建货站")
                    .message("您还没有创建货站")
                    .cancelText("取消")
                    .sureText("创建货站")
                    .setCancelOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    })
                    .setSureOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(context, NewCreateStoreActivity.class));
                        }
                    })
                    .build()
                    .show();

        }else {
            Loader.showLoading(context,context.getApplication());
            getStoreShareData();
        }
    }


    //获取货站分享数据
    private void getStoreShareData(){
        RequestCenter.getStoreShareData(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                JSONObject resultJsonObj = JSONObject.parseObject(responseObj.toString());

                // A missing or empty data field shows a toast and opens no share dialog.
                if (PyUtils.isEmpty(resultJsonObj.getString("data"))) {
                    ToastUtil.showToast(context, "data = null");
                } else {
                    shareData = resultJsonObj.getJSONObject("data");
                    shareStore();
                }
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


    private void shareStore(){
        String storeName = shareData.getString("storeName");
        int projectSum;
        // Checked as a string first because unboxing a missing Integer into int would throw;
        // missing counts become 0.
        if (!PyUtils.isEmpty(shareData.getString("projectSum"))) {
            projectSum = shareData.getInteger("projectSum");
        } else {
            projectSum = 0;
        }
        int lineSum;
        if (!PyUtils.isEmpty(shareData.getString("lineSum"))) {
            lineSum = shareData.getInteger("lineSum");
        } else {
            lineSum = 0;
        }

        // Takes the last two characters; a shorter name gives an empty lastWord. A name ending in
        // "货站" has that suffix stripped and added back, so it is not doubled: "张三货站" gives
        // "张三货站，".
        String lastWord = storeName.length() >= 2 ? storeName.substring(storeName.length() - 2) : "";
        String title;
        if (lastWord.equals("货站")){
            title = storeName.substring(0, storeName.length() - 2)+ "货站，";
        }else {
            title = storeName + "货站，";
        }
        String text;
        // Example: projectSum 3 and lineSum 5 give title + "3个项目5条线路，…"; projectSum 0 drops both
        // counts even when lineSum is above 0.
        if (projectSum > 0) {
            text = title + projectSum + "个项目" + lineSum + "条线路，为司机提供稳定货源、欢迎签约合作！";
        } else {
            text = title + "为司机提供稳定货源、欢迎签约合作！";
        }

        // The user ID and invite code from preferences go into the share link as query parameters.
        String userId = PersonalPreferences.getUserID();
        String invitCode = PersonalPreferences.getInvitCode();
        StoreShareView dialog = new StoreShareView(context,text,
                "开线上货站、建粉丝车队，每位货主都拥有一个自己的找车小平台！",
                "https://share.example/owner?userId=" + userId + "&invitCode=" + invitCode);
        dialog.show();
    }

    /**
     * 选择排序按钮图标
     */
    private void setSortingImage(){
        // Empty shows the neutral icon, 1 the ascending icon, and any other value the descending
        // one.
        if (PyUtils.isEmpty(jionType)){
            fg_current_fans_filter_join_time_img.setImageResource(R.drawable.sorting_normal);
        }else {
            if (jionType.equals("1")){
                fg_current_fans_filter_join_time_img.setImageResource(R.drawable.sorting_small_big);
            }else {
                fg_current_fans_filter_join_time_img.setImageResource(R.drawable.sorting_big_small);
            }
        }

        if (PyUtils.isEmpty(orderSortType)){
            fg_current_fans_filter_order_num_img.setImageResource(R.drawable.sorting_normal);
        }else {
            if (orderSortType.equals("1")){
                fg_current_fans_filter_order_num_img.setImageResource(R.drawable.sorting_small_big);
            }else {
                fg_current_fans_filter_order_num_img.setImageResource(R.drawable.sorting_big_small);
            }
        }
    }

    //粉丝列表
    private void fansList(){
        // Cleared again only by onLoadEnd, which every non-stale callback reaches.
        isLoadEnd = false;
        // Captured for the callbacks; a later fansList call makes this request stale.
        final int seq = ++fansListSeq;
        RequestParams params = new RequestParams();
        params.put("carTypeName",carType);
        params.put("jionType",jionType);
        params.put("orderSortType",orderSortType);
        params.put("page",""+current);
        // Fixed value that picks the current-fans list.
        params.put("shopFanType", "current");

        RequestCenter.fansList(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // A stale response is dropped without calling onLoadEnd; the newer request will
                // finish the loading state.
                if (seq != fansListSeq) return;
                JSONObject resultJsonObj = JSONObject.parseObject(responseObj.toString());

                // On this early return onLoadEnd is called as a failure, so the spinner stops and
                // the page number steps back.
                if (PyUtils.isEmpty(resultJsonObj.getString("data"))) {
                    ToastUtil.showToast(context, "data null");
                    onLoadEnd(false);
                    return;
                }
                // Refreshed on every response, so a changed filter also changes how far paging can
                // go.
                pages = resultJsonObj.getJSONObject("data").getInteger("pages");
                // Page 1 replaces the list and later pages append, so a refresh after scrolling to
                // page 3 starts again from page 1 only.
                if (current == 1){
                    datas = resultJsonObj.getJSONObject("data").getJSONArray("records");
                }else {
                    datas.addAll(resultJsonObj.getJSONObject("data").getJSONArray("records"));
                }
                currentFansAdapter.setDatas(datas);

                // The empty view and the list are shown alternately, based on the total loaded so
                // far.
                if (datas.size() > 0){
                    fg_current_fans_null_view.setVisibility(View.GONE);
                    fg_current_fans_rv.setVisibility(View.VISIBLE);
                }else {
                    fg_current_fans_null_view.setVisibility(View.VISIBLE);
                    fg_current_fans_rv.setVisibility(View.GONE);
                }
                onLoadEnd(true);
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                Loader.stopLoading();
                // The loading overlay is stopped even for a stale request; only the list state is
                // guarded.
                if (seq != fansListSeq) return;
                onLoadEnd(false);
                // Rows already loaded stay visible; the empty view appears only when nothing has
                // loaded.
                if (datas == null || datas.size() == 0) {
                    fg_current_fans_null_view.setVisibility(View.VISIBLE);
                }
                ToastUtil.showToast(context, failuer.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                // Paging state is reset only for the newest request, but the token dialog shows
                // either way.
                if (seq == fansListSeq) onLoadEnd(false);
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        },params);
    }


    @Override
    public void onRefresh() {
        // A page request still pending is superseded through the sequence number, so its late
        // result cannot append to the new page 1.
        current = 1;
        fansList();
        // The parent's fan total is reloaded on every refresh of this list.
        fansManagementFragment.getFans();
    }

    private void onLoadEnd(boolean loadFlage){
        // Guarded so a bottom-scroll load, which runs without the spinner, leaves it alone.
        if (fg_current_fans_sr.isRefreshing()) {
            fg_current_fans_sr.setRefreshing(false);
        }
        isLoadEnd = true;
        if (!loadFlage){
            // Example: a failed page 3 request sets current back to 2, so the next bottom scroll
            // asks for page 3 again; page 1 never drops below 1.
            if (current > 1){//失败时回退页码
                current = current - 1;
            }
        }
        fg_current_fans_load_more.setVisibility(View.GONE);
    }
}
