package com.brilatec.android.adbookfair.data;

import java.util.ArrayList;

/**
 * What the current user shares with another attendee: events both attend and friends in common.
 */
public class UserEventCard {
    /**
     * Nothing in this class sets either list, so readers must allow for null.
     */
    private ArrayList<EventApiV2> commonEventsList;
    private ArrayList<User> commonFriendsList;

    public ArrayList<EventApiV2> getCommonEventsList() {
        return commonEventsList;
    }

    public ArrayList<User> getCommonFriendsList() {
        return commonFriendsList;
    }
}
