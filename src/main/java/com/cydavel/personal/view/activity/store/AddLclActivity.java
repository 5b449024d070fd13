/*
 * Builds the add/edit form for an LCL business: a name, a list of up to 10 routes, and two
 * free-text descriptions, each with a live character counter. A non-empty "lcl" extra holding a
 * JSON object switches the screen to edit mode and pre-fills every field from it. The shared
 * models list holds one NewRouteModel per route; the adapter's callbacks add, remove and fill its
 * entries through area pickers. save() checks the fields, joins the routes into one linePath, and
 * sends either a create or an edit request, depending on whether lclData is set.
 */
package com.cydavel.personal.view.activity.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.http.request.RequestParams;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.adapter.LclRouteAdapter;
import com.cydavel.personal.adapter.NewRouteAdapter;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.model.NewRouteModel;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.widget.PersonalDialogs;
import com.cydavel.personal.widget.picker.AreaPickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加零担业务
 */
public class AddLclActivity extends BaseActivity implements NewRouteAdapter.OnNewRouteListener {
    private NavigationBarView add_lcl_bar; /**标题栏*/

    private EditText add_lcl_name_et;   /**业务名称*/
    private TextView add_lcl_name_count;   /**业务名称个数*/
    private RecyclerView add_lcl_rv;    /**路线*/

    private EditText add_lcl_price_et;  /**运费价格及付款方式*/
    private TextView add_lcl_price_count;  /**运费价格及付款方式个数*/

    private EditText add_lcl_service_et;    /**用车及服务要求*/
    private TextView add_lcl_service_count;    /**用车及服务要求个数*/

    /**
     * Route rows backing lclRouteAdapter; each entry also caches its own AreaPickerView once one
     * has been opened.
     */
    private List<NewRouteModel> models;
    private LclRouteAdapter lclRouteAdapter;

    private final int MAXNAMECOUNT = 20; /**最大业务名称数*/
    private final int MAXDESCCOUNT = 50; /**最大描述字数*/

