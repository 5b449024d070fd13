/*
 * Stand-in for the Tencent IM UI kit's ConversationListLayout: a plain vertical list of the
 * logged-in user's conversations (latest first). Each row shows the title with the unread count
 * and a preview of the last message; tap and long press call the listeners.
 */
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.imsdk.StandInImStore;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

/**
 * A LinearLayout rebuilt in full by refresh, where the kit's ConversationListLayout is a
 * RecyclerView; rows carry no avatar or time, and no conversation is pinned to the top.
 */
public class ConversationListLayout extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(View view, int position, ConversationInfo messageInfo);
    }

    public interface OnItemLongClickListener {
        void OnItemLongClick(View view, int position, ConversationInfo messageInfo);
    }

    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public ConversationListLayout(Context context) {
        this(context, null);
    }

    public ConversationListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    /** Rebuilds the rows from the store. */
    void refresh() {
        removeAllViews();
        int position = 0;
        for (StandInImStore.Entry entry : StandInImStore.conversations(StandInImStore.getLoginUser())) {
            String peer = entry.getPeer();
            ConversationInfo info = new ConversationInfo(peer, StandInImStore.displayName(peer),
                    entry.getType() == TIMConversationType.Group);
            MessageInfo last = new MessageInfo();
            last.setTIMMessage(entry.getLastMessage());
            addView(row(position++, info, entry.getUnread(), String.valueOf(last.getExtra())));
        }
    }

    private View row(final int position, final ConversationInfo info, int unread, String preview) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(VERTICAL);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(getContext());
        // The unread count is appended to the title as "Name (3)" for three unread messages,
        // instead of the kit's separate unread badge.
        title.setText(unread > 0 ? info.getTitle() + " (" + unread + ")" : info.getTitle());
        row.addView(title);
        TextView last = new TextView(getContext());
        last.setText(preview);
        row.addView(last);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position, info);
                }
            }
        });
        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClickListener == null) {
                    return false;
                }
                onItemLongClickListener.OnItemLongClick(v, position, info);
                return true;
            }
        });
        return row;
    }
}
