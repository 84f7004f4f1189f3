package com.brilatec.android.adbookfair.data;

/**
 * Kinds of item a user can bookmark. getValue gives the bookmarkable_type the API takes and
 * returns ("SpeakerProfile", "AgendaSession", ...), the same raw strings the bookmark screens
 * switch on.
 */
public enum BookmarkType {
    /**
     * These strings go to the API and come back from it, and bookmark screens compare against
     * them. Changing a value breaks those matches; renaming a constant does not.
     */
    SESSION("AgendaSession"),
    SPEAKERPROFILE("SpeakerProfile"),
    ATTENDEE("Attendee"),
    EXHIBITOR("Exhibitor"),
    SPONSOR("Sponsor"),
    PARTNER("Partner");

    private final String value;

    BookmarkType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
