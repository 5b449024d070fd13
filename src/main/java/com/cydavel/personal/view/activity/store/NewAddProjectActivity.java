/*
 * Screen for creating or editing a freight project: it collects a name, goods types, vehicle
 * types, up to ten routes, and optional volume, price, payment, description and remark values,
 * then submits them. When the intent carries a projectData JSON string, the form is prefilled from
 * it and saving goes through the edit request with that projectId; otherwise it goes through the
 * new-project request. Each picker is built on first use and writes its choice into a select*
 * field, and save() validates those fields and copies them into request parameters. Route rows
 * live in the models list shared with NewRouteAdapter, which calls back into this activity to
 * pick, add or remove routes.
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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.http.request.RequestParams;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.R;
import com.cydavel.personal.adapter.NewRouteAdapter;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.model.NewRouteModel;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.widget.PersonalDialogs;
import com.cydavel.personal.widget.SinglePickerView;
import com.cydavel.personal.widget.picker.AreaPickerView;
import com.cydavel.personal.widget.picker.CarTypeView;
import com.cydavel.personal.widget.picker.GoodsTypePickerView;

import java.util.ArrayList;
import java.util.List;

public class NewAddProjectActivity extends BaseActivity implements NewRouteAdapter.OnNewRouteListener, View.OnClickListener {

    /**
     * Upper bound on the description length; it drives both the LengthFilter and the "n/50"
     * counter text.
     */
    private final int MAXCOUNT = 50;

    private NavigationBarView new_add_project_bar;
    private EditText new_add_project_name;
    private RecyclerView new_add_project_rv;
    private TextView new_add_project_goods;
    private TextView new_add_project_car;
    private TextView new_add_project_carnum;
    private TextView new_add_project_price;
    private TextView new_add_project_pay_type;
    private EditText new_add_project_introduce_et;
    private EditText new_add_project_remark;
    private TextView new_add_project_introduce_count;
    private NewRouteAdapter newRouteAdapter;
    /**
     * Goods type list from the server, fetched on the first tap of the goods field and reused
     * afterwards; a null or empty value triggers a fresh fetch.
     */
    private JSONArray goodsTypes;

    //承载常用用路数据
    private List<NewRouteModel> models;

    //货物类型选择
    private GoodsTypePickerView goodsTypePicker;
    /**
     * Display names and ids are kept as a pair because the picker callback returns both and save()
     * sends both.
     */
    private String selectGoodsTypes;
    private String selectGoodsTypeIds;


    //常用车型
    private CarTypeView carTypeView;
    /**
     * Filled together by the CarTypeView callback or by edit-mode prefill; save() treats an empty
     * name as "not chosen".
     */
    private String selectCarTypeIds;
    private String selectCarTypeNames;

    //月货车量
    private SinglePickerView carNumPicker;
    /**
     * Option list built once on first open; selectCarNum holds the chosen label and is sent only
     * when non-empty.
     */
    private List<String> carNums;
    private String selectCarNum;

    //运费价格
    private SinglePickerView priceView;
    private String selectPeice;
    private List<String> prices;

    //付款方式
    private SinglePickerView payTypePicker;
    private String selectPayType;
    private List<String> payTypes;


    //编辑时候传递过来的项目
    private JSONObject projectData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_add_project);

        initView();
    }

    private void initView() {
        new_add_project_bar = findViewById(R.id.new_add_project_bar);
        new_add_project_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        // An edit is detected only by a non-empty "projectData" extra; projectData stays null for
        // a new project, and later code branches on that null.
        if (!PyUtils.isEmpty(getIntent().getStringExtra("projectData"))) {
            projectData = JSONObject.parseObject(getIntent().getStringExtra("projectData"));
            new_add_project_bar.setTitle("编辑项目");
        } else {
            new_add_project_bar.setTitle("添加项目");
        }

        new_add_project_name = findViewById(R.id.new_add_project_name);
        new_add_project_name.setFilters(new InputFilter[]{inputFilter});
        new_add_project_goods = findViewById(R.id.new_add_project_goods);
        new_add_project_goods.setOnClickListener(this);
        new_add_project_car = findViewById(R.id.new_add_project_car);
        new_add_project_car.setOnClickListener(this);

        //先添加一条路线空数据为了展示
        addRoute();
        new_add_project_rv = findViewById(R.id.new_add_project_rv);

        nestedProblem(new_add_project_rv);

        // The adapter is built on the same models instance, so its callbacks and save() see the
        // rows this activity changes.
        newRouteAdapter = new NewRouteAdapter(models, context);
        newRouteAdapter.setOnNewRouteListener(this);
        new_add_project_rv.setAdapter(newRouteAdapter);


        new_add_project_carnum = findViewById(R.id.new_add_project_carnum);
        new_add_project_carnum.setOnClickListener(this);

        new_add_project_price = findViewById(R.id.new_add_project_price);
        new_add_project_price.setOnClickListener(this);

        new_add_project_pay_type = findViewById(R.id.new_add_project_pay_type);
        new_add_project_pay_type.setOnClickListener(this);

        new_add_project_remark = findViewById(R.id.new_add_project_remark);
        new_add_project_remark.setFilters(new InputFilter[]{inputFilter});
        // Default remark for new projects; edit mode overwrites it below, and falls back to the
        // same text when the stored remark is empty.
        new_add_project_remark.setText("按照app操作");

        new_add_project_introduce_et = findViewById(R.id.new_add_project_introduce_et);
        new_add_project_introduce_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAXCOUNT)});
        new_add_project_introduce_count = findViewById(R.id.new_add_project_introduce_count);
        // Only onTextChanged is used: it refreshes the counter on every edit, including the
        // setText in edit mode, so the prefilled description shows its length.
        new_add_project_introduce_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                new_add_project_introduce_count.setText(s.length() + "/" + MAXCOUNT);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        findViewById(R.id.new_add_project_btn).setOnClickListener(this);

        //编辑项目
        if (projectData != null) {
            new_add_project_name.setText(projectData.getString("projectName"));

            selectGoodsTypes = projectData.getString("goodsNames");
            selectGoodsTypeIds = projectData.getString("goodsIds");
            new_add_project_goods.setText(selectGoodsTypes);

            selectCarTypeNames = projectData.getString("carTypeName");
            selectCarTypeIds = projectData.getString("carTypeId");
            new_add_project_car.setText(selectCarTypeNames);

            // A fresh list is built from the stored routes, replacing the placeholder row;
            // setDatas below hands the new list to the adapter, and this field then points at it
            // for later callbacks.
            models = new ArrayList<>();

            JSONArray array;
            // A missing or empty "line" value is treated as no routes, so the loop is skipped and
            // the empty-list guard below adds one blank row.
            if (PyUtils.isEmpty(projectData.getString("line"))) {
                array = new JSONArray();
            } else {
                array = projectData.getJSONArray("line");
            }

            // Each entry has the form "sender->receiver", each side a comma list of up to three
            // parts. For example "广东,深圳->浙江" gives sender 广东 / 深圳 / 不限 and receiver 浙江 / 不限 / 不限.
            for (int i = 0; i < array.size(); i++) {
                String lineInfo = array.getString(i);
                String sendInfo = lineInfo.split("->")[0];
                String unSendInfo = lineInfo.split("->", -1)[1];

                NewRouteModel model = new NewRouteModel();
                // Fewer parts fill the lower levels with "不限", and an empty split result fills all
                // three with "全国"; a fourth or later part is ignored.
                if (sendInfo.isEmpty() || sendInfo.split(",").length == 0) {
                    model.setSendP("全国");
                    model.setSendC("全国");
                    model.setSendD("全国");
                } else if (sendInfo.split(",").length == 1) {
                    model.setSendP(sendInfo.split(",")[0]);
                    model.setSendC("不限");
                    model.setSendD("不限");
                } else if (sendInfo.split(",").length == 2) {
                    model.setSendP(sendInfo.split(",")[0]);
                    model.setSendC(sendInfo.split(",")[1]);
                    model.setSendD("不限");
                } else {
                    model.setSendP(sendInfo.split(",")[0]);
                    model.setSendC(sendInfo.split(",")[1]);
                    model.setSendD(sendInfo.split(",")[2]);
                }

                if (unSendInfo.isEmpty() || unSendInfo.split(",").length == 0) {
                    model.setUnsendP("全国");
                    model.setUnsendC("全国");
                    model.setUnsendD("全国");
                } else if (unSendInfo.split(",").length == 1) {
                    model.setUnsendP(unSendInfo.split(",")[0]);
                    model.setUnsendC("不限");
                    model.setUnsendD("不限");
                } else if (unSendInfo.split(",").length == 2) {
                    model.setUnsendP(unSendInfo.split(",")[0]);
                    model.setUnsendC(unSendInfo.split(",")[1]);
                    model.setUnsendD("不限");
                } else {
                    model.setUnsendP(unSendInfo.split(",")[0]);
                    model.setUnsendC(unSendInfo.split(",")[1]);
                    model.setUnsendD(unSendInfo.split(",")[2]);
                }
                models.add(model);
            }

            // The list must never be empty after prefill, so the screen always shows at least one
            // row to pick.
            if (models.size() == 0) {
                models.add(new NewRouteModel());
            }
            newRouteAdapter.setDatas(models);

            selectCarNum = projectData.getString("monthlyTraffic");
            new_add_project_carnum.setText(selectCarNum);// 设置用车量
            selectPeice = projectData.getString("freightSummary");
            new_add_project_price.setText(selectPeice);// 设置价格
            selectPayType = projectData.getString("payLabel");
            new_add_project_pay_type.setText(selectPayType);// 设置付款方式
            if (!PyUtils.isEmpty(projectData.getString("remarks"))) {
                new_add_project_remark.setText(projectData.getString("remarks"));
            } else {
                new_add_project_remark.setText("按照app操作");// 设置备注
            }

            new_add_project_introduce_et.setText(projectData.getString("projectDescription"));// 项目描述


        }

    }

    /**
     * Creates the list on first use and appends an empty route; callers must call setDatas
     * afterwards for the adapter to show the new row.
     */
    private void addRoute() {
        if (models == null) {
            models = new ArrayList<>();
        }
        NewRouteModel model = new NewRouteModel();
        models.add(model);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_add_project_goods:
                // 货物类型
                if (goodsTypes == null || goodsTypes.size() == 0) {
                    Loader.showLoading(context, getApplication());
                    getGoodsType();
                } else {
                    showGoodsTypePicker();
                }
                break;
            case R.id.new_add_project_car:
                //常用车型
                showCarTypePicker();
                break;
            case R.id.new_add_project_carnum:
                // 月用车量
                showCarNumPicker();
                break;
            case R.id.new_add_project_price:
                //运费价格
                showPriceView();
                break;
            case R.id.new_add_project_pay_type:
                // 付款方式
                showPayTypeView();
                break;

            case R.id.new_add_project_btn:
                // 保存
                save();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in screen order and stop at the first missing field with a toast: name, goods
     * type, car type, then every route's sending province. Only after all pass is the loader shown
     * and a request sent.
     */
    private void save() {
        if (PyUtils.isEmpty(new_add_project_name.getText().toString())) {
            ToastUtil.showToast(context, "请输入项目名称");
            return;
        }

        if (PyUtils.isEmpty(selectGoodsTypes)) {
            ToastUtil.showToast(context, "请选择货品类型");
            return;
        }

        if (PyUtils.isEmpty(selectCarTypeNames)) {
            ToastUtil.showToast(context, "请选择常用车型");
            return;
        }

        // A route counts as complete only when its sending province is set, which the area picker
        // callback does; the receiving side is not checked here.
        for (int i = 0; i < models.size(); i++) {
            if (models.get(i) == null || PyUtils.isEmpty(models.get(i).getSendP())) {
                ToastUtil.showToast(context, "请将线路选择完整");
                return;
            }
        }


        Loader.showLoading(context, getApplication());
        RequestParams params = new RequestParams();
        params.put("carTypeId", selectCarTypeIds);
        params.put("carTypeName", selectCarTypeNames);
        // 固定格式 货物类型
        params.put("goodsNames", selectGoodsTypes);
        params.put("goodsIds", selectGoodsTypeIds);

        // 项目名称
        params.put("projectName", new_add_project_name.getText().toString());

        // 用车量 用车量
        if (!PyUtils.isEmpty(selectCarNum)) {
            params.put("monthlyTraffic", selectCarNum);
        }

        // 价格 运费价格
        if (!PyUtils.isEmpty(selectPeice)) {
            params.put("freightSummary", selectPeice);
        }

        // 付款方式 付款方式
        if (!PyUtils.isEmpty(selectPayType)) {
            params.put("payLabel", selectPayType);
        }

        //项目描述
        if (!PyUtils.isEmpty(new_add_project_introduce_et.getText().toString())) {
            params.put("projectDescription", new_add_project_introduce_et.getText().toString());
        }

        // 备注
        if (!PyUtils.isEmpty(new_add_project_remark.getText().toString())) {
            params.put("remarks", new_add_project_remark.getText().toString());
        }
        // At most the first ten routes are sent, matching the ten-row limit in clickAdd.
        int l = models.size();
        if (l > 10) {
            l = 10;
        }
        // Each route's toStr() is appended in list order, and the final character of the joined
        // string is removed before it is sent as linePath.
        String path = "";
        for (int i = 0; i < l; i++) {
            path = path + models.get(i).toStr();
        }

        params.put("linePath", path.substring(0, path.length() - 1));

        // An existing projectId switches the request to the edit endpoint; the same params built
        // above are reused for both cases.
        if (projectData != null) {
            params.put("projectId", projectData.getString("projectId"));
            newEditMainProject(params);
        } else {
            // On success the caller gets result code 10002 with an empty intent and the screen
            // closes; every callback stops the loader shown before the request.
            RequestCenter.newSaveProject(new DisposeDataListener() {
                @Override
                public void onSuccess(Object object) {
                    Loader.stopLoading();
                    ToastUtil.showToast(context, "添加成功");
                    Intent intent = new Intent();
                    setResult(10002, intent);
                    finish();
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
            }, params);
        }

    }

    /**
     * Sends the edit request with the params prepared in save(); unlike the add path it shows no
     * success toast, but returns the same 10002 result and finishes.
     */
    private void newEditMainProject(RequestParams params) {
        RequestCenter.newEditMainProject(new DisposeDataListener() {
            @Override
            public void onSuccess(Object object) {
                Loader.stopLoading();
                Intent intent = new Intent();
                setResult(10002, intent);
                finish();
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
        }, params);
    }

    /**
     * Each single-choice picker follows the same pattern: the option list and the view are built
     * once and kept, so reopening shows the same instance, and the callback stores the chosen text
     * and mirrors it into the field.
     */
    private void showPayTypeView() {
        if (payTypes == null) {
            payTypes = new ArrayList<>();
            payTypes.add("卸货付款");
            payTypes.add("回单付款");
            payTypes.add("油卡");
            payTypes.add("三段付");
        }
        if (payTypePicker == null) {
            payTypePicker = new SinglePickerView(context, payTypes, "付款方式", new SinglePickerView.OnSinglePickerListener() {
                @Override
                public void picker(String str) {
                    selectPayType = str;
                    new_add_project_pay_type.setText(selectPayType);
                }
            });
        }
        payTypePicker.show();

    }

    /**
     * The chosen label itself, not an index, is stored in selectPeice and sent as freightSummary.
     */
    private void showPriceView() {
        if (prices == null) {
            prices = new ArrayList<>();
            prices.add("下单后议价");
            prices.add("一口价下单");
        }
        if (priceView == null) {
            priceView = new SinglePickerView(context, prices, "运费价格", new SinglePickerView.OnSinglePickerListener() {
                @Override
                public void picker(String str) {
                    selectPeice = str;
                    new_add_project_price.setText(selectPeice);
                }
            });
        }
        priceView.show();
    }

    private void showCarNumPicker() {
        if (carNums == null) {
            carNums = new ArrayList<>();
            carNums.add("30-50车");
            carNums.add("50-100车");
            carNums.add("100-300车");
            carNums.add("300-800车");
            carNums.add("800车以上");
        }
        if (carNumPicker == null) {
            carNumPicker = new SinglePickerView(context, carNums, "用车量", new SinglePickerView.OnSinglePickerListener() {
                @Override
                public void picker(String str) {
                    selectCarNum = str;
                    new_add_project_carnum.setText(selectCarNum);
                }
            });
        }
        carNumPicker.show();
    }

    /**
     * The car-type view is created once and reused; its confirm callback overwrites both the names
     * and ids, which save() requires non-empty.
     */
    private void showCarTypePicker() {
        if (carTypeView == null) {
            carTypeView = new CarTypeView(context, false, true);
            carTypeView.setOnCarTypeViewListener(new CarTypeView.OnCarTypeViewListener() {
                @Override
                public void clickSure(String carTypeName, String carTypeIds) {
                    selectCarTypeNames = carTypeName;
                    selectCarTypeIds = carTypeIds;
                    new_add_project_car.setText(selectCarTypeNames);
                }
            });
        }
        carTypeView.show();
    }

    /**
     * The picker is built from goodsTypes as they are at first open; a later fetch does not
     * rebuild it because the view is kept once created.
     */
    private void showGoodsTypePicker() {

        if (goodsTypePicker == null) {
            goodsTypePicker = new GoodsTypePickerView(context, goodsTypes, new GoodsTypePickerView.OnGoodsTypeListener() {
                @Override
                public void goodsPicker(String goodsNames, String goodsIds) {
                    selectGoodsTypes = goodsNames;
                    selectGoodsTypeIds = goodsIds;
                    new_add_project_goods.setText(selectGoodsTypes);
                }
            });
        }
        goodsTypePicker.show();

    }

    /**
     * 货物类型
     */
    private void getGoodsType() {
        // The response is parsed as JSON and its "data" array cached in goodsTypes before the
        // picker opens; an empty "data" only shows a toast, so the next tap fetches again.
        RequestCenter.getGoodsType(new DisposeDataListener() {
            @Override
            public void onSuccess(Object object) {
                Loader.stopLoading();
                JSONObject json = JSONObject.parseObject(object.toString());
                if (!PyUtils.isEmpty(json.getString("data"))) {
                    goodsTypes = json.getJSONArray("data");
                    showGoodsTypePicker();
                } else {
                    ToastUtil.showToast(context, "goods type null");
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
     * 滑动问题
     */
    private void nestedProblem(RecyclerView recyclerView) {
        // Turning off vertical scrolling in the layout manager, plus nested scrolling, makes the
        // route list lay out all its rows instead of scrolling inside its own bounds.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(false);
    }

    /**
     * Each route row keeps its own AreaPickerView, created on the first tap, so later taps reopen
     * that row's picker. Confirming writes all six sender and receiver values into the row the
     * picker was made for, wherever that row stands now, and refreshes the adapter.
     */
    @Override
    public void clickItem(final int index) {
        final NewRouteModel model = models.get(index);
        if (models.get(index).getPickerView() == null) {
            AreaPickerView areaPickerView = new AreaPickerView(context);
            areaPickerView.setOnAddressPickerSure(new AreaPickerView.OnAddressPickerSureListener() {
                @Override
                public void onSureClick(String p0, String c0, String d0, String p1, String c1, String d1) {
                    model.setSendP(p0);
                    model.setSendC(c0);
                    model.setSendD(d0);
                    model.setUnsendP(p1);
                    model.setUnsendC(c1);
                    model.setUnsendD(d1);
                    newRouteAdapter.setDatas(models);
                }
            });
            models.get(index).setPickerView(areaPickerView);
        }
        models.get(index).getPickerView().show();
    }

    /**
     * The cap of ten rows is enforced here with a toast; save() also sends at most ten.
     */
    @Override
    public void clickAdd() {
        if (models.size() >= 10) {
            ToastUtil.showToast(context, "最多添加10条线路");
            return;
        }
        addRoute();
        newRouteAdapter.setDatas(models);
    }

    /**
     * Removes the row at the adapter's index and pushes the list back to the adapter so the
     * positions match again.
     */
    @Override
    public void clickRemove(int index) {
        models.remove(index);
        newRouteAdapter.setDatas(models);
    }
}
