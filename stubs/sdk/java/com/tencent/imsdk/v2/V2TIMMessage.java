/* Stand-in for the Tencent IM SDK's V2TIMMessage: a V2 view of a kept TIMMessage (first element). */
package com.tencent.imsdk.v2;

import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

public class V2TIMMessage {
    private static final int V2TIM_ELEM_TYPE_NONE = 0;
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;

    private final TIMMessage message;

    V2TIMMessage(TIMMessage message) {
        this.message = message;
    }

    public int getElemType() {
        TIMElem elem = message.getElement(0);
        if (elem instanceof TIMTextElem) {
            return V2TIM_ELEM_TYPE_TEXT;
        }
        if (elem instanceof TIMCustomElem) {
            return V2TIM_ELEM_TYPE_CUSTOM;
        }
        return V2TIM_ELEM_TYPE_NONE;
    }

    /** The text element, or null when the message is not a text message. */
    public V2TIMTextElem getTextElem() {
        TIMElem elem = message.getElement(0);
        return elem instanceof TIMTextElem ? new V2TIMTextElem(((TIMTextElem) elem).getText()) : null;
    }
}
