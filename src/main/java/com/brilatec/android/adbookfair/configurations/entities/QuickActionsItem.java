/*
 * Gson model of one quick action: its type, its label and its icon.
 */
package com.brilatec.android.adbookfair.configurations.entities;

import com.google.gson.annotations.SerializedName;

/**
 * One action of the home's top action bar.
 */
public class QuickActionsItem {

    /**
     * The raw type string that decides what the action opens.
     */
    @SerializedName("type")
    private String type;
    @SerializedName("name")
    private String name;
    @SerializedName("icon")
    private String icon;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
