/*
 * Shows and submits the user's identity verification. On creation it fetches the stored record,
 * and showView sets the form by its status code: editable, read-only or locked. Tapping a card
 * slot stores the side in imageType and checks permissions through the dispatcher. It then runs a
 * chain of screens: a rules screen, an image picker and a cropper. onActivityResult stores the
 * cropped file path in frontPath or behindPath. Submitting needs both text fields and both paths,
 * uploads them, and on success fetches the record again so the screen shows the new status.
 */
package com.cydavel.personal.view.activity.user;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.http.request.RequestParams;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.crop.CropImage;
import com.cydavel.core.util.file.FileUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.widget.PersonalDialogs;
import com.squareup.picasso.Picasso;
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

/**
 * Methods marked with the permission annotations are reached only through
 * UserAuditActivityPermissionsDispatcher. It calls needPermission, whyPermission, againPermission
 * or deniedPermission depending on the grant state.
 */
@RuntimePermissions
public class UserAuditActivity extends BaseActivity implements View.OnClickListener {

    private NavigationBarView user_audit_bar;
    private LinearLayout user_audit_content_layout;
    private TextView user_audit_tip;
    private EditText user_audit_name;
    private EditText user_audit_id_number;
    private LinearLayout user_audit_front_layout;
    private LinearLayout user_audit_behind_layout;
    private ImageView user_audit_front_image;
    private ImageView user_audit_behind_image;
    private TextView user_audit_front_text;
    private TextView user_audit_behind_text;
    private TextView user_audit_btn;
    /**
     * Key of the payload object inside the server's JSON response, used both to test that the
     * payload is there and to read it.
     */
    private final String DATA_KEY = "data";
    /**
     * Status code from the last fetched record, 0 to 4 as listed in getUserAuditInfo. A value
     * outside that range matches no case in showView, which then only reveals the content layout
     * and stops the loader.
     */
    private int auditState;
    /**
     * Card side for the current pick-and-crop round: 0 is front, any other value is back. It is
     * set on tap before the permission check and read again when the crop result arrives, so it
     * must not change in between.
     */
    private int imageType;
    /**
     * Local path of the cropped front image, null until a crop succeeds. Submit refuses to run
     * while this or behindPath is empty.
     */
    private String frontPath;
    private String behindPath;

