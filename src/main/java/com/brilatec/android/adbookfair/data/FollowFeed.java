package com.brilatec.android.adbookfair.data;

import java.util.ArrayList;

/**
 * News feed entry for a user following others; follows are the users followed.
 */
public class FollowFeed extends NewsFeed {
    /**
     * A fixed serialVersionUID keeps serialized feeds readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 3304861342719473544L;
    /**
     * Serializing this feed also serializes the followed users in the list.
     */
    private ArrayList<User> follows;

    public FollowFeed(String id, User user, NewsFeedType type, ArrayList<User> follows, String createdAt) {
        super(id, user, type, createdAt);
        this.follows = follows;
    }
}
