/*
 * Two feed directions, each carrying the lowercase text that getValue returns, such as "past" for
 * PAST.
 */
package com.brilatec.android.adbookfair.data;

public enum  FeedDirection {

    FUTURE("future"),
    PAST("past");

    private final String value;

    FeedDirection(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }



}
