/*
 * Gson model of three configuration groups: on/off switches in Enabled, list sort keys in Sort,
 * and the powered-by logo. Any group missing from the JSON is left null by Gson, so callers must
 * check the getters for null before reading nested values.
 */
package com.brilatec.android.adbookfair.configurations.entities;

import com.google.gson.annotations.SerializedName;

/**
 * Feature flags, list sort orders and the powered-by logo.
 */
public class Feature {

    /**
     * Null when the configuration has no "enabled" object.
     */
    @SerializedName("enabled")
    private Enabled enabled;
    @SerializedName("sort")
    private Sort sort;
    /**
     * Same PoweredBy model the start screen reads for its logo colour.
     */
    @SerializedName("powered_by")
    private PoweredBy poweredBy;

    public Enabled getEnabled() {
        return enabled;
    }

    public Sort getSort() {
        return sort;
    }

    public PoweredBy getPoweredBy() {
        return poweredBy;
    }

    /**
     * Each switch is a primitive boolean, so a key absent from the JSON reads as false and the
     * feature stays off.
     */
    public static class Enabled {

        @SerializedName("ticketing")
        private boolean ticketing;
        @SerializedName("feed")
        private boolean feed;
        @SerializedName("qr_code")
        private boolean qrCode;
        @SerializedName("polls")
        private boolean polls;
        /**
         * Separate from polls, so a configuration can enable polls while hiding their results.
         */
        @SerializedName("poll_results")
        private boolean pollResults;
        @SerializedName("networking")
        private boolean networking;
        @SerializedName("networking_tags")
        private boolean networkingTags;
        /**
         * Read separately from networking, so either one can be on while the other is off.
         */
        @SerializedName("request_meeting_with_attendee")
        private boolean requestMeetingWithAttendee;
        @SerializedName("session_speakers")
        private boolean sessionSpeakers;
        @SerializedName("qna")
        private boolean qna;
        @SerializedName("show_event_logo")
        private boolean showEventLogo;
        /**
         * Whether the app may be used without logging in.
         */
        @SerializedName("guest_mode")
        private boolean guestMode;

        public boolean isTicketing() {
            return ticketing;
        }

        public boolean isFeed() {
            return feed;
        }

        public boolean isQrCode() {
            return qrCode;
        }

        public boolean isPolls() {
            return polls;
        }

        public boolean isPollResults() {
            return pollResults;
        }

        public boolean isNetworking() {
            return networking;
        }

        public boolean isNetworkingTags() {
            return networkingTags;
        }

        public boolean isRequestMeetingWithAttendee() {
            return requestMeetingWithAttendee;
        }

        public boolean isSessionSpeakers() {
            return sessionSpeakers;
        }

        public boolean isQna() {
            return qna;
        }

        public boolean isShowEventLogo() {
            return showEventLogo;
        }

        public boolean isGuestMode() {
            return guestMode;
        }
    }

    /**
     * Sort keys of the lists ("weight" or "name", see SortType).
     */
    public static class Sort {

        /**
         * Raw sort key string; compare it with the SortType values rather than assuming a default.
         */
        @SerializedName("exhibitors")
        private String exhibitors;
        @SerializedName("speakers")
        private String speakers;

        public String getExhibitors() {
            return exhibitors;
        }

        public String getSpeakers() {
            return speakers;
        }
    }
}
