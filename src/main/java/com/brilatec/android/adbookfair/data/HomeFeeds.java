/*
 * Serializable home-feed entry carrying a NewsFeedType and a timestamp kept as text.
 */
package com.brilatec.android.adbookfair.data;

import java.io.Serializable;

public class HomeFeeds implements Serializable {
    private static final long serialVersionUID = 7300599209225242889L;
    private String timestamp;
    private NewsFeedType type;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Leaves both fields null. The other constructor sets only type, so timestamp needs
     * setTimestamp either way.
     */
    public HomeFeeds() {
    }

    public HomeFeeds(NewsFeedType type) {
        this.type = type;
    }


    public NewsFeedType getType() {
        return type;
    }

    public void setType(NewsFeedType type) {
        this.type = type;
    }
}
