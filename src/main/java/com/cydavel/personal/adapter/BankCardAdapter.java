/*
 * Lists bank cards from a fastjson array, showing each card's bank name and a masked number, and
 * reports row taps by position to an OnBankCardAdapterListener. Binding reads bankCategoryName and
 * bankCarNumber from the item at that position.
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
import com.cydavel.core.widget.CircleImageView;
import com.cydavel.personal.R;

/**
 * 银行卡列表
 */

public class BankCardAdapter extends RecyclerView.Adapter<BankCardAdapter.ViewHolder>{

    private OnBankCardAdapterListener onBankCardAdapterListener;

    private Context context;
    private com.alibaba.fastjson.JSONArray datas;

    public BankCardAdapter(com.alibaba.fastjson.JSONArray datas, Context context){
        // A null array becomes an empty one, so the adapter shows zero rows instead of failing.
        if (datas == null){
            this.datas = new com.alibaba.fastjson.JSONArray();
        } else {
            this.datas = datas;
        }
        this.context = context;
    }

    /**
     * Replaces the array as given and redraws every row.
     */
    public void setDatas(com.alibaba.fastjson.JSONArray datas){
        this.datas = datas;
        this.notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bank_card,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BankCardAdapter.ViewHolder holder, final int position) {

        JSONObject jsonObject = datas.getJSONObject(position);
        holder.item_bank_card_name.setText(jsonObject.getString("bankCategoryName"));

        String bankCarNumber = jsonObject.getString("bankCarNumber");
        // Only the last four characters are kept, so "6222000011112222" becomes "****  ****  ****
        // 2222". The number must have at least four characters, or substring throws.
        String number = "****  ****  ****  " + bankCarNumber.substring(bankCarNumber.length() - 4);
        holder.item_bank_card_number.setText(number);

        holder.item_bank_card_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onBankCardAdapterListener != null){
                    // Passes the bind-time position, which the listener maps back to the array.
                    onBankCardAdapterListener.clickItem(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout item_bank_card_layout;
        CircleImageView item_bank_card_img;
        TextView item_bank_card_name;
        TextView item_bank_card_number;
        public ViewHolder(View itemView) {
            super(itemView);
            item_bank_card_layout = (RelativeLayout) itemView.findViewById(R.id.item_bank_card_layout);
            item_bank_card_img = (CircleImageView) itemView.findViewById(R.id.item_bank_card_img);
            item_bank_card_name = (TextView) itemView.findViewById(R.id.item_bank_card_name);
            item_bank_card_number = (TextView) itemView.findViewById(R.id.item_bank_card_number);
        }
    }

    public void setOnBankCardAdapterListener(OnBankCardAdapterListener onBankCardAdapterListener) {
        this.onBankCardAdapterListener = onBankCardAdapterListener;
    }

    /**
     * Single callback for a tapped card.
     */
    public interface OnBankCardAdapterListener{
        void clickItem(int position);
    }
}
