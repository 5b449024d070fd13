/*
 * A dialog pinned to the bottom of the screen lists fixed canned messages and returns the tapped
 * one through OnQuickMessageListener. The listener is passed in at construction, onCreate lays the
 * window out full width at the bottom, and the inner adapter fills a RecyclerView from the
 * quickMessages array. The back key and outside taps do not close it; only the close button or
 * choosing a message does, and choosing one calls the listener first and then closes.
 */
package com.cydavel.personal.widget;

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
import android.widget.TextView;

import com.cydavel.personal.R;

/**
 * 类描述：快捷消息
 */

public class QuickMessageView extends Dialog implements View.OnClickListener {
    private Context mContext;
    /**
     * The array is both the adapter's data and its item count, so adding or removing an entry here
     * changes the list with no other edits; it currently holds 11 messages.
     */
    private final String[] quickMessages = new String[]{
            "我在示例开货站，每天要车，欢迎签约本站，熟人熟车办熟事！",
            "我在示例开货站，每天要车，价格高，结款快，欢迎签约本站！",
            "每月大概30-50车，欢迎签约本站！",
            "每月大概100-300车，欢迎签约本站！",
            "每月大概300-800车，欢迎签约本站！",
            "每月大概1000车，欢迎签约本站！",
            "装卸货快，不用担心！",
            "直接在订单上报价！",
            "卸完货吐口水数钱，结款快！",
            "回单付款，熟人熟事，结款放心！",
            "多帮忙介绍车，优先给你货！"};
    private RecyclerView custom_quick_message_rv;
    private QuickMessageAdapter adapter;

    public interface OnQuickMessageListener {
        void quickMessage(String content);
    }

    private OnQuickMessageListener onQuickMessageListener;

    public void setOnQuickMessageListener(OnQuickMessageListener onQuickMessageListener) {
        this.onQuickMessageListener = onQuickMessageListener;
    }

    public QuickMessageView(@NonNull Context context, OnQuickMessageListener onQuickMessageListener) {
        // R.style.Dialog is applied as the dialog theme at construction, before onCreate sets up
        // the window.
        super(context, R.style.Dialog);
        mContext = context;
        setOnQuickMessageListener(onQuickMessageListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_quick_message_view);
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM); // 显示在底部
        WindowManager.LayoutParams params = window.getAttributes();
        // Width is forced to MATCH_PARENT so the bottom-aligned dialog spans the screen instead of
        // wrapping its content.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        // 添加动画
        window.setWindowAnimations(R.style.PickerAnim); // 进入和退出的动画
        // Not cancelable, so the back key and touches outside leave it open; the close button and
        // message taps are the only ways out.
        super.setCancelable(false);
        findViewById(R.id.custom_quick_message_close).setOnClickListener(this);
        custom_quick_message_rv = (RecyclerView) findViewById(R.id.custom_quick_message_rv);
        custom_quick_message_rv.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new QuickMessageAdapter();
        custom_quick_message_rv.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom_quick_message_close:
                // dismiss is followed by cancel here, the same pair used after a message is
                // chosen.
                dismiss();
                cancel();
                break;
        }
    }

    class QuickMessageAdapter extends RecyclerView.Adapter<QuickMessageAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_quick_message, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // position is captured when the row is bound; a recycled holder is rebound with a
            // fresh listener, so each tap sends the message for the row currently shown.
            holder.item_quick_message_tv.setText(quickMessages[position]);
            holder.item_quick_message_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is called before the dialog closes, with the message text
                    // exactly as stored in the array.
                    onQuickMessageListener.quickMessage(quickMessages[position]);
                    dismiss();
                    cancel();
                }
            });
            // Only the last row hides its divider: with 11 messages, position 10 sets GONE. The
            // else branch is needed because a holder that showed the last row may be reused for
            // another position and must get its divider back.
            if (position == quickMessages.length - 1)
                holder.item_quick_message_line.setVisibility(View.GONE);
            else
                holder.item_quick_message_line.setVisibility(View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            return quickMessages.length;
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            TextView item_quick_message_tv;
            View item_quick_message_line;

            ViewHolder(View itemView) {
                super(itemView);
                item_quick_message_tv = (TextView) itemView.findViewById(R.id.item_quick_message_tv);
                item_quick_message_line = itemView.findViewById(R.id.item_quick_message_line);
            }
        }
    }
}
