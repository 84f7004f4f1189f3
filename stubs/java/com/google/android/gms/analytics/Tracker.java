/*
 * Stand-in for Google Analytics' Tracker: accepts the hits the app sends and only logs them.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private static final String TAG = "Tracker";

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void setScreenName(String screenName) {
    }

    /**
     * Ignored; Analytics sends it with later hits.
     */
    public void set(String key, String value) {
    }

    public void send(Map<String, String> hit) {
        Log.d(TAG, trackingId + " " + hit);
    }
}
