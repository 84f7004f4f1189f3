/*
 * Sends analytics to Flurry and Google Analytics. init sets up Flurry, and startTracking and
 * stopTracking open and close a Flurry session around an activity. Each screen view goes to both
 * services under the activity's local class name, while custom events and the user ID go only to
 * Flurry.
 */
package com.brilatec.android.adbookfair.util;

import android.app.Activity;
import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

public class TrackingUtils {
    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

    /**
     * Each call takes the GoogleAnalytics singleton, sets a 30-second dispatch period and log
     * level 0, and builds a new tracker for the property ID with advertising ID collection turned
     * on.
     */
    public static Tracker getTracker(Context context) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);

        analytics.setLocalDispatchPeriod(30);
        analytics.getLogger().setLogLevel(0);

        Tracker tracker = analytics.newTracker(PROPERTY_ID);
        tracker.enableAdvertisingIdCollection(true);
        return tracker;
    }

    public static void init(Context context) {
        FlurryAgent.init(context, "FLURRY_API_KEY");
    }

    public static void trackEvent(String eventName, Map<String, String> parameters) {
        FlurryAgent.logEvent(eventName, parameters);
    }

    public static void trackUserID(String userId) {
        FlurryAgent.setUserId(userId);
    }

    public static void trackEvent(String eventName) {
        FlurryAgent.logEvent(eventName);
    }

    /**
     * Location reporting is turned off before the session opens. Screen logging sits in a try
     * block so a failure in either service is swallowed and does not stop the session from
     * starting. Capture of uncaught exceptions is switched off afterwards.
     */
    public static void startTracking(Activity activity) {
        FlurryAgent.setReportLocation(false);
        FlurryAgent.onStartSession(activity);
        FlurryAgent.onPageView();
        try {
            FlurryAgent.logEvent(activity.getLocalClassName());
            Tracker t = getTracker(activity);
            t.setScreenName(activity.getLocalClassName());
            t.send(new HitBuilders.AppViewBuilder().build());

        } catch (Exception e) {
        }
        FlurryAgent.setCaptureUncaughtExceptions(false);
    }

    /**
     * Does the same screen logging as startTracking without opening a session, and records the
     * host activity's class name rather than a fragment's.
     */
    public static void startFragmentTracking(Activity activity) {
        try {
            FlurryAgent.logEvent(activity.getLocalClassName());
            Tracker t = getTracker(activity);
            t.setScreenName(activity.getLocalClassName());
            t.send(new HitBuilders.AppViewBuilder().build());
        } catch (Exception e) {
        }
    }

    /**
     * Ends the Flurry session that startTracking opened for this activity.
     */
    public static void stopTracking(Activity activity) {
        FlurryAgent.onEndSession(activity);
    }
}