    /**
     * Non-null only in edit mode; save() reads its projectId to decide between editing and
     * creating.
     */
    private JSONObject lclData; /**已添加的零担数据*/

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_lcl);
        initView();
    }

    private void initView() {
        add_lcl_bar = (NavigationBarView) findViewById(R.id.add_lcl_bar);
        add_lcl_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        // A missing or empty "lcl" extra means create mode, so lclData stays null and the title
        // says add instead of modify.
        if (!PyUtils.isEmpty(getIntent().getStringExtra("lcl"))){
            /**说明传的有值*/
            lclData = JSONObject.parseObject(getIntent().getStringExtra("lcl"));
            add_lcl_bar.setTitle("修改业务");
        }else {
            add_lcl_bar.setTitle("添加业务");
        }


        add_lcl_name_et = (EditText) findViewById(R.id.add_lcl_name_et);
        // LengthFilter stops input at 20 characters, so the counter can never read more than
        // "20/20".
        add_lcl_name_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAXNAMECOUNT)});
        add_lcl_name_count = (TextView) findViewById(R.id.add_lcl_name_count);
        add_lcl_name_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, including the setText calls in edit mode further down, so
                // pre-filled text shows its length (e.g. 7 characters gives "7/20").
                add_lcl_name_count.setText(s.length()+"/"+MAXNAMECOUNT);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Must run before the adapter is built so the list starts with one empty route row; in
        // edit mode this list is later replaced.
        addRoute();
        add_lcl_rv = (RecyclerView) findViewById(R.id.add_lcl_rv);
        nestedProblem(add_lcl_rv);
        // The adapter is given the current list; in edit mode setDatas below hands it the rebuilt
        // one.
        lclRouteAdapter = new LclRouteAdapter(models,context);
        lclRouteAdapter.setOnNewRouteListener(this);
        add_lcl_rv.setAdapter(lclRouteAdapter);

        add_lcl_price_et = (EditText) findViewById(R.id.add_lcl_price_et);
        // The price and service fields both share the 50-character limit and use the same counter
        // pattern as the name field.
        add_lcl_price_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAXDESCCOUNT)});
        add_lcl_price_count = (TextView) findViewById(R.id.add_lcl_price_count);
        add_lcl_price_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                add_lcl_price_count.setText(s.length()+"/"+MAXDESCCOUNT);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        add_lcl_service_et = (EditText) findViewById(R.id.add_lcl_service_et);
        add_lcl_service_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAXDESCCOUNT)});
        add_lcl_service_count = (TextView) findViewById(R.id.add_lcl_service_count);
        add_lcl_service_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                add_lcl_service_count.setText(s.length()+"/"+MAXDESCCOUNT);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        findViewById(R.id.add_lcl_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });




        /**修改零担改动*/
        if (lclData != null){
            // These setText calls come after the TextWatchers are attached on purpose, so the
            // counters update to match the loaded values.
            add_lcl_name_et.setText(lclData.getString("businessName"));
            add_lcl_price_et.setText(lclData.getString("freightPaySummary"));
            add_lcl_service_et.setText(lclData.getString("carServiceSummary"));
            // Replaces the single blank route from addRoute() with the routes stored on the
            // server.
            models = new ArrayList<>();

            for (int i=0;i < lclData.getJSONArray("line").size();i++){
                // Each entry is expected as "a,b,c->d,e,f": the part before "->" is the sending
                // side and the part after is the receiving side. Each side needs at least three
                // comma-separated parts, or the split indexing throws
                // ArrayIndexOutOfBoundsException.
                String route = lclData.getJSONArray("line").getString(i);
                String send = route.split("->")[0];
                String unsend = route.split("->")[1];
                NewRouteModel model = new NewRouteModel();
                model.setSendP(send.split(",")[0]);
                model.setSendC(send.split(",")[1]);
                model.setSendD(send.split(",")[2]);
                model.setUnsendP(unsend.split(",")[0]);
                model.setUnsendC(unsend.split(",")[1]);
                model.setUnsendD(unsend.split(",")[2]);
                models.add(model);
            }
            lclRouteAdapter.setDatas(models);
        }
    }

    /**
     * 添加新线路
     */
    private void addRoute(){
        // Creates the list lazily on the first call from initView; later calls from clickAdd just
        // append to it.
        if (models == null){
            models = new ArrayList<>();
        }
        NewRouteModel model = new NewRouteModel();
        // New rows are blank; save() rejects them until a picker fills in sendP.
        models.add(model);
    }

    private void save(){
        // Checks run in form order (name, routes, price, service), and only the first failure is
        // shown as a toast.
        if (PyUtils.isEmpty(add_lcl_name_et.getText().toString())){
            ToastUtil.showToast(context,"请输入业务名称");
            return;
        }

        for (int i=0;i<models.size();i++){
            // Only sendP is checked; the picker sets all six fields together, so a set sendP
            // stands for a chosen route.
            if (models.get(i) == null || PyUtils.isEmpty(models.get(i).getSendP())){
                ToastUtil.showToast(context,"请将线路选择完整");
                return;
            }
        }
        if (PyUtils.isEmpty(add_lcl_price_et.getText().toString())){
            ToastUtil.showToast(context,"请输入运费价格及付款方式");
            return;
        }

        if (PyUtils.isEmpty(add_lcl_service_et.getText().toString())){
            ToastUtil.showToast(context,"请输入用车及服务要求");
            return;
        }

        // The loader is shown before either request, and every callback path stops it again.
        Loader.showLoading(context,getApplication());
        RequestParams params = new RequestParams();
        params.put("businessName",add_lcl_name_et.getText().toString());
        params.put("freightPaySummary",add_lcl_price_et.getText().toString());
        params.put("carServiceSummary",add_lcl_service_et.getText().toString());
        String line = "";
        for (int i=0;i<models.size();i++){
            // Each model's toStr() output is appended with nothing between entries.
            line += models.get(i).toStr();
        }
        // Drops the final character of the joined string before sending it as linePath.
        params.put("linePath",line.substring(0,line.length()-1));
        // In edit mode the stored projectId is added so the edit request targets the existing
        // record.
        if (lclData != null){
            /**修改*/
            params.put("projectId",lclData.getString("projectId"));
            editLcl(params);
        }else {
            /**添加*/
            RequestCenter.saveLcl(new DisposeDataListener() {
                @Override
                public void onSuccess(Object responseObj) {
                    Loader.stopLoading();
                    ToastUtil.showToast(context,"添加成功");
                    Intent intent = new Intent();
                    // Returns result code 10002 with an empty Intent, the same code used after an
                    // edit and in AddProjectActivity.
                    setResult(10002,intent);
                    finish();
                }

                @Override
                public void onFailure(OkHttpException reasonObj) {
                    Loader.stopLoading();
                    // Shows the server's error message from getEmsg(); the form stays open so the
                    // user can retry.
                    ToastUtil.showToast(context,reasonObj.getEmsg().toString());
                }

                @Override
                public void onTokenInvald() {
                    Loader.stopLoading();
                    // A token-invalid response stops the loader and hands off to the shared
                    // dialog, without finishing this screen.
                    PersonalDialogs.showTokenInvaldDialog(context);
                }
            },params);
        }
    }

    /**
     * 修改零担
     * @param params
     */
    private void editLcl(RequestParams params){
        // Sends the same params built in save(), plus projectId; the callbacks mirror the create
        // path.
        RequestCenter.editLcl(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                ToastUtil.showToast(context,"添加成功");
                Intent intent = new Intent();
                setResult(10002,intent);
                finish();
            }

            @Override
            public void onFailure(OkHttpException reasonObj) {
                Loader.stopLoading();
                ToastUtil.showToast(context,reasonObj.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                PersonalDialogs.showTokenInvaldDialog(context);
            }
        },params);
    }


    /**
     * 选择线路
     * @param index
     */
    @Override
    public void clickItem(final int index) {
        // The picker is made once per row and stored on that row's model, so opening the row again
        // reuses the same dialog.
        final NewRouteModel model = models.get(index);
        if (models.get(index).getPickerView() == null){

            AreaPickerView areaPickerView = new AreaPickerView(context);
            areaPickerView.setOnAddressPickerSure(new AreaPickerView.OnAddressPickerSureListener() {
                @Override
                public void onSureClick(String sendP, String sendC, String sendD, String unsendP, String unsendC, String unsendD) {
                    model.setSendP(sendP);
                    model.setSendC(sendC);
                    model.setSendD(sendD);
                    model.setUnsendP(unsendP);
                    model.setUnsendC(unsendC);
                    model.setUnsendD(unsendD);
                    lclRouteAdapter.setDatas(models);
                }
            });
            models.get(index).setPickerView(areaPickerView);
        }

        models.get(index).getPickerView().show();
    }

    /**
     * 新增线路
     */
    @Override
    public void clickAdd() {
        // Rejects the add at 10 or more, so at most 10 routes can exist.
        if (models.size() >= 10){
            ToastUtil.showToast(context,"最多添加10条线路");
            return;
        }

        addRoute();
        lclRouteAdapter.setDatas(models);
    }

    /**
     * 移除当前位置的数据
     * @param index
     */
    @Override
    public void clickRemove(int index) {
        // Removes the row and its cached picker together, then pushes the list back to the
        // adapter.
        models.remove(index);
        lclRouteAdapter.setDatas(models);
    }

    /**
     * recyclerview 嵌套滑动冲突
     * @param rv
     */
    private void nestedProblem(RecyclerView rv){
        // With vertical scrolling turned off, the list does not scroll itself and leaves scrolling
        // to the surrounding layout.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        rv.setLayoutManager(layoutManager);
        rv.setNestedScrollingEnabled(false);
        // Tells RecyclerView that adapter changes don't change its own size.
        rv.setHasFixedSize(true);
        rv.setFocusable(false);
    }
}
