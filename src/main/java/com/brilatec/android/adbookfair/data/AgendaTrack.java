/*
 * Realm-stored agenda track keyed by id, with a name, the owning event id, and a color code. The
 * color code is kept in the snake_case field color_code but exposed through getColorCode and
 * setColorCode.
 */
package com.brilatec.android.adbookfair.data;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class AgendaTrack extends RealmObject {
    /**
     * As the primary key, id allows only one stored track per value.
     */
    @PrimaryKey
    private String id;
    private String name;
    private String color_code;
    private String eventId;

    public AgendaTrack() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColorCode() {
        return color_code;
    }

    public void setColorCode(String color_code) {
        this.color_code = color_code;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }
}
