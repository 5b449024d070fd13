/*
 * Stand-in for the Tencent IM UI kit's GroupChatManagerKit: the app only makes sure it exists;
 * group messages go through the same in-memory store as C2C ones (see StandInImStore).
 */
package com.tencent.qcloud.tim.uikit.modules.chat;

public class GroupChatManagerKit {
    private static final GroupChatManagerKit INSTANCE = new GroupChatManagerKit();

    private GroupChatManagerKit() {
    }

    public static GroupChatManagerKit getInstance() {
        return INSTANCE;
    }
}
