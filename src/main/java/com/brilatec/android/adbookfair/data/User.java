/*
 * Holds a user's identity and profile fields with getters and setters, on top of BrilatecUser, and
 * is Serializable with a fixed version id. Each constructor fills a different subset of id, names
 * and image URL and leaves the rest null or false for the setters to fill.
 */
package com.brilatec.android.adbookfair.data;

import com.brilatec.android.adbookfair.userstatus.BrilatecUser;

import java.io.Serializable;

/**
 * A logged-in (registered) user, as the login and profile calls return it and UserSession stores
 * it. imageUrl is the avatar URL as received.
 */
public class User extends BrilatecUser implements Serializable {
    /**
     * Kept fixed so stored or passed instances stay readable; changing it breaks reading older
     * serialized forms.
     */
    private static final long serialVersionUID = 5116240932551187466L;
    private String id;
    private String displayName;
    private String userName;
    private String imageUrl;
    private String coverImageUrl;
    private String email;
    private String title;
    private String company;
    /**
     * Both flags are false until set.
     */
    private boolean following;
    private boolean allowingMessaging;

    /**
     * Leaves every field null or false; callers fill it field by field through the setters.
     */
    public User() {
    }

    /**
     * displayName and imageUrl stay null with this constructor.
     */
    public User(String id, String userName) {
        this.id = id;
        this.userName = userName;
    }

    /**
     * userName stays null with this constructor.
     */
    public User(String id, String displayName, String imageUrl) {
        this.id = id;
        this.displayName = displayName;
        this.imageUrl = imageUrl;
    }

    public User(String id, String displayName, String userName, String imageUrl) {
        this.id = id;
        this.displayName = displayName;
        this.userName = userName;
        this.imageUrl = imageUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Returns the same stored value as getImageUrl, with no change.
     */
    public String getRawImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public boolean isAllowingMessaging() {
        return allowingMessaging;
    }

    public void setAllowingMessaging(boolean allowingMessaging) {
        this.allowingMessaging = allowingMessaging;
    }
}
