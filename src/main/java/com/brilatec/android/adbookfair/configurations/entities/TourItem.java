/*
 * Gson model of one onboarding tour page: its title and subtitle.
 */
package com.brilatec.android.adbookfair.configurations.entities;

import com.google.gson.annotations.SerializedName;

/**
 * One page of the onboarding tour.
 */
public class TourItem {

    @SerializedName("title")
    private String title;
    @SerializedName("subtitle")
    private String subtitle;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
