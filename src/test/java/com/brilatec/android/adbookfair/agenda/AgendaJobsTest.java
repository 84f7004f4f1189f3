/*
 * Checks the agenda screens against the test server's seeded sessions, tracks, bookmarks and
 * attendee tags. Each test opens the visitor's home and a menu entry, then reads the screen
 * through nested pagers: agenda_pager_container holds the tabs, and each tab holds a pager of days
 * whose current page is the day shown. The helpers at the end find that day, its chip and its
 * texts; openAgenda also scrolls the day to its first row, because the day opens at a position
 * that depends on the clock. Tests change the shared store, so those that depend on bookmarks
 * first remove what earlier runs left.
 */
package com.brilatec.android.adbookfair.agenda;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilatec.android.adbookfair.AppRunner;
import com.brilatec.android.adbookfair.HomeEntries;
import com.brilatec.android.adbookfair.HomeMenuSteps;
import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.AgendaActivity;
import com.brilatec.android.adbookfair.server.Store;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.brilatec.android.adbookfair.HomeEntries.VISITOR;
import static com.brilatec.android.adbookfair.HomeEntries.click;
import static com.brilatec.android.adbookfair.HomeMenuSteps.rowOf;
import static com.brilatec.android.adbookfair.HomeEntries.currentPage;
import static com.brilatec.android.adbookfair.HomeEntries.openHome;
import static com.brilatec.android.adbookfair.HomeEntries.openMenuItem;
import static com.brilatec.android.adbookfair.AppRunner.texts;
import static com.brilatec.android.adbookfair.HomeEntries.viewWithText;
import static com.brilatec.android.adbookfair.HomeEntries.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The agenda: its days, search and track filter, My Agenda, the tracks and the recommended agenda. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class AgendaJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        // Touches the test server once for the class, so it is up before the first test opens the
        // app.
        AppRunner.server();
    }

    /** Each day of the strip shows that day's sessions. */
    @Test
    public void theAgendaShowsEachDaysSessions() throws Exception {
        Activity agenda = openAgenda();
        // Day 1 shows first, so its session is listed and day 2's session is not.
        assertTrue(dayTexts(agenda).toString(), dayTexts(agenda).contains("Selling Rights Abroad"));
        assertFalse(dayTexts(agenda).contains("Writing the Second Novel"));

        click(dayChip(agenda, "DAY 2"));
        // The tapped day's list can fill after the tap, so the check polls for up to 3000 ms.
        assertTrue(dayTexts(agenda).toString(), AppRunner.waitFor(() -> dayTexts(agenda).contains("Writing the Second Novel"), 3000));
        assertFalse(dayTexts(agenda).contains("Selling Rights Abroad"));
    }

    /** A search keeps the day's sessions that match; the filter keeps one track's sessions; sorted by popularity,
     * a session I bookmark goes to the top, above the day's earlier one. */
    @Test
    public void theAgendaIsSearchedAndFilteredByTrack() throws Exception {
        // Removes every bookmark on sessions 1 and 2, by any user, so the bookmark icon and the
        // popularity order start from a known state.
        AppRunner.store().removeWhere("bookmarks", b -> Store.str(b, "bookmarkable_type").toLowerCase().contains("session")
                && Arrays.asList("1", "2").contains(Store.str(b, "bookmarkable_uid")));
        Activity agenda = openAgenda();
        // Before the search, the day's first row holds the earlier session, the one the bookmarked
        // session must later rise above.
        assertTrue(dayTexts(agenda).toString(), AppRunner.waitFor(() -> onTop(agenda, "Selling Rights Abroad"), 5000));
        HomeMenuSteps.typeAndSearch((EditText) agenda.findViewById(R.id.search_bar_text), "Opening");
        assertTrue(dayTexts(agenda).toString(), AppRunner.waitFor(() -> dayTexts(agenda).contains("Opening: Why We Still Read")
                && !dayTexts(agenda).contains("Selling Rights Abroad"), 3000));
        // rowOf climbs from the title view to its row, where the bookmark icon lives.
        View bookmark = rowOf(AppRunner.find(currentDay(agenda), "Opening: Why We Still Read")).findViewById(R.id.icon_bookmark);
        // The icon shows the add glyph while the session is not bookmarked; waiting for it makes
        // sure the tap below adds a bookmark rather than removing one.
        assertTrue(AppRunner.waitFor(() -> agenda.getString(R.string.ic_bookmark_add).equals(((TextView) bookmark).getText().toString()), 3000));
        click(bookmark);
        // Session 1's bookmark reaching the store is what lets popularity rank it first later on.
        assertTrue(AppRunner.waitFor(() -> !AppRunner.store().where("bookmarks", b -> "1".equals(Store.str(b, "bookmarkable_uid"))
                && Store.str(b, "bookmarkable_type").toLowerCase().contains("session")).isEmpty(), 5000));
        HomeMenuSteps.clearSearch((EditText) agenda.findViewById(R.id.search_bar_text));
        // A waitFor whose condition never holds serves as a fixed 300 ms pause while the cleared
        // search settles.
        AppRunner.waitFor(() -> false, 300);

        click(agenda.findViewById(R.id.filter_icon));
        // The filter is a PopupWindow, so it is taken from the application's shadow, not from the
        // activity's views.
        PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(filter);
        View popUp = filter.getContentView();
        click(AppRunner.find(popUp, "Publishing"));
        click(popUp.findViewById(R.id.agenda_filter_apply));
        // With the Publishing track applied, only that track's session stays on the day.
        assertTrue(dayTexts(agenda).toString(), AppRunner.waitFor(() -> dayTexts(agenda).contains("Selling Rights Abroad")
                && !dayTexts(agenda).contains("Opening: Why We Still Read"), 3000));

        // opened again (the bookmark counted), all tracks, by popularity: the session I bookmarked comes first
        Activity sorted = openAgenda();
        // A fixed 1000 ms pause while the reopened agenda loads.
        AppRunner.waitFor(() -> false, 1000);
        click(sorted.findViewById(R.id.filter_icon));
        View sort = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Reset clears the track picked earlier, so all tracks are listed before the sort is
        // applied.
        click(sort.findViewById(R.id.agenda_filter_reset));
        click(sort.findViewById(R.id.agenda_filter_sort_by_popularity));
        click(sort.findViewById(R.id.agenda_filter_apply));
        assertTrue(dayTexts(sorted).toString(), AppRunner.waitFor(() -> onTop(sorted, "Opening: Why We Still Read"), 3000));
    }

    /** Whether the day's list shows the session in its first row, at the top. */
    private static boolean onTop(Activity agenda, String title) {
        ListView list = (ListView) currentDay(agenda).findViewById(R.id.list);
        // The list counts as on top only when scrolled to position 0 with its first child holding
        // the title; an empty list is never on top.
        return list.getFirstVisiblePosition() == 0 && list.getChildCount() > 0 && texts(list.getChildAt(0)).contains(title);
    }

    /** A session's bookmark is stored on the server and the session shows in My Agenda; with the agenda opened
     * again (its days now cached as well as fetched), My Agenda lists it once. */
    @Test
    public void aBookmarkedSessionShowsInMyAgenda() throws Exception {
        // Clears every bookmark of user 1, so the one made below is that user's only bookmark.
        AppRunner.store().removeWhere("bookmarks", b -> "1".equals(b.get("user_id").getAsString()));
        Activity agenda = openAgenda();
        // Bookmarks session 2 from its row on the first day.
        click(rowOf(AppRunner.find(currentDay(agenda), "Selling Rights Abroad")).findViewById(R.id.icon_bookmark));
        assertTrue(AppRunner.waitFor(() -> !AppRunner.store().where("bookmarks", b -> "1".equals(b.get("user_id").getAsString())
                && "2".equals(b.get("bookmarkable_uid").getAsString())).isEmpty(), 5000));

        // Switches to the My Agenda tab, which lists the bookmarked sessions.
        click(viewWithText(agenda, "MY AGENDA"));
        ViewPager tabs = (ViewPager) agenda.findViewById(R.id.agenda_pager_container);
        assertTrue(AppRunner.waitFor(() -> texts(currentPage(tabs)).contains("Selling Rights Abroad"), 5000));

        // Leaving and reopening makes the days come from both the cache and the fetch, the case in
        // which a session could be listed twice.
        HomeMenuSteps.leave(agenda);
        Activity again = openAgenda();
        click(viewWithText(again, "MY AGENDA"));
        ViewPager againTabs = (ViewPager) again.findViewById(R.id.agenda_pager_container);
        assertTrue(AppRunner.waitFor(() -> texts(currentPage(againTabs)).contains("Selling Rights Abroad"), 5000));
        // A 1500 ms pause lets the fetched days arrive after the cached ones before counting.
        AppRunner.waitFor(() -> false, 1500);
        // My Agenda has its own day pager, my_agenda_pager, inside the tab page, and the count is
        // taken on that pager's current day.
        List<String> day = texts(currentPage((ViewPager) currentPage(againTabs).findViewById(R.id.my_agenda_pager)));
        assertEquals(day.toString(), 1, Collections.frequency(day, "Selling Rights Abroad"));
    }

    /** The Tracks screen lists the configured tracks; a track opens the agenda with only its sessions. */
    @Test
    public void aTracksSessionsAreListed() throws Exception {
        Activity tracks = openMenuItem(openHome(VISITOR), "Tracks");
        assertTrue(AppRunner.visibleTexts(tracks).toString(), waitForText(tracks, "Fiction", 5000));
        assertNotNull(viewWithText(tracks, "Publishing"));
        click(viewWithText(tracks, "Fiction"));
        // next picks up the agenda that the tap on a track started.
        Activity agenda = HomeMenuSteps.next(tracks);
        assertEquals(AgendaActivity.class, agenda.getClass());
        assertTrue(AppRunner.waitFor(() -> dayTexts(agenda).contains("Opening: Why We Still Read"), 5000));
        assertFalse(dayTexts(agenda).toString(), dayTexts(agenda).contains("Selling Rights Abroad"));
    }

    /** The recommended agenda follows my agenda interests (Fiction, seeded), which the Interests dialog shows ticked;
     * Translation picked besides is saved as my agenda interests, my networking tags stay, and the session tagged
     * Translation joins the recommended ones. */
    @Test
    public void theRecommendedAgendaFollowsThePickedInterests() throws Exception {
        // me is read again in the waits below with no new lookup, so the test relies on the server
        // updating this stored object.
        JsonObject me = AppRunner.store().find("attendees", "1");
        // The networking tags are kept as JSON text so the test can show the interests save leaves
        // them unchanged.
        String networking = me.get("network_tags").toString();
        Activity recommended = openMenuItem(openHome(VISITOR), "Recommended sessions");
        ViewPager days = (ViewPager) recommended.findViewById(R.id.screen_pager);
        assertTrue(AppRunner.visibleTexts(recommended).toString(), AppRunner.waitFor(() ->
                texts(currentPage(days)).contains("Opening: Why We Still Read"), 5000));
        // At first only sessions matching the seeded Fiction interest are recommended.
        assertFalse(texts(currentPage(days)).contains("Selling Rights Abroad"));

        click(viewWithText(recommended, recommended.getString(R.string.interests)));
        Dialog interests = ShadowDialog.getLatestDialog();
        TextView fiction = (TextView) AppRunner.find(interests.getWindow().getDecorView(), "Fiction");
        TextView translation = (TextView) AppRunner.find(interests.getWindow().getDecorView(), "Translation");
        // A ticked interest is drawn in white, and that color is how the test tells ticked from
        // unticked.
        assertEquals("Fiction is ticked", Color.WHITE, fiction.getCurrentTextColor());
        assertNotEquals("Translation is not", Color.WHITE, translation.getCurrentTextColor());
        click(translation);
        ((AlertDialog) interests).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button saves the interests; the wait polls up to 5000 ms for the store to
        // hold Translation.
        assertTrue(AppRunner.waitFor(() -> me.get("attendee_tags").toString().contains("Translation"), 5000));
        assertTrue(me.get("attendee_tags").toString().contains("Fiction"));
        assertEquals(networking, me.get("network_tags").toString());
        // After the save, the recommended day lists the Translation session alongside the Fiction
        // one.
        assertTrue(AppRunner.visibleTexts(recommended).toString(), AppRunner.waitFor(() ->
                texts(currentPage(days)).containsAll(java.util.Arrays.asList("Selling Rights Abroad",
                        "Opening: Why We Still Read")), 5000));
    }

    static Activity openAgenda() throws Exception {
        Activity agenda = openMenuItem(openHome(VISITOR), "Agenda");
        assertEquals(AgendaActivity.class, agenda.getClass());
        // Waits up to 5000 ms for the day to show more than two texts.
        assertTrue(AppRunner.visibleTexts(agenda).toString(), AppRunner.waitFor(() -> dayTexts(agenda).size() > 2, 5000));
        // the day opens on its live or next session, as the clock says; the tests read it from its first, scrolled up to
        AppRunner.waitFor(() -> false, 500);
        ((ListView) currentDay(agenda).findViewById(R.id.list)).setSelection(0);
        // Another short pause, so the scroll to row 0 takes effect before the tests read any rows.
        AppRunner.waitFor(() -> false, 300);
        return agenda;
    }

    /** The texts of the agenda day on screen (the other days' pages are kept aside, off screen). */
    static List<String> dayTexts(Activity agenda) {
        // Off-screen day pages are excluded because only the current page of the day pager is
        // read.
        return texts(currentDay(agenda));
    }

    static View currentDay(Activity agenda) {
        // Goes two pagers deep: the outer pager's current tab page, then that page's agenda_pager
        // and its current page, which is the day on screen.
        ViewPager tabs = (ViewPager) agenda.findViewById(R.id.agenda_pager_container);
        return currentPage((ViewPager) currentPage(tabs).findViewById(R.id.agenda_pager));
    }

    /** The day strip's chip that starts with the day ("DAY 2, DEC 15"). */
    static View dayChip(Activity agenda, String day) {
        ViewPager tabs = (ViewPager) agenda.findViewById(R.id.agenda_pager_container);
        RecyclerView strip = (RecyclerView) currentPage(tabs).findViewById(R.id.agenda_days_recycler_view);
        for (int i = 0; i < strip.getChildCount(); i++) {
            for (String text : texts(strip.getChildAt(i))) {
                // Matches the day followed by a comma, so "DAY 1" never matches a chip reading
                // "DAY 10, ..."; the match returns the chip's text view.
                if (text.startsWith(day + ",")) {
                    return strip.getChildAt(i).findViewById(R.id.agenda_days_tv);
                }
            }
        }
        // Only the chips currently laid out in the strip are searched, so a day scrolled out of
        // view also gives null.
        return null;
    }
}
