package com.brilatec.android.adbookfair.data;

import android.text.TextUtils;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

/**
 * Event speaker, cached in Realm per event and status. sessionIds links the speaker to the
 * sessions it talks in; isSearched marks rows found by the last search; selected is screen state
 * only and is not stored.
 */
public class SpeakerV2 extends RealmObject {
    /**
     * One row per speaker id, whichever event saved it. eventId and status hold the last values
     * set.
     */
    @PrimaryKey
    private String id;
    private String name;
    private String title;
    private String company;
    private String biography;
    private Avatar avatar;
    private int weight;
    private String status;
    private String eventId;
    private String facebook_url;
    private String linkedin_url;
    private String twitter_username;
    private String website_url;
    private ExtraFields extra_fields;
    private RealmList<Tag> speaker_tags;
    private RealmList<SpeakerSession> sessionIds;
    private boolean isBookmarked;
    /**
     * Unlike selected, this is stored in Realm. It stays set until setSearched(false) is called.
     */
    private boolean isSearched;
    /**
     * Realm does not store this field, so an object read back from Realm has it false.
     */
    @Ignore
    private boolean selected;

    /**
     * Realm needs a public no-argument constructor.
     */
    public SpeakerV2() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getCompany() {
        return company;
    }

    public String getBiography() {
        return biography;
    }

    /**
     * The large avatar URL, or "" when there is none.
     */
    public String getLogoUrl() {
        return avatar != null && !TextUtils.isEmpty(avatar.large) ? avatar.large : "";
    }

    /**
     * The text a speaker search matches against: name, title and company.
     */
    public String getSearchableText() {
        StringBuilder text = new StringBuilder();
        // Null parts are skipped, and each present part is followed by a space. For example, name
        // "N", title null and company "C" give "N C ", with a trailing space.
        for (String part : new String[]{name, title, company}) {
            if (part != null)
                text.append(part).append(' ');
        }
        // Empty when name, title and company are all null.
        return text.toString();
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getFacebook_url() {
        return facebook_url;
    }

    public String getLinkedin_url() {
        return linkedin_url;
    }

    public String getTwitter_username() {
        return twitter_username;
    }

    public String getWebsite_url() {
        return website_url;
    }

    public ExtraFields getExtra_fields() {
        return extra_fields;
    }

    public RealmList<Tag> getSpeaker_tags() {
        return speaker_tags;
    }

    public RealmList<SpeakerSession> getSessionIds() {
        return sessionIds;
    }

    /**
     * Same list as getSessionIds, under the accessor name the speaker screen reads it by.
     */
    public RealmList<SpeakerSession> realmGet$sessionIds() {
        return sessionIds;
    }

    public void setSessionIds(RealmList<SpeakerSession> sessionIds) {
        this.sessionIds = sessionIds;
    }

    public boolean isBookmarked() {
        return isBookmarked;
    }

    public void setBookmarked(boolean bookmarked) {
        isBookmarked = bookmarked;
    }

    public boolean isSearched() {
        return isSearched;
    }

    public void setSearched(boolean searched) {
        isSearched = searched;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
