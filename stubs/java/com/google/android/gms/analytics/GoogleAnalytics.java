/*
 * Stand-in for Google Analytics' GoogleAnalytics: hands out trackers; nothing leaves the device.
 */
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Ignores the dispatch period that the library sends hits by.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Logger logger = new Logger();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setLocalDispatchPeriod(int seconds) {
    }

    public Logger getLogger() {
        return logger;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
