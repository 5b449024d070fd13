/*
 * Shows a list of frequently used routes, one row per route model, with a numbered title, a
 * "from->to" address line and an add or remove button. Data comes in through the constructor or
 * setDatas, and onBindViewHolder turns each model's province, city and district fields into the
 * address text. Taps are handed to an optional listener that the host sets through
 * setOnNewRouteListener. Only the first row's button adds a route; every other row's button
 * removes its own route.
 */
package com.cydavel.personal.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydavel.core.util.PyUtils;
import com.cydavel.personal.R;
import com.cydavel.personal.model.NewRouteModel;

import java.util.List;

public class LclRouteAdapter extends RecyclerView.Adapter<LclRouteAdapter.ViewHolder> {

    private Context context;

    private List<NewRouteModel> datas;

    /**
     * Listener interface borrowed from NewRouteAdapter; it may stay null, and both click handlers
     * return early when it is.
     */
    private NewRouteAdapter.OnNewRouteListener onNewRouteListener;

    public void setOnNewRouteListener(NewRouteAdapter.OnNewRouteListener onNewRouteListener) {
        this.onNewRouteListener = onNewRouteListener;
    }


    /**
     * The list is stored as given; getItemCount calls size() on it, so it must be non-null by the
     * time the RecyclerView asks for a count.
     */
    public LclRouteAdapter(List<NewRouteModel> datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    /**
     * 1. 设置RecyclerView的全量数据
     *
     * @param datas
     */
    public void setDatas(List<NewRouteModel> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_lcl_route, viewGroup, false);
        return new ViewHolder(view);
    }

    /**
     * Row titles are picked by adapter position from this fixed table of ten labels.
     */
    String[] routeNum = {"常发线路一", "常发线路二", "常发线路三", "常发线路四", "常发线路五",
            "常发线路六", "常发线路七", "常发线路八", "常发线路九", "常发线路十"};

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        NewRouteModel model = datas.get(position);


        viewHolder.item_lcl_route_title.setText(routeNum[position]);
        // The placeholder is shown only when both the send and the receive province are empty.
        if (PyUtils.isEmpty(model.getSendP()) && PyUtils.isEmpty(model.getUnsendP())) {
            viewHolder.item_lcl_route_address.setText("请选择");
        } else {
            // Each side collapses by scope: "全国" alone, province plus city when the city is "不限",
            // otherwise province, city and district joined, e.g. "广东"+"深圳"+"南山" gives "广东深圳南山".
            String sendP = "";
            if (model.getSendP().equals("全国")) {
                sendP = model.getSendP();
            } else if (model.getSendC().equals("不限")) {
                sendP = model.getSendP() + model.getSendC();
            } else {
                sendP = model.getSendP() + model.getSendC() + model.getSendD();
            }
            String unsendP = "";
            if (model.getUnsendP().equals("全国")) {
                unsendP = model.getUnsendP();
            } else if (model.getUnsendC().equals("不限")) {
                unsendP = model.getUnsendP() + model.getUnsendC();
            } else {
                unsendP = model.getUnsendP() + model.getUnsendC() + model.getUnsendD();
            }
            viewHolder.item_lcl_route_address.setText(sendP + "->" + unsendP);
        }


        // Row 0 acts as the add slot, so its button gets the add icon and every later row gets the
        // remove icon.
        if (position == 0) {
            viewHolder.item_lcl_route_btn.setImageResource(R.drawable.route_add);
        } else {
            viewHolder.item_lcl_route_btn.setImageResource(R.drawable.route_remove);
        }

        // The handler captures the position from this bind, and the listener receives that value.
        viewHolder.item_lcl_route_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onNewRouteListener == null) {
                    return;
                }
                onNewRouteListener.clickItem(position);
            }
        });

        viewHolder.item_lcl_route_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onNewRouteListener == null) {
                    return;
                }
                // The same position test as the icon choice, so the add icon triggers clickAdd and
                // the remove icon triggers clickRemove.
                if (position == 0) {
                    onNewRouteListener.clickAdd();
                } else {
                    onNewRouteListener.clickRemove(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView item_lcl_route_title, item_lcl_route_address;

        ImageView item_lcl_route_btn;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            item_lcl_route_title = itemView.findViewById(R.id.item_lcl_route_title);
            item_lcl_route_address = itemView.findViewById(R.id.item_lcl_route_address);
            item_lcl_route_btn = itemView.findViewById(R.id.item_lcl_route_btn);

        }

    }

}
