/*
 * Shows the user's profile page: a header with avatar, nickname and phone, coupon and bank card
 * counts, and buttons that open other screens. On creation and on each pull-to-refresh it fires
 * three independent requests: user audit info, the bank card list and coupons. The user-info
 * response first writes preferences, and setUserInfo then reads the header values back from those
 * preferences, so cached values are shown when fields are missing. Only the user-info callbacks
 * end the refresh spinner. The bank and coupon callbacks just fill their counts. The store button
 * asks the server which store screen to open.
 */
package com.cydavel.personal.view.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.CircleImageView;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseFragment;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.personal.view.activity.KeFuActivity;
import com.cydavel.personal.view.activity.WebActivity;
import com.cydavel.personal.view.activity.account.AccountSecurityActivity;
import com.cydavel.personal.view.activity.account.BankCardActivity;
import com.cydavel.personal.view.activity.coupon.CouponActivity;
import com.cydavel.personal.view.activity.earn.EarningCenterActivity;
import com.cydavel.personal.view.activity.order.OrderListActivity;
import com.cydavel.personal.view.activity.store.NewCreateStoreActivity;
import com.cydavel.personal.view.activity.store.StoreManagementActivity;
import com.cydavel.personal.view.activity.user.SetActivity;
import com.cydavel.personal.view.activity.user.UserAuditActivity;
import com.cydavel.personal.view.activity.user.UserInfoActivity;
import com.cydavel.personal.widget.PersonalDialogs;
import com.squareup.picasso.Picasso;

/**
 * The fragment handles every clickable row itself through a single switch on the view id.
 */
