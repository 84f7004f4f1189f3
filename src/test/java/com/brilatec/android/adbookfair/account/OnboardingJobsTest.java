/*
 * Covers the screens that follow a successful login: the tour pages, the profile form and the
 * networking tag picker. Each test logs in through the real login screen with logInOnScreen, so
 * the app runs its own after-login sequence. The test then taps forward, checking each activity
 * reached and what the test server's store holds afterwards. The profile test first creates a
 * fresh account through SignupService and waits for its callback, so the user it edits is one no
 * other test has touched.
 */
package com.brilatec.android.adbookfair.account;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.brilatec.android.adbookfair.AppRunner;
import com.brilatec.android.adbookfair.HomeEntries;
import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.Screens;
import com.brilatec.android.adbookfair.activities.HomeActivity;
import com.brilatec.android.adbookfair.activities.LoginActivity;
import com.brilatec.android.adbookfair.activities.OnBoardingTagsActivity;
import com.brilatec.android.adbookfair.activities.OnboardingUpdateActivity;
import com.brilatec.android.adbookfair.activities.TourGuideActivity;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.retrofitservices.SignupService;
import com.brilatec.android.adbookfair.server.Store;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.brilatec.android.adbookfair.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The onboarding steps after a login: the tour, the profile and the networking tags. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingJobsTest {

    @Rule
    public final Screens screens = new Screens();

    private static BrilatecApplication app() {
        return (BrilatecApplication) RuntimeEnvironment.getApplication();
    }

    /** Logs in on the login screen, so the steps after a login follow. */
    private Activity logInOnScreen(String email, String password) throws Exception {
        // Goes from the hub to the login screen; the class check fails fast if the tap landed
        // anywhere else.
        Activity login = screens.tap(screens.openApp(), R.id.login_btn);
        assertEquals(LoginActivity.class, login.getClass());
        type(login, R.id.login_username, email);
        type(login, R.id.login_password, password);
        // Returns whatever activity the submit leads to; the callers check that it is the tour.
        return screens.tap(login, R.id.login_submit);
    }

    /** The tour shows each configured page in turn, then goes on to the profile. */
    @Test
    public void theTourShowsEachPageThenGoesOn() throws Exception {
        Activity tour = logInOnScreen("organizer@adbookfair.test", "bookfair2026");
        assertEquals(TourGuideActivity.class, tour.getClass());
        // Each page's text appears after the tap, so the test polls for up to 2000 ms.
        assertTrue(HomeEntries.waitForText(tour, "Welcome", 2000));
        // The first two next taps stay on the same activity, which tap returns as is; only the
        // third leaves for the profile.
        assertEquals(tour, screens.tap(tour, R.id.tour_next));
        assertTrue(HomeEntries.waitForText(tour, "Plan your visit", 2000));
        screens.tap(tour, R.id.tour_next);
        assertTrue(HomeEntries.waitForText(tour, "Meet people", 2000));
        assertEquals(OnboardingUpdateActivity.class, screens.tap(tour, R.id.tour_next).getClass());
    }

    /** The profile step refuses an empty name and stores the fields the user fills in. */
    @Test
    public void theProfileStepStoresTheFilledFields() throws Exception {
        // nanoTime makes the address unique, so every run signs up a new user even against a store
        // that earlier runs changed.
        String email = "writer" + System.nanoTime() + "@adbookfair.test";
        SignupService signup = new SignupService(app(), email, "Wendy Writer", "secret42");
        // A one-element array, because the lambda can only capture effectively final locals; it
        // records that the callback ran, not whether the sign-up succeeded.
        final boolean[] done = new boolean[1];
        signup.setTaskCallbackListener(ok -> done[0] = true);
        signup.execute();
        // Waits up to 5000 ms; the login below would fail if the account were not stored yet.
        assertTrue(AppRunner.waitFor(() -> done[0], 5000));

        Activity tour = logInOnScreen(email, "secret42");
        // Skip leaves the tour at once for the profile.
        Activity profile = screens.tap(tour, R.id.tour_skip);
        assertEquals(OnboardingUpdateActivity.class, profile.getClass());
        // The form's rows appear after the screen opens, so the test waits for the Name* label
        // before looking the fields up.
        assertTrue(HomeEntries.waitForText(profile, "Name*", 3000));
        EditText name = field(profile, "Name*");
        // Cleared explicitly in case it was prefilled; an empty required field must show the
        // required message.
        name.setText("");
        profile.findViewById(R.id.start).performClick();
        assertEquals(profile.getString(R.string.field_required_msg), String.valueOf(name.getError()));

        name.setText("Wendy W. Writer");
        field(profile, "Job title").setText("Translator");
        field(profile, "Company").setText("Inkwell Press");
        assertEquals(OnBoardingTagsActivity.class, screens.tap(profile, R.id.start).getClass());
        // Reads the user back from the store by email, so the check covers what the server saved
        // and not just what the screen shows.
        JsonObject stored = AppRunner.server().store().first("users", u -> email.equals(Store.str(u, "email")));
        assertEquals("Wendy W. Writer", Store.str(stored, "displayName"));
        assertEquals("Translator", Store.str(stored, "title"));
        assertEquals("Inkwell Press", Store.str(stored, "company"));
    }

    private static EditText field(Activity activity, String label) {
        // Finds a form row's input from its label: the label's parent is the row, and R.id.value
        // is looked up only within that row, so the label must sit directly in it.
        View labelView = AppRunner.find(activity.getWindow().getDecorView(), label);
        return ((View) labelView.getParent()).findViewById(R.id.value);
    }

    /** The tags step lists the attendee tags; a picked one is stored on the attendee, then the home opens. */
    @Test
    public void theTagsStepStoresThePickedTags() throws Exception {
        Activity tour = logInOnScreen("lina.librarian@adbookfair.test", "bookfair2026");
        assertEquals(TourGuideActivity.class, tour.getClass());
        Activity profile = screens.tap(tour, R.id.tour_skip);
        assertEquals(OnboardingUpdateActivity.class, profile.getClass());
        // Skip on the profile goes straight on to the tags step.
        Activity tags = screens.tap(profile, R.id.skip);
        assertEquals(OnBoardingTagsActivity.class, tags.getClass());
        // Publishing gets up to 5000 ms while the tags load; the other two then get only 100 ms,
        // since they arrive in the same list.
        assertTrue(AppRunner.visibleTexts(tags).toString(), HomeEntries.waitForText(tags, "Publishing", 5000));
        assertTrue(HomeEntries.waitForText(tags, "Fiction", 100) && HomeEntries.waitForText(tags, "Translation", 100));
        JsonObject attendee = AppRunner.server().store().find("attendees", "7");
        // A tap toggles the tag, so the test records whether tag 6 was already on attendee 7 and
        // expects the opposite after applying; this keeps the test valid after earlier runs.
        boolean had = tagIds(attendee).contains("6");
        screens.tap(tags, "Publishing");
        assertEquals(HomeActivity.class, screens.tap(tags, R.id.apply_textview).getClass());
        // Looked up again after the apply, so it reads the store's current entry.
        assertEquals(!had, tagIds(AppRunner.server().store().find("attendees", "7")).contains("6"));
    }

    /**
     * Collects tag ids from network_tags whether each entry is an object with an id or a bare
     * value. A missing or non-array network_tags gives an empty list; for example, [{"id":"6"}, 7]
     * gives ["6", "7"].
     */
    private static java.util.List<String> tagIds(JsonObject attendee) {
        java.util.List<String> ids = new java.util.ArrayList<>();
        if (attendee.has("network_tags") && attendee.get("network_tags").isJsonArray()) {
            for (JsonElement tag : attendee.getAsJsonArray("network_tags")) {
                ids.add(tag.isJsonObject() ? Store.str(tag.getAsJsonObject(), "id") : tag.getAsString());
            }
        }
        return ids;
    }

}
