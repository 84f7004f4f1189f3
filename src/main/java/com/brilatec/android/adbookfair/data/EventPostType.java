/*
 * Lists feed entry kinds, each tied to the integer code that getVal returns.
 */
package com.brilatec.android.adbookfair.data;

public enum EventPostType {
    POST(0),
    ANNOUNCEMENT(1),
    CHECKIN(3),
    POLL(4);

    int val;

    EventPostType(int val) {

        this.val = val;
    }

    public int getVal() {
        return val;
    }

    /**
     * Codes skip 2, so fromVal(2), like any unknown code, returns null.
     */
    public static EventPostType fromVal(int val) {
        for (EventPostType e : EventPostType.values()) {
            if (val == e.getVal())
                return e;
        }
        return null;
    }

}
