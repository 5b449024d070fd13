/*
 * Lets the user pick one coupon from a server-fetched list and hands it back to the calling
 * screen. onCreate sets up the RecyclerView with an empty adapter, then requests the list. The
 * response fills couponDatas, feeds the adapter and toggles between the list and an empty-state
 * text. A tapped row's fields are packed into a result Intent, and the screen closes.
 */
package com.cydavel.personal.view.activity.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.personal.R;
import com.cydavel.personal.adapter.CouponAdapter;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.widget.PersonalDialogs;

/**
 * 选择优惠券
 */
public class SelectCouponActivity extends BaseActivity implements CouponAdapter.OnCouponAdapterListener {

    private NavigationBarView give_coupon_bar;

    private TextView give_coupon_null_view;

    private RecyclerView give_coupon_rv;
    private CouponAdapter adapter;

    /**
     * Holds the same array given to the adapter, so an adapter position indexes straight into it
     * in clickItem; it is null until the first successful response.
     */
    private JSONArray couponDatas;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_give_coupon);
        initView();
        getGiveCoupon();
    }

    private void initView() {
        give_coupon_bar = findViewById(R.id.give_coupon_bar);
        give_coupon_bar.setTitle("选择优惠券");
        give_coupon_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        give_coupon_null_view = findViewById(R.id.give_coupon_null_view);
        give_coupon_rv = findViewById(R.id.give_coupon_rv);
        give_coupon_rv.setLayoutManager(new LinearLayoutManager(context));
        // Starts with an empty array so the list can be attached before the request returns; rows,
        // and therefore clicks, appear only after setDatas.
        adapter = new CouponAdapter(new JSONArray(), context);
        adapter.setOnCouponAdapterListener(this);
        give_coupon_rv.setAdapter(adapter);
    }


    /**
     * 获取优惠券列表
     */
    private void getGiveCoupon() {
        RequestCenter.getGiveCoupon(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                // A missing or empty "data" becomes an empty array, which keeps the size check
                // below and the adapter away from a null value.
                if (PyUtils.isEmpty(jsonObject.getString("data"))) {
                    couponDatas = new JSONArray();
                } else {
                    couponDatas = jsonObject.getJSONArray("data");
                }
                adapter.setDatas(couponDatas);
                if (couponDatas.size() > 0) {
                    give_coupon_null_view.setVisibility(View.GONE);
                    give_coupon_rv.setVisibility(View.VISIBLE);
                } else {
                    give_coupon_null_view.setVisibility(View.VISIBLE);
                    give_coupon_rv.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                ToastUtil.showToast(context, failuer.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        });
    }

    @Override
    public void clickItem(int position) {
        Intent intent = new Intent();
        // Copies couponId, couponName and couponType as strings, plus couponAmount as a double
        // under the key couponPrice, all from the tapped row.
        intent.putExtra("couponId", couponDatas.getJSONObject(position).getString("couponId"));
        intent.putExtra("couponName", couponDatas.getJSONObject(position).getString("couponName"));
        intent.putExtra("couponPrice", couponDatas.getJSONObject(position).getDoubleValue("couponAmount"));
        intent.putExtra("couponType", couponDatas.getJSONObject(position).getString("couponType"));
        // The caller receives result code 10002 together with these extras; finishing right after
        // returns them.
        setResult(10002, intent);
        finish();
    }
}
