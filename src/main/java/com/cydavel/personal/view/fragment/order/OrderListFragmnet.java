/*
 * Shows a paged list of orders for one order type in a RecyclerView. Pull-to-refresh reloads page
 * 1, and scrolling to the bottom fetches the next page. Each fetch goes through getOrderList,
 * which stamps the request with a sequence number so that only the newest response updates
 * orderDatas, pages and the views. The fields current, pages, isLoadEnd and requestSeq are shared
 * by the scroll listener, onRefresh and the response callbacks, and onLoadEnd is where a finished
 * request clears the busy state. setOrderType must be called before the view is created, because
 * onCreateView starts the first load.
 */
package com.cydavel.personal.view.fragment.order;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.personal.R;
import com.cydavel.personal.adapter.OrderLiastAdapter;
import com.cydavel.personal.base.BaseFragment;
import com.cydavel.personal.listener.OnRcvScrollListener;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.widget.PersonalDialogs;

public class OrderListFragmnet extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OrderLiastAdapter.OnOrderListListener {

    private View mContentView;
    private TextView order_list_null_view;
    private LinearLayout order_list_load_more;
    private SwipeRefreshLayout order_list_sr;
    private RecyclerView order_list_rv;
    private OrderLiastAdapter adapter;
    private JSONArray orderDatas;
    /**
     * current is the 1-based page last requested, and pages is the total page count from the
     * latest response. isLoadEnd is false while a request is in flight.
     */
    private int orderType,current = 1,pages;
    private boolean isLoadEnd = true;
    /**
     * Incremented for each request. Only the response to the latest request is applied.
     */
    private int requestSeq;

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_order_list,container,false);
        initView();
        // Starts the first load while the refresh spinner that initView switched on is still
        // showing.
        onRefresh();
        return mContentView;
    }
    private void initView() {
        order_list_sr = (SwipeRefreshLayout)mContentView.findViewById(R.id.order_list_sr);
        order_list_sr.setColorSchemeResources(R.color.color7D3DFF,R.color.color7D3DFF);
        order_list_sr.setOnRefreshListener(this);
        order_list_sr.setRefreshing(true);
        order_list_rv = (RecyclerView)mContentView.findViewById(R.id.order_list_rv);
        order_list_rv.setLayoutManager(new LinearLayoutManager(context));
        adapter = new OrderLiastAdapter(new JSONArray(),context);
        adapter.setOnOrderListListener(this);
        order_list_rv.setAdapter(adapter);
        // The listener reads order_list_load_more, which is only assigned a few lines below. This
        // works because onBottom runs only once the list is scrolled, after initView has returned.
        order_list_rv.setOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                // A request is still in flight, so no second page fetch is started.
                if(!isLoadEnd){
                    return;
                }
                // Stops at the last page: with pages 3 and current 3, nothing more is requested.
                if(current < pages){
                    order_list_load_more.setVisibility(View.VISIBLE);
                    current++;
                    getOrderList();
                }
            }
        });
        order_list_load_more = (LinearLayout)mContentView.findViewById(R.id.order_list_load_more);
        order_list_null_view = (TextView)mContentView.findViewById(R.id.order_list_null_view);
    }

    @Override
    public void clickItem(int position) {
        // position indexes orderDatas directly, the same array last passed to adapter.setDatas.
        String jumpType = orderDatas.getJSONObject(position).getString("orderType");
        PersonalDialogs.jumpDetails(orderDatas.getJSONObject(position).getString("orderCode"),jumpType,context);
    }

    @Override
    public void onRefresh() {
        // Refresh does not wait for isLoadEnd. An older request that is still running is made
        // stale by the new sequence number instead.
        current = 1;
        getOrderList();
    }

    private void getOrderList(){
        isLoadEnd = false;
        // Example: page 2 is in flight as seq 5 and the user pulls to refresh, which gives seq 6.
        // The page-2 response then fails the check below and is dropped.
        final int seq = ++requestSeq;
        RequestCenter.getOrderList(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                if(seq != requestSeq){
                    return;
                }
                JSONObject dataObj = JSONObject.parseObject(responseObj.toString());
                // A missing or empty data field ends here as a failed load.
                if(PyUtils.isEmpty(dataObj.getString("data"))) {
                    ToastUtil.showToast(context,"data null");
                    onLoadEnd(false);
                    return;
                }
                // pages is read from every response, so the bottom-scroll check follows the latest
                // count.
                pages = dataObj.getJSONObject("data").getInteger("pages");
                // Page 1 replaces the list. Later pages are appended to the existing array, which
                // is then set on the adapter again.
                if(current == 1){
                    orderDatas = dataObj.getJSONObject("data").getJSONArray("records");
                }else {
                    orderDatas.addAll(dataObj.getJSONObject("data").getJSONArray("records"));
                }
                adapter.setDatas(orderDatas);
                if(orderDatas.size() > 0){
                    order_list_null_view.setVisibility(View.GONE);
                    order_list_rv.setVisibility(View.VISIBLE);
                }else {
                    order_list_null_view.setVisibility(View.VISIBLE);
                    order_list_rv.setVisibility(View.GONE);
                }
                onLoadEnd(true);
            }

            @Override
            public void onFailure(OkHttpException e) {
                if(seq != requestSeq){
                    return;
                }
                onLoadEnd(false);
                ToastUtil.showToast(context,e.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                // The token dialog is shown even for a stale request, but only the latest request
                // clears the busy state.
                if(seq == requestSeq){
                    onLoadEnd(false);
                }
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        },current + "",orderType + "");
    }

    private void onLoadEnd(boolean isSuccess){
        if(order_list_sr.isRefreshing()){
            order_list_sr.setRefreshing(false);
        }
        isLoadEnd = true;
        // 加载失败时回退页码
        if(!isSuccess && current > 1){
            current--;
        }
        order_list_load_more.setVisibility(View.GONE);
    }
}
