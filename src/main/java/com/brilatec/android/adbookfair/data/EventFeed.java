/*
 * A NewsFeed entry that adds an EventApiV2 and an optional message to the id, user, type and
 * creation time passed up to NewsFeed.
 */
package com.brilatec.android.adbookfair.data;

public class EventFeed extends NewsFeed {

    private static final long serialVersionUID = 7845904610564165466L;
    private EventApiV2 event;
    private String msg;

    /**
     * With this constructor, msg stays null until setMsg is called.
     */
    public EventFeed(String id, User user, NewsFeedType type, EventApiV2 event, String createdAt){
        super(id, user, type, createdAt);
        this.event = event;
    }

    public EventFeed(String id, User user, NewsFeedType type, EventApiV2 event, String msg, String createdAt){
        super(id, user, type, createdAt);
        this.event = event;
        this.msg = msg;
    }


    public EventApiV2 getEvent() {
        return event;
    }

    public void setEvent(EventApiV2 event) {
        this.event = event;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
