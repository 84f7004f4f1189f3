/*
 * Gson model of the exhibitors' sponsor banner: the images and texts to show, plus an action type
 * and value that together describe the target of a tap.
 */
package com.brilatec.android.adbookfair.configurations.entities;

import com.google.gson.annotations.SerializedName;

/**
 * The sponsor banner above the exhibitors; action_type (SponsorBannerType) says what a tap opens
 * and action_value which one.
 */
public class SponsorBanner {

    @SerializedName("banner_url")
    private String bannerUrl;
    @SerializedName("sponsor_logo")
    private String sponsorLogo;
    @SerializedName("sponsor_name")
    private String sponsorName;
    @SerializedName("booth_location")
    private String boothLocation;
    /**
     * A SponsorBannerType value, kept as a string; it decides how actionValue is read.
     */
    @SerializedName("action_type")
    private String actionType;
    /**
     * The target within the kind named by actionType.
     */
    @SerializedName("action_value")
    private String actionValue;

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getSponsorLogo() {
        return sponsorLogo;
    }

    public String getSponsorName() {
        return sponsorName;
    }

    public String getBoothLocation() {
        return boothLocation;
    }

    public String getActionType() {
        return actionType;
    }

    public String getActionValue() {
        return actionValue;
    }
}
