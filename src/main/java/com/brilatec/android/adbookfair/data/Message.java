/*
 * Holds one chat message as a mutable value object. Text, type, timestamp and sender are fixed at
 * construction, while read receipts, the event link, the acknowledgement id and the delivery flags
 * are filled in later through setters. The class is Serializable, but the resend Handler and
 * Runnable are transient, so a deserialized copy has no pending resend.
 */
package com.brilatec.android.adbookfair.data;

import android.os.Handler;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A chat message. ackGuid ties a message sent over the socket to the server's acknowledgement;
 * timer and callback hold the pending resend of an unacknowledged message.
 */
public class Message implements Serializable {
    private static final long serialVersionUID = -3263393151342153626L;
    private String id;
    private String text;
    private int type;
    private String timestamp;
    private String senderId;
    /**
     * Null until setReadBy is called, because neither constructor sets it.
     */
    private ArrayList<String> readBy;
    private String eventId;
    private String eventName;
    private String ackGuid;
    /**
     * sent, delivered and retry start as false, since no constructor sets them.
     */
    private boolean sent;
    private boolean delivered;
    private boolean retry;
    /**
     * Transient fields are skipped by Java serialization, so timer and callback come back null
     * after a round trip.
     */
    private transient Handler timer;
    private transient Runnable callback;

    /**
     * Delegates to the four-argument constructor and then sets id. A message built with that
     * constructor keeps a null id.
     */
    public Message(String id, String text, int type, String timestamp, String senderId) {
        this(text, type, timestamp, senderId);
        this.id = id;
    }

    public Message(String text, int type, String timestamp, String senderId) {
        this.text = text;
        this.type = type;
        this.timestamp = timestamp;
        this.senderId = senderId;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSenderId() {
        return senderId;
    }

    public ArrayList<String> getReadBy() {
        return readBy;
    }

    public void setReadBy(ArrayList<String> readBy) {
        this.readBy = readBy;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getAckGuid() {
        return ackGuid;
    }

    public void setAckGuid(String ackGuid) {
        this.ackGuid = ackGuid;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public boolean isDelivered() {
        return delivered;
    }

    public void setDelivered(boolean delivered) {
        this.delivered = delivered;
    }

    public boolean isRetry() {
        return retry;
    }

    public void setRetry(boolean retry) {
        this.retry = retry;
    }

    /**
     * Returns null when no timer was set, or when the message was deserialized.
     */
    public Handler getTimer() {
        return timer;
    }

    public void setTimer(Handler timer) {
        this.timer = timer;
    }

    public Runnable getCallback() {
        return callback;
    }

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }
}
