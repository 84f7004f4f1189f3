/*
 * Holds an event partner as a Realm object. Most fields come from the server JSON with their
 * snake_case keys, while eventId and isBookmarked are local fields set through setters. The two
 * URL helpers turn missing avatar or exhibitor data into an empty string.
 */
package com.brilatec.android.adbookfair.data;

import android.text.TextUtils;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Event partner, cached in Realm per event; the level is held as its id only.
 */
public class Partner extends RealmObject {
    /**
     * As the Realm primary key, the id is unique among stored partners.
     */
    @PrimaryKey
    private String id;
    private String about;
    private String type;
    private String headline;
    private String city;
    private String country;
    private String name;
    private String state;
    private String address;
    private int weight;
    /**
     * Only set through setEventId. It ties a cached row to its event so rows can be kept apart per
     * event.
     */
    private String eventId;
    private Avatar avatar;
    private String website;
    private String partner_level_id;
    /**
     * Local bookmark state with a setter only; it is not read back here.
     */
    private boolean isBookmarked;
    private ExhibitorData data;
    private String booth_number;
    private boolean is_promoted;
    private String email;
    private String telephone;

    /**
     * Realm needs a public no-argument constructor to create managed instances.
     */
    public Partner() {
    }

    public String getId() {
        return id;
    }

    public String getAbout() {
        return about;
    }

    public String getName() {
        return name;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getState() {
        return state;
    }

    public String getAddress() {
        return address;
    }

    public String getWebsite() {
        return website;
    }

    public String getEmail() {
        return email;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getBooth_number() {
        return booth_number;
    }

    public String getPartner_level_id() {
        return partner_level_id;
    }

    /**
     * The large avatar URL, or "" when there is none.
     */
    public String getLogoUrl() {
        // Example: a null avatar, or an avatar whose large is null or "", both return "".
        return avatar != null && !TextUtils.isEmpty(avatar.large) ? avatar.large : "";
    }

    /**
     * Id of the partner's place on the venue map, or "" when it has none.
     */
    public String getTMap() {
        // Only a missing data object yields "". When data exists, its tmap is returned as it is,
        // even if it is null.
        if (data != null)
            return data.tmap;
        return "";
    }

    public void setBookmarked(boolean bookmarked) {
        isBookmarked = bookmarked;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }
}
