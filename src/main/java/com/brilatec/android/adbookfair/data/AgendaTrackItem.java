package com.brilatec.android.adbookfair.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One agenda track card from the app configuration: its name and images, the track ids it
 * filters the agenda by and the day the agenda opens on.
 */
public class AgendaTrackItem {
    private String name;
    private String image;
    @SerializedName("background_image")
    private String backgroundImage;
    /**
     * Without SerializedName, the JSON key must match the field name. This is null when absent,
     * which is not the same as an empty list.
     */
    private ArrayList<String> ids;
    /**
     * Read by the exact field name day_index; a missing key gives 0.
     */
    private int day_index;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public ArrayList<String> getIds() {
        return ids;
    }

    public int getDay_index() {
        return day_index;
    }
}
