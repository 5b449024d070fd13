/*
 * Shows a paged list of coupons for one coupon state, with pull-to-refresh and loading more when
 * the list is scrolled to the bottom. onRefresh resets to page 1, and getCoupon requests the page
 * held in current. Its reply either replaces or extends couponDatas, and onLoadEnd then clears the
 * in-flight flag, stops the spinner and rolls current back after a later page fails. The banner
 * checks for a store before opening driver invitation, and the empty-view button either offers to
 * create a store or fetches share data that shareStore turns into share text. setCouponState must
 * run before the view is created, because initView calls equals on couponState.
 */
package com.cydavel.personal.view.fragment;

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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.adapter.CouponAdapter;
import com.cydavel.personal.base.BaseFragment;
import com.cydavel.personal.listener.OnRcvScrollListener;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.personal.view.activity.store.InvitingDriversActivity;
import com.cydavel.personal.view.activity.store.NewCreateStoreActivity;
import com.cydavel.personal.widget.PersonalDialogs;
import com.cydavel.personal.widget.StoreShareView;
import com.cydavel.personal.widget.TwoButtonDialogBuilder;

public class CouponFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private View mContentView;
    private SwipeRefreshLayout fg_coupon_sr;
    private ImageView fg_coupon_banner;
    private RecyclerView fg_coupon_rv;
    private LinearLayout fg_coupon_null_view, fg_coupon_load_more;
    private CouponAdapter adapter;
    /**
     * The list held by the adapter: page 1 replaces it and each later page is appended to it.
     */
    private JSONArray couponDatas;

    /**
     * current is the page being requested (1-based) and pages is the total the server last
     * reported. pages starts at 0, so load-more does nothing until the first reply arrives.
     */
    private int current = 1, pages;
    /**
     * True when no coupon request is in flight; onBottom ignores scroll events while it is false.
     */
    private boolean isLoadEnd = true;
    private String couponState;

    /**
     * Also passed as the state argument of every coupon request, so it selects both the banner's
     * visibility and which coupons the server returns.
     */
    public void setCouponState(String couponState) {
        this.couponState = couponState;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_coupon, container, false);
        initView();
        // Starts the first load at once. initView has already turned the refresh spinner on, and
        // onLoadEnd turns it off.
        onRefresh();
        return mContentView;
    }

    /**
     * 初始化view
     */
    private void initView() {
        fg_coupon_sr = mContentView.findViewById(R.id.fg_coupon_sr);
        fg_coupon_sr.setColorSchemeResources(R.color.color7D3DFF, R.color.color7D3DFF);
        fg_coupon_sr.setOnRefreshListener(this);
        fg_coupon_sr.setRefreshing(true);
        fg_coupon_banner = mContentView.findViewById(R.id.fg_coupon_banner);
        // The banner is shown only for the "unused" state; a null state would throw here.
        if (couponState.equals("unused")) {
            fg_coupon_banner.setVisibility(View.VISIBLE);
        } else {
            fg_coupon_banner.setVisibility(View.GONE);
        }
        fg_coupon_banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                judgeStroeJump();
            }
        });
        fg_coupon_rv = mContentView.findViewById(R.id.fg_coupon_rv);
        fg_coupon_rv.setLayoutManager(new LinearLayoutManager(context));
        adapter = new CouponAdapter(new JSONArray(), context);
        fg_coupon_rv.setAdapter(adapter);
        fg_coupon_rv.setOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                // Skips a second page request while one is still pending, so a fast fling cannot
                // fetch the same page twice.
                if (!isLoadEnd) {
                    return;
                }
                // Loads more only while pages remain. For example, with pages = 3 and current = 2,
                // page 3 is requested; with current = 3 nothing happens.
                if (current < pages) {
                    fg_coupon_load_more.setVisibility(View.VISIBLE);
                    current++;
                    getCoupon();
                }
            }
        });
        // Looked up after the scroll listener is attached, which works because onBottom only reads
        // the field when it fires later.
        fg_coupon_load_more = mContentView.findViewById(R.id.fg_coupon_load_more);
        fg_coupon_null_view = mContentView.findViewById(R.id.fg_coupon_null_view);
        mContentView.findViewById(R.id.fg_coupon_null_view_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNullView();
            }
        });
    }


    /**
     * Description:没有货站时提示创建，否则分享货站
     */
    private void showNullView() {
        // With no stored shop id, a dialog offers to create a store; otherwise the share data is
        // fetched.
        if (PyUtils.isEmpty(PersonalPreferences.getShopID())){
            TwoButtonDialogBuilder builder = new TwoButtonDialogBuilder(context);
            builder.title("创建货站")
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
            // A loading overlay is shown here, and each callback in getStoreShareData stops it.
            Loader.showLoading(context, context.getApplication());
            getStoreShareData();
        }
    }

    private void getStoreShareData() {
        RequestCenter.getStoreShareData(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                JSONObject json = JSONObject.parseObject(responseObj.toString());
                // A missing or empty data field ends with a toast, and no share view is opened.
                if (PyUtils.isEmpty(json.getString("data"))){
                    ToastUtil.showToast(context, "data = null");
                    return;
                }
                // Stored in the field because shareStore reads its input from shareData rather
                // than taking a parameter.
                CouponFragment.this.shareData = json.getJSONObject("data");
                shareStore();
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
     * Set only by the getStoreShareData success callback, just before shareStore runs.
     */
    private JSONObject shareData;
    private void shareStore() {
        String storeName = shareData.getString("storeName");
        int projectSum = 0;
        // Empty counts stay 0 instead of calling getInteger on them, so a store without projects
        // takes the shorter text below.
        if (!PyUtils.isEmpty(shareData.getString("projectSum"))) {
            projectSum = shareData.getInteger("projectSum");
        }
        int lineSum = 0;
        if (!PyUtils.isEmpty(shareData.getString("lineSum"))) {
            lineSum = shareData.getInteger("lineSum");
        }
        // Removes a trailing two-character suffix so that it is not doubled when the next line
        // appends it. For example, a name ending in that suffix is cut by two characters and then
        // gets the suffix back once.
        if (storeName.endsWith("货站")) {
            storeName = storeName.substring(0, storeName.length() - 2);
        }
        storeName += "货站，";
        // The project and line counts are mentioned only when projectSum is positive; lineSum
        // alone never selects the longer text.
        if (projectSum > 0) {
            storeName += projectSum + "个项目" + lineSum + "条线路，为司机" +
                    "提供稳定货源、欢迎签约合作！";
        } else {
            storeName += "为司机" +
                    "提供稳定货源、欢迎签约合作！";
        }
        String userId = PersonalPreferences.getUserID();
        String invitCode = PersonalPreferences.getInvitCode();
        // The share link carries the stored user id and invitation code as query parameters.
        StoreShareView storeShareView = new StoreShareView(context, storeName,"开线上货站、建粉丝车队，每位货主都拥有一个自己的找车小平台！","https://share.example/owner?userId=" + userId + "&invitCode=" + invitCode);
        storeShareView.show();
    }

    /**
     * 拉取优惠券
     */
    private void getCoupon() {
        // Marks a request in flight. Every callback path clears the flag through onLoadEnd.
        isLoadEnd = false;
        // Captures the page this request is for, so its reply can be compared with current when it
        // arrives.
        final int requestPage = current;
        RequestCenter.getCoupon(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                if (requestPage != current) {
                    return;
                }
                JSONObject json = JSONObject.parseObject(responseObj.toString());
                // A reply without data counts as a failure, so onLoadEnd rolls a later page back
                // for retry.
                if (PyUtils.isEmpty(json.getString("data"))){
                    onLoadEnd(false);
                    ToastUtil.showToast(context, "data null");
                    return;
                }
                // Refreshes the page total on every reply, so onBottom bounds later requests by
                // the server's latest count.
                pages = json.getJSONObject("data").getInteger("pages");
                // Page 1 replaces the list, which is how a refresh discards earlier pages.
                if (current == 1){
                    couponDatas = json.getJSONObject("data").getJSONArray("records");
                }else {
                    couponDatas.addAll(json.getJSONObject("data").getJSONArray("records"));
                }
                adapter.setDatas(couponDatas);
                // The empty view is shown only when the list as a whole is empty, not when a later
                // page adds no rows.
                if (couponDatas.size() > 0){
                    fg_coupon_null_view.setVisibility(View.GONE);
                    fg_coupon_rv.setVisibility(View.VISIBLE);
                }else {
                    fg_coupon_null_view.setVisibility(View.VISIBLE);
                    fg_coupon_rv.setVisibility(View.GONE);
                }
                onLoadEnd(true);
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                onLoadEnd(false);
                ToastUtil.showToast(context, failuer.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                onLoadEnd(false);
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        },current + "",couponState);
    }

    @Override
    public void onRefresh() {
        // Resets to page 1 so the reply replaces the list. A reply for a later page still in
        // flight no longer matches current and is dropped in getCoupon.
        current = 1;
        getCoupon();
    }

    /**
     * Description:判断是否有货站，有则跳转邀请司机
     */
    private void judgeStroeJump() {
        // Shows a loading overlay that every callback below stops before doing anything else.
        Loader.showLoading(context, context.getApplication());
        RequestCenter.getStoreInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                JSONObject json= JSONObject.parseObject(responseObj.toString());
                // An empty store name in the reply means no store exists yet, so a toast asks the
                // user to create one first.
                if (PyUtils.isEmpty(json.getJSONObject("data").getString("storeName"))) {//没有货站
                    ToastUtil.showToast(context,"请先创建货站");
                }else {
                    context.startActivity(new Intent(context, InvitingDriversActivity.class));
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

    /**
     * Description:加载完成的处理
     */
    private void onLoadEnd(boolean isSuccess){
        // Ends the pull-to-refresh spinner whether the load started from a pull, from onCreateView
        // or from load-more.
        if (fg_coupon_sr.isRefreshing()){
            fg_coupon_sr.setRefreshing(false);
        }
        isLoadEnd = true;
        // A failed later page steps current back so the next scroll to the bottom requests it
        // again. For example, a failed page 3 leaves current at 2, and the next onBottom asks for
        // 3 once more. Page 1 is never decremented.
        if (!isSuccess && current > 1){
            current--;
        }
        // Hides the load-more footer that onBottom showed before the request.
        fg_coupon_load_more.setVisibility(View.GONE);
    }
}
