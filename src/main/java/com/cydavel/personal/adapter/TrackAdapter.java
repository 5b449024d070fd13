/*
 * Draws an order's progress as a vertical timeline from a JSON array, with one row per step
 * showing its describe text and flowTime. The row at index 0 gets the highlighted style: the
 * track_select point and orange text. Every other row gets track_no_select and dark grey text. The
 * connecting lines are hidden above the first row and below the last, so the line runs only
 * between steps.
 */
package com.cydavel.personal.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.personal.R;

/**
 * 订单流程追踪引导
 */
public class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.ViewHolder> {

    private JSONArray datas;
    private Context context;



    public TrackAdapter(JSONArray datas,Context context) {
        this.datas = datas;
        this.context = context;
    }

    public void setDatas(JSONArray datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }


    @Override
    public TrackAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout_* attributes on the item's root are not applied
        // and RecyclerView gives the row default layout params.
        View view = View.inflate(parent.getContext(), R.layout.item_track,null);
        return new TrackAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TrackAdapter.ViewHolder holder, final int position) {
        final JSONObject jsonObject = datas.getJSONObject(position);
        // A single row is checked first because it is both first and last: it gets no lines and
        // the highlighted style.
        if (datas.size() == 1) {
            holder.item_track_top_line.setVisibility(View.GONE);
            holder.item_track_bottom_line.setVisibility(View.GONE);
            holder.item_track_point.setImageResource(R.drawable.track_select);
            holder.item_track_txet.setTextColor(Color.parseColor("#FF5000"));
        } else if (position == 0) {
            holder.item_track_top_line.setVisibility(View.GONE);
            holder.item_track_bottom_line.setVisibility(View.VISIBLE);
            holder.item_track_point.setImageResource(R.drawable.track_select);
            holder.item_track_txet.setTextColor(Color.parseColor("#FF5000"));
        } else if (position == datas.size() - 1) {
            holder.item_track_top_line.setVisibility(View.VISIBLE);
            holder.item_track_bottom_line.setVisibility(View.GONE);
            holder.item_track_point.setImageResource(R.drawable.track_no_select);
            holder.item_track_txet.setTextColor(Color.parseColor("#333333"));
        } else {
            holder.item_track_top_line.setVisibility(View.VISIBLE);
            holder.item_track_bottom_line.setVisibility(View.VISIBLE);
            holder.item_track_point.setImageResource(R.drawable.track_no_select);
            holder.item_track_txet.setTextColor(Color.parseColor("#333333"));
        }
        // Both strings are shown exactly as they arrive, with no formatting.
        holder.item_track_txet.setText(jsonObject.getString("describe"));
        holder.item_track_time.setText(jsonObject.getString("flowTime"));
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
    
    class ViewHolder extends RecyclerView.ViewHolder{

        //流程节点
        ImageView item_track_point;
        //上线
        View item_track_top_line;
        //下线
        View item_track_bottom_line;
        //引导内容
        TextView item_track_txet;
        //引导时间
        TextView item_track_time;

        public ViewHolder(View view){
            super(view);
            item_track_point = (ImageView) view.findViewById(R.id.item_track_point);
            item_track_top_line = (View) view.findViewById(R.id.item_track_top_line);
            item_track_bottom_line = (View) view.findViewById(R.id.item_track_bottom_line);
            item_track_txet = (TextView) view.findViewById(R.id.item_track_txet);
            item_track_time = (TextView) view.findViewById(R.id.item_track_time);
        }
    }
}
