package com.brilatec.android.adbookfair.data;

/**
 * What a feed post belongs to: the event itself or one of its sessions. getValue is the
 * postable_type the feed API takes and returns.
 */
public enum PostableType {
    EVENT("Event"),
    /**
     * A session is sent as "AgendaSession", the same string RatableType uses.
     */
    SESSION("AgendaSession");

    private final String value;

    PostableType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
