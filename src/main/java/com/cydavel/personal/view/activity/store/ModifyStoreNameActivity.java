/*
 * Lets the user rename their cargo station: the current name arrives as an intent extra and is
 * pre-filled in an input field, and a non-empty entry is sent to the server together with the
 * station id. On success the new name is saved in PersonalPreferences, a non-cancelable prompt
 * offers driver invitation or a return, and the instant-messaging nickname and avatar are rebuilt
 * from preferences. Both outcomes of that profile update then show the prompt. Result code 10002
 * is handed back to the caller either directly from the prompt or after the invitation screen
 * returns it.
 */
package com.cydavel.personal.view.activity.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.http.request.RequestParams;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.core.widget.dialog.TextPromptDialogBuilder;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.personal.widget.PersonalDialogs;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMFriendshipManager;

import java.util.HashMap;

/**
 * 修改货站名称
 **/
public class ModifyStoreNameActivity extends BaseActivity {

    private NavigationBarView modify_store_name_bar;
    private EditText modify_store_name_et;
    protected String oldStoreName;
    /**
     * Sent as the "shopId" request parameter; it stays null if the launching intent has no
     * "storeId" extra.
     */
    private String storeId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_store_name);

        initView();
    }

    /**
     * Reads the intent extras first, because the pre-filled text and the later request both depend
     * on them.
     */
    private void initView() {
        storeId = getIntent().getStringExtra("storeId");
        oldStoreName = getIntent().getStringExtra("oldStoreName");
        modify_store_name_bar = (NavigationBarView) findViewById(R.id.modify_store_name_bar);
        modify_store_name_bar.setTitle("修改货站名称");
        modify_store_name_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        modify_store_name_et = (EditText) findViewById(R.id.modify_store_name_et);
        // The filter is installed before setText, so the pre-filled old name is passed through it
        // as well.
        modify_store_name_et.setFilters(new InputFilter[]{inputFilter});
        modify_store_name_et.setText(oldStoreName);
        showSoftInputFromWindow(context, modify_store_name_et);

        findViewById(R.id.modify_store_name_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw text is checked without trimming; only what PyUtils.isEmpty rejects is
                // refused, and nothing is sent in that case.
                if (PyUtils.isEmpty(modify_store_name_et.getText().toString())) {
                    ToastUtil.showToast(context, "货站名称不能为空");
                } else {
                    // The loader stays visible until one of the request callbacks or the
                    // profile-update callbacks calls stopLoading.
                    Loader.showLoading(context, getApplication());
                    editStoreName(modify_store_name_et.getText().toString());
                }
            }
        });
    }

    private void editStoreName(final String storeName) {
        RequestParams params = new RequestParams();
        params.put("storeName", storeName);
        params.put("shopId", storeId);
        // Every server outcome first hides the loader; only the success path updates local state
        // and the profile.
        RequestCenter.editStoreName(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                // Saved before uploadIMImage runs, because the nickname is built from the stored
                // shop name, not from the parameter.
                PersonalPreferences.setShopName(storeName);
                uploadIMImage();
            }

            @Override
            public void onFailure(OkHttpException event) {
                Loader.stopLoading();
                ToastUtil.showToast(context, event.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        }, params);
    }

    /**
     * 修改腾讯通信昵称和头像
     */
    private void uploadIMImage() {
        // The nickname joins the shop name and the personal nickname with a hyphen: shop "A" with
        // nickname "B" gives "A-B", only "A" gives "A", only "B" gives "B", and neither gives the
        // fixed placeholder.
        HashMap<String, Object> profileMap = new HashMap<>();
        //设置昵称
        if (PyUtils.isEmpty(PersonalPreferences.getShopName())
                && PyUtils.isEmpty(PersonalPreferences.getNikeName())) {
            profileMap.put("Tag_Profile_IM_Nick", "未设置昵称");
        } else {
            String nikeName = "";
            if (!PyUtils.isEmpty(PersonalPreferences.getShopName())) {
                nikeName = PersonalPreferences.getShopName();
            }
            if (!PyUtils.isEmpty(PersonalPreferences.getNikeName())) {
                if (!PyUtils.isEmpty(nikeName)) {
                    nikeName += "-" + PersonalPreferences.getNikeName();
                } else {
                    nikeName = PersonalPreferences.getNikeName();
                }
            }
            profileMap.put("Tag_Profile_IM_Nick", nikeName);
        }
        // The avatar key is added only when a head image is stored, so an empty value is never
        // sent.
        if (!PyUtils.isEmpty(PersonalPreferences.getHeadImage())) {
            profileMap.put("Tag_Profile_IM_Image", PersonalPreferences.getHeadImage());
        }
        // Success and error are handled alike, so a failed profile update still shows the
        // prompt.
        TIMFriendshipManager.getInstance().modifySelfProfile(profileMap, new TIMCallBack() {
            @Override
            public void onError(int code, String msg) {
                Loader.stopLoading();
                showDialog();
            }

            @Override
            public void onSuccess() {
                Loader.stopLoading();
                showDialog();
            }
        });
    }

    /**
     * Cancelable is false, so the dialog can only be left through one of its two buttons.
     */
    private void showDialog() {
        new TextPromptDialogBuilder(context)
                .title("修改成功") // 设置标题
                .message("邀请成功可获得更多司机收益，快去邀请司机") // 设置信息内容
                .sureText("邀请司机") // 设置确认按钮文字
                .cancelText("完善货站") // 设置取消按钮文字
                .setSureOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Request code 10001 is matched in onActivityResult to pass the invitation
                        // screen's result on to the caller.
                        startActivityForResult(new Intent(context, InvitingDriversActivity.class), 10001);
                    }
                })
                .setCancelOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // 10002 is the result code the caller receives after this screen.
                        setResult(10002, intent);
                        finish();
                    }
                })
                .setCancelable(false)
                .build()
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 10002 from the invitation screen closes this activity; any other result
        // leaves it open.
        if (requestCode == 10001) {
            if (resultCode == 10002) {
                setResult(10002, new Intent());
                finish();
            }
        }
    }
}
