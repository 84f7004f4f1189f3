/*
 * Lists the kinds of deletable record, each tied to a fixed lowercase string that getValue
 * returns.
 */
package com.brilatec.android.adbookfair.data;

public enum DeletedType {
    EXHIBITOR("exhibitors"),
    PARTNERS("partners"),
    SPONSORS("sponsors"),
    PARTNERLEVELS("partner_levels"),
    SPONSORLEVELS("sponsor_levels"),
    SPEAKERPROFILES("speaker_profiles"),
    AGENDADAYS("agenda_days"),
    AGENDATRACKS("agenda_tracks"),
    AGENDASESSIONS("agenda_sessions"),
    SPEAKERSESSIONS("speaker_sessions"),
    SESSIONSPEAKERS("session_speakers"),
    ATTENDEES("attendees")
    ;

    private final String deletedType;

    DeletedType(String deletedType) {
        this.deletedType = deletedType;
    }

    /**
     * Returns the snake_case key rather than the constant name, so PARTNERLEVELS gives
     * "partner_levels", not what name() would return.
     */
    public String getValue() {
        return deletedType;
    }
}
