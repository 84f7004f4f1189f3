package com.brilatec.android.adbookfair.data;

/**
 * One entry of a static exhibitors list from the app configuration: its text and optional image.
 */
public class ExhibitorTag {
    private String text;
    private String image;

    /**
     * Both values are kept as given; image may be null because it is optional.
     */
    public ExhibitorTag(String text, String image) {
        this.text = text;
        this.image = image;
    }

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }
}
