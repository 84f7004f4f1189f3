/*
 * Map settings from the app configuration. The centre and zoom set the opening camera, and each
 * place carries its own name, text and coordinates.
 */
package com.brilatec.android.adbookfair.data;

import java.util.ArrayList;

/**
 * Map of event places from the app configuration: the centre and zoom to open on and the
 * places pinned on it.
 */
public class EventsGoogleMap {
    private EventLocationCenter center;
    /**
     * Zoom level to open the map at.
     */
    private int zoom_to;
    /**
     * This may be null when the configuration lists no places.
     */
    private ArrayList<EventLocations> events_location;

    public EventLocationCenter getCenter() {
        return center;
    }

    public int getZoom_to() {
        return zoom_to;
    }

    public ArrayList<EventLocations> getEvents_location() {
        return events_location;
    }

    /**
     * Coordinates in decimal degrees; a missing value reads as 0.
     */
    public static class EventLocationCenter {
        private double latitude;
        private double longitude;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }

    public static class EventLocations {
        private String name;
        private String description;
        private double latitude;
        private double longitude;
        /**
         * Nothing here stops several places, or none, from having this flag set.
         */
        private boolean is_default;

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        /**
         * The place the map selects first.
         */
        public boolean is_default() {
            return is_default;
        }
    }
}
