/*
 * Stand-in for the Tencent IM SDK's TIMManager: login state, conversations and logout over the
 * in-memory StandInImStore. Login itself is TUIKit.login.
 */
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMManager {
    /** getLoginStatus values: logged in, logged out (the app compares with 3). */
    private static final int STATUS_LOGINED = 1;
    private static final int STATUS_LOGOUT = 3;

    private static final TIMManager INSTANCE = new TIMManager();

    private TIMManager() {
    }

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public int getLoginStatus() {
        return StandInImStore.getLoginUser() == null ? STATUS_LOGOUT : STATUS_LOGINED;
    }

    /** The logged-in user id, or "" when logged out. */
    public String getLoginUser() {
        String user = StandInImStore.getLoginUser();
        return user == null ? "" : user;
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(StandInImStore.getLoginUser(), type, peer);
    }

    /** The logged-in user's conversations that hold messages, latest first. */
    public List<TIMConversation> getConversationList() {
        String owner = StandInImStore.getLoginUser();
        List<TIMConversation> list = new ArrayList<>();
        for (StandInImStore.Entry entry : StandInImStore.conversations(owner)) {
            list.add(new TIMConversation(owner, entry.getType(), entry.getPeer()));
        }
        return list;
    }

    public void logout(final TIMCallBack callBack) {
        final boolean wasLoggedIn = StandInImStore.getLoginUser() != null;
        if (wasLoggedIn) {
            StandInImStore.setLoginUser(null);
        }
        if (callBack == null) {
            return;
        }
        StandInImStore.post(new Runnable() {
            @Override
            public void run() {
                if (wasLoggedIn) {
                    callBack.onSuccess();
                } else {
                    callBack.onError(StandInImStore.ERR_NOT_LOGGED_IN, "not logged in");
                }
            }
        });
    }
}
