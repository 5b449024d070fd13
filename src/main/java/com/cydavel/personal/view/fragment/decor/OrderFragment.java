/*
 * Loads orders through RequestCenter.shopOrder, passing "1" as its second argument, and lists them
 * in a RecyclerView that does not scroll by itself. An empty-state label replaces the list when
 * there are no records. onCreateView sets up the views and adapter first, because the request
 * callbacks use them. The orders are read from a nested "data.records" array and handed to the
 * adapter unchanged. The failure and token-invalid callbacks stop the shared loading indicator.
 */
package com.cydavel.personal.view.fragment.decor;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.adapter.StoreDecorOrderAdapter;
import com.cydavel.personal.base.BaseFragment;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.widget.PersonalDialogs;

public class OrderFragment extends BaseFragment
{
    private View mContentView;
    private TextView fg_decor_order_null_view;
    private RecyclerView fg_decor_order_rv;
    /**
     * Null until the first successful response; each response replaces it with the "records" array
     * or with a new empty array.
     */
    private JSONArray orders;
    private StoreDecorOrderAdapter orderAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        this.context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_decor_order, container, false);
        initView();
        // initView has already created the adapter and views that the success callback writes to.
        getShopOrder();
        return mContentView;
    }

    private void initView()
    {
        fg_decor_order_null_view = (TextView) mContentView.findViewById(R.id.fg_decor_order_null_view);
        fg_decor_order_rv = (RecyclerView) mContentView.findViewById(R.id.fg_decor_order_rv);
        nestedProblem(fg_decor_order_rv);
        // orders is still null when the adapter is created; the records arrive later through
        // setDatas.
        orderAdapter = new StoreDecorOrderAdapter(orders, context);
        fg_decor_order_rv.setAdapter(orderAdapter);
    }

    private void getShopOrder()
    {
        RequestCenter.shopOrder(new DisposeDataListener()
        {
            @Override
            public void onSuccess(Object responseObj)
            {
                // The response is converted to a string and reparsed as JSON before "data" is
                // read.
                JSONObject response = JSONObject.parseObject(responseObj.toString());
                // Two levels are checked: empty "data" or empty "data.records" both give an empty
                // array. E.g. {"data":{"records":[]}} and {"data":""} both end up showing the
                // empty label.
                if (PyUtils.isEmpty(response.getString("data")))
                {
                    orders = new JSONArray();
                } else
                {
                    JSONObject data = response.getJSONObject("data");
                    if(PyUtils.isEmpty(data.getString("records"))){
                        orders = new JSONArray();
                    }else{
                        // The records array is passed to the adapter as-is, with no extra fields
                        // added.
                        orders = data.getJSONArray("records");
                    }
                }
                orderAdapter.setDatas(orders);
                // A size of 0 shows the empty label and hides the list; otherwise the list is
                // shown.
                if (orders.size() > 0)
                {
                    fg_decor_order_null_view.setVisibility(View.GONE);
                    fg_decor_order_rv.setVisibility(View.VISIBLE);
                } else
                {
                    fg_decor_order_null_view.setVisibility(View.VISIBLE);
                    fg_decor_order_rv.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(OkHttpException reasonObj)
            {
                Loader.stopLoading();
                // The exception's message is shown as a toast after the loader stops.
                ToastUtil.showToast(context, reasonObj.getEmsg().toString());
            }

            @Override
            public void onTokenInvald()
            {
                Loader.stopLoading();
                // An invalid token opens the shared token-invalid dialog.
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        },"1");
    }

    /**
     * 禁用nestedScrollView时候item焦点问题
     */
    private void nestedProblem(RecyclerView recyclerView)
    {
        // Vertical scrolling is always refused by this layout manager, so the list itself never
        // scrolls.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context)
        {
            @Override
            public boolean canScrollVertically()
            {
                // 直接禁止垂直滑动
                return false;
            }
        };
        recyclerView.setLayoutManager(mLayoutManager);
        // Nested scrolling and focus are turned off so an outer scroll container handles scrolling
        // and the list does not take focus. The size is declared fixed, independent of the
        // adapter's contents.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(false);
    }
}
