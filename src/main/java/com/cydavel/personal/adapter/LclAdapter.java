/*
 * Shows a list of projects, one row per JSON object, each with a name, a nested route list,
 * freight and service summaries, and edit and delete buttons. Data comes in through the
 * constructor or setDatas. Each row's nested list is fed a
 * MainProjectAdapter.MainProjectRouteAdapter built from that row's line array. Button clicks are
 * passed by row position to a MainProjectAdapter.OnMainProjectListener set by the host.
 */
package com.cydavel.personal.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.personal.R;

public class LclAdapter extends RecyclerView.Adapter<LclAdapter.ViewHolder> {

    private JSONArray datas;
    private Context context;

    public LclAdapter(JSONArray datas, Context context) {
        // Null becomes an empty array so getItemCount works before data arrives; setDatas, by
        // contrast, stores its argument as given.
        if (datas == null){
            this.datas = new JSONArray();
        }else {
            this.datas = datas;
        }
        this.context = context;
    }

    public void setDatas(JSONArray datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lcl_project, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final JSONObject jsonObject= datas.getJSONObject(position);
        holder.item_lcl_project_name.setText(jsonObject.getString("businessName"));
        // A new route adapter is created on every bind, so a recycled holder never keeps the
        // previous row's route lines.
        MainProjectAdapter.MainProjectRouteAdapter mainProjectRouteAdapter = new MainProjectAdapter.MainProjectRouteAdapter(jsonObject.getJSONArray("line"));
        nestedProblem(holder.item_lcl_project_rv);
        holder.item_lcl_project_rv.setAdapter(mainProjectRouteAdapter);

        // Each summary is shown after its own fixed label, joined by plain string concatenation.
        holder.item_lcl_project_desc.setText("运费价格及付款方式：" + jsonObject.getString("freightPaySummary"));
        holder.item_lcl_project_remark.setText("用车及服务要求：" + jsonObject.getString("carServiceSummary"));

        // isEdit decides whether the edit and delete buttons are shown; both branches are set
        // because holders are recycled.
        if (jsonObject.getBoolean("isEdit")){
            holder.item_lcl_project_edit_layout.setVisibility(View.VISIBLE);
        }else {
            holder.item_lcl_project_edit_layout.setVisibility(View.GONE);
        }

        // Handlers are set on every bind and pass the position captured at bind time, which the
        // host uses to index its own data; setDatas rebinds every row, so positions are renewed
        // after a swap.
        holder.item_lcl_project_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMainProjectListener.clickEdit(position);
            }
        });

        holder.item_lcl_project_dele.setOnClickListener(new View.OnClickListener() {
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

        LinearLayout item_lcl_project_edit_layout;
        TextView item_lcl_project_edit;
        TextView item_lcl_project_dele;
        TextView item_lcl_project_name;
        RecyclerView item_lcl_project_rv;
        TextView item_lcl_project_desc;
        TextView item_lcl_project_remark;

        public ViewHolder(View view) {
            super(view);
            item_lcl_project_edit_layout = (LinearLayout) view.findViewById(R.id.item_lcl_project_edit_layout);
            item_lcl_project_edit = (TextView) view.findViewById(R.id.item_lcl_project_edit);
            item_lcl_project_dele = (TextView) view.findViewById(R.id.item_lcl_project_dele);
            item_lcl_project_name = (TextView) view.findViewById(R.id.item_lcl_project_name);
            item_lcl_project_rv = (RecyclerView) view.findViewById(R.id.item_lcl_project_rv);
            item_lcl_project_desc = (TextView) view.findViewById(R.id.item_lcl_project_desc);
            item_lcl_project_remark = (TextView) view.findViewById(R.id.item_lcl_project_remark);
        }
    }

    /**
     * Uses MainProjectAdapter's listener type; both buttons call it, so the host sets it before
     * the user can click.
     */
    private MainProjectAdapter.OnMainProjectListener onMainProjectListener;
    public void setOnMainProjectListener(MainProjectAdapter.OnMainProjectListener onMainProjectListener){
        this.onMainProjectListener = onMainProjectListener;
    }

    private void nestedProblem(RecyclerView recyclerView) {
        // A vertical layout manager that refuses to scroll, plus disabled nested scrolling, lets
        // the outer list do all the scrolling while the inner route list lays out its rows in
        // place.
        LinearLayoutManager manager = new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(manager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(false);
    }



}