    /**
     * Last record from the server. showView reads the image URLs, name, number and refusal remarks
     * from it.
     */
    private JSONObject userInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_audit);
        initView();
        // Only showView, reached when this request succeeds, makes the content layout visible.
        getUserAuditInfo();

    }

    private void initView() {
        user_audit_bar = findViewById(R.id.user_audit_bar);
        user_audit_bar.setTitle("用户认证");
        user_audit_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        user_audit_content_layout = findViewById(R.id.user_audit_content_layout);
        user_audit_tip = findViewById(R.id.user_audit_tip);
        user_audit_name = findViewById(R.id.user_audit_name);
        // Limits what can be typed into the name field using the inherited inputFilter.
        user_audit_name.setFilters(new InputFilter[]{inputFilter});
        user_audit_id_number = findViewById(R.id.user_audit_id_number);
        user_audit_front_layout = findViewById(R.id.user_audit_front_layout);
        user_audit_behind_layout = findViewById(R.id.user_audit_behind_layout);
        user_audit_front_layout.setOnClickListener(this);
        user_audit_behind_layout.setOnClickListener(this);
        user_audit_front_image = findViewById(R.id.user_audit_front_image);
        user_audit_behind_image = findViewById(R.id.user_audit_behind_image);
        user_audit_front_text = findViewById(R.id.user_audit_front_text);
        user_audit_behind_text = findViewById(R.id.user_audit_behind_text);
        user_audit_btn = findViewById(R.id.user_audit_btn);
        user_audit_btn.setOnClickListener(this);

        // Placeholder card images are shown before the record arrives. showView loads them again
        // for the states that stay editable.
        Picasso.with(context)
                .load(R.drawable.id_card_front)
                .into(user_audit_front_image);

        Picasso.with(context)
                .load(R.drawable.id_card_behind)
                .into(user_audit_behind_image);

    }

    /**
     * Card slots set imageType and then start the permission-checked pick flow. The button checks
     * the input before uploading.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_audit_front_layout:
                imageType = 0;
                UserAuditActivityPermissionsDispatcher.needPermissionWithPermissionCheck(UserAuditActivity.this);
                break;
            case R.id.user_audit_behind_layout:
                imageType = 1;
                UserAuditActivityPermissionsDispatcher.needPermissionWithPermissionCheck(UserAuditActivity.this);
                break;
            case R.id.user_audit_btn:
                // The text fields are checked first, then both cropped images. Each failure shows
                // its own toast and sends no request.
                if (PyUtils.isEmpty(user_audit_name.getText().toString()) || PyUtils.isEmpty(user_audit_id_number.getText().toString())) {
                    ToastUtil.showToast(context, "请将信息填写完整");
                    return;
                }
                if (PyUtils.isEmpty(frontPath) || PyUtils.isEmpty(behindPath)) {
                    ToastUtil.showToast(context, "请将图片选择完整");
                    return;
                }
                // The loader opened here is closed by showView after the refetch, or by a failure
                // or token-invalid callback.
                Loader.showLoading(context, getApplication());
                submitUserAuditInfo();
                break;
        }

    }

    /**
     * 获取用户认证信息
     */
    public void getUserAuditInfo() {
        // On success, reads data.status into auditState and renders. If the payload or its status
        // is empty, it stops the loader, shows a toast and returns, so nothing is rendered on
        // that path.
        RequestCenter.getUserAuditInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                if (PyUtils.isEmpty(jsonObject.getString(DATA_KEY))) {
                    Loader.stopLoading();
                    ToastUtil.showToast(context, "用户认证信息 " + null);
                    return;
                }
                userInfo = jsonObject.getJSONObject(DATA_KEY);
                // 0 未认证 1 审核通过 2 审核中 3 审核拒绝 4 账户冻结
                if (PyUtils.isEmpty(userInfo.getString("status"))) {
                    Loader.stopLoading();
                    ToastUtil.showToast(context, "认证状态 " + null);
                    return;
                }
                // getInteger also converts a string status. For example "2" becomes 2, which
                // showView renders as under review.
                auditState = userInfo.getInteger("status");
                showView();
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
     * States 0 and 3 show placeholder cards, editable fields and the submit button. States 1 and 2
     * show the server's images, name and number read-only, with no button. State 4 shows
     * placeholders with the fields locked and no button, but leaves the card slots enabled or
     * disabled as they already were.
     */
    private void showView() {
        switch (auditState) {
            case 0:
                user_audit_tip.setVisibility(View.GONE);
                Picasso.with(context)
                        .load(R.drawable.id_card_front)
                        .into(user_audit_front_image);

                Picasso.with(context)
                        .load(R.drawable.id_card_behind)
                        .into(user_audit_behind_image);
                setView(true, View.VISIBLE);
                setEditTextState(user_audit_name, true);
                setEditTextState(user_audit_id_number, true);
                user_audit_btn.setVisibility(View.VISIBLE);
                break;
            case 1:
                user_audit_tip.setVisibility(View.GONE);
                user_audit_tip.setText("您的资料已经审核通过");
                Picasso.with(context)
                        .load(userInfo.getString("idcardImagePortraitUrl"))
                        .into(user_audit_front_image);

                Picasso.with(context)
                        .load(userInfo.getString("idcardImageEmblemUrl"))
                        .into(user_audit_behind_image);
                // Fills the fields with the stored name and ID number so the user can see what was
                // submitted while editing is locked.
                user_audit_name.setText(userInfo.getString("idcardName"));
                user_audit_id_number.setText(userInfo.getString("idcardNumber"));
                // Disabling both card layouts stops onClick from starting a new pick, and hiding
                // the hint texts leaves only the images visible.
                setView(false, View.GONE);
                setEditTextState(user_audit_name, false);
                setEditTextState(user_audit_id_number, false);
                user_audit_btn.setVisibility(View.GONE);
                break;
            case 2:
                user_audit_tip.setVisibility(View.VISIBLE);
                user_audit_tip.setText("资料审核中,请耐心等待");
                Picasso.with(context)
                        .load(userInfo.getString("idcardImagePortraitUrl"))
                        .into(user_audit_front_image);

                Picasso.with(context)
                        .load(userInfo.getString("idcardImageEmblemUrl"))
                        .into(user_audit_behind_image);
                user_audit_name.setText(userInfo.getString("idcardName"));
                user_audit_id_number.setText(userInfo.getString("idcardNumber"));
                setView(false, View.GONE);
                setEditTextState(user_audit_name, false);
                setEditTextState(user_audit_id_number, false);
                user_audit_btn.setVisibility(View.GONE);
                break;
            case 3:
                user_audit_tip.setVisibility(View.VISIBLE);
                // The refusal reason from verifyRemarks is shown while the form reopens for
                // editing, so the user can correct it and resubmit.
                user_audit_tip.setText("拒绝原因: " + userInfo.getString("verifyRemarks"));
                Picasso.with(context)
                        .load(R.drawable.id_card_front)
                        .into(user_audit_front_image);

                Picasso.with(context)
                        .load(R.drawable.id_card_behind)
                        .into(user_audit_behind_image);
                setView(true, View.VISIBLE);
                setEditTextState(user_audit_name, true);
                setEditTextState(user_audit_id_number, true);
                user_audit_btn.setVisibility(View.VISIBLE);
                break;
            case 4:
                user_audit_tip.setVisibility(View.VISIBLE);
                user_audit_tip.setText("账户已被冻结");
                Picasso.with(context)
                        .load(R.drawable.id_card_front)
                        .into(user_audit_front_image);

                Picasso.with(context)
                        .load(R.drawable.id_card_behind)
                        .into(user_audit_behind_image);
                // Only the text fields are locked here. setView is not called, so the card slots
                // keep whatever enabled state they had before.
                setEditTextState(user_audit_name, false);
                setEditTextState(user_audit_id_number, false);
                user_audit_btn.setVisibility(View.GONE);
                break;
        }

        // Runs for every state, including unknown codes, and also closes the loader that was
        // opened for a submit.
        user_audit_content_layout.setVisibility(View.VISIBLE);
        Loader.stopLoading();
    }

    /**
     * state turns tapping on or off for both card slots, and visibility applies to both hint texts
     * under them.
     */
    private void setView(boolean state, int visibility) {
        user_audit_front_layout.setEnabled(state);
        user_audit_behind_layout.setEnabled(state);
        user_audit_front_text.setVisibility(visibility);
        user_audit_behind_text.setVisibility(visibility);
    }

    /**
     * Making the field non-focusable blocks typing without changing its look. Enabling also
     * requests focus, so when the name and then the ID number are enabled in that order, the ID
     * number field ends up focused.
     */
    private void setEditTextState(EditText editText, boolean isEnable) {
        editText.setFocusable(isEnable);
        editText.setFocusableInTouchMode(isEnable);
        if (isEnable) {
            editText.requestFocus();
        }
    }

    /**
     * 提交认证信息
     */
    public void submitUserAuditInfo() {
        // Builds two file entries, each a map of filePath plus the field name the server expects,
        // front first and then back. These are sent together with the name and idcard text
        // parameters. Success triggers getUserAuditInfo so the new status is shown. Failures close
        // the loader.
        List<Map<String, String>> fileList = new ArrayList<>();
        Map<String, String> frontFileMap = new HashMap<>();
        Map<String, String> behindFileMap = new HashMap<>();

        frontFileMap.put("filePath", frontPath);
        frontFileMap.put("fileName", "idcardImagePortraitFile");

        behindFileMap.put("filePath", behindPath);
        behindFileMap.put("fileName", "idcardImageEmblemFile");

        fileList.add(frontFileMap);
        fileList.add(behindFileMap);

        RequestParams params = new RequestParams();
        params.put("name", user_audit_name.getText().toString());
        params.put("idcard", user_audit_id_number.getText().toString());
        RequestCenter.submitUserAuditInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The response is parsed but not read; any success leads straight to a refetch.
                JSONObject.parseObject(responseObj.toString());
                getUserAuditInfo();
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
        }, fileList, params);
    }

    /**
     * The rules screen and the picker share request code 10001 and are told apart by their result
     * code. The crop answer arrives under UCrop.REQUEST_CROP; a failed crop carries the result
     * code UCrop.RESULT_ERROR.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 10002 from AuditImageRulesActivity means the rules were accepted, so the
        // picker opens next.
        if (requestCode == 10001 && resultCode == 10002) {
            openImagePicker(); //同意用户协议
        }

        //选择完图片
        if (requestCode == 10001 && resultCode == Activity.RESULT_OK) { //选择完 Photos 之后
            // Only the first URI is used, which matches the picker's one-item limit. Cancelling
            // the picker gives a result other than RESULT_OK, so this branch is skipped.
            List<Uri> photos = Matisse.obtainResult(data);
            String path = FileUtils.getRealFilePath(context, photos.get(0));
            File file = new File(path);                             //准备裁剪
            // The picked file goes to CropImage with fixed size arguments. onUCrop starts the
            // cropper, whose output comes back to this method.
            new CropImage(context, file, 856, 540, 856, 540, false).onUCrop();
        }
        //裁剪完成
        if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            // A null intent carries no crop output, so the slot keeps its current image and path.
            if (data == null) {
                return;
            }
            Uri resultPhoto = UCrop.getOutput(data);
            String photoUrl = com.cydavel.core.util.file.FileUtils.getRealFilePath(context, resultPhoto);
            // imageType, set on the tap that began this round, decides which slot the crop fills.
            // A new crop for the same side replaces the earlier path, and the hint text is hidden
            // once an image is chosen.
            if (imageType == 0) {
                user_audit_front_text.setVisibility(View.GONE);
                Picasso.with(context)
                        .load(resultPhoto)
                        .into(user_audit_front_image);
                frontPath = photoUrl;
            } else {
                user_audit_behind_text.setVisibility(View.GONE);
                Picasso.with(context)
                        .load(resultPhoto)
                        .into(user_audit_behind_image);
                behindPath = photoUrl;
            }
        }
        //裁剪失败
        if (requestCode == UCrop.REQUEST_CROP && resultCode == UCrop.RESULT_ERROR) {
            ToastUtil.showToast(context, "裁剪失败,请选择重新选择图片");
        }
    }


    /**
     * 打开图片选择器
     */
    private void openImagePicker() {
        // Allows a single JPEG or PNG, with a camera capture option. The result comes back under
        // request code 10001 with RESULT_OK, handled in onActivityResult.
        Matisse.from(context)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                .countable(true)
                .maxSelectable(1)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, "com.cydavel.personal.PhotoPicker"))
                .imageEngine(new PicassoEngine())
                .theme(R.style.Matisse_Dracula)    //使用自定义主题
                .forResult(10001);
    }

    /**
     * Runs only once all three permissions are granted. It opens AuditImageRulesActivity with the
     * card side as type, and a result of 10002 from that screen then opens the picker.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @NeedsPermission({Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void needPermission() {
        //同意
        startActivityForResult(new Intent(context, AuditImageRulesActivity.class).putExtra("type", imageType), 10001);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher decides from the grant results whether needPermission, againPermission or
        // deniedPermission runs next.
        UserAuditActivityPermissionsDispatcher.onRequestPermissionsResult(UserAuditActivity.this, requestCode, grantResults);
    }

    /**
     * Runs when the system asks for a rationale. The dialog gets the PermissionRequest so it can
     * either request again or cancel into deniedPermission.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @OnShowRationale({Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    //有两种拒绝: 一直拒绝，拒绝一次
    void whyPermission(PermissionRequest request) {
        //告诉为什么请求权限 (在第一次有效)
        PersonalDialogs.showRequestPermissionAgain(context, request);
    }

    /**
     * Runs after a denial when the system will no longer ask, so the user is sent to the settings
     * screen instead.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @OnNeverAskAgain({Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void againPermission() {
        //您已拒绝该权限，引导用户如何开启权限
        PersonalDialogs.showToSettingOpenPermission(context);
    }

    /**
     * Does nothing, so a plain denial leaves the screen and imageType as they were.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @OnPermissionDenied({Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void deniedPermission() {
        //用户拒绝授权（未选择不再提示）时执行这里
    }
}
