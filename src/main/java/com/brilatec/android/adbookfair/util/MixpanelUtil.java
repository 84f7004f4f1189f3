package com.brilatec.android.adbookfair.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's analytics events, people properties and counters, sent through Mixpanel.
 */
public class MixpanelUtil {

    private static final String TAG = MixpanelUtil.class.getSimpleName();
    private static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";
    private static final String PREFS = "mixpanel_util";
    private static final String FIRST_INSTALL_TRACKED = "first_install_tracked";

    private final MixpanelAPI mixpanel;

    /**
     * MixpanelAPI.getInstance returns one shared instance per token, so creating this class per
     * call does not start a new client.
     */
    public MixpanelUtil(Context context) {
        mixpanel = MixpanelAPI.getInstance(context, MIXPANEL_TOKEN);
    }

    public void trackEvent(String eventName) {
        mixpanel.track(eventName);
    }

    public void trackEvent(String eventName, JSONObject properties) {
        mixpanel.track(eventName, properties);
    }

    /**
     * Starts timing an event; the duration is sent with the next track of the same name.
     */
    public void trackSessionTime(String eventName) {
        mixpanel.timeEvent(eventName);
    }

    /**
     * Properties sent with every later event.
     */
    public void trackSuperProperties(JSONObject properties) {
        mixpanel.registerSuperProperties(properties);
    }

    public void increment(String property, double by) {
        mixpanel.getPeople().increment(property, by);
    }

    public void trackPeople(String property, String value) {
        // The profile is identified with the current distinct id first, so the property lands on
        // the same user as the events.
        mixpanel.getPeople().identify(mixpanel.getDistinctId());
        mixpanel.getPeople().set(property, value);
    }

    public void trackPeople(String name, String email, String userName, String title, String company) {
        JSONObject properties = new JSONObject();
        try {
            // $name and $email are Mixpanel's reserved profile properties; the other names are
            // custom.
            properties.put("$name", name);
            properties.put("$email", email);
            properties.put("Username", userName);
            properties.put("Title", title);
            properties.put("Company", company);
        } catch (JSONException e) {
            Log.e(TAG, "people properties", e);
            // Nothing is sent if the properties can't be built.
            return;
        }
        mixpanel.getPeople().identify(mixpanel.getDistinctId());
        mixpanel.getPeople().set(properties);
    }

    /**
     * Joins the anonymous events of a new sign-up to its user id.
     */
    public void setAlias(String userId) {
        // Call once, at sign-up, instead of identify; userId then becomes the id and earlier
        // anonymous events stay with it.
        mixpanel.alias(userId, null);
        mixpanel.getPeople().identify(userId);
    }

    /**
     * For an existing user at login; unlike setAlias, it creates no alias.
     */
    public void identifyLoggedinUser(String userId) {
        mixpanel.identify(userId);
        mixpanel.getPeople().identify(userId);
    }

    /**
     * After sign out, later events belong to a new anonymous user.
     */
    public void resetDistinctId() {
        mixpanel.reset();
    }

    /**
     * Sends queued events now instead of waiting for the next batch.
     */
    public void flushEvents() {
        mixpanel.flush();
    }

    /**
     * Sends "App Install" once per installation.
     */
    public void trackFirstInstall(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The flag lives in this class's own preferences file, so clearing app data sends App
        // Install again.
        if (!preferences.getBoolean(FIRST_INSTALL_TRACKED, false)) {
            mixpanel.track("App Install");
            preferences.edit().putBoolean(FIRST_INSTALL_TRACKED, true).apply();
        }
    }
}
