package com.brilatec.android.adbookfair;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.retrofitservices.GetAppConfigurationService;
import com.brilatec.android.adbookfair.userstatus.Guest;
import com.brilatec.android.adbookfair.userstatus.GuestLoginObserver;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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

import static org.robolectric.Shadows.shadowOf;

/**
 * The screens of one test, brought up as Android does: each activity the app starts is created and resumed, one
 * that finishes is destroyed (so its onDestroy runs, as on a device), FLAG_ACTIVITY_CLEAR_TASK ends the ones before
 * it, and close() ends what is still open. Also serves another app configuration through adbookfair.assets and lets
 * the app fetch it, as it does at each start.
 */
public final class Screens {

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

    private final List<ActivityController<? extends Activity>> open = new ArrayList<>();

    /**
     * A clean start: the server is up, the app's process-wide singletons start empty as in a new process (tests share
     * one JVM, where NavigationHelper, UserStatus or the API client would keep an earlier test's activity or context),
     * and nobody is signed in (signed out through the app).
     */
    public Screens() throws Exception {
        AppRunner.server();
        for (String singleton : SINGLETONS) {
            String[] classAndField = singleton.split("#");
            Field instance = Class.forName(classAndField[0]).getDeclaredField(classAndField[1]);
            instance.setAccessible(true);
            instance.set(null, null);
        }
        GuestLoginObserver.getInstance().clear();
        Guest.clearActions();
        ((BrilatecApplication) RuntimeEnvironment.getApplication()).clearLoggedInUser();
    }

    /** Launches the activity (the launcher, or a screen the test reaches by an intent of its own). */
    public <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    public <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            close();
        }
        open.add(controller);
        controller.setup();
        return controller.get();
    }

    /**
     * Follows the activities the app starts until none is started for quietMillis, and returns the one in front
     * (the last started that did not finish, else the given one).
     */
    public Activity follow(Activity from, long quietMillis) throws ClassNotFoundException {
        Activity front = from;
        final Intent[] next = new Intent[1];
        while (AppRunner.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null, quietMillis)) {
            Activity started = start(Class.forName(next[0].getComponent().getClassName())
                    .asSubclass(Activity.class), next[0]);
            if (!started.isFinishing() || front.isFinishing()) {
                front = started;
            }
            endFinished();
        }
        endFinished();
        return front;
    }

    /** Opens the app from its launcher and follows it to the screen it settles on. */
    public Activity openApp() throws Exception {
        return follow(start(com.brilatec.android.adbookfair.activities.SplashActivity.class), QUIET);
    }

    /** Taps the view and follows the screens that opens. */
    public Activity tap(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        return follow(activity, QUIET);
    }

    /** Taps the text the user sees (or the nearest clickable view holding it) and follows. */
    public Activity tap(Activity activity, String text) throws Exception {
        press(activity, text);
        return follow(activity, QUIET);
    }

    /** Taps the text the user sees (or the nearest clickable view holding it), without following. */
    public static void press(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + AppRunner.visibleTexts(activity));
        }
        View clickable = view;
        while (clickable != null && !clickable.hasOnClickListeners()) {
            clickable = clickable.getParent() instanceof View ? (View) clickable.getParent() : null;
        }
        (clickable == null ? view : clickable).performClick();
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
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (holds(row, text)) {
                    return row;
                }
            }
        }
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

    /** The shown view with exactly this text, or null. */
    public static View findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until the activity shows the text. */
    public static boolean shows(Activity activity, String text, long millis) {
        return AppRunner.waitFor(() -> findText(activity.getWindow().getDecorView(), text) != null, millis);
    }

    /** The text of the next toast shown from now (null if none within millis). */
    public static String nextToast(Runnable action, long millis) {
        ShadowToast.reset();
        action.run();
        AppRunner.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, millis);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The next intent the app started (for a hand-over to another app), or null after waiting. */
    public Intent nextStarted(long millis) {
        final Intent[] next = new Intent[1];
        AppRunner.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null, millis);
        return next[0];
    }

    private void endFinished() {
        for (ActivityController<? extends Activity> c : new ArrayList<>(open)) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                open.remove(c);
                c.close();
            }
        }
    }

    /** Ends every activity still open, newest first. */
    public void close() {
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

    /** preferences.app of a configuration, where the settings the jobs turn on live. */
    public static JsonObject app(JsonObject configuration) {
        return configuration.getAsJsonObject("preferences").getAsJsonObject("app");
    }

    /**
     * Has the server serve the configuration (adbookfair.assets) and the app fetch it, as it does at each start
     * (GetAppConfigurationService, which stores it for the next opening).
     */
    public static void serve(JsonObject configuration) throws Exception {
        File file = File.createTempFile("AppConfiguration_EN", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), configuration.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("adbookfair.assets", file.getPath());
        fetchConfiguration();
    }

    /** Back to the shipped configuration on the server and in the app. */
    public static void serveShipped() {
        System.clearProperty("adbookfair.assets");
        fetchConfiguration();
    }

    private static void fetchConfiguration() {
        final boolean[] done = new boolean[1];
        GetAppConfigurationService service = new GetAppConfigurationService(RuntimeEnvironment.getApplication());
        service.setAddToCache(true);
        service.setTaskCallbackListener(ok -> done[0] = true);
        service.execute();
        AppRunner.waitFor(() -> done[0], 5000);
    }
}
