/*
 * Keeps the app's session, profile and UI state in one private SharedPreferences file named by
 * KEY. Static save/restore pairs each open that file, write or read a single key, and fall back to
 * a fixed default when the key is absent. Writers use commit(), so each write finishes before the
 * method returns, and the method returns whether it succeeded. Per-event values use keys that join
 * a fixed prefix or suffix with an event id, so one file holds values for many events. The user
 * token passes through DesEncrypter on the way in and out, saveUser also sends profile data to
 * MixpanelUtil, and clear() wipes every key at once.
 */
package com.brilatec.android.adbookfair.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.brilatec.android.adbookfair.data.User;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; the preferences file is the only shared state. A value committed by one
 * caller is read back by any other caller that passes a Context from the same app.
 */
public class UserSession {

    /**
     * Passed to DesEncrypter by both saveUserToken and restoreUserToken. A stored token is read
     * back with the same value it was encrypted with, so both sides must keep using this one
     * constant.
     */
    private static final String PASS_PHRASE = "YOUR_PASS_PHRASE";

    /**
     * Name of the preferences file that every method opens. Because it is protected, package code
     * and subclasses can open the same file.
     */
    protected static final String KEY = "user-session";
    private static final String UNREAD_MSGS = "unread-msgs";
    private static final String UNREAD_NOTIFICATIONS = "unread_notifications";


    private static final String USER_ID = "user-id";
    private static final String USER_TOKEN = "user-token";
    private static final String USER_TWITTER = "user-twitter";
    private static final String USER_FB_ID = "user-fb-id";
    private static final String DISPLAY_NAME = "display-name";
    private static final String USER_NAME = "user-name";
    private static final String EMAIL = "email";
    private static final String USER_IMG = "user-image";
    private static final String USER_IMG_LARGE = "user-image-large";
    private static final String USER_IMG_COVER = "user-image-cover";
    private static final String LANG = "lang";
    private static final String LAST_ID = "last-id";
    private static final String SPONSORS_COUNT = "sponsors-count";
    private static final String PARTNERS_COUNT = "partners-count";
    private static final String EVENT_ID = "event_id";
    /**
     * The key text ends in a space, so any code reading this value directly must use this exact
     * string, including the space.
     */
    private static final String LOGGED_AT = "LoggedAt ";
    private static final String CACHE_LAST_UPDATE = "cache-last-update";
    private static final String ENABLE_CACHE = "enable-cache";
    private static final String SHARE_EVENT_STATUS = "share-event";
    /**
     * Prefix only; the per-event getters and setters append the event id to build the real key.
     */
    private static final String ATTENDDES_COUNT = "att-count";
    private static final String EXHIBITORS_COUNT = "exhibitors-count";
    private static final String IS_USER_REGISTERED_NOTIFICATION = "is-user-registered-notification";
    private static final String QR_CONTENT = "qr_content";
    private static final String BRANCH_IO_PASS_CODE = "branch_io_passcode";
    private static final String IS_GUEST = "isGuest";
    private static final String IS_ONBOARDED = "isOnBoarded";

    private static final String IS_AGENDA_FILTER_HINT_SHOWN = "is_agenda_filter_hint_shown";
    private static final String IS_ATTENDEES_FILTER_HINT_SHOWN = "is_attendees_filter_hint_shown";
    private static final String IS_PHOTO_EDITOR_STICKER_HINT_SHOWN = "is_photo_editor_sticker_hint_shown";
    /**
     * Like LOGGED_AT, this key text ends in a space that is part of the stored key name.
     */
    private static final String PUSH_ENABLED = "push_enabled ";

    /**
     * Key for the background flag; the constant shares its name with the method that reads it.
     */
    private static final String wasInBackground = "wasInBackground";




