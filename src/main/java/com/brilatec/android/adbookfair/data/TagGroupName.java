/*
 * Lists four tag groups, each paired with the string getValue returns, e.g. SPEAKER_PROFILE gives
 * SpeakerProfile.
 */
package com.brilatec.android.adbookfair.data;

public enum TagGroupName {
    SPEAKER("Speaker"),
    ATTENDEE("Attendee"),
    AGENDA("Agenda"),
    SPEAKER_PROFILE("SpeakerProfile");
    private String value;

    TagGroupName(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
