/*
 * Stand-in for the Tencent IM UI kit's ICustomMessageViewGroup: the place a custom message is
 * drawn into. addMessageContentView puts a view inside the message bubble (sender name and bubble
 * kept); addMessageItemView replaces the whole item with the view.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.view.View;

public interface ICustomMessageViewGroup {
    void addMessageItemView(View view);

    void addMessageContentView(View view);
}
