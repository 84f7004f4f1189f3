/*
 * Stores one event attendee as a Realm object keyed by attendee_id, with profile strings, an
 * Avatar holding two image strings, and four Realm lists of tags. It is a plain data holder read
 * and written through getters and setters. The two setters that take an ArrayList copy the items
 * into a new RealmList, since Realm list fields must be RealmList. getLogoUrl and getUserImageUrl
 * both read through the Avatar, and only the first falls back to an empty string.
 */
package com.brilatec.android.adbookfair.data;

import com.brilatec.android.adbookfair.util.UtilFunctions;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;

public class AttendeeV2 extends RealmObject {

    /**
     * Realm primary key, so each stored AttendeeV2 has a distinct attendee_id; this class has a
     * getter for it but no setter.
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
    private RealmList<RealmString> tags;
    private RealmList<AttendeeTag> attendee_tags;
    private RealmList<RealmString> user_tags;
    private RealmList<AttendeeTag> network_tags;
    private String twitter_username;
    private boolean is_allowing_messaging;
    private String xtra_token;

    /**
     * Not marked to be ignored, so Realm stores this flag with the rest of the record.
     */
    private boolean isSearched;

    public AttendeeV2() {
    }

    public boolean is_allowing_messaging() {
        return is_allowing_messaging;
    }

    public void setIs_allowing_messaging(boolean is_allowing_messaging) {
        this.is_allowing_messaging = is_allowing_messaging;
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
     * Returns the large value only when an avatar exists and stringIsNotEmpty accepts it, else the
     * starting empty string; e.g. a null avatar gives "", and a large value of "a.png" gives
     * "a.png".
     */
    public String getLogoUrl() {
        String large = "";
        if (avatar != null && UtilFunctions.stringIsNotEmpty(avatar.getLarge()))
            large = avatar.getLarge();
        return large;
    }

    /**
     * Reads the small value straight off avatar with no null check, so callers need avatar set;
     * getLogoUrl is the variant that tolerates a missing avatar.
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

    public void setUser_tags(RealmList<RealmString> user_tags) {
        this.user_tags = user_tags;
    }

    public RealmList<RealmString> getTags() {
        return tags;
    }

    public void setTags(RealmList<RealmString> tags) {
        this.tags = tags;
    }

    public RealmList<AttendeeTag> getAttendee_tags() {
        return attendee_tags;
    }

    /**
     * Replaces any earlier list with a fresh RealmList holding the given items in order; the
     * ArrayList itself is not kept, and it must be non-null because addAll is called on it.
     */
    public void setAttendee_tags(ArrayList<AttendeeTag> attendee_tags) {
        this.attendee_tags = new RealmList<>();
        this.attendee_tags.addAll(attendee_tags);
    }

    /**
     * Returns username, which is null if it was never set.
     */
    @Override
    public String toString() {
        return username;
    }

    public RealmList<AttendeeTag> getNetworkTags() {
        return network_tags;
    }

    /**
     * Same copy into a new RealmList as setAttendee_tags, here for network_tags; the argument must
     * be non-null.
     */
    public void setNetworkTags(ArrayList<AttendeeTag> network_tags) {
        this.network_tags = new RealmList<>();
        this.network_tags.addAll(network_tags);
    }

    public String getXtra_token() {
        return xtra_token;
    }

    public void setXtra_token(String xtra_token) {
        this.xtra_token = xtra_token;
    }
}
