/*
 * Gson model of the menu's switch-event entry: whether it is shown and its title.
 */
package com.brilatec.android.adbookfair.configurations.entities;

import com.google.gson.annotations.SerializedName;

/**
 * The menu's switch-event entry (menu.switch_event).
 */
public class EventSwitcher {

    @SerializedName("enabled")
    private boolean enabled;
    @SerializedName("title")
    private String title;

    public boolean isEnabled() {
        return enabled;
    }

    public String getTitle() {
        return title;
    }
}
