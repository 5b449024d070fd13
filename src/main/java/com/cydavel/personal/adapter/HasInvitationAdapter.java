/*
 * Shows a list of invited people, one row per JSON object, with avatar, name, vehicle and a
 * registered or unregistered label. The host passes a JSONArray at construction or through
 * setDatas, which swaps the array and redraws every row. onBindViewHolder reads each row's fields
 * straight from its JSON object. It also attaches a click handler that opens DriverInfoActivity
 * with the row's driverId, or shows a toast when the person is unregistered or has no driverId.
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

public class HasInvitationAdapter extends RecyclerView.Adapter<HasInvitationAdapter.ViewHolder> {

    /**
     * Backing list; the constructor replaces null with an empty array so getItemCount can call
     * size() before any data arrives.
     */
    private JSONArray datas;
    private Context context;

    public HasInvitationAdapter(JSONArray datas, Context context) {
        if (datas == null){
            this.datas = new JSONArray();
        }else {
            this.datas = datas;
        }
        this.context = context;
    }

    /**
     * Unlike the constructor, this stores the argument as given, and notifyDataSetChanged makes
     * the RecyclerView rebind every visible row from the new array.
     */
    public void setDatas(JSONArray datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_has_invitation, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final JSONObject item = datas.getJSONObject(position);

        // The divider is hidden only under the last row; the else branch matters because a
        // recycled holder may have hidden it while showing an earlier last row.
        if (position == datas.size() - 1) {
            holder.item_has_invitation_fans_line.setVisibility(View.GONE);
        }else {
            holder.item_has_invitation_fans_line.setVisibility(View.VISIBLE);
        }
        if (PyUtils.isEmpty(item.getString("headImageUrl"))){
            // Cancelling first keeps a still-pending Picasso load from the holder's previous row
            // from replacing the default image when it finishes.
            Picasso.with(context).cancelRequest(holder.item_has_invitation_fans_head_img);
            holder.item_has_invitation_fans_head_img.setImageResource(R.drawable.default_head_img);
        }else {
            Picasso.with(context)
                    .load(item.getString("headImageUrl"))
                    .into(holder.item_has_invitation_fans_head_img);
        }

        final int registeredState;
        // A missing or empty registeredState counts as 0; any other value is parsed as an integer,
        // and every nonzero result counts as registered, e.g. "2" gives 2 and the 已注册 label.
        if (PyUtils.isEmpty(item.getString("registeredState"))){
            registeredState = 0;
        }else {
            registeredState = item.getInteger("registeredState");
        }
        if (PyUtils.isEmpty(item.getString("fanName"))){
            holder.item_has_invitation_fans_name.setText("未认证用户");
        }else {
            holder.item_has_invitation_fans_name.setText(item.getString("fanName"));
        }
        holder.item_has_invitation_fans_car.setText(item.getString("vehicleName"));
        if (registeredState == 0){
            holder.item_has_invitation_fans_state.setText("未注册");
        }else {
            holder.item_has_invitation_fans_state.setText("已注册");
        }

        // The listener is set again on every bind so it captures this row's item and
        // registeredState rather than those of the row the holder showed before.
        holder.item_has_invitation_fans_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (registeredState == 0){
                    ToastUtil.showToast(context,"司机未注册");
                }else {
                    if (PyUtils.isEmpty(item.getString("driverId"))){
                        ToastUtil.showToast(context,"司机数据异常");
                    }else {
                        context.startActivity(new Intent(context, DriverInfoActivity.class).putExtra("driverId",item.getString("driverId")));
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout item_has_invitation_fans_layout;
        CircleImageView item_has_invitation_fans_head_img;
        TextView item_has_invitation_fans_name;
        TextView item_has_invitation_fans_car;
        TextView item_has_invitation_fans_state;
        View item_has_invitation_fans_line;

        public ViewHolder(View view) {
            super(view);
            item_has_invitation_fans_layout = (RelativeLayout)view.findViewById(R.id.item_has_invitation_fans_layout);
            item_has_invitation_fans_head_img = (CircleImageView)view.findViewById(R.id.item_has_invitation_fans_head_img);
            item_has_invitation_fans_name = (TextView)view.findViewById(R.id.item_has_invitation_fans_name);
            item_has_invitation_fans_car = (TextView)view.findViewById(R.id.item_has_invitation_fans_car);
            item_has_invitation_fans_state = (TextView)view.findViewById(R.id.item_has_invitation_fans_state);
            item_has_invitation_fans_line = (View)view.findViewById(R.id.item_has_invitation_fans_line);
        }
    }
}
