/*
 * Binds fan records from a JSON array into RecyclerView rows showing avatar, name, vehicle, join
 * date and order count, with the divider hidden under the last row. Tapping the order count opens
 * the phone dialer with the fan's number. Tapping the row opens DriverInfoActivity for the
 * record's driverId, or shows a toast when that id is empty. A null initial array becomes an empty
 * one so the item count works before setDatas.
 */
package com.cydavel.personal.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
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

public class CurrentFansAdapter extends RecyclerView.Adapter<CurrentFansAdapter.ViewHolder> {

    private JSONArray datas;
    private Context context;

    public CurrentFansAdapter(JSONArray datas, Context context) {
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

    @NonNull
    @Override
    public CurrentFansAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_current_fans, parent, false);
        return new CurrentFansAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CurrentFansAdapter.ViewHolder holder, int position) {
        final JSONObject item = datas.getJSONObject(position);

        // Both branches set visibility because holders are recycled. A row that was last before
        // new items were added must show its divider again.
        if(position == datas.size() - 1){
            holder.item_current_fans_line.setVisibility(View.GONE);
        }else{
            holder.item_current_fans_line.setVisibility(View.VISIBLE);
        }

        // With no avatar URL, any pending Picasso load for this recycled view is cancelled first,
        // so an older image cannot arrive after the default image is set.
        if (PyUtils.isEmpty(item.getString("headImageUrl"))) {
            Picasso.with(context).cancelRequest(holder.item_current_fans_head_img);
            holder.item_current_fans_head_img.setImageResource(R.drawable.default_head_img);
        } else {
            Picasso.with(context).load(item.getString("headImageUrl")).into(holder.item_current_fans_head_img);
        }
        holder.item_current_fans_name.setText(item.getString("fanName"));
        holder.item_current_fans_car.setText(item.getString("vehicleName"));
        // Shows the text before the first space of joinTime. An empty joinTime leaves only the
        // label.
        if(!PyUtils.isEmpty(item.getString("joinTime"))){
            holder.item_current_fans_join_time.setText("关注时间" + item.getString("joinTime").split(" ")[0]);
        }else{
            holder.item_current_fans_join_time.setText("关注时间");
        }
        holder.item_current_fans_order_num.setText("接单量" + item.getString("orderQuantity"));
        holder.item_current_fans_order_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty phone makes the tap do nothing.
                if (PyUtils.isEmpty(item.getString("fanPhone"))) {
                    return;
                }
                // ACTION_DIAL only fills in the dialer and places no call. FLAG_ACTIVITY_NEW_TASK
                // lets the start work when the context is not an Activity.
                context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.getString("fanPhone"))).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        holder.item_current_fans_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty driverId shows an error toast instead of opening the driver screen.
                if (PyUtils.isEmpty(item.getString("driverId"))) {
                    ToastUtil.showToast(context, "司机数据异常");
                } else {
                    context.startActivity(new Intent(context, DriverInfoActivity.class)
                            .putExtra("driverId", item.getString("driverId")));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Caches the seven row views found once per inflated layout.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout item_current_fans_layout;
        CircleImageView item_current_fans_head_img;
        TextView item_current_fans_name;
        TextView item_current_fans_car;
        TextView item_current_fans_join_time;
        TextView item_current_fans_order_num;
        View item_current_fans_line;

        public ViewHolder(View view) {
            super(view);
            item_current_fans_layout = view.findViewById(R.id.item_current_fans_layout);
            item_current_fans_head_img = view.findViewById(R.id.item_current_fans_head_img);
            item_current_fans_name = view.findViewById(R.id.item_current_fans_name);
            item_current_fans_car = view.findViewById(R.id.item_current_fans_car);
            item_current_fans_join_time = view.findViewById(R.id.item_current_fans_join_time);
            item_current_fans_order_num = view.findViewById(R.id.item_current_fans_order_num);
            item_current_fans_line = view.findViewById(R.id.item_current_fans_line);
        }
    }
}
