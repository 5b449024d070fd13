/*
 * Hosts a tabbed store management screen: three tabs swap fragments inside one content container,
 * and a fourth tab opens a separate sales activity instead. Each tab handler restyles all four tab
 * labels and underlines, hides every fragment already created, then adds its own fragment on first
 * use or shows the existing one, so fragments are created lazily and kept alive across switches.
 * The navigation bar's right button shares the store, using a payload fetched once from the server
 * and cached in a field for later taps. Image crop results arriving in onActivityResult are passed
 * to the decoration fragment.
 */
package com.cydavel.personal.view.activity.store;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.file.FileUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.personal.view.activity.SalesManagementActivity;
import com.cydavel.personal.view.fragment.store.DataReportFragment;
import com.cydavel.personal.view.fragment.store.SalesManagementFragment;
import com.cydavel.personal.view.fragment.store.StoreDecorFragment;
import com.cydavel.personal.view.fragment.store.StoreInfoFragment;
import com.cydavel.personal.widget.PersonalDialogs;
import com.cydavel.personal.widget.StoreShareView;
import com.yalantis.ucrop.UCrop;

public class StoreManagementActivity extends BaseActivity implements View.OnClickListener {
    private NavigationBarView store_management_bar;

    private TextView store_management_info_text,store_management_decor_text,
            store_management_data_text,store_management_sales_text;
    private View store_management_info_line,store_management_decor_line,
            store_management_data_line,store_management_sales_line;

    /**
     * Each fragment reference starts null and is set the first time its tab is opened;
     * hideFragment relies on that null to skip tabs never visited.
     */
    private FragmentManager fm;
    private StoreInfoFragment storeInfoFragment;
    private StoreDecorFragment storeDecorFragment;
    private DataReportFragment dataReportFragment;
    private SalesManagementFragment salesManagementFragment;
    /**
     * Cached after the first successful fetch; while it is null, the right button sends a network
     * request instead of sharing directly.
     */
    private JSONObject shareData;//分享数据

