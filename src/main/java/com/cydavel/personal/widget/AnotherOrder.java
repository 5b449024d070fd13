package com.cydavel.personal.widget;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.loader.Loader;
import com.cydavel.personal.net.RequestCenter;
import com.cydavel.personal.view.activity.sendgoods.CityUseCarActivity;
import com.cydavel.personal.view.activity.sendgoods.ExpressUseCarActivity;
import com.cydavel.personal.view.activity.sendgoods.MainUseCarActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 再来一单：查询旧订单详情，再取该类订单的车型列表，把旧订单的车型标成已选，
 * 然后带着旧订单的地址、货物与服务打开对应的下单页（干线 L / 城配 C / 小件快送 E）。
 * 构造即开始执行，结果只有打开下单页或提示失败。
 */
public class AnotherOrder {

    private final Activity context;
    private final String orderCode;
    private final String orderType;

    private JSONObject orderData;// 旧订单详情

    public AnotherOrder(Activity context, String orderCode, String orderType) {
        this.context = context;
        this.orderCode = orderCode;
        this.orderType = orderType;
        if (!"L".equals(orderType) && !"C".equals(orderType) && !"E".equals(orderType)) {
            ToastUtil.showToast(context, "不支持的订单类型");
            return;
        }
        Loader.showLoading(context, context.getApplication());
        getOrderDetails();
    }

