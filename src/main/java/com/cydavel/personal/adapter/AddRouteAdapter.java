/*
 * Shows an editable list of routes, one row per RouteDto. Each row has a numbered label, a route
 * summary built from send and receive province, city and region, a car type text and a remark
 * field. Apart from caching picker views on each RouteDto, the adapter does not change the data.
 * It passes every edit, delete, add and picker result to the OnAddRouteAdapterListener, which has
 * to update the list and refresh before a row changes. The area and car type pickers are created
 * on first tap and cached on the RouteDto, so a recycled row uses the picker of the route it now
 * shows.
 */
package com.cydavel.personal.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydavel.core.util.PyUtils;
import com.cydavel.personal.R;
import com.cydavel.personal.model.ProjectModel;
import com.cydavel.personal.widget.picker.AreaPickerView;
import com.cydavel.personal.widget.picker.CarTypeView;

import java.util.List;

/**
 * 发布线路
 */
public class AddRouteAdapter extends RecyclerView.Adapter<AddRouteAdapter.ViewHolder>{

    /**
     * Receives every user action; while it is null, taps and edits are dropped.
     */
    private OnAddRouteAdapterListener onAddRouteAdapterListener;

    private Context context;
    private List<ProjectModel.RouteDto> routeDtos;

    public AddRouteAdapter(List<ProjectModel.RouteDto> routeDtos, Context context){
        this.routeDtos = routeDtos;
        this.context = context;
    }

