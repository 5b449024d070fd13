/*
 * Stand-in for the Tencent IM UI kit's InputLayout: a text field with a send button, and a "+"
 * button that opens the "more" panel listing the added InputMoreActionUnits (icon over title; a
 * tap runs the unit's listener). The send button hands a text message to the MessageHandler.
 * The stand-in offers no file sending, so disableSendFileAction only records the wish.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore.InputMoreActionUnit;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

/**
 * Only a text row and the more panel exist here. The kit's voice and emoji inputs are absent, so
 * typed text and added action units are the only ways to act from this layout.
 */
public class InputLayout extends LinearLayout {

    /** Stand-in plumbing: receives the messages typed in this layout. */
    public interface MessageHandler {
        void sendMessage(MessageInfo msg);
    }

    private final EditText input;
    private final LinearLayout morePanel;
    private MessageHandler messageHandler;
    private boolean sendFileDisabled;

    public InputLayout(Context context) {
        this(context, null);
    }

    public InputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        input = new EditText(context);
        row.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        Button more = new Button(context);
        more.setText("+");
        row.addView(more, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        Button send = new Button(context);
        send.setText("发送");
        row.addView(send, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        morePanel = new LinearLayout(context);
        morePanel.setOrientation(HORIZONTAL);
        morePanel.setVisibility(GONE);
        addView(morePanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                morePanel.setVisibility(morePanel.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (text.trim().length() == 0 || messageHandler == null) {
                    return;
                }
                TIMTextElem elem = new TIMTextElem();
                elem.setText(text);
                TIMMessage message = new TIMMessage();
                message.addElement(elem);
                MessageInfo info = new MessageInfo();
                info.setTIMMessage(message);
                input.setText("");
                messageHandler.sendMessage(info);
            }
        });
    }

    public void disableSendFileAction(boolean disable) {
        sendFileDisabled = disable;
    }

    public void addAction(final InputMoreActionUnit action) {
        TextView item = new TextView(getContext());
        if (action.getTitleId() != 0) {
            item.setText(action.getTitleId());
        }
        if (action.getIconResId() != 0) {
            item.setCompoundDrawablesWithIntrinsicBounds(0, action.getIconResId(), 0, 0);
        }
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        item.setPadding(pad, pad, pad, pad);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                morePanel.setVisibility(GONE);
                if (action.getOnClickListener() != null) {
                    action.getOnClickListener().onClick(v);
                }
            }
        });
        morePanel.addView(item);
    }

    /** Stand-in plumbing: who sends what is typed here. */
    public void setMessageHandler(MessageHandler handler) {
        messageHandler = handler;
    }
}
