/*
 * Binds a fastjson array of advert entries to recycler rows, each showing an image loaded by
 * Picasso, a title and a remark. Each holder inflates the row layout once, and its ViewHolder
 * looks up the four views. Binding reads the icon, text, remark and url keys of the item at that
 * position. Tapping a row opens WebActivity with the entry's text as title and its url, or does
 * nothing when the url is empty.
 */
package com.cydavel.personal.adapter;

import android.content.Context;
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
import com.cydavel.personal.view.activity.WebActivity;
import com.cydavel.personal.widget.TopRoundImageView;
import com.squareup.picasso.Picasso;

/**
 * 活动公告Adapter
 */

public class ActivityAdvertAdapter extends RecyclerView.Adapter<ActivityAdvertAdapter.ViewHolder>{

    private int size;
    private Context context;
    /**
     * The array is kept by reference, so the caller's later changes to it show only after the
     * adapter is told to refresh.
     */
    private JSONArray datas;
    public ActivityAdvertAdapter(JSONArray datas, Context context){
        this.datas = datas;
        this.context = context;
    }
    @Override
    public ActivityAdvertAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fg_home_activity_advert_view,parent,false);
        return new ActivityAdvertAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ActivityAdvertAdapter.ViewHolder holder, final int position) {
        // Each item needs icon, text and remark keys; fastjson's getString gives null for a
        // missing one.
        final JSONObject jsonObject = datas.getJSONObject(position);
        Picasso.with(context).load(jsonObject.getString("icon")).into(holder.item_activity_advert_image);
        holder.item_activity_advert_title.setText(jsonObject.getString("text"));
        holder.item_activity_advert_message.setText(jsonObject.getString("remark"));
        holder.item_activity_advert_model_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty or absent url makes the tap return without starting anything.
                if (PyUtils.isEmpty(jsonObject.getString("url"))){
                    return;
                }
                context.startActivity(new Intent(context, WebActivity.class).putExtra("title",jsonObject.getString("text")).putExtra("url",jsonObject.getString("url")));
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the array size directly.
        return datas.size();
    }

    /**
     * Holds the four views of one row so binding does not search the layout again.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        LinearLayout item_activity_advert_model_layout;
        TopRoundImageView item_activity_advert_image;
        TextView item_activity_advert_title;
        TextView item_activity_advert_message;
        public ViewHolder(View itemView) {
            super(itemView);
            item_activity_advert_model_layout = (LinearLayout) itemView.findViewById(R.id.item_activity_advert_model_layout);
            item_activity_advert_image = (TopRoundImageView) itemView.findViewById(R.id.item_activity_advert_image);
            item_activity_advert_title = (TextView) itemView.findViewById(R.id.item_activity_advert_title);
            item_activity_advert_message = (TextView) itemView.findViewById(R.id.item_activity_advert_message);
        }
    }
}
