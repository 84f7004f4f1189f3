package com.brilatec.android.adbookfair.data;

/**
 * Kinds of entry in a user's news feed, one per activity type the user feed returns.
 */
public enum NewsFeedType {
    /**
     * Adding or reordering constants changes their ordinal() values.
     */
    FOLLOW_USER,
    ATTEND_EVENT,
    SHARE_EVENT,
    CHECKIN,
    CREATE_EVENT
}
