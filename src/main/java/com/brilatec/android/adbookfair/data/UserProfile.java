/*
 * Wraps a User given at construction with profile fields that are filled afterwards through
 * setters. The user reference has no setter, so it stays the one passed in, and unlike User this
 * class is not Serializable.
 */
package com.brilatec.android.adbookfair.data;

import java.util.ArrayList;

/**
 * A user's public profile: the user plus bio, social links, counts and tags.
 */
public class UserProfile {
    private User user;
    /**
     * Kept apart from the wrapped user's own email; setting one does not change the other.
     */
    private String email;
    private String bio;
    private String title;
    private String company;
    /**
     * The three counts have setters only and stay 0 until set.
     */
    private int numEvents;
    private int numFollowing;
    private int numFollowers;
    private String facebook;
    private String twitter;
    private String linkedIn;
    private ArrayList<String> tags;

    public UserProfile(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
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

    public void setNumEvents(int numEvents) {
        this.numEvents = numEvents;
    }

    public void setNumFollowing(int numFollowing) {
        this.numFollowing = numFollowing;
    }

    public void setNumFollowers(int numFollowers) {
        this.numFollowers = numFollowers;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getLinkedIn() {
        return linkedIn;
    }

    public void setLinkedIn(String linkedIn) {
        this.linkedIn = linkedIn;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in the profile.
     */
    public ArrayList<String> getTags() {
        return tags;
    }

    /**
     * Stores the given list reference as is; null is accepted and later returned by getTags.
     */
    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }
}
