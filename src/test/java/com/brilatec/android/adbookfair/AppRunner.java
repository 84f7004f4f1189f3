/*
 * Drives the app inside a Robolectric sandbox against one StandInServer. server() starts it and
 * publishes its url through the adbookfair.server system property. logIn and launch set up a
 * session and a screen, and follow, nextStarted and returnResult replay the activity starts the
 * app makes. waitFor is the shared pump: every wait advances the main looper, so network replies
 * and delayed posts get to run. The remaining helpers read what a window shows, find views in it
 * and save a screenshot.
 */
package com.brilatec.android.adbookfair;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.retrofitservices.LoginAuthService;
import com.brilatec.android.adbookfair.server.StandInServer;
import com.brilatec.android.adbookfair.server.Store;
import com.brilatec.android.adbookfair.util.UserSession;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric the way Android would: the stand-in server on this machine, the app pointed at it
 * through the adbookfair.server setting, each activity the app starts brought up in turn.
 */
public final class AppRunner {

    /**
     * Shared by every caller in the sandbox and only created inside the synchronized server().
     */
    private static StandInServer server;

    private AppRunner() {
    }

    /** Starts the stand-in server once per sandbox and points the app's address setting at it. */
    public static synchronized StandInServer server() throws IOException {
        if (server == null) {
            server = new StandInServer();
            server.start(0);
            // Set only on the first call, so every later caller gets the same server and url.
            System.setProperty("adbookfair.server", server.url());
        }
        return server;
    }

    /**
     * Runs the main looper (where the app's network replies land) until done holds or the time is up, letting the
     * looper's clock follow the real one so that what the app posts with a delay (a layout pass, a frame, a timer)
     * runs too.
     */
    public static boolean waitFor(BooleanSupplier done, long millis) {
        // The deadline is wall-clock time, while each pass also advances the looper's own clock by
        // 20 ms, so delayed posts due within the wait run.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // The check follows at least one idle pass, so even a 0 ms wait runs the due tasks
            // once. waitFor(() -> false, n) just pumps the looper for about n ms and returns
            // false.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a timeout would.
                return false;
            }
        }
    }

    /**
     * Logs a user in through the app's own login service and keeps the session as the login screen does (for
     * the jobs behind the login; the login screen itself has its own test).
     */
    public static boolean logIn(String email, String password) {
        BrilatecApplication app = (BrilatecApplication) RuntimeEnvironment.getApplication();
        LoginAuthService service = new LoginAuthService(app, email, password);
        // Lambdas can only capture effectively final locals, so the flags live in an array. Index
        // 0 means the callback ran; index 1 means the login succeeded and the session was saved.
        final boolean[] done = new boolean[2];
        service.setTaskCallbackListener(ok -> {
            // A success report without a user counts as a failure.
            if (ok && service.getUser() != null) {
                app.saveLoggedInUser(service.getUser(), service.getToken());
                UserSession.setNotificationsStats(app, service.getNotifications());
                done[1] = true;
            }
            done[0] = true;
        });
        service.execute();
        // True only when the callback came within 5 s and the login was saved.
        return waitFor(() -> done[0], 5000) && done[1];
    }

    /**
     * Brings up the activity of the intent as the system does, its first frame (and options menu) drawn before the
     * replies to what it asked the server for land, as on a device: the server's store is held meanwhile.
     */
    public static Activity launch(Intent intent) throws Exception {
        // The intent must name its component explicitly; that class is loaded by name and must be
        // an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Holding the store's monitor makes any server code that synchronizes on the same store
        // wait until setup and the first 50 ms of looper time are done.
        synchronized (server().store()) {
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return activity;
        }
    }

    /**
     * Follows the activities the app starts from the given one until none is started for quietMillis; returns
     * the one in front (the last started that did not finish, else the given one).
     */
    public static Activity follow(Activity from, long quietMillis) throws Exception {
        return follow(from, quietMillis, AppRunner::launch);
    }

    /** Brings up a screen the app started (as the system does, or as a test's own list of screens does). */
    public interface BringUp {
        Activity bringUp(Intent started) throws Exception;
    }

    /** The same, each started activity brought up by the given way. */
    public static Activity follow(Activity from, long quietMillis, BringUp bringUp) throws Exception {
        Activity front = from;
        Intent next;
        // Ends once quietMillis pass with no new start, so each started screen gets the full quiet
        // time to start another.
        while ((next = nextStarted(quietMillis)) != null) {
            Activity started = bringUp.bringUp(next);
            // A started screen that finishes at once does not replace a live front screen, but it
            // does replace one that is itself finishing. For example, A starts B, and B finishes
            // after starting C: front stays A after B, then becomes C.
            if (!started.isFinishing() || front.isFinishing()) {
                front = started;
            }
        }
        return front;
    }

    /** The next intent the app started (a screen or a hand-over to another app), or null after waiting. */
    public static Intent nextStarted(long millis) {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off Robolectric's queue, so each start is
        // returned once; the array carries it out of the lambda.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
                millis);
        return next[0];
    }

    /** Hands the result the started screen finished with back to the screen that started it for a result. */
    public static void returnResult(Activity caller, Activity started) {
        // The started screen must have called finish, otherwise it has no result to hand back.
        assertTrue(started.getClass().getSimpleName() + " finished", started.isFinishing());
        // The started screen's own intent is passed so Robolectric can match it to the request
        // made for a result.
        shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
                shadowOf(started).getResultIntent());
        // Pumps the looper for 300 ms so the work onActivityResult sets off can run.
        waitFor(() -> false, 300);
    }

    /** The stand-in server's stored state, to check what the app sent. */
    public static Store store() {
        try {
            return server().store();
        } catch (IOException e) {
            // Wrapped as unchecked so the store can be read inside lambdas and plain assertions.
            throw new UncheckedIOException(e);
        }
    }

    /** The texts a user sees on the activity's window, top to bottom. */
    public static List<String> visibleTexts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts shown under the view, top to bottom. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /** The shown TextView under the view whose text is the given one, or null. */
    public static View find(View view, String text) {
        // Hidden views and everything beneath them are skipped.
        if (!view.isShown()) {
            return null;
        }
        // Compares the trimmed text exactly; the first match, depth-first in child order, wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of the type under the view (the view itself included), or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        // Unlike the text search, this one does not check isShown, so hidden views can be
        // returned.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Null and whitespace-only texts are left out, and the rest are trimmed.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File png) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so a window not yet laid out is
        // drawn onto a 1×1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates any missing folders on the target path first.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