public class MeFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    //View
    private View mContentView;
    private SwipeRefreshLayout fg_me_sr;
    private RelativeLayout fg_me_content_layout;
    private CircleImageView fg_me_head_img;
    private TextView fg_me_nike_name;
    private TextView fg_me_mobile;
    private TextView fg_me_coupon_num;
    /**
     * Shows the number of entries in the bank list response.
     */
    private TextView fg_me_bank_count;

    //Object
    private JSONObject userInfo;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Assigned before initView and before the requests, because the callbacks and intents use
        // it.
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_me, container, false);
        initView();
        onRefresh();
        return mContentView;
    }

    @SuppressLint("SetTextI18n")
    private void initView() {
        fg_me_sr = mContentView.findViewById(R.id.fg_me_sr);
        fg_me_sr.setColorSchemeResources(
                R.color.color7D3DFF,
                R.color.color7D3DFF);
        fg_me_sr.setOnRefreshListener(this);
        fg_me_sr.setRefreshing(true);
        fg_me_content_layout = mContentView.findViewById(R.id.fg_me_content_layout);
        //基本信息
        mContentView.findViewById(R.id.fg_me_info_layout).setOnClickListener(this);
        fg_me_head_img = mContentView.findViewById(R.id.fg_me_head_img);
        fg_me_nike_name = mContentView.findViewById(R.id.fg_me_nike_name);
        fg_me_mobile = mContentView.findViewById(R.id.fg_me_mobile);
        mContentView.findViewById(R.id.fg_me_set).setOnClickListener(this);
        //money
        fg_me_coupon_num = mContentView.findViewById(R.id.fg_me_coupon_num);
        fg_me_bank_count = mContentView.findViewById(R.id.fg_me_bank_count);
        mContentView.findViewById(R.id.fg_me_coupon).setOnClickListener(this);
        mContentView.findViewById(R.id.fg_me_bank).setOnClickListener(this);
        mContentView.findViewById(R.id.fg_me_fund).setOnClickListener(this);
        //全部订单
        mContentView.findViewById(R.id.fg_me_all_order).setOnClickListener(this);
        //状态订单
        mContentView.findViewById(R.id.fg_me_wait_order).setOnClickListener(this);
        mContentView.findViewById(R.id.fg_me_ongoing_order).setOnClickListener(this);
        mContentView.findViewById(R.id.fg_me_complete_order).setOnClickListener(this);
        mContentView.findViewById(R.id.fg_me_cancel_order).setOnClickListener(this);
        //mine
        mContentView.findViewById(R.id.fg_me_audit).setOnClickListener(this);
        mContentView.findViewById(R.id.fg_me_account).setOnClickListener(this);
        mContentView.findViewById(R.id.fg_me_invoice).setOnClickListener(this);
        mContentView.findViewById(R.id.fg_me_store).setOnClickListener(this);
        mContentView.findViewById(R.id.fg_me_career).setOnClickListener(this);
        mContentView.findViewById(R.id.fg_me_kefu).setOnClickListener(this);
    }

    //设置用户信息
    public void setUserInfo() {
        // Each header view is updated only when its preference value is non-empty, so a blank
        // value leaves the text already displayed.
        if (!PyUtils.isEmpty(PersonalPreferences.getHeadImage())) {
            Picasso.with(context).load(PersonalPreferences.getHeadImage()).into(fg_me_head_img);
        }
        if (!PyUtils.isEmpty(PersonalPreferences.getNikeName())) {
            fg_me_nike_name.setText(PersonalPreferences.getNikeName());
        }
        if (!PyUtils.isEmpty(PersonalPreferences.getUserPhone())) {
            fg_me_mobile.setText(PersonalPreferences.getUserPhone());
        }
        // The content stays hidden until a user-info request has succeeded at least once.
        fg_me_content_layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //基本信息
            case R.id.fg_me_info_layout:
                // Uses request code 10001, which onActivityResult checks before reloading.
                startActivityForResult(new Intent(context, UserInfoActivity.class), 10001);
                break;
            case R.id.fg_me_set:
                startActivity(new Intent(context, SetActivity.class));
                break;
            //money
            case R.id.fg_me_coupon:
                startActivity(new Intent(context, CouponActivity.class));
                break;
            case R.id.fg_me_bank:
                startActivity(new Intent(context, BankCardActivity.class));
                break;
            case R.id.fg_me_fund:
                startActivity(new Intent(context, EarningCenterActivity.class));
                break;
            //全部订单
            case R.id.fg_me_all_order:
                // Each order button opens the same list screen and passes an "index" extra. This
                // one passes 0, the others pass 1, 2, 3 and 6.
                startActivity(new Intent(context, OrderListActivity.class).putExtra("index", 0));
                break;
            //状态订单
            case R.id.fg_me_wait_order:
                startActivity(new Intent(context, OrderListActivity.class).putExtra("index", 1));
                break;
            case R.id.fg_me_ongoing_order:
                startActivity(new Intent(context, OrderListActivity.class).putExtra("index", 2));
                break;
            case R.id.fg_me_complete_order:
                startActivity(new Intent(context, OrderListActivity.class).putExtra("index", 3));
                break;
            case R.id.fg_me_cancel_order:
                startActivity(new Intent(context, OrderListActivity.class).putExtra("index", 6));
                break;
            //mine
            case R.id.fg_me_audit:
                startActivity(new Intent(context, UserAuditActivity.class));
                break;
            case R.id.fg_me_account:
                startActivity(new Intent(context, AccountSecurityActivity.class));
                break;
            case R.id.fg_me_invoice:
                ToastUtil.showToast(context, "没做");
                break;
            case R.id.fg_me_store:
                // Opens no screen directly. The choice waits on a store-info request.
                judgeStroeJump();
                break;
            case R.id.fg_me_career:
                // Opens the generic web screen, passing its title and url as extras.
                startActivity(new Intent(context, WebActivity.class).putExtra("title", "事业评估").putExtra("url", "https://p.example/cause"));
                break;
            case R.id.fg_me_kefu:
                startActivity(new Intent(context, KeFuActivity.class));
                break;
            default:
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reload happens only when the request code is 10001 and the result code is 10002. Any
        // other result leaves the page as it is.
        if (requestCode == 10001) {
            if (resultCode == 10002) {
                onRefresh();
            }
        }
    }

    //获取使用信息
    public void getUserInfo() {
        RequestCenter.getUserAuditInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject data = JSONObject.parseObject(responseObj.toString());
                // An empty "data" value shows a toast, shows the cached values and ends the
                // refresh without writing preferences.
                if (PyUtils.isEmpty(data.getString("data"))) {
                    ToastUtil.showToast(context, "用户认证信息 null");
                    setUserInfo();
                    onLoadEnd();
                    return;
                }
                // From here on, "data" is treated as an object, and each field below is copied
                // into preferences only when it is non-empty.
                userInfo = data.getJSONObject("data");
                if (!PyUtils.isEmpty(userInfo.getString("status"))) {
                    // The status is checked as a string, then stored as an integer.
                    PersonalPreferences.setAudit(userInfo.getInteger("status"));
                }
                if (!PyUtils.isEmpty(userInfo.getString("headImageUrl"))) {
                    PersonalPreferences.setHeadImage(userInfo.getString("headImageUrl"));
                }
                if (!PyUtils.isEmpty(userInfo.getString("nickname"))) {
                    PersonalPreferences.setNikeName(userInfo.getString("nickname"));
                }
                // Refreshes the header from the preferences just updated.
                setUserInfo();
                onLoadEnd();
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                // On failure the error text is shown and the spinner ends. The header keeps
                // whatever it displayed before.
                Loader.stopLoading();
                ToastUtil.showToast(context, failuer.getEmsg().toString());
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

    @Override
    public void onRefresh() {
        // The three requests are sent back to back without waiting on each other, so their
        // callbacks can arrive in any order.
        getUserInfo();
        bankCarList();
        getCoupon();
    }

    private void onLoadEnd() {
        // Clears the spinner only if it is showing. Only the user-info callbacks call this.
        if (fg_me_sr.isRefreshing()) fg_me_sr.setRefreshing(false);
    }

    //用户优惠券-全部
    @SuppressLint("SetTextI18n")
    private void getCoupon() {
        RequestCenter.getCoupon(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject data = JSONObject.parseObject(responseObj.toString());
                // An empty "data" value shows a coupon count of 0.
                if (PyUtils.isEmpty(data.getString("data"))) {
                    //无
                    fg_me_coupon_num.setText("0");
                } else {
                    //有可用
                    fg_me_coupon_num.setText(data.getJSONObject("data").getString("total"));
                }
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                //异常
                fg_me_coupon_num.setText("0");
            }

            @Override
            public void onTokenInvald() {
                // Both failure paths show 0 and no message.
                fg_me_coupon_num.setText("0");
            }
        }, "1", "unused");
    }

    //我的银行卡列表
    @SuppressLint("SetTextI18n")
    private void bankCarList() {
        RequestCenter.bankList(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // Unlike the coupon callbacks, the bank callbacks stop the loader and report
                // errors.
                Loader.stopLoading();
                JSONObject data = JSONObject.parseObject(responseObj.toString());
                if (PyUtils.isEmpty(data.getString("data"))) {
                    //无
                    fg_me_bank_count.setText("0");
                } else {
                    //有数据
                    fg_me_bank_count.setText(data.getJSONArray("data").size() + "");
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

    //判断跳转storeActivity
    private void judgeStroeJump() {
        // A loading overlay covers the screen until a callback stops it. Each of the three paths
        // below stops it first.
        Loader.showLoading(context, context.getApplication());
        RequestCenter.getStoreInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                JSONObject data = jsonObject.getJSONObject("data");
                // An empty storeName opens the store creation screen. Any non-empty name opens
                // store management.
                if (PyUtils.isEmpty(data.getString("storeName"))) {
                    // Starts the activity from the host activity's context, not from the fragment.
                    context.startActivity(new Intent(context, NewCreateStoreActivity.class));
                } else {
                    context.startActivity(new Intent(context, StoreManagementActivity.class));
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
}
