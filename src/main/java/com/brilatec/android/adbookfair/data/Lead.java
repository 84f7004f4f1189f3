/*
 * A scanned contact kept in Realm and keyed by its id. Gson maps the snake_case name keys.
 */
package com.brilatec.android.adbookfair.data;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A contact an attendee scanned, with the notes taken on it; cached in Realm.
 */
public class Lead extends RealmObject {
    /**
     * The primary key, so saving a lead with an id already stored updates that row rather than
     * adding a new one.
     */
    @PrimaryKey
    private String id;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    private String title;
    private String company;
    private String email;
    private String image;
    /**
     * The notes the attendee took on this contact.
     */
    private String notes;

    /**
     * Realm needs a public no-argument constructor to create instances.
     */
    public Lead() {
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getTitle() {
        return title;
    }

    public String getCompany() {
        return company;
    }

    public String getEmail() {
        return email;
    }

    public String getImage() {
        return image;
    }

    public String getNotes() {
        return notes;
    }
}