    /**
     * Returns false when the flag has never been written or after clear().
     */
    public static boolean wasInBackground(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY,
                Context.MODE_PRIVATE);
        return preferences.getBoolean(wasInBackground, false);
    }

    /**
     * Returns the result of commit(), which is false if the write did not reach storage.
     */
    public static boolean setBackgroundState(boolean background, Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(wasInBackground, background);
        return editor.commit();
    }

    /**
     * Caching counts as off until enableCache(true, ...) has been committed.
     */
    public static boolean isCacheEnabled(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY,
                Context.MODE_PRIVATE);
        return preferences.getBoolean(ENABLE_CACHE, false);
    }

    public static boolean enableCache(boolean cache, Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(ENABLE_CACHE, cache);
        return editor.commit();
    }

    /**
     * Returns null when no language is stored, unlike restoreEventID, which returns "".
     */
    public static String restoreLanguage(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY,
                Context.MODE_PRIVATE);
        return preferences.getString(LANG, null);
    }

    public static boolean saveLanguage(String lang, Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(LANG, lang);
        return editor.commit();
    }

    /**
     * Returns "" when no event id is stored, so callers see an empty string rather than null.
     */
    public static String restoreEventID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY,
                Context.MODE_PRIVATE);
        return preferences.getString(EVENT_ID, "");
    }

    public static boolean saveEventID(String lang, Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(EVENT_ID, lang);
        return editor.commit();
    }

    /**
     * The Boolean is auto-unboxed for putBoolean, so passing null throws a NullPointerException
     * before anything is written.
     */
    public static boolean savePushEnabled(Boolean enabled,Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PUSH_ENABLED, enabled);
        return editor.commit();
    }

    /**
     * Reads the same key text with its trailing space; returns false when the key is unset.
     */
    public static boolean restorePushEnabled(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY,
                Context.MODE_PRIVATE);
        return preferences.getBoolean(PUSH_ENABLED, false);
    }

    /**
     * The string is stored as given; no date format is checked or imposed.
     */
    public static boolean saveLocationLoggedAt(String loggedAt, Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(LOGGED_AT, loggedAt);
        return editor.commit();
    }


    public static String restoreLocationLoggedAt(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY,
                Context.MODE_PRIVATE);
        return preferences.getString(LOGGED_AT, "");

    }

    /**
     * Like savePushEnabled, a null Boolean throws on unboxing.
     */
    public static boolean saveShareEventStatus(Boolean isShared, Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SHARE_EVENT_STATUS, isShared);
        return editor.commit();
    }

    /**
     * Defaults to true, unlike every other boolean getter in this class, so sharing counts as on
     * until false is saved.
     */
    public static Boolean restoreShareEventStatus(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY,
                Context.MODE_PRIVATE);
        return preferences.getBoolean(SHARE_EVENT_STATUS, true);
    }

    /**
     * USER_ID is also written by saveUser; whichever call commits last decides the stored id.
     */
    public static boolean saveUserID(String lang, Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(USER_ID, lang);
        return editor.commit();
    }


    /**
     * Returns "" when nothing is stored, whereas restoreUser reads the same key with a null
     * default.
     */
    public static String restoreUserID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY,
                Context.MODE_PRIVATE);
        return preferences.getString(USER_ID, "");
    }

    // The token is stored encrypted
    public static boolean saveUserToken(String lang, Context context) {
        // Encryption happens before the editor is opened, so the preferences file only ever holds
        // the encrypted form of the token.
        DesEncrypter encrypter = new DesEncrypter(PASS_PHRASE);
        lang = encrypter.encrypt(lang);
        SharedPreferences preferences = context.getSharedPreferences(KEY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(USER_TOKEN, lang);
        return editor.commit();
    }

    public static String restoreUserToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY,
                Context.MODE_PRIVATE);
        // A null default lets the emptiness check below cover both a missing key and a stored
        // empty value.
        String token = preferences.getString(USER_TOKEN, null);
        String returnValue = "";

        // Decryption runs only when UtilFunctions.stringIsNotEmpty accepts the stored value;
        // otherwise the method returns "".
        if (UtilFunctions.stringIsNotEmpty(token)) {
            DesEncrypter encrypter = new DesEncrypter(PASS_PHRASE);
            token = encrypter.decrypt(token);
            returnValue = token;
        }
        return returnValue;
    }

    public static boolean saveUserTwitter(String lang, Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(USER_TWITTER, lang);
        return editor.commit();
    }


    /**
     * Returns null when no Twitter value has been saved.
     */
    public static String restoreUserTwitter(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY,
                Context.MODE_PRIVATE);
        return preferences.getString(USER_TWITTER, null);
    }

    /**
     * Availability depends only on whether a Twitter value is stored; nothing is checked against
     * any service.
     */
    public static boolean isTwitterAvailable(Context context) {
        return UtilFunctions.stringIsNotEmpty(restoreUserTwitter(context));
    }

    public static boolean saveUserFb(String lang, Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(USER_FB_ID, lang);
        return editor.commit();
    }

    /**
     * Returns null when no Facebook id has been saved.
     */
    public static String restoreUserFb(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY,
                Context.MODE_PRIVATE);
        return preferences.getString(USER_FB_ID, null);
    }

    public static boolean saveQrContent(String lang, Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(QR_CONTENT, lang);
        return editor.commit();
    }

    /**
     * Returns null when no QR content has been saved.
     */
    public static String restoreQrContent(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY,
                Context.MODE_PRIVATE);
        return preferences.getString(QR_CONTENT, null);
    }

    /**
     * Mirrors isTwitterAvailable, but checks the stored Facebook id.
     */
    public static boolean isFacebookAvailable(Context context) {
        return UtilFunctions.stringIsNotEmpty(restoreUserFb(context));
    }

    /**
     * Removes every key in the file. That includes the session and token, hint flags, onboarding,
     * language, the cache timestamp and all per-event values. The commit result is discarded
     * because the method returns void.
     */
    public static void clear(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();

    }
    /**
     * Collects six profile fields in one editor. Nothing is persisted until the commit at the end,
     * which runs after both analytics blocks.
     */
    public static boolean saveUser(User user, Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // restoreUser reads back exactly these six fields; the user's title and company go only to
        // analytics and are not stored here.
        editor.putString(USER_ID, user.getId());
        editor.putString(DISPLAY_NAME, user.getDisplayName());
        editor.putString(EMAIL, user.getEmail());
        editor.putString(USER_NAME, user.getUserName());
        editor.putString(USER_IMG, user.getRawImageUrl());
        editor.putString(USER_IMG_COVER, user.getCoverImageUrl());

        // Any exception in this first analytics call is swallowed without logging, so the profile
        // save continues.
        try {
            MixpanelUtil util = new MixpanelUtil(context);

            util.trackPeople(user.getDisplayName(), user.getEmail(), user.getUserName(), user.getTitle(), user.getCompany());
        } catch (Exception e) {}

        try {
            MixpanelUtil util = new MixpanelUtil(context);
            JSONObject obj = new JSONObject();
            obj.put("User Domain", user.getEmail().split("@")[1]);
            util.trackSuperProperties(
                    obj);
            util.trackPeople("User Domain", user.getEmail().split("@")[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }



        // Reached even when both analytics blocks fail, so local storage of the profile never
        // depends on analytics.
        return editor.commit();
    }



    // Returns true once the cache is older than 15 days and restarts the period
    public static boolean timeToClear(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // A stored 0 means no cache period has started yet.
        long l = sharedPreferences.getLong(CACHE_LAST_UPDATE, 0);

        if (l!=0) {
            Date date = new Date(l);
            if(date!=null){
                Calendar c = Calendar.getInstance();
                Calendar cacheTime = Calendar.getInstance();
                cacheTime.setTime(date);
                // The deadline is the stored instant plus 15 days; for example, a period started
                // on day 10 at noon expires after day 25 at noon.
                cacheTime.add(Calendar.DAY_OF_YEAR, 15);
                // Calendar.compareTo returns 1 only when now is after the deadline. At the exact
                // deadline it returns 0, so the method returns false.
                if (c.compareTo(cacheTime) == 1) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Moves the period start to now, so the next true result comes 15 days after
                    // this call.
                    editor.putLong(CACHE_LAST_UPDATE, c.getTime().getTime());
                    editor.commit();

                    return true;
                }
            }
        } else {
            // The first call only records the start time and returns false, so the first true
            // result needs at least 15 days.
            Calendar c = Calendar.getInstance();
            SharedPreferences preferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(CACHE_LAST_UPDATE, c.getTime().getTime());
            editor.commit();
        }
        return false;
    }

    /**
     * Always builds a User, even when nothing has been saved; in that case every field is null.
     */
    public static User restoreUser(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY,
                Context.MODE_PRIVATE);
       String id = preferences.getString(USER_ID, null);
       String name = preferences.getString(DISPLAY_NAME, null);
       String username = preferences.getString(USER_NAME, null);
       String imgUrl = preferences.getString(USER_IMG, null);
       String coverUrl = preferences.getString(USER_IMG_COVER, null);
       String email = preferences.getString(EMAIL, null);
        // The constructor takes the id, display name, username and image URL; cover URL and email
        // are set afterwards.
        User usr = new User(id, name, username, imgUrl);
        usr.setCoverImageUrl(coverUrl);
        usr.setEmail(email);
        return usr;
    }

    /**
     * Same effect as setNotificationsStats(context, 0).
     */
    public static boolean clearNotifications(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(UNREAD_NOTIFICATIONS, 0);
        return editor.commit();
    }

    /**
     * Returns 0 when no count has been stored.
     */
    public static int getNotificationsStats(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY,
                Context.MODE_PRIVATE);
        return preferences.getInt(UNREAD_NOTIFICATIONS, 0);
    }

    public static boolean setNotificationsStats(Context context, int number) {
        SharedPreferences preferences = context.getSharedPreferences(KEY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(UNREAD_NOTIFICATIONS, number);
        return editor.commit();
    }

    /**
     * Returns 0 when no unread-message count has been stored.
     */
    public static int getUnreadMsgs(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY,
                Context.MODE_PRIVATE);
        return preferences.getInt(UNREAD_MSGS, 0);
    }

    public static boolean setUnreadMsgs(Context context, int count) {
        SharedPreferences preferences = context.getSharedPreferences(KEY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(UNREAD_MSGS, count);
        return editor.commit();
    }
    /**
     * The key joins the prefix and event id, e.g. event "42" reads "att-count42". The default of 0
     * is returned for any event not yet stored.
     */
    public static int getAttendeesCount(Context context, String eventId) {
        SharedPreferences preferences = context.getSharedPreferences(KEY,
                Context.MODE_PRIVATE);
        return preferences.getInt(ATTENDDES_COUNT+eventId, 0);
    }

    public static boolean setAttendeesCount(Context context, int count, String eventId) {
        SharedPreferences preferences = context.getSharedPreferences(KEY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(ATTENDDES_COUNT+eventId, count);
        return editor.commit();
    }

    /**
     * Returns false until registerUserNotification(true, ...) has been committed.
     */
    public static boolean isUserRegisteredNotification(Context context) {
        return context.getSharedPreferences(KEY, Context.MODE_PRIVATE).getBoolean(IS_USER_REGISTERED_NOTIFICATION, false);
    }

    public static boolean registerUserNotification(boolean flag, Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(IS_USER_REGISTERED_NOTIFICATION, flag);
        return editor.commit();
    }

    /**
     * Key is "sponsors-count" plus the event id; returns 0 when unset.
     */
    public static int getSponsorsCount(Context context, String eventId) {
        SharedPreferences preferences = context.getSharedPreferences(KEY,
                Context.MODE_PRIVATE);
        return preferences.getInt(SPONSORS_COUNT+eventId, 0);
    }

    public static boolean setSponsorsCount(Context context, int count, String eventId) {
        SharedPreferences preferences = context.getSharedPreferences(KEY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SPONSORS_COUNT+eventId, count);
        return editor.commit();
    }

    /**
     * Key is "partners-count" plus the event id; returns 0 when unset.
     */
    public static int getPartnersCount(Context context, String eventId) {
        SharedPreferences preferences = context.getSharedPreferences(KEY,
                Context.MODE_PRIVATE);
        return preferences.getInt(PARTNERS_COUNT+eventId, 0);
    }

    public static boolean setPartnersCount(Context context, int count, String eventId) {
        SharedPreferences preferences = context.getSharedPreferences(KEY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PARTNERS_COUNT+eventId, count);
        return editor.commit();
    }

    /**
     * The bare event id is the key, with no prefix or suffix, so these entries share the file's
     * key space with every fixed key above.
     */
    public static boolean setUserLoggedAttendeeId(Context context, String eventId, String uid) {
        SharedPreferences preferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(eventId, uid);
        return edit.commit();
    }

    /**
     * Returns null when no attendee id is stored for the event.
     */
    public static String getUserLoggedAttendeeId(Context context, String eventId) {
        SharedPreferences preferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return preferences.getString(eventId, null);

    }

    /**
     * Key is the event id plus "-ticket", e.g. "42-ticket".
     */
    public static boolean setEventTickets(Context context, String eventId, int count) {
        SharedPreferences preferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(eventId+"-ticket", count);
        return edit.commit();
    }

    /**
     * Defaults to -1, so a caller can tell an event never stored apart from one stored with 0
     * tickets.
     */
    public static int getEventTickets(Context context, String eventId) {
        SharedPreferences preferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return preferences.getInt(eventId+"-ticket", -1);
    }

    /**
     * Despite its name, this writes the flag under the event id plus "-IsEventTicketed";
     * getEventTicketed reads it back.
     */
    public static boolean isEventTicketed(Context context, String eventId, boolean isTicketed) {
        SharedPreferences preferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(eventId+"-IsEventTicketed", isTicketed);
        return edit.commit();
    }

    /**
     * Returns false for any event whose flag was never written.
     */
    public static boolean getEventTicketed(Context context, String eventId) {
        SharedPreferences preferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return preferences.getBoolean(eventId+"-IsEventTicketed", false);
    }

    /**
     * Returns false until setAgendaFilterHintShown stores true; clear() resets it to false.
     */
    public static boolean isAgendaFilterHintShown(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return preferences.getBoolean(IS_AGENDA_FILTER_HINT_SHOWN, false);
    }

    public static boolean setAgendaFilterHintShown(Context context, boolean isShown) {
        SharedPreferences preferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(IS_AGENDA_FILTER_HINT_SHOWN, isShown);
        return edit.commit();
    }

    /**
     * Returns false until setAttendeesFilterHintShown stores true; clear() resets it.
     */
    public static boolean isAttendeesFilterHintShown(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return preferences.getBoolean(IS_ATTENDEES_FILTER_HINT_SHOWN, false);
    }

    public static boolean setAttendeesFilterHintShown(Context context, boolean isShown) {
        SharedPreferences preferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(IS_ATTENDEES_FILTER_HINT_SHOWN, isShown);
        return edit.commit();
    }

    /**
     * Returns false until setPhotoEditorStickerHintShown stores true; clear() resets it.
     */
    public static boolean isPhotoEditorStickerHintShown(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return preferences.getBoolean(IS_PHOTO_EDITOR_STICKER_HINT_SHOWN, false);
    }

    public static boolean setPhotoEditorStickerHintShown(Context context, boolean isShown) {
        SharedPreferences preferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(IS_PHOTO_EDITOR_STICKER_HINT_SHOWN, isShown);
        return edit.commit();
    }

    /**
     * Key is "exhibitors-count" plus the event id, following the same pattern as the other
     * per-event counts.
     */
    public static boolean setExhibitorsCount(Context context, int count, String eventId) {
        SharedPreferences preferences = context.getSharedPreferences(KEY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(EXHIBITORS_COUNT+eventId, count);
        return editor.commit();
    }

    /**
     * Returns 0 when no exhibitor count is stored for the event.
     */
    public static int getExhibitorsCount(Context context, String eventId) {
        SharedPreferences preferences = context.getSharedPreferences(KEY,
                Context.MODE_PRIVATE);
        return preferences.getInt(EXHIBITORS_COUNT+eventId, 0);
    }

    /**
     * Stores the pass code as given; a null pass code leaves the key reading back as null.
     */
    public static boolean setPassCodeFromBranchIO(Context context, String passCode) {
        SharedPreferences preferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(BRANCH_IO_PASS_CODE, passCode);
        return editor.commit();
    }

    /**
     * Returns null when no pass code has been stored.
     */
    public static String getPassCodeFromBranchIO(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return preferences.getString(BRANCH_IO_PASS_CODE, null);
    }

    public static boolean setOnBoarded(Context context, boolean onBoarded) {
        SharedPreferences preferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(IS_ONBOARDED, onBoarded);
        return editor.commit();
    }

    /**
     * Returns a boxed value that is never null, because getBoolean falls back to false.
     */
    public static Boolean isOnBoarded(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return preferences.getBoolean(IS_ONBOARDED, false);
    }

    /**
     * Guest status is independent of the stored user fields; saveUser and clear() are the only
     * other writers to this file's user keys.
     */
    public static boolean setIsGuestUser(Context context, boolean isGuest) {
        SharedPreferences preferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(IS_GUEST, isGuest);
        return editor.commit();
    }

    /**
     * Returns false when the flag is unset or after clear().
     */
    public static boolean isGuestUser(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        return preferences.getBoolean(IS_GUEST, false);
    }
}
