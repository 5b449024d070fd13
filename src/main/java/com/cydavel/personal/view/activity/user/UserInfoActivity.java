/*
 * Shows and edits the signed-in user's profile. It fetches the audit info from the server, fills
 * the avatar, nickname and phone rows, caches them in PersonalPreferences and pushes avatar and
 * nick to the Tencent IM profile. Tapping the avatar row goes through the permission dispatcher to
 * a Matisse picker, then a crop, then an upload, after which the profile is fetched again. The
 * nickname row opens a child screen whose 10002 result also triggers a refetch. Any saved change
 * sets isUpdate, so back() reports 10002 to the caller.
 */
package com.cydavel.personal.view.activity.user;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.crop.CropImage;
import com.cydavel.core.util.file.FileUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.CircleImageView;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.util.storage.PersonalPreferences;
import com.cydavel.personal.widget.PersonalDialogs;
import com.squareup.picasso.Picasso;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMFriendshipManager;
import com.yalantis.ucrop.UCrop;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.PicassoEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    private NavigationBarView user_info_bar;

    private LinearLayout user_info_content_layout;

    private CircleImageView user_info_head_image;
    private TextView user_info_name;
    private TextView user_info_mobile;

    /**
     * Holds the "data" object of the last successful audit-info response and stays null until the
     * first fetch succeeds; showView reads it without a null check, so it must only run after this
     * is set.
     */
    private JSONObject userInfo;
    /**
     * Set once a nickname or avatar change has been saved; back() turns it into result code 10002
     * so the caller can refresh.
     */
    private boolean isUpdate = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        initView();
        // The fetch starts right away, and showView makes the content layout visible only once
        // data has arrived.
        getUserInfo();
    }

    private void initView() {
        user_info_bar = findViewById(R.id.user_info_bar);
        user_info_bar.setTitle("基本信息");
        // The back arrow goes through back() so that isUpdate is reported; the right button does
        // nothing.
        user_info_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                back();
            }

            @Override
            public void onRightClick() {

            }
        });
        user_info_content_layout=findViewById(R.id.user_info_content_layout);


        findViewById(R.id.user_info_head_image_layout).setOnClickListener(this);
        user_info_head_image=findViewById(R.id.user_info_head_image);

        findViewById(R.id.user_info_name_layout).setOnClickListener(this);
        user_info_name=findViewById(R.id.user_info_name);

        findViewById(R.id.user_info_mobile_layout).setOnClickListener(this);
        user_info_mobile=findViewById(R.id.user_info_mobile);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_info_head_image_layout:
                // The dispatcher calls needPermission only once camera and both storage
                // permissions are granted.
                UserInfoActivityPermissionsDispatcher.needPermissionWithPermissionCheck(this);
                break;
            case R.id.user_info_name_layout:
                // This shares request code 10001 with the Matisse picker, and onActivityResult
                // tells the two apart by result code, which is 10002 for this screen.
                startActivityForResult(new Intent(context, ChangeNickNameActivity.class), 10001);
                break;
            case R.id.user_info_mobile_layout:
                Intent intent =new Intent(context,ChangeMobileActivity.class);
                // Started without a result, so a phone change never sets isUpdate; the phone row
                // is filled from PersonalPreferences in showView.
                startActivity(intent);
                break;
        }
    }



    /**
     * On success it stores the response's "data" object and renders it. On failure or an invalid
     * token it stops the loader and shows a toast or the re-login dialog.
     */
    public void getUserInfo() {
        RequestCenter.getUserAuditInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                // An empty "data" field ends here with a toast, leaving userInfo as it was and the
                // rows unchanged.
                if (PyUtils.isEmpty(object.getString("data"))) {
                    Loader.stopLoading();
                    ToastUtil.showToast(context, "用户认证信息 null");
                    return;
                }
                userInfo = object.getJSONObject("data");

                showView();
            }

            @Override
            public void onFailure(OkHttpException failuerEvent) {
                Loader.stopLoading();
                ToastUtil.showToast(context, failuerEvent.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        });
    }

    /**
     * Renders userInfo into the rows and preferences while collecting the IM profile fields, then
     * hands them to uploadIMImage.
     */
    private void showView() {
        HashMap<String, Object> param=new HashMap<>();
        // The avatar is cached, loaded and sent to IM only when the URL is non-empty, so an empty
        // URL keeps the previous image.
        if (!PyUtils.isEmpty(userInfo.getString("headImageUrl"))) {
            PersonalPreferences.setHeadImage(userInfo.getString("headImageUrl"));
            Picasso.with(context).load(userInfo.getString("headImageUrl")).into(user_info_head_image);
            param.put("Tag_Profile_IM_Image",userInfo.getString("headImageUrl"));
        }
        if (!PyUtils.isEmpty(userInfo.getString("nickname"))) {
            PersonalPreferences.setNikeName(userInfo.getString("nickname"));
            user_info_name.setText(userInfo.getString("nickname"));
        }

        // The IM nick joins the shop name and nickname from preferences. Shop "A" with nickname
        // "B" gives "A-B", nickname "B" alone gives "B", and with neither an empty string is still
        // sent.
        String nickName="";
        if(!PyUtils.isEmpty(PersonalPreferences.getShopName())){
            nickName=PersonalPreferences.getShopName();
        }
        if(!PyUtils.isEmpty(PersonalPreferences.getNikeName())){
            if(!PyUtils.isEmpty(nickName)){
                nickName=nickName+"-"+PersonalPreferences.getNikeName();
            }else{
                nickName=PersonalPreferences.getNikeName();
            }
        }
        param.put("Tag_Profile_IM_Nick",nickName);
        user_info_mobile.setText(PersonalPreferences.getUserPhone());

        // Caches the "status" field as the audit state.
        PersonalPreferences.setAudit(userInfo.getInteger("status"));
        user_info_content_layout.setVisibility(View.VISIBLE);
        // Stops the loader that was shown before an avatar upload, because the refetch after an
        // upload ends here.
        Loader.stopLoading();

        //上传头像和昵称到IM
        uploadIMImage(param);

    }

    /**
     * Sends the cropped file as a one-entry file list whose fileName is "headFile". On success it
     * refetches the profile, which refreshes the avatar, preferences and IM profile, and then
     * marks isUpdate.
     */
    private void submitHeadImage(final String headImageStr){
        final List<Map<String, String>> fileList = new ArrayList<>();
        Map<String, String> headFile = new HashMap<>();
        headFile.put("filePath", headImageStr);
        headFile.put("fileName", "headFile");
        fileList.add(headFile);

        RequestCenter.submitHeadImage(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                getUserInfo();
                isUpdate=true;
            }

            @Override
            public void onFailure(OkHttpException failuerEvent) {
                Loader.stopLoading();
                ToastUtil.showToast(context, failuerEvent.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
            }

        }, fileList, null);
    }
    /**
     * 同步头像和昵称到IM
     */
    private void uploadIMImage(HashMap<String, Object> profileParam) {
        // Both callbacks are empty, so an IM sync failure is silent and does not affect the
        // screen.
        TIMFriendshipManager.getInstance().modifySelfProfile(profileParam, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {

            }

            @Override
            public void onSuccess() {

            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Request code 10001 serves both the nickname screen and the picker; result 10002 means
        // the nickname was saved.
        if (requestCode == 10001 && resultCode == 10002) {
            getUserInfo();
            isUpdate = true;
        }
        if (requestCode == 10001 && resultCode == RESULT_OK) {
            // Only the first chosen Uri is used, since maxSelectable is 1. It is resolved to a
            // file path and handed to CropImage, and the crop output is handled by the
            // UCrop.REQUEST_CROP branch below.
            List<Uri> mSelected = Matisse.obtainResult(intent);
            String imagePath = FileUtils.getRealFilePath(context, mSelected.get(0));
            CropImage cropImage = new CropImage(context, new File(imagePath), 500, 500, 1, 1, true);
            cropImage.onUCrop();
        }

        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            if (intent == null) return;
            final Uri resultUri = UCrop.getOutput(intent);
            String realFilePath = FileUtils.getRealFilePath(context, resultUri);
            // The loader shown here stays up through the upload and refetch until showView or a
            // failure callback stops it.
            Loader.showLoading(context, getApplication());
            submitHeadImage(realFilePath);
        }
        if (requestCode == UCrop.REQUEST_CROP && resultCode == UCrop.RESULT_ERROR) {
            ToastUtil.showToast(context, "裁剪失败,请选择重新选择图片");
        }
    }

    /**
     * Runs only while camera and both storage permissions are held. capture(true) adds a camera
     * entry whose photos are shared through the given FileProvider authority, and the selection
     * comes back under request code 10001.
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void needPermission() {
        Matisse.from(context)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                .countable(true)
                .maxSelectable(1)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, "com.cydavel.personal.PhotoPicker"))
                .imageEngine(new PicassoEngine())
                .theme(R.style.Matisse_Dracula)
                .forResult(10001);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        UserInfoActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Shows a dialog that explains the need for these permissions; the dialog receives the request
     * so it can proceed or cancel.
     */
    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void whyPermission(PermissionRequest request) {
        PersonalDialogs.showRequestPermissionAgain(context,request);
    }

    /**
     * A plain denial does nothing, so tapping the avatar row simply has no effect.
     */
    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void denidePermission() {

    }

    /**
     * After "never ask again" the system dialog no longer appears, so the user is pointed to the
     * app settings instead.
     */
    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void againPermission() {
        PersonalDialogs.showToSettingOpenPermission(context);
    }


    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Result 10002 is set only when something changed; otherwise the caller receives the default
     * result.
     */
    private void back(){
        if(isUpdate){
            setResult(10002, new Intent());
        }
        finish();
    }
}
