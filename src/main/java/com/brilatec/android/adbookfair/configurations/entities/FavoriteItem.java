package com.brilatec.android.adbookfair.configurations.entities;

import com.google.gson.annotations.SerializedName;

/**
 * One tab of the favorites screen; type names the bookmarked kind.
 */
public class FavoriteItem {

    @SerializedName("name")
    private String name;
    /**
     * A raw string, not converted to an enum, so an unknown kind passes through unchanged.
     */
    @SerializedName("type")
    private String type;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
