/*
 * Tests the exhibitor screens reached from the Menu tab against the shared server: the searchable
 * and tag-filtered list, the tabbed lists, an exhibitor's details, its bookmark and a material
 * request. Expected names come from the three seeded exhibitors in ALL. The server's store is read
 * directly to check what bookmarking and requesting material actually stored. Tabbed screens are
 * read through pager and pageTexts, which find the first ViewPager and collect the visible,
 * non-blank texts of its current page. Each test opens its own screens with fromMenu, but all
 * tests share the server's data.
 */
package com.brilatec.android.adbookfair.exhibitors;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brilatec.android.adbookfair.AppRunner;
import com.brilatec.android.adbookfair.HomeEntries;
import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.Screens;
import com.brilatec.android.adbookfair.activities.EventExhibitorsActivity;
import com.brilatec.android.adbookfair.activities.ExhibitorDetailsActivity;
import com.brilatec.android.adbookfair.activities.SubTagsActivity;
import com.brilatec.android.adbookfair.activities.TabbedExhibitorsActivity;
import com.brilatec.android.adbookfair.server.Store;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.brilatec.android.adbookfair.HomeEntries.click;
import static com.brilatec.android.adbookfair.HomeEntries.fromMenu;
import static com.brilatec.android.adbookfair.HomeEntries.tap;
import static com.brilatec.android.adbookfair.HomeEntries.texts;
import static com.brilatec.android.adbookfair.HomeEntries.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Exhibitors from the Menu tab: the list (search, tag filter), the tabbed lists, an exhibitor, its bookmark and
 * the e-mailed material. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ExhibitorJobsTest {

    /**
     * Names of all seeded exhibitors, each expected on an unfiltered list; a filter is checked by
     * which of them drop out.
     */
    private static final List<String> ALL = Arrays.asList("Paperleaf Press", "Desert Rose Books", "Quire Binding");

    /**
     * The server's data store, read to see the bookmarks and material requests the screens caused.
     */
    private static Store store;

    @BeforeClass
    public static void server() throws Exception {
        store = AppRunner.server().store();
    }

    /** The list from the server, a search by name, and the configured tag filter. */
    @Test
    public void exhibitorsAreListedSearchedAndFilteredByTag() throws Exception {
        Activity screen = fromMenu("Exhibitors");
        assertEquals(EventExhibitorsActivity.class, screen.getClass());
        // The test waits for the last name to load, then checks that all of ALL are present.
        assertTrue(texts(screen).toString(), waitForText(screen, "Quire Binding", 5000));
        assertTrue(texts(screen).toString(), texts(screen).containsAll(ALL));

        // Searching Quire must remove Paperleaf Press; the wait ends as soon as it is gone.
        HomeEntries.typeAndEnter((EditText) screen.findViewById(R.id.search_bar_text), "Quire");
        assertTrue(AppRunner.waitFor(() -> !texts(screen).contains("Paperleaf Press"), 5000));
        assertTrue(texts(screen).contains("Quire Binding"));
        // A search with no match shows the no-results message. Searching Quire again must clear
        // that message and not leave it stuck on screen.
        HomeEntries.typeAndEnter((EditText) screen.findViewById(R.id.search_bar_text), "no such exhibitor");
        assertTrue(texts(screen).toString(), waitForText(screen, screen.getString(R.string.no_search_results_msg), 5000));
        HomeEntries.typeAndEnter((EditText) screen.findViewById(R.id.search_bar_text), "Quire");
        assertTrue(texts(screen).toString(), waitForText(screen, "Quire Binding", 5000));
        assertFalse(texts(screen).toString(), texts(screen).contains(screen.getString(R.string.no_search_results_msg)));

        // the exhibitors item's value turns the tag filter on: its tags name the seeded exhibitor tags
        Activity fresh = fromMenu("Exhibitors");
        assertTrue(texts(fresh).toString(), waitForText(fresh, "Quire Binding", 5000));
        // The filter icon opens the tag choice. Choosing Distributors leaves only Quire Binding
        // among the seeded names.
        click(fresh.findViewById(R.id.filter_icon));
        tap(fresh, "Distributors");
        assertTrue(AppRunner.waitFor(() -> !texts(fresh).contains("Paperleaf Press"), 5000));
        assertTrue(texts(fresh).toString(), texts(fresh).contains("Quire Binding"));
        assertFalse(texts(fresh).contains("Desert Rose Books"));
    }

    /** A-Z and featured tabs, and a country of the Countries tab opening its exhibitors. */
    @Test
    public void tabbedExhibitorsListByNameFeaturedAndCountry() throws Exception {
        Activity screen = fromMenu("Exhibitors by category");
        assertEquals(TabbedExhibitorsActivity.class, screen.getClass());
        ViewPager pager = pager(screen);
        assertTrue(AppRunner.waitFor(() -> pageTexts(pager).contains("Quire Binding"), 5000));
        assertTrue(pageTexts(pager).toString(), pageTexts(pager).containsAll(ALL));

        tap(screen, "Featured");
        // Both parts are checked in one poll, so a page that has only partly switched cannot pass.
        assertTrue(pageTexts(pager).toString(), AppRunner.waitFor(() -> pageTexts(pager).contains("Paperleaf Press")
                && !pageTexts(pager).contains("Quire Binding"), 5000));

        tap(screen, "Countries");
        assertTrue(AppRunner.waitFor(() -> pageTexts(pager).contains("Germany"), 5000));
        assertTrue(pageTexts(pager).containsAll(Arrays.asList("United Arab Emirates", "United States")));
        // viewWithText finds the row by its text. The country opens a plain exhibitor list holding
        // only that country's exhibitors.
        click(HomeEntries.viewWithText(screen, "Germany"));
        Activity country = AppRunner.follow(screen, 1000);
        assertEquals(EventExhibitorsActivity.class, country.getClass());
        assertTrue(texts(country).toString(), waitForText(country, "Quire Binding", 5000));
        assertFalse(texts(country).contains("Paperleaf Press"));
    }

    /** The Categories tab (configured tags) and the Sections tab (a tag group, then its tags). */
    @Test
    public void tabbedExhibitorsByCategoryAndSection() throws Exception {
        Activity screen = fromMenu("Exhibitors by category");
        ViewPager pager = pager(screen);
        tap(screen, "Categories");
        assertTrue(AppRunner.waitFor(() -> pageTexts(pager).contains("Distributors"), 5000));
        // A category opens the plain exhibitor list limited to that tag.
        click(HomeEntries.viewWithText(screen, "Distributors"));
        Activity tagged = AppRunner.follow(screen, 1000);
        assertEquals(EventExhibitorsActivity.class, tagged.getClass());
        assertTrue(texts(tagged).toString(), waitForText(tagged, "Quire Binding", 5000));
        assertFalse(texts(tagged).contains("Paperleaf Press"));

        // Sections have two levels: a tag group opens SubTagsActivity, and a tag there opens its
        // exhibitors.
        tap(screen, "Sections");
        assertTrue(AppRunner.waitFor(() -> pageTexts(pager).contains("Books"), 5000));
        click(HomeEntries.viewWithText(screen, "Books"));
        Activity tags = AppRunner.follow(screen, 1000);
        assertEquals(SubTagsActivity.class, tags.getClass());
        tap(tags, "Publishers");
        Activity publishers = AppRunner.follow(tags, 1000);
        assertTrue(texts(publishers).toString(), waitForText(publishers, "Desert Rose Books", 5000));
        assertTrue(texts(publishers).contains("Paperleaf Press"));
        assertFalse(texts(publishers).contains("Quire Binding"));
    }

    /** An exhibitor's details from the list, then bookmarked and unbookmarked with its star. */
    @Test
    public void anExhibitorIsShownAndBookmarked() throws Exception {
        Activity details = openExhibitor("Desert Rose Books");
        // The test waits for this text as the sign that the details have loaded before checking
        // the rest.
        assertTrue(texts(details).toString(), waitForText(details, "B03", 5000));
        assertTrue(texts(details).containsAll(Arrays.asList("Desert Rose Books", "Picture books in Arabic and English.")));

        TextView star = (TextView) details.findViewById(R.id.actionbar_menu_icon);
        assertTrue(AppRunner.waitFor(() -> star.isShown(), 5000));
        // The starting state is read from the store instead of assumed, so the test holds whether
        // or not the exhibitor starts out bookmarked.
        boolean was = bookmarked("2");
        click(star);
        // Each click must flip the stored bookmark and leave the star shown, so two clicks bring
        // the store back to where it began.
        assertTrue(AppRunner.waitFor(() -> bookmarked("2") != was && star.isShown(), 5000));
        click(star);
        assertTrue(AppRunner.waitFor(() -> bookmarked("2") == was && star.isShown(), 5000));
    }

    /** The material button's pop-up e-mails the material: a wrong address is refused with a message, a right
     * one stored. */
    @Test
    public void aMaterialIsRequestedByEmail() throws Exception {
        Activity details = openExhibitor("Paperleaf Press");
        assertTrue(texts(details).toString(), waitForText(details, "Catalogue 2026", 5000));
        // Number of requests stored before, used to show that the refused address adds none.
        int before = store.all("material_requests").size();
        EditText mail = requestMaterial(details);
        // The pop-up's address field starts out filled with HomeEntries.VISITOR.
        assertEquals(HomeEntries.VISITOR, mail.getText().toString());
        mail.setText("catalogue.adbookfair.test");
        // nextToast runs the tap and returns the toast text shown within the time limit; an
        // address without an at sign is refused.
        assertEquals("Enter a valid e-mail address", Screens.nextToast(() -> tap(details, "Send"), 3000));
        assertEquals(before, store.all("material_requests").size());

        // A unique address each run, so requests(address) can expect exactly one stored request.
        String address = "catalogue." + System.nanoTime() + "@adbookfair.test";
        requestMaterial(details).setText(address);
        tap(details, "Send");
        assertTrue(AppRunner.waitFor(() -> requests(address).size() == 1, 5000));
        assertEquals("1", requests(address).get(0).get("object_id").getAsString());
    }

    /** Opens the material pop-up and asks for the e-mail; returns its address field. */
    private static EditText requestMaterial(Activity details) {
        // The pop-up opens as its own window; the newest window, last in HomeEntries.windows, is
        // taken to hold the mail field.
        tap(details, "Catalogue 2026");
        tap(details, "Send mail");
        List<View> windows = HomeEntries.windows();
        EditText mail = (EditText) windows.get(windows.size() - 1).findViewById(R.id.mail);
        assertNotNull(mail);
        return mail;
    }

    /**
     * Opens a new Exhibitors list, waits for the name, taps it and checks that the details
     * activity opened before returning it.
     */
    private static Activity openExhibitor(String name) throws Exception {
        Activity list = fromMenu("Exhibitors");
        assertTrue(texts(list).toString(), waitForText(list, name, 5000));
        tap(list, name);
        Activity details = AppRunner.follow(list, 1000);
        assertEquals(ExhibitorDetailsActivity.class, details.getClass());
        return details;
    }

    /**
     * True when the store holds a bookmark with user_id 1 for this exhibitor id, with
     * bookmarkable_type exhibitor in any letter case. str keeps the filter from throwing on
     * missing or null fields.
     */
    private static boolean bookmarked(String exhibitorId) {
        return !store.where("bookmarks", b -> "1".equals(str(b, "user_id"))
                && exhibitorId.equals(str(b, "bookmarkable_uid")) && "exhibitor".equalsIgnoreCase(str(b, "bookmarkable_type")))
                .isEmpty();
    }

    /**
     * Material requests stored under exactly this address.
     */
    private static List<JsonObject> requests(String email) {
        return store.where("material_requests", r -> email.equals(str(r, "email")));
    }

    /**
     * Gives null for a missing or JSON-null field, and that null then fails the equals checks
     * instead of throwing.
     */
    private static String str(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : null;
    }

    /**
     * Searches depth-first from the decor view and uses the first ViewPager found; a screen
     * without one fails the assert.
     */
    static ViewPager pager(Activity screen) {
        List<View> found = new ArrayList<>();
        find(screen.getWindow().getDecorView(), found);
        assertFalse("no pager", found.isEmpty());
        return (ViewPager) found.get(0);
    }

    /**
     * Does not look inside a ViewPager it finds, so only outer pagers are collected.
     */
    private static void find(View view, List<View> found) {
        if (view instanceof ViewPager) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** The texts of the pager's page the user has chosen. */
    static List<String> pageTexts(ViewPager pager) {
        List<String> texts = new ArrayList<>();
        // currentPage may be null while the pager has no page yet, which gives an empty list that
        // the callers' waits retry.
        View page = HomeEntries.currentPage(pager);
        if (page != null) {
            collect(page, texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped with its whole subtree, so texts of hidden pages
        // or states are left out. Blank texts are dropped and the rest trimmed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
