package com.brilatec.android.adbookfair.data;

import java.io.Serializable;

/**
 * A downloadable report or material: its name, description, image and link.
 */
public class Report implements Serializable {
    /**
     * Gson fills these by field name. A missing key leaves the field null.
     */
    private String name;
    private String description;
    private String image;
    private String link;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }
}
