/*
 * Serializable food truck record mapped to and from JSON by Gson, keyed by poiId, with a location,
 * logo, menu image and name.
 */
package com.brilatec.android.adbookfair.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FoodTruck implements Serializable {

    @SerializedName("poiId")
    private String poiId;


    @SerializedName("location")
    private String location;

    @Expose
    @SerializedName("logo")
    private String logo;

    /**
     * SerializedName maps the JSON key "menu_image" onto menuImage.
     */
    @Expose
    @SerializedName("menu_image")
    private String menuImage;

    @Expose
    @SerializedName("name")
    private String name;


    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getPoiId() {
        return poiId;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMenuImage() {
        return menuImage;
    }

    public void setMenuImage(String menuImage) {
        this.menuImage = menuImage;
    }
}
