/*
 * Stand-in for the Tencent IM SDK's V2TIMConversationManager: pages over the logged-in user's
 * kept conversations (latest first); nextSeq is the index of the first conversation of a page.
 */
package com.tencent.imsdk.v2;

import com.tencent.imsdk.StandInImStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows here are bare TextViews built in code with 10dp padding, whereas the kit's adapter inflates
 * its own item layout.
 */
public class V2TIMConversationManager {

    V2TIMConversationManager() {
    }

    public void getConversationList(long nextSeq, int count, final V2TIMValueCallback<V2TIMConversationResult> callback) {
        String owner = StandInImStore.getLoginUser();
        final int code;
        V2TIMConversationResult result = null;
        if (owner == null) {
            code = StandInImStore.ERR_NOT_LOGGED_IN;
        } else if (nextSeq < 0 || count <= 0) {
            code = StandInImStore.ERR_INVALID_PARAMETERS;
        } else {
            List<StandInImStore.Entry> all = StandInImStore.conversations(owner);
            int from = (int) Math.min(nextSeq, all.size());
            int to = Math.min(from + count, all.size());
            List<V2TIMConversation> page = new ArrayList<>();
            for (StandInImStore.Entry entry : all.subList(from, to)) {
                String peer = entry.getPeer();
                page.add(new V2TIMConversation(StandInImStore.displayName(peer), StandInImStore.faceUrl(peer),
                        entry.getUnread(), new V2TIMMessage(entry.getLastMessage())));
            }
            // The nextSeq handed back is the end index of this page, so passing it back continues
            // the listing; in the SDK the seq is a cursor that callers only pass back.
            result = new V2TIMConversationResult(page, to, to >= all.size());
            code = 0;
        }
        if (callback == null) {
            return;
        }
        final V2TIMConversationResult answer = result;
        StandInImStore.post(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    callback.onSuccess(answer);
                } else {
                    callback.onError(code, code == StandInImStore.ERR_NOT_LOGGED_IN ? "not logged in" : "invalid paging");
                }
            }
        });
    }
}
