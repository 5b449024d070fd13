/*
 * Lists projects for editing. Each row shows its "projectName" and a nested, non-scrolling
 * RecyclerView of its "routeDtos" drawn by RouteAdapter, plus an edit button. A tap on the edit
 * button reports the row position to the registered OnProjectListAdapterListener. setDatas swaps
 * in a new array and rebinds every row.
 */
package com.cydavel.personal.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.personal.R;

/**
 * @description 项目列表适配器
 */
public class ProjectListAdapter extends RecyclerView.Adapter<ProjectListAdapter.ViewHolder> {

    private RouteAdapter routeAdapter;
    private JSONArray datas;
    private Context context;

    public ProjectListAdapter(JSONArray datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    /**
     * Stores the array as given, so it must be non-null for getItemCount, and then rebinds all
     * rows.
     */
    public void setDatas(JSONArray datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_project_list, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Each entry must have "projectName" and a "routeDtos" array.
        JSONObject item = datas.getJSONObject(position);
        holder.item_project_list_name.setText(item.getString("projectName"));
        nestedProblem(holder.item_project_list_rv);
        // A fresh RouteAdapter is made on every bind, so the inner list always shows this row's
        // routes even after recycling.
        routeAdapter = new RouteAdapter(item.getJSONArray("routeDtos"), context);
        holder.item_project_list_rv.setAdapter(routeAdapter);
        // The handler is replaced on every bind, so a recycled row reports its current position.
        // When no listener is registered, taps do nothing.
        holder.item_project_list_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onProjectListAdapterListener != null) {
                    onProjectListAdapterListener.onclickLayout(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView item_project_list_edit;
        TextView item_project_list_name;
        RecyclerView item_project_list_rv;
        View item_project_list_line;

        public ViewHolder(View view) {
            super(view);
            item_project_list_edit = (TextView) view.findViewById(R.id.item_project_list_edit);
            item_project_list_name = (TextView) view.findViewById(R.id.item_project_list_name);
            item_project_list_rv = (RecyclerView) view.findViewById(R.id.item_project_list_rv);
            item_project_list_line = view.findViewById(R.id.item_project_list_line);
        }
    }

    /**
     * Optional; stays null until setOnProjectListAdapterListener is called.
     */
    private OnProjectListAdapterListener onProjectListAdapterListener;

    public interface OnProjectListAdapterListener {
        /**
         * Receives the adapter position of the row whose edit button was tapped.
         */
        void onclickLayout(int position);
    }

    /**
     * 禁止内部RecyclerView滚动，解决嵌套问题
     */
    private void nestedProblem(RecyclerView recyclerview) {
        // Vertical scrolling is turned off so the inner list lays out in full and leaves scrolling
        // to the outer list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setNestedScrollingEnabled(false);
        recyclerview.setHasFixedSize(true);
        recyclerview.setFocusable(false);
    }

    /**
     * Can be called at any time; handlers read the field when a tap happens, so rows already bound
     * use the new listener.
     */
    public void setOnProjectListAdapterListener(OnProjectListAdapterListener onProjectListAdapterListener) {
        this.onProjectListAdapterListener = onProjectListAdapterListener;
    }
}
