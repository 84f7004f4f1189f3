package com.brilatec.android.adbookfair.data;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Id of a speaker of a session, kept in the session's speakerIds list so sessions can be queried
 * by speaker ("speakerIds.id").
 */
public class SessionSpeaker extends RealmObject {
    /**
     * This is the speaker id and the primary key, so each speaker has one row shared by every
     * session that lists it.
     */
    @PrimaryKey
    private String id;

    public SessionSpeaker() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
