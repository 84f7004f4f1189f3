/*
 * Holds one entry of an event feed as a serializable value object. The entry has an integer-coded
 * kind from EventPostType and can link to an author, an event and, for polls, an answer list. A
 * caller builds it through whichever of six constructors matches the data at hand, then fills the
 * image, session and postType fields through setters. No method computes or checks anything, so
 * each getter returns what was last stored, or null, 0 or false when nothing was. The constructor
 * marked for polls fills name, description, hitsCount and answers, while the other five fill
 * feedText instead.
 */
package com.brilatec.android.adbookfair.data;

import java.io.Serializable;
import java.util.ArrayList;

public class EventPostItem implements Serializable {

    /**
     * Fixed so that instances serialized earlier stay readable after compatible edits to the
     * class; changing the number makes reading old data throw InvalidClassException.
     */
    private static final long serialVersionUID = -2609199946010987329L;
    /**
     * Default serialization also writes owner, event and every element of answers, so those types
     * must be Serializable or writing the item throws NotSerializableException.
     */
    private User owner;
    private String feedText, time;
    /**
     * Package-private, like event below, so classes in this package can read or set it directly
     * without the accessors.
     */
    String _timestamp;
    private EventPostType feedType;
    EventApiV2 event;

    private String image;
    private String imageSmall, imageLarge;
    private String id, name, description;
    private String sessionId, sessionName;
    private int hitsCount;
    /**
     * No constructor sets this, so it stays false until setAnsweredByMe is called.
     */
    private boolean answeredByMe;
    /**
     * Holds the caller's own list rather than a copy, so changes made through the caller's
     * reference or through getAnswers show up here too.
     */
    private ArrayList<PollAnswer> answers;
    private PostType postType;


    public EventApiV2 getEvent() {
        return event;
    }

    public void setEvent(EventApiV2 event) {
        this.event = event;
    }

    /**
     * Leaves owner null, so code reading getOwner on items built here must handle that.
     */
    public EventPostItem(String id, String feedText, String time, EventPostType feedType) {
        this.id = id;
        this.feedText = feedText;
        this.time = time;
        this.feedType = feedType;
    }

    public EventPostItem(String id, User owner, String feedText, String time, String _timestamp, EventPostType feedType) {
        this.id = id;
        this.owner = owner;
        this.feedText = feedText;
        this.time = time;
        this._timestamp = _timestamp;
        this.feedType = feedType;
    }

    public EventPostItem(String id, User owner, String feedText, String time, EventPostType feedType) {
        this.id = id;
        this.owner = owner;
        this.feedText = feedText;
        this.time = time;
        this.feedType = feedType;
    }

    /**
     * Leaves feedType null, so a switch on getFeedType for such an item throws
     * NullPointerException.
     */
    public EventPostItem(String id, User owner, String feedText, String time) {
        this.id = id;
        this.owner = owner;
        this.feedText = feedText;
        this.time = time;
    }

    public EventPostItem(String eventPostID, User eventPostEventCreatorUser, String eventPostTexteventPostTexteventPostTexteventPostText, String eventPostTime, String _timestamp, EventPostType feedType, EventApiV2 event) {
        this.id = eventPostID;
        this.owner = eventPostEventCreatorUser;
        this.feedText = eventPostTexteventPostTexteventPostTexteventPostText;
        this.time = eventPostTime;
        this._timestamp = _timestamp;
        this.event = event;
        this.feedType = feedType;
    }

    //Constructor for creating poll objects
    public EventPostItem(String eventPostID, String name, String description, int hitsCount, String time, String _timestamp, ArrayList<PollAnswer> ans, EventPostType feedType) {
        // Owner and feedText stay null here, and feedType comes from the argument rather than
        // being forced to POLL.
        this.id = eventPostID;
        this.name = name;
        this.description = description;
        this.hitsCount = hitsCount;
        this.time = time;
        this._timestamp = _timestamp;
        this.answers = ans;
        this.feedType = feedType;
    }


    //getters and setters
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getHitsCount() {
        return hitsCount;
    }


    public ArrayList<PollAnswer> getAnswers() {
        return answers;
    }

    public boolean isAnsweredByMe() {
        return answeredByMe;
    }

    public void setAnsweredByMe(boolean answeredByMe) {
        this.answeredByMe = answeredByMe;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFeedText() {
        return feedText;
    }

    public void setFeedText(String feedText) {
        this.feedText = feedText;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String get_timestamp() {
        return _timestamp;
    }

    public void set_timestamp(String _timestamp) {
        this._timestamp = _timestamp;
    }


    public PostType getPostType() {
        return postType;
    }

    public void setPostType(PostType postType) {
        this.postType = postType;
    }

    public User getOwner() {
        return owner;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }

    public EventPostType getFeedType() {
        return feedType;
    }

    public void setFeedType(EventPostType feedType) {
        this.feedType = feedType;
    }

    public String getImageSmall() {
        return imageSmall;
    }

    public void setImageSmall(String imageSmall) {
        this.imageSmall = imageSmall;
    }

    public String getImageLarge() {
        return imageLarge;
    }

    public void setImageLarge(String imageLarge) {
        this.imageLarge = imageLarge;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionName() {
        return sessionName;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }
}
