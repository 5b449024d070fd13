/*
 * Stand-in only (no counterpart in the Tencent IM SDK): the in-memory "IM service" behind the
 * com.tencent.imsdk / .v2 / qcloud uikit stand-ins. It keeps, process-wide:
 *   - the SDK state (initialised, sdkAppId) and the logged-in user;
 *   - the conversations of every user, keyed by owner user, conversation type and peer, each with
 *     its messages (oldest first) and its unread count;
 *   - user profiles (the "Tag_Profile_IM_..." fields set by modifySelfProfile).
 * A C2C message from A to B is kept in A's conversation with B (read) and in B's conversation
 * with A (unread), so a driver-side account in the same process sees what the app sent.
 * Tests and driver-side calls can deliver a message with send(from, type, to, message) or, for
 * the logged-in user, with TIMConversation.receiveMessage. TUIKit.init resets everything (a new
 * process starts empty). Change listeners are called on the main looper.
 */
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StandInImStore {

    /** Error codes the stand-ins answer with. */
    public static final int ERR_SDK_NOT_INITIALIZED = 6013;
    public static final int ERR_NOT_LOGGED_IN = 6014;
    public static final int ERR_INVALID_PARAMETERS = 6017;

    public static final String PROFILE_NICK = "Tag_Profile_IM_Nick";
    public static final String PROFILE_FACE_URL = "Tag_Profile_IM_Image";

    /** One conversation as seen by its owner. */
    public static final class Entry {
        private final TIMConversationType type;
        private final String peer;
        private final List<TIMMessage> messages = new ArrayList<>();
        private int unread;
        private long lastSeq;

        Entry(TIMConversationType type, String peer) {
            this.type = type;
            this.peer = peer;
        }

        public TIMConversationType getType() {
            return type;
        }

        public String getPeer() {
            return peer;
        }

        public int getUnread() {
            return unread;
        }

        public TIMMessage getLastMessage() {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }

        private Entry copy() {
            Entry e = new Entry(type, peer);
            e.messages.addAll(messages);
            e.unread = unread;
            e.lastSeq = lastSeq;
            return e;
        }
    }

    private static final Object LOCK = new Object();
    private static final Map<String, Map<String, Entry>> CONVERSATIONS = new HashMap<>();
    private static final Map<String, Map<String, String>> PROFILES = new HashMap<>();
    private static final List<Runnable> LISTENERS = new ArrayList<>();
    private static boolean initialized;
    private static int sdkAppId;
    private static String loginUser;
    private static long seq;
    private static int generation;

    private StandInImStore() {
    }

    /** Called by TUIKit.init: a fresh, empty IM state for this process. */
    public static void reset(int appId) {
        synchronized (LOCK) {
            CONVERSATIONS.clear();
            PROFILES.clear();
            LISTENERS.clear();
            loginUser = null;
            seq = 0;
            sdkAppId = appId;
            initialized = true;
            generation++;
        }
    }

    /** Increases at every reset; UI singletons use it to know they belong to an old state. */
    public static int generation() {
        synchronized (LOCK) {
            return generation;
        }
    }

    public static boolean isInitialized() {
        synchronized (LOCK) {
            return initialized;
        }
    }

    public static int getSdkAppId() {
        synchronized (LOCK) {
            return sdkAppId;
        }
    }

    public static String getLoginUser() {
        synchronized (LOCK) {
            return loginUser;
        }
    }

    /** Sets (or clears with null) the logged-in user; TUIKit.login and TIMManager.logout use it. */
    public static void setLoginUser(String user) {
        synchronized (LOCK) {
            loginUser = user;
        }
        notifyChanged();
    }

    /**
     * Delivers a message from one user to another (C2C) or into a group conversation of the
     * sender. Sets the message's sender and time. The sender's copy is read, the receiver's is
     * unread.
     */
    public static void send(String from, TIMConversationType type, String to, TIMMessage message) {
        if (from == null || to == null || type == null || message == null) {
            throw new IllegalArgumentException("from, type, to and message are required");
        }
        synchronized (LOCK) {
            message.setSender(from);
            message.setTimestamp(System.currentTimeMillis() / 1000);
            add(from, type, to, message, false);
            if (type == TIMConversationType.C2C && !from.equals(to)) {
                add(to, type, from, message, true);
            }
        }
        notifyChanged();
    }

    private static void add(String owner, TIMConversationType type, String peer, TIMMessage message, boolean unread) {
        Entry entry = entry(owner, type, peer, true);
        entry.messages.add(message);
        entry.lastSeq = ++seq;
        if (unread) {
            entry.unread++;
        }
    }

    private static Entry entry(String owner, TIMConversationType type, String peer, boolean create) {
        Map<String, Entry> map = CONVERSATIONS.get(owner);
        if (map == null) {
            if (!create) {
                return null;
            }
            map = new LinkedHashMap<>();
            CONVERSATIONS.put(owner, map);
        }
        String key = type.name() + "/" + peer;
        Entry entry = map.get(key);
        if (entry == null && create) {
            entry = new Entry(type, peer);
            map.put(key, entry);
        }
        return entry;
    }

    /** The messages of one conversation, oldest first (a copy). */
    public static List<TIMMessage> messages(String owner, TIMConversationType type, String peer) {
        synchronized (LOCK) {
            Entry entry = owner == null ? null : entry(owner, type, peer, false);
            return entry == null ? new ArrayList<TIMMessage>() : new ArrayList<>(entry.messages);
        }
    }

    public static int unread(String owner, TIMConversationType type, String peer) {
        synchronized (LOCK) {
            Entry entry = owner == null ? null : entry(owner, type, peer, false);
            return entry == null ? 0 : entry.unread;
        }
    }

    public static int totalUnread(String owner) {
        synchronized (LOCK) {
            int total = 0;
            Map<String, Entry> map = owner == null ? null : CONVERSATIONS.get(owner);
            if (map != null) {
                for (Entry entry : map.values()) {
                    total += entry.unread;
                }
            }
            return total;
        }
    }

    public static void markRead(String owner, TIMConversationType type, String peer) {
        boolean changed = false;
        synchronized (LOCK) {
            Entry entry = owner == null ? null : entry(owner, type, peer, false);
            if (entry != null && entry.unread > 0) {
                entry.unread = 0;
                changed = true;
            }
        }
        if (changed) {
            notifyChanged();
        }
    }

    /** Conversations of a user that hold at least one message, latest activity first (copies). */
    public static List<Entry> conversations(String owner) {
        List<Entry> result = new ArrayList<>();
        synchronized (LOCK) {
            Map<String, Entry> map = owner == null ? null : CONVERSATIONS.get(owner);
            if (map != null) {
                for (Entry entry : map.values()) {
                    if (!entry.messages.isEmpty()) {
                        result.add(entry.copy());
                    }
                }
            }
        }
        Collections.sort(result, new Comparator<Entry>() {
            @Override
            public int compare(Entry a, Entry b) {
                return Long.compare(b.lastSeq, a.lastSeq);
            }
        });
        return result;
    }

    /** Removes a conversation (and its messages) from the owner's side only. */
    public static boolean deleteConversation(String owner, TIMConversationType type, String peer) {
        boolean removed = false;
        synchronized (LOCK) {
            Map<String, Entry> map = owner == null ? null : CONVERSATIONS.get(owner);
            if (map != null && type != null) {
                removed = map.remove(type.name() + "/" + peer) != null;
            }
        }
        if (removed) {
            notifyChanged();
        }
        return removed;
    }

    public static void putProfile(String user, Map<String, String> fields) {
        synchronized (LOCK) {
            Map<String, String> profile = PROFILES.get(user);
            if (profile == null) {
                profile = new HashMap<>();
                PROFILES.put(user, profile);
            }
            profile.putAll(fields);
        }
        notifyChanged();
    }

    /** The profile fields of a user, or null when the user never set any. */
    public static Map<String, String> profile(String user) {
        synchronized (LOCK) {
            Map<String, String> profile = PROFILES.get(user);
            return profile == null ? null : new HashMap<>(profile);
        }
    }

    /** Nickname when set, else the user id. */
    public static String displayName(String user) {
        Map<String, String> profile = profile(user);
        String nick = profile == null ? null : profile.get(PROFILE_NICK);
        return nick == null || nick.length() == 0 ? user : nick;
    }

    public static String faceUrl(String user) {
        Map<String, String> profile = profile(user);
        return profile == null ? null : profile.get(PROFILE_FACE_URL);
    }

    public static void addChangeListener(Runnable listener) {
        synchronized (LOCK) {
            if (!LISTENERS.contains(listener)) {
                LISTENERS.add(listener);
            }
        }
    }

    public static void removeChangeListener(Runnable listener) {
        synchronized (LOCK) {
            LISTENERS.remove(listener);
        }
    }

    private static void notifyChanged() {
        final List<Runnable> listeners;
        synchronized (LOCK) {
            listeners = new ArrayList<>(LISTENERS);
        }
        if (listeners.isEmpty()) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (Runnable listener : listeners) {
                    boolean registered;
                    synchronized (LOCK) {
                        registered = LISTENERS.contains(listener);
                    }
                    if (registered) {
                        listener.run();
                    }
                }
            }
        });
    }

    /** Runs the task on the main looper (every answer of the IM stand-ins goes through here). */
    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
