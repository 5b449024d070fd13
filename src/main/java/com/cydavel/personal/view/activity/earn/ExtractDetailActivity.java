/*
 * Lists the user's withdrawal records page by page, with pull-to-refresh and load-more on scroll.
 * onRefresh resets to page 1, and a scroll to the bottom asks for the next page while pages allows
 * it. Both paths go through extractDetail, which sends current as the page number and then
 * replaces the list for page 1 or appends to it otherwise. onLoadEnd closes every request outcome:
 * it clears the spinner and the load-more footer, marks loading as done and rolls back the page
 * number on failure. isLoadEnd guards against overlapping load-more requests.
 */
package com.cydavel.personal.view.activity.earn;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.personal.R;
import com.cydavel.personal.adapter.ExtractDetailAdapter;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.listener.OnRcvScrollListener;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.widget.PersonalDialogs;

public class ExtractDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{

    private NavigationBarView extract_detail_bar;

    private SwipeRefreshLayout extract_detail_sr;
    private RecyclerView extract_detail_rv;
    private LinearLayout extract_detail_load_more;
    private RelativeLayout extract_detail_null_view;

    /**
     * A 1-based page number, sent to the server as a string.
     */
    private int current = 1;
    private ExtractDetailAdapter adapter;
    /**
     * Stays null until the first successful response. Page 1 replaces it, and later pages are
     * appended to it.
     */
    private JSONArray datas;
    /**
     * The total page count reported by the server. It stays 0 before the first response, so
     * onBottom cannot load more until then.
     */
    private int pages ;
    //是否加载结束
    private boolean isLoadEnd = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extract_detail);
        initView();
        onRefresh();
    }

    private void initView() {
        extract_detail_bar = findViewById(R.id.extract_detail_bar);
        extract_detail_bar.setTitle("提现明细");
        extract_detail_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        extract_detail_sr = findViewById(R.id.extract_detail_sr);
        extract_detail_sr.setColorSchemeResources(R.color.color7D3DFF, R.color.color7D3DFF);
        extract_detail_sr.setOnRefreshListener(this);
        // The spinner is turned on by hand because onCreate calls onRefresh directly rather than
        // through a pull. onLoadEnd turns it off.
        extract_detail_sr.setRefreshing(true);

        //提现记录列表
        extract_detail_rv = findViewById(R.id.extract_detail_rv);
        extract_detail_rv.setLayoutManager(new LinearLayoutManager(context));
        // The adapter is built with datas still null and receives the real list later through
        // setDatas.
        adapter = new ExtractDetailAdapter(datas,context);
        extract_detail_rv.setAdapter(adapter);
        extract_detail_rv.setOnScrollListener(new OnRcvScrollListener(){
            @Override
            public void onBottom() {
                // Bottom hits are ignored while a request is in flight, which isLoadEnd tracks.
                if(!isLoadEnd){
                    return;
                }
                // For example, with current 2 and pages 3, page 3 is requested. Once current
                // reaches 3, further scrolls do nothing.
                if(current < pages){
                    extract_detail_load_more.setVisibility(View.VISIBLE);
                    current ++;
                    extractDetail();
                }
            }
        });
        extract_detail_null_view = findViewById(R.id.extract_detail_null_view);
        extract_detail_load_more = findViewById(R.id.extract_detail_load_more);
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes the success callback replace the list instead of appending to it.
        current = 1;
        extractDetail();
    }

    private void extractDetail(){
        // Cleared here and set again only in onLoadEnd, which blocks load-more while this request
        // runs.
        isLoadEnd = false;
        final int page = current;
        RequestCenter.extractDetail(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                if(page != current){
                    return;
                }
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                if(PyUtils.isEmpty(jsonObject.getString("data"))){
                    ToastUtil.showToast(context,"data null");
                    onLoadEnd(false);
                    return;
                }
                pages = jsonObject.getJSONObject("data").getInteger("pages");

                // Whether to replace or append depends on current, which was set before the
                // request was sent.
                if(current == 1){
                    datas = jsonObject.getJSONObject("data").getJSONArray("records");
                }else{
                    datas.addAll(jsonObject.getJSONObject("data").getJSONArray("records"));
                }

                adapter.setDatas(datas);

                // An empty list hides the RecyclerView and shows the empty view, and vice versa.
                if(datas.size() > 0){
                    extract_detail_rv.setVisibility(View.VISIBLE);
                    extract_detail_null_view.setVisibility(View.GONE);
                }else{
                    extract_detail_rv.setVisibility(View.GONE);
                    extract_detail_null_view.setVisibility(View.VISIBLE);
                }

                onLoadEnd(true);
            }

            @Override
            public void onFailure(OkHttpException failuerException) {
                // On failure the footer and spinner are cleared, and the page number is rolled
                // back.
                onLoadEnd(false);
                ToastUtil.showToast(context,failuerException.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                onLoadEnd(false);
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        },current + "");
    }

    private void onLoadEnd(boolean isSuccess){
        if(extract_detail_sr.isRefreshing()){
            extract_detail_sr.setRefreshing(false);
        }
        isLoadEnd = true;
        if(!isSuccess){
            // Undoes the increment from onBottom, so a failed load of page 3 leaves current at 2
            // and the next scroll asks for page 3 again. Page 1 is never decremented.
            if(current > 1)
                current --;
        }
        extract_detail_load_more.setVisibility(View.GONE);
    }
}
