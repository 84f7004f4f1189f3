package com.brilatec.android.adbookfair.configurations.entities;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * A menu entry; icon is a glyph of the icon font, counter a badge shown when above zero.
 */
@Parcel
public class MenuItem extends BaseMenuItem {

    @SerializedName("icon")
    String icon;
    /**
     * A missing counter reads as 0, and a negative value is not above zero either, so neither
     * shows a badge.
     */
    @SerializedName("counter")
    int counter;

    public MenuItem() {
    }

    public String getIcon() {
        return icon;
    }

    public int getCounter() {
        return counter;
    }
}
