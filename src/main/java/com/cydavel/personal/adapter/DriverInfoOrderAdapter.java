/*
 * Renders a list of order records, each a fastjson object, as rows with an order-type tag, a
 * status label with a colored dot, the creation time, the send and receive addresses, a price and
 * an optional pay button. The array comes in through the constructor or setDatas. onBindViewHolder
 * reads the object at the row's position and styles each view from its codes. Tapping the pay
 * button opens OrderPayActivity with that order's code and raw price.
 */
package com.cydavel.personal.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.util.PyUtils;
import com.cydavel.personal.R;
import com.cydavel.personal.view.activity.order.OrderPayActivity;

import java.text.DecimalFormat;

public class DriverInfoOrderAdapter extends RecyclerView.Adapter<DriverInfoOrderAdapter.ViewHolder> {
    /**
     * Backing rows. The constructor puts an empty array in place of null, so getItemCount then
     * reports 0 instead of failing.
     */
    private JSONArray datas;
    private Context context;
    /**
     * Always prints exactly two decimals and at least one integer digit. For example, 5 cents
     * divided by 100 prints as 0.05, and 123450 cents prints as 1234.50.
     */
    public DecimalFormat df = new DecimalFormat("######0.00");

    public DriverInfoOrderAdapter(JSONArray datas, Context context) {
        if (datas == null) {
            this.datas = new JSONArray();
        } else {
            this.datas = datas;
        }
        this.context = context;
    }

