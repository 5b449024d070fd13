/*
 * Stand-in for the Tencent IM UI kit's IOnCustomMessageDrawListener: MessageLayout calls onDraw
 * for every message whose first element is a TIMCustomElem.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

public interface IOnCustomMessageDrawListener {
    void onDraw(ICustomMessageViewGroup parent, MessageInfo info);
}
