package com.brilatec.android.adbookfair.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of a features list in the app configuration; passed whole to the details screen.
 */
public class Feature implements Serializable {
    /**
     * Serializable so the whole entry can be passed to the details screen. Every field type must
     * stay serializable.
     */
    private String title;
    private String description;
    @SerializedName("cover_image_url")
    private String coverImageUrl;
    @SerializedName("button_text")
    private String buttonText;
    /**
     * button_text and button_url form a pair; either is null when its key is absent.
     */
    @SerializedName("button_url")
    private String buttonUrl;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getButtonUrl() {
        return buttonUrl;
    }
}
