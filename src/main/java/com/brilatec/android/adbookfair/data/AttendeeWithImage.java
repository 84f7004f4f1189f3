/*
 * Stores an attendee as a Realm object keyed by attendee_id, with the same profile strings and
 * Avatar as AttendeeV2 but only one tag list, user_tags, and no messaging flag or token. It is a
 * plain data holder with getters and setters, and its only logic is the two lookups through the
 * Avatar.
 */
package com.brilatec.android.adbookfair.data;

import com.brilatec.android.adbookfair.util.UtilFunctions;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class AttendeeWithImage extends RealmObject {

    /**
     * Realm primary key, so each stored record has a distinct attendee_id; there is a getter but
     * no setter for it here.
     */
    @PrimaryKey
    private String attendee_id;
    private String company;
    private String full_name;
    private String id;
    private String email;
    private String type;
    private String title;
    private String weight;
    private String status;
    private Avatar avatar;
    private String born_at;
    private String eventId;
    private String user_id;
    private String username;
    private String cover_image;
    private String biography;
    private String website_url;
    private String linkedin_url;
    private String facebook_url;
    private RealmList<RealmString> user_tags;
    private String twitter_username;

    /**
     * Stored by Realm with the record like every other field here; only isSearched and setSearched
     * touch it.
     */
    private boolean isSearched;

    public AttendeeWithImage() {
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getBiography() {
        return biography;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getAttendee_id() {
        return attendee_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Yields the avatar's large value when the avatar exists and that value passes
     * stringIsNotEmpty, otherwise the empty string it starts with; e.g. avatar null gives "".
     */
    public String getLogoUrl() {
        String large = "";
        if (avatar != null && UtilFunctions.stringIsNotEmpty(avatar.getLarge()))
            large = avatar.getLarge();
        return large;
    }

    /**
     * No null check on avatar here, unlike getLogoUrl, so callers need the avatar set before
     * calling.
     */
    public String getUserImageUrl() {
        return avatar.getSmall();
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Read-only here: this class has no setter for user_tags.
     */
    public RealmList<RealmString> getUser_tags() {
        return user_tags;
    }

    public String getLinkedin_url() {
        return linkedin_url;
    }

    public String getFacebook_url() {
        return facebook_url;
    }

    public Avatar getAvatar() {
        return avatar;
    }

    public void setAvatar(Avatar avatar) {
        this.avatar = avatar;
    }

    public String getTwitter_username() {
        return twitter_username;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public boolean isSearched() {
        return isSearched;
    }

    public void setSearched(boolean searched) {
        isSearched = searched;
    }

}
