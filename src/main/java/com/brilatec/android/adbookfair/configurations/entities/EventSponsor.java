/*
 * Gson model of the menu's sponsor entry: its name, the logo image and the link it points to.
 */
package com.brilatec.android.adbookfair.configurations.entities;

import com.google.gson.annotations.SerializedName;

/**
 * The sponsor shown in the menu (menu.sponsor).
 */
public class EventSponsor {

    @SerializedName("name")
    private String name;
    @SerializedName("logo")
    private String logo;
    /**
     * This may be null when the configuration omits it.
     */
    @SerializedName("link")
    private String link;

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getLink() {
        return link;
    }
}
