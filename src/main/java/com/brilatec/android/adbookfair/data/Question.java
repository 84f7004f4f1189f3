/*
 * Holds one session Q&A question, filled from JSON because it has no constructor. Only status,
 * votes_count and is_voted have setters, so these three are the only fields that can change
 * locally after loading.
 */
package com.brilatec.android.adbookfair.data;

import com.brilatec.android.adbookfair.util.ServerDateFormatV2;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

/**
 * A question asked in a session's Q&A (a discussion), with its votes and status.
 */
public class Question implements Serializable {
    private String id;
    private String description;
    private UserV2 author;
    private String status;
    /**
     * votes_count and is_voted have separate setters and are not kept in step automatically.
     */
    private int votes_count;
    private boolean is_voted;
    private String created_at;
    /**
     * The time is held as a raw string, in created_at_timestamp and again in created_at. Only
     * created_at is parsed, by getCreatedDate.
     */
    private String created_at_timestamp;
    private String deleted_at;

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public UserV2 getAuthor() {
        return author;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getVotes_count() {
        return votes_count;
    }

    public void setVotes_count(int votes_count) {
        this.votes_count = votes_count;
    }

    public boolean is_voted() {
        return is_voted;
    }

    public void setIs_voted(boolean is_voted) {
        this.is_voted = is_voted;
    }

    public String getCreated_at_timestamp() {
        return created_at_timestamp;
    }

    public String getDeleted_at() {
        return deleted_at;
    }

    /**
     * created_at parsed; null when it is missing or does not parse.
     */
    public Date getCreatedDate() {
        try {
            // A new formatter is built on each call. The broad catch turns both a null created_at
            // and a parse failure into a null result.
            return new ServerDateFormatV2(Locale.ENGLISH).parse(created_at);
        } catch (Exception e) {
            return null;
        }
    }
}
