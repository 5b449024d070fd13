/*
 * Lists projects, each row showing its "projectName" and a nested RecyclerView of its "routeDtos"
 * drawn by RouteAdapter. Each bind gives the inner list a layout manager that can't scroll
 * vertically, so the inner list lays out in full and the outer list does the scrolling. The
 * divider line is hidden on the last row only.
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
 * @description 项目适配器
 */
public class ProjectAdapter extends RecyclerView.Adapter<ProjectAdapter.ViewHolder> {

    private RouteAdapter routeAdapter;
    private JSONArray datas;
    private Context context;

    public ProjectAdapter(JSONArray datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_project, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        JSONObject item = datas.getJSONObject(position);
        holder.item_project_name.setText(item.getString("projectName"));
        // Runs on every bind, replacing the layout manager that a recycled row got from its
        // earlier bind.
        nestedProblem(holder.item_project_rv);
        // The route array goes straight to RouteAdapter, whose getItemCount reads its size.
        routeAdapter = new RouteAdapter(item.getJSONArray("routeDtos"), context);
        holder.item_project_rv.setAdapter(routeAdapter);
        // INVISIBLE hides the last divider but keeps its space, so the last row keeps the same
        // height as the others.
        if (position == datas.size() - 1) {
            holder.item_project_line.setVisibility(View.INVISIBLE);
        } else {
            // Recycled holders may have been the last row before, so the divider is shown again
            // explicitly.
            holder.item_project_line.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView item_project_name;
        RecyclerView item_project_rv;
        View item_project_line;

        public ViewHolder(View view) {
            super(view);
            item_project_name = (TextView) view.findViewById(R.id.item_project_name);
            item_project_rv = (RecyclerView) view.findViewById(R.id.item_project_rv);
            item_project_line = view.findViewById(R.id.item_project_line);
        }
    }

    /**
     * 禁止内部RecyclerView滚动，解决嵌套问题
     */
    private void nestedProblem(RecyclerView recyclerview) {
        // Vertical scrolling is turned off so the inner list never takes scroll gestures; with
        // nested scrolling also disabled, the outer list handles them.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setNestedScrollingEnabled(false);
        recyclerview.setHasFixedSize(true);
        // Not focusable, so the inner list doesn't take focus inside the outer row.
        recyclerview.setFocusable(false);
    }
}
