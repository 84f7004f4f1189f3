package com.brilatec.android.adbookfair;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brilatec.android.adbookfair.activities.HomeActivity;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.retrofitservices.GetAppConfigurationService;
import com.brilatec.android.adbookfair.userstatus.Guest;
import com.brilatec.android.adbookfair.userstatus.GuestLoginObserver;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The screens of one test, brought up as Android does: each activity the app starts is created and resumed, one
 * that finishes is destroyed (so its onDestroy runs, as on a device), FLAG_ACTIVITY_CLEAR_TASK ends the ones before
 * it, and close() ends what is still open. Also serves another app configuration through adbookfair.assets and lets
 * the app fetch it, as it does at each start. As a test's rule ({@code @Rule public final Screens screens = new
 * Screens();}) each test begins with a clean start and ends with its screens closed and the shipped configuration
 * served again.
 */
public final class Screens extends ExternalResource {

    /** The app's singletons that keep an activity, a context or a client made from one, each class#field. */
    private static final String[] SINGLETONS = {
            "com.brilatec.android.adbookfair.util.NavigationHelper#mInstance",
            "com.brilatec.android.adbookfair.userstatus.UserStatus#mInstance",
            "com.brilatec.android.adbookfair.arch.data.ApiClient#INSTANCE",
            "com.brilatec.android.adbookfair.eventslist.data.EventsRepository$Remote#INSTANCE",
            "com.brilatec.android.adbookfair.eventslist.data.EventsRepository$EventsDataSource#INSTANCE",
    };

    /** How long no new screen must open before a step counts as settled. */
    private static final long QUIET = 1500;

    /**
     * Controllers in the order their screens started, so the newest is last.
     */
    private final List<ActivityController<? extends Activity>> open = new ArrayList<>();

    /**
     * Before each test, a clean start: the server is up, the app's process-wide singletons start empty as in a new process (tests share
     * one JVM, where NavigationHelper, UserStatus or the API client would keep an earlier test's activity or context),
     * and nobody is signed in (signed out through the app).
     */
    @Override
    protected void before() throws Exception {
        // Brings the server up before any singleton is reset or the user signed out.
        AppRunner.server();
        for (String singleton : SINGLETONS) {
            // Each entry is "class#field"; nested classes use their $ name, as Class.forName
            // expects.
            String[] classAndField = singleton.split("#");
            Field instance = Class.forName(classAndField[0]).getDeclaredField(classAndField[1]);
            // The fields are static, so set takes a null receiver; setAccessible lets private ones
            // be written.
            instance.setAccessible(true);
            instance.set(null, null);
        }
        GuestLoginObserver.getInstance().clear();
        Guest.clearActions();
        ((BrilatecApplication) RuntimeEnvironment.getApplication()).clearLoggedInUser();
    }

    /** After each test: its screens closed, and the shipped configuration again if the test served another. */
    @Override
    protected void after() {
        close();
        // offer() is what sets this property, so the shipped configuration is fetched again only
        // after a test served its own.
        if (System.getProperty("adbookfair.assets") != null) {
            serveShipped();
        }
    }

