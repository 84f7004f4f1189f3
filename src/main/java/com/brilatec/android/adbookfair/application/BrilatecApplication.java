/*
 * Android application class that sets up the app's libraries, the local Realm database and the
 * background sync service once per process. It then serves as a process-wide holder for the
 * logged-in user, push-notification switches and notification counts. User and token state is
 * cached in a static field and persisted through UserSession. Login turns push on; logout turns it
 * off, clears the session and empties the Realm database. It also watches every activity's
 * lifecycle, and each resume checks the activity's launch extras for a push payload and opens the
 * matching message, notification or meeting screen.
 */
package com.brilatec.android.adbookfair.application;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.widget.Toast;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.crashlytics.android.Crashlytics;
import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.HomeNotificationActivity;
import com.brilatec.android.adbookfair.activities.MessagesActivity;
import com.brilatec.android.adbookfair.activities.NotificationActivity;
import com.brilatec.android.adbookfair.attendeemeetings.meetingdetails.MeetingRequestDetailsActivity;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.data.CachedData;
import com.brilatec.android.adbookfair.data.NotificationFeedType;
import com.brilatec.android.adbookfair.data.User;
import com.brilatec.android.adbookfair.gcm.RegistrationIntentService;
import com.brilatec.android.adbookfair.gcm.UnRegistrationIntentService;
import com.brilatec.android.adbookfair.notetaking.sync.SyncService;
import com.brilatec.android.adbookfair.retrofitservices.EnablePushService;
import com.brilatec.android.adbookfair.util.MixpanelUtil;
import com.brilatec.android.adbookfair.util.TrackingUtils;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.branch.referral.Branch;
import io.fabric.sdk.android.Fabric;
import io.reactivex.internal.functions.Functions;
import io.reactivex.plugins.RxJavaPlugins;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Set;

import org.json.JSONObject;

/**
 * Registers itself for activity lifecycle callbacks in onCreate and acts as the WorkManager
 * configuration provider, so the lifecycle methods below run for every activity in the process.
 */
