/*
 * Stand-in for the Tencent IM SDK's TIMConversation: a handle on one conversation of the user
 * that was logged in when it was obtained; the messages live in StandInImStore.
 * receiveMessage is a stand-in-only member (see there).
 */
package com.tencent.imsdk;

public class TIMConversation {
    private final String owner;
    private final TIMConversationType type;
    private final String peer;

    TIMConversation(String owner, TIMConversationType type, String peer) {
        this.owner = owner;
        this.type = type;
        this.peer = peer;
    }

    public String getPeer() {
        return peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    /** Keeps the message in this conversation (and, for C2C, delivers it to the peer). */
    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> callBack) {
        final int code;
        final String desc;
        if (owner == null || !owner.equals(StandInImStore.getLoginUser())) {
            code = StandInImStore.ERR_NOT_LOGGED_IN;
            desc = "not logged in";
        } else if (msg == null || msg.getElementCount() == 0 || type == null || peer == null || peer.length() == 0) {
            code = StandInImStore.ERR_INVALID_PARAMETERS;
            desc = "empty message or peer";
        } else {
            StandInImStore.send(owner, type, peer, msg);
            code = 0;
            desc = null;
        }
        if (callBack == null) {
            return;
        }
        StandInImStore.post(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    callBack.onSuccess(msg);
                } else {
                    callBack.onError(code, desc);
                }
            }
        });
    }

    /**
     * Stand-in only: the peer sends msg to the user owning this conversation (e.g. a driver
     * answering). The message is kept unread and the unread watchers are told.
     */
    public void receiveMessage(TIMMessage msg) {
        if (owner == null) {
            throw new IllegalStateException("no IM user was logged in when this conversation was obtained");
        }
        if (type == null || peer == null || msg == null || msg.getElementCount() == 0) {
            throw new IllegalArgumentException("type, peer and a message with elements are required");
        }
        StandInImStore.send(peer, type, owner, msg);
    }
}
