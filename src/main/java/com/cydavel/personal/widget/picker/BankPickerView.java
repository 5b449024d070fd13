/*
 * Shows a bottom-docked dialog listing the user's bank cards from a JSON array. onCreate sets up
 * the window and a RecyclerView whose adapter reads each row straight from the array by index.
 * Tapping a row passes that card's name, number and id to the listener, then closes the dialog.
 * Because rows are read on every bind, changes to the array appear only after the adapter is
 * notified.
 */
package com.cydavel.personal.widget.picker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.widget.CircleImageView;
import com.cydavel.personal.R;

public class BankPickerView extends Dialog {

    private Context mContext;
    /**
     * Each element must be an object with bankCategoryName, bankCarNumber and cardId keys, which
     * the adapter reads by those exact names.
     */
    private JSONArray bankCards;
    private OnBankPickerListener onBankPickerListener;
    private RecyclerView custom_bank_picker_rv;
    private BankPickerAdapter bankCardAdapter;//银行卡适配器

    public void setOnBankPickerListener(OnBankPickerListener onBankPickerListener) {
        this.onBankPickerListener = onBankPickerListener;
    }

    /**
     * Every row tap calls the listener without a null check, so a non-null listener must be given
     * here or through the setter before any tap.
     */
    public BankPickerView(@NonNull Context context, JSONArray bankCards, OnBankPickerListener onBankPickerListener) {
        super(context, R.style.Dialog);
        this.mContext = context;
        this.bankCards = bankCards;
        setOnBankPickerListener(onBankPickerListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_bank_card_picker_view);
        Window window = getWindow();
        // Docks the dialog to the bottom edge at full screen width and uses the picker animation.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.PickerAnim);
        custom_bank_picker_rv = findViewById(R.id.custom_bank_picker_rv);
        custom_bank_picker_rv.setLayoutManager(new LinearLayoutManager(mContext));
        bankCardAdapter = new BankPickerAdapter();
        custom_bank_picker_rv.setAdapter(bankCardAdapter);
    }

    public class BankPickerAdapter extends RecyclerView.Adapter<BankPickerAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bank_select, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            JSONObject object = bankCards.getJSONObject(position);
            final String bankName = object.getString("bankCategoryName");
            final String bankNum = object.getString("bankCarNumber");
            final String bankId = object.getString("cardId");
            // Shows the name followed by the last four characters of the number. For example,
            // "Bank A" with "12345678" becomes "Bank A(5678)". The number needs at least four
            // characters, or substring throws.
            holder.item_bank_select_text.setText(bankName + "(" + bankNum.substring(bankNum.length() - 4) + ")");
            holder.item_bank_select_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The values are captured per bind, so the callback receives the card shown in
                    // this row, and the dialog closes right after it returns.
                    onBankPickerListener.clickBank(bankName, bankNum, bankId);
                    dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count is the array size, so an empty array shows an empty list.
            return bankCards.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private CircleImageView item_bank_select_img;
            private TextView item_bank_select_text;
            private RelativeLayout item_bank_select_layout;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                item_bank_select_layout = itemView.findViewById(R.id.item_bank_select_layout);
                item_bank_select_img = itemView.findViewById(R.id.item_bank_select_img);
                item_bank_select_text = itemView.findViewById(R.id.item_bank_select_text);
            }
        }
    }

    /**
     * Receives the tapped card's three fields exactly as stored in the array.
     */
    public interface OnBankPickerListener {
        void clickBank(String bankName, String bankNum, String bankId);
    }
}
