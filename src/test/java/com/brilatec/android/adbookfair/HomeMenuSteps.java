/*
 * Builds on AppRunner and HomeEntries to act as the user moving between screens. next follows the
 * starts a tap set off. comeBackTo and leave replay lifecycle calls through the instrumentation,
 * then pump the looper. typeAndSearch and clearSearch drive search fields, and callAs plays
 * another user by calling the StandInServer directly over HTTP.
 */
package com.brilatec.android.adbookfair;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.brilatec.android.adbookfair.activities.UserEventCardActivity;



import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The steps the list and chat jobs share besides HomeEntries': the screen a tap opened, the row a view is in, a
 * screen left or come back to, a search typed or cleared, and what another attendee's device sends to the stand-in
 * server.
 */
public final class HomeMenuSteps {

    private HomeMenuSteps() {
    }

    /** The screen the last tap opened (and any it opened in turn), once none has started for a moment. */
    public static Activity next(Activity from) throws Exception {
        // 300 ms without a new start counts as settled.
        return AppRunner.follow(from, 300);
    }

    /** The visitor's home, the Attendees menu row, then that person's row: their card. */
    public static Activity attendeeCard(String name) throws Exception {
        Activity list = HomeEntries.openMenuItem(HomeEntries.openHome(HomeEntries.VISITOR), "Attendees");
        // The list loads from the server, so the name is given up to 5 s to appear.
        assertTrue(HomeEntries.waitForText(list, name, 5000));
        HomeEntries.click(HomeEntries.viewWithText(list, name));
        Activity card = next(list);
        assertEquals(UserEventCardActivity.class, card.getClass());
        return card;
    }

    /** The row of a list (RecyclerView or ListView) that holds the view. */
    public static View rowOf(View view) {
        // Climbs until the parent is the list itself, so the view returned is the list's direct
        // child, the row. A view outside any list climbs to null and fails the assertion.
        while (view != null && !(view.getParent() instanceof RecyclerView) && !(view.getParent() instanceof AbsListView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        assertNotNull("a list row", view);
        return view;
    }

    /** Brings the screen back to the front (its onPause and onResume), as when the user comes back to it. */
    public static void comeBackTo(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        // Pumps the looper so work posted by onResume gets to run.
        AppRunner.waitFor(() -> false, 200);
    }

    /** Leaves the screen with back (its onPause), as the user does before the next job; a chat lets go of its socket. */
    public static void leave(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        // finish comes after onPause, as with back; the short pump lets posted work run.
        activity.finish();
        AppRunner.waitFor(() -> false, 100);
    }

    /** Types into the search field and presses the keyboard's search (enter) key. */
    public static void typeAndSearch(EditText field, String text) {
        // Focus comes first, so the key event goes to a focused field as on a device.
        field.requestFocus();
        field.setText(text);
        // Only the key-down event is sent.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** What another user's device does: one form-encoded call to the stand-in server with that user's token. */
    public static String callAs(String userId, String method, String path, String form) throws IOException {
        HttpURLConnection call = (HttpURLConnection) new URL(AppRunner.server().url() + path).openConnection();
        call.setRequestMethod(method);
        // The user id itself is sent as the Authorization value.
        call.setRequestProperty("Authorization", userId);
        // A null form sends no body at all.
        if (form != null) {
            call.setDoOutput(true);
            call.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = call.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status of 300 or above fails the test, with the path and status in the message.
        assertTrue(path + " answered " + call.getResponseCode(), call.getResponseCode() < 300);
        try (InputStream in = call.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Taps into the search bar, clears it as its clear button does, and leaves it (back). */
    public static void clearSearch(EditText field) {
        View bar = field;
        // The field must sit inside a FloatingSearchView; the walk goes up through the parents
        // until it meets one.
        while (!(bar instanceof FloatingSearchView)) {
            bar = (View) bar.getParent();
        }
        ((FloatingSearchView) bar).setSearchFocused(true);
        // Each 200 ms pump lets the bar react to focus and text before the next step, as between a
        // real tap, clear and back.
        AppRunner.waitFor(() -> false, 200);
        field.setText("");
        AppRunner.waitFor(() -> false, 200);
        ((FloatingSearchView) bar).setSearchFocused(false);
        AppRunner.waitFor(() -> false, 200);
    }
}
