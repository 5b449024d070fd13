/*
 * Shows recommended drivers from a JSON array as selectable rows. Each row has an avatar, a name,
 * a car type, a select icon driven by the entry's isSelect flag, and a divider hidden on the last
 * row. Tapping the select icon passes the row position to the listener given to
 * setOnOrderRecomendAdapterListener. The adapter never changes isSelect itself, so the new icon
 * appears only after the data is updated and the row is rebound.
 */
package com.cydavel.personal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.widget.CircleImageView;
import com.cydavel.personal.R;
import com.squareup.picasso.Picasso;

public class OrderRecomendAdapter extends RecyclerView.Adapter<OrderRecomendAdapter.ViewHolder> {

    private JSONArray datas;
    private Context context;
    private OnOrderRecomendAdapterListener onOrderRecomendAdapterListener;

    public OrderRecomendAdapter(JSONArray datas, Context context) {
        // A null array is replaced by an empty one so getItemCount can call size before any data
        // arrives.
        if (datas == null) {
            this.datas = new JSONArray();
        } else {
            this.datas = datas;
        }
        this.context = context;
    }

    //更新数据
    public void setDatas(JSONArray lists) {
        // Unlike the constructor, this keeps the array exactly as passed.
        this.datas = lists;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_recomend, parent, false);

        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final JSONObject data = datas.getJSONObject(position);

        // Without a URL, any pending Picasso load for this reused ImageView is cancelled first, so
        // it cannot replace the default avatar when it finishes.
        if (PyUtils.isEmpty(data.getString("headImageUrl"))) {
            Picasso.with(context).cancelRequest(holder.item_system_recomend_fans_head_img);
            holder.item_system_recomend_fans_head_img.setImageResource(R.drawable.default_head_img);
        } else {
            Picasso.with(context).load(data.getString("headImageUrl")).into(holder.item_system_recomend_fans_head_img);
        }

        String driverName = "";
        // An empty name or car type falls back to fixed placeholder text.
        if (PyUtils.isEmpty(data.getString("driverName"))) {
            driverName = "未认证司机";
        } else {
            driverName = data.getString("driverName");
        }
        holder.item_system_recomend_fans_name.setText(driverName);

        String carTypeName = "";
        if (PyUtils.isEmpty(data.getString("carTypeName"))) {
            carTypeName = "未知车型";
        } else {
            carTypeName = data.getString("carTypeName");
        }
        holder.item_system_recomend_fans_car.setText(carTypeName);

        // isSelect is read as a Boolean and unboxed, so each entry needs the flag present.
        if (data.getBoolean("isSelect")) {
            holder.item_system_recomend_select.setImageResource(R.drawable.icon_select);
        } else {
            holder.item_system_recomend_select.setImageResource(R.drawable.icon_no_select);
        }

        // The divider is hidden only on the last row; e.g. with three entries, only position 2 has
        // none.
        if (position == datas.size() - 1) {
            holder.item_system_recomend_fans_line.setVisibility(View.GONE);
        } else {
            holder.item_system_recomend_fans_line.setVisibility(View.VISIBLE);
        }

        // The listener is called without a null check, so it must be set before any row can be
        // tapped.
        holder.item_system_recomend_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onOrderRecomendAdapterListener.clickItem(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        CircleImageView item_system_recomend_fans_head_img;
        TextView item_system_recomend_fans_name, item_system_recomend_fans_car;
        ImageView item_system_recomend_select;
        View item_system_recomend_fans_line;

        public ViewHolder(View convertView) {
            super(convertView);
            item_system_recomend_fans_head_img = (CircleImageView) convertView.findViewById(R.id.item_system_recomend_fans_head_img);
            item_system_recomend_fans_name = (TextView) convertView.findViewById(R.id.item_system_recomend_fans_name);
            item_system_recomend_fans_car = (TextView) convertView.findViewById(R.id.item_system_recomend_fans_car);
            item_system_recomend_select = (ImageView) convertView.findViewById(R.id.item_system_recomend_select);
            item_system_recomend_fans_line = (View) convertView.findViewById(R.id.item_system_recomend_fans_line);
        }
    }

    public interface OnOrderRecomendAdapterListener {
        public void clickItem(int position);
    }

    public void setOnOrderRecomendAdapterListener(OnOrderRecomendAdapterListener onOrderRecomendAdapterListener) {
        this.onOrderRecomendAdapterListener = onOrderRecomendAdapterListener;
    }
}
