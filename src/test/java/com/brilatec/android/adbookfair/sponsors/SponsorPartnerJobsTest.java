/*
 * Robolectric tests of the Menu tab's sponsor, partner and favorites screens, each opened through
 * HomeEntries helpers and checked by polling the visible texts. The Store, kept in a static field
 * by the class setup, lets the tests read and delete bookmark rows directly. bookmarked() asks
 * whether user 1 has a row for a given type and uid, and str() reads a field while tolerating an
 * absent or JSON null value. The sponsor test toggles the star twice, so the store ends as it
 * began. The favorites test first deletes the exhibitor bookmark so that its star click is what
 * creates the row, then removes the row again from the Favorites tab.
 */
package com.brilatec.android.adbookfair.sponsors;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.brilatec.android.adbookfair.AppRunner;
import com.brilatec.android.adbookfair.HomeEntries;
import com.brilatec.android.adbookfair.HomeMenuSteps;
import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.BookmarksActivity;
import com.brilatec.android.adbookfair.activities.EventPartnersActivity;
import com.brilatec.android.adbookfair.activities.EventSponsorsActivity;
import com.brilatec.android.adbookfair.activities.PartnerDetailsActivity;
import com.brilatec.android.adbookfair.activities.SponsorDetailsActivity;
import com.brilatec.android.adbookfair.server.Store;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.brilatec.android.adbookfair.HomeEntries.click;
import static com.brilatec.android.adbookfair.HomeEntries.fromMenu;
import static com.brilatec.android.adbookfair.AppRunner.nextStarted;
import static com.brilatec.android.adbookfair.HomeEntries.tap;
import static com.brilatec.android.adbookfair.HomeEntries.texts;
import static com.brilatec.android.adbookfair.HomeEntries.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Sponsors and partners from the Menu tab: listed by level, one opened with its links, material and bookmark; and
 * the favorites screen, a tab per configured type. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SponsorPartnerJobsTest {

    private static Store store;

    @BeforeClass
    public static void server() throws Exception {
        // Set once before any test runs. bookmarked() and the cleanup in
        // favoritesListBookmarksByType read it and assume it is non-null.
        store = AppRunner.server().store();
    }

    /** Sponsors under their levels; a sponsor's level, booth, link and material; its star bookmarks it. */
    @Test
    public void sponsorsAreListedByLevelAndASponsorBookmarked() throws Exception {
        Activity list = fromMenu("Sponsors");
        assertEquals(EventSponsorsActivity.class, list.getClass());
        assertTrue(texts(list).toString(), waitForText(list, "Inkwell Review", 5000));
        // Level headings show as upper-case texts. containsAll ignores order, so this proves the
        // levels and sponsor are present, not which level a sponsor sits under.
        assertTrue(texts(list).toString(), texts(list).containsAll(Arrays.asList("GOLD", "Lantern Paper Mills", "SILVER")));

        tap(list, "Lantern Paper Mills");
        Activity sponsor = AppRunner.follow(list, 1000);
        assertEquals(SponsorDetailsActivity.class, sponsor.getClass());
        assertTrue(texts(sponsor).toString(), waitForText(sponsor, "https://lantern.example", 5000));
        assertTrue(texts(sponsor).toString(), waitForText(sponsor, "Paper samples", 5000));
        // G01 is expected among the sponsor's texts as its booth, alongside the level and the
        // description.
        assertTrue(texts(sponsor).toString(), texts(sponsor).containsAll(Arrays.asList("GOLD", "G01", "Makers of book paper.")));
        tap(sponsor, "https://lantern.example");
        Intent link = nextStarted(1000);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // Compared exactly here, so a trailing slash added to the link would fail the test.
        assertEquals("https://lantern.example", link.getDataString());

        TextView star = (TextView) sponsor.findViewById(R.id.actionbar_menu_icon);
        assertTrue(AppRunner.waitFor(star::isShown, 5000));
        // Records the starting state instead of assuming none, since a sponsor bookmark may
        // already exist. For example, if was is false, the first click must make it true and the
        // second false again.
        boolean was = bookmarked("sponsor", "1");
        click(star);
        // The wait also requires the star to be shown again, so the second click below lands on a
        // visible view.
        assertTrue(AppRunner.waitFor(() -> bookmarked("sponsor", "1") != was && star.isShown(), 5000));
        click(star);
        assertTrue(AppRunner.waitFor(() -> bookmarked("sponsor", "1") == was && star.isShown(), 5000));
    }

    /** Sponsors opened a second time (the first visit left them cached) lists each level and sponsor once. */
    @Test
    public void sponsorsOpenedAgainAreListedOnce() throws Exception {
        Activity home = HomeEntries.openHome();
        Activity first = HomeEntries.openMenuItem(home, "Sponsors");
        assertTrue(texts(first).toString(), waitForText(first, "Inkwell Review", 5000));
        HomeMenuSteps.leave(first);

        // Uses the same home activity, so this second opening comes after the first visit has
        // cached the sponsors.
        Activity again = HomeEntries.openMenuItem(home, "Sponsors");
        assertEquals(EventSponsorsActivity.class, again.getClass());
        assertTrue(texts(again).toString(), waitForText(again, "Inkwell Review", 5000));
        // The condition is never true, so this always waits the full 1000 ms. That pause lets any
        // late second load of the cached data show up before the counts are taken.
        AppRunner.waitFor(() -> false, 1000);
        List<String> shown = texts(again);
        for (String listed : Arrays.asList("GOLD", "Lantern Paper Mills", "SILVER", "Inkwell Review")) {
            // Collections.frequency counts equal strings. A level or sponsor drawn both from the
            // cache and from a fresh load would count 2 and fail.
            assertEquals(listed + " in " + shown, 1, Collections.frequency(shown, listed));
        }
    }

    /** Partners under their level (no empty-list text over them); a partner with its link and material. */
    @Test
    public void partnersAreListedByLevelAndAPartnerOpened() throws Exception {
        Activity list = fromMenu("Partners");
        assertEquals(EventPartnersActivity.class, list.getClass());
        assertTrue(texts(list).toString(), waitForText(list, "Radio Pages", 5000));
        assertTrue(texts(list).toString(), texts(list).contains("MEDIA PARTNER"));
        // The no-partners string is read from the app's resources and must be absent even though
        // partners are listed.
        assertFalse(texts(list).toString(), texts(list).contains(list.getString(R.string.no_partners_msg)));

        tap(list, "Radio Pages");
        Activity partner = AppRunner.follow(list, 1000);
        assertEquals(PartnerDetailsActivity.class, partner.getClass());
        assertTrue(texts(partner).toString(), waitForText(partner, "Media kit", 5000));
        assertTrue(texts(partner).toString(), waitForText(partner, "https://radiopages.example", 5000));
        // M1 is expected among the partner's texts next to its level.
        assertTrue(texts(partner).toString(), texts(partner).containsAll(Arrays.asList("MEDIA PARTNER", "M1")));
        tap(partner, "https://radiopages.example");
        Intent link = nextStarted(1000);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://radiopages.example", link.getDataString());
    }

    /** A tab per configured favorites type; the Exhibitors tab lists the exhibitor bookmarked with its star, and its
     * star there removes it. */
    @Test
    public void favoritesListBookmarksByType() throws Exception {
        // Deletes user 1's bookmark of exhibitor 2 first, so bookmarked("exhibitor", "2") can only
        // become true through the star click below. equalsIgnoreCase lets a stored type such as
        // "Exhibitor" match.
        store.removeWhere("bookmarks", b -> "1".equals(str(b, "user_id")) && "2".equals(str(b, "bookmarkable_uid"))
                && "exhibitor".equalsIgnoreCase(str(b, "bookmarkable_type")));
        Activity home = HomeEntries.openHome();
        // bookmarked on the exhibitor's screen with its star
        Activity exhibitors = HomeEntries.openMenuItem(home, "Exhibitors");
        assertTrue(texts(exhibitors).toString(), waitForText(exhibitors, "Desert Rose Books", 5000));
        tap(exhibitors, "Desert Rose Books");
        Activity exhibitor = AppRunner.follow(exhibitors, 1000);
        TextView star = (TextView) exhibitor.findViewById(R.id.actionbar_menu_icon);
        assertTrue(AppRunner.waitFor(star::isShown, 5000));
        click(star);
        assertTrue(AppRunner.waitFor(() -> bookmarked("exhibitor", "2"), 5000));
        // Both screens are finished so that Favorites is opened next from the home screen rather
        // than on top of them.
        exhibitor.finish();
        exhibitors.finish();

        Activity favorites = HomeEntries.openMenuItem(home, "Favorites");
        assertEquals(BookmarksActivity.class, favorites.getClass());
        // The tab titles must include the three configured favorites types.
        assertTrue(texts(favorites).toString(), texts(favorites).containsAll(Arrays.asList("Speakers", "Attendees", "Exhibitors")));
        tap(favorites, "Exhibitors");
        ViewPager pager = (ViewPager) favorites.findViewById(R.id.screen_pager);
        // The pager's index counts from 0, so this expects Exhibitors to be the third tab after
        // the tap.
        assertTrue(AppRunner.waitFor(() -> pager.getCurrentItem() == 2, 2000));
        // currentPage may be null, or lack the star, until the pager has built the page. The
        // checks run in this order so that the poll never dereferences a missing view.
        assertTrue(texts(favorites).toString(), AppRunner.waitFor(() -> HomeEntries.currentPage(pager) != null
                && HomeEntries.currentPage(pager).findViewById(R.id.bookmark_status) != null
                && HomeEntries.currentPage(pager).findViewById(R.id.bookmark_status).isShown(), 5000));
        // B03 is expected on the listed exhibitor's entry with its name.
        assertTrue(texts(favorites).containsAll(Arrays.asList("Desert Rose Books", "B03")));
        // Clicks the star inside the Exhibitors page itself, not the one on the exhibitor's
        // screen.
        click(HomeEntries.currentPage(pager).findViewById(R.id.bookmark_status));
        assertTrue(AppRunner.waitFor(() -> !bookmarked("exhibitor", "2"), 5000));
    }

    /**
     * True when some bookmarks row belongs to user 1 with the given uid and a type matching
     * case-insensitively. For example, ("sponsor", "1") matches a row whose type is "SPONSOR".
     */
    private static boolean bookmarked(String type, String id) {
        return !store.where("bookmarks", b -> "1".equals(str(b, "user_id")) && id.equals(str(b, "bookmarkable_uid"))
                && type.equalsIgnoreCase(str(b, "bookmarkable_type"))).isEmpty();
    }

    private static String str(JsonObject o, String field) {
        // Returns null for a missing field or a JSON null, since getAsString on JsonNull throws.
        // The callers' "1".equals(null) then just gives false. A number stored as 2 reads as "2",
        // so numeric and string ids both match.
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : null;
    }
}
