/*
 * Robolectric tests of the visitor's Speakers screens, each driven through the HomeEntries,
 * HomeMenuSteps and AppRunner helpers after AppRunner.server() has run once for the class. One
 * test works the list. A search narrows it, a search with no match shows the no-results string and
 * clearing the search restores the list. It then opens the tag filter activity, drops Publishers
 * and hands the result back to the list. The other test opens a speaker's profile, checks its
 * texts and social links, catches the browser intent started by the website link and checks that
 * the star writes a bookmark row to the store.
 */
package com.brilatec.android.adbookfair.speakers;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.brilatec.android.adbookfair.AppRunner;
import com.brilatec.android.adbookfair.HomeEntries;
import com.brilatec.android.adbookfair.HomeMenuSteps;
import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.SpeakerDetailsActivity;
import com.brilatec.android.adbookfair.activities.SpeakersTagFilterActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static com.brilatec.android.adbookfair.HomeEntries.VISITOR;
import static com.brilatec.android.adbookfair.HomeEntries.click;
import static com.brilatec.android.adbookfair.HomeEntries.openHome;
import static com.brilatec.android.adbookfair.HomeEntries.openMenuItem;
import static com.brilatec.android.adbookfair.HomeEntries.viewWithText;
import static com.brilatec.android.adbookfair.HomeEntries.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Speakers: the list with its search and tag filter, and a speaker's profile with sessions, links and bookmark. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SpeakerJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        // Runs once for the whole class, before either test, because @BeforeClass is static. Its
        // return value is not needed here.
        AppRunner.server();
    }

    /** The event's speakers are listed; a search keeps the one who matches; in the tag filter (every configured
     * tag picked at first) dropping Publishers keeps the Authors. */
    @Test
    public void speakersAreListedSearchedAndFilteredByTag() throws Exception {
        Activity list = openMenuItem(openHome(VISITOR), "Speakers");
        // The visible texts are the failure message, so a timed-out wait shows what the list held
        // instead. Most asserts below follow the same pattern.
        assertTrue(AppRunner.visibleTexts(list).toString(), waitForText(list, "Sam Speaker", 5000));
        assertNotNull(viewWithText(list, "Rana Rights"));

        HomeMenuSteps.typeAndSearch((EditText) list.findViewById(R.id.search_bar_text), "Rana");
        // The absence is polled for, up to 5000 ms, so a list that still shows the old rows at
        // this moment does not fail the test.
        assertTrue(AppRunner.waitFor(() -> viewWithText(list, "Sam Speaker") == null, 5000));
        assertNotNull(viewWithText(list, "Rana Rights"));
        HomeMenuSteps.typeAndSearch((EditText) list.findViewById(R.id.search_bar_text), "no such speaker");
        // Read from the app's own string resources, so the check follows the message's wording in
        // whatever locale the test runs under.
        String noResults = list.getString(R.string.no_search_results_msg);
        assertTrue(AppRunner.visibleTexts(list).toString(), waitForText(list, noResults, 5000));
        HomeMenuSteps.clearSearch((EditText) list.findViewById(R.id.search_bar_text));
        assertTrue(waitForText(list, "Sam Speaker", 5000));
        assertNull("the search's message goes with it", viewWithText(list, noResults));

        // The filter screen starts with every configured tag picked. One click on Publishers
        // unpicks it, and apply closes the filter with the new choice.
        click(list.findViewById(R.id.filter_icon));
        Activity filter = HomeMenuSteps.next(list);
        assertEquals(SpeakersTagFilterActivity.class, filter.getClass());
        click(viewWithText(filter, "Publishers"));
        click(filter.findViewById(R.id.apply_textview));
        // Robolectric records started activities instead of running them to a finish, so the
        // filter's result has to be handed to the list explicitly before the list can change.
        AppRunner.returnResult(list, filter);
        // Both conditions are checked in one poll. Rana Rights must be gone while Sam Speaker is
        // still there, so a list that is merely empty or still reloading does not pass.
        assertTrue(AppRunner.visibleTexts(list).toString(), AppRunner.waitFor(() -> viewWithText(list, "Rana Rights") == null
                && viewWithText(list, "Sam Speaker") != null, 5000));
    }

    /** A speaker's profile shows the bio and sessions, opens the website, and the star stores the bookmark. */
    @Test
    public void aSpeakersProfileShowsSessionsLinksAndIsBookmarked() throws Exception {
        // Deletes user 1's bookmarks first, so the row the last assertion looks for can only come
        // from this test's star click and not from earlier data.
        AppRunner.store().removeWhere("bookmarks", b -> "1".equals(b.get("user_id").getAsString()));
        Activity list = openMenuItem(openHome(VISITOR), "Speakers");
        assertTrue(waitForText(list, "Sam Speaker", 5000));
        click(viewWithText(list, "Sam Speaker"));
        Activity profile = HomeMenuSteps.next(list);
        assertEquals(SpeakerDetailsActivity.class, profile.getClass());
        assertTrue(AppRunner.visibleTexts(profile).toString(), waitForText(profile, "Writing the Second Novel", 5000));
        List<String> texts = AppRunner.visibleTexts(profile);
        assertTrue(texts.toString(), texts.contains("Author of four novels.") && texts.contains("Opening: Why We Still Read"));
        // only the website is given: the other social links are not offered
        assertTrue(profile.findViewById(R.id.external_link).isShown());
        assertFalse(profile.findViewById(R.id.fb).isShown() || profile.findViewById(R.id.twitter).isShown()
                || profile.findViewById(R.id.linkedin).isShown());

        click(profile.findViewById(R.id.external_link));
        // Robolectric records started activities instead of launching them. This takes the next
        // recorded one, which is the browser intent from the link click.
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // Drops one trailing slash before comparing, so the intent's data matches whether or not
        // the link was written with a final slash.
        assertEquals("https://sam.example", web.getDataString().replaceAll("/$", ""));

        // Gives the star up to 3000 ms to appear before the click below.
        AppRunner.waitFor(() -> profile.findViewById(R.id.speaker_bookmark).isShown(), 3000);
        click(profile.findViewById(R.id.speaker_bookmark));
        // Polls the store for a row of user 1 with bookmarkable_uid 1, which is taken to be Sam's
        // id. The bookmark type is not checked here.
        assertTrue(AppRunner.waitFor(() -> !AppRunner.store().where("bookmarks", b -> "1".equals(b.get("user_id").getAsString())
                && "1".equals(b.get("bookmarkable_uid").getAsString())).isEmpty(), 5000));
    }
}
