package com.brilatec.android.adbookfair;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brilatec.android.adbookfair.activities.HomeActivity;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.entities.MenuItem;
import com.brilatec.android.adbookfair.retrofitservices.GetAppConfigurationService;
import com.brilatec.android.adbookfair.util.WhiteLabeledUserSession;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The entries of the jobs behind the event home: a seeded user signed in, the home opened as the start and the
 * login flow open it, a row of its Menu tab tapped; the texts of every window a user sees (the activity, its dialogs
 * and pop-ups), the views tapped by their text and the hand-overs to other apps.
 */
public final class HomeEntries {

    public static final String EVENT_ID = "1001";
    public static final String VISITOR = "visitor@adbookfair.test";

    private HomeEntries() {
    }

    /** Signs out through the app, logs the visitor in and opens the event home as NavigationHelper does. */
    public static Activity openHome() throws Exception {
        return openHome(VISITOR);
    }

    /** The same for another seeded user. */
    public static Activity openHome(String email) throws Exception {
        AppRunner.server();
        BrilatecApplication app = (BrilatecApplication) RuntimeEnvironment.getApplication();
        app.clearLoggedInUser();
        assertTrue("login", AppRunner.logIn(email, "bookfair2026"));
        // what SplashActivity does at every start before it leads to the home: the event, the cache and the
        // configuration fetched from the server
        WhiteLabeledUserSession.saveEventID(EVENT_ID, app);
        WhiteLabeledUserSession.enableCache(true, app);
        final boolean[] fetched = new boolean[1];
        GetAppConfigurationService configuration = new GetAppConfigurationService(app);
        configuration.setAddToCache(true);
        configuration.setTaskCallbackListener(result -> fetched[0] = true);
        configuration.execute();
        waitFor(() -> fetched[0], 5000);
        AppConfiguration.getInstance().setActiveConfiguration(EVENT_ID);
        Intent intent = new Intent(app, HomeActivity.class);
        intent.putExtra(app.getString(R.string.event_id), EVENT_ID);
        Activity home = launch(intent);
        waitFor(() -> false, 300);
        return home;
    }

    /**
     * Brings up the activity of the intent as the system does, its first frame (and options menu) drawn before the
     * replies to what it asked the server for land, as on a device: the server's store is held meanwhile.
     */
    public static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        synchronized (AppRunner.server().store()) {
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return activity;
        }
    }

    /**
     * Follows the activities the app starts from the given one until none is started for quietMillis; returns the
     * one in front (the last started that did not finish, else the given one).
     */
    public static Activity follow(Activity from, long quietMillis) throws Exception {
        Activity front = from;
        final Intent[] next = new Intent[1];
        while (waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
                quietMillis)) {
            Activity started = launch(next[0]);
            if (!started.isFinishing() || front.isFinishing()) {
                front = started;
            }
        }
        return front;
    }

    /** Taps the home's Menu tab, then the row of that name; returns the screen it opens. */
    public static Activity openMenuItem(Activity home, String name) throws Exception {
        click(viewWithText(home, "Menu"));
        ListView list = (ListView) home.findViewById(R.id.home_menu_list);
        assertNotNull("menu tab list", list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(((MenuItem) adapter.getItem(i)).getName())) {
                adapter.getView(i, null, list).performClick();
                return follow(home, 1000);
            }
        }
        throw new AssertionError("no menu row " + name);
    }

    /** The home opened, then the Menu row of that name tapped. */
    public static Activity fromMenu(String name) throws Exception {
        return openMenuItem(openHome(), name);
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
        List<String> texts = new ArrayList<>(AppRunner.visibleTexts(activity));
        for (View root : windows()) {
            texts.addAll(AppRunner.texts(root));
        }
        return texts;
    }

    /** The shown view whose text is the given one (the newest window over the activity first, then it), or null. */
    public static View viewWithText(Activity activity, String text) {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View found = AppRunner.find(windows.get(i), text);
            if (found != null) {
                return found;
            }
        }
        return AppRunner.find(activity.getWindow().getDecorView(), text);
    }

    /** Taps the view the way a finger does: the nearest clickable view that holds it, or the list row it is in. */
    public static void click(View view) {
        assertNotNull("nothing to tap", view);
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View) {
            View parent = (View) target.getParent();
            if (parent instanceof RecyclerView) {
                // a row of a list that reads taps through an item touch listener
                long now = SystemClock.uptimeMillis();
                float x = target.getLeft() + target.getWidth() / 2f;
                float y = target.getTop() + target.getHeight() / 2f;
                parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                waitFor(() -> false, 100);
                return;
            }
            if (parent instanceof AdapterView) {
                // a row of a list whose clicks go to the list's item listener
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

    /** Waits until the screen (or a window over it) shows the text. */
    public static boolean waitForText(Activity activity, String text, long millis) {
        return waitFor(() -> viewWithText(activity, text) != null, millis);
    }

    /** Types the text into the field and presses the keyboard's search / enter key. */
    public static void typeAndEnter(EditText field, String text) {
        field.setText(text);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> false, 100);
    }

    /**
     * Runs the main looper until done holds or the time is up, letting the looper's clock follow the real one so
     * that what the app posts with a delay (a layout pass, a frame, a timer) runs too.
     */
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

    /** The page of the pager the user has chosen (its current item). */
    public static View currentPage(ViewPager pager) {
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
            return null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The next intent the app started (a screen or a hand-over to another app), or null after waiting. */
    public static Intent nextStarted(long millis) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null, millis);
        return next[0];
    }
}
