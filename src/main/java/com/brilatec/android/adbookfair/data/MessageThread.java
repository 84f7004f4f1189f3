/*
 * Describes one conversation. Its id, creation time, message list and participant list are fixed
 * at construction. The last-event fields, the last-message time and the unread count are updated
 * afterwards through setters.
 */
package com.brilatec.android.adbookfair.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A conversation: its participants, its messages, the event it last happened in and how many
 * messages the current user has not read.
 */
public class MessageThread implements Serializable {
    private static final long serialVersionUID = 2207385960386520174L;
    private String id;
    private String createdAt;
    /**
     * Both lists are stored as the given references. Changes the caller makes to them later show
     * up through the getters.
     */
    private ArrayList<Message> messages;
    private ArrayList<User> participants;
    /**
     * lastEventId, lastEventName and lastMessageAt stay null until their setters run, because the
     * constructor does not set them.
     */
    private String lastEventId;
    private String lastEventName;
    private String lastMessageAt;
    /**
     * Defaults to 0 until setUnreadMessagesCount is called.
     */
    private int unreadMessagesCount;

    public MessageThread(String id, String createdAt, ArrayList<Message> messages, ArrayList<User> participants) {
        this.id = id;
        this.createdAt = createdAt;
        this.messages = messages;
        this.participants = participants;
    }

    public String getId() {
        return id;
    }

    public ArrayList<Message> getMessages() {
        return messages;
    }

    public ArrayList<User> getParticipants() {
        return participants;
    }

    public String getLastEventId() {
        return lastEventId;
    }

    public void setLastEventId(String lastEventId) {
        this.lastEventId = lastEventId;
    }

    public String getLastEventName() {
        return lastEventName;
    }

    public void setLastEventName(String lastEventName) {
        this.lastEventName = lastEventName;
    }

    public String getLastMessageAt() {
        return lastMessageAt;
    }

    public void setLastMessageAt(String lastMessageAt) {
        this.lastMessageAt = lastMessageAt;
    }

    public int getUnreadMessagesCount() {
        return unreadMessagesCount;
    }

    public void setUnreadMessagesCount(int unreadMessagesCount) {
        this.unreadMessagesCount = unreadMessagesCount;
    }
}
