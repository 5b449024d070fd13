/*
 * Shows a list of projects, each row holding the project name, a nested list of its routes, tag
 * labels, a description, a remark and optional edit/delete buttons. onBindViewHolder reads one
 * JSON object per row, builds a fresh MainProjectRouteAdapter from its "line" array and fills the
 * other views. nestedProblem sets up the inner RecyclerView so it does not scroll on its own. The
 * nested adapter turns each "send->unsend" string into two readable address texts. Edit and delete
 * taps go to the OnMainProjectListener set by the host.
 */
package com.cydavel.personal.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.donkingliang.labels.LabelsView;
import com.cydavel.core.util.PyUtils;
import com.cydavel.personal.R;

import java.util.ArrayList;
import java.util.List;

public class MainProjectAdapter extends RecyclerView.Adapter<MainProjectAdapter.ViewHolder> {

    private Context context;

    /**
     * Each entry is a project JSONObject with keys such as projectName, line, monthlyTraffic,
     * freightSummary, payLabel, goodsNames, carTypeName, projectDescription, remarks and isEdit.
     */
    private JSONArray datas;

    private OnMainProjectListener onMainProjectListener;


    /**
     * A null array becomes an empty one so that getItemCount returns 0.
     */
    public MainProjectAdapter(JSONArray datas, Context context) {
        if (datas == null) {
            this.datas = new JSONArray();
        } else {
            this.datas = datas;
        }
        this.context = context;
    }

