/*
 * Two friend sources, each with an integer code and a display label such as "Facebook Friends". No
 * method looks a constant up from its code.
 */
package com.brilatec.android.adbookfair.data;

public enum FindFriendType {
    FACEBOOK(0, "Facebook Friends"),
    TWITTER(1, "Twitter Friends");

    private int val;
    private String display;

    FindFriendType(int val, String display) {
        this.val = val;
        this.display = display;
    }


    public int getVal() {
        return val;
    }

    public String getDisplay() {
        return display;
    }
}
