/*
 * Lets the user search by keyword and shows the results either in a list or, when the returned
 * array is empty, in an empty view. Text reaches search() from the keyboard's search action or the
 * search button, and search() replaces searchs and pushes it to the adapter. The clear icon's
 * visibility follows the input length through the TextWatcher callbacks. The empty view's button
 * depends on the stored shop ID: with none, it offers to create a store; otherwise
 * getStoreShareData fills shareData, and shareStore then builds a share title, body and link from
 * it.
 */
package com.cydavel.personal.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.adapter.SearchAdapter;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.personal.view.activity.store.NewCreateStoreActivity;
import com.cydavel.personal.widget.PersonalDialogs;
import com.cydavel.personal.widget.StoreShareView;
import com.cydavel.personal.widget.TwoButtonDialogBuilder;

public class SearchActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    private AutoCompleteTextView search_input_box;
    private ImageView search_clear;
    private RecyclerView search_rv;
    private SearchAdapter adapter;
    /**
     * Latest result array from the server; it is null until the first successful search, because
     * the adapter is built before any request is made.
     */
    private JSONArray searchs;
    private LinearLayout search_null_view;

    /**
     * Written only in getStoreShareData's success path, right before shareStore reads it, so
     * shareStore never runs while this is unset.
     */
    private JSONObject shareData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initView();
    }

    private void initView() {
        findViewById(R.id.search_return).setOnClickListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);
        search_clear = (ImageView) findViewById(R.id.search_clear);
        search_clear.setVisibility(View.GONE);
        search_clear.setOnClickListener(this);
        search_input_box = (AutoCompleteTextView) findViewById(R.id.search_input_box);
        search_input_box.setFilters(new InputFilter[]{inputFilter});
        search_input_box.addTextChangedListener(this);
        // Raises the soft keyboard on the search box as soon as the screen is built, so the user
        // can type at once.
        showSoftInputFromWindow(context, search_input_box);
        search_rv = (RecyclerView) findViewById(R.id.search_rv);
        search_rv.setLayoutManager(new LinearLayoutManager(context));
        // searchs is still null here; rows only appear once search() calls setDatas with a server
        // result.
        adapter = new SearchAdapter(searchs, context);
        search_rv.setAdapter(adapter);
        search_null_view = (LinearLayout) findViewById(R.id.search_null_view);
        findViewById(R.id.search_null_view_btn).setOnClickListener(this);

        search_input_box.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Returning true for the search action consumes it even when the box is empty, so
                // an empty query sends no request. Any other action returns false and falls
                // through to the default handling.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        if (PyUtils.isEmpty(search_input_box.getText().toString())) {
                            return true;
                        }
                        search(search_input_box.getText().toString());
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_return: {
                finish();
            }
            break;
            case R.id.search_btn: {
                // Applies the same empty-text guard as the keyboard search action, so both entry
                // points reach search() under the same rule.
                if (PyUtils.isEmpty(search_input_box.getText().toString())) {
                    return;
                }
                search(search_input_box.getText().toString());
            }
            break;
            case R.id.search_clear: {
                if (PyUtils.isEmpty(search_input_box.getText().toString())) {
                    return;
                }
                // Emptying the text fires onTextChanged with length 0, which hides the clear icon;
                // no separate visibility change is needed here.
                search_input_box.setText(null);
            }
            break;
            case R.id.search_null_view_btn: {
                showNullView();
            }
            break;
        }
    }

    private void showNullView() {
        // A blank stored shop ID means the user has no store yet, so a dialog offers to create
        // one; otherwise the share flow starts.
        if (PyUtils.isEmpty(PersonalPreferences.getShopID())) {
            //创建货站
            new TwoButtonDialogBuilder(context)
                    .title("创建货站")
                    .message("您还没有创建货站")
                    .cancelText("取消")
                    .sureText("创建货站")
                    .setCancelOnClickListener(new View.OnClickListener() {
                        // Cancel does nothing extra; the dialog builder is left to close the
                        // dialog.
                        @Override
                        public void onClick(View v) {

                        }
                    })
                    .setSureOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(context, NewCreateStoreActivity.class));
                        }
                    })
                    .build()
                    .show();
        } else {
            //推荐货站
            Loader.showLoading(context, context.getApplication());
            // The loader shown just above is stopped in every callback of this request, whether it
            // succeeds, fails or reports an invalid token.
            getStoreShareData();
        }
    }

    private void getStoreShareData() {
        RequestCenter.getStoreShareData(new DisposeDataListener() {
            @Override
            public void onSuccess(Object response) {
                Loader.stopLoading();
                JSONObject object = JSONObject.parseObject(response.toString());
                // A missing or blank "data" field shows a toast and returns, so shareData keeps
                // its previous value and no share view opens.
                if (PyUtils.isEmpty(object.getString("data"))) {
                    ToastUtil.showToast(SearchActivity.this.context, "data = null");
                    return;
                }
                shareData = object.getJSONObject("data");
                shareStore();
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
        });
    }

    private void shareStore() {
        // Builds the share text from shareData. Both counts fall back to 0 when the field is
        // blank, because they are read as strings first and getInteger is only called on non-empty
        // values.
        String storeName = shareData.getString("storeName");
        int project;
        if (!PyUtils.isEmpty(shareData.getString("projectSum"))) {
            project = shareData.getInteger("projectSum");
        } else {
            project = 0;
        }
        int line;
        if (!PyUtils.isEmpty(shareData.getString("lineSum"))) {
            line = shareData.getInteger("lineSum");
        } else {
            line = 0;
        }

        // Drops a trailing two-character store suffix if the name already ends with it, so
        // appending the suffix below never doubles it; for example, "Name货站" and "Name" both
        // become "Name货站，".
        String shareStore;
        if (storeName.endsWith("货站")) {
            shareStore = storeName.substring(0, storeName.length() - 2);
        } else {
            shareStore = storeName;
        }
        shareStore = shareStore + "货站，";
        String shareTitle;
        // Counts appear in the title only when project is above 0; the line count is then shown
        // even if it is 0. For example, 3 projects and 5 lines give "…3个项目5条线路，…".
        if (project > 0) {
            shareTitle = shareStore + project + "个项目" + line + "条线路，为司机提供稳定货源、欢迎签约合作！";
        } else {
            shareTitle = shareStore + "为司机提供稳定货源、欢迎签约合作！";
        }

        String shareContent = "开线上货站、建粉丝车队，每位货主都拥有一个自己的找车小平台！";
        String userID = PersonalPreferences.getUserID();
        String invitCode = PersonalPreferences.getInvitCode();
        // The link's query carries the stored user ID and invite code, concatenated as they are
        // with no encoding.
        String shareUrl = "https://p.xingcheng.example/owner?userId=" + userID + "&invitCode=" + invitCode;

        StoreShareView shareView = new StoreShareView(context, shareTitle, shareContent, shareUrl);
        shareView.show();
    }

    private void search(String keyword) {
        // Unlike the share request, this request shows no loader, and its failure paths leave the
        // current list and views unchanged.
        RequestCenter.search(new DisposeDataListener() {
            @Override
            public void onSuccess(Object response) {
                JSONObject object = JSONObject.parseObject(response.toString());
                // A blank "data" field keeps the previous results and the current view state; only
                // a present array replaces them.
                if (PyUtils.isEmpty(object.getString("data"))) {
                    ToastUtil.showToast(SearchActivity.this.context, "data null");
                    return;
                }
                searchs = object.getJSONArray("data");
                adapter.setDatas(searchs);
                // Switches between the list and the empty view, so exactly one of the two is
                // visible after each successful search.
                if (searchs.size() > 0) {
                    search_null_view.setVisibility(View.GONE);
                    search_rv.setVisibility(View.VISIBLE);
                } else {
                    search_null_view.setVisibility(View.VISIBLE);
                    search_rv.setVisibility(View.GONE);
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
        }, keyword);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Compares against the current visibility so that setVisibility runs only when the state
        // actually flips between empty and non-empty.
        if (s.toString().length() > 0) {
            if (search_clear.getVisibility() == View.GONE) {
                search_clear.setVisibility(View.VISIBLE);
            }
        } else {
            if (search_clear.getVisibility() == View.VISIBLE) {
                search_clear.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
