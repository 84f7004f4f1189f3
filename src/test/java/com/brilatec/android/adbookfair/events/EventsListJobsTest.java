/*
 * Tests apps that start on an events list. Each test first serves the shipped configuration with a
 * chosen auth_flow home, then logs a user in and opens the app, which must show the events list.
 * The Screens rule handles app start, taps and following the next screen. tab finds a status tab's
 * fragment by its KEY_STATUS argument and collects every text in its RecyclerView, so lists can be
 * checked even for tabs that are off screen. The passkey test builds the options menu by hand and
 * passes the passkey screen's result back to the list, two steps Android would otherwise do
 * itself.
 */
package com.brilatec.android.adbookfair.events;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.brilatec.android.adbookfair.AppRunner;
import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.Screens;
import com.brilatec.android.adbookfair.activities.HomeActivity;
import com.brilatec.android.adbookfair.activities.PasskeyActivity;
import com.brilatec.android.adbookfair.eventslist.events.EventsListActivity;
import com.brilatec.android.adbookfair.retrofitservices.SignupService;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Multi-event apps: the organization's events by status, and a private event unlocked with its passkey. */
@RunWith(RobolectricTestRunner.class)
public class EventsListJobsTest {

    /**
     * A JUnit rule, so Screens is set up and torn down around each test; both tests open and move
     * between screens through it.
     */
    @Rule
    public final Screens screens = new Screens();

    /**
     * Copies the shipped configuration, sets home inside the app's auth_flow, and serves the
     * changed configuration. Calling it first decides which events-list mode the app starts in.
     */
    private static void serveHome(String home) throws Exception {
        JsonObject configuration = Screens.shippedConfiguration();
        Screens.app(configuration).getAsJsonObject("auth_flow").addProperty("home", home);
        Screens.serve(configuration);
    }

