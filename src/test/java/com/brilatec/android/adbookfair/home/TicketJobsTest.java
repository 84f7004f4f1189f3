/*
 * Exercises joining the event and the home's ticket bar against the fake server. Each test
 * prepares users, orders or configuration in the server store, logs in, starts the app, and then
 * checks the bar's text and the intent or screen that tapping it starts. openHome logs a seeded
 * user in and checks that the app lands on the home. newUser signs a fresh user up through the
 * app's own sign-up service, rsvp looks up a stored RSVP, and serveWithoutTicketing turns
 * ticketing off in the served configuration. A test that adds store records removes them in a
 * finally block, so later tests see only the seed data.
 */
package com.brilatec.android.adbookfair.home;

import android.app.Activity;
import android.content.Intent;

import com.brilatec.android.adbookfair.AppRunner;
import com.brilatec.android.adbookfair.HomeEntries;
import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.Screens;
import com.brilatec.android.adbookfair.activities.EventOrdersActivity;
import com.brilatec.android.adbookfair.activities.HomeActivity;
import com.brilatec.android.adbookfair.activities.TicketDetailsActivity;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.retrofitservices.SignupService;
import com.brilatec.android.adbookfair.server.Store;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Joining the event: the RSVP on opening it, the ticket bar by order state, my orders and a ticket. */
@RunWith(RobolectricTestRunner.class)
public class TicketJobsTest {

    @Rule
    public final Screens screens = new Screens();

    private Activity openHome(String email) throws Exception {
        // The login must come before openApp, so the app starts already signed in. The class
        // assertion then catches the app landing on any screen other than the home.
        assertTrue(AppRunner.logIn(email, "bookfair2026"));
        Activity home = screens.openApp();
        assertEquals(HomeActivity.class, home.getClass());
        return home;
    }

    /** A new user, signed up through the app's sign-up service, and logged in. */
    private static String newUser() throws Exception {
        // nanoTime makes the address unique on each call, so repeated sign-ups never hit an
        // existing user in the store.
        String email = "joiner" + System.nanoTime() + "@adbookfair.test";
        SignupService signup = new SignupService(RuntimeEnvironment.getApplication(), email, "Jo Joiner", "bookfair2026");
        // The one-element array is a holder the callback can set, because a lambda can only
        // capture effectively final locals.
        final boolean[] done = new boolean[1];
        signup.setTaskCallbackListener(ok -> done[0] = true);
        signup.execute();
        // The callback's ok flag is ignored, so a sign-up that completes but fails is caught only
        // by the logIn assertion below.
        assertTrue(AppRunner.waitFor(() -> done[0], 5000));
        ((BrilatecApplication) RuntimeEnvironment.getApplication()).clearLoggedInUser();
        // The user is cleared first, so the session used from here on comes from this logIn and
        // not from the sign-up.
        assertTrue(AppRunner.logIn(email, "bookfair2026"));
        // Returns the server's id for the new user, found by email, which is what the RSVP's
        // user_id must match.
        return Store.str(AppRunner.server().store().first("users", u -> email.equals(Store.str(u, "email"))), "id");
    }

    /**
     * Returns the first RSVP for that user and event; the polling test below treats null as not
     * yet written.
     */
    private static JsonObject rsvp(String userId, String eventId) throws Exception {
        return AppRunner.server().store().first("rsvps", r -> userId.equals(Store.str(r, "user_id"))
                && eventId.equals(Store.str(r, "event_id")));
    }

    private static void serveWithoutTicketing() throws Exception {
        JsonObject configuration = Screens.shippedConfiguration();
        // Switches the ticketing flag off among the enabled features before serving, so the next
        // app start reads the configuration without ticketing.
        Screens.app(configuration).getAsJsonObject("features").getAsJsonObject("enabled").addProperty("ticketing", false);
        Screens.serve(configuration);
    }

    /** Without ticketing, opening the event home RSVPs the user to it. */
    @Test
    public void openingTheHomeRsvpsTheUser() throws Exception {
        // The configuration must be served before the user is created and the app started, or the
        // home would still see ticketing.
        serveWithoutTicketing();
        String userId = newUser();
        assertEquals(HomeActivity.class, screens.openApp().getClass());
        // The RSVP is written while the home opens, so the store is polled for up to five seconds.
        // An exception during a lookup counts as not found yet instead of ending the wait.
        assertTrue(AppRunner.waitFor(() -> {
            try {
                return rsvp(userId, "1001") != null;
            } catch (Exception e) {
                return false;
            }
        }, 5000));
    }