    /**
     * 1. 设置RecyclerView的全量数据
     *
     * @param datas
     */
    public void setDatas(JSONArray datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_main_project, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        JSONObject jsonObject = datas.getJSONObject(position);

        viewHolder.item_main_project_name.setText(jsonObject.getString("projectName"));
        // A new inner adapter is created on every bind, so a recycled row always shows only the
        // routes of the project now bound to it.
        MainProjectRouteAdapter mainProjectRouteAdapter = new MainProjectRouteAdapter(jsonObject.getJSONArray("line"));
        // The layout manager and scrolling flags are set before the adapter is attached, so the
        // inner list is laid out with scrolling already disabled.
        nestedProblem(viewHolder.item_main_project_rv);
        viewHolder.item_main_project_rv.setAdapter(mainProjectRouteAdapter);

        // Label order is fixed: traffic, freight summary and pay label, then each goods name, then
        // each car type. Empty fields are skipped.
        List<String> strList = new ArrayList<>();
        if (!PyUtils.isEmpty(jsonObject.getString("monthlyTraffic"))) {
            strList.add(jsonObject.getString("monthlyTraffic"));
        }
        if (!PyUtils.isEmpty(jsonObject.getString("freightSummary"))) {
            strList.add(jsonObject.getString("freightSummary"));
        }
        if (!PyUtils.isEmpty(jsonObject.getString("payLabel"))) {
            strList.add(jsonObject.getString("payLabel"));
        }
        if (!PyUtils.isEmpty(jsonObject.getString("goodsNames"))) {
            // A comma-joined value becomes one label per piece, e.g. "煤炭,钢材" adds two labels.
            String[] goodsNames = jsonObject.getString("goodsNames").split(",");
            for (int i = 0; i < goodsNames.length; i++) {
                strList.add(goodsNames[i]);
            }
        }
        if (!PyUtils.isEmpty(jsonObject.getString("carTypeName"))) {
            String[] carTypeName = jsonObject.getString("carTypeName").split(",");
            for (int i = 0; i < carTypeName.length; i++) {
                strList.add(carTypeName[i]);
            }
        }
        viewHolder.item_main_project_label.setLabels(strList);

        // Empty description or remark fields fall back to a "none" text after the same prefix.
        if (!PyUtils.isEmpty(jsonObject.getString("projectDescription"))) {
            viewHolder.item_main_project_desc.setText("项目描述：" + jsonObject.getString("projectDescription"));
        } else {
            viewHolder.item_main_project_desc.setText("项目描述：暂无项目描述");
        }

        if (!PyUtils.isEmpty(jsonObject.getString("remarks"))) {
            viewHolder.item_main_project_remark.setText("备注：" + jsonObject.getString("remarks"));
        } else {
            viewHolder.item_main_project_remark.setText("备注：暂无备注");
        }

        // The edit/delete bar is visible only when the project's isEdit flag is true.
        if (jsonObject.getBoolean("isEdit")) {
            viewHolder.item_main_project_edit_layout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.item_main_project_edit_layout.setVisibility(View.GONE);
        }

        // Both buttons report the position captured at bind time to the listener.
        viewHolder.item_main_project_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMainProjectListener.clickEdit(position);
            }
        });

        viewHolder.item_main_project_dele.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMainProjectListener.clickDele(position);
            }
        });


    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout item_main_project_edit_layout;
        TextView item_main_project_edit, item_main_project_dele;
        TextView item_main_project_name;
        RecyclerView item_main_project_rv;
        TextView item_main_project_desc;
        TextView item_main_project_remark;
        LabelsView item_main_project_label;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            item_main_project_edit_layout = itemView.findViewById(R.id.item_main_project_edit_layout);
            item_main_project_edit = itemView.findViewById(R.id.item_main_project_edit);
            item_main_project_dele = itemView.findViewById(R.id.item_main_project_dele);
            item_main_project_name = itemView.findViewById(R.id.item_main_project_name);
            item_main_project_rv = itemView.findViewById(R.id.item_main_project_rv);
            item_main_project_label = itemView.findViewById(R.id.item_main_project_label);
            item_main_project_desc = itemView.findViewById(R.id.item_main_project_desc);
            item_main_project_remark = itemView.findViewById(R.id.item_main_project_remark);

        }

    }

    public void setOnMainProjectListener(OnMainProjectListener onMainProjectListener) {
        this.onMainProjectListener = onMainProjectListener;
    }


    /**
     * Callbacks for the host screen to edit or delete the project at a given adapter position.
     */
    public interface OnMainProjectListener {

        void clickEdit(int position);

        void clickDele(int position);
    }


    /**
     * Configures a nested RecyclerView: its LinearLayoutManager refuses vertical scrolling, so the
     * outer list handles all drags.
     */
    private void nestedProblem(RecyclerView recyclerView) {
        //解决嵌套RecyclerView滑动卡顿问题
        recyclerView.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;//禁用内部RecyclerV垂直滚动，由外部RecyclerV控制
            }
        });
        // Turning off nested scrolling and focus keeps the inner list from taking touch or focus
        // from the outer list. setHasFixedSize tells the RecyclerView that adapter content changes
        // do not change its own size.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(false);
    }


    /**
     * Lists the routes of one project. Each element of the array is a string of the form
     * "send->unsend", where each side is a comma-separated address.
     */
    public static class MainProjectRouteAdapter extends RecyclerView.Adapter<MainProjectRouteAdapter.ViewHolder> {

        private JSONArray datas;

        /**
         * A project with no "line" array gets an empty list.
         */
        public MainProjectRouteAdapter(JSONArray datas) {
            if (datas == null) {
                this.datas = new JSONArray();
            } else {
                this.datas = datas;
            }
        }

        @Override
        public MainProjectRouteAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_main_project_route, viewGroup, false);
            return new MainProjectRouteAdapter.ViewHolder(view);
        }

        /**
         * Route titles come from this ten-entry table; getItemCount never reports more than ten
         * rows.
         */
        String[] routeNum = {"线路一", "线路二", "线路三", "线路四", "线路五",
                "线路六", "线路七", "线路八", "线路九", "线路十"};

        @Override
        public void onBindViewHolder(MainProjectRouteAdapter.ViewHolder viewHolder, final int position) {
            String linArr = datas.getString(position);
            // The limit of -1 keeps trailing empty parts, so "广东,深圳->" gives an empty receive
            // side. A string without "->" has one part, and its receive side falls back to "".
            String[] parts = linArr.split("->", -1);
            String send = parts[0];
            String unsend = parts.length > 1 ? parts[1] : "";

            viewHolder.item_main_project_route_number.setText(routeNum[position]);
            viewHolder.item_main_project_route_send.setText(address(send));
            viewHolder.item_main_project_route_unsend.setText(address(unsend));
        }

        /**
         * The count is capped at ten, the size of routeNum.
         */
        @Override
        public int getItemCount() {
            if (datas.size() > 10) {
                return 10;
            }
            return datas.size();
        }


        /**
         * Turns a comma-separated address into display text. String.split drops trailing empty
         * strings, so "" gives [""] and becomes "不限", while "," gives an empty array and becomes
         * "全国". One part gets "不限" appended, e.g. "广东" becomes "广东不限"; two parts are joined and
         * followed by "不限".
         */
        private String address(String string) {
            String[] arr = string.split(",");
            String res;
            if (arr.length == 0) {
                res = "全国";
            } else if (arr.length == 1) {
                res = arr[0] + "不限";
            } else if (arr.length == 2) {
                res = arr[0] + arr[1] + "不限";
            } else {
                // With three or more parts, a first part of "全国" stands alone, and a second part
                // of "不限" keeps only the first two parts.
                if (arr[0].equals("全国")) {
                    res = arr[0];
                } else {
                    if (arr[1].equals("不限")) {
                        res = arr[0] + arr[1];
                    } else {
                        // Otherwise the first three parts are joined and any "province+市辖区" prefix
                        // is removed, e.g. "北京,市辖区,朝阳" becomes "北京市辖区朝阳" and then "朝阳".
                        res = (arr[0] + arr[1] + arr[2]).replace(arr[0] + "市辖区", "");
                    }
                }
            }
            return res;
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            TextView item_main_project_route_number;
            TextView item_main_project_route_send;
            TextView item_main_project_route_unsend;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);

                item_main_project_route_number = itemView.findViewById(R.id.item_main_project_route_number);
                item_main_project_route_send = itemView.findViewById(R.id.item_main_project_route_send);
                item_main_project_route_unsend = itemView.findViewById(R.id.item_main_project_route_unsend);

            }

        }
    }


}
