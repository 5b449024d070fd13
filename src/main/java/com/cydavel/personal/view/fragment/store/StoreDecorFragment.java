/*
 * Shows a store's profile loaded from the server and lets the user replace its background, its
 * logo and up to three detail photos, with two tabs below that swap between child fragments.
 * Creation inflates the layout, wires the views, selects the project tab and starts the info
 * request, whose success fills every view. Tapping an image records the target slot in clickType,
 * asks for permissions, opens the picker, crops the chosen photo and uploads the result. clickType
 * carries the slot through all of these steps; isLoad blocks overlapping uploads, and imageUrl1 to
 * imageUrl3 track which photo slots are filled.
 */
package com.cydavel.personal.view.fragment.store;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctetin.expandabletextviewlibrary.ExpandableTextView;
import com.donkingliang.labels.LabelsView;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.http.request.RequestParams;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.crop.CropImage;
import com.cydavel.core.util.file.FileUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.CircleImageView;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.base.BaseFragment;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.view.fragment.decor.OrderFragment;
import com.cydavel.personal.view.fragment.decor.ProjectFragment;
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
 * PermissionsDispatcher generates StoreDecorFragmentPermissionsDispatcher from this annotation, so
 * the annotated permission methods below must stay non-private for the generated class to call
 * them.
 */
