/*
 * Renders one order, given as a fastjson object, into a fixed inflated layout of labels, optional
 * rows and two lists. Every constructor runs init, which inflates the layout into this view and
 * binds each child once. setOrderInfo then stores the object and runs setView to fill the views.
 * setView first decides on the track section from the state value. It then branches on orderType
 * "E", "C" or "L" for the address format and which optional rows show. Finally it fills the fields
 * every type shares: code, car type, time, remark, remark images and price.
 */
package com.cydavel.personal.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.util.PyUtils;
import com.cydavel.personal.R;
import com.cydavel.personal.adapter.ImageAdapter;
import com.cydavel.personal.adapter.TrackAdapter;

import java.text.DecimalFormat;

/**
 * 订单信息
 */

public class OrderInfoView extends LinearLayout {

    /**
     * Kept from the constructor so setView can build adapters and layout managers after init has
     * returned.
     */
    private Context mContext;
    private View rootView;
    /**
     * The last order passed to setOrderInfo. setView reads only from this field, so it must be set
     * before setView runs.
     */
    private JSONObject orderInfo;
    // 轨迹
    private TrackAdapter trackAdapter;
    private LinearLayout custom_order_info_track_layout;
    private RecyclerView custom_order_info_track_rv;
    // 类型、编号、车型
    private TextView custom_order_info_type, custom_order_info_code, custom_order_info_car;
    // 发货地址、收货地址、时间
    private TextView custom_order_info_send, custom_order_info_receive,custom_order_info_time;
    // 货物名称、货物重量/体积
    private TextView custom_order_info_goods, custom_order_info_weight;
    private RelativeLayout custom_order_info_goods_layout, custom_order_info_weight_layout;
    // 回单信息
    private TextView custom_order_info_receipt;
    private RelativeLayout custom_order_info_receipt_layout;
    // 货物服务
    private TextView custom_order_info_goods_service;
    private RelativeLayout custom_order_info_goods_service_layout;
    // 备注信息及图片
    private TextView custom_order_info_remark;
    private RecyclerView custom_order_info_rv;
    private ImageAdapter imageAdapter;
    private JSONArray remarkImages;
    // 支付方式
    private TextView custom_order_info_pay_type;
    private RelativeLayout custom_order_info_pay_type_layout;
    // 加油卡
    private TextView custom_order_info_oil_price;
    private RelativeLayout custom_order_info_oil_price_layout;
    // 运价
    private TextView custom_order_info_price;

    /**
     * The pattern gives at least one integer digit and exactly two decimals, so 0.05 shows as
     * "0.05" and 123.4 as "123.40".
     */
    private DecimalFormat df = new DecimalFormat("######0.00");   //保留两位小数点

    public OrderInfoView(Context context) {
        super(context);
        init(context);
    }

    public OrderInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OrderInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Replaces the stored order and redraws at once. The views show only layout defaults until
     * this is first called, and each later call rebuilds the adapters.
     */
    public void setOrderInfo(JSONObject orderInfo) {
        this.orderInfo = orderInfo;
        setView();
    }

