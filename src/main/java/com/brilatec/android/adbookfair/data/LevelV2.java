/*
 * A sponsor level kept in Realm by id. The eventId field ties each level to its event.
 */
package com.brilatec.android.adbookfair.data;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Sponsor level (its name and colour), cached in Realm per event.
 */
public class LevelV2 extends RealmObject {
    @PrimaryKey
    private String id;
    private String color;
    private String name;
    /**
     * Not set by JSON parsing here; it is filled through setEventId before saving.
     */
    private String eventId;

    /**
     * Realm needs a public no-argument constructor to create instances.
     */
    public LevelV2() {
    }

    public String getId() {
        return id;
    }

    public String getColor() {
        return color;
    }

    public String getName() {
        return name;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }
}
