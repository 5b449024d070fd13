/*
 * RecyclerView adapter that shows one image per JSON object in a fastjson array, loading its
 * "imgUrl" with Picasso. Tapping an image passes the whole array, serialized back to JSON text,
 * and the tapped index to PhotoViewActivity.
 */
package com.cydavel.personal.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.cydavel.core.util.PyUtils;
import com.cydavel.personal.R;
import com.cydavel.personal.view.activity.PhotoViewActivity;
import com.squareup.picasso.Picasso;

/**
 * @description 订单备注图片列表：每项是带 "imgUrl" 的对象，点击进入大图浏览
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

    private JSONArray datas;
    private Context context;

    /**
     * null 按空列表处理
     */
    public ImageAdapter(JSONArray datas, Context context) {
        // A null array is replaced by an empty one, so getItemCount returns 0 instead of failing.
        this.datas = datas == null ? new JSONArray() : datas;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_remark_image, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // getJSONObject assumes every element of the array is an object. The url is taken fresh on
        // each bind.
        String url = datas.getJSONObject(position).getString("imgUrl");
        if (PyUtils.isEmpty(url)) {
            // Clearing the drawable keeps a recycled holder from still showing the previous row's
            // picture.
            holder.item_order_remark_image.setImageDrawable(null);
        } else {
            Picasso.with(context).load(url).into(holder.item_order_remark_image);
        }
        // A new listener is set on every bind. The position it uses is the one captured at bind
        // time.
        holder.item_order_remark_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 整个列表交给大图页，从点击的那张开始
                Intent intent = new Intent(context, PhotoViewActivity.class)
                        .putExtra("images", datas.toJSONString())
                        .putExtra("index", position);
                // Starting an Activity from a Context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView item_order_remark_image;

        ViewHolder(View itemView) {
            super(itemView);
            item_order_remark_image = (ImageView) itemView.findViewById(R.id.item_order_remark_image);
        }
    }
}
