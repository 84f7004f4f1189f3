package com.brilatec.android.adbookfair.data;

/**
 * An entry of a user's news feed: who did it and when.
 */
public class NewsFeed extends HomeFeeds {
    private static final long serialVersionUID = -1945716533212367201L;
    private String id;
    private User user;
    private String createdAt;

    /**
     * type goes to the HomeFeeds constructor. This class holds only the id, the user and the time.
     */
    public NewsFeed(String id, User user, NewsFeedType type, String createdAt) {
        super(type);
        this.id = id;
        this.user = user;
        this.createdAt = createdAt;
    }
}
