/*
 * Lists recommended drivers from a JSON array, showing avatar, name, car type and an invite
 * button. A missing avatar, name or car type falls back to a default image or placeholder text.
 * The invite button reports the row position to OnSystemRecomendListener only while the row's
 * isInvitation is false. The adapter never sets that flag itself, so the label changes to 已邀请 only
 * after the caller updates the data and the row is rebound. Tapping anywhere else on the row opens
 * DriverInfoActivity for the driverId.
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

public class SystemRecomendAdapter extends RecyclerView.Adapter<SystemRecomendAdapter.ViewHolder> {

    /**
     * Holds one JSONObject per row. It is kept as passed, and setDatas replaces it wholesale.
     */
    private JSONArray datas;
    private Context context;

    public SystemRecomendAdapter(JSONArray datas, Context context) {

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
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_system_recomend_fans,parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final JSONObject item = datas.getJSONObject(position);
        // The pending Picasso request is cancelled before the default avatar is set. Otherwise a
        // recycled holder's earlier load could finish later and replace the default image.
        if (PyUtils.isEmpty(item.getString("headImageUrl"))) {
            Picasso.with(context).cancelRequest(holder.item_system_recomend_fans_head_img);
            holder.item_system_recomend_fans_head_img.setImageResource(R.drawable.default_head_img);
        } else {
            Picasso.with(context).load(item.getString("headImageUrl")).into(holder.item_system_recomend_fans_head_img);
        }
        // An empty or missing driverName shows 未认证司机, and the car type falls back to 未知车型 in the
        // same way.
        String driverNameText = PyUtils.isEmpty(item.getString("driverName")) ? "未认证司机" : item.getString("driverName");
        holder.item_system_recomend_fans_name.setText(driverNameText);
        String carTypeText = (PyUtils.isEmpty(item.getString("carTypeName"))) ? "未知车型" : item.getString("carTypeName");
        holder.item_system_recomend_fans_car.setText(carTypeText);
        if (item.getBoolean("isInvitation")) {
            holder.item_system_recomend_fans_invitation_text.setText("已邀请");
        } else{
            holder.item_system_recomend_fans_invitation_text.setText("邀请");
        }
        // GONE removes the last row's divider along with its space, whereas StoreDecorOrderAdapter
        // uses INVISIBLE and keeps that space.
        if (position == datas.size() - 1) {
            holder.item_system_recomend_fans_line.setVisibility(View.GONE);
        } else {
            holder.item_system_recomend_fans_line.setVisibility(View.VISIBLE);
        }

        holder.item_system_recomend_fans_invitation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read at click time from the same object the row was bound to. If the
                // caller sets isInvitation on that object, further taps are ignored even before
                // the row is rebound.
                if (item.getBoolean("isInvitation")) {
                    return;
                }
                if (onSystemRecomendListener != null) {
                    onSystemRecomendListener.clickInvitation(position);
                }
            }
        });

        holder.item_system_recomend_fans_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no driverId only a toast is shown, and no activity is started.
                if (PyUtils.isEmpty(item.getString("driverId"))) {
                    ToastUtil.showToast(context, "司机数据异常");
                    return;
                }
                context.startActivity(new Intent(context, DriverInfoActivity.class).putExtra("driverId", item.getString("driverId")));
            }
        });

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }



    class ViewHolder extends RecyclerView.ViewHolder{

        //布局
        RelativeLayout item_system_recomend_fans_layout;
        //头像
        CircleImageView item_system_recomend_fans_head_img;
        //姓名
        TextView item_system_recomend_fans_name;
        //车型
        TextView item_system_recomend_fans_car;
        //邀请
        RelativeLayout item_system_recomend_fans_invitation;
        //邀请文字
        TextView item_system_recomend_fans_invitation_text;
        //分割线
        View item_system_recomend_fans_line;

        public ViewHolder(View view) {
            super(view);
            item_system_recomend_fans_layout = (RelativeLayout) view.findViewById(R.id.item_system_recomend_fans_layout);
            item_system_recomend_fans_head_img = (CircleImageView) view.findViewById(R.id.item_system_recomend_fans_head_img);
            item_system_recomend_fans_name = (TextView) view.findViewById(R.id.item_system_recomend_fans_name);
            item_system_recomend_fans_car = (TextView) view.findViewById(R.id.item_system_recomend_fans_car);
            item_system_recomend_fans_invitation = (RelativeLayout) view.findViewById(R.id.item_system_recomend_fans_invitation);
            item_system_recomend_fans_invitation_text = (TextView) view.findViewById(R.id.item_system_recomend_fans_invitation_text);
            item_system_recomend_fans_line = (View) view.findViewById(R.id.item_system_recomend_fans_line);
        }
    }

    /**
     * Null until setOnSystemRecomendListener is called. Invite taps on rows not yet invited do
     * nothing while it is null.
     */
    private OnSystemRecomendListener onSystemRecomendListener;
    
    public interface OnSystemRecomendListener {
        
        public void clickInvitation(int position);
    }

    public void setOnSystemRecomendListener(OnSystemRecomendListener onSystemRecomendListener) {
        this.onSystemRecomendListener = onSystemRecomendListener;
    }
}
