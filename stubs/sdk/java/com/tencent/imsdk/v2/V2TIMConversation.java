/* Stand-in for the Tencent IM SDK's V2TIMConversation: a snapshot of one kept conversation. */
package com.tencent.imsdk.v2;

public class V2TIMConversation {
    private final String showName;
    private final String faceUrl;
    private final int unreadCount;
    private final V2TIMMessage lastMessage;

    V2TIMConversation(String showName, String faceUrl, int unreadCount, V2TIMMessage lastMessage) {
        this.showName = showName;
        this.faceUrl = faceUrl;
        this.unreadCount = unreadCount;
        this.lastMessage = lastMessage;
    }

    /** The peer's nickname, or its id when it has none. */
    public String getShowName() {
        return showName;
    }

    /** The peer's face url, or null. */
    public String getFaceUrl() {
        return faceUrl;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public V2TIMMessage getLastMessage() {
        return lastMessage;
    }
}
