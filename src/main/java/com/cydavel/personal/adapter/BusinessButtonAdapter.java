/*
 * Shows a RecyclerView of icon-and-text buttons, one per object in a JSON array, loading each icon
 * from its "icon" URL with Picasso. A click on a row with an empty "url" uses the row's "remark"
 * to pick one of three car-booking screens, passing the row's text as the "title" extra. A click
 * on a row that has a url only shows a toast. The host Activity is used both to start those
 * screens and, when isFinish is true, to finish itself right after the new screen is launched.
 */
package com.cydavel.personal.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.personal.R;
import com.cydavel.personal.view.activity.sendgoods.CityUseCarActivity;
import com.cydavel.personal.view.activity.sendgoods.ExpressUseCarActivity;
import com.cydavel.personal.view.activity.sendgoods.MainUseCarActivity;
import com.squareup.picasso.Picasso;

public class BusinessButtonAdapter extends RecyclerView.Adapter<BusinessButtonAdapter.ViewHolder> {

    /**
     * Each element is read for the keys "icon", "text", "url" and "remark"; its size is the item
     * count.
     */
    private JSONArray datas;
    private Activity context;
    /**
     * When true, the host Activity is finished after a booking screen starts, so going back skips
     * the screen that held these buttons.
     */
    private boolean isFinish;

    public BusinessButtonAdapter(JSONArray datas,Activity context,boolean isFinish) {
        this.datas = datas;
        this.context = context;
        this.isFinish = isFinish;
    }

    @NonNull
    @Override
    public BusinessButtonAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fg_home_business_btn, parent, false);
        return new BusinessButtonAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BusinessButtonAdapter.ViewHolder holder, int position) {
        // The item is captured by the click listener below, so a click reads the data that was
        // bound to the row most recently.
        JSONObject item = datas.getJSONObject(position);
        Picasso.with(context).load(item.getString("icon")).into(holder.item_fg_home_business_btn_img);
        holder.item_fg_home_business_btn_tv.setText(item.getString("text"));
        holder.item_fg_home_business_btn_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty url means a native screen handles the item; a non-empty url only gets
                // the toast in the else branch.
                if (PyUtils.isEmpty(item.getString("url"))) {
                    // Only the three listed remarks react; any other remark value makes the click
                    // do nothing. The "title" extra carries the button text to the opened screen.
                    switch (item.getString("remark")) {
                        case "支干线":
                            context.startActivity(new Intent(context, MainUseCarActivity.class).putExtra("title", item.getString("text")));
                            if (isFinish) {
                                context.finish();
                            }
                            break;
                        case "城配":
                            context.startActivity(new Intent(context, CityUseCarActivity.class).putExtra("title", item.getString("text")));
                            if (isFinish) {
                                context.finish();
                            }
                            break;
                        case "小件快送":
                            context.startActivity(new Intent(context, ExpressUseCarActivity.class).putExtra("title", item.getString("text")));
                            if (isFinish) {
                                context.finish();
                            }
                            break;
                    }
                } else {
                    ToastUtil.showToast(context, "H5界面");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Looks up the row's three views once per inflated layout, so rebinding a recycled row only
     * sets data.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout item_fg_home_business_btn_layout;
        ImageView item_fg_home_business_btn_img;
        TextView item_fg_home_business_btn_tv;

        public ViewHolder(View view) {
            super(view);
            item_fg_home_business_btn_layout = view.findViewById(R.id.item_fg_home_business_btn_layout);
            item_fg_home_business_btn_img = view.findViewById(R.id.item_fg_home_business_btn_img);
            item_fg_home_business_btn_tv = view.findViewById(R.id.item_fg_home_business_btn_tv);
        }
    }
}
