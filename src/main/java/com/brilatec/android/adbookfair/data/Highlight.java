/*
 * Serializable so a highlight can be passed whole between screens; Gson maps the snake_case keys
 * to the camel-case fields.
 */
package com.brilatec.android.adbookfair.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A highlight from the app configuration; brought_by is the id of the exhibitor presenting it.
 */
public class Highlight implements Serializable {
    private String name;
    private String description;
    private String icon;
    /**
     * Image URLs; this may be null when the configuration gives none.
     */
    private ArrayList<String> images;
    /**
     * The id of the exhibitor presenting this highlight, not a display name.
     */
    @SerializedName("brought_by")
    private String broughtBy;
    @SerializedName("brought_by_logo")
    private String broughtByLogo;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public String getBroughtBy() {
        return broughtBy;
    }

    public String getBroughtByLogo() {
        return broughtByLogo;
    }
}
