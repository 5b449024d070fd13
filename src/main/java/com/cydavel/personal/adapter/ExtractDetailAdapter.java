/*
 * Shows withdrawal records as rows, each with a bank name and card tail, an amount, the request
 * day and a result label. Every row is read from a fastjson object in the supplied array, and
 * setDatas replaces the array and refreshes the list.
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
import com.cydavel.personal.R;

import java.text.DecimalFormat;

public class ExtractDetailAdapter extends RecyclerView.Adapter<ExtractDetailAdapter.ViewHolder> {
    private JSONArray datas;
    private Context context;
    public DecimalFormat df = new DecimalFormat("######0.00");

    public ExtractDetailAdapter(JSONArray datas, Context context) {
        if (datas == null) {
            this.datas = new JSONArray();
        } else {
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_extract_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        JSONObject jsonObject = datas.getJSONObject(position);
        String bankCategoryname = jsonObject.getString("bankCategoryname");
        String bankCarNumber = jsonObject.getString("bankCarNumber");
        // Keeps only the last four characters of the card number, so 6222000011112222 shows the
        // tail 2222. The number therefore has to be at least four characters long.
        String tailNumber = bankCarNumber.substring(bankCarNumber.length() - 4);
        holder.item_extract_detail_bank.setText(bankCategoryname + "（尾号" + tailNumber + "）");
        double withdrawAmount = jsonObject.getDouble("withdrawAmount");
        // withdrawAmount is in cents. Multiplying by 0.01 turns 150000 into 1500.00, always
        // printed with two decimals.
        holder.item_extract_detail_price.setText("￥" + df.format(withdrawAmount * 0.01));
        String applyTime = jsonObject.getString("applyTime");
        // Shows only the text before the first space, which drops the time-of-day part when
        // applyTime holds a date followed by a time.
        holder.item_extract_detail_time.setText(applyTime.split(" ")[0]);
        int status = jsonObject.getIntValue("status");
        // Status 1 is shown as success and 0 as still processing. Any other integer is shown as a
        // failed withdrawal.
        if (status == 1) {
            holder.item_extract_detail_state.setText("提现成功");
        } else if (status == 0) {
            holder.item_extract_detail_state.setText("处理中");
        } else {
            holder.item_extract_detail_state.setText("提现失败");
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Keeps the four label views of one withdrawal row so that binds only set their text.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView item_extract_detail_bank;
        TextView item_extract_detail_price;
        TextView item_extract_detail_time;
        TextView item_extract_detail_state;

        public ViewHolder(View convertView) {
            super(convertView);
            item_extract_detail_bank = convertView.findViewById(R.id.item_extract_detail_bank);
            item_extract_detail_price = convertView.findViewById(R.id.item_extract_detail_price);
            item_extract_detail_time = convertView.findViewById(R.id.item_extract_detail_time);
            item_extract_detail_state = convertView.findViewById(R.id.item_extract_detail_state);
        }
    }
}