    /** Launches the activity (the launcher, or a screen the test reaches by an intent of its own). */
    public <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    public <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        // Earlier screens end before this controller is added, so close() never ends the screen
        // being started.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            close();
        }
        open.add(controller);
        // setup() takes the activity through create, start and resume before it is handed back.
        controller.setup();
        return controller.get();
    }

    /**
     * Follows the activities the app starts until none is started for quietMillis, and returns the one in front
     * (the last started that did not finish, else the given one).
     */
    public Activity follow(Activity from, long quietMillis) throws Exception {
        // Each started intent becomes a tracked controller; finished screens are destroyed after
        // each one so the next step sees their onDestroy done.
        Activity front = AppRunner.follow(from, quietMillis, next -> {
            Activity started = start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            endFinished();
            return started;
        });
        endFinished();
        return front;
    }

    /** The screen the caller started, brought up in front of it as the system does (the caller paused and stopped). */
    public Activity open(Activity caller) throws Exception {
        Intent next = AppRunner.nextStarted(2000);
        assertNotNull("a screen is started", next);
        ActivityController<? extends Activity> callerController = controller(caller);
        Activity opened = start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        // A caller that already finished, or that this rule does not track, is left as it is.
        if (callerController != null && !caller.isFinishing()) {
            callerController.pause().stop();
        }
        return opened;
    }

    /** The screen is gone (its onPause, onStop and onDestroy). */
    public void end(Activity screen) {
        // The screen must have been opened through this rule; otherwise controller is null and the
        // pause below fails.
        ActivityController<? extends Activity> controller = controller(screen);
        open.remove(controller);
        controller.pause().stop().destroy();
    }

    /** The screen is in front again (its onRestart, onStart and onResume), as when the user comes back to it. */
    public void comeBackTo(Activity screen) {
        // Meant for a screen that was stopped, as open() leaves its caller; restart comes before
        // start as on a device.
        controller(screen).restart().start().resume();
        AppRunner.waitFor(() -> false, 300);
    }

    private ActivityController<? extends Activity> controller(Activity activity) {
        for (ActivityController<? extends Activity> c : open) {
            // Matches by identity, not equals.
            if (c.get() == activity) {
                return c;
            }
        }
        return null;
    }

    /** Opens the app from its launcher and follows it to the screen it settles on. */
    public Activity openApp() throws Exception {
        return follow(start(com.brilatec.android.adbookfair.activities.SplashActivity.class), QUIET);
    }

    /** Logs the seeded visitor in and opens the app from its launcher on the home, waiting for its cards. */
    public Activity openHome() throws Exception {
        assertTrue(AppRunner.logIn(HomeEntries.VISITOR, "bookfair2026"));
        Activity home = openApp();
        assertEquals(HomeActivity.class, home.getClass());
        assertTrue(AppRunner.visibleTexts(home).toString(), HomeEntries.waitForText(home, "Exhibition Centre, Hall 3", 8000));
        return home;
    }

    /** Taps the view and follows the screens that opens. */
    public Activity tap(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        return follow(activity, QUIET);
    }

    /** Taps the text the user sees (or the nearest clickable view holding it) and follows. */
    public Activity tap(Activity activity, String text) throws Exception {
        HomeEntries.tap(activity, text);
        return follow(activity, QUIET);
    }

    /** Taps the row of a list on the screen that shows the text (a row the list may not have laid out yet). */
    public Activity tapRow(Activity activity, String text) throws Exception {
        row(activity, text).performClick();
        return follow(activity, QUIET);
    }

    /** The row of a list on the screen that shows the text. */
    public static View row(Activity activity, String text) {
        View row = findRow(activity.getWindow().getDecorView(), text);
        if (row == null) {
            throw new AssertionError("no row \"" + text + "\" in " + AppRunner.visibleTexts(activity));
        }
        return row;
    }

    private static View findRow(View view, String text) {
        // A hidden view and everything under it are skipped, so rows in a tab not shown are not
        // found.
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Builds each row afresh from the adapter, including rows not laid out yet. The
                // view is not attached to the list, so a tap on it runs only listeners set on the
                // row itself.
                View row = list.getAdapter().getView(i, null, list);
                if (holds(row, text)) {
                    return row;
                }
            }
        }
        // A ListView with no matching row is still searched as a group, which also reaches
        // RecyclerView rows.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findRow(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean holds(View view, String text) {
        // The whole text must match exactly, case included.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The text of the next toast shown from now (null if none within millis). */
    public static String nextToast(Runnable action, long millis) {
        // Cleared first so a toast from before the action is not taken for its answer.
        ShadowToast.reset();
        action.run();
        AppRunner.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, millis);
        return ShadowToast.getTextOfLatestToast();
    }

    private void endFinished() {
        // Iterates over a copy because matches are removed from open while looping.
        for (ActivityController<? extends Activity> c : new ArrayList<>(open)) {
            // An activity already destroyed is only dropped, never closed a second time.
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                open.remove(c);
                c.close();
            }
        }
    }

    /** A clean start within a test: its screens closed, then what runs before each test. */
    public void restart() throws Exception {
        close();
        // The screens end before the singletons are reset, so none is left holding a reset one.
        before();
    }

    /** Ends every activity still open, newest first. */
    public void close() {
        // Walks backwards so each screen ends before the one beneath it, and remove(i) leaves
        // lower indexes in place.
        for (int i = open.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = open.remove(i);
            if (!c.get().isDestroyed()) {
                c.close();
            }
        }
    }

    /** The shipped configuration (the app's own asset). */
    public static JsonObject shippedConfiguration() throws Exception {
        try (InputStreamReader in = new InputStreamReader(RuntimeEnvironment.getApplication().getAssets()
                .open("AppConfiguration_EN.json"), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }

    /** The shipped configuration with three bottom tabs: Home, the named tab of that type (and icon), and Menu. */
    public static JsonObject withBottomTab(String name, String type, String icon) throws Exception {
        JsonObject configuration = shippedConfiguration();
        JsonArray tabs = new JsonArray();
        tabs.add(tab("Home", "home", "\ue031"));
        // Only the first tab, Home, is marked default.
        tabs.get(0).getAsJsonObject().addProperty("default", true);
        tabs.add(tab(name, type, icon));
        tabs.add(tab("Menu", "menu", "\ue032"));
        // Replaces whatever bottom_tabs the shipped configuration had.
        app(configuration).add("bottom_tabs", tabs);
        return configuration;
    }

    private static JsonObject tab(String name, String type, String icon) {
        JsonObject tab = new JsonObject();
        tab.addProperty("name", name);
        tab.addProperty("type", type);
        tab.addProperty("icon", icon);
        return tab;
    }

    /** preferences.app of a configuration, where the settings the jobs turn on live. */
    public static JsonObject app(JsonObject configuration) {
        return configuration.getAsJsonObject("preferences").getAsJsonObject("app");
    }

    /**
     * Has the server serve the configuration (adbookfair.assets) and the app fetch it, as it does at each start
     * (GetAppConfigurationService, which stores it for the next opening).
     */
    public static void serve(JsonObject configuration) throws Exception {
        offer(configuration);
        fetchConfiguration();
    }

    /** Has the server serve the configuration (adbookfair.assets); the app fetches it at its next start. */
    public static void offer(JsonObject configuration) throws Exception {
        // A new temp file per call, deleted when the JVM exits; the property always points to the
        // latest.
        File file = File.createTempFile("AppConfiguration_EN", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), configuration.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("adbookfair.assets", file.getPath());
    }

    /** Back to the shipped configuration on the server and in the app. */
    public static void serveShipped() {
        System.clearProperty("adbookfair.assets");
        fetchConfiguration();
    }

    private static void fetchConfiguration() {
        // A one-element array because the lambda can only capture an effectively final local.
        final boolean[] done = new boolean[1];
        GetAppConfigurationService service = new GetAppConfigurationService(RuntimeEnvironment.getApplication());
        // Stored in the cache, so the next opening of the app starts from this configuration.
        service.setAddToCache(true);
        service.setTaskCallbackListener(ok -> {
            // Runs whatever ok reports, selecting the active configuration for
            // HomeEntries.EVENT_ID each time.
            AppConfiguration.getInstance().setActiveConfiguration(HomeEntries.EVENT_ID);
            done[0] = true;
        });
        service.execute();
        AppRunner.waitFor(() -> done[0], 5000);
    }
}
