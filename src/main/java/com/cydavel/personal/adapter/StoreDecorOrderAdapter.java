/*
 * Shows a read-only list of orders from a JSON array: creation time, car types as labels, price,
 * and the send and receive addresses. There is no click handling. Each bind reads the object at
 * its position by key. The divider is hidden only on the last row, so after the list grows the
 * former last row has to be rebound to show its line again. setDatas does that by calling
 * notifyDataSetChanged.
 */
package com.cydavel.personal.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.donkingliang.labels.LabelsView;
import com.cydavel.personal.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class StoreDecorOrderAdapter extends RecyclerView.Adapter<StoreDecorOrderAdapter.ViewHolder> {

    //订单数据源
    private JSONArray datas;
    //上下文
    private Activity context;
    //2位小数
    private DecimalFormat df = new DecimalFormat("######0.00");

    /**
     * A null array becomes an empty JSONArray, so getItemCount returns 0 until setDatas supplies
     * data.
     */
    public StoreDecorOrderAdapter(JSONArray datas, Activity context) {
        if (datas == null) {
            this.datas = new JSONArray();
        } else {
            this.datas = datas;
        }
        this.context = context;
    }

    public void setDatas(JSONArray datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public StoreDecorOrderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_decor_order,parent, false);
        return new StoreDecorOrderAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final StoreDecorOrderAdapter.ViewHolder holder, int position) {
        JSONObject jsonObject = datas.getJSONObject(position);
        String createTimeTxt = jsonObject.getString("createTime");
        // Drops the final three characters of createTime. Unlike SelectDriverAdapter, the T and
        // the dashes are left as they are.
        String createTime = createTimeTxt.substring(0,createTimeTxt.length()-3);
        holder.item_store_decor_order_time.setText(createTime);
        String carTypeNames = jsonObject.getString("carTypeName");
        List<String> list = new ArrayList<String>();
        // Splits the comma-separated carTypeName into one label each, so A,B gives two labels.
        // Java's split drops trailing empty strings, so A, gives just one.
        for (int j = 0;j < carTypeNames.split(",").length;j++) {
            list.add(carTypeNames.split(",")[j]);
        }
        holder.item_store_decor_order_car.setLabels(list);
        double price = jsonObject.getDouble("price");
        // price is held in hundredths: 9900 times 0.01 is formatted as ￥99.00.
        holder.item_store_decor_order_price.setText("￥"+df.format(price * 0.01));
        holder.item_store_decor_order_send.setText(jsonObject.getString("sendAddress"));
        holder.item_store_decor_order_unsend.setText(jsonObject.getString("receiveAddress"));
        // INVISIBLE hides the last divider but keeps its space, so the last row stays the same
        // height as the others. The other rows set VISIBLE again because holders are recycled.
        if (position == datas.size() - 1) {
            holder.item_store_decor_order_line.setVisibility(View.INVISIBLE);
        } else {
            holder.item_store_decor_order_line.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }



    class ViewHolder extends RecyclerView.ViewHolder{

        //下单时间
        private TextView item_store_decor_order_time;
        //下单车辆
        private LabelsView item_store_decor_order_car;
        //金额
        private TextView item_store_decor_order_price;
        //出发地址
        private TextView item_store_decor_order_send;
        //目的地址
        private TextView item_store_decor_order_unsend;
        //分割线
        private View item_store_decor_order_line;

        public ViewHolder(View itemView) {
            super(itemView);
            item_store_decor_order_time = (TextView) itemView.findViewById(R.id.item_store_decor_order_time);
            item_store_decor_order_car = (LabelsView) itemView.findViewById(R.id.item_store_decor_order_car);
            item_store_decor_order_price = (TextView) itemView.findViewById(R.id.item_store_decor_order_price);
            item_store_decor_order_send = (TextView) itemView.findViewById(R.id.item_store_decor_order_send);
            item_store_decor_order_unsend = (TextView) itemView.findViewById(R.id.item_store_decor_order_unsend);
            item_store_decor_order_line = (View) itemView.findViewById(R.id.item_store_decor_order_line);
        }
    }


}
