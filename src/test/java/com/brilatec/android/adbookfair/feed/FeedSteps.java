package com.brilatec.android.adbookfair.feed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brilatec.android.adbookfair.AppRunner;
import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.HomeActivity;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.server.Store;
import com.brilatec.android.adbookfair.util.WhiteLabeledUserSession;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The steps the feed and notification jobs share: a seeded user signed in and the event home opened as the start
 * opens it, the views a user taps found by their text (on the activity and on the pop-ups over it), the screens the
 * app starts brought up, and the stand-in server's store read back.
 */
public final class FeedSteps {

    public static final String EVENT_ID = "1001";
    public static final String VISITOR = "visitor@adbookfair.test";

    private FeedSteps() {
    }

    /** Signs out through the app, logs the user in and opens the event home as the start leads to it. */
    public static Activity openHome(String email) throws Exception {
        AppRunner.server();
        BrilatecApplication app = (BrilatecApplication) RuntimeEnvironment.getApplication();
        app.clearLoggedInUser();
        assertTrue("login", AppRunner.logIn(email, "bookfair2026"));
        WhiteLabeledUserSession.saveEventID(EVENT_ID, app);
        WhiteLabeledUserSession.enableCache(true, app);
        AppConfiguration.getInstance().setActiveConfiguration(EVENT_ID);
        Intent intent = new Intent(app, HomeActivity.class);
        intent.putExtra(app.getString(R.string.event_id), EVENT_ID);
        // not held like launch: the home asks for its unread count as it is created, well before its notifications
        // page asks for the list (which the server then counts as read), and the server must see them in that order
        Activity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        waitFor(() -> false, 300);
        return home;
    }

    /**
     * Brings up the activity of the intent as the system does for startActivity, its first frame (and options menu)
     * drawn before the replies to what it asked the server for land, as on a device: the server's store is held
     * meanwhile.
     */
    public static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        synchronized (store()) {
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return activity;
        }
    }

    /** Brings up the next activity the app started (within the time), or fails. */
    public static Activity next(long millis) throws Exception {
        Intent[] started = new Intent[1];
        assertTrue("a screen is started", waitFor(() ->
                (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, millis));
        Activity activity = launch(started[0]);
        waitFor(() -> false, 200);
        return activity;
    }

    /** The next intent the app started (within the time), or null. */
    public static Intent nextIntent(long millis) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
                millis);
        return started[0];
    }

    /** Drops the screens the app started so far (those a test does not follow). */
    public static void forgetStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** The shown windows over the activities (dialogs, pop-ups), newest last. */
    public static List<View> windows() {
        List<View> roots = new ArrayList<>();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.isShown() && root.getLayoutParams() instanceof WindowManager.LayoutParams
                    && ((WindowManager.LayoutParams) root.getLayoutParams()).type
                    != WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                roots.add(root);
            }
        }
        return roots;
    }

    /** The texts a user sees on the activity and on the dialogs and pop-ups over it. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), null, texts, null);
        for (View root : windows()) {
            collect(root, null, texts, null);
        }
        return texts;
    }

    /** The texts shown under the view. */
    public static List<String> textsIn(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, null, texts, null);
        return texts;
    }

    /** The shown view whose text is the given one (the activity first, then the windows over it), or null. */
    public static View viewWithText(Activity activity, String text) {
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), text, null, found);
        for (View root : windows()) {
            collect(root, text, null, found);
        }
        return found.isEmpty() ? null : found.get(0);
    }

    /** The shown view under root whose text is the given one, or null. */
    public static View viewWithText(View root, String text) {
        List<View> found = new ArrayList<>();
        collect(root, text, null, found);
        return found.isEmpty() ? null : found.get(0);
    }

    private static void collect(View view, String text, List<String> texts, List<View> found) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            String shown = String.valueOf(((TextView) view).getText()).trim();
            if (texts != null && shown.length() > 0) {
                texts.add(shown);
            }
            if (found != null && shown.equals(text)) {
                found.add(view);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text, texts, found);
            }
        }
    }

    /** Taps the view the way a finger does: the nearest clickable view that holds it, or the list row it is in. */
    public static void click(View view) {
        assertNotNull("nothing to tap", view);
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View) {
            View parent = (View) target.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                waitFor(() -> false, 100);
                return;
            }
            target = parent;
        }
        target.performClick();
        waitFor(() -> false, 100);
    }

    /** Taps the shown view with that text. */
    public static void tap(Activity activity, String text) {
        View view = viewWithText(activity, text);
        assertNotNull("no view shows " + text + " in " + texts(activity), view);
        click(view);
    }

    /** Taps the home's bottom tab of that name. */
    public static void tab(Activity home, String name) {
        List<View> found = new ArrayList<>();
        collect(home.findViewById(R.id.bottom_navigation), name, null, found);
        assertTrue("no bottom tab " + name, !found.isEmpty());
        click(found.get(0));
        waitFor(() -> false, 300);
    }

    /** The page of the home's pager the user has chosen (its current item). */
    public static View currentPage(Activity home) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.view_pager);
        try {
            Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
            position.setAccessible(true);
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                ViewPager.LayoutParams params = (ViewPager.LayoutParams) page.getLayoutParams();
                if (!params.isDecor && position.getInt(params) == pager.getCurrentItem()) {
                    return page;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no page on screen");
    }

    /** Waits until the screen (or a window over it) shows the text. */
    public static boolean waitForText(Activity activity, String text, long millis) {
        return waitFor(() -> viewWithText(activity, text) != null, millis);
    }

    /** Runs the main looper, its clock following the real one, until done holds or the time is up. */
    public static boolean waitFor(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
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
                return false;
            }
        }
    }

    /** The stand-in server's stored state, to check what the app sent. */
    public static Store store() {
        try {
            return AppRunner.server().store();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Taps the screen's gallery button and hands back a picture the user picks (a PNG file) as the picker does. */
    public static void pickFromGallery(Activity screen, View galleryButton) throws IOException {
        forgetStarted();
        click(galleryButton);
        Intent picker = nextIntent(2000);
        assertNotNull("the gallery is asked for a picture", picker);
        File png = File.createTempFile("picked", ".png");
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        image.setRGB(5, 5, 0xff0000);
        ImageIO.write(image, "png", png);
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        waitFor(() -> false, 300);
    }

    /** Hands the result the started screen finished with back to the screen that started it. */
    public static void returnResult(Activity caller, Activity started) {
        assertTrue(started.getClass().getSimpleName() + " finished", started.isFinishing());
        shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
                shadowOf(started).getResultIntent());
        waitFor(() -> false, 300);
    }

    /** What another user posted to the event's feed (the server's own record of a post), created at that time. */
    public static JsonObject postBy(String userId, String type, String body, long createdAtSeconds) {
        JsonObject p = new JsonObject();
        p.addProperty("user_id", userId);
        p.addProperty("postable_type", "Event");
        p.addProperty("postable_id", EVENT_ID);
        p.addProperty("type", type);
        p.addProperty("body", body);
        p.add("images", new com.google.gson.JsonArray());
        p.add("options", new com.google.gson.JsonArray());
        p.add("reactions_by", new JsonObject());
        p.addProperty("created_at_timestamp", createdAtSeconds);
        p.addProperty("created_at", java.time.Instant.ofEpochSecond(createdAtSeconds).toString());
        return store().add("posts", p);
    }
}
