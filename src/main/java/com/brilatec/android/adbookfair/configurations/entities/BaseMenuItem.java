package com.brilatec.android.adbookfair.configurations.entities;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * A configured item (menu item, bottom tab, home card): its type picks the screen, value_id the
 * entry of the configuration's values that the screen reads.
 */
@Parcel
public class BaseMenuItem {

    /**
     * The fields are package-private rather than private so that Parceler's generated code and the
     * subclasses in this package can set them directly.
     */
    @SerializedName("name")
    String name;
    @SerializedName("type")
    String type;
    @SerializedName("value_id")
    String valueId;
    @SerializedName("image")
    String image;

    /**
     * Parceler and Gson need this no-argument constructor to create instances.
     */
    public BaseMenuItem() {
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getValueId() {
        return valueId;
    }

    public String getImage() {
        return image;
    }
}
