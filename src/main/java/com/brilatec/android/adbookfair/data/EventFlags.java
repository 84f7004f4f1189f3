/*
 * Realm record of five int values, for agenda, exhibitors, speakers, sponsors and partners, with
 * one row per eventId. The values are stored exactly as given, and nothing here limits them to
 * particular numbers.
 */
package com.brilatec.android.adbookfair.data;

import io.realm.annotations.PrimaryKey;

public class EventFlags extends io.realm.RealmObject {

    int agenda;

    int exhibitors;

    int speakers;
    int sponsors;

    int partners;
    /**
     * Primary key: set it before storing, because it decides which event's row is written.
     */
    @PrimaryKey
    String eventId;

    public int getAgenda() {
        return agenda;
    }

    public void setAgenda(int agenda) {
        this.agenda = agenda;
    }

    public int getExhibitors() {
        return exhibitors;
    }

    public void setExhibitors(int exhibitors) {
        this.exhibitors = exhibitors;
    }

    public int getSpeakers() {
        return speakers;
    }

    public void setSpeakers(int speakers) {
        this.speakers = speakers;
    }

    public int getSponsors() {
        return sponsors;
    }

    public void setSponsors(int sponsors) {
        this.sponsors = sponsors;
    }

    public int getPartners() {
        return partners;
    }

    public void setPartners(int partners) {
        this.partners = partners;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }
}
