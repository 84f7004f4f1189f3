package com.brilatec.android.adbookfair;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.brilatec.android.adbookfair.activities.HomeActivity;
import com.brilatec.android.adbookfair.activities.SplashActivity;
import com.brilatec.android.adbookfair.configurations.entities.MenuItem;
import com.brilatec.android.adbookfair.server.Store;

import io.socket.client.IO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The steps the job tests share: a seeded user logged in through the app, the event home the launcher leads to, a
 * row of the home's menu tab tapped, the views a user would tap found by their text, and what another attendee's
 * device sends to the stand-in server.
 */
public final class HomeMenuSteps {

    private HomeMenuSteps() {
    }

    /** Logs the user in, starts the app from its launcher and opens the event home the launcher leads to. */
    public static Activity openHome(String email) throws Exception {
        // a fresh start holds no socket: the app's screens share one socket.io connection per server, which a
        // screen an earlier test left open would still hold
        IO.socket(AppRunner.server().url()).disconnect();
        assertTrue("login " + email, AppRunner.logIn(email, "bookfair2026"));
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent[] next = new Intent[1];
        assertTrue("the launcher leads on", AppRunner.waitFor(() ->
                (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000));
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
        return AppRunner.launch(next[0]);
    }

    /** Taps the home's Menu tab, then the menu row of that name; returns the screen it opens. */
    public static Activity openMenuItem(Activity home, String name) throws Exception {
        click(viewWithText(home, "Menu"));
        ListView list = (ListView) home.findViewById(R.id.home_menu_list);
        assertNotNull("menu tab list", list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(((MenuItem) adapter.getItem(i)).getName())) {
                adapter.getView(i, null, list).performClick();
                return next(home);
            }
        }
        throw new AssertionError("no menu row " + name);
    }

    /** The texts shown under the view (a page, a dialog's window), top to bottom. */
    public static List<String> textsIn(View view) {
        List<String> texts = new ArrayList<>();
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(textsIn(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The screen the last tap opened (and any it opened in turn), once none has started for a moment. */
    public static Activity next(Activity from) throws ClassNotFoundException {
        return AppRunner.follow(from, 300);
    }

    /** The shown view whose text is the given one (the first, top to bottom), or null. */
    public static View viewWithText(Activity activity, String text) {
        return viewWithText(activity.getWindow().getDecorView(), text);
    }

    /** The shown view under root whose text is the given one, or null. */
    public static View viewWithText(View root, String text) {
        List<View> found = new ArrayList<>();
        find(root, text, found);
        return found.isEmpty() ? null : found.get(0);
    }

    private static void find(View view, String text, List<View> found) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    /** The page a ViewPager shows: the child at its current item (the other pages are kept aside, off screen). */
    public static View currentPage(ViewPager pager) {
        try {
            Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
            position.setAccessible(true);
            for (int i = 0; i < pager.getChildCount(); i++) {
                View child = pager.getChildAt(i);
                if (child.getLayoutParams() instanceof ViewPager.LayoutParams
                        && !((ViewPager.LayoutParams) child.getLayoutParams()).isDecor
                        && position.getInt(child.getLayoutParams()) == pager.getCurrentItem()) {
                    return child;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no page on screen");
    }

    /** The row of a list (RecyclerView or ListView) that holds the view. */
    public static View rowOf(View view) {
        while (view != null && !(view.getParent() instanceof RecyclerView) && !(view.getParent() instanceof AbsListView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        assertNotNull("a list row", view);
        return view;
    }

    /** Taps the view the way a finger does: the nearest clickable view that holds it, or the list row it is in. */
    public static void click(View view) {
        assertNotNull("nothing to tap", view);
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View && !(target.getParent() instanceof AdapterView)) {
            target = (View) target.getParent();
        }
        if (!target.isClickable() && target.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) target.getParent();
            int position = list.getPositionForView(target);
            list.performItemClick(target, position, list.getItemIdAtPosition(position));
        } else {
            target.performClick();
        }
        AppRunner.waitFor(() -> false, 200);
    }

    /** Hands the result the started screen finished with back to the screen that started it for a result. */
    public static void returnResult(Activity caller, Activity started) {
        assertTrue(started.getClass().getSimpleName() + " finished", started.isFinishing());
        shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
                shadowOf(started).getResultIntent());
        AppRunner.waitFor(() -> false, 200);
    }

    /** Brings the screen back to the front (its onPause and onResume), as when the user comes back to it. */
    public static void comeBackTo(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        AppRunner.waitFor(() -> false, 200);
    }

    /** Leaves the screen with back (its onPause), as the user does before the next job; a chat lets go of its socket. */
    public static void leave(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        activity.finish();
        AppRunner.waitFor(() -> false, 100);
    }

    /** Types into the search field and presses the keyboard's search (enter) key. */
    public static void typeAndSearch(EditText field, String text) {
        field.requestFocus();
        field.setText(text);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** The stand-in server's stored state, to check what the app sent. */
    public static Store store() {
        try {
            return AppRunner.server().store();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** What another user's device does: one form-encoded call to the stand-in server with that user's token. */
    public static String callAs(String userId, String method, String path, String form) throws IOException {
        HttpURLConnection call = (HttpURLConnection) new URL(AppRunner.server().url() + path).openConnection();
        call.setRequestMethod(method);
        call.setRequestProperty("Authorization", userId);
        if (form != null) {
            call.setDoOutput(true);
            call.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = call.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertTrue(path + " answered " + call.getResponseCode(), call.getResponseCode() < 300);
        try (InputStream in = call.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Taps into the search bar, clears it as its clear button does, and leaves it (back). */
    public static void clearSearch(EditText field) {
        View bar = field;
        while (!(bar instanceof FloatingSearchView)) {
            bar = (View) bar.getParent();
        }
        ((FloatingSearchView) bar).setSearchFocused(true);
        AppRunner.waitFor(() -> false, 200);
        field.setText("");
        AppRunner.waitFor(() -> false, 200);
        ((FloatingSearchView) bar).setSearchFocused(false);
        AppRunner.waitFor(() -> false, 200);
    }

    /** Waits until the screen shows the text. */
    public static boolean waitForText(Activity activity, String text, long millis) {
        return AppRunner.waitFor(() -> viewWithText(activity, text) != null, millis);
    }
}