public class BrilatecApplication extends Application implements
        Application.ActivityLifecycleCallbacks, ComponentCallbacks2, Configuration.Provider{

    /**
     * Holds the name of the last lifecycle callback from any activity, not per activity, so with
     * two activities it reflects whichever one changed last.
     */
    public static String stateOfLifeCycle = "";
    /**
     * Assigned at the start of onCreate, so getContext returns null if called before the
     * application has been created.
     */
    private static BrilatecApplication ApplicationContext;
    RealmConfiguration realmConfig;
    /**
     * Set true by onTrimMemory once the UI is hidden, and reset to false whenever any activity is
     * created, resumed or destroyed.
     */
    public static boolean wasInBackground;
    /**
     * Twitter keys
     */
    private static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
    /**
     * Both key values are passed to TwitterAuthConfig in onCreate, where Fabric is started with
     * the Twitter kit.
     */
    private static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";
    /**
     * Only read and written through isCheckedToken and setCheckedToken; being static, it lasts
     * until the process dies.
     */
    private static boolean checkedToken = false;

    /**
     * Static cache of the session user, filled lazily by getLoggedInUser and set directly on login
     * or profile update; clearLoggedInUser sets it back to null.
     */
    private static User loggedInUser;

    /**
     * Weak references let listeners be garbage collected without unregistering;
     * fireOnNotificationListener drops entries whose referent is gone.
     */
    private ArrayList<WeakReference<OnNotificationListener>> listeners = null;

    /**
     * Returns the instance captured in onCreate, giving static code a Context without passing one
     * in.
     */
    public static BrilatecApplication getContext() {
        return ApplicationContext;
    }

    public BrilatecApplication() {
        listeners = new ArrayList<>();
    }

 /**
  * Low-memory observers, also weakly held, and pruned by both unregisterOnLowMemoryListener and
  * onLowMemory.
  */
 private ArrayList<WeakReference<OnLowMemoryListener>> mLowMemoryListeners=new ArrayList<>();

    /**
     * MultiDex must be installed before the base context is attached and before any class from a
     * secondary dex file is loaded.
     */
    @Override
    protected void attachBaseContext(Context base) {
        MultiDex.install(base);
        super.attachBaseContext(base);
    }

    //listener to receive call when mNotificationsNum changed
    public static interface OnNotificationListener {
        /**
         * Called after the stored notification count is saved or cleared, so observers can re-read
         * it through getNotifications.
         */
        void onNotificationListener();
    }

    /**
     * The index only advances past live listeners, because removing an entry shifts later ones
     * down; with [A, dead, B], A is called, the dead entry is removed at index 1, and B, now at
     * index 1, is called next.
     */
    private synchronized void fireOnNotificationListener() {
        if (listeners != null) {
            for (int idx = 0; idx < listeners.size(); ) {
                OnNotificationListener listener = listeners.get(idx).get();
                if (listener == null)
                    listeners.remove(idx);
                else {
                    listener.onNotificationListener();
                    idx++;
                }
            }
        }
    }


    /**
     * The instance is stored first so getContext works for the initialisers that follow, and
     * Realm.init must run before its default configuration is set.
     */
    @SuppressLint("CheckResult")
    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationContext = this;
        AppConfiguration.getInstance().init();
        registerActivityLifecycleCallbacks(this);
        Realm.init(this.getApplicationContext());
        // With deleteRealmIfMigrationNeeded, a schema change deletes the local database instead of
        // migrating it, so cached data is lost after such an update.
        realmConfig = new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build();
        Realm.setDefaultConfiguration(realmConfig);
        // WorkManager's start-up provider is not in this manifest; this starts it from
        // getWorkManagerConfiguration below.
        WorkManager.getInstance(this);

        // Branch logging is enabled before the auto instance is created.
        Branch.enableLogging();
        Branch.getAutoInstance(this);

        // Crashlytics and the Twitter kit are started together through Fabric, using the Twitter
        // key pair above.
        TwitterAuthConfig config = new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);
        Fabric.with(this, new Crashlytics(), new Twitter(config));

        TrackingUtils.init(this);
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        ImageLoaderConfiguration config2 =
                new ImageLoaderConfiguration.Builder(this.getApplicationContext()).build();
        ImageLoader.getInstance().init(config2);

        // Any exception from building the super properties, including a null getInfo on the active
        // configuration, is printed and skipped, so start-up continues without them.
        MixpanelUtil mx = new MixpanelUtil(this);
        mx.trackFirstInstall(this);
        try {
            JSONObject props = new JSONObject();
            props.put("App ID", "YOUR_APP_ID");
            props.put("App Name", getString(R.string.app_name));
            if (AppConfiguration.getInstance().getActiveConfiguration() != null) {
                if (AppConfiguration.getInstance().getActiveConfiguration().getInfo().getAppType() != null) //
                    props.put("App Type", AppConfiguration.getInstance().getActiveConfiguration().getInfo().getAppType());
            }
            mx.trackSuperProperties(props);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Errors RxJava cannot deliver to a subscriber go to a consumer that ignores them, so they
        // don't reach the default handler that would crash the process.
        RxJavaPlugins.setErrorHandler(Functions.emptyConsumer());
        // The instance is used only to supply its class to the running-service check below.
        SyncService sync = new SyncService();
        Intent syncIntent = new Intent(getApplicationContext(), SyncService.class);
        // Any exception from checking or starting the sync service is swallowed, so app start-up
        // carries on even if the service cannot start.
        try {
            if (!isSyncServiceRunning(sync.getClass())){
                startService(syncIntent);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns a default configuration; the WorkManager.getInstance call in onCreate initialises
     * WorkManager through this provider.
     */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    /**
     * Matches the service's fully qualified class name against the component class of each running
     * service that ActivityManager reports, with no limit on the count.
     */
    private boolean isSyncServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i("isMyServiceRunning?", "true");
                return true;
            }
        }
        Log.i("isMyServiceRunning?", "false");
        return false;
    }

    /**
     * If nothing is stored, this returns null, and every later call tries the restore again.
     */
    public User getLoggedInUser() {

        if (loggedInUser == null) {
            loggedInUser = UserSession.restoreUser(getApplicationContext());
        }

        return loggedInUser;
    }

    /**
     * Caches and persists the user and token, then turns push on, so each login also registers the
     * device for push.
     */
    public void saveLoggedInUser(User user, String token) {
        BrilatecApplication.loggedInUser = user;
        UserSession.saveUser(user, this.getApplicationContext());
        UserSession.saveUserToken(token, this.getApplicationContext());

        enablePushNotifications();
    }

    /**
     * Starts the registration service with the sender id, stores the push flag as true, then runs
     * EnablePushService.
     */
    public void enablePushNotifications() {
        //need start of registration service for enable push features
        Intent intent = new Intent(getApplicationContext(), RegistrationIntentService.class);
        intent.putExtra("senderId", getString(R.string.gcm_defaultSenderId));
        startService(intent);

        //save push enable/disable value
        UserSession.savePushEnabled(true, this.getApplicationContext());
        EnablePushService enblAPNS = new EnablePushService(getApplicationContext());
        enblAPNS.execute();
    }

    /**
     * The stored flag is set to false before the unregistration service starts; the service
     * receives the session token in the usertoken extra.
     */
    public void disableNotifications(String token) {
        //save push enable/disable value
        UserSession.savePushEnabled(false, this.getApplicationContext());

        //need start of unregistration service for disable push features
        Intent intent = new Intent(getApplicationContext(), UnRegistrationIntentService.class);
        intent.putExtra("senderId", getString(R.string.gcm_defaultSenderId));
        intent.putExtra("usertoken", token);
        startService(intent);
    }

    /**
     * Update loggedIn user and his/her twitter information but not his/her facebook information
     *
     * @param user
     */
    public void updateLoggedInUser(User user, String twitter) {
        // Unlike saveLoggedInUser, this leaves the token and push settings untouched.
        BrilatecApplication.loggedInUser = user;
        UserSession.saveUser(user, this.getApplicationContext());
        saveTwitter(twitter);
    }

    /**
     * Update logged user after receiving his/her updated information including
     * his/her twitter and facebook information
     *
     * @param user
     */
    public void updateLoggedInUser(User user, String twitter, String facebook) {
        // Delegates to the two-argument overload, so the user and Twitter handle are saved before
        // the Facebook handle.
        updateLoggedInUser(user, twitter);
        saveFacebook(facebook);
    }

    /**
     * True only when a stored token exists and is not empty.
     */
    public boolean isTokenAvailable() {
        return UtilFunctions.stringIsNotEmpty(UserSession.restoreUserToken(getApplicationContext()));
    }

    public void saveTwitter(String twitter) {
        UserSession.saveUserTwitter(twitter, this.getApplicationContext());
    }

    /**
     * Persists the count before firing the listeners, so they read the new value.
     */
    public void saveNotifications(int mNotificationsNum) {
        UserSession.setNotificationsStats(getApplicationContext(), mNotificationsNum);
        fireOnNotificationListener();
    }

    /**
     * Listeners are notified whatever UserSession reports, and its result is passed back to the
     * caller.
     */
    public boolean clearNotifications() {
        //clear notification stats from user session
        boolean result = UserSession.clearNotifications(getApplicationContext());
        fireOnNotificationListener();
        return result;
    }

    public int getNotifications() {
        return UserSession.getNotificationsStats(getApplicationContext());
    }

    public void saveFacebook(String facebook) {
        UserSession.saveUserFb(facebook, this.getApplicationContext());
    }

    /**
     * The token is read here, before UserSession.clear below, so the unregistration service
     * receives the token that was in the session.
     */
    public void clearLoggedInUser() {
        //clear push features
        disableNotifications(UserSession.restoreUserToken(getApplicationContext()));
        //clear application data
        loggedInUser = null;
        UserSession.clear(getApplicationContext());
        deleteCache();
        //logout from facebook
        LoginManager.getInstance().logOut();
        //reset distinct id of mixpanel
        MixpanelUtil mixpanelUtil=new MixpanelUtil(this);
        mixpanelUtil.resetDistinctId();

    }

    /**
     * Realm.getDefaultInstance opens a reference-counted instance, so each caller must close what
     * this returns.
     */
    public Realm getRealmInstance() {
        return Realm.getDefaultInstance();
    }

    /**
     * Inside one transaction, the CachedData rows are deleted, then deleteAll removes every object
     * of every model. If either step throws, the error is printed and the transaction is still
     * committed, then the instance is closed.
     */
    public void deleteCache() {
        Realm realm = getRealmInstance();
        realm.beginTransaction();
        RealmResults<CachedData> results = realm.where(CachedData.class).findAll();
        try {
            results.deleteAllFromRealm();
            realm.deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * There are three outcomes: no user shows a toast and returns false; an empty id returns false
     * with no toast; otherwise the id is compared with the cached user's id.
     */
    public boolean isLoggedInUser(String id) {
        //check if there is a logged in user
        if (getLoggedInUser() != null) {
            if (UtilFunctions.stringIsNotEmpty(id)) {
                Log.d("ids", "logged in user id is: " + loggedInUser.getId());
                return id.equals(loggedInUser.getId());
            }
        } else {
            Toast.makeText(this, getContext().getString(R.string.not_loggedin) + "!", Toast.LENGTH_SHORT).show();
            return false;
        }

        return false;
    }


    /**
     * Unlike isLoggedInUser this shows no toast; with no logged in user it returns false.
     */
    public boolean isLoggedInUserName(String username) {
        // getLoggedInUser fills the static field, so loggedInUser is non-null when the comparison
        // runs.
        if (UtilFunctions.stringIsNotEmpty(username) && getLoggedInUser() != null) {
            return username.equals(loggedInUser.getUserName());
        }

        return false;
    }

    /**
     * Null is ignored but duplicates are not, so a listener registered twice is called twice per
     * low-memory event.
     */
    public void registerOnLowMemoryListener(OnLowMemoryListener l) {
        if (l != null) {
            mLowMemoryListeners.add(new WeakReference<>(l));
        }
    }

    /**
     * Removes every entry for the given listener, plus any collected ones found along the way; the
     * index stays put after a removal because later entries shift down.
     */
    public void unregisterOnLowMemoryListener(OnLowMemoryListener l) {
        if (l != null) {
            for (int idx = 0; idx < mLowMemoryListeners.size(); ) {
                OnLowMemoryListener listener = mLowMemoryListeners.get(idx).get();
                if (listener == null || listener == l) {
                    mLowMemoryListeners.remove(idx);
                    continue;
                }
                idx++;
            }
        }
    }

    /**
     * Calls live listeners in registration order and drops collected entries, using the same index
     * handling as the other listener loops.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        for (int idx = 0; idx < mLowMemoryListeners.size(); ) {
            OnLowMemoryListener listener = mLowMemoryListeners.get(idx).get();
            if (listener == null) {
                mLowMemoryListeners.remove(idx);
                continue;
            }
            listener.onLowMemoryReceived();
            idx++;
        }
    }

    public static interface OnLowMemoryListener {
        void onLowMemoryReceived();
    }

    /**
     * Clears the background flag, since a newly created activity means the UI is showing.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        wasInBackground = false;
        stateOfLifeCycle = "Create";
    }

    @Override
    public void onActivityStarted(Activity activity) {
        stateOfLifeCycle = "Start";
    }

    /**
     * Every resume checks the activity's launch intent for a push payload, so a notification that
     * started or reopened an activity is routed here.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        stateOfLifeCycle = "Resume";
        wasInBackground = false;
        receivedNotification(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        stateOfLifeCycle = "Pause";
    }

    @Override
    public void onActivityStopped(Activity activity) {
        stateOfLifeCycle = "Stop";
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    /**
     * Destroying an activity also clears the background flag, even when no other activity is
     * visible.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        wasInBackground = false;
        stateOfLifeCycle = "Destroy";
    }

    /**
     * TRIM_MEMORY_UI_HIDDEN and the higher background levels mean no UI is visible, so they mark
     * the app as backgrounded; the lower running-low levels do not.
     */
    @Override
    public void onTrimMemory(int level) {
        if (level >= TRIM_MEMORY_UI_HIDDEN)
            wasInBackground = true;
        super.onTrimMemory(level);
    }

    public static boolean isCheckedToken() {
        return checkedToken;
    }

    public static void setCheckedToken(boolean checkedToken) {
        BrilatecApplication.checkedToken = checkedToken;
    }

    /*Notification push*/
    protected void receivedNotification(Activity activity) {
        // The type extra is parsed with Integer.valueOf, so an intent without it throws and is
        // caught, and nothing opens. A null extra value also throws in the logging loop and stops
        // the routing.
        Log.e("message", "1");
        Bundle extras = activity.getIntent().getExtras();
        if (extras != null) {
            Log.e("message", "2");
            try {
                Log.e("message", "3");
                String type = extras.getString("type");
                Set<String> keys = extras.keySet();
                for (String key : keys) {
                    Object value = extras.get(key);
                    Log.i("notificationBundle", String.format("%s %s (%s)", key,
                            value.toString(), value.getClass().getName()));
                }
                // MESSAGE opens the thread; the meeting reminder and request types open meeting
                // details; every other type opens the notifications screen. Each case reads its
                // ids from the JSON string in the "extras" extra.
                if (NotificationFeedType.fromVal(Integer.valueOf(type)) == NotificationFeedType.MESSAGE) {
                    JSONObject json = new JSONObject(extras.getString("extras"));
                    String threadId = json.getString("messageThreadId");
                    String senderId = json.getString("senderId");
                    openMessageActivity(senderId, threadId, activity);
                } else if (NotificationFeedType.fromVal(Integer.valueOf(type)) != NotificationFeedType.ATTENDEE_MEETING_REMINDER
                        && NotificationFeedType.fromVal(Integer.valueOf(type)) != NotificationFeedType.ATTENDEE_MEETING_REQUEST) {
                    JSONObject json2 = new JSONObject(extras.getString("extras"));
                    String eventId2 = json2.getString("event_id");
                    openNotificationsActivity(eventId2, activity);
                } else {
                    JSONObject json1 = new JSONObject(extras.getString("extras"));
                    JSONObject eventJson = json1.getJSONObject("event");
                    String eventName = eventJson.getString("name");
                    String eventId = eventJson.getString("id");
                    String timeZoneOffset = eventJson.getString("timezone_offset");
                    String meetingId = json1.getString("meeting_id");
                    openAttendeeMeetingActivity(eventId, meetingId, eventName, timeZoneOffset, activity);
                }
                // Removing "type" stops the same intent from routing again on the next resume. If
                // an earlier step throws, the extra remains and the next resume tries again.
                activity.getIntent().removeExtra("type");

            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * The messageId argument carries the thread id from the payload and is stored under the
     * thread_id key; the sender id goes under "userId".
     */
    void openMessageActivity(String senderId, String messageId, Activity activity) {
        Log.e("splashtestapp", "test");
        Log.e("message", "4");
        Intent messageIntent = new Intent(activity, MessagesActivity.class);
        messageIntent.putExtra(getString(R.string.thread_id), messageId);
        messageIntent.putExtra("userId", senderId);
        activity.startActivity(messageIntent);
    }

    /**
     * Event id, name and timezone offset use resource-string keys, while the meeting id uses the
     * literal KEY_MEETING_ID key.
     */
    void openAttendeeMeetingActivity(String eventId, String meetingId, String eventName, String timeZoneOffset, Activity activity) {
        Intent intent = new Intent(activity, MeetingRequestDetailsActivity.class);
        intent.putExtra(getString(R.string.event_id), eventId)
                .putExtra(getString(R.string.event_name), eventName)
                .putExtra(getString(R.string.event_timezone), timeZoneOffset)
                .putExtra("KEY_MEETING_ID", meetingId);
        activity.startActivity(intent);
    }

    /**
     * For the "single" home mode, it opens HomeNotificationActivity with the event id. In other
     * modes, it opens NotificationActivity, which gets no event id.
     */
    void openNotificationsActivity(String eventId, Activity activity) {
        Intent intent;
        if (AppConfiguration.getInstance().getActiveConfiguration().getAuth()
                .getHome().equals("single")) {
            intent = new Intent(activity,
                    HomeNotificationActivity.class);
            intent.putExtra(getString(R.string.event_id),
                    eventId);
        } else {
            intent = new Intent(activity,
                    NotificationActivity.class);
        }
        activity.startActivity(intent);
    }

}
