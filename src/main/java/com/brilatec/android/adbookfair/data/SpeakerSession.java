package com.brilatec.android.adbookfair.data;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Id of a session a speaker talks in, kept in the speaker's sessionIds list so speakers can be
 * queried by session ("sessionIds.id").
 */
public class SpeakerSession extends RealmObject {
    /**
     * This is the session id and the primary key, so each session has one row shared by every
     * speaker that lists it.
     */
    @PrimaryKey
    private String id;

    public SpeakerSession() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
