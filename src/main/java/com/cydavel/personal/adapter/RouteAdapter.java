/*
 * Lists a project's routes, numbering them from 1 and joining the send and receive places into one
 * "from - to" line. For each end, a province of "全国" stands alone. A city of "不限" is appended to
 * the province, and any other city is followed by its region. The description line is hidden when
 * empty.
 */
package com.cydavel.personal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.util.PyUtils;
import com.cydavel.personal.R;

/**
 * @description 线路适配器
 */
public class RouteAdapter extends RecyclerView.Adapter<RouteAdapter.ViewHolder> {

    private JSONArray datas;
    private Context context;

    public RouteAdapter(JSONArray datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_route, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        JSONObject item = datas.getJSONObject(position);
        // 1-based label: position 0 shows "线路1", position 1 shows "线路2".
        holder.item_route_number.setText("线路" + (position + 1));
        holder.item_route_car_type.setText(item.getString("carTypeName"));
        // Trace: sendProvince "全国" is shown alone. Province P with city "不限" gives P不限. Province
        // P, city C and region R give PCR. Since equals is called on these values, sendProvince
        // must be present, and so must sendCity unless the province is "全国".
        String send1 = item.getString("sendProvince");
        if (!send1.equals("全国")) {
            String send2 = item.getString("sendCity");
            if (send2.equals("不限")) {
                send1 = send1 + send2;
            } else {
                send1 = item.getString("sendProvince") + item.getString("sendCity") + item.getString("sendRegion");
            }
        }
        // Same rules for the receiving end, using the receiveProvince, receiveCity and
        // receiveRegion keys.
        String receive1 = item.getString("receiveProvince");
        if (!receive1.equals("全国")) {
            String receive2 = item.getString("receiveCity");
            if (receive2.equals("不限")) {
                receive1 = receive1 + receive2;
            } else {
                receive1 = item.getString("receiveProvince") + item.getString("receiveCity") + item.getString("receiveRegion");
            }
        }
        // For example, "全国" to province P with city "不限" shows "全国 - P不限".
        holder.item_route_text.setText(send1 + " - " + receive1);
        String description = item.getString("description");
        // When PyUtils.isEmpty reports the description empty, the remark is hidden and its text
        // cleared, so a recycled row doesn't keep the previous route's remark.
        if (PyUtils.isEmpty(description)) {
            holder.item_route_remark.setVisibility(View.GONE);
            holder.item_route_remark.setText("");
        } else {
            holder.item_route_remark.setVisibility(View.VISIBLE);
            holder.item_route_remark.setText(description);
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView item_route_number;
        TextView item_route_car_type;
        TextView item_route_text;
        TextView item_route_remark;

        public ViewHolder(View view) {
            super(view);
            item_route_number = (TextView) view.findViewById(R.id.item_route_number);
            item_route_car_type = (TextView) view.findViewById(R.id.item_route_car_type);
            item_route_text = (TextView) view.findViewById(R.id.item_route_text);
            item_route_remark = (TextView) view.findViewById(R.id.item_route_remark);
        }
    }

    private OnRouteAdapterListener onRouteAdapterListener;

    /**
     * Declared for callers to set through setOnRouteAdapterListener.
     */
    public interface OnRouteAdapterListener {
        void clickLayout();
    }

    public void setOnRouteAdapterListener(OnRouteAdapterListener onRouteAdapterListener) {
        this.onRouteAdapterListener = onRouteAdapterListener;
    }

}
