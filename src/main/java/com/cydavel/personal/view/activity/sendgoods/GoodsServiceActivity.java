/*
 * Lets the user edit a shipment's goods details and hands them back to the calling screen as
 * Intent extras. Values in the starting Intent prefill the form. The goods-type labels come from a
 * server request, and once it returns, earlier choices are preselected by matching ids. Adding a
 * photo passes a runtime-permission check, opens the Matisse picker and compresses each pick with
 * Tiny; every compressed result is appended to the shared photos array that the grid adapter
 * shows. save checks weight and volume, then returns everything with result code 10002 and
 * finishes.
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
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.file.FileUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.adapter.PhotoAdapter;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.net.RequestCenter;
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
public class GoodsServiceActivity extends BaseActivity implements LabelsView.OnLabelClickListener, PhotoAdapter.OnPicItemClickListener, View.OnClickListener {

    private NavigationBarView goods_service_bar;

    // 货物种类
    private JSONArray goodsTypes, selectLabelData;
    /**
     * Positions in this label view index straight into goodsTypes, because showView builds the
     * labels from it in the same order. save depends on that match.
     */
    private LabelsView goods_service_labels;
    /**
     * Names taken from goodsTypes in server order. It is rebuilt every time showView runs.
     */
    private ArrayList<String> label;
    // 货物重量
    private EditText goods_service_weight;
    /**
     * Holds the weight passed in until the form is filled, then the value parsed in save. 0 means
     * no weight was given.
     */
    private double goodsWeight;
    // 货物体积
    private EditText goods_service_volume;
    // 回单
    private ImageView goods_service_electron_receipt_img;
    private ImageView goods_service_paper_receipt_img;
    // 回单类型 "0"电子回单，"1"纸质回单
    private String receiptTypeId;
    /**
     * onClick and the defaults in initView keep this in step with receiptTypeId, and both go back
     * to the caller.
     */
    private String receiptTypeName;

    private EditText goods_service_remark_et;
    private TextView goods_service_remark_num;
    /**
     * Quick remark phrases. onLabelClick uses the clicked position as an index into this array, so
     * its order must match remarkLabel, which showView builds from it.
     */
    private String[] mainLabels = {"三不超", "需要回单", "需要盖篷布", "货物重量为估算"};
    private LabelsView goods_service_remark_labels;
    private ArrayList<String> remarkLabel;
    // 货物照片
    private RecyclerView good_service_photo_rv;
    private PhotoAdapter photoAdapter;
    /**
     * Shared list of photo objects, each with originalPath and compressPath. The adapter, removal,
     * the picker limit and the compression callbacks all read or change this same array, and save
     * returns it as a JSON string.
     */
    private JSONArray photos;
    /**
     * Works like goodsWeight, but for volume; 0 means no volume was given.
     */
    private double goodsVolume;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_service);

        initView();
        // Runs after initView because its success path fills goods_service_labels, which initView
        // looks up.
        getGoodsType();
    }

    private void initView() {
        // Earlier goods-type choices stay as raw JSON here. They become label selections in
        // showView, because matching needs the server list.
        if (!PyUtils.isEmpty(getIntent().getStringExtra("goodsTypes")))
            selectLabelData = JSONArray.parseArray(getIntent().getStringExtra("goodsTypes"));

        // 0 also means "not given", so a stored value of 0 leaves its field empty under the checks
        // below.
        goodsWeight = getIntent().getDoubleExtra("goodsWeight", 0);
        goodsVolume = getIntent().getDoubleExtra("goodsVolume", 0);

        // A missing id or name falls back to the electronic receipt with id "0", so
        // setReceiptImage never sees a null id.
        receiptTypeId = getIntent().getStringExtra("receiptTypeId");
        if (PyUtils.isEmpty(receiptTypeId)) {
            receiptTypeId = "0";
        }
        receiptTypeName = getIntent().getStringExtra("receiptTypeName");
        if (PyUtils.isEmpty(receiptTypeName)) {
            receiptTypeName = "电子回单";
        }
        // photos is never null after this; onAddPicItemClick and needPermission read its size.
        if (!PyUtils.isEmpty(getIntent().getStringExtra("photos")))
            photos = JSONArray.parseArray(getIntent().getStringExtra("photos"));
        else
            photos = new JSONArray();

        goods_service_bar = findViewById(R.id.goods_service_bar);
        goods_service_bar.setTitle("货品服务");
        goods_service_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        goods_service_labels = findViewById(R.id.goods_service_labels);

        goods_service_weight = findViewById(R.id.goods_service_weight);
        goods_service_volume = findViewById(R.id.goods_service_volume);

        dotReservedTwo(goods_service_weight);
        dotReservedTwo(goods_service_volume);

        // Built by joining a double to a string, so 2.5 shows as "2.5" and 3 shows as "3.0".
        if (goodsWeight > 0)
            goods_service_weight.setText(goodsWeight + "");
        if (goodsVolume > 0)
            goods_service_volume.setText(goodsVolume + "");

        goods_service_electron_receipt_img = findViewById(R.id.goods_service_electron_receipt_img);
        goods_service_paper_receipt_img = findViewById(R.id.goods_service_paper_receipt_img);

        findViewById(R.id.goods_service_electron_receipt_layout).setOnClickListener(this);
        findViewById(R.id.goods_service_paper_receipt_layout).setOnClickListener(this);

        // Must run after both receipt images have been looked up, because it sets their drawables.
        setReceiptImage();

        goods_service_remark_et = findViewById(R.id.goods_service_remark_et);
        goods_service_remark_num = findViewById(R.id.goods_service_remark_num);

        goods_service_remark_et.setFilters(new InputFilter[]{inputFilter});
        goods_service_remark_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the length out of 60. Longer text, for example a 65-character
                // paste, is cut back to its first 60 characters by setText, which calls this
                // listener again with the shorter text.
                if (s.length() <= 60) {
                    goods_service_remark_num.setText(s.length() + "/60");
                } else {
                    String text = s.toString().substring(0, 60);
                    goods_service_remark_et.setText(text);
                    goods_service_remark_num.setText(text.length() + "/60");

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The remark is restored after the watcher is attached, so the counter shows the restored
        // length.
        if (!PyUtils.isEmpty(getIntent().getStringExtra("remark")))
            goods_service_remark_et.setText(getIntent().getStringExtra("remark"));


        goods_service_remark_labels = findViewById(R.id.goods_service_remark_labels);
        goods_service_remark_labels.setOnLabelClickListener(this);

        good_service_photo_rv = findViewById(R.id.good_service_photo_rv);

        // The adapter gets the same photos array that removal and compression change later;
        // setPhotoList is called after each change to redraw the grid.
        photoAdapter = new PhotoAdapter(photos, context);
        photoAdapter.setOnPicItemClickListener(this);
        // Three photo cells per row.
        good_service_photo_rv.setLayoutManager(new GridLayoutManager(context, 3));
        good_service_photo_rv.setAdapter(photoAdapter);
        // 保存
        findViewById(R.id.goods_service_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each receipt row sets the id and the name together and then redraws both check images;
        // the save button goes to save.
        switch (v.getId()) {
            case R.id.goods_service_electron_receipt_layout:
                // 电子回单
                receiptTypeId = "0";
                receiptTypeName = "电子回单";
                setReceiptImage();
                break;
            case R.id.goods_service_paper_receipt_layout:
                // 纸质回单
                receiptTypeId = "1";
                receiptTypeName = "纸质回单";
                setReceiptImage();
                break;
            case R.id.goods_service_btn:
                // 保存
                save();
                break;
        }

    }

    /**
     * Checks the chosen receipt row. An id other than "0" or "1" leaves both rows unchecked.
     */
    private void setReceiptImage() {
        if (receiptTypeId.equals("0")) {
            goods_service_electron_receipt_img.setImageResource(R.drawable.icon_select);
            goods_service_paper_receipt_img.setImageResource(R.drawable.icon_no_select);
        } else if (receiptTypeId.equals("1")) {
            goods_service_electron_receipt_img.setImageResource(R.drawable.icon_no_select);
            goods_service_paper_receipt_img.setImageResource(R.drawable.icon_select);
        } else {
            goods_service_electron_receipt_img.setImageResource(R.drawable.icon_no_select);
            goods_service_paper_receipt_img.setImageResource(R.drawable.icon_no_select);
        }
    }

    @Override
    public void onLabelClick(TextView label, Object data, int position) {
        String remark = goods_service_remark_et.getText().toString();
        if (goods_service_remark_et.getText().toString().length() > 0) {
            remark = remark + " " + mainLabels[position];
        } else {
            remark = remark + mainLabels[position];
        }
        // At exactly 60 the substring returns the same text, so >= and > give the same result.
        if (remark.length() >= 60) {
            remark = remark.substring(0, 60);
        }
        goods_service_remark_et.setText(remark);
    }

    private void getGoodsType() {
        // On success with a non-empty data field, stores the array and builds the labels through
        // showView. The failure and token-expiry paths stop the loader and report the problem
        // instead.
        RequestCenter.getGoodsType(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject result = JSONObject.parseObject(responseObj.toString());
                // With empty data, goodsTypes stays null and showView never runs, so no labels of
                // either kind are shown.
                if (PyUtils.isEmpty(result.getString("data"))) {
                    ToastUtil.showToast(context, "goods type null");
                } else {
                    goodsTypes = result.getJSONArray("data");
                    showView();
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
     * 初始化界面
     */
    private void showView() {
        // 加载货物选择标签
        label = new ArrayList<>();
        // Label positions follow server order, which is why save can index goodsTypes directly
        // with the selected positions.
        for (int i = 0; i < goodsTypes.size(); i++) {
            label.add(goodsTypes.getJSONObject(i).getString("name"));
        }
        goods_service_labels.setLabels(label);
        // 设置选中标签
        List<Integer> checkedLabel = new ArrayList<>();
        // Maps each stored id to its position in the current server list and skips ids that are no
        // longer listed. For example, stored ids [b] against server list [a, b, c] selects
        // position 1.
        if (selectLabelData != null && selectLabelData.size() > 0) {
            for (int i = 0; i < selectLabelData.size(); i++) {
                String id = selectLabelData.getJSONObject(i).getString("id");
                for (int j = 0; j < goodsTypes.size(); j++) {
                    if (goodsTypes.getJSONObject(j).getString("id").equals(id)) {
                        checkedLabel.add(j);
                        break;
                    }
                }
            }
        }

        goods_service_labels.setSelects(checkedLabel);

        // 添加快捷标签
        remarkLabel = new ArrayList<>();
        for (int i = 0; i < mainLabels.length; i++) {
            remarkLabel.add(mainLabels[i]);
        }
        goods_service_remark_labels.setLabels(remarkLabel);

    }

    @Override
    public void onAddPicItemClick() {
        // At most three photos. The picker is also capped at 3 minus the current count, so one
        // pick can't pass the limit.
        if (photos.size() >= 3) {
            ToastUtil.showToast(context, "最多只能添加3张图片");
        } else {
            // Goes through the dispatcher, so the picker opens only once the camera and both
            // storage permissions are granted.
            GoodsServiceActivityPermissionsDispatcher.needPermissionWithPermissionCheck(GoodsServiceActivity.this);
        }
    }

    @Override
    public void onRemovePicItemClick(int position) {
        // Passes the compressed path to FileUtils.delete before removing the entry; originalPath
        // is not passed.
        FileUtils.delete(photos.getJSONObject(position).getString("compressPath"));
        photos.remove(position);
        photoAdapter.setPhotoList(photos);
    }

    private void save() {
        JSONArray goodsType = new JSONArray();
        // Each selected position indexes goodsTypes, so the full server object for each chosen
        // type is returned, not just its name.
        List<Integer> selets = goods_service_labels.getSelectLabels();
        if (selets.size() > 0) {
            for (int i = 0; i < selets.size(); i++) {
                goodsType.add(goodsTypes.getJSONObject(selets.get(i)));
            }
        }
        // 重量和体积至少填一个
        if (PyUtils.isEmpty(goods_service_weight.getText().toString()) && PyUtils.isEmpty(goods_service_volume.getText().toString())) {
            // Returns before anything is sent back, so the screen stays open until weight or
            // volume is filled in.
            ToastUtil.showToast(context, "货品方量至少填写一项");
            return;
        } else {
            // An empty field counts as 0. For example, weight "1.5" with an empty volume returns
            // 1.5 and 0.
            if (PyUtils.isEmpty(goods_service_weight.getText().toString()))
                goodsWeight = 0;
            else
                goodsWeight = Double.parseDouble(goods_service_weight.getText().toString());
            if (PyUtils.isEmpty(goods_service_volume.getText().toString()))
                goodsVolume = 0;
            else
                goodsVolume = Double.parseDouble(goods_service_volume.getText().toString());
        }

        // Makes sure photos is not null before toString is called on it below.
        if (photos == null || photos.size() == 0) photos = new JSONArray();

        Intent data = new Intent();
        data.putExtra("goodsType", goodsType.toString());
        data.putExtra("goodsWeight", goodsWeight);
        data.putExtra("goodsVolume", goodsVolume);
        data.putExtra("receiptTypeId", receiptTypeId);
        data.putExtra("receiptTypeName", receiptTypeName);
        data.putExtra("remark", goods_service_remark_et.getText().toString());
        data.putExtra("photos", photos.toString());
        // Sends result code 10002 with every field as an extra. goodsType and photos go as JSON
        // strings, the same form initView parses on the way in.
        setResult(10002, data);

        finish();
    }

    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void needPermission() {
        Matisse.from(this)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                .countable(true)
                .maxSelectable(3 - photos.size())
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .capture(true)
                .captureStrategy(
                        new CaptureStrategy(true, "com.cydavel.personal.PhotoPicker"))
                .imageEngine(new PicassoEngine())
                .theme(R.style.Matisse_Dracula)
                .forResult(10001);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the dispatcher, which either opens the picker or calls a denial
        // handler.
        GoodsServiceActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void whyPermission(final PermissionRequest request) {
        // Receives a request whose proceed asks the system again and whose cancel calls
        // deniedPermission.
        PersonalDialogs.showRequestPermissionAgain(context, request);
    }

    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void deniedPermission() {
        ToastUtil.showToast(context, "您已拒绝示例应用访问你的相册");
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void againPermission() {
        PersonalDialogs.showToSettingOpenPermission(context);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each picked Uri is compressed through a callback. Each successful compression appends
        // one entry and refreshes the grid; a failed one adds nothing and only shows a toast.
        if (requestCode == 10001 && resultCode == RESULT_OK) {
            List<Uri> uris = Matisse.obtainResult(data);
            for (int i = 0; i < uris.size(); i++) {
                Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                // Captures the loop index so that each callback looks up its own Uri when it
                // builds originalPath.
                final int nums = i;
                Tiny.getInstance().source(FileUtils.getRealFilePath(context, uris.get(i))).asFile().withOptions(options).
                        compress(new FileCallback() {
                            @Override
                            public void callback(boolean isSuccess, String compressFilePath, Throwable t) {
                                if (isSuccess) {
                                    JSONObject photo = new JSONObject();
                                    photo.put("originalPath", FileUtils.getRealFilePath(context, uris.get(nums)));
                                    photo.put("compressPath", compressFilePath);
                                    photos.add(photo);
                                    photoAdapter.setPhotoList(photos);
                                } else {
                                    ToastUtil.showToast(context, "选择的图片有错,已删除");
                                }
                            }
                        });

            }
        }
    }



}