    /** With no order the ticket bar offers a ticket, on the ticketing page. */
    @Test
    public void withoutAnOrderTheBarOffersATicket() throws Exception {
        Activity home = openHome("organizer@adbookfair.test");
        // The organizer account has no order, so the bar offers a ticket. The visible texts are
        // the failure message if the eight-second wait runs out.
        assertTrue(AppRunner.visibleTexts(home).toString(), HomeEntries.waitForText(home, home.getString(R.string.get_your_ticket), 8000));
        HomeEntries.tap(home, home.getString(R.string.get_your_ticket));
        Intent page = AppRunner.nextStarted(2000);
        assertNotNull(page);
        assertEquals("com.brilatec.android.adbookfair.activities.PayOrderWebviewActivity", page.getComponent().getClassName());
        // The ticketing page's link is built from event id 1001.
        assertEquals("https://ticketing.tickets.example/1001/tickets", page.getStringExtra("linkUrl"));
    }

    /** An approved order not paid yet: the bar says so and Pay now opens the order's payment page. */
    @Test
    public void anApprovedUnpaidOrderOffersPayNow() throws Exception {
        Store store = AppRunner.server().store();
        // Order 1 is cloned and rewritten as order 77 for user 6, approved but unpaid, which is
        // the state that makes the bar offer Pay now.
        JsonObject order = store.find("orders", "1").deepCopy();
        order.addProperty("id", "77");
        order.addProperty("user_id", "6");
        order.addProperty("status", "approved");
        order.addProperty("isPaid", false);
        store.add("orders", order);
        try {
            Activity home = openHome("tariq.translator@adbookfair.test");
            assertTrue(AppRunner.visibleTexts(home).toString(), HomeEntries.waitForText(home, "Pay now", 8000));
            HomeEntries.tap(home, "Pay now");
            Intent page = AppRunner.nextStarted(2000);
            assertNotNull(page);
            // The payment link ends in the new order's id, 77.
            assertEquals("https://ticketing.tickets.example/1001/pay/77", page.getStringExtra("linkUrl"));
        } finally {
            // Removing the order in finally keeps it from changing the bar in other tests, even
            // when an assertion above fails.
            store.remove("orders", "77");
        }
    }

    /** A paid order: the bar says so and opens my orders; its ticket's details show the ticket. */
    @Test
    public void aPaidOrderLeadsToMyOrdersAndTheTicket() throws Exception {
        Activity home = openHome("visitor@adbookfair.test");
        // The visitor account's seeded order is paid, so the bar offers to view the order.
        assertTrue(AppRunner.visibleTexts(home).toString(), HomeEntries.waitForText(home, home.getString(R.string.view_order_msg), 8000));
        Activity orders = screens.tap(home, home.getString(R.string.view_order_msg));
        assertEquals(EventOrdersActivity.class, orders.getClass());
        assertTrue(AppRunner.visibleTexts(orders).toString(), HomeEntries.waitForText(orders, "VX7K2Q", 5000));
        assertTrue(AppRunner.visibleTexts(orders).contains("Order successfully paid"));
        // The view-ticket action may already be shown or may appear only after the order's details
        // are opened. A short check decides whether "View details" must be tapped first.
        if (!HomeEntries.waitForText(orders, orders.getString(R.string.view_ticket), 500)) {
            HomeEntries.tap(orders, "View details");
        }
        assertTrue(AppRunner.visibleTexts(orders).toString(), HomeEntries.waitForText(orders, orders.getString(R.string.view_ticket), 2000));
        Activity ticket = screens.tap(orders, orders.getString(R.string.view_ticket));
        assertEquals(TicketDetailsActivity.class, ticket.getClass());
        // The ticket's code is the order's reference with "-1" appended.
        assertTrue(AppRunner.visibleTexts(ticket).toString(), HomeEntries.waitForText(ticket, "VX7K2Q-1", 3000));
    }
}
