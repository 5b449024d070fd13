/*
 * Renders a JSON array of orders as RecyclerView rows. Each bind reads one JSONObject and maps its
 * orderType and state codes to labels, colours and dot drawables. It also trims the creation time,
 * formats prices that are stored in hundredths, and decides whether the pay button shows. Row taps
 * go to an OnOrderListListener once one is set, while the again and pay buttons act directly
 * through the held Activity, building an AnotherOrder or starting OrderPayActivity. setDatas swaps
 * the array and redraws all rows.
 */
package com.cydavel.personal.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.util.PyUtils;
import com.cydavel.personal.R;
import com.cydavel.personal.view.activity.order.OrderPayActivity;
import com.cydavel.personal.widget.AnotherOrder;

import java.text.DecimalFormat;

public class OrderLiastAdapter extends RecyclerView.Adapter<OrderLiastAdapter.ViewHolder> {

    /**
     * Held as an Activity because the pay button starts OrderPayActivity from it and AnotherOrder
     * receives it.
     */
    private Activity context;
    private JSONArray datas;
    private OnOrderListListener onOrderListListener;
    /**
     * Formats amounts with at least one integer digit and exactly two decimals, e.g. 123.4 becomes
     * "123.40" and 0.5 becomes "0.50".
     */
    public DecimalFormat df = new DecimalFormat("######0.00");

    public OrderLiastAdapter(JSONArray datas, Activity context) {
        this.datas = datas;
        this.context = context;
    }

    //更新数据
    public void setDatas(JSONArray lists) {

        // Assigns the new array directly and rebinds every row; no per-item change notification is
        // sent.
        this.datas = lists;
        notifyDataSetChanged();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_list, parent, false);

        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final JSONObject orderInfo = datas.getJSONObject(position);

        // Order type picks the badge text, colour and background, and decides which fields form
        // the two address lines: L uses sendAddress and receiveAddress, C joins area and detail
        // address, and E uses the detail address alone.
        switch (orderInfo.getString("orderType")) {
            case "L":
                holder.item_order_list_order_type.setText("干线");
                holder.item_order_list_order_type.setTextColor(context.getResources().getColor(R.color.color7D3DFF));
                holder.item_order_list_order_type.setBackgroundResource(R.drawable.line_tips_style);
                holder.item_order_list_send_text.setText(orderInfo.getString("sendAddress"));
                holder.item_order_list_receive_text.setText(orderInfo.getString("receiveAddress"));
                break;
            case "C":
                holder.item_order_list_order_type.setText("城配");
                holder.item_order_list_order_type.setTextColor(context.getResources().getColor(R.color.color4263FF));
                holder.item_order_list_order_type.setBackgroundResource(R.drawable.city_tips_style);
                holder.item_order_list_send_text.setText(orderInfo.getString("sendArea") + orderInfo.getString("saddress"));
                holder.item_order_list_receive_text.setText(orderInfo.getString("receiveArea") + orderInfo.getString("raddress"));
                break;
            case "E":
                holder.item_order_list_order_type.setText("闪送");
                holder.item_order_list_order_type.setTextColor(context.getResources().getColor(R.color.colorD12EFF));
                holder.item_order_list_order_type.setBackgroundResource(R.drawable.express_tips_style);
                holder.item_order_list_send_text.setText(orderInfo.getString("saddress"));
                holder.item_order_list_receive_text.setText(orderInfo.getString("raddress"));
                break;
        }

