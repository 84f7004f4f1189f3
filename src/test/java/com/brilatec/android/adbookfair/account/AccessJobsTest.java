/*
 * Each test rewrites the auth_flow part of the shipped app configuration through serveAuth, logs a
 * user in through AppRunner and opens the app with the Screens rule. It then checks which access
 * screen appears. The tests type into that screen and tap its submit button. They read the outcome
 * from a field error, a toast, the next screen, the saved session or the server's store. Login and
 * serveAuth come before openApp in every test.
 */
package com.brilatec.android.adbookfair.account;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.brilatec.android.adbookfair.AppRunner;
import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.Screens;
import com.brilatec.android.adbookfair.activities.HomeActivity;
import com.brilatec.android.adbookfair.activities.OnboardingUpdateActivity;
import com.brilatec.android.adbookfair.activities.OnlineValidateCodeActivity;
import com.brilatec.android.adbookfair.activities.SettingActivity;
import com.brilatec.android.adbookfair.activities.StartActivity;
import com.brilatec.android.adbookfair.activities.TicketIdActivity;
import com.brilatec.android.adbookfair.activities.TourGuideActivity;
import com.brilatec.android.adbookfair.activities.ValidateCodeActivity;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.server.Store;
import com.brilatec.android.adbookfair.util.WhiteLabeledUserSession;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.brilatec.android.adbookfair.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** What opens the event to a logged-in user, and closes it: the passcode, the ticket ID, signing out. */
@RunWith(RobolectricTestRunner.class)
public class AccessJobsTest {

    @Rule
    public final Screens screens = new Screens();

    private static BrilatecApplication app() {
        return (BrilatecApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Sets two keys at once in the app's auth_flow object. Gson turns each value, a boolean or a
     * string, into its JSON form, and the edited configuration is then served.
     */
    private static void serveAuth(String key, Object value, String key2, Object value2) throws Exception {
        JsonObject configuration = Screens.shippedConfiguration();
        JsonObject auth = Screens.app(configuration).getAsJsonObject("auth_flow");
        auth.add(key, new com.google.gson.Gson().toJsonTree(value));
        auth.add(key2, new com.google.gson.Gson().toJsonTree(value2));
        Screens.serve(configuration);
    }

    private static CharSequence errorAfterTap(Activity activity, int field, int button) {
        ((TextView) activity.findViewById(field)).setError(null);
        activity.findViewById(button).performClick();
        AppRunner.waitFor(() -> ((TextView) activity.findViewById(field)).getError() != null, 5000);
        // Null when no error appeared within 5 s; String.valueOf then yields "null" and the
        // comparison fails.
        return ((TextView) activity.findViewById(field)).getError();
    }

    /** The configured passcode: a wrong code is refused, the right one goes on to the tour. */
    @Test
    public void aLocalPasscodeLetsOnlyTheRightCodeOn() throws Exception {
        // With a passcode configured, the app opens on ValidateCodeActivity, as the next
        // assertions check.
        serveAuth("show_passcode", true, "passcode", "BOOK26");
        assertTrue(AppRunner.logIn("visitor@adbookfair.test", "bookfair2026"));
        Activity code = screens.openApp();
        assertEquals(ValidateCodeActivity.class, code.getClass());
        type(code, R.id.validate_code_input, "NOPE42");
        assertEquals(code.getString(R.string.error), String.valueOf(errorAfterTap(code, R.id.validate_code_input,
                R.id.validate_code_submit)));
        // The refused code leaves the session without access.
        assertFalse(WhiteLabeledUserSession.isHasAccess(code));

        type(code, R.id.validate_code_input, "BOOK26");
        assertEquals(TourGuideActivity.class, screens.tap(code, R.id.validate_code_submit).getClass());
        assertTrue(WhiteLabeledUserSession.isHasAccess(code));
    }

    /** With no passcode configured the server checks the ticket code: unknown refused, a paid one goes on. */
    @Test
    public void anOnlinePasscodeIsCheckedByTheServer() throws Exception {
        // An empty passcode makes the app open OnlineValidateCodeActivity instead.
        serveAuth("show_passcode", true, "passcode", "");
        assertTrue(AppRunner.logIn("visitor@adbookfair.test", "bookfair2026"));
        Activity code = screens.openApp();
        assertEquals(OnlineValidateCodeActivity.class, code.getClass());
        type(code, R.id.validate_code_input, "ZZ9999");
        assertEquals(code.getString(R.string.error), String.valueOf(errorAfterTap(code, R.id.validate_code_input,
                R.id.validate_code_submit)));

        // A ticket code seeded in the server's store.
        type(code, R.id.validate_code_input, "VX7K2Q");
        assertEquals(TourGuideActivity.class, screens.tap(code, R.id.validate_code_submit).getClass());
    }

    /** An empty ticket ID is refused, an unknown one shows the configured error, a seeded one is linked. */
    @Test
    public void aTicketIdIsLinkedToTheAttendee() throws Exception {
        // show_tour is off here, and the accepted ticket leads to OnboardingUpdateActivity.
        serveAuth("show_ticket_screen", true, "show_tour", false);
        assertTrue(AppRunner.logIn("tariq.translator@adbookfair.test", "bookfair2026"));
        Activity ticket = screens.openApp();
        assertEquals(TicketIdActivity.class, ticket.getClass());
        assertTrue(AppRunner.visibleTexts(ticket).contains("Enter the ticket ID printed on your badge."));
        assertEquals("Please enter your ticket code.",
                Screens.nextToast(() -> ticket.findViewById(R.id.submit).performClick(), 2000));

        type(ticket, R.id.input_ticket, "NOSUCH1");
        assertEquals("No ticket has this ID.", Screens.nextToast(() -> ticket.findViewById(R.id.submit).performClick(), 5000));

        type(ticket, R.id.input_ticket, "VX7K2Q-1");
        assertEquals(OnboardingUpdateActivity.class, screens.tap(ticket, R.id.submit).getClass());
        assertEquals("VX7K2Q-1", WhiteLabeledUserSession.getTicketID(ticket));
        // The server keeps the linked ticket ID on attendee record "6" under xtra_token.
        assertEquals("VX7K2Q-1", Store.str(AppRunner.server().store().find("attendees", "6"), "xtra_token"));
    }

    /** Settings in the menu signs the user out: back at the login hub with the session cleared. */
    @Test
    public void signingOutFromSettingsReturnsToTheHub() throws Exception {
        assertTrue(AppRunner.logIn("exhibitor@adbookfair.test", "bookfair2026"));
        Activity home = screens.openApp();
        assertEquals(HomeActivity.class, home.getClass());
        screens.tap(home, "Menu");
        Activity settings = screens.tapRow(home, "Settings");
        assertEquals(SettingActivity.class, settings.getClass());
        settings.findViewById(R.id.settings_signout).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirms the sign-out in the dialog the button raised.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Up to 1.5 s of quiet lets the screens started on sign-out settle.
        Activity hub = screens.follow(settings, 1500);
        assertEquals(StartActivity.class, hub.getClass());
        assertFalse(app().isTokenAvailable());
        // A cleared session may leave no user at all, or one with a null or empty id; all three
        // pass.
        assertTrue(app().getLoggedInUser() == null || app().getLoggedInUser().getId() == null
                || app().getLoggedInUser().getId().isEmpty());
    }
}