    private void init(Context context) {
        this.mContext = context;
        // Passing this as the root attaches the layout's children to this LinearLayout, so the
        // findViewById calls below search that inflated tree.
        this.rootView = inflate(mContext, R.layout.custom_order_info, this);

        this.custom_order_info_track_layout = rootView.findViewById(R.id.custom_order_info_track_layout);
        this.custom_order_info_track_rv = rootView.findViewById(R.id.custom_order_info_track_rv);
        // The track list gets its vertical layout manager once here, while its adapter is replaced
        // on each setView call that shows the track.
        custom_order_info_track_rv.setLayoutManager(new LinearLayoutManager(context));

        this.custom_order_info_type = rootView.findViewById(R.id.custom_order_info_type);
        this.custom_order_info_code = rootView.findViewById(R.id.custom_order_info_code);
        this.custom_order_info_car = rootView.findViewById(R.id.custom_order_info_car);

        this.custom_order_info_send = rootView.findViewById(R.id.custom_order_info_send);
        this.custom_order_info_receive = rootView.findViewById(R.id.custom_order_info_receive);
        this.custom_order_info_time = rootView.findViewById(R.id.custom_order_info_time);

        this.custom_order_info_goods_layout = rootView.findViewById(R.id.custom_order_info_goods_layout);
        this.custom_order_info_goods = rootView.findViewById(R.id.custom_order_info_goods);
        this.custom_order_info_weight_layout = rootView.findViewById(R.id.custom_order_info_weight_layout);
        this.custom_order_info_weight = rootView.findViewById(R.id.custom_order_info_weight);

        this.custom_order_info_receipt_layout = rootView.findViewById(R.id.custom_order_info_receipt_layout);
        this.custom_order_info_receipt = rootView.findViewById(R.id.custom_order_info_receipt);

        this.custom_order_info_goods_service_layout = rootView.findViewById(R.id.custom_order_info_goods_service_layout);
        this.custom_order_info_goods_service = rootView.findViewById(R.id.custom_order_info_goods_service);

        this.custom_order_info_remark = rootView.findViewById(R.id.custom_order_info_remark);

        this.custom_order_info_pay_type_layout = rootView.findViewById(R.id.custom_order_info_pay_type_layout);
        this.custom_order_info_pay_type = rootView.findViewById(R.id.custom_order_info_pay_type);

        this.custom_order_info_oil_price_layout = rootView.findViewById(R.id.custom_order_info_oil_price_layout);
        this.custom_order_info_oil_price = rootView.findViewById(R.id.custom_order_info_oil_price);

        this.custom_order_info_price = rootView.findViewById(R.id.custom_order_info_price);

        // The image list gets its layout manager later in setView, and only when the order has
        // remark images.
        this.custom_order_info_rv = rootView.findViewById(R.id.custom_order_info_rv);
    }