        // The handled state codes are 10000 through 60000 in steps of 10000, plus 99999 for
        // cancelled; a code outside these cases sets nothing here, so the row keeps what the
        // reused holder last showed.
        switch (orderInfo.getString("state")) {
            case "10000":
                // The string is checked first so that a missing applyNumber falls through to the
                // searching text; e.g. applyNumber "3" shows a count of three applicant drivers.
                if (!PyUtils.isEmpty(orderInfo.getString("applyNumber")) && orderInfo.getIntValue("applyNumber") > 0) {

                    holder.item_order_list_order_state.setText("有" + orderInfo.getString("applyNumber") + "位司机申请");
                } else {
                    holder.item_order_list_order_state.setText("正在寻找车辆");
                }
                holder.item_order_list_order_state.setTextColor(context.getResources().getColor(R.color.colorFA4C4A));
                holder.item_order_list_order_state_dot.setBackgroundResource(R.drawable.dot_fa4c4a);
                break;
            case "20000":
                holder.item_order_list_order_state.setText("待确认司机");
                holder.item_order_list_order_state.setTextColor(context.getResources().getColor(R.color.colorFA4C4A));
                holder.item_order_list_order_state_dot.setBackgroundResource(R.drawable.dot_fa4c4a);
                break;
            case "30000":
                holder.item_order_list_order_state.setText("待出发");
                holder.item_order_list_order_state.setTextColor(context.getResources().getColor(R.color.colorFA4C4A));
                holder.item_order_list_order_state_dot.setBackgroundResource(R.drawable.dot_fa4c4a);
                break;
            case "40000":
                holder.item_order_list_order_state.setText("运输中");
                holder.item_order_list_order_state.setTextColor(context.getResources().getColor(R.color.color7D3DFF));
                holder.item_order_list_order_state_dot.setBackgroundResource(R.drawable.dot_7d3dff);
                break;
            // State 50000 depends on the order type: L orders show the receipt-uploaded label in
            // purple, while C and E orders already show as completed in grey.
            case "50000":
                switch (orderInfo.getString("orderType")) {
                    case "L":
                        holder.item_order_list_order_state.setText("已上传回单");
                        holder.item_order_list_order_state.setTextColor(context.getResources().getColor(R.color.color7D3DFF));
                        holder.item_order_list_order_state_dot.setBackgroundResource(R.drawable.dot_7d3dff);
                        break;
                    case "C":
                    case "E":
                        holder.item_order_list_order_state.setText("已完成");
                        holder.item_order_list_order_state.setTextColor(context.getResources().getColor(R.color.color999999));
                        holder.item_order_list_order_state_dot.setBackgroundResource(R.drawable.dot_999999);
                        break;

                }
                break;
            case "60000":
                holder.item_order_list_order_state.setText("已完成");
                holder.item_order_list_order_state.setTextColor(context.getResources().getColor(R.color.color999999));
                holder.item_order_list_order_state_dot.setBackgroundResource(R.drawable.dot_999999);
                break;
            case "99999":
                holder.item_order_list_order_state.setText("已取消");
                holder.item_order_list_order_state.setTextColor(context.getResources().getColor(R.color.color666666));
                holder.item_order_list_order_state_dot.setBackgroundResource(R.drawable.dot_999999);
                break;
        }

        holder.item_order_list_car_type.setText(orderInfo.getString("carTypeName"));

        // Drops the last three characters of createTime, e.g. "12:30:45" becomes "12:30"; the
        // value must have at least three characters.
        holder.item_order_list_time_text.setText(orderInfo.getString("createTime").substring(0, orderInfo.getString("createTime").length() - 3));

        // A missing or empty price becomes 0.0, and any price at or below zero shows the
        // negotiable label instead of an amount.
        double price = 0.0;
        if (!PyUtils.isEmpty(orderInfo.getString("price"))) {
            price = orderInfo.getDouble("price");
        } else {
            price = 0.0;
        }
        if (price <= 0.0) {
            holder.item_order_list_price.setText("议价");
        } else {
            // Price is held in hundredths of the displayed unit: 12345 multiplied by 0.01 shows
            // "￥123.45".
            holder.item_order_list_price.setText("￥" + df.format(price * 0.01));
        }

        // An empty or zero oil price hides the oil-card note with INVISIBLE, so its space stays;
        // otherwise a value of 5000 shows as 50.00.
        if (PyUtils.isEmpty(orderInfo.getString("oilPrice")) || orderInfo.getInteger("oilPrice") == 0) {
            holder.item_order_list_oil_price.setVisibility(View.INVISIBLE);
        } else {
            holder.item_order_list_oil_price.setVisibility(View.VISIBLE);
            holder.item_order_list_oil_price.setText("含油卡¥" + df.format(orderInfo.getDouble("oilPrice") / 100.0));
        }

