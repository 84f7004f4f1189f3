package com.brilatec.android.adbookfair.configurations.entities;

import com.google.gson.annotations.SerializedName;

/**
 * The powered-by logo of the start screen; color is "black" or "white".
 */
public class PoweredBy {

    @SerializedName("enabled")
    private boolean enabled;
    /**
     * A raw string; any value other than the two named passes through unchecked.
     */
    @SerializedName("color")
    private String color;

    public boolean isEnabled() {
        return enabled;
    }

    public String getColor() {
        return color;
    }
}
