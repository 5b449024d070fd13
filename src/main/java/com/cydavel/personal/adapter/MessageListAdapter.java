package com.cydavel.personal.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydavel.core.util.PyUtils;
import com.cydavel.personal.R;
import com.cydavel.personal.widget.RoundImageView;
import com.squareup.picasso.Picasso;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists IM conversations with avatar, unread badge, display name and a preview of the last
 * message.
 */
public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.ViewHolder> {

    private Activity context;
    private List<V2TIMConversation> conversations;

    public MessageListAdapter(List<V2TIMConversation> conversations, Activity context) {
        if (conversations == null) {
            this.conversations = new ArrayList<>();
        } else {
            this.conversations = conversations;
        }
        this.context = context;
    }

    /**
     * 1. 设置RecyclerView的全量数据
     *
     * @param conversations
     */
    public void setDatas(List<V2TIMConversation> conversations) {
        this.conversations = conversations;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_message_list, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        V2TIMConversation conversation = conversations.get(position);
        if (PyUtils.isEmpty(conversation.getFaceUrl())) {
            Picasso.with(context).cancelRequest(viewHolder.item_message_list_img);
            viewHolder.item_message_list_img.setImageResource(R.drawable.default_head_img);
        } else {
            Picasso.with(context).load(conversation.getFaceUrl()).into(viewHolder.item_message_list_img);
        }

        // The badge is hidden at 0. Counts from 1 to 99 are shown as they are, and anything above
        // 99 is capped at "99+", e.g. 150 shows "99+".
        long unread_count = conversation.getUnreadCount();
        if (unread_count > 0) {
            if (unread_count > 99) {
                viewHolder.item_message_list_count.setText("99+");
                viewHolder.item_message_list_count.setVisibility(View.VISIBLE);
            } else {
                viewHolder.item_message_list_count.setText(unread_count + "");
                viewHolder.item_message_list_count.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.item_message_list_count.setText("0");
            viewHolder.item_message_list_count.setVisibility(View.GONE);
        }

        viewHolder.item_message_list_name.setText(conversation.getShowName());

        // Only text and custom elements set the preview. A text message shows its content and a
        // custom one shows a fixed label.
        int elemType = conversation.getLastMessage().getElemType();
        switch (elemType) {
            case V2TIMMessage.V2TIM_ELEM_TYPE_TEXT:
                viewHolder.item_message_list_last_message.setText(conversation.getLastMessage().getTextElem().getText());
                break;
            case V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM:
                viewHolder.item_message_list_last_message.setText("自定义消息");
                break;

        }

    }

    @Override
    public int getItemCount() {
        return conversations.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout item_message_list_layout;
        private RoundImageView item_message_list_img;
        private TextView item_message_list_count;
        private TextView item_message_list_time;
        private TextView item_message_list_name;
        private TextView item_message_list_last_message;
        private View item_message_list_line;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            item_message_list_layout = itemView.findViewById(R.id.item_message_list_layout);
            item_message_list_img = itemView.findViewById(R.id.item_message_list_img);
            item_message_list_count = itemView.findViewById(R.id.item_message_list_count);
            item_message_list_time = itemView.findViewById(R.id.item_message_list_time);
            item_message_list_name = itemView.findViewById(R.id.item_message_list_name);
            item_message_list_last_message = itemView.findViewById(R.id.item_message_list_last_message);
            item_message_list_line = itemView.findViewById(R.id.item_message_list_line);

        }

    }

}