        // For pay type 1 the pay button shows only for a non-cancelled order whose orderPayStatus
        // is empty or "0" and whose state is at least 30000, e.g. state 40000 unpaid shows it and
        // 20000 hides it; pay type 2 always hides it.
        switch (orderInfo.getString("orderPayType")) {
            case "1":
                if (orderInfo.getString("state").equals("99999")) {
                    holder.item_order_list_pay_btn.setVisibility(View.GONE);
                } else {
                    if (PyUtils.isEmpty(orderInfo.getString("orderPayStatus")) || orderInfo.getString("orderPayStatus").equals("0")) {
                        // The state string is parsed as an integer, so this comparison relies on
                        // numeric state codes; 99999 has already been handled above.
                        if (Integer.parseInt(orderInfo.getString("state")) >= 30000) {
                            holder.item_order_list_pay_btn.setVisibility(View.VISIBLE);
                        } else {
                            holder.item_order_list_pay_btn.setVisibility(View.GONE);
                        }
                    } else {
                        holder.item_order_list_pay_btn.setVisibility(View.GONE);
                    }
                }
                break;
            case "2":
                holder.item_order_list_pay_btn.setVisibility(View.GONE);
                break;
        }

        // Row taps are ignored until setOnOrderListListener has been called.
        holder.item_order_list_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OrderLiastAdapter.this.onOrderListListener == null) {
                    return;
                }
                OrderLiastAdapter.this.onOrderListListener.clickItem(position);
            }
        });
        holder.item_order_list_again_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds an AnotherOrder from this row's orderCode and orderType with the Activity
                // as context; the created object is not kept.
                new AnotherOrder(context, orderInfo.getString("orderCode"), orderInfo.getString("orderType"));
            }
        });
        holder.item_order_list_pay_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the orderCode and the raw price in hundredths as an int extra, the same
                // field the row shows divided by 100.
                context.startActivity(new Intent(context, OrderPayActivity.class).putExtra("orderCode", orderInfo.getString("orderCode")).putExtra("orderPrice", orderInfo.getIntValue("price")));
            }
        });
    }

    @Override
    public int getItemCount() {
        // There is no cap here: every order in the array gets a row.
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout item_order_list_layout;
        TextView item_order_list_order_type, item_order_list_car_type, item_order_list_order_state;
        View item_order_list_order_state_dot;
        TextView item_order_list_send_text, item_order_list_receive_text;
        TextView item_order_list_time_text, item_order_list_price, item_order_list_oil_price;
        TextView item_order_list_again_btn, item_order_list_pay_btn;

        public ViewHolder(View convertView) {
            super(convertView);
            item_order_list_layout = (LinearLayout) convertView.findViewById(R.id.item_order_list_layout);
            item_order_list_order_type = (TextView) convertView.findViewById(R.id.item_order_list_order_type);
            item_order_list_car_type = (TextView) convertView.findViewById(R.id.item_order_list_car_type);
            item_order_list_order_state = (TextView) convertView.findViewById(R.id.item_order_list_order_state);
            item_order_list_order_state_dot = (View) convertView.findViewById(R.id.item_order_list_order_state_dot);
            item_order_list_send_text = (TextView) convertView.findViewById(R.id.item_order_list_send_text);
            item_order_list_receive_text = (TextView) convertView.findViewById(R.id.item_order_list_receive_text);
            item_order_list_time_text = (TextView) convertView.findViewById(R.id.item_order_list_time_text);
            item_order_list_price = (TextView) convertView.findViewById(R.id.item_order_list_price);
            item_order_list_oil_price = (TextView) convertView.findViewById(R.id.item_order_list_oil_price);
            item_order_list_again_btn = (TextView) convertView.findViewById(R.id.item_order_list_again_btn);
            item_order_list_pay_btn = (TextView) convertView.findViewById(R.id.item_order_list_pay_btn);
        }
    }

    public interface OnOrderListListener {
        void clickItem(int position);
    }

    public void setOnOrderListListener(OnOrderListListener onOrderListListener) {
        this.onOrderListListener = onOrderListListener;
    }
}