    /**
     * Swaps in a new array and calls notifyDataSetChanged, so every visible row is rebound from
     * the new data.
     */
    public void setDatas(JSONArray datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_driver_info_order, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        JSONObject item = datas.getJSONObject(position);
        // The tag's text, text color and background drawable are chosen by the orderType code, and
        // only the codes L, C and E are styled.
        switch (item.getString("orderType")) {
            case "L":
                holder.item_driver_info_order_type.setText("干线");
                holder.item_driver_info_order_type.setTextColor(context.getResources().getColor(R.color.color7D3DFF));
                holder.item_driver_info_order_type.setBackgroundResource(R.drawable.line_tips_style);
                break;
            case "C":
                holder.item_driver_info_order_type.setText("城配");
                holder.item_driver_info_order_type.setTextColor(context.getResources().getColor(R.color.color4263FF));
                holder.item_driver_info_order_type.setBackgroundResource(R.drawable.city_tips_style);
                break;
            case "E":
                holder.item_driver_info_order_type.setText("闪送");
                holder.item_driver_info_order_type.setTextColor(context.getResources().getColor(R.color.colorD12EFF));
                holder.item_driver_info_order_type.setBackgroundResource(R.drawable.express_tips_style);
                break;
        }
        // The status is a five-digit code string. Codes 10000, 20000 and 30000 share red text and
        // a red dot, and 40000 uses purple. Codes 60000 and 99999 both use the grey dot but have
        // different text colors.
        switch (item.getString("state")) {
            case "10000":
                // The applicant count is shown only when applyNumber is a non-empty string whose
                // integer value is above zero. For example, "3" puts 3 into the label, while "0"
                // or an empty value falls back to the other label.
                if (!PyUtils.isEmpty(item.getString("applyNumber")) && item.getIntValue("applyNumber") > 0) {
                    holder.item_driver_info_order_state.setText("有" + item.getString("applyNumber") + "位司机申请");
                } else {
                    holder.item_driver_info_order_state.setText("正在寻找车辆");
                }
                holder.item_driver_info_order_state.setTextColor(context.getResources().getColor(R.color.colorFA4C4A));
                holder.item_driver_info_order_state_dot.setBackgroundResource(R.drawable.dot_fa4c4a);
                break;
            case "20000":
                holder.item_driver_info_order_state.setText("待确认司机");
                holder.item_driver_info_order_state.setTextColor(context.getResources().getColor(R.color.colorFA4C4A));
                holder.item_driver_info_order_state_dot.setBackgroundResource(R.drawable.dot_fa4c4a);
                break;
            case "30000":
                holder.item_driver_info_order_state.setText("待出发");
                holder.item_driver_info_order_state.setTextColor(context.getResources().getColor(R.color.colorFA4C4A));
                holder.item_driver_info_order_state_dot.setBackgroundResource(R.drawable.dot_fa4c4a);
                break;
            case "40000":
                holder.item_driver_info_order_state.setText("运输中");
                holder.item_driver_info_order_state.setTextColor(context.getResources().getColor(R.color.color7D3DFF));
                holder.item_driver_info_order_state_dot.setBackgroundResource(R.drawable.dot_7d3dff);
                break;
            case "50000":
                // For code 50000 the label depends on the order type. L orders keep the purple
                // styling used for code 40000 but get their own text, while C and E orders are
                // shown as completed in grey, exactly like code 60000.
                switch (item.getString("orderType")) {
                    case "L":
                        holder.item_driver_info_order_state.setText("已上传回单");
                        holder.item_driver_info_order_state.setTextColor(context.getResources().getColor(R.color.color7D3DFF));
                        holder.item_driver_info_order_state_dot.setBackgroundResource(R.drawable.dot_7d3dff);
                        break;
                    case "C":
                    case "E":
                        holder.item_driver_info_order_state.setText("已完成");
                        holder.item_driver_info_order_state.setTextColor(context.getResources().getColor(R.color.color999999));
                        holder.item_driver_info_order_state_dot.setBackgroundResource(R.drawable.dot_999999);
                        break;
                }
                break;
            case "60000":
                holder.item_driver_info_order_state.setText("已完成");
                holder.item_driver_info_order_state.setTextColor(context.getResources().getColor(R.color.color999999));
                holder.item_driver_info_order_state_dot.setBackgroundResource(R.drawable.dot_999999);
                break;
            case "99999":
                holder.item_driver_info_order_state.setText("已取消");
                holder.item_driver_info_order_state.setTextColor(context.getResources().getColor(R.color.color666666));
                holder.item_driver_info_order_state_dot.setBackgroundResource(R.drawable.dot_999999);
                break;
        }
        holder.item_driver_info_order_time.setText(item.getString("createTime"));
        holder.item_driver_info_order_send_text.setText(item.getString("sendAddress"));
        holder.item_driver_info_order_receive_text.setText(item.getString("receiveAddress"));
        // Price is stored in cents. A value of 12345 becomes 123.45 after dividing by 100 and
        // formatting with df, and is shown after the currency sign.
        holder.item_driver_info_order_price.setText("￥" + df.format(item.getDouble("price") / 100));

        // The pay button is visible only when orderPayType is 1 and orderPayStatus is 0, and every
        // other combination hides it. The click listener below is attached in both cases.
        int payType = item.getIntValue("orderPayType");
        int payStatus = item.getIntValue("orderPayStatus");
        if (payType == 1 && payStatus == 0) {
            holder.item_driver_info_order_pay_btn.setVisibility(View.VISIBLE);
        } else {
            holder.item_driver_info_order_pay_btn.setVisibility(View.GONE);
        }
        holder.item_driver_info_order_pay_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the raw integer price in cents, not the formatted string, together with
                // the order code. The listener captures the item of this bind, so it is replaced
                // every time a recycled holder is rebound.
                context.startActivity(new Intent(context, OrderPayActivity.class)
                        .putExtra("orderCode", item.getString("orderCode"))
                        .putExtra("orderPrice", item.getIntValue("price")));
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Looks up the row's subviews once per inflated layout, so later binds reuse the references
     * instead of calling findViewById again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView item_driver_info_order_type;
        private TextView item_driver_info_order_state;
        /**
         * A plain View whose background drawable is swapped to color the status dot.
         */
        private View item_driver_info_order_state_dot;
        private TextView item_driver_info_order_time;
        private TextView item_driver_info_order_send_text;
        private TextView item_driver_info_order_receive_text;
        private TextView item_driver_info_order_price;
        private TextView item_driver_info_order_pay_btn;

        public ViewHolder(View convertView) {
            super(convertView);
            item_driver_info_order_type = convertView.findViewById(R.id.item_driver_info_order_type);
            item_driver_info_order_state = convertView.findViewById(R.id.item_driver_info_order_state);
            item_driver_info_order_state_dot = convertView.findViewById(R.id.item_driver_info_order_state_dot);
            item_driver_info_order_time = convertView.findViewById(R.id.item_driver_info_order_time);
            item_driver_info_order_send_text = convertView.findViewById(R.id.item_driver_info_order_send_text);
            item_driver_info_order_receive_text = convertView.findViewById(R.id.item_driver_info_order_receive_text);
            item_driver_info_order_price = convertView.findViewById(R.id.item_driver_info_order_price);
            item_driver_info_order_pay_btn = convertView.findViewById(R.id.item_driver_info_order_pay_btn);
        }
    }
}
