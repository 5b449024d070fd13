/*
 * Lists lapsed fans from a JSON array, one JSON object per row. Each row shows avatar, name,
 * vehicle and the lapse time, and hides the divider on the last row. A tap dials the fan's phone,
 * opens DriverInfoActivity with the row's driverId, or passes the invitation tap to the listener
 * from setOnSystemRecomendListener. Every handler reads the row's JSON object captured at bind
 * time, so it keeps acting on that object until the row is bound again.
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
import android.widget.ImageView;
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
 * Lists fans who have lapsed. Each row shows the fan's avatar, name, vehicle and lapse time, with
 * a dial button, an invite button and a tap-through to the driver's details.
 */
public class LossFansAdapter extends RecyclerView.Adapter<LossFansAdapter.ViewHolder> {

    private Context context;

    /**
     * Each entry is a JSONObject holding keys such as headImageUrl, fanName, vehicleName,
     * expiredTime, fanPhone and driverId.
     */
    private JSONArray datas;

    /**
     * The listener type is borrowed from SystemRecomendAdapter; only its clickInvitation callback
     * is used here.
     */
    private SystemRecomendAdapter.OnSystemRecomendListener onSystemRecomendListener;


    /**
     * A null array is replaced with an empty one, so getItemCount returns 0 instead of failing on
     * the first layout pass.
     */
    public LossFansAdapter(JSONArray datas, Context context) {
        if (datas == null) {
            this.datas = new JSONArray();
        } else {
            this.datas = datas;
        }
        this.context = context;
    }

    /**
     * 1. 设置RecyclerView的全量数据
     *
     * @param datas
     */
    public void setDatas(JSONArray datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_loss_fans, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        final JSONObject item = datas.getJSONObject(position);

        // Rows are recycled, so any Picasso load still pending for this ImageView is cancelled
        // first. Otherwise an earlier row's avatar could arrive after the default image is set and
        // replace it.
        if (PyUtils.isEmpty(item.getString("headImageUrl"))) {
            Picasso.with(context).cancelRequest(viewHolder.item_loss_fans_head_img);
            viewHolder.item_loss_fans_head_img.setImageResource(R.drawable.default_head_img);
        } else {
            Picasso.with(context).load(item.getString("headImageUrl")).into(viewHolder.item_loss_fans_head_img);
        }

        viewHolder.item_loss_fans_name.setText(item.getString("fanName"));

        viewHolder.item_loss_fans_car.setText(item.getString("vehicleName"));

        // The raw expiredTime string is converted to a stamp by PyUtils.dateToStamp, then passed
        // with the original string to PyUtils.getDateToString to build the displayed time.
        String timer = item.getString("expiredTime");

        viewHolder.item_loss_fans_time.setText("流失时间：" + PyUtils.getDateToString(PyUtils.dateToStamp(timer), timer));


        // The divider is hidden only under the last row; for example, with 3 items only position 2
        // hides it.
        if (position == datas.size() - 1) {
            viewHolder.item_loss_fans_line.setVisibility(View.GONE);
        } else {
            viewHolder.item_loss_fans_line.setVisibility(View.VISIBLE);
        }

        viewHolder.item_loss_fans_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no phone number the tap does nothing.
                if (PyUtils.isEmpty(item.getString("fanPhone"))) {
                    return;
                }
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call. FLAG_ACTIVITY_NEW_TASK lets startActivity run when the stored context is
                // not an Activity.
                context.startActivity(new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + item.getString("fanPhone"))).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });

        // 邀请流失的粉丝重新关注：交给 setOnSystemRecomendListener 设置的监听
        viewHolder.item_loss_fans_invitation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSystemRecomendListener.clickInvitation(position);
            }
        });

        viewHolder.item_loss_fans_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty driverId shows a toast instead of opening the detail screen.
                if (PyUtils.isEmpty(item.getString("driverId"))) {
                    ToastUtil.showToast(context, "司机数据异常");
                    return;
                }
                context.startActivity(new Intent(context, DriverInfoActivity.class)
                        .putExtra("driverId", item.getString("driverId")));
            }
        });

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }


    public void setOnSystemRecomendListener(SystemRecomendAdapter.OnSystemRecomendListener onSystemRecomendListener) {
        this.onSystemRecomendListener = onSystemRecomendListener;
    }

    /**
     * Holds the row's views, found once per inflated layout and reused on every rebind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout item_loss_fans_layout;
        CircleImageView item_loss_fans_head_img;
        TextView item_loss_fans_name;
        TextView item_loss_fans_car;
        TextView item_loss_fans_time;
        ImageView item_loss_fans_call;
        View item_loss_fans_line;
        TextView item_loss_fans_invitation;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            item_loss_fans_layout = itemView.findViewById(R.id.item_loss_fans_layout);
            item_loss_fans_head_img = itemView.findViewById(R.id.item_loss_fans_head_img);
            item_loss_fans_name = itemView.findViewById(R.id.item_loss_fans_name);
            item_loss_fans_car = itemView.findViewById(R.id.item_loss_fans_car);
            item_loss_fans_call = itemView.findViewById(R.id.item_loss_fans_call);
            item_loss_fans_time = itemView.findViewById(R.id.item_loss_fans_time);
            item_loss_fans_line = itemView.findViewById(R.id.item_loss_fans_line);
            item_loss_fans_invitation = itemView.findViewById(R.id.item_loss_fans_invitation);

        }

    }

}
