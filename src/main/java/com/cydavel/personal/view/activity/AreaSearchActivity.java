/*
 * Lets the user type part of a place name, lists matching city and district rows from a bundled
 * address file, and returns the picked row to the calling screen. onCreate loads address.json into
 * addressLoadingBean before the views exist, so every later search reads that parsed data. Each
 * text change clears the current pick and rebuilds the shared datas array through search, which
 * the adapter displays. Tapping a row through clickItem flags it and copies its fields into the
 * select fields. The confirm button needs both a city and a district picked, then sure looks up
 * the province name and finishes with the result.
 */
package com.cydavel.personal.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.personal.R;
import com.cydavel.personal.adapter.AreaSearchAdapter;
import com.cydavel.personal.base.BaseActivity;
import com.cydavel.personal.widget.picker.AddressBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/*
 * 类说明（区域选择筛选界面）
 * */
public class AreaSearchActivity extends BaseActivity implements View.OnClickListener, TextWatcher, AreaSearchAdapter.OnAreaSearchListener {
  private EditText area_search_et;
  private RecyclerView area_search_rv;
  private LinearLayout area_search_null_view;
  private AreaSearchAdapter areaSearchAdapter;
  private AddressBean addressLoadingBean;
  /**
   * Rows of the latest search, shared with the adapter; clickItem positions index into it, and
   * search replaces it with a new array on each run.
   */
  private JSONArray datas;
  private String selectC;
  private String selectCP;
  private String selectD;
  private String selectLat;
  private String selectLng;
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_area_search);
    initData();
    initView();
  }

  private void initView() {
    findViewById(R.id.area_search_close).setOnClickListener(this);
    findViewById(R.id.area_search_sure).setOnClickListener(this);
    area_search_et = (EditText) findViewById(R.id.area_search_et);
    area_search_et.setFilters(new InputFilter[]{inputFilter});
    area_search_et.addTextChangedListener(this);
    //显示输入法
    showSoftInputFromWindow(context, area_search_et);
    area_search_null_view = (LinearLayout) findViewById(R.id.area_search_null_view);

    area_search_rv = (RecyclerView) findViewById(R.id.area_search_rv);
    area_search_rv.setLayoutManager(new LinearLayoutManager(context));
    areaSearchAdapter = new AreaSearchAdapter(datas, context);
    areaSearchAdapter.setOnAreaSearchListener(this);
    area_search_rv.setAdapter(areaSearchAdapter);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.area_search_close:
        finish();
        break;
      case R.id.area_search_sure:
        // Only city and district are checked here; the province is resolved later and falls back
        // to an empty string, so it never blocks confirming.
        if (PyUtils.isEmpty(selectC) || PyUtils.isEmpty(selectD)) {
          ToastUtil.showToast(context,"请选择");
        } else {
          sure();
        }
        break;
    }
  }

  private void sure() {

    String province = "";

    //循环所有省数据
    for (int i = 0; i < addressLoadingBean.getProvince().size(); i++) {
      AddressBean.ItemBean bean = addressLoadingBean.getProvince().get(i);
      if (bean.getI().equals(selectCP)) {
        province = bean.getN();
        break;
      }
    }

    Intent intent = new Intent();
    intent.putExtra("province",province);
    intent.putExtra("city",selectC);
    intent.putExtra("district",selectD);
    intent.putExtra("lat",selectLat);
    intent.putExtra("lng",selectLng);
    // The caller receives 10022 as the result code with the five extras above; finish also plays
    // the custom exit animation.
    setResult(10022,intent);

    finish();
  }


  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {


    // Any edit drops the previous pick, so confirming after typing requires tapping a row again.
    selectD = "";
    selectC = "";
    selectCP = "";
    selectLat = "";
    selectLng = "";

    // Clearing the text empties the list but returns before touching visibility, so whichever of
    // the list or the empty view was shown stays shown.
    if (s.length() <= 0) {
      datas = new JSONArray();
      areaSearchAdapter.setDatas(datas);
      return;
    }
    areaSearchAdapter.setDatas(search(s.toString()));
    // search has already reassigned datas, so this size is that of the new results.
    if (datas.size() > 0) {
      area_search_rv.setVisibility(View.VISIBLE);
      area_search_null_view.setVisibility(View.GONE);
    }
    else {
      area_search_null_view.setVisibility(View.VISIBLE);
      area_search_rv.setVisibility(View.GONE);
    }
  }

  /*
   * 检索方法
   * 按名称检索市级和区级数据，返回匹配的市区列表
   * */
  private JSONArray search(String search) {
    Log.e(TAG, "..........开始检索..........");
    datas = new JSONArray();
    Log.e(TAG, "..........开始检索城市..........");
    //检索市级
    for (int c = 0; c < addressLoadingBean.getCity().size(); c++) {
      AddressBean.ItemBean cb = addressLoadingBean.getCity().get(c);
      //检索名称
      if (cb.getN().indexOf(search) != -1) {
        int cityStart = datas.size();
        for (int d = 0; d < addressLoadingBean.getDistrict().size(); d++) {
          AddressBean.ItemBean db = addressLoadingBean.getDistrict().get(d);
          if (db.getP().equals(cb.getI())) {
            JSONObject object = new JSONObject();
            object.put("cityP", cb.getP());
            object.put("cityName", cb.getN());
            object.put("cityI", cb.getI());
            object.put("districtP", db.getP());
            object.put("districtName", db.getN());
            object.put("districtI", db.getI());
            object.put("districtLat", db.getCenter_lat());
            object.put("districtLng", db.getCenter_lng());
            datas.add(object);
          }
          //该市无区级结果时以市本身作为结果
          if (d == addressLoadingBean.getDistrict().size() - 1) {
            if (datas.size() == cityStart) {
              JSONObject object = new JSONObject();
              object.put("cityP", cb.getP());
              object.put("cityName", cb.getN());
              object.put("cityI", cb.getI());
              object.put("districtP", cb.getP());
              object.put("districtName", cb.getN());
              object.put("districtI", cb.getI());
              object.put("districtLat", cb.getCenter_lat());
              object.put("districtLng", cb.getCenter_lng());
              datas.add(object);
            }

          }
        }

      }
    }
    Log.e(TAG, "..........检索城市完成..........");
    Log.e(TAG, "..........开始检索区域..........");
    //检索区级
    for (int d = 0; d < addressLoadingBean.getDistrict().size(); d++) {
      AddressBean.ItemBean db = addressLoadingBean.getDistrict().get(d);
      //检索名称
      if (db.getN().indexOf(search) != -1) {
        // Each district whose name matches gets one row for every city whose id equals its parent
        // id, unless that city's name also matched, as the city pass already added that row.
        for (int c = 0; c < addressLoadingBean.getCity().size(); c++) {
          AddressBean.ItemBean cb = addressLoadingBean.getCity().get(c);
          if (cb.getI().equals(db.getP()) && cb.getN().indexOf(search) == -1) {
            JSONObject object = new JSONObject();
            object.put("cityP", cb.getP());
            object.put("cityName", cb.getN());
            object.put("cityI", cb.getI());
            object.put("districtP", db.getP());
            object.put("districtName", db.getN());
            object.put("districtI", db.getI());
            object.put("districtLat", db.getCenter_lat());
            object.put("districtLng", db.getCenter_lng());
            datas.add(object);
          }
        }
      }
    }
    Log.e(TAG, "..........检索区域完成..........");
    Log.e(TAG, "..........检索完成..........");
    Log.e(TAG, "检索出条数 = " + datas.size());
    // Every row starts unselected; clickItem later sets exactly one flag to true.
    for (int i = 0; i < datas.size(); i++) {
      JSONObject object = datas.getJSONObject(i);
      object.put("isSelect", false);
    }
    return datas;
  }

  @Override
  public void afterTextChanged(Editable s) {

  }

  private void initData() {
    StringBuilder sb = new StringBuilder();
    BufferedReader reader = null;
    try {
      // Lines are appended without separators, which keeps the JSON valid since newlines between
      // tokens are only whitespace; the reader is closed in finally whether or not reading fails.
      reader = new BufferedReader(new InputStreamReader(getAssets().open("address.json")));
      String json ;
      while ((json = reader.readLine())!=null){
        sb.append(json);
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    addressLoadingBean = new Gson().fromJson(sb.toString(),AddressBean.class);
    Log.e(TAG,"P_S:"+addressLoadingBean.getProvince().size());
    Log.e(TAG,"C_S:"+addressLoadingBean.getCity().size());
    Log.e(TAG,"D_S:"+addressLoadingBean.getDistrict().size());

  }


  //关闭页面方法
  @Override
  public void finish() {
    super.finish();
    // Runs after super.finish so the custom exit animation replaces the default transition, both
    // for the close button and after confirming.
    overridePendingTransition(R.anim.activity_silent, R.anim.activity_out);
  }

  //选择item
  @Override
  public void clickItem(int position) {

    // Clearing every flag first keeps a single row marked, since earlier picks would otherwise
    // stay highlighted.
    for (int i = 0; i < datas.size(); i++) {
      JSONObject object1 = datas.getJSONObject(i);
      object1.put("isSelect",false);
    }
    datas.getJSONObject(position).put("isSelect",true);

    // These copy the row into the fields onClick validates and sure sends; for a city-only row the
    // district name equals the city name.
    selectCP = datas.getJSONObject(position).getString("cityP");
    selectC = datas.getJSONObject(position).getString("cityName");
    selectD = datas.getJSONObject(position).getString("districtName");
    selectLat = datas.getJSONObject(position).getString("districtLat");
    selectLng = datas.getJSONObject(position).getString("districtLng");

    // Passing the same array back makes the adapter redraw with the new flags.
    areaSearchAdapter.setDatas(datas);
  }
}
