/*
 * Lets the user set goods-service options for a shipment (a carry flag, a remark of at most 60
 * characters and up to three photos) and hands them back to the calling screen. Starting values
 * come from the "isCarry", "remark" and "photos" intent extras, and save returns the same three
 * keys. Photos live in one JSON array of objects holding "originalPath" and "compressPath", which
 * this activity and the PhotoAdapter share. Adding a photo runs through the permissions
 * dispatcher, then the Matisse picker, then Tiny compression, whose callback appends to the array.
 */
package com.cydavel.personal.view.activity.sendgoods;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.donkingliang.labels.LabelsView;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.file.FileUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.personal.R;
import com.cydavel.personal.adapter.PhotoAdapter;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.widget.PersonalDialogs;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.PicassoEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * ExpressServiceActivityPermissionsDispatcher calls the annotated methods below directly, so they
 * must stay package-visible.
 */
@RuntimePermissions
public class ExpressServiceActivity extends BaseActivity implements View.OnClickListener ,LabelsView.OnLabelClickListener, PhotoAdapter.OnPicItemClickListener {

    private NavigationBarView express_service_bar;

    private ImageView express_service_carry_image;
    /**
     * onLabelClick indexes this array by the tapped position, so its order must match the list
     * handed to the LabelsView.
     */
    private String[] mainLabels = {"文件","证件","食品","蛋糕","生活用品","手机","电脑","鲜花","其他"};
    private EditText express_service_remark_et;
    private TextView express_service_remark_num;
    private LabelsView express_service_remark_labels;
    private ArrayList<String> remarkLabel;
    private RecyclerView express_service_photo_rv;
    private PhotoAdapter photoAdapter;

    /**
     * Never null once initView has run: it is either parsed from the incoming extra or created
     * empty.
     */
    private JSONArray photos;

