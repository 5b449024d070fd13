/* Stand-in for the Tencent IM UI kit's ConversationInfo: one row of the conversation list. */
package com.tencent.qcloud.tim.uikit.modules.conversation.base;

public class ConversationInfo {
    private final String id;
    private final String title;
    private final boolean group;

    /** id: the peer's user id or the group id; title: the peer's nickname, else its id. */
    public ConversationInfo(String id, String title, boolean group) {
        this.id = id;
        this.title = title;
        this.group = group;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isGroup() {
        return group;
    }

    /** The stand-in has no pinning: never on top. */
    public boolean isTop() {
        return false;
    }
}
