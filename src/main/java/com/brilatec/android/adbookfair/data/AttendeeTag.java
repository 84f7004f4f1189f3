/*
 * Realm-stored tag that Gson fills from the keys id, name, event_id and color, plus a group and an
 * attendee id. The selection flag is marked @Ignore, so Realm does not store it, and the
 * constructor starts it at false.
 */
package com.brilatec.android.adbookfair.data;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

public class AttendeeTag extends RealmObject {

    /**
     * As the primary key, id permits one stored row per tag id, so each stored tag carries a
     * single attendee_id.
     */
    @PrimaryKey
    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @Ignore
    private boolean isSelected;

    /**
     * The JSON key event_id maps to the camelCase field eventId.
     */
    @SerializedName("event_id")
    private String eventId;

    @SerializedName("color")
    private String color;

    private String group;

    // attendee id
    private String attendee_id;


    public AttendeeTag() {
        isSelected = false;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getAttendee_id() {
        return attendee_id;
    }

    public void setAttendee_id(String attendeeId) {
        this.attendee_id = attendeeId;
    }
}
