/*
 * Stand-in for the Tencent IM UI kit's ChatLayout: a plain vertical layout with a title bar
 * (a TextView showing the chat name), the conversation's kept messages (MessageLayout in a
 * ScrollView) and an InputLayout whose typed text is sent through the conversation. Shown
 * messages are marked read; while attached it follows changes of the store (new messages).
 */
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.imsdk.StandInImStore;
import com.tencent.imsdk.TIMMessage;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.List;

public class ChatLayout extends LinearLayout {
    private final TextView titleBar;
    private final ScrollView scrollView;
    private final MessageLayout messageLayout;
    private final InputLayout inputLayout;
    private final ChatManagerKit chatManager = new ChatManagerKit();
    private ChatInfo chatInfo;
    /** The messages on screen, to skip redrawing when nothing changed. */
    private List<TIMMessage> shown;

    private final Runnable storeListener = new Runnable() {
        @Override
        public void run() {
            loadMessages();
        }
    };

    public ChatLayout(Context context) {
        this(context, null);
    }

    public ChatLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        titleBar = new TextView(context);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        titleBar.setPadding(pad, pad, pad, pad);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        scrollView = new ScrollView(context);
        messageLayout = new MessageLayout(context);
        scrollView.addView(messageLayout, new ScrollView.LayoutParams(ScrollView.LayoutParams.MATCH_PARENT, ScrollView.LayoutParams.WRAP_CONTENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        inputLayout = new InputLayout(context);
        addView(inputLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Sets up the default panel: typed text is sent to the bound chat. */
    public void initDefault() {
        // Here initDefault only shows the title bar and routes typed text to the chat manager with
        // no callback, so a failed send goes unreported.
        titleBar.setVisibility(VISIBLE);
        inputLayout.setMessageHandler(new InputLayout.MessageHandler() {
            @Override
            public void sendMessage(MessageInfo msg) {
                chatManager.sendMessage(msg, false, null);
            }
        });
    }

    /** Binds the layout to a conversation and shows its kept messages. */
    public void setChatInfo(ChatInfo chatInfo) {
        this.chatInfo = chatInfo;
        chatManager.setChatInfo(chatInfo);
        titleBar.setText(chatInfo == null || chatInfo.getChatName() == null ? "" : chatInfo.getChatName());
        loadMessages();
    }

    /**
     * This returns a plain TextView, whereas the kit's ChatLayout returns its TitleBarLayout, so
     * title-bar calls other than setting text do not carry over.
     */
    public TextView getTitleBar() {
        return titleBar;
    }

    public MessageLayout getMessageLayout() {
        return messageLayout;
    }

    public InputLayout getInputLayout() {
        return inputLayout;
    }

    public ChatManagerKit getChatManager() {
        return chatManager;
    }

    private void loadMessages() {
        List<TIMMessage> messages = new ArrayList<>();
        String owner = StandInImStore.getLoginUser();
        if (chatInfo != null && chatInfo.getId() != null && owner != null) {
            messages = StandInImStore.messages(owner, chatInfo.getType(), chatInfo.getId());
            StandInImStore.markRead(owner, chatInfo.getType(), chatInfo.getId());
        }
        if (messages.equals(shown)) {
            return;
        }
        shown = messages;
        List<MessageInfo> infos = new ArrayList<>();
        for (TIMMessage message : messages) {
            MessageInfo info = new MessageInfo();
            info.setTIMMessage(message);
            infos.add(info);
        }
        messageLayout.setMessages(infos);
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        StandInImStore.addChangeListener(storeListener);
        loadMessages();
    }

    @Override
    protected void onDetachedFromWindow() {
        StandInImStore.removeChangeListener(storeListener);
        super.onDetachedFromWindow();
    }
}
