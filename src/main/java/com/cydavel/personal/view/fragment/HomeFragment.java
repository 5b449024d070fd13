/*
 * Builds the home screen: it inflates the layout, sets up pull-to-refresh and starts a load as
 * soon as the view is created. A successful response's first "data" element supplies a
 * "childrenAuthoritys" list; its first entry with viewType 1 feeds the top banner, and the
 * remaining entries feed the RecyclerView adapter. Scrolling the outer NestedScrollView fades in
 * the title bar and status bar backgrounds. Each response path turns off the refresh spinner, and
 * the adapter can start a reload through onRefreshView.
 */
package com.cydavel.personal.view.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.hintview.ColorPointHintView;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.adapter.BannerAdapter;
import com.cydavel.personal.adapter.HomeFragmentAdapter;
import com.cydavel.personal.base.BaseFragment;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.view.activity.SearchActivity;
import com.cydavel.personal.widget.NestedScrollView;
import com.cydavel.personal.widget.PersonalDialogs;

public class HomeFragment extends BaseFragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        NestedScrollView.ScrollViewListener,
        HomeFragmentAdapter.OnHomeAdapteListener {
    //常量
    private static final int START_ALPHA = 0;
    /**
     * Upper bound of Drawable.setAlpha's 0–255 range, meaning fully opaque.
     */
    private static final int END_ALPHA = 255;

    //view
    private View mContentView;
    //刷新
    private SwipeRefreshLayout fg_home_sr;
    //主布局
    private RelativeLayout fg_home_content_layout;
    //状态栏
    private RelativeLayout fg_home_state_bar;
    //标题
    private RelativeLayout fg_home_bar_layout;
    //滚动布局
    private NestedScrollView fg_home_scroll;
    //轮播
    private RollPagerView fg_home_top_banner;
    //rv
    private RecyclerView fg_home_rv;
    /**
     * Replaced with a new instance on every successful load.
     */
    private HomeFragmentAdapter homeFragmentAdapter;

    //Object
    private JSONArray viewData;
    /**
     * Only assigned when a viewType 1 entry is found, so a load without one leaves the previous
     * banner list here.
     */
    private JSONArray topBanners;

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Assigned before initView, which needs it for the status bar height and the layout
        // manager.
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_home, container, false);
        initView();
        onRefresh();
        return mContentView;
    }

    //初始化View
    private void initView() {
        //刷新
        fg_home_sr = mContentView.findViewById(R.id.fg_home_sr);
        fg_home_sr.setColorSchemeResources(
                R.color.color7D3DFF,
                R.color.color7D3DFF);
        fg_home_sr.setOnRefreshListener(this);
        fg_home_sr.setRefreshing(true);
        //主布局
        fg_home_content_layout = mContentView.findViewById(R.id.fg_home_content_layout);
        //状态栏
        fg_home_state_bar = mContentView.findViewById(R.id.fg_home_state_bar);
        ViewGroup.LayoutParams params = fg_home_state_bar.getLayoutParams();
        // Makes the placeholder exactly as tall as the system status bar, so the fading background
        // covers it.
        params.height = PyUtils.getStatusBarHeight(context);
        fg_home_state_bar.setLayoutParams(params);
        // Both backgrounds start fully transparent; onScrollChanged raises their alpha as the page
        // scrolls.
        fg_home_state_bar.getBackground().setAlpha(START_ALPHA);
        //标题
        fg_home_bar_layout = mContentView.findViewById(R.id.fg_home_bar_layout);
        fg_home_bar_layout.getBackground().setAlpha(START_ALPHA);
        //搜索框点击事件
        mContentView.findViewById(R.id.fg_home_search_box).setOnClickListener(this);
        //滚动
        fg_home_scroll = mContentView.findViewById(R.id.fg_home_scroll);
        fg_home_scroll.setScrollViewListener(this);
        //头布局轮播
        fg_home_top_banner = mContentView.findViewById(R.id.fg_home_top_banner);
        //底部rv
        fg_home_rv = mContentView.findViewById(R.id.fg_home_rv);
        nestedProblem(fg_home_rv);
    }

    //解决 nestedScrollView rv滑动问题
    private void nestedProblem(RecyclerView recyclerView) {
        //禁止recyclerView滚动
        recyclerView.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                // With vertical scrolling disabled, the list lays out every item and the enclosing
                // NestedScrollView does all the scrolling.
                return false; //禁止垂直滚动
            }
        });
        //禁止嵌套滚动
        recyclerView.setNestedScrollingEnabled(false);
        // Tells the RecyclerView that adapter changes do not resize it, so it can skip a relayout
        // pass.
        recyclerView.setHasFixedSize(true);
        //设置recyclerView不占据焦点
        recyclerView.setFocusable(false);
    }

    //search
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fg_home_search_box:
                startActivity(new Intent(context, SearchActivity.class));
                break;
        }
    }

    /**
     * Returns null before the first successful load; afterwards it returns the list with the
     * banner entry already removed.
     */
    public JSONArray getViewData() {
        return viewData;
    }

    //请求权限轮播图及列表数据
    private void getViewPermission() {
        RequestCenter.getViewPermission(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                JSONObject data = JSONObject.parseObject(responseObj.toString());
                // With no "data", the toast is shown and the spinner ends, but the views from the
                // previous load stay as they are.
                if (PyUtils.isEmpty(data.getString("data"))) {
                    ToastUtil.showToast(context, "data null");
                    onLoadEnd();
                    return;
                }
                // Takes the "childrenAuthoritys" list of the first element of "data".
                viewData = data.getJSONArray("data").getJSONObject(0).getJSONArray("childrenAuthoritys");
                for (int i = 0; i < viewData.size(); i++) {
                    JSONObject jsonObject = viewData.getJSONObject(i);
                    if (jsonObject.getInteger("viewType") == 1) {
                        topBanners = jsonObject.getJSONArray("childrenAuthoritys");
                        // The loop breaks right after the removal, so the shifted indices are
                        // never read and only the first viewType 1 entry is taken.
                        viewData.remove(i);
                        break;
                    }
                }
                showView();
                onLoadEnd();
            }

            @Override
            public void onFailure(OkHttpException failuer) {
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

    //展示页面数据
    private void showView() {
        // initBanner reads topBanners.size(), so it runs only once a banner entry has been found.
        if (topBanners != null) {
            initBanner(fg_home_top_banner, topBanners);
        }
        homeFragmentAdapter = new HomeFragmentAdapter(viewData, context);
        homeFragmentAdapter.setOnHomeAdapteListener(this);
        fg_home_rv.setAdapter(homeFragmentAdapter);
        // The content layout becomes visible only after a successful parse.
        fg_home_content_layout.setVisibility(View.VISIBLE);
    }

    //初始化轮播
    private void initBanner(RollPagerView rollPagerView, JSONArray topBanners) {
        rollPagerView.setAnimationDurtion(500);
        // With two or more images, the banner auto-plays every 5000 ms and shows white and gray
        // dots. With one image, the delay is 0 and there is no indicator.
        if (topBanners.size() > 1) {
            rollPagerView.setPlayDelay(5000);
            rollPagerView.setHintView(new ColorPointHintView(context, Color.WHITE, Color.GRAY));
        } else {
            rollPagerView.setPlayDelay(0);
            rollPagerView.setHintView(null);
        }
        rollPagerView.setAdapter(new BannerAdapter(rollPagerView, topBanners, context));
        rollPagerView.getViewPager().getAdapter().notifyDataSetChanged();
    }

    //滑动变色
    @Override
    public void onScrollChanged(
            NestedScrollView scrollView,
            int scrollX,
            int scrollY,
            int oldScrollX,
            int oldScrollY) {
        // Caps scrollY at the bar height, so the alpha never goes past END_ALPHA.
        if (scrollY > fg_home_bar_layout.getMeasuredHeight()) {
            scrollY = fg_home_bar_layout.getMeasuredHeight();
        }
        // Before layout the measured height is 0, and this check stops a division by zero.
        if (fg_home_bar_layout.getMeasuredHeight() > 0) {
            // Alpha grows linearly with scroll. With a bar 150 px tall, scrollY 75 gives
            // 255*75/150 = 127, and scrollY 400 is capped to 150, giving 255.
            fg_home_bar_layout.getBackground().setAlpha(START_ALPHA + (END_ALPHA * scrollY) / fg_home_bar_layout.getMeasuredHeight());
            fg_home_state_bar.getBackground().setAlpha(START_ALPHA + (END_ALPHA * scrollY) / fg_home_bar_layout.getMeasuredHeight());
        }
    }

    //下拉刷新
    @Override
    public void onRefresh() {
        getViewPermission();
    }

    //刷新结束
    private void onLoadEnd() {
        // Clears the spinner only if it is showing, so all three callbacks can call this safely.
        if (fg_home_sr.isRefreshing()) fg_home_sr.setRefreshing(false);
    }

    @Override
    public void onRefreshView() {
        // Shows the spinner itself, because this reload comes from the adapter and not from a pull
        // gesture.
        fg_home_sr.setRefreshing(true);
        onRefresh();
    }
}
