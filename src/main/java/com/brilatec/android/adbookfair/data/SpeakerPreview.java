package com.brilatec.android.adbookfair.data;

import android.text.TextUtils;

import io.realm.RealmObject;

/**
 * Short speaker entry shown on an agenda row (speakers_list of a session); sessionId ties it to
 * the session it was listed with.
 */
public class SpeakerPreview extends RealmObject {
    /**
     * No primary key, so a speaker listed with several sessions gets one row per session. Those
     * rows differ only in sessionId.
     */
    private String id;
    private String sessionId;
    private String name;
    private Avatar avatar;

    public SpeakerPreview() {
    }

    public String getId() {
        return id;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getName() {
        return name;
    }

    /**
     * The large avatar URL, or "" when there is none.
     */
    public String getLogoUrl() {
        // A null avatar and an empty large URL both give "".
        return avatar != null && !TextUtils.isEmpty(avatar.large) ? avatar.large : "";
    }
}
