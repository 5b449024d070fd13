/*
 * Shows a store's details page: name, activity logo, labels and summary, plus two tabs that show
 * the first main project or the first lcl project. Each onStart calls onRefresh, which sends three
 * independent requests. Their callbacks fill their own views in whatever order they arrive.
 * showType (1 = main, 2 = lcl) decides which of the three project layouts is visible: main, lcl or
 * empty. It is checked both in the callbacks and when a tab is tapped, using the cached
 * mainProjects and lclProjects arrays. infoData, from the store-info response, feeds the click
 * handlers, the margin check and getInfoData. A full-width banner dialog is built on every view
 * creation and dismissed in onDestroyView.
 */
package com.cydavel.personal.view.fragment.store;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.donkingliang.labels.LabelsView;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.adapter.MainProjectAdapter;
import com.cydavel.personal.base.BaseFragment;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.view.activity.store.MarginActivity;
import com.cydavel.personal.view.activity.store.NewAddProjectActivity;
import com.cydavel.personal.view.activity.store.NewCreateStoreActivity;
import com.cydavel.personal.view.activity.store.NewProjectActivity;
import com.cydavel.personal.view.activity.store.PayMarginActivity;
import com.cydavel.personal.view.activity.store.StoreQrCodeActivity;
import com.cydavel.personal.widget.PersonalDialogs;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class StoreInfoFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private View mContentView;
    /**
     * The "data" object of the latest store-info response; null until the first response has been
     * parsed.
     */
    private JSONObject infoData;
    //刷新布局
    private SwipeRefreshLayout store_info_sr;
    private NestedScrollView store_info_content;
    private TextView store_info_name;
    private ImageView store_info_hot_activity;
    private LabelsView store_info_label;
    private TextView store_info_introduce;
    //项目类型
    private TextView store_info_main_project;
    private TextView store_info_lcl_project;
    //主营项目布局
    private LinearLayout store_info_main_project_view;
    private TextView store_info_main_project_name;
    private RecyclerView store_info_main_project_rv;
    private LabelsView store_info_main_project_label;
    private TextView store_info_main_project_desc;
    private TextView store_info_main_project_remark;
    //拼车项目布局
    private LinearLayout store_info_lcl_project_view;
    private TextView store_info_lcl_project_name;
    private RecyclerView store_info_lcl_project_rv;
    private TextView store_info_lcl_project_desc;
    private TextView store_info_lcl_project_remark;
    //空项目布局
    private LinearLayout store_info_null_project_view;
    //主营项目集合
    private JSONArray mainProjects;
    //拼车项目集合
    private JSONArray lclProjects;
    //1:主营项目  2:拼车项目
    private int showType = 1;
    //标签集合
    private List<String> lables;
    //首页广告弹窗
    private Dialog pageDialog;
    /**
     * Banner image in the home dialog; tapping it opens the add-project screen.
     */
    private ImageView dialog_home_banner;
    private ImageView dialog_home_close;

    /**
     * context is set before initView and showHomePageDialog because both inflate or build views
     * from it. The dialog is therefore shown each time the view is created.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_store_info, container, false);
        initView();
        showHomePageDialog();
        return mContentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshing in onStart reloads all three data sets whenever the fragment becomes visible
        // again, for example after returning from the edit or project screens.
        onRefresh();
    }

    @Override
    public void onDestroyView() {
        // Dismissed here so the dialog does not outlive the view that created it.
        if (pageDialog != null && pageDialog.isShowing()) {
            pageDialog.dismiss();
        }
        super.onDestroyView();
    }

    /**
     * Binds every view once and registers this fragment as the click handler for the tabs, the
     * edit, QR code, security and cancellation controls and the empty-project view, and as the
     * refresh listener.
     */
    private void initView() {
        store_info_sr = (SwipeRefreshLayout) mContentView.findViewById(R.id.store_info_sr);
        store_info_sr.setColorSchemeResources(R.color.color7D3DFF, R.color.color7D3DFF);
        store_info_sr.setOnRefreshListener(this);
        store_info_content = (NestedScrollView) mContentView.findViewById(R.id.store_info_content);
        mContentView.findViewById(R.id.store_info_name_edit).setOnClickListener(this);
        store_info_name = (TextView) mContentView.findViewById(R.id.store_info_name);
        store_info_hot_activity = (ImageView) mContentView.findViewById(R.id.store_info_hot_activity);
        store_info_label = (LabelsView) mContentView.findViewById(R.id.store_info_label);
        store_info_introduce = (TextView) mContentView.findViewById(R.id.store_info_introduce);
        store_info_main_project = (TextView) mContentView.findViewById(R.id.store_info_main_project);
        store_info_main_project.setOnClickListener(this);
        store_info_main_project_view = (LinearLayout) mContentView.findViewById(R.id.store_info_main_project_view);
        store_info_main_project_name = (TextView) mContentView.findViewById(R.id.store_info_main_project_name);
        store_info_main_project_rv = (RecyclerView) mContentView.findViewById(R.id.store_info_main_project_rv);
        store_info_main_project_label = (LabelsView) mContentView.findViewById(R.id.store_info_main_project_label);
        store_info_main_project_desc = (TextView) mContentView.findViewById(R.id.store_info_main_project_desc);
        store_info_main_project_remark = (TextView) mContentView.findViewById(R.id.store_info_main_project_remark);
        store_info_lcl_project = (TextView) mContentView.findViewById(R.id.store_info_lcl_project);
        store_info_lcl_project.setOnClickListener(this);
        store_info_lcl_project_view = (LinearLayout) mContentView.findViewById(R.id.store_info_lcl_project_view);
        store_info_lcl_project_name = (TextView) mContentView.findViewById(R.id.store_info_lcl_project_name);
        store_info_lcl_project_rv = (RecyclerView) mContentView.findViewById(R.id.store_info_lcl_project_rv);
        store_info_lcl_project_desc = (TextView) mContentView.findViewById(R.id.store_info_lcl_project_desc);
        store_info_lcl_project_remark = (TextView) mContentView.findViewById(R.id.store_info_lcl_project_remark);
        store_info_null_project_view = (LinearLayout) mContentView.findViewById(R.id.store_info_null_project_view);
        store_info_null_project_view.setOnClickListener(this);
        mContentView.findViewById(R.id.store_info_project_edit).setOnClickListener(this);
        mContentView.findViewById(R.id.store_info_qrcode).setOnClickListener(this);
        mContentView.findViewById(R.id.store_info_security).setOnClickListener(this);
        mContentView.findViewById(R.id.store_info_cancellation).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // No break here: the empty-project view falls through to the edit case, so both open
            // NewProjectActivity with the shopId as "storeId".
            case R.id.store_info_null_project_view:
                //跳转添加项目
            case R.id.store_info_project_edit:
                //跳转管理项目
                startActivity(new Intent(context, NewProjectActivity.class).putExtra("storeId", infoData.getString("shopId")));
                break;
            case R.id.store_info_qrcode:
                //跳转二维码
                startActivity(new Intent(context, StoreQrCodeActivity.class).putExtra("shopId", infoData.getString("shopId")));
                break;
            case R.id.store_info_security:
                //跳转支付保证金
                isPayMargin();
                break;
            case R.id.store_info_main_project:
                // Tapping the tab that is already active returns early, so styles and visibility
                // are not applied again.
                if (showType == 1) {
                    return;
                }
                showType = 1;
                store_info_main_project.setBackground(getResources().getDrawable(R.drawable.bgfff_line7d3dff));
                store_info_main_project.setTextColor(getResources().getColor(R.color.color7D3DFF));
                store_info_main_project.setTypeface(Typeface.DEFAULT_BOLD);
                store_info_lcl_project.setBackground(getResources().getDrawable(R.drawable.bgfff_linee0e0e0));
                store_info_lcl_project.setTextColor(getResources().getColor(R.color.color666666));
                store_info_lcl_project.setTypeface(Typeface.DEFAULT);
                //存在主营项目
                if (mainProjects != null && mainProjects.size() > 0) {
                    store_info_main_project_view.setVisibility(View.VISIBLE);
                    store_info_lcl_project_view.setVisibility(View.GONE);
                    store_info_null_project_view.setVisibility(View.GONE);
                } else {
                    store_info_main_project_view.setVisibility(View.GONE);
                    store_info_lcl_project_view.setVisibility(View.GONE);
                    store_info_null_project_view.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.store_info_lcl_project:
                if (showType == 2) {
                    return;
                }
                showType = 2;
                store_info_main_project.setBackground(getResources().getDrawable(R.drawable.bgfff_linee0e0e0));
                store_info_main_project.setTextColor(getResources().getColor(R.color.color666666));
                store_info_main_project.setTypeface(Typeface.DEFAULT);
                store_info_lcl_project.setBackground(getResources().getDrawable(R.drawable.bgfff_line7d3dff));
                store_info_lcl_project.setTextColor(getResources().getColor(R.color.color7D3DFF));
                store_info_lcl_project.setTypeface(Typeface.DEFAULT_BOLD);
                //存在拼车项目
                if (lclProjects != null && lclProjects.size() > 0) {
                    store_info_main_project_view.setVisibility(View.GONE);
                    store_info_lcl_project_view.setVisibility(View.VISIBLE);
                    store_info_null_project_view.setVisibility(View.GONE);
                } else {
                    store_info_main_project_view.setVisibility(View.GONE);
                    store_info_lcl_project_view.setVisibility(View.GONE);
                    store_info_null_project_view.setVisibility(View.VISIBLE);
                }
                break;
            // The whole infoData object is passed as a JSON string, so the edit screen receives
            // every field of the last response.
            case R.id.store_info_name_edit:
                //跳转修改信息页面   传递当前的数据
                startActivity(new Intent(context, NewCreateStoreActivity.class).putExtra("storeData",infoData.toString()));
                break;
            default:
                break;
        }
    }

    /**
     * 显示首页弹窗
     * **/
    private void showHomePageDialog(){
        // Builds the dialog by hand. requestWindowFeature runs before the content view is set, as
        // Android requires. show() comes before the width is changed, and the inflated view is
        // attached last.
        pageDialog = new Dialog(context);
        View mView = LayoutInflater.from(context).inflate(R.layout.dialog_home_page, null);
        dialog_home_banner = (ImageView)mView.findViewById(R.id.dialog_home_banner);
        dialog_home_banner.setImageResource(R.drawable.diag1);
        // The dialog can appear before the store-info request finishes, so infoData may be null
        // and shopId is then sent as null.
        dialog_home_banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转添加项目
                startActivityForResult(new Intent(context, NewAddProjectActivity.class).putExtra("shopId", infoData == null ? null : infoData.getString("shopId")), 10001);
                pageDialog.dismiss();
            }
        });
        dialog_home_close = (ImageView)mView.findViewById(R.id.dialog_home_close);
        dialog_home_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pageDialog.cancel();
            }
        });
        pageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //无标题栏
        // Neither the back key nor an outside tap closes the dialog; only the close image (cancel)
        // or the banner (dismiss) does.
        pageDialog.setCancelable(false);
        pageDialog.setCanceledOnTouchOutside(false);
        pageDialog.show();
        Display m = getActivity().getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams p = pageDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        // The factor of 1 makes the dialog as wide as the display; for example, a 1080-pixel-wide
        // screen gives p.width = 1080.
        p.width = (int) (m.getWidth() * 1);
        pageDialog.getWindow().setAttributes(p); // 设置生效
        pageDialog.getWindow().setContentView(mView);
    }

    /**
     * 是否支付保证金
     **/
    private void isPayMargin() {
        // A missing or empty "actualStatus" is treated as 1. Statuses 2, 3 and 4 open
        // MarginActivity for a result; 1 and 5 open PayMarginActivity; any other value does
        // nothing. For example, "actualStatus": "" becomes 1 and opens PayMarginActivity.
        int actualStatus;
        if (PyUtils.isEmpty(infoData.getString("actualStatus"))) {
            actualStatus = 1;
        } else {
            actualStatus = infoData.getIntValue("actualStatus");
        }
        switch (actualStatus) {
            case 2:
                //跳转保证金页面
            case 3:
            case 4:
                startActivityForResult(new Intent(context, MarginActivity.class), 10001);
                break;
            case 1:
                //跳转支付保证金页面
            case 5:
                //跳转支付保证金页面
                startActivity(new Intent(context, PayMarginActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Returns the latest store data, or null before the first successful response.
     */
    public JSONObject getInfoData() {
        return infoData;
    }

    /**
     * On success, showView renders the data and stops the loader and refresh spinner. On failure,
     * the same two are stopped and the server message is shown. On an invalid token, only the
     * loader is stopped before the token dialog appears.
     */
    private void getStoreInfo() {
        RequestCenter.newStoreInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject result = JSONObject.parseObject(responseObj.toString());
                infoData = result.getJSONObject("data");
                showView();
            }

            @Override
            public void onFailure(OkHttpException e) {
                Loader.stopLoading();
                if (store_info_sr.isRefreshing()) store_info_sr.setRefreshing(false);
                ToastUtil.showToast(context, e.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        });
    }

    /**
     * Loads the main projects and renders only the first one. Layout visibility changes only while
     * showType is 1, so a response that arrives on the lcl tab fills the views but leaves them
     * hidden until the main tab is tapped.
     */
    private void getMainProject() {
        RequestCenter.getMainProject(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject result = JSONObject.parseObject(responseObj.toString());
                // Empty or missing "data" becomes an empty array, so the size check below and
                // later tab clicks never see null after a response.
                if (PyUtils.isEmpty(result.getString("data"))) {
                    mainProjects = new JSONArray();
                } else {
                    mainProjects = result.getJSONArray("data");
                }
                //仅在当前显示主营项目时切换布局
                if (mainProjects.size() > 0) {
                    //显示第一个主营项目
                    JSONObject jsonObject = mainProjects.getJSONObject(0);
                    store_info_main_project_name.setText(jsonObject.getString("projectName"));
                    // A new route adapter is built from the first project's "line" array on every
                    // response.
                    MainProjectAdapter.MainProjectRouteAdapter routeAdapter = new MainProjectAdapter.MainProjectRouteAdapter(jsonObject.getJSONArray("line"));
                    nestedProblem(store_info_main_project_rv);
                    store_info_main_project_rv.setAdapter(routeAdapter);
                    // Label order is monthlyTraffic, freightSummary, payLabel, then the
                    // comma-separated goodsNames, then carTypeName; empty fields are skipped. For
                    // example, payLabel "P", goodsNames "A,B" and carTypeName "C" give [P, A, B,
                    // C].
                    List<String> labels = new ArrayList<>();
                    if (!PyUtils.isEmpty(jsonObject.getString("monthlyTraffic"))) {
                        labels.add(jsonObject.getString("monthlyTraffic"));
                    }
                    if (!PyUtils.isEmpty(jsonObject.getString("freightSummary"))) {
                        labels.add(jsonObject.getString("freightSummary"));
                    }
                    if (!PyUtils.isEmpty(jsonObject.getString("payLabel"))) {
                        labels.add(jsonObject.getString("payLabel"));
                    }
                    String goodsNames = jsonObject.getString("goodsNames");
                    if (!PyUtils.isEmpty(goodsNames)) {
                        // String.split drops trailing empty pieces, so "A,B," yields two labels,
                        // while "A,,B" keeps an empty middle label.
                        String[] goodsNameList = goodsNames.split(",");
                        for (int i = 0; i < goodsNameList.length; i++) {
                            labels.add(goodsNameList[i]);
                        }
                    }
                    String carTypeNames = jsonObject.getString("carTypeName");
                    if (!PyUtils.isEmpty(carTypeNames)) {
                        String[] carTypeList = carTypeNames.split(",");
                        for (int i = 0; i < carTypeList.length; i++) {
                            labels.add(carTypeList[i]);
                        }
                    }
                    store_info_main_project_label.setLabels(labels);
                    if (!PyUtils.isEmpty(jsonObject.getString("projectDescription"))) {
                        store_info_main_project_desc.setText("项目描述：" + jsonObject.getString("projectDescription"));
                    } else {
                        store_info_main_project_desc.setText("项目描述：暂无项目描述");
                    }
                    if (!PyUtils.isEmpty(jsonObject.getString("remarks"))) {
                        store_info_main_project_remark.setText("备注：" + jsonObject.getString("remarks"));
                    } else {
                        store_info_main_project_remark.setText("备注：暂无备注");
                    }
                    if (showType == 1) {
                        store_info_main_project_view.setVisibility(View.VISIBLE);
                        store_info_lcl_project_view.setVisibility(View.GONE);
                        store_info_null_project_view.setVisibility(View.GONE);
                    }
                } else {
                    if (showType == 1) {
                        store_info_main_project_view.setVisibility(View.GONE);
                        store_info_lcl_project_view.setVisibility(View.GONE);
                        store_info_null_project_view.setVisibility(View.VISIBLE);
                    }
                }
            }

            // A failed load shows the empty layout only when the main tab is active, and it leaves
            // mainProjects as it was.
            @Override
            public void onFailure(OkHttpException e) {
                //当前显示主营项目时显示空项目布局
                if (showType == 1) {
                    store_info_main_project_view.setVisibility(View.GONE);
                    store_info_lcl_project_view.setVisibility(View.GONE);
                    store_info_null_project_view.setVisibility(View.VISIBLE);
                }
            }

            // Left empty: the token dialog for the same refresh comes from getStoreInfo's
            // callback.
            @Override
            public void onTokenInvald() {
            }
        });
    }

    /**
     * Mirrors getMainProject for the lcl tab (showType 2). It reads businessName,
     * freightPaySummary and carServiceSummary from the first project instead of building labels.
     */
    private void getLclProject() {
        RequestCenter.getLclProject(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject result = JSONObject.parseObject(responseObj.toString());
                // The loader is also stopped here, because the three requests of one refresh can
                // finish in any order.
                Loader.stopLoading();
                if (PyUtils.isEmpty(result.getString("data"))) {
                    lclProjects = new JSONArray();
                } else {
                    lclProjects = result.getJSONArray("data");
                }
                if (lclProjects.size() > 0) {
                    //显示第一个拼车项目
                    JSONObject jsonObject = lclProjects.getJSONObject(0);
                    store_info_lcl_project_name.setText(jsonObject.getString("businessName"));
                    MainProjectAdapter.MainProjectRouteAdapter routeAdapter = new MainProjectAdapter.MainProjectRouteAdapter(jsonObject.getJSONArray("line"));
                    nestedProblem(store_info_lcl_project_rv);
                    store_info_lcl_project_rv.setAdapter(routeAdapter);
                    //拼车特有的两项
                    store_info_lcl_project_desc.setText("运费价格及付款方式：" + jsonObject.getString("freightPaySummary"));
                    store_info_lcl_project_remark.setText("用车及服务要求：" + jsonObject.getString("carServiceSummary"));
                    if (showType == 2) {
                        store_info_main_project_view.setVisibility(View.GONE);
                        store_info_lcl_project_view.setVisibility(View.VISIBLE);
                        store_info_null_project_view.setVisibility(View.GONE);
                    }
                } else {
                    if (showType == 2) {
                        store_info_main_project_view.setVisibility(View.GONE);
                        store_info_lcl_project_view.setVisibility(View.GONE);
                        store_info_null_project_view.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(OkHttpException e) {
                if (showType == 2) {
                    store_info_main_project_view.setVisibility(View.GONE);
                    store_info_lcl_project_view.setVisibility(View.GONE);
                    store_info_null_project_view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTokenInvald() {
            }
        });
    }

    /**
     * Sets the spinner itself so that calls from onStart also show it. The three requests run in
     * parallel with no ordering, and only the store-info callbacks clear the spinner.
     */
    @Override
    public void onRefresh() {
        store_info_sr.setRefreshing(true);
        //网络请求
        getStoreInfo();
        getMainProject();
        getLclProject();
    }

    /**
     * Fills the header from infoData. An activity logo URL shows the image and an empty one hides
     * it. A storeLabel of "a,b" gives the labels [a, b].
     */
    private void showView() {
        store_info_name.setText(infoData.getString("storeName"));
        //活动logo
        if (!PyUtils.isEmpty(infoData.getString("shopActivityLogoUrl"))) {
            Picasso.with(context).load(infoData.getString("shopActivityLogoUrl")).into(store_info_hot_activity);
            store_info_hot_activity.setVisibility(View.VISIBLE);
        } else {
            store_info_hot_activity.setVisibility(View.GONE);
        }
        //标签
        String storeLable = infoData.getString("storeLabel");
        // If storeLabel is empty, the old labels are cleared.
        if (!PyUtils.isEmpty(storeLable)) {
            String[] lableList = storeLable.split(",");
            lables = new ArrayList<>();
            for (int i = 0; i < lableList.length; i++) {
                lables.add(lableList[i]);
            }
            store_info_label.setLabels(lables);
        } else {
            lables = new ArrayList<>();
            store_info_label.setLabels(lables);
        }
        //货站简介
        if (!PyUtils.isEmpty(infoData.getString("storeSummary"))) {
            store_info_introduce.setText("货站简介:" + infoData.getString("storeSummary"));
        } else {
            store_info_introduce.setText("货站简介:暂无货站简介");
        }
        // The loader and spinner are stopped after the header has been filled.
        Loader.stopLoading();
        if (store_info_sr.isRefreshing()) store_info_sr.setRefreshing(false);
        // The content area is made visible once store info has been rendered.
        store_info_content.setVisibility(View.VISIBLE);
    }

    //解决嵌套滑动的问题
    private void nestedProblem(RecyclerView recyclerView) {
        // Vertical scrolling is turned off in the layout manager and nested scrolling is disabled,
        // so the list lays out all its rows and the surrounding NestedScrollView does all the
        // scrolling.
        recyclerView.setLayoutManager(new LinearLayoutManager(context) {
            //禁止纵向滚动
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        recyclerView.setNestedScrollingEnabled(false);
        // Tells the RecyclerView that adapter changes do not alter its own size. Making it
        // non-focusable stops it from taking focus inside the scroll view.
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(false);
    }

}
