package com.brilatec.android.adbookfair.data;

import java.io.Serializable;

/**
 * One option of a poll: its share of the votes and whether the current user chose it.
 */
public class PollOption implements Serializable {
    private String id;
    private String name;
    /**
     * A whole number as sent by the server, so it has no fractional part.
     */
    private int percentage;
    /**
     * A missing is_chosen key reads as false.
     */
    private boolean is_chosen;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPercentage() {
        return percentage;
    }

    public boolean isChosen() {
        return is_chosen;
    }
}
