/*
 * Shows the shop's main projects in a list that does not scroll by itself. The user can toggle
 * edit mode, delete a project after confirming, and open the add/edit screen, and after a save is
 * offered a chance to share the store. getMainProject loads the list from the server and runs
 * again after each delete and after each save reported back from the add/edit screen. Edit mode
 * lives in isEdit and is copied into each project object as an "isEdit" key before the array goes
 * to the adapter through setDatas. A banner dialog opens with each new view and is dismissed in
 * onDestroyView; the share text is built from shareData, which is fetched on demand and then
 * reused.
 */
package com.cydavel.personal.view.fragment.store;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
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
import com.cydavel.personal.adapter.MainProjectAdapter;
import com.cydavel.personal.base.BaseFragment;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.personal.view.activity.store.NewAddProjectActivity;
import com.cydavel.personal.widget.PersonalDialogs;
import com.cydavel.personal.widget.StoreShareView;
import com.cydavel.personal.widget.TwoButtonDialogBuilder;

public class MainProjectFragment extends BaseFragment implements View.OnClickListener, MainProjectAdapter.OnMainProjectListener {

    private View mContentView; // 总的布局
    private RelativeLayout fg_main_project_edit_layout;

    private TextView fg_main_project_edit;
    private RecyclerView fg_main_project_rv;
    private MainProjectAdapter adapter;
    private TextView fg_decor_order_null_view;


