/*
 * Lists city and district results from a fastjson array, colors the selected one, and reports taps
 * by position. Each item supplies cityName, districtName and an isSelect flag. The adapter only
 * displays them and leaves selection changes to the OnAreaSearchListener, which must change the
 * data and call setDatas for the highlight to move.
 */
package com.cydavel.personal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cydavel.personal.R;

/**
 * 城市选择列表
 */
public class AreaSearchAdapter extends RecyclerView.Adapter<AreaSearchAdapter.ViewHolder>{

    private OnAreaSearchListener onAreaSearchListener;

    private Context context;
    private com.alibaba.fastjson.JSONArray datas;

    public AreaSearchAdapter(com.alibaba.fastjson.JSONArray datas, Context context){
        // A null array becomes an empty one, so getItemCount returns zero instead of failing.
        if (datas == null){
            this.datas = new com.alibaba.fastjson.JSONArray();
        } else {
            this.datas = datas;
        }
        this.context = context;
    }

    /**
     * Stores the given array as it is and redraws all rows; the constructor's null check is not
     * repeated here.
     */
    public void setDatas(com.alibaba.fastjson.JSONArray datas){
        this.datas = datas;
        this.notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area_search,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AreaSearchAdapter.ViewHolder holder, final int position) {

        JSONObject jsonObject = datas.getJSONObject(position);

        // The text is the city and district names joined by one space.
        holder.item_area_search_text.setText(jsonObject.getString("cityName") + " " + jsonObject.getString("districtName"));


        // isSelect is read as a Boolean and unboxed, so every item needs that key; true gives the
        // highlight color and false the default color.
        if (!jsonObject.getBoolean("isSelect")){
            holder.item_area_search_text.setTextColor(context.getResources().getColor(R.color.color333333));
        } else {
            holder.item_area_search_text.setTextColor(context.getResources().getColor(R.color.color7D3DFF));
        }

        // The divider line is hidden under the last row only.
        if (position == datas.size() - 1){
            holder.item_area_search_line.setVisibility(View.GONE);
        } else {
            holder.item_area_search_line.setVisibility(View.VISIBLE);
        }

        holder.item_area_search_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onAreaSearchListener != null){
                    // The position is the one captured at bind time.
                    onAreaSearchListener.clickItem(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout item_area_search_layout;
        TextView item_area_search_text;
        View item_area_search_line;
        public ViewHolder(View itemView) {
            super(itemView);
            item_area_search_layout = (RelativeLayout) itemView.findViewById(R.id.item_area_search_layout);
            item_area_search_text = (TextView) itemView.findViewById(R.id.item_area_search_text);
            item_area_search_line = itemView.findViewById(R.id.item_area_search_line);
        }
    }

    public void setOnAreaSearchListener(OnAreaSearchListener onAreaSearchListener) {
        this.onAreaSearchListener = onAreaSearchListener;
    }

    public interface OnAreaSearchListener{
        void clickItem(int position);
    }
}
