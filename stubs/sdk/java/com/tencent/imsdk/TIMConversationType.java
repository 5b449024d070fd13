/* Stand-in for the Tencent IM SDK's TIMConversationType: the conversation kinds the app uses. */
package com.tencent.imsdk;

public enum TIMConversationType {
    C2C,
    Group
}
