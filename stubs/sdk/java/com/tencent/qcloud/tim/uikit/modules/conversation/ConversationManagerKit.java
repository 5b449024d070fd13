/*
 * Stand-in for the Tencent IM UI kit's ConversationManagerKit: tells the unread watchers the
 * logged-in user's total unread count (summed over the kept conversations), once when a watcher
 * is added and then whenever the total changes. Answers on the main looper.
 */
package com.tencent.qcloud.tim.uikit.modules.conversation;

import com.tencent.imsdk.StandInImStore;

import java.util.ArrayList;
import java.util.List;

public class ConversationManagerKit {

    public interface MessageUnreadWatcher {
        void updateUnread(int count);
    }

    private static ConversationManagerKit instance;
    private static int instanceGeneration;

    private final List<MessageUnreadWatcher> watchers = new ArrayList<>();
    private int lastTotal;

    private final Runnable storeListener = new Runnable() {
        @Override
        public void run() {
            int total = StandInImStore.totalUnread(StandInImStore.getLoginUser());
            if (total == lastTotal) {
                return;
            }
            lastTotal = total;
            for (MessageUnreadWatcher watcher : new ArrayList<>(watchers)) {
                watcher.updateUnread(total);
            }
        }
    };

    private ConversationManagerKit() {
        lastTotal = StandInImStore.totalUnread(StandInImStore.getLoginUser());
    }

    /** One instance per IM state: after TUIKit.init a new one (with no watchers) is made. */
    public static synchronized ConversationManagerKit getInstance() {
        int generation = StandInImStore.generation();
        if (instance == null || instanceGeneration != generation) {
            instance = new ConversationManagerKit();
            instanceGeneration = generation;
            StandInImStore.addChangeListener(instance.storeListener);
        }
        return instance;
    }

    public void addUnreadWatcher(final MessageUnreadWatcher watcher) {
        if (watcher == null || watchers.contains(watcher)) {
            return;
        }
        watchers.add(watcher);
        StandInImStore.post(new Runnable() {
            @Override
            public void run() {
                if (watchers.contains(watcher)) {
                    watcher.updateUnread(StandInImStore.totalUnread(StandInImStore.getLoginUser()));
                }
            }
        });
    }
}