    /**
     * Project objects from the last successful load, or null until the first response arrives.
     * Each reload replaces the whole array, and every element gets an extra "isEdit" key.
     */
    private JSONArray mainProjects;
    private Dialog pageDialog;
    /**
     * Current edit mode; it is also written into every project object so the adapter sees it, and
     * it survives reloads.
     */
    private boolean isEdit = false;
    /**
     * Server payload used to build the share text; onActivityResult resets it to null after a
     * save.
     */
    private JSONObject shareData;
    private ImageView dialog_home_banner;
    private ImageView dialog_home_close;
    /**
     * Set through setShopId and read only when the add button or the banner is tapped, so it must
     * be set before either tap.
     */
    private String shopId;

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_main_project, container, false);
        initView();
        // The load starts and the banner dialog is shown on every view creation, so a recreated
        // view shows the dialog again.
        getMainProject();
        showHomePageDialog();
        return mContentView;
    }

    @Override
    public void onDestroyView() {
        // Dismissed here so the dialog window does not stay attached to the activity after this
        // fragment's view is gone.
        if (pageDialog != null && pageDialog.isShowing()) {
            pageDialog.dismiss();
        }
        super.onDestroyView();
    }

    private void initView() {
        fg_main_project_edit_layout = mContentView.findViewById(R.id.fg_main_project_edit_layout);
        fg_main_project_edit = mContentView.findViewById(R.id.fg_main_project_edit);
        fg_main_project_edit.setOnClickListener(this);

        fg_main_project_rv = mContentView.findViewById(R.id.fg_main_project_rv);
        nestedProblem(fg_main_project_rv);
        // mainProjects is still null at this point; getMainProject fills the adapter later through
        // setDatas.
        adapter = new MainProjectAdapter(mainProjects, context);
        adapter.setOnMainProjectListener(this);
        fg_main_project_rv.setAdapter(adapter);

        fg_decor_order_null_view = mContentView.findViewById(R.id.fg_decor_order_null_view);

        mContentView.findViewById(R.id.fg_main_project_add).setOnClickListener(this);
        mContentView.findViewById(R.id.fg_main_project_edit).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fg_main_project_add:
                addProject();
                break;
            case R.id.fg_main_project_edit:
                cliclEdit();
                break;
        }
    }

    /**
     * Flips edit mode, rewrites the flag on every loaded project and relabels the button: 完成 while
     * editing, 编辑 otherwise. The updated array is then pushed to the adapter again.
     */
    private void cliclEdit() {
        if (!isEdit) {
            isEdit = true;
            for (int i = 0; i < mainProjects.size(); i++) {
                JSONObject jsonObject = mainProjects.getJSONObject(i);
                jsonObject.put("isEdit", isEdit);
            }
            fg_main_project_edit.setText("完成");
            fg_main_project_edit.setTextColor(getResources().getColor(R.color.color333333));
        } else {
            isEdit = false;

            for (int i = 0; i < mainProjects.size(); i++) {
                JSONObject jsonObject = mainProjects.getJSONObject(i);
                jsonObject.put("isEdit", isEdit);
            }
            fg_main_project_edit.setText("编辑");
            fg_main_project_edit.setTextColor(getResources().getColor(R.color.color7D3DFF));
        }

        adapter.setDatas(mainProjects);
    }

    @Override
    public void clickDele(int position) {
        // Deletion needs confirmation; the request is sent only from the dialog's confirm button.
        showDelDialog(position);
    }

    @Override
    public void clickEdit(int position) {
        // Sends the chosen project as a JSON string under "projectData" with the same request code
        // as the add flow, so a successful edit triggers the same reload and share prompt in
        // onActivityResult.
        startActivityForResult(new Intent(context, NewAddProjectActivity.class).putExtra("projectData",mainProjects.getJSONObject(position).toString()), 10001);
    }

    /**
     * Builds a full-width dialog that ignores back presses and outside touches. Only two things
     * close it: the close button, which cancels it, or the banner, which opens the add screen with
     * shopId and then dismisses it.
     */
    private void showHomePageDialog() {
        pageDialog = new Dialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_home_page, null);// 这里自定义对话框布局文件。
        dialog_home_banner = view.findViewById(R.id.dialog_home_banner);
        dialog_home_banner.setImageResource(R.drawable.diag1);
        dialog_home_banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(context, NewAddProjectActivity.class).putExtra("shopId",shopId), 10001);
                pageDialog.dismiss();
            }
        });
        dialog_home_close = view.findViewById(R.id.dialog_home_close);
        dialog_home_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pageDialog.cancel();
            }
        });

        // Color 0 is fully transparent, so only the custom layout is drawn, with no default window
        // frame behind it.
        pageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        pageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pageDialog.setCancelable(false);
        //触摸屏幕,不可以退出
        pageDialog.setCanceledOnTouchOutside(false);
        pageDialog.show();

        Display d = getActivity().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams lp = pageDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        // A factor of 1 makes the width exactly the display width in pixels, for example 1080 on a
        // display 1080 pixels wide.
        lp.width = (int) (d.getWidth() * 1); // 宽度设置为屏幕宽度
        pageDialog.getWindow().setAttributes(lp);
        pageDialog.getWindow().setContentView(view);//自定义布局应该在这里添加，要在dialog.show()的后面
    }

    /**
     * index is captured by the listener and only looked up in mainProjects when delProject builds
     * the request.
     */
    private void showDelDialog(int index) {
        new TwoButtonDialogBuilder(context)
                .title("提示")
                .message("确定要删除该条项目嘛？")
                .sureText("确定")
                .setSureOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This loader is stopped by getMainProject's callbacks after a successful
                        // delete, or directly by delProject's failure and token callbacks.
                        Loader.showLoading(context,context.getApplication());
                        delProject(index);
                    }
                })
                .cancelText("取消")
                .setCancelOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                })
                .build().show();
    }

    /**
     * Deletes by the project's "projectId". On success the whole list is reloaded instead of the
     * row being removed locally, so the screen shows what the server returns.
     */
    private void delProject(int index) {
        RequestCenter.newDelProject(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                getMainProject();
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
        }, mainProjects.getJSONObject(index).getString("projectId"));
    }

    private void getMainProject() {
        RequestCenter.getMainProject(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                Loader.stopLoading();
                // A missing or empty "data" yields an empty array, which leads to the empty view
                // below.
                if (PyUtils.isEmpty(jsonObject.getString("data"))) {
                    mainProjects = new JSONArray();
                } else {
                    mainProjects = jsonObject.getJSONArray("data");
                    for (int i = 0; i < mainProjects.size(); i++) {
                        JSONObject jsonObject1 = mainProjects.getJSONObject(i);
                        // Copies the current edit mode into the fresh objects so a reload during
                        // editing keeps the rows in edit state.
                        jsonObject1.put("isEdit", isEdit);
                    }
                }
                adapter.setDatas(mainProjects);
                // With at least one project, the list and edit bar are shown and the empty view is
                // hidden; with none, the reverse.
                if (mainProjects.size() > 0) {
                    fg_decor_order_null_view.setVisibility(View.GONE);
                    fg_main_project_rv.setVisibility(View.VISIBLE);
                    fg_main_project_edit_layout.setVisibility(View.VISIBLE);
                } else {
                    fg_decor_order_null_view.setVisibility(View.VISIBLE);
                    fg_main_project_rv.setVisibility(View.GONE);
                    fg_main_project_edit_layout.setVisibility(View.GONE);
                }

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


    public void addProject() {
        startActivityForResult(new Intent(context, NewAddProjectActivity.class).putExtra("shopId",shopId), 10001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 10002 on request code 10001 triggers the reload and share prompt. Any
        // other result leaves the list and shareData as they were.
        if (requestCode == 10001 && resultCode == 10002) {
            // Cleared so the next share requests the data again instead of reusing the copy
            // fetched before this save.
            shareData = null;
            getMainProject();
            showShareDialog();
        }

    }

    /**
     * Share data is cached in shareData until the next save; later shares reuse it without a request.
     */
    private void showShareDialog() {
        new TwoButtonDialogBuilder(context)
                .title("分享货站")
                .message("赶紧分享您的固定用车项目，吸引粉丝司机签约，从此无需使用付费软件找车！")
                .sureText("分享货站")
                .setSureOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With no cached data the loader is shown, and shareStore runs from the
                        // request callback once the data arrives.
                        if (shareData == null) {
                            Loader.showLoading(context,context.getApplication());
                            getStoreShareData();
                        } else {
                            shareStore();
                        }

                    }
                })
                .cancelText("取消")
                .setCancelOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                })
                .build().show();

    }

    /**
     * If the response has no "data", only a toast appears and shareData stays null, so the next
     * tap on share requests it again.
     */
    private void getStoreShareData() {
        RequestCenter.getStoreShareData(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                if (PyUtils.isEmpty(jsonObject.getString("data"))) {
                    ToastUtil.showToast(context, "data = null");
                    return;
                }
                shareData = jsonObject.getJSONObject("data");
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

    /**
     * Needs shareData to be non-null. The text comes from the store name and counts, and the link
     * from the user ID and invite code held in PersonalPreferences.
     */
    private void shareStore() {
        String storeName = shareData.getString("storeName");
        int projectSum;
        int lineSum;
        // A count that is missing or empty in the payload falls back to 0.
        if (!PyUtils.isEmpty(shareData.getString("projectSum"))) {
            projectSum = shareData.getInteger("projectSum");
        } else {
            projectSum = 0;
        }
        if (!PyUtils.isEmpty(shareData.getString("lineSum"))) {
            lineSum = shareData.getInteger("lineSum");
        } else {
            lineSum = 0;
        }
        String strContent;
        // 去掉名称末尾已有的"货站"，避免重复
        if (storeName.endsWith("货站")) {
            storeName = storeName.substring(0, storeName.length() - 2);
        }
        // Example: "Li货站" is first trimmed to "Li" and then becomes "Li货站，" here, the same result
        // as a plain "Li".
        strContent = storeName + "货站，";
        // The counts appear only when projectSum is positive; for example, 3 and 5 give
        // "3个项目5条线路…". With projectSum 0, lineSum is left out even if it is above 0.
        if (projectSum > 0)
            strContent += projectSum + "个项目" + lineSum + "条线路，为司机提供稳定货源、欢迎签约合作！";
        else
            strContent += "为司机提供稳定货源、欢迎签约合作！";

        String userID = PersonalPreferences.getUserID();
        String invitCode = PersonalPreferences.getInvitCode();
        String strHttpUrl = "https://share.example/owner?userId=" + userID + "&invitCode=" + invitCode;

        new StoreShareView(context, strContent, "开线上货站、建粉丝车队，每位货主都拥有一个自己的找车小平台！", strHttpUrl).show();
    }

    /**
     * Turns off the list's own vertical scrolling and nested scrolling, so scrolling is left to
     * the enclosing layout. setHasFixedSize tells RecyclerView that adapter changes do not change
     * its own size, and making it non-focusable keeps it from taking focus.
     */
    private void nestedProblem(RecyclerView recyclerview) {
        LinearLayoutManager mgr = new LinearLayoutManager(this.context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerview.setLayoutManager(mgr);
        recyclerview.setNestedScrollingEnabled(false);
        recyclerview.setHasFixedSize(true);
        recyclerview.setFocusable(false);
    }
}
