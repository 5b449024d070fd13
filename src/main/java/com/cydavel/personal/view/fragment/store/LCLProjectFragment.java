/*
 * Shows the current account's LCL projects in a non-scrolling list, with add, edit, delete and
 * share-the-store actions. onCreateView wires the views and calls getLclProject, which replaces
 * lclProjects with the server's list and switches between the list and the empty view. Deleting
 * confirms in a dialog, sends the request and then refetches. Add and edit both open
 * AddLclActivity with request code 10001. A 10002 result refetches the list and offers a share
 * dialog, whose data is fetched once into shareData and reused until cleared.
 */
package com.cydavel.personal.view.fragment.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.adapter.LclAdapter;
import com.cydavel.personal.adapter.MainProjectAdapter;
import com.cydavel.personal.base.BaseFragment;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.personal.view.activity.store.AddLclActivity;
import com.cydavel.personal.widget.PersonalDialogs;
import com.cydavel.personal.widget.StoreShareView;
import com.cydavel.personal.widget.TwoButtonDialogBuilder;

public class LCLProjectFragment extends BaseFragment implements View.OnClickListener,
        MainProjectAdapter.OnMainProjectListener {
    private View mContentView;

    private TextView fg_lcl_project_edit;
    private RelativeLayout fg_lcl_project_edit_layout;
    private TextView fg_decor_order_null_view;
    private RecyclerView fg_lcl_project_rv;

    private String shopId;
    private LclAdapter adapter;
    /**
     * Server list shown by the adapter; it stays null until the first successful fetch, and every
     * later fetch replaces it outright.
     */
    private JSONArray lclProjects;
    /**
     * Cached share payload. It is null until fetched, and onActivityResult resets it to null so
     * the counts are refetched.
     */
    private JSONObject shareData;
    /**
     * Fragment-wide edit mode. Its value is also copied into each item's "isEdit" key, so the
     * adapter can render every row in the same mode.
     */
    private boolean isEdit = false;

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_lcl_project, container, false);
        initView();
        getLclProject();
        return mContentView;
    }

    private void initView() {
        mContentView.findViewById(R.id.fg_lcl_project_add).setOnClickListener(this);
        fg_lcl_project_edit_layout = mContentView.findViewById(R.id.fg_lcl_project_edit_layout);
        fg_lcl_project_edit = mContentView.findViewById(R.id.fg_lcl_project_edit);
        fg_lcl_project_edit.setOnClickListener(this);
        fg_decor_order_null_view = mContentView.findViewById(R.id.fg_decor_order_null_view);
        fg_lcl_project_rv = mContentView.findViewById(R.id.fg_lcl_project_rv);
        nestedProblem(fg_lcl_project_rv);
        // lclProjects is still null here; the adapter only receives real data later through
        // setDatas.
        adapter = new LclAdapter(lclProjects, context);
        adapter.setOnMainProjectListener(this);
        fg_lcl_project_rv.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fg_lcl_project_add://添加项目
                addProject();
                break;
            case R.id.fg_lcl_project_edit://编辑项目
                cliclEdit();
                break;
        }
    }

    /**
     * Flips edit mode and writes the new flag into every current item before handing the list back
     * to the adapter. The button shows "完成" while editing and "编辑" otherwise, each with its own
     * colour.
     */
    private void cliclEdit() {
        if (!isEdit) {
            isEdit = true;
            for (int i = 0; i < lclProjects.size(); i++) {
                lclProjects.getJSONObject(i).put("isEdit", isEdit);
            }
            fg_lcl_project_edit.setText("完成");
            fg_lcl_project_edit.setTextColor(getResources().getColor(R.color.color333333));
        } else {
            isEdit = false;
            for (int i = 0; i < lclProjects.size(); i++) {
                lclProjects.getJSONObject(i).put("isEdit", isEdit);
            }
            fg_lcl_project_edit.setText("编辑");
            fg_lcl_project_edit.setTextColor(getResources().getColor(R.color.color7D3DFF));
        }
        adapter.setDatas(lclProjects);
    }

    /**
     * 获取拼箱业务
     */
    private void getLclProject() {
        RequestCenter.getLclProject(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // Loading is stopped on every success path, including the refresh that follows a
                // delete, which shows a loader but never stops it itself.
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                Loader.stopLoading();
                // A missing or empty "data" field becomes an empty array, so the adapter and the
                // size check below never see null.
                if (PyUtils.isEmpty(object.getString("data"))) {
                    lclProjects = new JSONArray();
                } else {
                    lclProjects = object.getJSONArray("data");
                    // Newly fetched items get the current isEdit value, so a refresh during edit
                    // mode keeps the rows consistent with the edit button's label.
                    for (int i = 0; i < lclProjects.size(); i++) {
                        lclProjects.getJSONObject(i).put("isEdit", isEdit);
                    }
                }
                adapter.setDatas(lclProjects);
                // With no items, both the list and the edit bar are hidden and only the empty view
                // remains. Any non-empty list reverses all three.
                if (lclProjects.size() > 0) {
                    fg_decor_order_null_view.setVisibility(View.GONE);
                    fg_lcl_project_rv.setVisibility(View.VISIBLE);
                    fg_lcl_project_edit_layout.setVisibility(View.VISIBLE);
                } else {
                    fg_decor_order_null_view.setVisibility(View.VISIBLE);
                    fg_lcl_project_rv.setVisibility(View.GONE);
                    fg_lcl_project_edit_layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(OkHttpException e) {
                Loader.stopLoading();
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
     * 添加项目
     */
    public void addProject() {
        // Request code 10001 is shared with clickEdit, so onActivityResult treats a saved add and
        // a saved edit the same way.
        startActivityForResult(
                new Intent(context, AddLclActivity.class),
                10001);
    }


    /**
     * 删除项目
     */
    @Override
    public void clickDele(int pos) {
        showDelDialog(pos);
    }

    /**
     * The position is captured when the dialog opens and is resolved against lclProjects only
     * after the user confirms.
     */
    private void showDelDialog(final int position) {
        new TwoButtonDialogBuilder(context)
                .title("提示")
                .message("确定要删除该条业务嘛？")
                .sureText("确定")
                .setSureOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Loader.showLoading(context, context.getApplication());
                        delProject(position);
                    }
                })
                .cancelText("取消")
                .setCancelOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .build().show();
    }

    /**
     * The project id is read from whatever lclProjects holds at the given index when the request
     * is built. On success, the list is refetched instead of removing the row locally.
     */
    private void delProject(int position) {
        RequestCenter.newDelProject(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                //刷新界面
                getLclProject();
            }

            @Override
            public void onFailure(OkHttpException e) {
                Loader.stopLoading();
                ToastUtil.showToast(context, e.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        }, lclProjects.getJSONObject(position).getString("projectId"));
    }

    /**
     * 点编辑
     */
    @Override
    public void clickEdit(int pos) {
        // The whole item, including its local "isEdit" key, is passed as a JSON string under the
        // "lcl" extra.
        startActivityForResult(
                new Intent(context, AddLclActivity.class)
                        .putExtra("lcl", lclProjects.getJSONObject(pos).toString()),
                10001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a 10002 result from the 10001 request refreshes the list. Clearing shareData makes
        // the next share fetch fresh project and line counts.
        if (requestCode == 10001 && resultCode == 10002) {
            getLclProject();
            shareData = null;
            showShareDialog();
        }

    }

    private void showShareDialog() {
        new TwoButtonDialogBuilder(context)
                .title("分享货站")
                .message("赶紧分享您的固定用车项目，吸引粉丝司机签约，从此无需使用付费软件找车！")
                .sureText("分享货站")
                .setSureOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Share data is fetched once and cached in shareData; later shares reuse
                        // it without another request until projects change and the cache is
                        // cleared.
                        if (null == shareData) {
                            Loader.showLoading(context, context.getApplication());
                            getStoreShareData();
                        } else {
                            shareStore();
                        }
                    }
                })
                .cancelText("取消")
                .setCancelOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .build().show();
    }

    private void getStoreShareData() {
        RequestCenter.getStoreShareData(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                // If "data" is empty, shareData stays null and nothing is shared, so the next tap
                // requests again.
                if (PyUtils.isEmpty(object.getString("data"))) {
                    ToastUtil.showToast(context, "data = null");
                } else {
                    shareData = object.getJSONObject("data");
                    shareStore();
                }
            }

            @Override
            public void onFailure(OkHttpException e) {
                Loader.stopLoading();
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
     * Builds the share title from the cached counts. Missing or empty projectSum and lineSum count
     * as 0.
     */
    private void shareStore() {
        String storeName = shareData.getString("storeName");
        int projectSum = 0;
        if (!PyUtils.isEmpty(shareData.getString("projectSum"))) {
            projectSum = shareData.getInteger("projectSum");
        }
        int lineSum = 0;
        if (!PyUtils.isEmpty(shareData.getString("lineSum"))) {
            lineSum = shareData.getInteger("lineSum");
        }
        // A trailing "货站" is stripped before one is appended, so the suffix never doubles. For
        // example, "A货站" becomes "A", then "A货站，".
        if (storeName.endsWith("货站"))
            storeName = storeName.substring(0, storeName.length() - 2);
        String title = storeName + "货站，";
        // Counts appear only when projectSum is positive; lineSum is never shown on its own. For
        // example, 3 projects and 5 lines give "A货站，3个项目5条线路，为司机提供稳定货源、欢迎签约合作！", while 0 projects
        // give "A货站，为司机提供稳定货源、欢迎签约合作！".
        if (projectSum > 0)
            title += projectSum + "个项目" + lineSum + "条线路，为司机提供稳定货源、欢迎签约合作！";
        else
            title += "为司机提供稳定货源、欢迎签约合作！";

        String phone = PersonalPreferences.getUserID();
        String invitCode = PersonalPreferences.getInvitCode();
        // The link carries the stored user ID and invite code as query parameters, neither of them
        // encoded.
        String url = "https://share.example/owner?userId=" + phone + "&invitCode=" + invitCode;
        StoreShareView shareView = new StoreShareView(
                context,
                title,
                "开线上货站、建粉丝车队，每位货主都拥有一个自己的找车小平台！",
                url
        );
        shareView.show();
    }

    /**
     * 解决嵌套滚动
     */
    private void nestedProblem(RecyclerView rv) {
        // The layout manager refuses vertical scrolling and nested scrolling is off, so the list
        // lays out all its rows and leaves scrolling to its container.
        rv.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        rv.setNestedScrollingEnabled(false);
        rv.setHasFixedSize(true);
        // A RecyclerView that can take focus can make its scrolling parent jump to it when data
        // arrives, so focus is turned off here.
        rv.setFocusable(false);
    }
}
