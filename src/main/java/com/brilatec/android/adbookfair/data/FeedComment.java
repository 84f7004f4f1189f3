/*
 * A feed comment as received: id, text, the commenting user and its creation time in two string
 * forms.
 */
package com.brilatec.android.adbookfair.data;

/**
 * A comment on a post or poll, with its author.
 */
public class FeedComment {
    private String id;
    private String text;
    private UserV2 commenter;
    /**
     * Creation time as a formatted string.
     */
    private String created_at;
    /**
     * The same moment kept as a timestamp string; it is not parsed here.
     */
    private String created_at_timestamp;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public UserV2 getCommenter() {
        return commenter;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getCreated_at_timestamp() {
        return created_at_timestamp;
    }
}