    /** The texts of the tab's list (the tab's fragment, by the status it was given). */
    private static List<String> tab(Activity list, String status) {
        // Fragments without arguments are skipped, and the first whose KEY_STATUS matches is read.
        // If none matches, an AssertionError is thrown, so a missing tab fails the test instead of
        // returning an empty list.
        for (Fragment fragment : ((AppCompatActivity) list).getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments() != null && status.equals(fragment.getArguments().getString("KEY_STATUS"))) {
                List<String> texts = new ArrayList<>();
                collect(fragment.getView().findViewById(R.id.eventsListRecyclerView), texts);
                return texts;
            }
        }
        throw new AssertionError("no tab " + status);
    }

    /**
     * Unlike ExhibitorJobsTest.collect, this keeps texts of hidden views and empty strings, so it
     * can read tabs that are not on screen.
     */
    private static void collect(android.view.View view, List<String> texts) {
        if (view instanceof android.widget.TextView) {
            texts.add(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The events by status in three tabs, the Live tab in front; a tap opens that event's home. */
    @Test
    public void eventsAreListedByStatusAndATapOpensTheEvent() throws Exception {
        serveHome("multiple_public");
        assertTrue(AppRunner.logIn("visitor@adbookfair.test", "bookfair2026"));
        Activity list = screens.openApp();
        assertEquals(EventsListActivity.class, list.getClass());
        // The live tab's list is filled after the screen opens, so the test waits for the event to
        // appear.
        assertTrue(AppRunner.waitFor(() -> tab(list, "live").contains("Book Fair 2026"), 5000));
        assertTrue(AppRunner.visibleTexts(list).containsAll(java.util.Arrays.asList("Upcoming", "Live", "Past")));
        // Index 1 of the pager is the Live tab, so Live is the tab in front when the list opens.
        assertEquals(1, ((ViewPager) list.findViewById(R.id.eventsListViewPager)).getCurrentItem());
        // Before any passkey is entered, the private event is not in the list.
        assertFalse(tab(list, "live").contains("Publishers' Private Breakfast"));
        assertTrue(AppRunner.waitFor(() -> tab(list, "upcoming").contains("Children's Book Week"), 5000));
        assertTrue(AppRunner.waitFor(() -> tab(list, "past").contains("Translation Forum 2026"), 5000));
        assertFalse(tab(list, "upcoming").contains("Book Fair 2026"));

        Activity home = screens.tap(list, "Book Fair 2026");
        assertEquals(HomeActivity.class, home.getClass());
        // The tapped event's id reaches HomeActivity as an extra whose key is the event_id string
        // resource.
        assertEquals("1001", home.getIntent().getStringExtra(home.getString(R.string.event_id)));
    }

    /** A private event: a wrong passkey is refused; the right one unlocks the event, which the list then shows. */
    @Test
    public void aPasskeyUnlocksAPrivateEvent() throws Exception {
        serveHome("multiple_secret");
        // nanoTime makes a new address on every run, so the signup never meets an account left by
        // an earlier run.
        String email = "guest" + System.nanoTime() + "@adbookfair.test";
        SignupService signup = new SignupService(RuntimeEnvironment.getApplication(), email, "Pat Private", "bookfair2026");
        // A one-element array lets the callback set a flag that the wait below reads; a captured
        // local boolean could not be assigned.
        final boolean[] done = new boolean[1];
        // The flag is set whether signup succeeded or not; success is shown by the logIn that
        // follows.
        signup.setTaskCallbackListener(ok -> done[0] = true);
        signup.execute();
        assertTrue(AppRunner.waitFor(() -> done[0], 5000));
        assertTrue(AppRunner.logIn(email, "bookfair2026"));

        Activity list = screens.openApp();
        assertEquals(EventsListActivity.class, list.getClass());
        assertTrue(AppRunner.waitFor(() -> tab(list, "live").contains("Book Fair 2026"), 5000));
        assertFalse(tab(list, "live").contains("Publishers' Private Breakfast"));

        // the system builds the options menu from the screen and hands it the tapped item
        Menu menu = new RoboMenu(list);
        list.onCreateOptionsMenu(menu);
        MenuItem passkeyItem = null;
        // Items are matched by title. If several match, the last one wins; if none match, the item
        // stays null and the assert below fails.
        for (int i = 0; i < menu.size(); i++) {
            if ("Passkey".contentEquals(menu.getItem(i).getTitle())) {
                passkeyItem = menu.getItem(i);
            }
        }
        assertNotNull("a Passkey item", passkeyItem);
        // Selecting the item must start the passkey screen, which follow then returns.
        list.onOptionsItemSelected(passkeyItem);
        Activity passkey = screens.follow(list, 1500);
        assertEquals(PasskeyActivity.class, passkey.getClass());

        Screens.type(passkey, R.id.validate_code_input, "NOPE42");
        passkey.findViewById(R.id.validate_code_submit).performClick();
        TextView input = passkey.findViewById(R.id.validate_code_input);
        // A refused passkey puts the error string on the input field and leaves the screen open.
        assertTrue(AppRunner.waitFor(() -> input.getError() != null, 5000));
        assertEquals(passkey.getString(R.string.error), input.getError().toString());
        assertFalse(passkey.isFinishing());

        Screens.type(passkey, R.id.validate_code_input, "PAGE42");
        passkey.findViewById(R.id.validate_code_submit).performClick();
        // The accepted passkey finishes the screen, with the unlocked event's id in the result
        // under KEY_EVENT_ID.
        assertTrue(AppRunner.waitFor(passkey::isFinishing, 5000));
        assertEquals("1004", shadowOf(passkey).getResultIntent().getStringExtra("KEY_EVENT_ID"));
        // Android hands the passkey screen's result back to the list that asked for it
        shadowOf(list).receiveResult(passkey.getIntent(), shadowOf(passkey).getResultCode(), shadowOf(passkey).getResultIntent());
        // The private event appears in the live tab only after the result has been delivered to
        // the list.
        assertTrue(AppRunner.waitFor(() -> tab(list, "live").contains("Publishers' Private Breakfast"), 5000));
    }
}