    /**
     * Replaces the whole list and redraws every row, which also refreshes the delete and add
     * visibility that depends on list size.
     */
    public void setDatas(List<ProjectModel.RouteDto> routeDtos){
        this.routeDtos = routeDtos;
        this.notifyDataSetChanged();
    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_route,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final ProjectModel.RouteDto routeDto = routeDtos.get(position);

        // Numbering is one-based from the adapter position, so position 0 shows 线路1.
        holder.item_route_number.setText("线路" + (position +1));

        // A single remaining route cannot be deleted, so its delete control is hidden.
        if (routeDtos.size() == 1){
            holder.item_project_del.setVisibility(View.GONE);
        } else {
            holder.item_project_del.setVisibility(View.VISIBLE);
        }

        // Only the last row shows the add control, so after a route is added the previous last row
        // must be rebound too, as a full refresh does.
        if (position == routeDtos.size() - 1){
            holder.item_project_add_layout.setVisibility(View.VISIBLE);
        } else {
            holder.item_project_add_layout.setVisibility(View.GONE);
        }

        String sendProvince = routeDto.getSendProvince();
        String sendCity = routeDto.getSendCity();
        String sendRegion = routeDto.getSendRegion();

        String receiveProvince = routeDto.getReceiveProvince();
        String receiveCity = routeDto.getReceiveCity();
        String receiveRegion = routeDto.getReceiveRegion();

        // Only the two provinces are checked before the summary is built.
        if (PyUtils.isEmpty(sendProvince) || PyUtils.isEmpty(receiveProvince)){
            holder.item_route_tv.setText("请选择");
        } else {
            // For example, send A B C and receive D E F gives "A B C - D E F".
            String route = sendProvince + " " + sendCity + " " + sendRegion + " - " + receiveProvince+ " " + receiveCity + " " + receiveRegion;
            holder.item_route_tv.setText(route);
        }

        String carTypeName = routeDto.getCarTypeName();
        if (PyUtils.isEmpty(carTypeName)){
            holder.item_route_cartype.setText("请选择车型（可多选）");
        } else {
            holder.item_route_cartype.setText(carTypeName);
        }

        // A recycled holder still carries, in its view tag, the watcher of the row it showed
        // before. Removing that watcher first stops the setText below from reporting this row's
        // text as a remark for the old position.
        if (holder.item_route_remark.getTag() instanceof TextWatcher){
            holder.item_route_remark.removeTextChangedListener((TextWatcher) holder.item_route_remark.getTag());
        }

        String description = routeDto.getDescription();
        if (!PyUtils.isEmpty(description)){
            holder.item_route_remark.setText(description);
        } else {
            holder.item_route_remark.setText("");
        }

        // The new watcher captures this bind's position and reports the whole text after every
        // change.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (onAddRouteAdapterListener != null){
                    onAddRouteAdapterListener.remark(position,editable.toString());
                }
            }
        };

        holder.item_route_remark.addTextChangedListener(watcher);
        // The tag keeps the watcher so the next bind of this holder can remove it.
        holder.item_route_remark.setTag(watcher);


        // Delete reports the position captured at bind time.
        holder.item_project_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onAddRouteAdapterListener != null){
                    onAddRouteAdapterListener.clickDel(position);
                }
            }
        });

        holder.item_route_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker is built on first tap and stored on the RouteDto, so later taps reuse
                // it instead of building a new one.
                if (routeDto.getAreaPickerView() == null){
                    AreaPickerView areaPickerView = new AreaPickerView(context);
                    areaPickerView.setOnAddressPickerSure(new AreaPickerView.OnAddressPickerSureListener() {
                        @Override
                        public void onSureClick(String sendProvince, String sendCity, String sendRegion, String receiveProvince, String receiveCity, String receiveRegion) {
                            if (onAddRouteAdapterListener != null){
                                // The picker outlives this bind, so the index is looked up from
                                // the route object at confirm time rather than taken from the
                                // captured position; it is -1 if the route has since left the
                                // list.
                                onAddRouteAdapterListener.clickRoute(routeDtos.indexOf(routeDto),sendProvince,sendCity,sendRegion,receiveProvince,receiveCity,receiveRegion);
                            }
                        }
                    });
                    routeDto.setAreaPickerView(areaPickerView);
                }

                routeDto.getAreaPickerView().show();

            }
        });

        holder.item_route_cartype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The car type picker uses the same lazy creation and caching as the area picker,
                // and its result also reports the current index of its route.
                if (routeDto.getCarTypeView() == null){
                    CarTypeView carTypeView = new CarTypeView(context,false,true);
                    carTypeView.setOnCarTypeViewListener(new CarTypeView.OnCarTypeViewListener() {
                        @Override
                        public void clickSure(String carTypeName, String carTypeIds) {
                            if (onAddRouteAdapterListener != null){
                                onAddRouteAdapterListener.clickCarType(routeDtos.indexOf(routeDto),carTypeName,carTypeIds);
                            }
                        }
                    });
                    routeDto.setCarTypeView(carTypeView);
                }

                routeDto.getCarTypeView().show();

            }
        });

        holder.item_project_add_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Add passes no position to the listener.
                if (onAddRouteAdapterListener != null){
                    onAddRouteAdapterListener.clickAdd();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return routeDtos.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        TextView item_route_number;
        TextView item_project_del;
        TextView item_route_tv;
        TextView item_route_cartype;
        AppCompatEditText item_route_remark;
        RelativeLayout item_project_add_layout;
        public ViewHolder(View itemView) {
            super(itemView);
            item_route_number = (TextView) itemView.findViewById(R.id.item_add_route_number);
            item_project_del = (TextView) itemView.findViewById(R.id.item_add_route_del);
            item_route_tv = (TextView) itemView.findViewById(R.id.item_add_route_tv);
            item_route_cartype = (TextView) itemView.findViewById(R.id.item_add_route_cartype);
            item_route_remark = (AppCompatEditText) itemView.findViewById(R.id.item_add_route_remark);
            item_project_add_layout = (RelativeLayout) itemView.findViewById(R.id.item_add_route_add_layout);
        }
    }

    public void setOnAddRouteAdapterListener(OnAddRouteAdapterListener onAddRouteAdapterListener) {
        this.onAddRouteAdapterListener = onAddRouteAdapterListener;
    }

    /**
     * Callbacks for row actions. Each position comes either from bind time or from indexOf at
     * confirm time, as each call site shows.
     */
    public interface OnAddRouteAdapterListener{
        void clickRoute(int position,String sendProvince ,String sendCity,String sendRegion,String receiveProvince,String receiveCity,String receiveRegion);
        void clickDel(int position);
        void clickAdd();
        void clickCarType(int position,String carTypeName,String carTypeIds);
        void remark(int position,String remark);
    }

}
