/*
 * Lists drivers from a search. Each row shows an avatar, the plate number, the first character of
 * the driver's name followed by "师傅", and the car type, with a fixed label in place of any empty
 * field. Tapping a row opens DriverInfoActivity with that row's "driverId", or shows a toast when
 * the id is empty. setDatas swaps in new results and rebinds every row.
 */
package com.cydavel.personal.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.CircleImageView;
import com.cydavel.personal.R;
import com.cydavel.personal.view.activity.DriverInfoActivity;
import com.squareup.picasso.Picasso;

/**
 * @description 搜索司机适配器
 */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {

    private JSONArray datas;
    private Context context;

    /**
     * A null array becomes an empty one, so getItemCount returns 0 instead of reading a null list.
     */
    public SearchAdapter(JSONArray datas, Context context) {
        if (datas == null) {
            this.datas = new JSONArray();
        } else {
            this.datas = datas;
        }
        this.context = context;
    }

    /**
     * Stores the array as given, without the constructor's null check, then rebinds all rows.
     */
    public void setDatas(JSONArray datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_search, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final JSONObject item = datas.getJSONObject(position);
        // A non-empty "headImageUrl" is loaded into the round avatar view.
        if (!PyUtils.isEmpty(item.getString("headImageUrl"))) {
            Picasso.with(context).load(item.getString("headImageUrl")).into(holder.item_search_img);
        } else {
            // Picasso's pending load for this recycled view is cancelled first. Otherwise an
            // earlier driver's image could finish later and replace the default avatar.
            Picasso.with(context).cancelRequest(holder.item_search_img);
            holder.item_search_img.setImageResource(R.drawable.default_head_img);
        }
        if (!PyUtils.isEmpty(item.getString("carPlateNumber"))) {
            holder.item_search_car_num.setText(item.getString("carPlateNumber"));
        } else {
            // Each empty field shows a fixed label ("车牌号", "姓名", "车辆类型") in its place.
            holder.item_search_car_num.setText("车牌号");
        }
        if (!PyUtils.isEmpty(item.getString("driverName"))) {
            // Only the first character of the name is kept. For example, a three-character name
            // shows its first character followed by "师傅".
            holder.item_search_name.setText(item.getString("driverName").substring(0, 1) + "师傅");
        } else {
            holder.item_search_name.setText("姓名");
        }
        if (!PyUtils.isEmpty(item.getString("carTypeName"))) {
            holder.item_search_car_type.setText(item.getString("carTypeName"));
        } else {
            holder.item_search_car_type.setText("车辆类型");
        }
        // The final item is captured, so the tap reads the entry bound to this row at bind time.
        holder.item_search_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a driver id the details screen isn't opened; a toast is shown instead.
                if (PyUtils.isEmpty(item.getString("driverId"))) {
                    ToastUtil.showToast(context, "司机数据异常");
                    return;
                }
                // The id travels as the "driverId" string extra to DriverInfoActivity.
                context.startActivity(new Intent(context, DriverInfoActivity.class).putExtra("driverId", item.getString("driverId")));
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout item_search_layout;
        private CircleImageView item_search_img;
        private TextView item_search_car_num;
        private TextView item_search_name;
        private TextView item_search_car_type;

        public ViewHolder(View view) {
            super(view);
            item_search_layout = (RelativeLayout) view.findViewById(R.id.item_search_layout);
            item_search_img = (CircleImageView) view.findViewById(R.id.item_search_img);
            item_search_car_num = (TextView) view.findViewById(R.id.item_search_car_num);
            item_search_name = (TextView) view.findViewById(R.id.item_search_name);
            item_search_car_type = (TextView) view.findViewById(R.id.item_search_car_type);
        }
    }

}
