/*
 * Holds one reacting user as a Realm object keyed by a unique id. It has no setters, so all its
 * fields come from deserialization.
 */
package com.brilatec.android.adbookfair.data;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A user who reacted to a post, with the reaction's emoji unicode.
 */
public class Reactor extends RealmObject {
    @PrimaryKey
    private String id;
    private String fullName;
    private String createdAtTimestamp;
    private Avatar avatar;
    private String username;
    private String type;
    private String company;
    private String url;
    /**
     * The emoji of the reaction, as its unicode string.
     */
    private String unicode;
    private String createdAt;
    private String title;
    private String name;

    /**
     * Realm needs a public no-argument constructor to create managed instances.
     */
    public Reactor() {
    }

    public String getId() {
        return id;
    }

    public String getFullName() {
        return fullName;
    }

    public Avatar getAvatar() {
        return avatar;
    }

    public String getUsername() {
        return username;
    }

    public String getCompany() {
        return company;
    }

    public String getUnicode() {
        return unicode;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }
}
