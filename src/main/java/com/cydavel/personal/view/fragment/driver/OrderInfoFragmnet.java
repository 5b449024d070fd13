/*
 * Shows a paged list of a driver's orders, using the id from setDriverId. Pull-to-refresh and the
 * first view creation load page 1, which replaces the list. Reaching the bottom asks for the next
 * page, which is appended, but only when no load is in flight and pages remain. Every request
 * carries a sequence number, so replies from older requests are dropped. Each reply that is kept
 * ends in onLoadEnd, which stops the spinner, hides the footer, reopens loading, and rolls the
 * page back on failure.
 */
package com.cydavel.personal.view.fragment.driver;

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
import com.cydavel.personal.adapter.DriverInfoOrderAdapter;
import com.cydavel.personal.base.BaseFragment;
import com.cydavel.personal.listener.OnRcvScrollListener;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.widget.PersonalDialogs;

public class OrderInfoFragmnet extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private View mContentView;
    private String driverId;
    /**
     * Null until the first successful reply arrives. Page 1 replaces the array, and later pages
     * are added to this same array.
     */
    private JSONArray orderDatas;
    private SwipeRefreshLayout fg_driver_order_sr;
    private RecyclerView fg_driver_order_rv;
    private  LinearLayout fg_driver_order_load_more;
    private TextView fg_driver_order_null_view;
    private DriverInfoOrderAdapter adapter;

    /**
     * 前端展示当前页
     */
    private int current = 1;
    /**
     * 接口获取页数
     */
    private int pages ;
    /**
     * Set false while a request is in flight, so onBottom ignores scrolls during that time.
     * onRefresh does not check this flag.
     */
    private boolean isLoadEnd = true;
    /**
     * Number of the latest request; responses from earlier requests are ignored.
     */
    private int requestSeq;

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_driver_order, container, false);
        initView();
        // The initial load runs on each view creation, while the spinner turned on in initView is
        // showing.
        onRefresh();
        return mContentView;
    }

    private void initView() {
        fg_driver_order_sr = mContentView.findViewById(R.id.fg_driver_order_sr);
        fg_driver_order_sr.setColorSchemeResources(R.color.color7D3DFF,R.color.color7D3DFF);
        fg_driver_order_sr.setOnRefreshListener(this);
        fg_driver_order_sr.setRefreshing(true);
        fg_driver_order_rv = mContentView.findViewById(R.id.fg_driver_order_rv);
        fg_driver_order_load_more = mContentView.findViewById(R.id.fg_driver_order_load_more);
        fg_driver_order_null_view = mContentView.findViewById(R.id.fg_driver_order_null_view);
        fg_driver_order_rv.setLayoutManager(new LinearLayoutManager(context));
        // The adapter starts with the current list, which is null on first creation. Each kept
        // reply passes the new list to the adapter through setDatas.
        adapter = new DriverInfoOrderAdapter(orderDatas, context);
        fg_driver_order_rv.setAdapter(adapter);
        fg_driver_order_rv.setOnScrollListener(new OnRcvScrollListener(){
            @Override
            public void onBottom() {
                if(!isLoadEnd){
                    return;
                }
                // Stops at the last page: with pages 3 and current 3, no request is made.
                if(current<pages){
                    fg_driver_order_load_more.setVisibility(View.VISIBLE);
                    current++;
                    driverOrder();
                }
            }
        });
    }

    private void driverOrder() {
        isLoadEnd = false;
        // A newer call makes older callbacks do nothing. For example, if a page-2 load is sent as
        // seq 4 and a refresh then sends seq 5, the reply to seq 4 is ignored.
        final int seq = ++requestSeq;
        RequestCenter.driverOrder(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                if(seq!=requestSeq){
                    return;
                }
                JSONObject result = JSONObject.parseObject(responseObj.toString());
                // An empty data field is handled as a failure, so any page advance is undone.
                if(PyUtils.isEmpty(result.getString("data"))){
                    ToastUtil.showToast(context,"data null");
                    onLoadEnd(false);
                    return;
                }
                pages = result.getJSONObject("data").getInteger("pages");
                // Page 1 replaces the list, so a refresh drops the old rows. Later pages are
                // appended in place with addAll.
                if(current==1){
                    orderDatas = result.getJSONObject("data").getJSONArray("records");
                }else{
                    orderDatas.addAll(result.getJSONObject("data").getJSONArray("records"));
                }
                adapter.setDatas(orderDatas);
                // The list shows when it has rows, and the empty-state view shows when it has
                // none.
                if(orderDatas.size()>0){
                    fg_driver_order_rv.setVisibility(View.VISIBLE);
                    fg_driver_order_null_view.setVisibility(View.GONE);
                }else{
                    fg_driver_order_rv.setVisibility(View.GONE);
                    fg_driver_order_null_view.setVisibility(View.VISIBLE);
                }
                onLoadEnd(true);
            }

            @Override
            public void onFailure(OkHttpException okHttpError) {
                if(seq!=requestSeq){
                    return;
                }
                onLoadEnd(false);
                ToastUtil.showToast(context,okHttpError.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                if(seq!=requestSeq){
                    return;
                }
                onLoadEnd(false);
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        },driverId,""+current);
    }

    @Override
    public void onRefresh() {
        // The page resets before the request, so the reply takes the replace branch.
        current = 1;
        driverOrder();
    }

    /**
     * state is true on success and false on any failure path.
     */
    private void onLoadEnd(boolean state){
        if(fg_driver_order_sr.isRefreshing()){
            fg_driver_order_sr.setRefreshing(false);
        }
        isLoadEnd = true;
        // After a failed load-more, the page is lowered back. For example, if page 2 fails,
        // current goes back to 1, and the next bottom reach asks for page 2 again. Page 1 is never
        // lowered.
        if(!state && current>1){
            current--;
        }
        // The load-more footer is hidden after every reply, whatever the outcome.
        fg_driver_order_load_more.setVisibility(View.GONE);
    }
}
