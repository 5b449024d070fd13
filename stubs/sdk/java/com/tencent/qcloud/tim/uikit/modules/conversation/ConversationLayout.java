/*
 * Stand-in for the Tencent IM UI kit's ConversationLayout: a title bar (TextView) over the
 * ConversationListLayout in a ScrollView. After initDefault the list follows the store while the
 * layout is attached (new messages, logins, profile names).
 */
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.imsdk.StandInImStore;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

public class ConversationLayout extends LinearLayout {
    private final TextView titleBar;
    private final ConversationListLayout conversationList;
    private boolean initialized;

    private final Runnable storeListener = new Runnable() {
        @Override
        public void run() {
            if (initialized) {
                conversationList.refresh();
            }
        }
    };

    public ConversationLayout(Context context) {
        this(context, null);
    }

    public ConversationLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConversationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        titleBar = new TextView(context);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        titleBar.setPadding(pad, pad, pad, pad);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ScrollView scrollView = new ScrollView(context);
        conversationList = new ConversationListLayout(context);
        scrollView.addView(conversationList, new ScrollView.LayoutParams(ScrollView.LayoutParams.MATCH_PARENT, ScrollView.LayoutParams.WRAP_CONTENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** Shows the logged-in user's conversations. */
    public void initDefault() {
        initialized = true;
        titleBar.setText("会话");
        conversationList.refresh();
    }

    /**
     * Returns a plain TextView, where the kit's ConversationLayout returns its TitleBarLayout, so
     * only setText-style calls work on it.
     */
    public TextView getTitleBar() {
        return titleBar;
    }

    public ConversationListLayout getConversationList() {
        return conversationList;
    }

    /** Deletes the conversation (the user's side of it) and refreshes the list. */
    public void deleteConversation(int position, ConversationInfo conversation) {
        if (conversation == null) {
            return;
        }
        StandInImStore.deleteConversation(StandInImStore.getLoginUser(),
                conversation.isGroup() ? TIMConversationType.Group : TIMConversationType.C2C, conversation.getId());
        if (initialized) {
            conversationList.refresh();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        StandInImStore.addChangeListener(storeListener);
        storeListener.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        StandInImStore.removeChangeListener(storeListener);
        super.onDetachedFromWindow();
    }
}