@RuntimePermissions
public class StoreDecorFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private View mContentView;

    private FragmentManager fm;
    private OrderFragment orderFragment;
    private ProjectFragment projectFragment;

    private SwipeRefreshLayout fg_store_decor_sr;
    private NestedScrollView fg_store_decor_content_layout;
    private ImageView fg_store_decor_info_bg;
    private TextView fg_store_decor_info_replace_bg;
    private CircleImageView fg_store_decor_info_head_img;
    private TextView fg_store_decor_info_replace_head_img;
    private TextView fg_store_decor_info_store_name;
    private LabelsView fg_store_decor_info_store_label;
    private TextView fg_store_decor_info_store_fans;
    private TextView fg_store_decor_info_store_order;
    private ExpandableTextView fg_store_decor_info_store_desc;
    private LinearLayout fg_store_decor_info_store_image_layout;
    private ImageView fg_store_decor_info_store_image1;
    private ImageView fg_store_decor_info_store_image2;
    private ImageView fg_store_decor_info_store_image3;
    private TextView fg_store_decor_project_text;
    private TextView fg_store_decor_order_text;
    private View fg_store_decor_project_line;
    private View fg_store_decor_order_line;

    /**
     * Target of the current image change: -1 none, 1 background, 2 logo, 3 to 5 photo slots one to
     * three. onClick sets it, onActivityResult reads it to size the crop, storeDecor may lower it
     * to the first free slot, and every upload callback resets it to -1.
     */
    private int clickType = -1;

    /**
     * The "data" object of the latest store info response, replaced on each load or refresh and
     * read only by showStoreInfoView.
     */
    private JSONObject storeInfo;
    /**
     * True from the start of an upload until its callback runs; storeDecor returns at once while
     * it is set, so a second crop result cannot start a parallel upload.
     */
    private boolean isLoad = false;
    /**
     * URLs of the three detail photos, filled by setImage from the server list and by a successful
     * upload; storeDecor tests whether they are empty to move a new photo into the first free
     * slot.
     */
    private String imageUrl1;
    private String imageUrl2;
    private String imageUrl3;


    /**
     * initView must run before getStoreInfo because the request callbacks use the views and the
     * spinner that initView assigns; context is set first because both of them pass it on.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        mContentView =  inflater.inflate(R.layout.fragment_store_decor, container, false);
        initView(); // 初始化控件
        getStoreInfo(); //商店信息
        return mContentView;
    }

    /**
     * Finds the views, wires the listeners, starts the refresh spinner for the first load and
     * selects the project tab.
     */
    private void initView() {
        // The child fragments are looked up by the same tags that the tab methods add them with,
        // so fragments restored after recreation are reused instead of being added a second time.
        fm = getChildFragmentManager();
        projectFragment = (ProjectFragment) fm.findFragmentByTag("project");
        orderFragment = (OrderFragment) fm.findFragmentByTag("order");

        fg_store_decor_sr = (SwipeRefreshLayout) mContentView.findViewById(R.id.fg_store_decor_sr);
        fg_store_decor_sr.setColorSchemeResources(R.color.color7D3DFF,R.color.color7D3DFF);
        fg_store_decor_sr.setOnRefreshListener(this);
        // The spinner shows during the first load; showStoreInfoView or a failure callback turns
        // it off.
        fg_store_decor_sr.setRefreshing(true);

        fg_store_decor_content_layout = (NestedScrollView) mContentView.findViewById(R.id.fg_store_decor_content_layout);

        fg_store_decor_info_bg = (ImageView) mContentView.findViewById(R.id.fg_store_decor_info_bg);
        fg_store_decor_info_replace_bg = (TextView) mContentView.findViewById(R.id.fg_store_decor_info_replace_bg);
        fg_store_decor_info_head_img = (CircleImageView) mContentView.findViewById(R.id.fg_store_decor_info_head_img);
        fg_store_decor_info_replace_head_img = (TextView) mContentView.findViewById(R.id.fg_store_decor_info_replace_head_img);
        fg_store_decor_info_store_name = (TextView) mContentView.findViewById(R.id.fg_store_decor_info_store_name);
        fg_store_decor_info_store_label = (LabelsView) mContentView.findViewById(R.id.fg_store_decor_info_store_label);
        fg_store_decor_info_store_fans = (TextView) mContentView.findViewById(R.id.fg_store_decor_info_store_fans);
        fg_store_decor_info_store_order = (TextView) mContentView.findViewById(R.id.fg_store_decor_info_store_order);
        fg_store_decor_info_store_desc = (ExpandableTextView) mContentView.findViewById(R.id.fg_store_decor_info_store_desc);
        fg_store_decor_info_store_image_layout = (LinearLayout) mContentView.findViewById(R.id.fg_store_decor_info_store_image_layout);
        fg_store_decor_info_store_image1 = (ImageView) mContentView.findViewById(R.id.fg_store_decor_info_store_image1);
        fg_store_decor_info_store_image2 = (ImageView) mContentView.findViewById(R.id.fg_store_decor_info_store_image2);
        fg_store_decor_info_store_image3 = (ImageView) mContentView.findViewById(R.id.fg_store_decor_info_store_image3);

        fg_store_decor_info_replace_bg.setOnClickListener(this);
        fg_store_decor_info_replace_head_img.setOnClickListener(this);
        fg_store_decor_info_store_image1.setOnClickListener(this);
        fg_store_decor_info_store_image2.setOnClickListener(this);
        fg_store_decor_info_store_image3.setOnClickListener(this);

        mContentView.findViewById(R.id.fg_store_decor_project_layout).setOnClickListener(this);
        mContentView.findViewById(R.id.fg_store_decor_order_layout).setOnClickListener(this);

        fg_store_decor_project_text = (TextView) mContentView.findViewById(R.id.fg_store_decor_project_text);
        fg_store_decor_order_text = (TextView) mContentView.findViewById(R.id.fg_store_decor_order_text);
        fg_store_decor_project_line = (View) mContentView.findViewById(R.id.fg_store_decor_project_line);
        fg_store_decor_order_line = (View) mContentView.findViewById(R.id.fg_store_decor_order_line);

        // Runs last because it styles the tab text and line views found just above.
        clickProjectLayout();

    }

    @Override
    public void onClick(View v) {
        // Each of the five image targets records its slot and then goes through the generated
        // permission check; the picker opens only once the permissions are granted, so clickType
        // must be set before that call.
        switch (v.getId()){
            case R.id.fg_store_decor_info_replace_bg: // 更换店招背景
                clickType = 1;
                StoreDecorFragmentPermissionsDispatcher.needPermissionWithPermissionCheck(this);
                break;
            case R.id.fg_store_decor_info_replace_head_img: // 更换店招头像
                clickType = 2;
                StoreDecorFragmentPermissionsDispatcher.needPermissionWithPermissionCheck(this);
                break;
            case R.id.fg_store_decor_info_store_image1: // 更换照片1
                clickType = 3;
                StoreDecorFragmentPermissionsDispatcher.needPermissionWithPermissionCheck(this);
                break;
            case R.id.fg_store_decor_info_store_image2: // 更换照片2
                clickType = 4;
                StoreDecorFragmentPermissionsDispatcher.needPermissionWithPermissionCheck(this);
                break;
            case R.id.fg_store_decor_info_store_image3:
                clickType = 5;  // 更换照片3
                StoreDecorFragmentPermissionsDispatcher.needPermissionWithPermissionCheck(this);
                break;
            case R.id.fg_store_decor_project_layout:// 项目
                clickProjectLayout();
                break;
            case R.id.fg_store_decor_order_layout: // 订单
                clickOrderLayout();
                break;
        }
    }

    /**
     * 获取门店信息
     */
    private void getStoreInfo() {
        // Used at creation and on pull-to-refresh. Success stores the response's "data" object and
        // redraws; failure and an invalid token stop both the loader and the spinner so the screen
        // does not stay busy.
        RequestCenter.newStoreInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The response is parsed from its string form, and storeInfo must be assigned
                // before showStoreInfoView reads it.
                JSONObject jb = JSONObject.parseObject(responseObj.toString());
                storeInfo = jb.getJSONObject("data");
                showStoreInfoView();
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                Loader.stopLoading();
                fg_store_decor_sr.setRefreshing(false);
                ToastUtil.showToast(context,failuer.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                fg_store_decor_sr.setRefreshing(false);
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        });
    }

    /**
     * 显示 门店 details
     */
    private void showStoreInfoView() {
        // set background with head
        if (!PyUtils.isEmpty(storeInfo.getString("headBackgroundUrl"))) {
            // Both images are loaded only when a URL is present, so an empty value leaves the
            // image that is already shown.
            Picasso.with(context).load(storeInfo.getString("headBackgroundUrl")).into(fg_store_decor_info_bg);
        }
        String logo = storeInfo.getString("shopLogoUrl");
        if (!PyUtils.isEmpty(logo)) {
            Picasso.with(context).load(logo).into(fg_store_decor_info_head_img);
        }

        //set store name
        fg_store_decor_info_store_name.setText(storeInfo.getString("storeName"));

        // store label
        if (!PyUtils.isEmpty(storeInfo.getString("storeLabel"))){
            List<String> labels = new ArrayList<>();
            String storeLabes = storeInfo.getString("storeLabel");
            // The label string is split on commas, one label per piece; for example "a,b,c" gives
            // three labels. When the value is empty the label view is hidden instead.
            for (int i = 0;i < storeLabes.split(",").length;i++){
                labels.add(storeLabes.split(",")[i]);
            }
            fg_store_decor_info_store_label.setLabels(labels);
            fg_store_decor_info_store_label.setVisibility(View.VISIBLE);
        }else {
            fg_store_decor_info_store_label.setVisibility(View.GONE);
        }

        // fans
        int sum = 0;
        // A count is read only when its string form is non-empty; otherwise it stays 0, so a
        // missing fanSum shows "粉丝 0".
        if (!PyUtils.isEmpty(storeInfo.getString("fanSum"))) {
            sum = storeInfo.getInteger("fanSum");
        }
        fg_store_decor_info_store_fans.setText("粉丝 "+sum);
        // order
        int order = 0;
        if (!PyUtils.isEmpty(storeInfo.getString("orderSum"))) {
            order = storeInfo.getInteger("orderSum");
        }
        fg_store_decor_info_store_order.setText("累计下单 "+order);

        // summary
        if (!PyUtils.isEmpty(storeInfo.getString("storeSummary"))) {
            // The summary always gets the same prefix, with a fixed placeholder text when the
            // server sends none.
            fg_store_decor_info_store_desc.setContent("货站简介:" + storeInfo.getString("storeSummary"));
        }else {
            fg_store_decor_info_store_desc.setContent("货站简介:暂无简介");
        }

        // 示意图 图片
        JSONArray imgArray = new JSONArray();
        // The key is checked as a string and then read as an array; when it is absent an empty
        // array goes to setImage.
        if (!PyUtils.isEmpty(storeInfo.getString("intrList"))) {
            imgArray = storeInfo.getJSONArray("intrList");
        }
        setImage(imgArray);
        Loader.stopLoading();
        // Stops the pull-to-refresh spinner that initView starts, and any spinner left by a manual
        // refresh; the failure callbacks stop it as well.
        if (fg_store_decor_sr.isRefreshing()) {
            fg_store_decor_sr.setRefreshing(false);
        }
        // The content is revealed only after all the fields above have been applied.
        fg_store_decor_content_layout.setVisibility(View.VISIBLE);
    }

    /**
     * 设置 示意图 图片
     */
    private void setImage(JSONArray imgArray) {
        // All three image views are made visible whenever at least one URL exists, so empty slots
        // stay tappable for new uploads. For example, two URLs load image1 and image2, and image3
        // stays visible but empty. Entries beyond the third are ignored.
        if (imgArray.size() > 0){
            fg_store_decor_info_store_image_layout.setVisibility(View.VISIBLE);
            if (imgArray.size() == 1){
                fg_store_decor_info_store_image1.setVisibility(View.VISIBLE);
                fg_store_decor_info_store_image2.setVisibility(View.VISIBLE);
                fg_store_decor_info_store_image3.setVisibility(View.VISIBLE);
                imageUrl1 = imgArray.getString(0);
                Picasso.with(context).load(imgArray.getString(0)).into(fg_store_decor_info_store_image1);
            }else if (imgArray.size() == 2){
                fg_store_decor_info_store_image1.setVisibility(View.VISIBLE);
                fg_store_decor_info_store_image2.setVisibility(View.VISIBLE);
                fg_store_decor_info_store_image3.setVisibility(View.VISIBLE);
                imageUrl1 = imgArray.getString(0);
                imageUrl2 = imgArray.getString(1);
                Picasso.with(context).load(imgArray.getString(0)).into(fg_store_decor_info_store_image1);
                Picasso.with(context).load(imgArray.getString(1)).into(fg_store_decor_info_store_image2);
            }else {
                fg_store_decor_info_store_image1.setVisibility(View.VISIBLE);
                fg_store_decor_info_store_image2.setVisibility(View.VISIBLE);
                fg_store_decor_info_store_image3.setVisibility(View.VISIBLE);
                imageUrl1 = imgArray.getString(0);
                imageUrl2 = imgArray.getString(1);
                imageUrl3 = imgArray.getString(2);
                Picasso.with(context).load(imgArray.getString(0)).into(fg_store_decor_info_store_image1);
                Picasso.with(context).load(imgArray.getString(1)).into(fg_store_decor_info_store_image2);
                Picasso.with(context).load(imgArray.getString(2)).into(fg_store_decor_info_store_image3);
            }
        }else {
            // The row is shown here too, but the image views keep whatever visibility they already
            // had.
            fg_store_decor_info_store_image_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 点击项目 layout
     */
    private void clickProjectLayout(){
        // Highlights the project tab, hides the order fragment and then adds the project fragment
        // on first use or shows the existing one, all in one transaction.
        FragmentTransaction ft = fm.beginTransaction();
        fg_store_decor_project_text.setTextColor(getResources().getColor(R.color.color333333));
        fg_store_decor_order_text.setTextColor(getResources().getColor(R.color.color666666));
        fg_store_decor_project_line.setVisibility(View.VISIBLE);
        fg_store_decor_order_line.setVisibility(View.GONE);

        fg_store_decor_project_text.setTypeface(Typeface.DEFAULT_BOLD);
        fg_store_decor_order_text.setTypeface(Typeface.DEFAULT);

        hideFragment(orderFragment,ft);
        if (projectFragment == null){
            projectFragment = new ProjectFragment();
            // The "project" tag matches the lookup in initView, so a later recreation finds this
            // instance.
            ft.add(R.id.fg_store_decor_data_layout,projectFragment,"project");
        }else {
            ft.show(projectFragment);
        }
        ft.commit();
    }

    /**
     * 点击订单 layout
     */
    private void clickOrderLayout(){
        // Mirrors clickProjectLayout with the roles swapped: highlights the order tab, hides the
        // project fragment and adds or shows the order fragment.
        FragmentTransaction ft = fm.beginTransaction();
        fg_store_decor_order_text.setTextColor(getResources().getColor(R.color.color333333));
        fg_store_decor_project_text.setTextColor(getResources().getColor(R.color.color666666));
        fg_store_decor_order_line.setVisibility(View.VISIBLE);
        fg_store_decor_project_line.setVisibility(View.GONE);

        fg_store_decor_order_text.setTypeface(Typeface.DEFAULT_BOLD);
        fg_store_decor_project_text.setTypeface(Typeface.DEFAULT);

        hideFragment(projectFragment,ft);
        if (orderFragment == null){
            orderFragment = new OrderFragment();
            // Tagged "order" to match the lookup in initView.
            ft.add(R.id.fg_store_decor_data_layout,orderFragment,"order");
        }else {
            ft.show(orderFragment);
        }
        ft.commit();
    }

    /**
     * Pull-to-refresh simply reloads the store info; its success path stops the spinner.
     */
    @Override
    public void onRefresh() {
        getStoreInfo();
    }

    /**
     * Only called by the generated dispatcher after camera and storage access are granted. It
     * opens the Matisse picker for one JPEG or PNG, with camera capture through the given
     * FileProvider authority. Request code 10001 is the one onActivityResult checks.
     */
    @NeedsPermission({Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void needPermission() {
        Matisse.from(this)
                .choose(MimeType.of(MimeType.JPEG,MimeType.PNG))
                .countable(true)
                .maxSelectable(1)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .capture(true)
                .captureStrategy(
                        new CaptureStrategy(true,"com.cydavel.personal.PhotoPicker"))
                .imageEngine(new PicassoEngine())
                .theme(R.style.Matisse_Dracula)
                .forResult(10001);


    }

    /**
     * The result must reach the dispatcher, which then calls needPermission or one of the denial
     * handlers below.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        StoreDecorFragmentPermissionsDispatcher.onRequestPermissionsResult(this,requestCode,grantResults);
    }

    /**
     * Shown when the system says a rationale is due; the dialog receives the PermissionRequest so
     * it can continue or cancel the request.
     */
    @OnShowRationale({Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void whyPermission(PermissionRequest permission) {
        PersonalDialogs.showRequestPermissionAgain(context,permission);
    }

    /**
     * Runs after a plain denial; it only shows a toast and leaves clickType as it is.
     */
    @OnPermissionDenied({Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void deniedPermission() {
        ToastUtil.showToast(context,"您已拒绝星云物流访问你的相册");
    }

    /**
     * Runs when the user has chosen not to be asked again; the dialog points the user to the
     * system settings.
     */
    @OnNeverAskAgain({Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void againPermission() {
        PersonalDialogs.showToSettingOpenPermission(context);
    }

    /**
     * Three separate checks in one callback: the picker result starts the crop, a finished crop is
     * uploaded, and a crop error shows a toast whatever the request code is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10001) {
            if (resultCode == context.RESULT_OK) {
                List<Uri> mSelected = Matisse.obtainResult(data);
                // 图片路径
                String photoPath = FileUtils.getRealFilePath(context, mSelected.get(0));
                // The crop size depends on the slot: the background is cropped at 720 by 720, the
                // logo at 500 by 500 with the last flag set to true, and photo slots at 500 by
                // 500.
                if (clickType == 1){
                    new CropImage(context,new File(photoPath),720,720,1,1,false).onUCrop();
                }else if (clickType == 2){
                    new CropImage(context,new File(photoPath),500,500,1,1,true).onUCrop();
                }else {
                    new CropImage(context,new File(photoPath),500,500,1,1,false).onUCrop();
                }

            }
        }

        // 裁剪完成
        if (requestCode == UCrop.REQUEST_CROP && resultCode == context.RESULT_OK) {
            // A successful crop without data is dropped silently, and clickType keeps its value.
            if (data == null) {
                return;
            }
            Uri resultUri = UCrop.getOutput(data);
            String headImg = "";
            headImg = FileUtils.getRealFilePath(context,resultUri);
            // The cropped file's path goes to the upload, which still relies on clickType to say
            // where the image belongs.
            storeDecor(headImg);

        }

        //裁剪错误
        if (resultCode == UCrop.RESULT_ERROR) {
            ToastUtil.showToast(context,"裁剪失败,请选择重新选择图片");
        }
    }

    /**
     * 门店装修
     */
    public void storeDecor(String filePath){
        // Uploads one image. The file goes in as the "shopImageFile" part and the form carries
        // imageType and, for photos, a sort position. On success the returned URL is shown in the
        // matching view.
        if (isLoad){
            return;
        }
        Loader.showLoading(context,context.getApplication());
        isLoad=true;
        // params holds one map describing the file part; references holds the form fields chosen
        // below.
        List<Map<String,String>> params=new ArrayList<Map<String,String>>();
        Map<String,String> param = new HashMap<>();
        RequestParams references = new RequestParams();
        if (clickType == 1){ // 更换店招背景
            references.put("imageType","headBackground");
        }else if (clickType == 2){ // 更换店招头像
            references.put("imageType","shopLogo");
        }else if (clickType == 3){ // 更换照片1
            references.put("imageType","detailMap");
            references.put("sort","1");
        }else if (clickType == 4){// 更换照片2
            references.put("imageType","detailMap");


            // A photo cannot skip an empty earlier slot: if slot one is empty, this upload is sent
            // as sort 1 and clickType becomes 3, so the success callback draws it into image1.
            if (PyUtils.isEmpty(imageUrl1)){
                clickType = 3;
                references.put("sort","1");
            }else {
                references.put("sort","2");
            }
        }else if (clickType == 5){// 更换照片3
            references.put("imageType","detailMap");

            // For example, with all slots empty, tapping image3 (clickType 5) sends sort 1 and
            // remaps to 3. With only slot one filled it sends sort 2 and remaps to 4. With both
            // filled it keeps sort 3.
            if (PyUtils.isEmpty(imageUrl1)){
                references.put("sort","1");
                clickType = 3;
            }else if (PyUtils.isEmpty(imageUrl2)){
                clickType = 4;
                references.put("sort","2");
            }else {
                references.put("sort","3");
            }
        }else {
            // Any other clickType, such as -1 after a reset, ends the upload before a request is
            // made; the loader is stopped and isLoad is cleared so later uploads are not blocked.
            Loader.stopLoading();
            ToastUtil.showToast(context,"图片位置信息错误");
            isLoad = false;
            return;
        }
        param.put("filePath",filePath);
        param.put("fileName","shopImageFile");
        params.add(param);
        RequestCenter.storeDecor(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                JSONObject jb = JSONObject.parseObject(responseObj.toString());
                if (clickType == 1){
                    Picasso.with(context).load(jb.getString("data")).into(fg_store_decor_info_bg);
                }else if (clickType == 2){
                    Picasso.with(context).load(jb.getString("data")).into(fg_store_decor_info_head_img);
                }else if (clickType == 3){
                    imageUrl1 = jb.getString("data");
                    Picasso.with(context).load(imageUrl1).into(fg_store_decor_info_store_image1);
                }else if (clickType == 4){
                    imageUrl2 = jb.getString("data");
                    Picasso.with(context).load(imageUrl2).into(fg_store_decor_info_store_image2);
                }else if (clickType == 5){
                    imageUrl3 = jb.getString("data");
                    Picasso.with(context).load(imageUrl3).into(fg_store_decor_info_store_image3);
                }
                // Both flags are reset only after the view update, so the next pick starts with no
                // target and uploads are allowed again.
                clickType = -1;
                isLoad = false;
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                // Failures reset the same flags as success, so one failed upload does not block
                // the next one.
                clickType = -1;
                isLoad = false;
                Loader.stopLoading();
                ToastUtil.showToast(context,failuer.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                clickType = -1;
                isLoad = false;
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        },params,references);
    }

    /**
     * 隐藏 Fragment
     */
    private void hideFragment(Fragment fragment, FragmentTransaction ft){
        // The other tab's fragment is null until that tab has been opened once, so hiding is
        // skipped in that case.
        if (fragment != null){
            ft.hide(fragment);
        }
    }

}
