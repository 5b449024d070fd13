/*
 * Lets the user edit an order's goods-service options: two on/off toggles, a choice between two
 * receipt types, a remark of up to 60 characters with quick-insert labels, and up to three
 * compressed cargo photos. The starting values come from the launching Intent's string extras and
 * are held in fields. Click and label callbacks change those fields and repaint the check icons
 * through setDXBox and setRreceiptImage. Adding a photo goes through the permission dispatcher to
 * the Matisse picker, and each picked image is compressed with Tiny and appended to the shared
 * photos array. save returns every value as string extras with result code 10066 and closes the
 * screen.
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

@RuntimePermissions
public class CityServiceActivity extends BaseActivity implements View.OnClickListener, LabelsView.OnLabelClickListener, PhotoAdapter.OnPicItemClickListener {
    private NavigationBarView city_service_bar;
    private ImageView city_service_carry_image; // 是否搬运
    private ImageView city_service_cart_image;
    private ImageView city_service_electron_receipt_image; // 电子回单
    private ImageView city_service_paper_receipt_image; // 纸质回单
    private EditText city_service_remark_et; // 备注
    private TextView city_service_remark_num; // 字数
    private LabelsView city_service_remark_labels; // 快捷备注选项
    /**
     * Filled from mainLabels in initView and handed to the labels view, so label positions line up
     * with mainLabels indexes.
     */
    private ArrayList<String> remarkLabel; // 备注短语
    /**
     * A clicked label's position indexes this array in onLabelClick, so its order must match the
     * list given to the labels view.
     */
    private String[] mainLabels = {"1人跟车", "2人跟车"}; // 备注短语
    private RecyclerView city_service_photo_rv;// 货物拍照
    /**
     * Toggle flags are kept as strings: "0" means off and any other value shows as on. The Intent
     * extras read in initView replace these defaults.
     */
    private String isCarry = "0";// 是否搬运
    private String isCart = "0";
    /**
     * Receipt choice: "0" selects the electronic receipt and anything else the paper one, as
     * setRreceiptImage reads it.
     */
    private String receiptTypeId;// 回单类型ID
    private String receiptTypeName;// 回单类型名称
    /**
     * Each element is a JSON object with originalPath and compressPath. The same array is given to
     * photoAdapter and sent back as a JSON string by save.
     */
    private JSONArray photos; // 货物照片
    private PhotoAdapter photoAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_service);
        initView();
    }

    /**
     * Reads the incoming extras before building the views, because setDXBox and setRreceiptImage,
     * called further down, read those fields to set the initial icons.
     */
    private void initView() {
        isCarry=getIntent().getStringExtra("isCarry");
        isCart=getIntent().getStringExtra("isCart");
        receiptTypeId=getIntent().getStringExtra("receiptTypeId");
        receiptTypeName=getIntent().getStringExtra("receiptTypeName");
        // A missing or empty photos extra gives an empty array, so the later size checks and adds
        // work on an array rather than null.
        if(!PyUtils.isEmpty(getIntent().getStringExtra("photos"))){
            photos=JSONArray.parseArray(getIntent().getStringExtra("photos"));
        }else{
            photos=new JSONArray();
        }

        city_service_bar = findViewById(R.id.city_service_bar);
        city_service_bar.setTitle("货品服务");
        city_service_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        findViewById(R.id.city_service_carry_layout).setOnClickListener(this);
        city_service_carry_image = findViewById(R.id.city_service_carry_image);
        findViewById(R.id.city_service_cart_layout).setOnClickListener(this);
        city_service_cart_image = findViewById(R.id.city_service_cart_image);
        findViewById(R.id.city_service_electron_receipt_layout).setOnClickListener(this);
        city_service_electron_receipt_image = findViewById(R.id.city_service_electron_receipt_image);
        findViewById(R.id.city_service_paper_receipt_layout).setOnClickListener(this);
        city_service_paper_receipt_image = findViewById(R.id.city_service_paper_receipt_image);
        setDXBox();
        setRreceiptImage();

        city_service_remark_et = findViewById(R.id.city_service_remark_et);
        city_service_remark_num = findViewById(R.id.city_service_remark_num);
        city_service_remark_et.setFilters(new InputFilter[]{inputFilter});
        city_service_remark_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the counter in step with the text. Past 60 characters the text is cut to
                // its first 60 and set again, which runs this watcher once more with length 60.
                if (s.length() <= 60) {
                    city_service_remark_num.setText(s.length() + "/60");
                } else {
                    // 超过60字时截断
                    String str = s.toString().substring(0, 60);
                    city_service_remark_et.setText(str);
                    city_service_remark_num.setText("60/60");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // This is set after the watcher is attached, so the counter shows the restored remark's
        // length.
        if(!PyUtils.isEmpty(getIntent().getStringExtra("remark"))){
            city_service_remark_et.setText(getIntent().getStringExtra("remark"));
        }

        city_service_remark_labels = findViewById(R.id.city_service_remark_labels);
        city_service_remark_labels.setOnLabelClickListener(this);

        remarkLabel = new ArrayList<>();
        for (int i = 0; i < mainLabels.length; i++) {
            remarkLabel.add(mainLabels[i]);
        }
        city_service_remark_labels.setLabels(remarkLabel);
        city_service_photo_rv=findViewById(R.id.city_service_photo_rv);
        photoAdapter=new PhotoAdapter(photos,context);
        photoAdapter.setOnPicItemClickListener(this);
        // A three-column grid, matching the three-photo limit enforced in onAddPicItemClick.
        city_service_photo_rv.setLayoutManager(new GridLayoutManager(context,3));
        city_service_photo_rv.setAdapter(photoAdapter);

        findViewById(R.id.city_service_btn).setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // The toggle cases flip between "0" and "1", and any value other than "0" flips to "0".
        // The receipt cases set the id and display name together, so the returned pair stays
        // consistent.
        switch (v.getId()) {
            case R.id.city_service_carry_layout:
                if (isCarry.equals("0")) {
                    isCarry = "1";
                } else {
                    isCarry = "0";
                }
                setDXBox();
                break;
            case R.id.city_service_cart_layout:
                if (isCart.equals("0")) {
                    isCart = "1";
                } else {
                    isCart = "0";
                }
                setDXBox();
                break;
            case R.id.city_service_electron_receipt_layout:
                receiptTypeId="0";
                receiptTypeName="电子回单";
                setRreceiptImage();
                break;
            case R.id.city_service_paper_receipt_layout:
                receiptTypeId="1";
                receiptTypeName="纸质回单";
                setRreceiptImage();
                break;
            case R.id.city_service_btn:
                save();
                break;
        }
    }
    /**
     * Repaints both toggle icons from the current flags. It is called once at startup and after
     * every toggle click.
     */
    private void setDXBox(){
        if (isCarry.equals("0")) {
            city_service_carry_image.setImageResource(R.drawable.icon_no_select);
        } else {
            city_service_carry_image.setImageResource(R.drawable.icon_select);
        }
        if (isCart.equals("0")) {
            city_service_cart_image.setImageResource(R.drawable.icon_no_select);
        } else {
            city_service_cart_image.setImageResource(R.drawable.icon_select);
        }
    }
    /**
     * Shows exactly one receipt option as selected. For example, receiptTypeId "1" marks paper and
     * unmarks electronic.
     */
    private void setRreceiptImage(){
        if(receiptTypeId.equals("0")){
            city_service_electron_receipt_image.setImageResource(R.drawable.icon_select);
            city_service_paper_receipt_image.setImageResource(R.drawable.icon_no_select);
        }else{
            city_service_electron_receipt_image.setImageResource(R.drawable.icon_no_select);
            city_service_paper_receipt_image.setImageResource(R.drawable.icon_select);
        }
    }
    /**
     * Appends the clicked label to the remark, with a space before it when text already exists,
     * and cuts the result to 60 characters. For example, "abc" plus label 0 gives "abc 1人跟车",
     * which is 8 characters. setText then runs the watcher, which updates the counter.
     */
    @Override
    public void onLabelClick(TextView label, Object data, int position) {
        String s = city_service_remark_et.getText().toString();
        if (city_service_remark_et.getText().toString().length() > 0) {
            s += " " + mainLabels[position];
        } else {
            s += mainLabels[position];
        }
        if (s.length() >= 60) {
            s = s.substring(0, 60);
        }
        city_service_remark_et.setText(s);
    }
    @Override
    public void onAddPicItemClick() {
        // The three-photo limit is checked here before any permission prompt, and needPermission
        // passes the remaining count to the picker.
        if(photos.size()>=3){
            ToastUtil.showToast(context, "最多只能添加3张图片");
            return;
        }
        // Goes through the dispatcher, which opens the picker directly only when camera and
        // storage permissions are already granted.
        CityServiceActivityPermissionsDispatcher.needPermissionWithPermissionCheck(this);
    }

    @Override
    public void onRemovePicItemClick(int position) {
        // Deletes the compressed copy on disk before dropping the entry, then hands the array back
        // to the adapter so the grid refreshes.
        FileUtils.delete(photos.getJSONObject(position).getString("compressPath"));
        photos.remove(position);
        photoAdapter.setPhotoList(photos);
    }
    private void save(){
        // The result always carries a JSON array string, which is "[]" when no photo was added.
        if(photos==null||photos.size()==0){
            photos=new JSONArray();
        }
        Intent saveIntent=new Intent();
        saveIntent.putExtra("isCart",isCart);
        saveIntent.putExtra("isCarry",isCarry);
        saveIntent.putExtra("receiptTypeId",receiptTypeId);
        saveIntent.putExtra("receiptTypeName",receiptTypeName);
        saveIntent.putExtra("remark",city_service_remark_et.getText().toString());
        saveIntent.putExtra("photos",photos.toString());
        // Returns the values under result code 10066 and closes the screen. The extra names match
        // those read in initView, so the values can be passed back in on the next launch.
        setResult(10066,saveIntent);
        finish();
    }
    /**
     * The dispatcher calls this only once all three permissions are granted. maxSelectable is 3
     * minus the stored photos, so one stored photo allows two more. Request code 10001 is matched
     * in onActivityResult.
     */
    @NeedsPermission({Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE})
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
        // Forwards the results so the dispatcher can either open the picker or route the denial to
        // the matching handler.
        CityServiceActivityPermissionsDispatcher.onRequestPermissionsResult(this,requestCode,grantResults);
    }
    /**
     * Called when the system says a rationale is due. The request passed in offers proceed, which
     * asks again, and cancel, which ends in deniedPermission.
     */
    @OnShowRationale({Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void whyPermission(final PermissionRequest request) {
        PersonalDialogs.showRequestPermissionAgain(context, request);
    }
    @OnPermissionDenied({Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void deniedPermission() {
        ToastUtil.showToast(context,"您已拒绝示例应用访问你的相册");
    }
    /**
     * The dispatcher calls this when a denial comes with no rationale due, which it treats as the
     * user choosing not to be asked again.
     */
    @OnNeverAskAgain({Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void againPermission() {
        PersonalDialogs.showToSettingOpenPermission(context);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only picker results with RESULT_OK are handled, so a cancelled pick changes nothing.
        if(requestCode==10001&&resultCode==RESULT_OK){
            List<Uri> uris = Matisse.obtainResult(data);
            for (int i = 0; i < uris.size(); i++) {
                // Copied into a final local so the callback can read the matching URI.
                int finalI = i;
                Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                // Each selected URI is turned into a file path and compressed with default
                // options.
                Tiny.getInstance().source(FileUtils.getRealFilePath(context,uris.get(i))).asFile().withOptions(options).compress(new FileCallback() {
                    @Override
                    public void callback(boolean isSuccess, String outfile, Throwable t) {
                        // Only a successful compression adds an entry, holding the source path and
                        // the compressed output path. A failure shows a toast and is left out of
                        // photos.
                        if(isSuccess){
                            JSONObject jsonObject=new JSONObject();
                            jsonObject.put("originalPath",FileUtils.getRealFilePath(context,uris.get(finalI)));
                            jsonObject.put("compressPath",outfile);
                            photos.add(jsonObject);
                            photoAdapter.setPhotoList(photos);
                        }else{
                            ToastUtil.showToast(context,"选择的图片有错,已删除");
                        }
                    }
                });

            }
        }
    }
}
