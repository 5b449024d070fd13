/*
 * Shows a paged list of invited fans in a pull-to-refresh RecyclerView, fetched through
 * RequestCenter.fansList with shopFanType "invited". onRefresh resets to page 1 and calls
 * fansList. The scroll listener's onBottom moves current forward and fetches the next page, but
 * only when the previous load has finished and more pages remain. Each applied response replaces
 * datas (page 1) or appends to it, then onLoadEnd stops the spinner, re-arms loading and, on
 * failure, steps current back. requestSeq tags each request so only the newest response is
 * applied.
 */
package com.cydavel.personal.view.fragment.fans;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.http.request.RequestParams;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.adapter.HasInvitationAdapter;
import com.cydavel.personal.base.BaseFragment;
import com.cydavel.personal.listener.OnRcvScrollListener;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.view.fragment.FansFragment;
import com.cydavel.personal.widget.PersonalDialogs;

public class HasInvitationFansFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private View mContentView;
    private SwipeRefreshLayout fg_has_invitation_fans_sr;
    private RecyclerView fg_has_invitation_fans_rv;
    private LinearLayout fg_has_invitation_fans_load_more,fg_current_fans_null_view;
    private HasInvitationAdapter hasInvitationAdapter;
    private JSONArray datas;
    /**
     * Must be set through setFansFragment before the empty-state button is tapped, because the
     * click handler calls it directly.
     */
    private FansFragment fansFragment;
    public void setFansFragment(FansFragment fansFragment) {
        this.fansFragment = fansFragment;
    }
    /**
     * Sent as carTypeName and jionTime; nothing in this class assigns them, so every request sends
     * empty strings.
     */
    private String carType = "";
    private String time = "";
    /**
     * pages is the total page count from the last successful response, 0 until then, so onBottom
     * does nothing before the first load. current is the 1-based page shown or being requested.
     */
    private int pages,current = 1;
    /**
     * False while a request is in flight, so reaching the bottom cannot start a second page load;
     * onLoadEnd sets it back to true.
     */
    private boolean isLoadEnd = true;
    /**
     * Incremented once per request. A reply whose captured number no longer matches is stale and
     * dropped without touching any state. For example, a refresh issued while page 3 is loading
     * causes the page-3 reply to be ignored, and the newer request's callback calls onLoadEnd.
     */
    private int requestSeq;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // context is inherited from BaseFragment and used by the layout manager, adapter and
        // toasts, so it must be set before initView.
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragmnet_has_invitation_fans,container,false);
        initView();
        // Starts the initial page-1 load; initView has already switched the spinner on, and
        // onLoadEnd switches it off.
        onRefresh();
        return mContentView;
    }

    private void initView() {
        fg_has_invitation_fans_sr = mContentView.findViewById(R.id.fg_has_invitation_fans_sr);
        fg_has_invitation_fans_sr.setColorSchemeResources(R.color.color7D3DFF, R.color.color7D3DFF);
        fg_has_invitation_fans_sr.setOnRefreshListener(this);
        fg_has_invitation_fans_sr.setRefreshing(true);

        fg_has_invitation_fans_rv = mContentView.findViewById(R.id.fg_has_invitation_fans_rv);
        fg_has_invitation_fans_rv.setLayoutManager(new LinearLayoutManager(context));
        // Starts empty; fansList later hands it the whole accumulated array through setDatas.
        hasInvitationAdapter = new HasInvitationAdapter(new JSONArray(),context);
        fg_has_invitation_fans_rv.setAdapter(hasInvitationAdapter);
        fg_has_invitation_fans_load_more = mContentView.findViewById(R.id.fg_has_invitation_fans_load_more);
        fg_current_fans_null_view = mContentView.findViewById(R.id.fg_current_fans_null_view);

        mContentView.findViewById(R.id.fg_current_fans_null_view_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fansFragment.clickSystemRecomendLayout();
            }
        });

        fg_has_invitation_fans_rv.setOnScrollListener(new OnRcvScrollListener(){
            @Override
            public void onBottom() {
                if(!isLoadEnd){
                    return;
                }
                // Example: with pages=4, current=2 and no load running, the footer shows, current
                // becomes 3 and page 3 is requested. At current=4 nothing happens.
                if(current<pages){
                    fg_has_invitation_fans_load_more.setVisibility(View.VISIBLE);
                    current += 1;
                    fansList();
                }
            }
        });
    }

    private void fansList() {
        // Restored only by onLoadEnd, which every non-stale callback path reaches.
        isLoadEnd = false;
        final int seq = ++requestSeq;
        RequestParams requestParams = new RequestParams();
        requestParams.put("carTypeName",carType);
        requestParams.put("jionTime",time);
        requestParams.put("page",current+"");
        requestParams.put("shopFanType", "invited");
        Log.e(TAG,current+"");
        RequestCenter.fansList(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                if(seq != requestSeq){
                    return;
                }
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                // An empty "data" ends the load as a failure, rolling back the advanced page.
                if(PyUtils.isEmpty(jsonObject.getString("data"))){
                    ToastUtil.showToast(context,"data null");
                    onLoadEnd(false);
                    return;
                }
                pages = jsonObject.getJSONObject("data").getInteger("pages");
                // Page 1 replaces the list and later pages append to it, so datas holds pages
                // 1..current in order.
                if(current==1){
                    datas = jsonObject.getJSONObject("data").getJSONArray("records");
                }else{
                    datas.addAll(jsonObject.getJSONObject("data").getJSONArray("records"));
                }
                hasInvitationAdapter.setDatas(datas);
                // The placeholder shows instead of the list only when the merged result has zero
                // rows.
                if(datas.size()>0){
                    fg_current_fans_null_view.setVisibility(View.GONE);
                    fg_has_invitation_fans_rv.setVisibility(View.VISIBLE);
                }else{
                    fg_current_fans_null_view.setVisibility(View.VISIBLE);
                    fg_has_invitation_fans_rv.setVisibility(View.GONE);
                }
                onLoadEnd(true);
            }

            @Override
            public void onFailure(OkHttpException failuerException) {
                Loader.stopLoading();
                onLoadEnd(false);
                // Rows already loaded stay visible on failure; the placeholder appears only when
                // nothing has been loaded yet.
                if(datas == null || datas.size() == 0){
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

    @Override
    public void onRefresh() {
        current = 1;
        fansList();
    }

    /**
     * On failure, undoes the increment made by onBottom, e.g. current 3 goes back to 2, so the
     * next bottom scroll asks for page 3 again; page 1 stays at 1. The spinner and the load-more
     * footer are hidden in both cases.
     */
    private void onLoadEnd(boolean isSuccess){
        if(fg_has_invitation_fans_sr.isRefreshing()){
            fg_has_invitation_fans_sr.setRefreshing(false);
        }
        isLoadEnd = true;
        if(!isSuccess){
            if(current>1){
                current -= 1;
            }
        }
        fg_has_invitation_fans_load_more.setVisibility(View.GONE);
    }
}
