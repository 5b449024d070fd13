/*
 * Stand-in for the Tencent IM SDK's TIMMessage: an ordered list of elements plus the sender and
 * the time (seconds) that StandInImStore sets when the message is sent or delivered.
 */
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private final List<TIMElem> elements = new ArrayList<>();
    private String sender;
    private long timestamp;

    public void addElement(TIMElem elem) {
        if (elem != null) {
            elements.add(elem);
        }
    }

    /** The element at index i, or null when there is none. */
    public TIMElem getElement(int i) {
        return i >= 0 && i < elements.size() ? elements.get(i) : null;
    }

    public int getElementCount() {
        return elements.size();
    }

    /** Seconds since the epoch at sending; 0 while not sent. */
    public long timestamp() {
        return timestamp;
    }

    /** The sender's user id; null while not sent. */
    public String getSender() {
        return sender;
    }

    /** True when the logged-in user sent it (or it is not sent yet). */
    public boolean isSelf() {
        return sender == null || sender.equals(StandInImStore.getLoginUser());
    }

    void setSender(String sender) {
        this.sender = sender;
    }

    void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
