/*
 * Stores one exhibitor as a Realm object keyed by id and tied to an event by eventId, with
 * contact, location, tag and promotion details. Only eventId and page have setters. The nested
 * avatar and data objects are read through helpers that turn a missing object into an empty
 * string.
 */
package com.brilatec.android.adbookfair.data;

import com.brilatec.android.adbookfair.util.UtilFunctions;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Exhibitor extends RealmObject {

    /**
     * Realm refuses a second stored object with the same id unless it is written with an update
     * call.
     */
    @PrimaryKey
    private String id;
    private String eventId;
    private String industry_name;
    private String name;
    private String headline;
    private String about;
    private String booth_number;
    private String materialLabel;
    private String materialLink;
    private String telephone;
    private String email;
    private Avatar avatar;
    private String large;
    private String website;
    private String country;
    private String state;
    private String address;
    private String city;
    private boolean looking_for_distributor;
    private boolean is_promoted;
    private float weight;
    /**
     * Settable, unlike most fields here, and starts at 0.
     */
    private int page;
    private RealmList<RealmString> tags;
    private ExhibitorData data;

    public Exhibitor() {
    }

    /**
     * Returns "" rather than null when no data object is stored. When data exists, its tmap is
     * returned as is, even if that is null.
     */
    public String getTMap() {
        if (data != null)
            return data.tmap;
        return "";

    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getAbout() {
        return about;
    }


    public String getName() {
        return name;
    }


    public String getMaterialLabel() {
        return materialLabel;
    }


    public String getMaterialLink() {
        return materialLink;
    }


    /**
     * Named for contact info but returns the telephone field. getContactInfoEmail and
     * getContactInfoWebsite map the same way to email and website.
     */
    public String getContactInfoTelephone() {
        return telephone;
    }


    public String getContactInfoEmail() {
        return email;
    }


    public String getHeadline() {
        return headline;
    }


    /**
     * Returns avatar.large only when avatar exists and stringIsNotEmpty accepts the URL, otherwise
     * "". A missing avatar therefore causes no NullPointerException here.
     */
    public String getLogoUrl() {
        return avatar != null && UtilFunctions.stringIsNotEmpty(avatar.large) ? avatar.large : "";
    }


    public String getContactInfoWebsite() {
        return website;
    }


    public String getBoothNumber() {
        return booth_number;
    }

    public String getId() {
        return id;
    }

    public String getIndustryName() {
        return industry_name;
    }

    public String getCountry() {
        return country;
    }

    public String getAddress() {
        return address;
    }

    public String getState() {
        return state;
    }

    public String getCity() {
        return city;
    }

    public boolean isLooking_for_distributor() {
        return looking_for_distributor;
    }

    public RealmList<RealmString> getTags() {
        return tags;
    }

    public boolean is_promoted() {
        return is_promoted;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
