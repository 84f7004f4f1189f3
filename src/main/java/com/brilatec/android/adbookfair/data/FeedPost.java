/*
 * Holds one feed post: its author, the item it is posted on, its text body or poll question and
 * options, its images, and its hit, comment and reaction counts. Every field is read through a
 * getter. Only total_comments and reactions can be replaced, so those two can change after the
 * post is built while the rest keep what was stored.
 */
package com.brilatec.android.adbookfair.data;

import io.realm.RealmList;

import java.util.ArrayList;

public class FeedPost {

    private String id;

    private UserV2 author;

    private String postable_type;

    private String postable_name;

    private String postable_id;

    private String type;

    private String created_at;

    private String created_at_timestamp;

    private String question;

    private String description;

    private ArrayList<PollOption> options;

    private String body;

    /**
     * A RealmList held outside a Realm object is unmanaged and behaves as an ordinary list.
     */
    private RealmList<Avatar> images;

    private int total_hits;

    private int total_comments;

    /**
     * setReactions stores the caller's list itself rather than a copy.
     */
    private ArrayList<FeedReaction> reactions;


    public void setTotal_comments(int total_comments) {
        this.total_comments = total_comments;
    }

    public void setReactions(ArrayList<FeedReaction> reactions) {
        this.reactions = reactions;
    }

    public int getTotal_comments() {
        return total_comments;
    }

    public String getId() {
        return id;
    }

    public UserV2 getAuthor() {
        return author;
    }

    public String getPostable_type() {
        return postable_type;
    }

    public String getPostable_name() {
        return postable_name;
    }

    public String getPostable_id() {
        return postable_id;
    }

    public String getType() {
        return type;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getCreated_at_timestamp() {
        return created_at_timestamp;
    }

    public String getBody() {
        return body;
    }

    public RealmList<Avatar> getImages() {
        return images;
    }

    /**
     * Returns total_hits under a different name.
     */
    public int getHitsCount() {
        return total_hits;
    }

    public String getQuestion() {
        return question;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<PollOption> getOptions() {
        return options;
    }

    public ArrayList<FeedReaction> getReactions() {
        return reactions;
    }
}
