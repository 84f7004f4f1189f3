package com.brilatec.android.adbookfair;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brilatec.android.adbookfair.activities.HomeActivity;
import com.brilatec.android.adbookfair.activities.SplashActivity;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.configurations.entities.MenuItem;

import io.socket.client.IO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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

    /** Signs out through the app, logs the visitor in and opens the app from its launcher to the event home. */
    public static Activity openHome() throws Exception {
        return openHome(VISITOR);
    }

    /**
     * The same for another seeded user: the app's own start (SplashActivity, which fetches the configuration and
     * leads a signed-in user to the home) brings up the home.
     */
    public static Activity openHome(String email) throws Exception {
        // a fresh start holds no socket: the app's screens share one socket.io connection per server, which a
        // screen an earlier test left open would still hold
        IO.socket(AppRunner.server().url()).disconnect();
        ((BrilatecApplication) RuntimeEnvironment.getApplication()).clearLoggedInUser();
        assertTrue("login " + email, AppRunner.logIn(email, "bookfair2026"));
        // Only the screen this start leads to matters; the controller itself is not kept.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Up to 10 s, because SplashActivity fetches the configuration before leading on.
        Intent next = AppRunner.nextStarted(10000);
        assertNotNull("the launcher leads on", next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // brought up as the system does but not held like AppRunner.launch: the home asks for its unread count as it
        // is created, well before its notifications page asks for the list (which the server then counts as read),
        // and the server must see them in that order
        Activity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // Lets the home's first requests and their replies run.
        AppRunner.waitFor(() -> false, 300);
        return home;
    }

    /** Taps the home's Menu tab, then the row of that name; returns the screen it opens. */
    public static Activity openMenuItem(Activity home, String name) throws Exception {
        // The Menu tab is found by its shown text.
        click(viewWithText(home, "Menu"));
        ListView list = (ListView) home.findViewById(R.id.home_menu_list);
        assertNotNull("menu tab list", list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every row item is taken to be a MenuItem, and names must match exactly.
            if (name.equals(((MenuItem) adapter.getItem(i)).getName())) {
                // A new row view is made and clicked, so only listeners the adapter sets on the
                // row itself run, not the list's item listener.
                adapter.getView(i, null, list).performClick();
                // Follows what the row started until 1 s passes with nothing new.
                return AppRunner.follow(home, 1000);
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
        // Newest window first, so a dialog's button wins over a view with the same text beneath
        // it.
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
        // Stops at the root, whose parent is not a View.
        while (!target.isClickable() && target.getParent() instanceof View) {
            View parent = (View) target.getParent();
            if (parent instanceof RecyclerView) {
                // a row of a list that reads taps through an item touch listener
                long now = SystemClock.uptimeMillis();
                // The target is a direct child of the RecyclerView, so its left and top are
                // already in the list's coordinates.
                float x = target.getLeft() + target.getWidth() / 2f;
                float y = target.getTop() + target.getHeight() / 2f;
                parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                // An UP event 50 ms after DOWN at the same point reads as a tap, not a scroll or a
                // long press.
                parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                AppRunner.waitFor(() -> false, 100);
                return;
            }
            if (parent instanceof AdapterView) {
                // a row of a list whose clicks go to the list's item listener
                AdapterView<?> list = (AdapterView<?>) parent;
                // The row's adapter position, for the list's item listener.
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                AppRunner.waitFor(() -> false, 100);
                return;
            }
            target = parent;
        }
        // With no clickable view above it, the top view reached is clicked, which does nothing
        // without a listener.
        target.performClick();
        AppRunner.waitFor(() -> false, 100);
    }

    /** Taps the shown view with that text. */
    public static void tap(Activity activity, String text) {
        View view = viewWithText(activity, text);
        assertNotNull("no view shows " + text + " in " + texts(activity), view);
        click(view);
    }

    /** Taps the shown view under root (a page, a list, a dialog's window) with that text. */
    public static void tap(View root, String text) {
        View view = AppRunner.find(root, text);
        assertNotNull("no view shows " + text + " in " + AppRunner.texts(root), view);
        click(view);
    }

    /** Waits until the screen (or a window over it) shows the text. */
    public static boolean waitForText(Activity activity, String text, long millis) {
        return AppRunner.waitFor(() -> viewWithText(activity, text) != null, millis);
    }

    /** Types the text into the field and presses the keyboard's search / enter key. */
    public static void typeAndEnter(EditText field, String text) {
        field.setText(text);
        // Both halves of a key press, as a keyboard sends them; the field's key or editor listener
        // decides what enter does.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        AppRunner.waitFor(() -> false, 100);
    }

    /**
     * The page of the pager the user has chosen: the child at its current item (the other pages are kept aside, off
     * screen), or null while there is none.
     */
    public static View currentPage(ViewPager pager) {
        try {
            // ViewPager.LayoutParams.position is private, so it is read by reflection; a missing
            // field fails the test as an AssertionError.
            Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
            position.setAccessible(true);
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                if (page.getLayoutParams() instanceof ViewPager.LayoutParams
                        && !((ViewPager.LayoutParams) page.getLayoutParams()).isDecor
                        && position.getInt(page.getLayoutParams()) == pager.getCurrentItem()) {
                    return page;
                }
            }
            return null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