    /**
     * 页面内容赋值
     */
    private void setView() {
        // 订单轨迹
        if (orderInfo.getIntValue("state") <= 10000) {
            // getIntValue yields 0 for a missing state, so an order without one also hides the
            // track. Any state above 10000 shows the track built from flowDtos.
            custom_order_info_track_layout.setVisibility(View.GONE);
        } else {
            custom_order_info_track_layout.setVisibility(View.VISIBLE);
            trackAdapter = new TrackAdapter(orderInfo.getJSONArray("flowDtos"), mContext);
            custom_order_info_track_rv.setAdapter(trackAdapter);
        }
        // Each known type sets its own address format and which optional rows show. Any other
        // value matches no case, so those views keep whatever text and visibility they already
        // had.
        switch (orderInfo.getString("orderType")) {
            case "E":
                // 小件快送
                custom_order_info_type.setText("小件快送");
                // Express orders show the street addresses as they are, with no area prefix.
                String sendLocation = orderInfo.getString("sendAddress");
                String receiveLocatio = orderInfo.getString("receiveAddress");
                custom_order_info_send.setText(sendLocation);
                custom_order_info_receive.setText(receiveLocatio);
                // 货物
                custom_order_info_goods_layout.setVisibility(View.GONE);
                // 货物重量/体积
                custom_order_info_weight_layout.setVisibility(View.GONE);
                // 货物服务
                String customer = "";
                // Only the carry flag counts for this type. Any nonzero value adds the carrying
                // note, and an empty result hides the service row.
                if (orderInfo.getInteger("carry") != 0) {
                    customer += "需要搬运";
                }
                if (PyUtils.isEmpty(customer)) {
                    custom_order_info_goods_service_layout.setVisibility(View.GONE);
                } else {
                    custom_order_info_goods_service_layout.setVisibility(View.VISIBLE);
                    custom_order_info_goods_service.setText(customer);
                }
                // 回单信息
                custom_order_info_receipt_layout.setVisibility(View.GONE);
                // 支付方式
                custom_order_info_pay_type_layout.setVisibility(View.GONE);
                // 加油卡
                custom_order_info_oil_price_layout.setVisibility(View.GONE);
                break;
            case "C":
                // 城配
                custom_order_info_type.setText("城配物流");
                // City orders prefix each street address with its area string, joined with no
                // separator.
                String sendFullArea = orderInfo.getString("sendArea") + orderInfo.getString("sendAddress");
                String receiveFullArea = orderInfo.getString("receiveArea") + orderInfo.getString("receiveAddress");
                custom_order_info_send.setText(sendFullArea);
                custom_order_info_receive.setText(receiveFullArea);
                // 货物
                custom_order_info_goods_layout.setVisibility(View.GONE);
                // 货物重量/体积
                custom_order_info_weight_layout.setVisibility(View.GONE);
                // 货物服务
                String service = "";
                // Flags are appended in order. Both set gives "需要搬运 需要小推车", while only cart set
                // gives " 需要小推车" with its leading space.
                if (orderInfo.getInteger("carry") != 0) {
                    service += "需要搬运";
                }
                if (orderInfo.getInteger("cart") != 0) {
                    service += " 需要小推车";
                }
                if (PyUtils.isEmpty(service)) {
                    custom_order_info_goods_service_layout.setVisibility(View.GONE);
                } else {
                    custom_order_info_goods_service_layout.setVisibility(View.VISIBLE);
                    custom_order_info_goods_service.setText(service);
                }
                // 回单信息
                custom_order_info_receipt_layout.setVisibility(View.VISIBLE);
                // Only 0 means an electronic receipt. Any other value shows the paper receipt
                // text.
                if (orderInfo.getInteger("receiptType") == 0) {
                    custom_order_info_receipt.setText("电子回单");
                } else {
                    custom_order_info_receipt.setText("纸质回单");
                }
                // 支付方式
                custom_order_info_pay_type_layout.setVisibility(View.GONE);
                // 加油卡
                custom_order_info_oil_price_layout.setVisibility(View.GONE);
                break;
            case "L":
                // 干线
                custom_order_info_type.setText("干线物流");
                // Line-haul orders show province, city and area joined together, without the
                // street address.
                String sendProCityArea = orderInfo.getString("sendProvince") + orderInfo.getString("sendCity") + orderInfo.getString("sendArea");
                String receiveProCityArea = orderInfo.getString("receiveProvince") + orderInfo.getString("receiveCity") + orderInfo.getString("receiveArea");
                custom_order_info_send.setText(sendProCityArea);
                custom_order_info_receive.setText(receiveProCityArea);
                // 货物
                custom_order_info_goods_layout.setVisibility(View.VISIBLE);
                // 货物重量/体积
                custom_order_info_weight_layout.setVisibility(View.VISIBLE);
                // 货物服务
                custom_order_info_goods_service_layout.setVisibility(View.GONE);
                // 货物
                String goodsNames = orderInfo.getString("goodsNames");
                if (PyUtils.isEmpty(goodsNames)) {
                    custom_order_info_goods.setText("未填写");
                } else {
                    custom_order_info_goods.setText(orderInfo.getString("goodsNames"));
                }
                // 货物重量/体积
                double goodsWeight = 0;
                // The string check guards getDouble, so a missing or empty weight stays 0 and adds
                // nothing to the label.
                if (!PyUtils.isEmpty(orderInfo.getString("goodsWeight"))) {
                    goodsWeight = orderInfo.getDouble("goodsWeight");
                }
                double goodsVolume = 0;
                if (!PyUtils.isEmpty(orderInfo.getString("goodsVolume"))) {
                    goodsVolume = orderInfo.getDouble("goodsVolume");
                }
                // Builds the weight and volume text. Weight 2.5 and volume 3 give "2.5吨/3.0方",
                // volume alone gives "3.0方", and neither gives an empty label. Whole numbers show
                // ".0" because a double is concatenated.
                String weightComposite = "";
                if (goodsWeight > 0) {
                    weightComposite += goodsWeight + "吨";
                }
                if (goodsVolume > 0) {
                    if (PyUtils.isEmpty(weightComposite)) {
                        weightComposite += goodsVolume + "方";
                    } else {
                        weightComposite += "/" + goodsVolume + "方";
                    }
                }
                custom_order_info_weight.setText(weightComposite);
                // 回单信息
                custom_order_info_receipt_layout.setVisibility(View.VISIBLE);
                if (orderInfo.getInteger("receiptType") == 0) {
                    custom_order_info_receipt.setText("电子回单");
                } else {
                    custom_order_info_receipt.setText("纸质回单");
                }
                // 支付方式
                custom_order_info_pay_type_layout.setVisibility(View.VISIBLE);
                // getIntValue treats a missing orderPayType as 0, so only 1 shows online payment
                // and every other value shows offline.
                if (orderInfo.getIntValue("orderPayType") == 1) {
                    custom_order_info_pay_type.setText("在线支付");
                } else {
                    custom_order_info_pay_type.setText("线下支付");
                }
                // 加油卡
                custom_order_info_oil_price_layout.setVisibility(View.GONE);
                double oilPrice = orderInfo.getDouble("oilPrice");
                // oilPrice is scaled by 0.01 like the order price, so 1500 shows "￥ 15.00" with a
                // space after the sign.
                custom_order_info_oil_price.setText("￥ " + df.format(oilPrice * 0.01));
                break;
        }
        // --------------------------------------------------------公用部分
        custom_order_info_code.setText(orderInfo.getString("orderCode"));
        custom_order_info_car.setText(orderInfo.getString("carTypeName"));
        // Drops the last three characters of sendTime, so a 19-character value shows its first 16.
        // The string needs at least three characters for the substring to succeed.
        custom_order_info_time.setText(orderInfo.getString("sendTime").substring(0, orderInfo.getString("sendTime").length() - 3));
        // 备注
        String remark = orderInfo.getString("remarks");
        // A missing or empty remark shows the "未填写" placeholder instead.
        if (PyUtils.isEmpty(remark)) {
            custom_order_info_remark.setText("未填写");
        } else {
            custom_order_info_remark.setText(remark);
        }
        // 备注图片
        remarkImages = new JSONArray();
        // First tests whether the key text appears anywhere in the serialized order, then that its
        // value is non-empty, and only then reads it as an array.
        if (orderInfo.toJSONString().indexOf("fileDtos") != -1 && !PyUtils.isEmpty(orderInfo.getString("fileDtos"))) {
            JSONArray jsonFiles = orderInfo.getJSONArray("fileDtos");
            for (int i = 0; i < jsonFiles.size(); i++) {
                JSONObject jsonFile = jsonFiles.getJSONObject(i);
                // Only entries with imgType 1 count as remark images; all other entries are
                // skipped.
                if (jsonFile.getIntValue("imgType") == 1) {
                    remarkImages.add(jsonFile);
                }
            }
        }
        if (remarkImages.size() > 0) {
            // A horizontal manager is set each time images exist, so the strip scrolls sideways.
            // With no images the list is simply hidden.
            custom_order_info_rv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            imageAdapter = new ImageAdapter(remarkImages, mContext);
            custom_order_info_rv.setAdapter(imageAdapter);
            custom_order_info_rv.setVisibility(View.VISIBLE);
        } else {
            custom_order_info_rv.setVisibility(View.GONE);
        }
        // 运价
        double price = 0;
        // Same guard as for weight: a missing or empty orderPrice leaves price at 0.
        if (!PyUtils.isEmpty(orderInfo.getString("orderPrice"))) {
            price = orderInfo.getDouble("orderPrice");
        }
        // Zero or a negative price shows the negotiable text. Otherwise the value is read as
        // hundredths, so 12345 shows "￥123.45".
        if (price <= 0) {
            custom_order_info_price.setText("议价");
        } else {
            custom_order_info_price.setText("￥" + df.format(price * 0.01));
        }
    }
}
