/*
 * Stand-in for the Tencent IM UI kit's chat manager (ChatLayout.getChatManager()): sends a
 * MessageInfo through the TIMConversation of the chat the layout is bound to.
 */
package com.tencent.qcloud.tim.uikit.modules.chat;

import com.tencent.imsdk.StandInImStore;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

/**
 * One concrete class serves both C2C and group chats, going by the bound ChatInfo's type. The
 * kit's ChatManagerKit is abstract, with per-type subclasses, and this stub's GroupChatManagerKit
 * does not extend it.
 */
public class ChatManagerKit {
    private static final String MODULE = "ChatManagerKit";

    private ChatInfo chatInfo;

    ChatManagerKit() {
    }

    void setChatInfo(ChatInfo chatInfo) {
        this.chatInfo = chatInfo;
    }

    /** retry is accepted for the kit's signature; a failed send is not retried. */
    public void sendMessage(final MessageInfo message, boolean retry, final IUIKitCallBack callBack) {
        if (chatInfo == null || chatInfo.getId() == null || message == null || message.getTIMMessage() == null) {
            if (callBack != null) {
                StandInImStore.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onError(MODULE, StandInImStore.ERR_INVALID_PARAMETERS, "no chat bound or empty message");
                    }
                });
            }
            return;
        }
        TIMManager.getInstance().getConversation(chatInfo.getType(), chatInfo.getId())
                .sendMessage(message.getTIMMessage(), new TIMValueCallBack<TIMMessage>() {
                    @Override
                    public void onError(int code, String desc) {
                        if (callBack != null) {
                            callBack.onError(MODULE, code, desc);
                        }
                    }

                    @Override
                    public void onSuccess(TIMMessage timMessage) {
                        if (callBack != null) {
                            callBack.onSuccess(message);
                        }
                    }
                });
    }
}
