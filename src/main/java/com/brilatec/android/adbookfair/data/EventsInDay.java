/*
 * Groups a date string with the events that fall on it.
 */
package com.brilatec.android.adbookfair.data;

import java.util.ArrayList;

/**
 * The events of one calendar day.
 */
public class EventsInDay {
    /**
     * Stored as a string in whatever format the caller passes.
     */
    private String date;
    private ArrayList<EventApiV2> events;

    public EventsInDay(String date, ArrayList<EventApiV2> events) {
        this.date = date;
        this.events = events;
    }
}