    /**
     * 旧订单详情
     */
    private void getOrderDetails() {
        RequestCenter.getOrderDetails(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                if (PyUtils.isEmpty(jsonObject.getString("data"))) {
                    Loader.stopLoading();
                    ToastUtil.showToast(context, "订单不存在");
                    return;
                }
                orderData = jsonObject.getJSONObject("data");
                getCarTypes();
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
        }, orderCode);
    }

    /**
     * 该类订单的车型列表
     */
    private void getCarTypes() {
        DisposeDataListener listener = new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                JSONArray carInfoDatas = JSONObject.parseObject(responseObj.toString()).getJSONArray("data");
                if (carInfoDatas == null || carInfoDatas.size() == 0) {
                    ToastUtil.showToast(context, "暂无车型数据");
                    return;
                }
                int pageIndex = selectOrderCars(carInfoDatas);
                openUseCar(carInfoDatas, pageIndex);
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
        };
        switch (orderType) {
            case "L":
                RequestCenter.getMainUseCarType(listener);
                break;
            case "C":
                RequestCenter.getCityCarType(listener);
                break;
            default:
                RequestCenter.getExpressCarType(listener);
                break;
        }
    }

    /**
     * 标记已选车型：旧订单的车型所在分类选中旧订单的车型（按 id，没有 id 时按名称），
     * 其他分类默认选第一个车型。返回旧订单车型所在分类的下标，找不到时为 0。
     */
    private int selectOrderCars(JSONArray carInfoDatas) {
        List<String> ids = split(orderData.getString("carTypeId"));
        List<String> names = split(orderData.getString("carTypeName"));
        int pageIndex = -1;
        for (int i = 0; i < carInfoDatas.size(); i++) {
            JSONArray models = carInfoDatas.getJSONObject(i).getJSONArray("carTypeModelList");
            if (models == null) {
                continue;
            }
            boolean matched = false;
            if (pageIndex == -1) {
                for (int j = 0; j < models.size(); j++) {
                    JSONObject model = models.getJSONObject(j);
                    boolean select = ids.isEmpty()
                            ? names.contains(model.getString("carTypeName"))
                            : ids.contains(model.getString("carTypeId"));
                    model.put("isSelect", select);
                    matched = matched || select;
                }
            }
            if (matched) {
                pageIndex = i;
            } else {
                for (int j = 0; j < models.size(); j++) {
                    models.getJSONObject(j).put("isSelect", j == 0);
                }
            }
        }
        return pageIndex == -1 ? 0 : pageIndex;
    }

    /**
     * 打开下单页
     */
    private void openUseCar(JSONArray carInfoDatas, int pageIndex) {
        String receiptTypeId = orderData.getIntValue("receiptType") == 0 ? "0" : "1";
        String receiptTypeName = "0".equals(receiptTypeId) ? "电子回单" : "纸质回单";
        String remarks = orderData.getString("remarks");
        Intent intent;
        switch (orderType) {
            case "L":
                JSONObject sendObj = new JSONObject();
                sendObj.put("p", orderData.getString("sendProvince"));
                sendObj.put("c", orderData.getString("sendCity"));
                sendObj.put("d", orderData.getString("sendArea"));
                sendObj.put("sendLat", orderData.getString("sendLat"));
                sendObj.put("sendLng", orderData.getString("sendLon"));
                JSONObject receiveObj = new JSONObject();
                receiveObj.put("p", orderData.getString("receiveProvince"));
                receiveObj.put("c", orderData.getString("receiveCity"));
                receiveObj.put("d", orderData.getString("receiveArea"));
                receiveObj.put("receiveLat", orderData.getString("receiveLat"));
                receiveObj.put("receiveLng", orderData.getString("receiveLon"));
                intent = new Intent(context, MainUseCarActivity.class)
                        .putExtra("title", "干线物流")
                        .putExtra("carInfoDatas", carInfoDatas.toJSONString())
                        .putExtra("pageIndex", pageIndex)
                        .putExtra("sendObj", sendObj.toJSONString())
                        .putExtra("receiveObj", receiveObj.toJSONString())
                        .putExtra("goodType", goodsTypes().toJSONString())
                        .putExtra("goodWeight", orderData.getDoubleValue("goodsWeight"))
                        .putExtra("goodVolume", orderData.getDoubleValue("goodsVolume"))
                        .putExtra("receiptTypeId", receiptTypeId)
                        .putExtra("receiptTypeName", receiptTypeName)
                        .putExtra("remark", remarks);
                break;
            case "C":
                intent = new Intent(context, CityUseCarActivity.class)
                        .putExtra("title", "城配物流")
                        .putExtra("placeData", placeData(carInfoDatas, pageIndex).toJSONString())
                        .putExtra("cart", String.valueOf(orderData.getIntValue("cart")))
                        .putExtra("carry", String.valueOf(orderData.getIntValue("carry")))
                        .putExtra("receiptTypeId", receiptTypeId)
                        .putExtra("receiptTypeName", receiptTypeName)
                        .putExtra("remarks", remarks);
                break;
            default:
                intent = new Intent(context, ExpressUseCarActivity.class)
                        .putExtra("title", "小件快送")
                        .putExtra("placeData", placeData(carInfoDatas, pageIndex).toJSONString())
                        .putExtra("carry", String.valueOf(orderData.getIntValue("carry")))
                        .putExtra("remarks", remarks);
                break;
        }
        context.startActivity(intent);
    }

    /**
     * 同城 / 小件快送下单弹窗的数据：车型、分类下标与收发货地址（坐标为数字）
     */
    private JSONObject placeData(JSONArray carInfoDatas, int pageIndex) {
        JSONObject object = new JSONObject();
        object.put("pageIndex", pageIndex);
        object.put("carInfoDatas", carInfoDatas);
        object.put("sendProvince", orderData.getString("sendProvince"));
        object.put("sendCity", orderData.getString("sendCity"));
        object.put("sendArea", orderData.getString("sendArea"));
        object.put("sendAddress", address("sendAddress", "saddress"));
        object.put("sendLat", orderData.getDoubleValue("sendLat"));
        object.put("sendLng", orderData.getDoubleValue("sendLon"));
        object.put("receiveProvince", orderData.getString("receiveProvince"));
        object.put("receiveCity", orderData.getString("receiveCity"));
        object.put("receiveArea", orderData.getString("receiveArea"));
        object.put("receiveAddress", address("receiveAddress", "raddress"));
        object.put("receiveLat", orderData.getDoubleValue("receiveLat"));
        object.put("receiveLng", orderData.getDoubleValue("receiveLon"));
        return object;
    }

    /**
     * 详细地址：详情里的完整地址，没有时用订单列表里的简写字段
     */
    private String address(String key, String shortKey) {
        String address = orderData.getString(key);
        return PyUtils.isEmpty(address) ? orderData.getString(shortKey) : address;
    }

    /**
     * 货物类型 [{id, name}]，由逗号分隔的 goodsIds 与 goodsNames 对应组成
     */
    private JSONArray goodsTypes() {
        List<String> ids = split(orderData.getString("goodsIds"));
        List<String> names = split(orderData.getString("goodsNames"));
        JSONArray goodsTypes = new JSONArray();
        for (int i = 0; i < names.size(); i++) {
            JSONObject goods = new JSONObject();
            goods.put("id", i < ids.size() ? ids.get(i) : "");
            goods.put("name", names.get(i));
            goodsTypes.add(goods);
        }
        return goodsTypes;
    }

    private static List<String> split(String text) {
        List<String> list = new ArrayList<>();
        if (PyUtils.isEmpty(text)) {
            return list;
        }
        for (String item : Arrays.asList(text.split(","))) {
            if (item.trim().length() > 0) {
                list.add(item.trim());
            }
        }
        return list;
    }
}