    /**
     * "0" means unchecked and any other value means checked; onClick toggles between "0" and "1",
     * and setDXBox mirrors the value in the checkbox image.
     */
    private String isCarry = "0";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express_service);
        initView();
    }

    private void initView() {
         // Replaces the field's default with the caller's value.
         isCarry = getIntent().getStringExtra("isCarry");

        // A missing or empty extra starts an empty array, so later size checks and adds need no
        // null handling.
        if(!PyUtils.isEmpty(getIntent().getStringExtra("photos"))){
            photos = JSONArray.parseArray(getIntent().getStringExtra("photos"));
        }else {
            photos = new JSONArray();
        }



        express_service_bar = findViewById(R.id.express_service_bar);
        express_service_bar.setTitle("货品服务");
        express_service_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        findViewById(R.id.express_service_carry_layout).setOnClickListener(this);
        express_service_carry_image = findViewById(R.id.express_service_carry_image);
        // Must come after the image view is looked up, because it sets that view's drawable from
        // isCarry.
        setDXBox();

        express_service_remark_et = findViewById(R.id.express_service_remark_et);
        express_service_remark_num = findViewById(R.id.express_service_remark_num);
        express_service_remark_et.setFilters(new InputFilter[]{inputFilter});
        express_service_remark_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the counter in n/60 form. Text longer than 60 characters, such as a
                // 75-character paste, is cut to its first 60 and set back. That re-enters this
                // listener with length 60, so the first branch runs.
                if (s.length() <= 60) {
                    express_service_remark_num.setText(s.length() + "/60");
                } else {
                    String content = s.toString().substring(0, 60);
                    express_service_remark_et.setText(content);
                    express_service_remark_num.setText("60/60");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Set after the watcher is attached, so the counter shows the restored remark's length.
        if(!PyUtils.isEmpty(getIntent().getStringExtra("remark"))){
            express_service_remark_et.setText(getIntent().getStringExtra("remark"));
        }

        /**
         * 标签初始化
         */
        express_service_remark_labels = findViewById(R.id.express_service_remark_labels);
        express_service_remark_labels.setOnLabelClickListener(this);

        // Copies the array into a list for setLabels, so list positions stay equal to mainLabels
        // indexes.
        remarkLabel = new ArrayList<>();
        for (int i = 0; i < mainLabels.length; i++) {
            remarkLabel.add(mainLabels[i]);
        }
        express_service_remark_labels.setLabels(remarkLabel);


        express_service_photo_rv = findViewById(R.id.express_service_photo_rv);
        photoAdapter = new PhotoAdapter(photos,context);
        photoAdapter.setOnPicItemClickListener(this);
        express_service_photo_rv.setLayoutManager(new GridLayoutManager(context,3));
        express_service_photo_rv.setAdapter(photoAdapter);


        findViewById(R.id.express_service_btn).setOnClickListener(this);


    }


    @Override
    public void onClick(View v) {
        // Only the save button and the carry row register this listener; any other id does
        // nothing.
        switch (v.getId()){
            case R.id.express_service_btn:
                save();
                break;
            case R.id.express_service_carry_layout:
                if(isCarry.equals("0")){
                    isCarry = "1";
                }else {
                    isCarry = "0";
                }
                setDXBox();
                break;
        }
    }

    /**
     * Any value other than "0" shows the selected drawable.
     */
    private void setDXBox(){
        if(isCarry.equals("0")){
            express_service_carry_image.setImageResource(R.drawable.dx_no_select);
        }else {
            express_service_carry_image.setImageResource(R.drawable.dx_select);

        }
    }

    @Override
    public void onLabelClick(TextView label, Object data, int position) {
        // Appends the tapped label to the current remark, with a space only when text already
        // exists. For example, "abc" plus the label at position 0 becomes "abc " followed by that
        // label. setText then also fires the counter watcher.
        String inputDetail = express_service_remark_et.getText().toString();
        if(express_service_remark_et.getText().toString().length()>0){
            inputDetail = inputDetail + " "+mainLabels[position];
        }else {
            inputDetail = inputDetail+mainLabels[position];
        }
        // Cutting a string of exactly 60 characters leaves it unchanged, so the net effect is a
        // 60-character cap.
        if(inputDetail.length()>=60){
            inputDetail = inputDetail.substring(0,60);
        }
        express_service_remark_et.setText(inputDetail);
    }

    @Override
    public void onAddPicItemClick() {
        // Enforces the three-photo limit before asking for permissions; needPermission then caps
        // the picker at 3 minus the current count.
        if(photos.size()>=3){
            ToastUtil.showToast(context,"最多只能添加3张图片");
        }else {
            ExpressServiceActivityPermissionsDispatcher.needPermissionWithPermissionCheck(this);

        }
    }

    @Override
    public void onRemovePicItemClick(int pos) {
        // Passes the compressed copy's path to FileUtils.delete before dropping the entry; the
        // original picked file is not touched.
        FileUtils.delete(photos.getJSONObject(pos).getString("compressPath"));
        photos.remove(pos);
        // Hands the same array back to the adapter so the grid redraws.
        photoAdapter.setPhotoList(photos);
    }

    private void save() {
        // Because photos is never null, this only swaps an empty array for a new one; the extra is
        // always a JSON array string, "[]" when nothing was picked.
        if(photos == null || photos.size() == 0){ // 没有数据
            photos = new JSONArray();
        }
        Intent intent = new Intent();
        intent.putExtra("isCarry",isCarry);
        intent.putExtra("remark",express_service_remark_et.getText().toString());
        intent.putExtra("photos",photos.toString());
        // The caller has to check for result code 10066, not RESULT_OK, before reading these
        // extras.
        setResult(10066,intent);
        finish();
    }


    /**
     * Reached through the dispatcher only when camera and storage access are granted. Opens the
     * picker for JPEG and PNG with camera capture and allows 3 minus the current count, so one
     * pick cannot push the total past three. The picked items come back to onActivityResult under
     * request code 10001.
     */
    @NeedsPermission({Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void needPermission() {
        Matisse.from(this)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                .countable(true)
                .maxSelectable(3-photos.size())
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
        // Forwards the result so the dispatcher can open the picker or show denial feedback;
        // without this call the picker never opens after the user first grants access.
        ExpressServiceActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Runs when the system reports that a rationale is due; the dialog gets the request so it can
     * call proceed or cancel.
     */
    @OnShowRationale({Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void whyPermission(PermissionRequest request) {
        PersonalDialogs.showRequestPermissionAgain(context,request);
    }

    @OnPermissionDenied({Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void deniedPermission() {
        ToastUtil.showToast(context,"您已拒绝派业货主访问你的相册");
    }


    /**
     * Runs when the user has chosen not to be asked again, which leaves the settings screen as the
     * only way to grant access.
     */
    @OnNeverAskAgain({Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void againPermission() {
        PersonalDialogs.showToSettingOpenPermission(context);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the 10001 passed to forResult; a cancelled picker returns a non-OK code and is
        // ignored.
        if(requestCode == 10001 && resultCode == RESULT_OK){
            final List<Uri> uris = Matisse.obtainResult(data);
            // Each picked image is compressed on its own and asynchronously. finalI lets each
            // callback find its own uri, and photos are appended in the order the callbacks
            // arrive.
            for(int i = 0;i<uris.size();i++){
                final int finalI = i;
                // Uses default options; Tiny chooses the output path and reports it as outfile.
                Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                Tiny
                        .getInstance()
                        .source(FileUtils.getRealFilePath(context,uris.get(i)))
                        .asFile()
                        .withOptions(options)
                        .compress(new FileCallback() {
                            @Override
                            public void callback(boolean isSuccess, String outfile, Throwable t) {
                                // On success the entry keeps both the resolved original path and
                                // the compressed file; on failure the image is skipped and only a
                                // toast is shown.
                                if(isSuccess){
                                    JSONObject photo = new JSONObject();
                                    photo.put("originalPath",FileUtils.getRealFilePath(context,uris.get(finalI)));
                                    photo.put("compressPath",outfile);
                                    photos.add(photo);
                                    photoAdapter.setPhotoList(photos);
                                }else {
                                    ToastUtil.showToast(context,"选择的图片有错,已删除");
                                }
                            }
                        });

            }
        }
    }
}
