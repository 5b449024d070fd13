/*
 * Stand-in for the Tencent IM UI kit's MessageLayout: a plain vertical list of the conversation's
 * messages. Each item is the sender's name (the "avatar": a tap calls onUserIconClick) over a
 * bubble (a long press calls onMessageLongClick). A text message shows its text; a custom message
 * is handed to the IOnCustomMessageDrawListener when one is set, else shows "[自定义消息]".
 * Own messages sit on the right with the right bubble, the others' on the left.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.imsdk.StandInImStore;
import com.tencent.imsdk.TIMMessage;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.IOnCustomMessageDrawListener;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a child view for every message on each render and keeps no scrolling of its own, where
 * the kit's MessageLayout is a RecyclerView, so RecyclerView methods are not available on this
 * class.
 */
public class MessageLayout extends LinearLayout {

    public interface OnItemClickListener {
        void onMessageLongClick(View view, int position, MessageInfo messageInfo);

        void onUserIconClick(View view, int position, MessageInfo messageInfo);
    }

    private final List<MessageInfo> messages = new ArrayList<>();
    private Drawable rightBubble;
    private Drawable leftBubble;
    private IOnCustomMessageDrawListener customMessageDrawListener;
    private OnItemClickListener onItemClickListener;

    public MessageLayout(Context context) {
        this(context, null);
    }

    public MessageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setRightBubble(Drawable drawable) {
        rightBubble = drawable;
        render();
    }

    public void setLeftBubble(Drawable drawable) {
        leftBubble = drawable;
        render();
    }

    public void setOnCustomMessageDrawListener(IOnCustomMessageDrawListener listener) {
        customMessageDrawListener = listener;
        render();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** Stand-in plumbing: the messages to show, oldest first (ChatLayout sets them). */
    public void setMessages(List<MessageInfo> list) {
        messages.clear();
        if (list != null) {
            messages.addAll(list);
        }
        render();
    }

    private void render() {
        removeAllViews();
        for (int i = 0; i < messages.size(); i++) {
            addView(new Item(getContext(), i, messages.get(i)));
        }
    }

    private Drawable bubble(boolean self) {
        Drawable drawable = self ? rightBubble : leftBubble;
        if (drawable == null) {
            return null;
        }
        Drawable.ConstantState state = drawable.getConstantState();
        return state == null ? drawable : state.newDrawable(getResources());
    }

    /** One message: sender name over a bubble; also the group a custom message is drawn into. */
    private class Item extends LinearLayout implements ICustomMessageViewGroup {
        private final FrameLayout content;

        Item(Context context, final int position, final MessageInfo info) {
            super(context);
            setOrientation(VERTICAL);
            boolean self = info.isSelf();
            setGravity(self ? Gravity.END : Gravity.START);
            int pad = (int) (6 * getResources().getDisplayMetrics().density);
            setPadding(pad, pad, pad, pad);

            TIMMessage msg = info.getTIMMessage();
            String sender = msg == null ? null : msg.getSender();
            TextView name = new TextView(context);
            name.setText(sender == null ? "" : StandInImStore.displayName(sender));
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onUserIconClick(v, position, info);
                    }
                }
            });
            addView(name, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            content = new FrameLayout(context);
            content.setPadding(pad, pad, pad, pad);
            Drawable background = bubble(self);
            if (background != null) {
                content.setBackground(background);
            }
            content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onMessageLongClick(v, position, info);
                        return true;
                    }
                    return false;
                }
            });
            addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            if (info.getMsgType() == MessageInfo.MSG_TYPE_CUSTOM && customMessageDrawListener != null) {
                customMessageDrawListener.onDraw(this, info);
            } else {
                TextView text = new TextView(context);
                // Only text and custom messages have content here: any other element type, and a
                // custom message when no draw listener is set, falls back to the getExtra text, so
                // an image message shows an empty bubble rather than the kit's drawn image.
                text.setText(String.valueOf(info.getExtra()));
                content.addView(text);
            }
        }

        @Override
        public void addMessageItemView(View view) {
            removeAllViews();
            addView(view);
        }

        @Override
        public void addMessageContentView(View view) {
            content.addView(view);
        }
    }
}
