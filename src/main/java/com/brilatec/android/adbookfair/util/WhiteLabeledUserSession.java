package com.brilatec.android.adbookfair.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static accessors over one private preferences file named "user-session", opened with mode 0
 * (Context.MODE_PRIVATE); each setter commits synchronously and returns whether the write reached
 * storage, and each getter falls back to a default when its key is absent.
 */
public class WhiteLabeledUserSession extends UserSession {
    private static final String UPDATED_PROFILE = "updated-profile";
    final private static String LANG_CHANGED = "lang-changed";

    final private static String MARK_USE_APP= "mark-use_app";
    public static boolean isLangChanged(Context context) {
        // The default of false means a fresh install reads as "language not changed" until
        // changeLang stores true.
        SharedPreferences sp = context.getSharedPreferences("user-session", 0);
        return sp.getBoolean(LANG_CHANGED, false);
    }

    public static boolean changeLang(boolean isLangChanged, Context context) {
        SharedPreferences sp = context.getSharedPreferences("user-session", 0);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(LANG_CHANGED, isLangChanged);
        // commit() blocks until written and returns the success flag; apply() would return
        // nothing, so callers could not check the result.
        return editor.commit();
    }




    private static final String TICKET_ID = "ticket_id";
    public static String getTicketID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("user-session", 0);
        // Returns null when no id was ever stored, so callers must handle a missing value.
        return sp.getString(TICKET_ID, null);
    }

    public static boolean setTicketID(Context context, String ticketId) {
        SharedPreferences sp = context.getSharedPreferences("user-session", 0);
        final SharedPreferences.Editor editor = sp.edit();
        // With SharedPreferences, putting a null string removes the key, so a later getTicketID
        // returns null again.
        editor.putString(TICKET_ID, ticketId);
        return editor.commit();
    }

    public static boolean saveMarkUseApp(Boolean value, Context context){
        SharedPreferences sp = context.getSharedPreferences("user-session",0);
        final SharedPreferences.Editor editor = sp.edit();
        // value is a boxed Boolean unboxed for putBoolean, so passing null throws
        // NullPointerException before anything is written.
        editor.putBoolean(MARK_USE_APP, value);
        return editor.commit();
    }

    public static boolean restoreMarkUseApp(Context context) {
        SharedPreferences sp = context.getSharedPreferences("user-session", 0);
        return sp.getBoolean(MARK_USE_APP, false);
    }


    private static final String HASRSVP = "hasRSVP";
    public static boolean saveHasRsvp(Boolean value, Context context, String oid){
        SharedPreferences sp = context.getSharedPreferences("user-session",0);
        final SharedPreferences.Editor editor = sp.edit();
        // The key is composed per oid, e.g. oid "42" gives "42_RSVP", so each oid keeps its own
        // flag; a null oid gives the key "null_RSVP".
        editor.putBoolean(oid + "_RSVP", value);
        return editor.commit();
    }

    public static boolean isHasRsvp(Context context, String oid){
        SharedPreferences sp = context.getSharedPreferences("user-session", 0);
        // Reads the same composed key as saveHasRsvp, so an oid never saved reports false.
        return sp.getBoolean(oid + "_RSVP", false);
    }

    private static final String HASACCESS = "hasAccess";
    public static boolean saveHasAccess(Boolean value, Context context){
        SharedPreferences sp = context.getSharedPreferences("user-session",0);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(HASACCESS, value);
        return editor.commit();
    }

    public static boolean isHasAccess(Context context){
        SharedPreferences sp = context.getSharedPreferences("user-session", 0);
        return sp.getBoolean(HASACCESS, false);
    }

    private static final String EVENT_NAME = "event_name";
    public static String restoreEventName(Context context) {
        SharedPreferences sp = context.getSharedPreferences("user-session", 0);
        // The name is read from EVENT_NAME, and a fixed fallback name is returned when that key is
        // absent.
        return sp.getString(EVENT_NAME, "Arabnet Beirut");
    }


    public static boolean saveUpdatedProfile(Boolean value, Context context) {
        SharedPreferences sp = context.getSharedPreferences("user-session",0);
        final SharedPreferences.Editor editor = sp.edit();
        // As with the other Boolean setters, a null value fails at unboxing.
        editor.putBoolean(UPDATED_PROFILE, value);
        return editor.commit();
    }

    public static boolean restoreUpdatedProfile(Context context) {
        SharedPreferences sp = context.getSharedPreferences("user-session", 0);
        return sp.getBoolean(UPDATED_PROFILE, false);
    }



    private static final String NETWORK_CONNECTED = "network_connected";
    public static boolean saveNetworkConnected(Boolean value, Context context) {
        SharedPreferences sp = context.getSharedPreferences("user-session",0);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(NETWORK_CONNECTED, value);
        return editor.commit();
    }

    public static boolean isNetworkConnected(Context context) {
        SharedPreferences sp = context.getSharedPreferences("user-session", 0);
        // Reports the last saved flag, not live connectivity; it stays false until
        // saveNetworkConnected stores true.
        return sp.getBoolean(NETWORK_CONNECTED, false);
    }


    private static final String NETWORK_CARD_VIS_COUNT = "network_vis_count";
    public static int getNetworkCardCount(Context context) {
        SharedPreferences sp = context.getSharedPreferences("user-session", 0);
        // Returns 0 until setNetworkCardCount has stored a count.
        return sp.getInt(NETWORK_CARD_VIS_COUNT, 0);
    }

    public static boolean setNetworkCardCount(Context context, int count) {
        SharedPreferences sp = context.getSharedPreferences("user-session", 0);
        final SharedPreferences.Editor editor = sp.edit();
        // Reading the count and then writing a new one is two separate calls, so concurrent
        // callers can overwrite each other's update.
        editor.putInt(NETWORK_CARD_VIS_COUNT, count);
        return editor.commit();
    }


    /**
     * The key text is what is stored on the device; changing its spelling would make flags already
     * saved read as false.
     */
    private static final String IS_ONBOARDED = "isOnboared";
    public static boolean setIsOnBoardedUser(Context context, boolean enable) {
        SharedPreferences sp = context.getSharedPreferences("user-session", 0);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(IS_ONBOARDED, enable);
        return editor.commit();
    }

    public static boolean isOnBoardedUser(Context context) {
        SharedPreferences sp = context.getSharedPreferences("user-session", 0);
        return sp.getBoolean(IS_ONBOARDED, false);
    }





    /**
     * Stored in the same "user-session" file as the other keys, so its key must stay distinct from
     * theirs.
     */
    private static final String SKIPPED_TICKET_SCREEN="skipped_ticket_screen";


    public static boolean setSkippedTicketScreen(Context context, boolean isSkipped) {
        SharedPreferences sp = context.getSharedPreferences("user-session", 0);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SKIPPED_TICKET_SCREEN, isSkipped);
        return editor.commit();
    }

    public static boolean isSkippedTicketScreen(Context context) {
        SharedPreferences sp = context.getSharedPreferences("user-session", 0);
        // Defaults to false, so the ticket screen counts as not skipped until
        // setSkippedTicketScreen stores true.
        return sp.getBoolean(SKIPPED_TICKET_SCREEN, false);
    }

}
