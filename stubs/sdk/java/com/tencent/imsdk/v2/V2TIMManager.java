/* Stand-in for the Tencent IM SDK's V2TIMManager: access to the conversation manager. */
package com.tencent.imsdk.v2;

public class V2TIMManager {
    private static final V2TIMConversationManager CONVERSATION_MANAGER = new V2TIMConversationManager();

    private V2TIMManager() {
    }

    public static V2TIMConversationManager getConversationManager() {
        return CONVERSATION_MANAGER;
    }
}
