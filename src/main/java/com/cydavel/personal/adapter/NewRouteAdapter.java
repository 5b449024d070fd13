/*
 * Binds a list of saved route entries to RecyclerView rows, showing at most ten rows, each titled
 * from a fixed array by its position. onBindViewHolder builds a "sender->receiver" address text
 * for each row. Row 0 gets an add button and a visible required marker, while later rows get a
 * remove button. Clicks go to an OnNewRouteListener set through setOnNewRouteListener, and until
 * one is set they do nothing. setDatas swaps the list and redraws every row.
 */
package com.cydavel.personal.adapter;

import android.content.Context;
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

public class NewRouteAdapter extends RecyclerView.Adapter<NewRouteAdapter.ViewHolder> {

    private List<NewRouteModel> datas;
    private Context context;
    /**
     * Row titles are indexed by adapter position; getItemCount caps the row count at ten so
     * positions never run past these ten entries.
     */
    String[] routeNum = {"常发线路一", "常发线路二", "常发线路三", "常发线路四", "常发线路五", "常发线路六", "常发线路七", "常发线路八", "常发线路九", "常发线路十"};
    private OnNewRouteListener onNewRouteListener;

    public NewRouteAdapter(List<NewRouteModel> datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    //更新数据
    public void setDatas(List<NewRouteModel> lists) {
        // The list reference is assigned rather than copied, so later changes to the caller's list
        // show up on the next rebind.
        this.datas = lists;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_route, parent, false);

        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final NewRouteModel newRouteModel = datas.get(position);

        holder.item_new_route_title.setText(routeNum[position]);

        // Both provinces empty means no route has been chosen yet, so the row shows the "请选择"
        // prompt instead of an address.
        if (PyUtils.isEmpty(newRouteModel.getSendP()) && PyUtils.isEmpty(newRouteModel.getUnsendP())) {
            holder.item_new_route_address.setText("请选择");
        } else {
            String sendAddress = "";
            String receiveAddress = "";
            // Each end is built the same way: the "全国" province stands alone, a "不限" city is
            // appended to the province with no district, and otherwise province, city and district
            // are joined, e.g. sendP "X", sendC "Y", sendD "Z" gives "XYZ".
            if (newRouteModel.getSendP().equals("全国")) {
                sendAddress = newRouteModel.getSendP();
            } else {
                if (newRouteModel.getSendC().equals("不限")) {
                    sendAddress = newRouteModel.getSendP() + newRouteModel.getSendC();
                } else {
                    sendAddress = newRouteModel.getSendP() + newRouteModel.getSendC() + newRouteModel.getSendD();
                }
            }
            if (newRouteModel.getUnsendP().equals("全国")) {
                receiveAddress = newRouteModel.getUnsendP();
            } else {
                if (newRouteModel.getUnsendC().equals("不限")) {
                    receiveAddress = newRouteModel.getUnsendP() + newRouteModel.getUnsendC();
                } else {
                    receiveAddress = newRouteModel.getUnsendP() + newRouteModel.getUnsendC() + newRouteModel.getUnsendD();
                }
            }
            holder.item_new_route_address.setText(sendAddress + "->" + receiveAddress);
        }

        // Row 0 carries the add icon and the required marker; other rows use INVISIBLE rather than
        // GONE, which keeps the marker's space reserved.
        if (position == 0) {
            holder.item_new_route_btn.setImageResource(R.drawable.route_add);
            holder.item_new_route_must.setVisibility(View.VISIBLE);
        } else {
            holder.item_new_route_must.setVisibility(View.INVISIBLE);
            holder.item_new_route_btn.setImageResource(R.drawable.route_remove);
        }

        // Listeners capture this bind's position and are set again on every bind, so a reused
        // holder reports the row it currently shows.
        holder.item_new_route_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onNewRouteListener == null) {
                    return;
                }
                onNewRouteListener.clickItem(position);
            }
        });

        holder.item_new_route_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onNewRouteListener == null) {
                    return;
                }
                // The same button adds at row 0 and removes elsewhere, matching the icon chosen
                // above.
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

        // Never more than ten rows, the size of routeNum; list entries past the tenth are not
        // shown.
        if (datas.size() > 10) {
            return 10;
        }

        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView item_new_route_must, item_new_route_title, item_new_route_address;
        ImageView item_new_route_btn;

        public ViewHolder(View convertView) {
            super(convertView);
            item_new_route_must = (TextView) convertView.findViewById(R.id.item_new_route_must);
            item_new_route_title = (TextView) convertView.findViewById(R.id.item_new_route_title);
            item_new_route_address = (TextView) convertView.findViewById(R.id.item_new_route_address);
            item_new_route_btn = (ImageView) convertView.findViewById(R.id.item_new_route_btn);
        }
    }

    /**
     * clickAdd takes no position because it only fires from row 0.
     */
    public interface OnNewRouteListener {
        void clickAdd();

        void clickRemove(int position);

        void clickItem(int position);
    }

    public void setOnNewRouteListener(OnNewRouteListener onNewRouteListener) {
        this.onNewRouteListener = onNewRouteListener;
    }
}
