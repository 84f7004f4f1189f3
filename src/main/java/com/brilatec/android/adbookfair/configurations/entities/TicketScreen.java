/*
 * Gson model of the ticket id screen settings. It nests the texts in Text and reuses Error for the
 * error-code message mapping.
 */
package com.brilatec.android.adbookfair.configurations.entities;

import com.google.gson.annotations.SerializedName;

/**
 * Texts of the ticket id screen, whether it can be skipped, and the error message it maps.
 */
public class TicketScreen {

    /**
     * Read through getSkippable, not an is-getter like the other models.
     */
    @SerializedName("skippable")
    private boolean skippable;
    @SerializedName("text")
    private Text text;
    /**
     * The error code whose server message is replaced by this screen's own message.
     */
    @SerializedName("error")
    private Error error;

    public boolean getSkippable() {
        return skippable;
    }

    public Text getText() {
        return text;
    }

    public Error getError() {
        return error;
    }

    /**
     * Texts for the screen's title, its description and the label and placeholder of its input
     * field.
     */
    public static class Text {

        @SerializedName("title")
        private String title;
        @SerializedName("description")
        private String description;
        @SerializedName("textfield_title")
        private String textfieldTitle;
        @SerializedName("textfield_placeholder")
        private String textfieldPlaceholder;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getTextfieldTitle() {
            return textfieldTitle;
        }

        public String getTextfieldPlaceholder() {
            return textfieldPlaceholder;
        }
    }
}