    @Override
    protected void onCreate(@Nullable Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_store_management);
        initView();
        // An index extra of 3 opens the data report tab first; any other value, or no extra
        // (default 0), opens the store info tab. This must run after initView, because the tab
        // handlers use the views and the fragment manager it sets.
        int index = getIntent().getIntExtra("index",0);
        if (index == 3) {
            clickDataLayout();
        }else {
            clickStoreInfoLayout();
        }
    }

    private void initView() {
        fm = getSupportFragmentManager();
        storeInfoFragment = (StoreInfoFragment) fm.findFragmentByTag("storeInfo");
        storeDecorFragment = (StoreDecorFragment) fm.findFragmentByTag("storeDecor");
        dataReportFragment = (DataReportFragment) fm.findFragmentByTag("dataReport");
        store_management_bar = (NavigationBarView) findViewById(R.id.store_management_bar);
        // Uses the caller's title extra when it is present and non-empty, otherwise a fixed
        // default title.
        if (PyUtils.isEmpty(getIntent().getStringExtra("title"))) {
            store_management_bar.setTitle("货站管理");
        }else {
            store_management_bar.setTitle(getIntent().getStringExtra("title"));
        }

        store_management_bar.getRightView().setText("通知熟车");

        store_management_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                // The first tap shows a loader and fetches, and shareStore then runs from the
                // success callback; later taps reuse the cached data with no request.
                if (shareData == null) {
                    Loader.showLoading(context, getApplication());
                    getStoreShareData();
                }else {
                    shareStore();
                }
            }
        });

        // All four tab containers route to onClick, which dispatches by view id.
        findViewById(R.id.store_management_info_layout).setOnClickListener(this);
        findViewById(R.id.store_management_decor_layout).setOnClickListener(this);
        findViewById(R.id.store_management_data_layout).setOnClickListener(this);
        findViewById(R.id.store_management_sales_layout).setOnClickListener(this);

        store_management_info_text = (TextView) findViewById(R.id.store_management_info_text);
        store_management_decor_text = (TextView) findViewById(R.id.store_management_decor_text);
        store_management_data_text = (TextView) findViewById(R.id.store_management_data_text);
        store_management_sales_text = (TextView) findViewById(R.id.store_management_sales_text);

        store_management_info_line = (View) findViewById(R.id.store_management_info_line);
        store_management_decor_line = (View) findViewById(R.id.store_management_decor_line);
        store_management_data_line = (View) findViewById(R.id.store_management_data_line);
        store_management_sales_line = (View) findViewById(R.id.store_management_sales_line);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.store_management_info_layout:clickStoreInfoLayout();break;
            case R.id.store_management_decor_layout:clickStoreDecorLayout();break;
            case R.id.store_management_data_layout:clickDataLayout();break;
            case R.id.store_management_sales_layout:clickSalesLayout();break;
        }
    }

    /**
     * 获取货站分享数据
     */
    private void getStoreShareData() {
        // Every callback stops the loader shown before this call. On success, an empty or missing
        // data field leaves shareData null, so the next tap fetches again; otherwise the object is
        // cached and sharing starts at once. A token failure opens the shared token dialog instead
        // of a toast.
        RequestCenter.getStoreShareData(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                JSONObject result = JSONObject.parseObject(responseObj.toString());
                if (PyUtils.isEmpty(result.getString("data"))) {
                    ToastUtil.showToast(context, "data = null");
                }else {
                    shareData = result.getJSONObject("data");

                    shareStore();
                }
            }

            @Override
            public void onFailure(OkHttpException reasonObj) {
                Loader.stopLoading();
                ToastUtil.showToast(context, reasonObj.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        });
    }

    /**
     * 分享货站
     */
    private void shareStore() {
        String storeName = shareData.getString("storeName");
        // Both counts default to 0 when the field is absent or empty, which selects the shorter
        // text below that leaves the counts out.
        int projectSum = 0;
        if (!PyUtils.isEmpty(shareData.getString("projectSum"))) {
            projectSum = shareData.getInteger("projectSum");
        }
        int lineSum = 0;
        if (!PyUtils.isEmpty(shareData.getString("lineSum"))) {
            lineSum = shareData.getInteger("lineSum");
        }

        // A name ending in the two-character store suffix has it stripped, because the next line
        // appends that suffix again; so a name X with the suffix and a plain name X both produce
        // the same X followed by one suffix.
        String shareStoreName = storeName.endsWith("货站") ? storeName.substring(0,storeName.length()-2) : storeName;
        String shareContent = shareStoreName + "货站，";
        // Only a positive project count adds the counts, and lineSum is then printed as it is;
        // e.g. projectSum 3 and lineSum 5 insert the text for 3 projects and 5 lines before the
        // closing sentence.
        if (projectSum > 0) {
            shareContent = shareContent + projectSum + "个项目" + lineSum + "条线路，为司机提供稳定货源、欢迎签约合作！";
        }else {
            shareContent = shareContent + "为司机提供稳定货源、欢迎签约合作！";
        }

        // The share link carries the stored user id and invitation code as query parameters.
        String userId = PersonalPreferences.getUserID();// 用户id
        String invitCode = PersonalPreferences.getInvitCode();// 邀请码

        StoreShareView storeShareView = new StoreShareView(context,
                shareContent,
                "开线上货站、建粉丝车队，每位货主都拥有一个自己的找车小平台！",
                "https://p.storefront.example/owner?userId="+ userId +"&invitCode="+ invitCode);
        storeShareView.show();
    }

    private void clickStoreInfoLayout() {
        FragmentTransaction fmTransaction = fm.beginTransaction();

        // The store info tab shows the share button again, since the data tab hides it.
        store_management_bar.getRightView().setVisibility(View.VISIBLE);

        // The selected tab gets the darker colour, bold type and a visible underline, while the
        // other three get the lighter colour, normal type and no underline; every handler sets all
        // four so no earlier selection is left behind.
        store_management_info_text.setTextColor(getResources().getColor(R.color.color333333));
        store_management_decor_text.setTextColor(getResources().getColor(R.color.color666666));
        store_management_data_text.setTextColor(getResources().getColor(R.color.color666666));
        store_management_sales_text.setTextColor(getResources().getColor(R.color.color666666));

        store_management_info_line.setVisibility(View.VISIBLE);
        store_management_decor_line.setVisibility(View.GONE);
        store_management_data_line.setVisibility(View.GONE);
        store_management_sales_line.setVisibility(View.GONE);

        store_management_info_text.setTypeface(Typeface.DEFAULT_BOLD);
        store_management_decor_text.setTypeface(Typeface.DEFAULT);
        store_management_data_text.setTypeface(Typeface.DEFAULT);
        store_management_sales_text.setTypeface(Typeface.DEFAULT);

        hideFragment(storeDecorFragment,fmTransaction);
        hideFragment(dataReportFragment,fmTransaction);
        hideFragment(salesManagementFragment,fmTransaction);

        // Created and added to the container only on first selection; later selections just show
        // it, so its state survives tab switches.
        if (storeInfoFragment == null) {
            storeInfoFragment = new StoreInfoFragment();
            fmTransaction.add(R.id.store_management_content_layout,storeInfoFragment,"storeInfo");
        }else {
            fmTransaction.show(storeInfoFragment);
        }

        // The hide, add and show steps all sit in one transaction, so the switch is applied
        // together on commit.
        fmTransaction.commit();
    }

    private void clickStoreDecorLayout() {
        FragmentTransaction fmTransaction = fm.beginTransaction();

        // The decoration tab keeps the share button visible, like the info tab.
        store_management_bar.getRightView().setVisibility(View.VISIBLE);

        store_management_info_text.setTextColor(getResources().getColor(R.color.color666666));
        store_management_decor_text.setTextColor(getResources().getColor(R.color.color333333));
        store_management_data_text.setTextColor(getResources().getColor(R.color.color666666));
        store_management_sales_text.setTextColor(getResources().getColor(R.color.color666666));

        store_management_info_line.setVisibility(View.GONE);
        store_management_decor_line.setVisibility(View.VISIBLE);
        store_management_data_line.setVisibility(View.GONE);
        store_management_sales_line.setVisibility(View.GONE);

        store_management_info_text.setTypeface(Typeface.DEFAULT);
        store_management_decor_text.setTypeface(Typeface.DEFAULT_BOLD);
        store_management_data_text.setTypeface(Typeface.DEFAULT);
        store_management_sales_text.setTypeface(Typeface.DEFAULT);

        hideFragment(storeInfoFragment,fmTransaction);
        hideFragment(dataReportFragment,fmTransaction);
        hideFragment(salesManagementFragment,fmTransaction);

        if (storeDecorFragment == null) {
            storeDecorFragment = new StoreDecorFragment();
            fmTransaction.add(R.id.store_management_content_layout,storeDecorFragment,"storeDecor");
        }else {
            fmTransaction.show(storeDecorFragment);
        }

        fmTransaction.commit();
    }

    private void clickDataLayout() {
        FragmentTransaction fmTransaction = fm.beginTransaction();

        // The data report tab hides the share button; the info and decoration tabs show it again
        // when selected.
        store_management_bar.getRightView().setVisibility(View.GONE);

        store_management_info_text.setTextColor(getResources().getColor(R.color.color666666));
        store_management_decor_text.setTextColor(getResources().getColor(R.color.color666666));
        store_management_data_text.setTextColor(getResources().getColor(R.color.color333333));
        store_management_sales_text.setTextColor(getResources().getColor(R.color.color666666));

        store_management_info_line.setVisibility(View.GONE);
        store_management_decor_line.setVisibility(View.GONE);
        store_management_data_line.setVisibility(View.VISIBLE);
        store_management_sales_line.setVisibility(View.GONE);

        store_management_info_text.setTypeface(Typeface.DEFAULT);
        store_management_decor_text.setTypeface(Typeface.DEFAULT);
        store_management_data_text.setTypeface(Typeface.DEFAULT_BOLD);
        store_management_sales_text.setTypeface(Typeface.DEFAULT);

        hideFragment(storeDecorFragment,fmTransaction);
        hideFragment(storeInfoFragment,fmTransaction);
        hideFragment(salesManagementFragment,fmTransaction);

        if (dataReportFragment == null) {
            dataReportFragment = new DataReportFragment();
            fmTransaction.add(R.id.store_management_content_layout,dataReportFragment,"dataReport");
        }else {
            fmTransaction.show(dataReportFragment);
        }

        fmTransaction.commit();
    }

    private void clickSalesLayout() {
        // The sales tab swaps no fragment and restyles no tab; it starts a separate activity,
        // leaving the current tab as it was.
        startActivity(new Intent(context, SalesManagementActivity.class));
    }

    /**
     * Skips a null fragment, so a handler can hide every other tab whether or not it has been
     * created yet.
     */
    private void hideFragment(Fragment fragment,FragmentTransaction fmTransaction) {
        if (fragment != null) {
            fmTransaction.hide(fragment);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            // A null intent returns at once, which also skips the error check below.
            if (data == null) {
                return;
            }
            Uri resultUri = UCrop.getOutput(data);
            // The cropped image's Uri is turned into a file path before being handed to the
            // decoration fragment's storeDecor.
            String path = FileUtils.getRealFilePath(context, resultUri);
            storeDecorFragment.storeDecor(path);
        }

        // The error toast depends only on the result code, not on the request code.
        if (resultCode == UCrop.RESULT_ERROR) {
            ToastUtil.showToast(context, "裁剪失败,请选择重新选择图片");
        }
    }
}
