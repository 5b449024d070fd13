/*
 * Stand-in for the Tencent IM UI kit's MessageInfo: a TIMMessage as the chat layout shows it.
 * The type follows the first element: MSG_TYPE_TEXT (0) or MSG_TYPE_CUSTOM.
 */
package com.tencent.qcloud.tim.uikit.modules.message;

import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

public class MessageInfo {
    public static final int MSG_TYPE_TEXT = 0;
    public static final int MSG_TYPE_CUSTOM = 128;
    private static final int MSG_TYPE_UNKNOWN = -1;

    private TIMMessage timMessage;

    public void setTIMMessage(TIMMessage timMessage) {
        this.timMessage = timMessage;
    }

    public TIMMessage getTIMMessage() {
        return timMessage;
    }

    public int getMsgType() {
        TIMElem elem = timMessage == null ? null : timMessage.getElement(0);
        if (elem instanceof TIMTextElem) {
            return MSG_TYPE_TEXT;
        }
        if (elem instanceof TIMCustomElem) {
            return MSG_TYPE_CUSTOM;
        }
        return MSG_TYPE_UNKNOWN;
    }

    /** True when the logged-in user sent the message. */
    public boolean isSelf() {
        return timMessage == null || timMessage.isSelf();
    }

    /** What the message shows as text: the text, or "[自定义消息]" for a custom message. */
    public Object getExtra() {
        TIMElem elem = timMessage == null ? null : timMessage.getElement(0);
        if (elem instanceof TIMTextElem) {
            return ((TIMTextElem) elem).getText();
        }
        return elem instanceof TIMCustomElem ? "[自定义消息]" : "";
    }
}
