/*
 * Stand-in for Flurry's FlurryAgent: accepts the app's sessions and events; nothing is sent.
 */
package com.flurry.android;

import android.content.Context;

import java.util.Map;

/**
 * Every method is empty, so nothing is recorded or sent, unlike Flurry's agent.
 */
public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void init(Context context, String apiKey) {
    }

    public static void setReportLocation(boolean reportLocation) {
    }

    public static void setCaptureUncaughtExceptions(boolean capture) {
    }

    public static void setUserId(String userId) {
    }

    public static void onStartSession(Context context) {
    }

    public static void onEndSession(Context context) {
    }

    public static void onPageView() {
    }

    public static void logEvent(String eventName) {
    }

    public static void logEvent(String eventName, Map<String, String> parameters) {
    }
}
