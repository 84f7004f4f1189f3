package com.brilatec.android.adbookfair.data;

/**
 * Feed post types of API v2. getValue is the type string of a post ("Post", "Poll", ...), also
 * sent in the types filter of the feed and as commentable_type of a comment.
 */
public enum PostTypeV2 {
    POST("Post"),
    POLL("Poll"),
    ANNOUNCEMENT("Announcement"),
    CHECKIN("CheckIn");

    private final String value;

    PostTypeV2(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
