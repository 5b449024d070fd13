/*
 * Shows one form that creates a new store or edits an existing one, depending on whether the
 * launching Intent carries a "storeData" JSON string. initView parses that string into storeData,
 * caps both text inputs with live counters, and loads six fixed labels. In edit mode it also fills
 * the fields and the selected labels. The submit button calls newCreateStore when storeData is
 * null and editStoreInfo otherwise. A successful create then runs getStoreInfo, which saves the
 * returned shopId and shows a dialog that leads on to NewProjectActivity. A template screen
 * started with request code 10001 can replace the introduction text by replying with result code
 * 10002.
 */
package com.cydavel.personal.view.activity.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.donkingliang.labels.LabelsView;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.http.request.RequestParams;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.personal.widget.PersonalDialogs;
import com.cydavel.personal.widget.SingleButtonDialogBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc: 新建店铺
 */
public class NewCreateStoreActivity extends BaseActivity implements View.OnClickListener {
    private NavigationBarView new_create_store_bar;
    private EditText new_create_store_name_et;
    private TextView new_create_store_name_count;
    private EditText new_create_store_introduce_et;
    private TextView new_create_store_introduce_count;
    /**
     * Fixed label options, filled in initView. Their positions are the indices passed to
     * setSelects in edit mode, so reordering them changes which saved labels get matched.
     */
    private List<String> lables = new ArrayList<>();
    private LabelsView new_create_store_label;
    /**
     * Non-null only in edit mode. Its presence makes the submit button call editStoreInfo instead
     * of newCreateStore, and its storeName is the baseline for deciding whether the name changed.
     */
    private JSONObject storeData;
    /**
     * Used both as the LengthFilter cap and as the counter's denominator, so the counter reads
     * like "7/20" and can never exceed it.
     */
    private final int STORENAMEMAXCOUNT = 20;
    private final int STOREINTRODUCEMAXCOUNT = 200;
    private TextView new_create_store_tip;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_create_store);
        initView();
    }

    private void initView() {
        new_create_store_bar = findViewById(R.id.new_create_store_bar);
        new_create_store_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        // Edit mode is chosen only when the extra is present and not empty; otherwise storeData
        // stays null and the screen creates a new store.
        if (!PyUtils.isEmpty(getIntent().getStringExtra("storeData"))) {
            storeData = JSONObject.parseObject(getIntent().getStringExtra("storeData"));
            new_create_store_bar.setTitle("修改货站");
        } else {
            new_create_store_bar.setTitle("创建货站");
        }

        new_create_store_name_et =  findViewById(R.id.new_create_store_name_et);
        new_create_store_name_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(STORENAMEMAXCOUNT)});
        new_create_store_name_count =  findViewById(R.id.new_create_store_name_count);
        // The watcher is attached before the edit-mode setText below, so prefilled text also
        // updates the counter.
        new_create_store_name_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                new_create_store_name_count.setText(s.length() + "/" + STORENAMEMAXCOUNT);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        new_create_store_tip =  findViewById(R.id.new_create_store_tip);

        new_create_store_introduce_et =  findViewById(R.id.new_create_store_introduce_et);
        new_create_store_introduce_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(STOREINTRODUCEMAXCOUNT)});
        new_create_store_introduce_count =  findViewById(R.id.new_create_store_introduce_count);
        new_create_store_introduce_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                new_create_store_introduce_count.setText(s.length() + "/" + STOREINTRODUCEMAXCOUNT);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Opens the introduction template screen; the chosen text comes back through
        // onActivityResult.
        findViewById(R.id.new_create_store_model).setOnClickListener(this);

        lables.add("货源足");
        lables.add("结款快");
        lables.add("价格高");
        lables.add("可议价");
        lables.add("信誉好");
        lables.add("项目多");

        // setLabels must run before the edit-mode block, because setSelects refers to indices in
        // this list.
        new_create_store_label =  findViewById(R.id.new_create_store_label);
        new_create_store_label.setLabels(lables);
        findViewById(R.id.new_create_store_btn).setOnClickListener(this);

        // Edit-mode prefill. It runs last, after the watchers and labels are in place.
        if (storeData != null) {
            int modifyStatus = storeData.getInteger("modifyStatus");
            new_create_store_name_et.setText(storeData.getString("storeName"));

            // A modifyStatus of 1 locks the name: it cannot take focus, is greyed, the counter is
            // hidden and a tip is shown. Because the name cannot change, editStoreInfo will find
            // it equal to the stored name and leave storeName out of the request.
            if (modifyStatus == 1) {
                new_create_store_name_et.setFocusable(false);
                new_create_store_name_et.setFocusableInTouchMode(false);
                new_create_store_name_et.setTextColor(getResources().getColor(R.color.color666666));
                new_create_store_tip.setText("半年内已经修改过一次货站名称了");
                new_create_store_name_count.setVisibility(View.GONE);
            }

            // Saved labels are restored only inside this branch, so a store with an empty summary
            // gets no preselected labels.
            if (!PyUtils.isEmpty(storeData.getString("storeSummary"))) {
                new_create_store_introduce_et.setText(storeData.getString("storeSummary"));

                if (!PyUtils.isEmpty(storeData.getString("storeLabel"))) {
                    String label = storeData.getString("storeLabel");
                    List<Integer> s = new ArrayList<>();
                    // Matches each saved comma-separated name against lables by exact text. For
                    // example, "结款快,信誉好" selects indices 1 and 4, and names not in the list are
                    // ignored.
                    for (int i = 0; i < lables.size(); i++) {
                        for (int j = 0; j < label.split(",").length; j++) {
                            if (lables.get(i).equals(label.split(",")[j])) {
                                s.add(i);
                            }
                        }
                    }
                    new_create_store_label.setSelects(s);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_create_store_btn:
                // The same button submits in both modes; storeData alone decides which request
                // runs.
                if (storeData == null) {
                    newCreateStore();
                } else {
                    editStoreInfo();
                }
                break;
            case R.id.new_create_store_model:
                // The request code 10001 must match the check in onActivityResult.
                startActivityForResult(new Intent(context, StoreIntroduceModel.class), 10001);
                break;
        }
    }

    /**
     * 新建货站
     */
    private void newCreateStore() {
        // Checks run in a fixed order: name, then introduction, then at least one label. The first
        // failure shows a toast and returns before any loading indicator appears.
        if (PyUtils.isEmpty(new_create_store_name_et.getText().toString())) {
            ToastUtil.showToast(context, "请输入店铺名称");
            return;
        }

        if (PyUtils.isEmpty(new_create_store_introduce_et.getText().toString())) {
            ToastUtil.showToast(context, "请输入货站简介");
            return;
        }

        List<String> s = new_create_store_label.getSelectLabelDatas();
        if (s == null || s.size() <= 0) {
            ToastUtil.showToast(context, "选两个标签试试？");
            return;
        }
        String label = "";

        // Joins the labels with commas. For example, ["货源足","可议价"] becomes "货源足,可议价,", and the
        // substring then drops the final comma. At least one label exists here, so there is always
        // a trailing comma to remove.
        for (int i = 0; i < s.size(); i++) {
            label += s.get(i) + ",";
        }

        label = label.substring(0, label.length() - 1);
        // The loader stays up through the whole create-then-fetch chain, and whichever callback
        // ends that chain stops it.
        Loader.showLoading(context, getApplication());
        RequestParams params = new RequestParams();
        params.put("storeLabel", label);
        params.put("storeName", new_create_store_name_et.getText().toString());
        params.put("storeSummary", new_create_store_introduce_et.getText().toString());

        RequestCenter.newCreateStore(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // On success the loader is left running; getStoreInfo stops it once the shop id
                // request finishes.
                getStoreInfo();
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
        }, params);
    }

    /**
     * 修改店铺信息
     */
    private void editStoreInfo() {
        if (PyUtils.isEmpty(new_create_store_name_et.getText().toString())) {
            ToastUtil.showToast(context, "请输入店铺名称");
            return;
        }

        if (PyUtils.isEmpty(new_create_store_introduce_et.getText().toString())) {
            ToastUtil.showToast(context, "请输入货站简介");
            return;
        }

        List<String> s = new_create_store_label.getSelectLabelDatas();
        if (s == null || s.size() <= 0) {
            ToastUtil.showToast(context, "选两个标签试试？");
            return;
        }
        // Unlike newCreateStore, the loader is shown before the label string is built. The result
        // is the same, since nothing between here and the request can fail validation.
        Loader.showLoading(context, getApplication());
        String label = "";
        for (int i = 0; i < s.size(); i++) {
            label += s.get(i) + ",";
        }
        label = label.substring(0, label.length() - 1);
        RequestParams params = new RequestParams();
        params.put("storeLabel", label);
        params.put("storeSummary", new_create_store_introduce_et.getText().toString());

        // storeName is sent only when it differs from the value originally passed in, so an
        // unchanged or locked name is never submitted.
        if (!new_create_store_name_et.getText().toString().equals(storeData.getString("storeName"))) {
            params.put("storeName", new_create_store_name_et.getText().toString());
        }

        RequestCenter.editStoreInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                ToastUtil.showToast(context, "修改成功");
                // Closes the form after a successful edit, returning to whatever screen started
                // it.
                finish();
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
        }, params);
    }

    /**
     * 获取店铺id
     */
    private void getStoreInfo() {
        // Called only after a successful create. It reads data.shopId from the response JSON and
        // saves it through PersonalPreferences before showing the dialog.
        RequestCenter.getStoreInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                PersonalPreferences.setShopID(JSONObject.parseObject(responseObj.toString())
                        .getJSONObject("data").getString("shopId"));
                showDialog();
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                Loader.stopLoading();
                // If the fetch fails, the store was still created, so the user is sent to
                // StoreManagementActivity and this form closes.
                startActivity(new Intent(context, StoreManagementActivity.class));
                finish();
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        });
    }

    /**
     * Single-button dialog whose button opens NewProjectActivity with finishType 1, so that
     * screen's back button leads to StoreManagementActivity. No storeId extra is added here.
     */
    private void showDialog() {
        new SingleButtonDialogBuilder(context).
                title("创建成功").
                message("录入固定用车项目，吸聚司机建粉丝车队，从此无需使用付费软件找车！").
                sureText("完善店铺").
                setSureOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(context, NewProjectActivity.class).putExtra("finishType", 1));
                        finish();
                    }
                }).build().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match; other results leave the introduction unchanged.
        if (requestCode == 10001 && resultCode == 10002) {
            String text = data.getStringExtra("text");
            new_create_store_introduce_et.setText(text);
        }
    }
}
