package com.brilatec.android.adbookfair.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.brilatec.android.adbookfair.AppRunner;
import com.brilatec.android.adbookfair.HomeEntries;
import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.Screens;
import com.brilatec.android.adbookfair.activities.AgendaTracksActivity;
import com.brilatec.android.adbookfair.activities.AttendeesListActivity;
import com.brilatec.android.adbookfair.activities.TabbedExhibitorsActivity;
import com.brilatec.android.adbookfair.activities.EventInformationActivity;
import com.brilatec.android.adbookfair.activities.EventPartnersActivity;
import com.brilatec.android.adbookfair.activities.EventSponsorsActivity;
import com.brilatec.android.adbookfair.activities.HomeActivity;
import com.brilatec.android.adbookfair.activities.SpeakersListActivity;
import com.brilatec.android.adbookfair.activities.VenueWebViewActivity;
import com.brilatec.android.adbookfair.activities.WeatherActivity;
import com.brilatec.android.adbookfair.server.Store;
import com.brilatec.android.adbookfair.util.UserSession;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The event home: its header and cards, each card's "see all", the event information, directions, forced update. */
@RunWith(RobolectricTestRunner.class)
public class EventHomeJobsTest {

    @Rule
    public final Screens screens = new Screens();

    /** Taps the view of the card (or the clickable part holding it); returns the screen the app started, not yet up. */
    private Intent seeAll(Activity home, int card, int id) {
        View view = home.findViewById(card).findViewById(id);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        return AppRunner.nextStarted(3000);
    }

    private static String target(Intent intent) {
        assertNotNull("no screen was started", intent);
        return intent.getComponent().getClassName();
    }

    /** A configuration fetched at one start is used at the next: the server serves other bottom tabs, one start
     * of the app fetches them, and the next start's home shows them. */
    @Test
    public void aConfigurationFetchedAtOneStartIsUsedAtTheNext() throws Exception {
        JsonObject configuration = Screens.shippedConfiguration();
        Screens.app(configuration).add("bottom_tabs", new JsonParser().parse("[{\"name\":\"Home\",\"type\":\"home\","
                + "\"icon\":\"\",\"default\":true},{\"name\":\"Fair news\",\"type\":\"feed\",\"icon\":\"\"},"
                + "{\"name\":\"More\",\"type\":\"menu\",\"icon\":\"\"}]"));
        Screens.offer(configuration);
        assertTrue(AppRunner.logIn("visitor@adbookfair.test", "bookfair2026"));

        assertEquals(HomeActivity.class, screens.openApp().getClass());
        screens.close();

        Activity next = screens.openApp();
        assertEquals(HomeActivity.class, next.getClass());
        List<String> texts = AppRunner.visibleTexts(next);
        assertTrue(texts.toString(), texts.containsAll(List.of("Home", "Fair news", "More")));
        assertFalse(texts.toString(), texts.contains("Notifications"));
    }

    /** The header and every configured card filled from the server; each card's "see all" opens its screen or tab. */
    @Test
    public void theHomeShowsEachCardAndEachSeeAllOpensItsScreen() throws Exception {
        Activity home = screens.openHome();
        assertTrue(HomeEntries.waitForText(home, "Come and see the new Paperleaf list at booth A12!", 5000));
        List<String> texts = AppRunner.visibleTexts(home);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Book Fair 2026", "Selling Rights Abroad",
                "Rana Rights", "Paperleaf Press", "Lantern Paper Mills", "Radio Pages", "28°", "Register", "Website",
                "Highlights", "Post", "Attendees")));
        for (String text : texts) {
            assertFalse(texts.toString(), text.contains("null"));
        }
        View attendees = home.findViewById(R.id.attendees_fragment_container);
        assertTrue("the attendees card", attendees != null && attendees.isShown() && attendees.getHeight() > 0);

        // the agenda card names a tracks block, so its full agenda is the tracks screen
        assertEquals(AgendaTracksActivity.class.getName(), target(seeAll(home, R.id.agenda_fragment_container, R.id.full_layout)));
        assertEquals(SpeakersListActivity.class.getName(), target(seeAll(home, R.id.speakers_fragment_container, R.id.title)));
        assertEquals(AttendeesListActivity.class.getName(),
                target(seeAll(home, R.id.attendees_fragment_container, R.id.attendees_card)));
        // the menu lists exhibitors by category, which the exhibitors card then opens
        assertEquals(TabbedExhibitorsActivity.class.getName(),
                target(seeAll(home, R.id.exhibitors_fragment_container, R.id.exhibitors_seemore)));
        assertEquals(EventSponsorsActivity.class.getName(), target(seeAll(home, R.id.sponsors_fragment_container, R.id.title)));
        assertEquals(EventPartnersActivity.class.getName(), target(seeAll(home, R.id.partners_fragment_container, R.id.title)));
        assertEquals(VenueWebViewActivity.class.getName(),
                target(seeAll(home, R.id.venue_map_fragment_container, R.id.venue_map_view_text_view)));
        assertEquals(WeatherActivity.class.getName(), target(seeAll(home, R.id.weather_fragment_container, R.id.weathers_seemore)));
        // the feed is a bottom tab: its card's "see all" switches to it
        home.findViewById(R.id.timeline_fragment_container).findViewById(R.id.timeline_label).performClick();
        AppRunner.waitFor(() -> false, 300);
        assertEquals(1, ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).getCurrentItem());
    }

    /** The home's Menu, then Information: the texts it shows once the event's description is in. */
    private List<String> eventInformation() throws Exception {
        return eventInformation(true);
    }

    private List<String> eventInformation(boolean cache) throws Exception {
        Activity home = screens.openHome();
        UserSession.enableCache(cache, home);
        screens.tap(home, "Menu");
        Activity info = screens.tapRow(home, "Information");
        assertEquals(EventInformationActivity.class, info.getClass());
        assertTrue(AppRunner.visibleTexts(info).toString(),
                HomeEntries.waitForText(info, "Three days of publishers, authors and readers.", 5000));
        return AppRunner.visibleTexts(info);
    }

    /** The menu's Information opens the event's description, hashtag and website from the server. */
    @Test
    public void theEventInformationShowsTheServersDetails() throws Exception {
        List<String> texts = eventInformation();
        assertTrue(texts.toString(), texts.contains("#bookfair2026"));
    }

    /** With the app's cache off, the information is fetched from the server. */
    @Test
    public void theEventInformationIsFetchedWithTheCacheOff() throws Exception {
        assertTrue(eventInformation(false).contains("#bookfair2026"));
    }

    /** An event whose record has no hashtag: its information still shows the description, and no hashtag. */
    @Test
    public void theEventInformationOfAnEventWithoutHashtagShowsItsDescription() throws Exception {
        Store store = AppRunner.store();
        JsonElement hashtag;
        synchronized (store) {
            hashtag = store.find("events", HomeEntries.EVENT_ID).remove("hashtag");
        }
        try {
            List<String> texts = eventInformation();
            assertTrue(texts.toString(), texts.contains("Book Fair 2026"));
            for (String text : texts) {
                assertFalse(texts.toString(), text.startsWith("#"));
            }
        } finally {
            synchronized (store) {
                store.find("events", HomeEntries.EVENT_ID).add("hashtag", hashtag);
            }
        }
    }

    /** The star of the speaker on the home's speakers card shown now (the card may be redrawn as replies land). */
    private static TextView speakerStar(Activity home, String speaker) {
        View view = AppRunner.find(home.findViewById(R.id.speakers_fragment_container), speaker);
        assertNotNull(speaker + " on the speakers card", view);
        while (view.findViewById(R.id.speaker_bookmark_iv) == null) {
            view = (View) view.getParent();
        }
        return (TextView) view.findViewById(R.id.speaker_bookmark_iv);
    }

    /** The star of a speaker on the home's speakers card stores the bookmark, and a second tap takes it away. */
    @Test
    public void aSpeakersStarOnTheHomeBookmarksAndASecondTapUnbookmarks() throws Exception {
        Store store = AppRunner.store();
        Predicate<JsonObject> ranas = b -> "1".equals(Store.str(b, "user_id")) && "2".equals(Store.str(b, "bookmarkable_uid"))
                && Store.str(b, "bookmarkable_type").toLowerCase().contains("speaker");
        store.removeWhere("bookmarks", ranas);
        try {
            Activity home = screens.openHome();
            assertTrue(HomeEntries.waitForText(home, "Rana Rights", 5000));
            String empty = home.getString(R.string.ic_stroke_star);
            assertEquals(empty, speakerStar(home, "Rana Rights").getText().toString());

            HomeEntries.click(speakerStar(home, "Rana Rights"));
            assertTrue("the first tap stores the bookmark", AppRunner.waitFor(() -> !store.where("bookmarks", ranas).isEmpty()
                    && speakerStar(home, "Rana Rights").isShown(), 5000));
            assertEquals(home.getString(R.string.ic_full_star), speakerStar(home, "Rana Rights").getText().toString());

            HomeEntries.click(speakerStar(home, "Rana Rights"));
            assertTrue("the second tap takes the bookmark away", AppRunner.waitFor(() -> store.where("bookmarks", ranas).isEmpty()
                    && speakerStar(home, "Rana Rights").isShown(), 5000));
            assertEquals(empty, speakerStar(home, "Rana Rights").getText().toString());
        } finally {
            store.removeWhere("bookmarks", ranas);
        }
    }

    /** The texts of the home's cards, top to bottom. */
    private static List<String> cardTexts(Activity home) {
        return AppRunner.texts(home.findViewById(R.id.event_details_container_linear_layout));
    }

    /**
     * The home follows a configuration changed on the server, which it fetches again every 30 seconds: the
     * renamed generic card shows its new name, and the agenda, speakers, registration and grid menu cards stay.
     */
    @Test
    public void theHomesCardsStayWhenAChangedConfigurationIsFetched() throws Exception {
        Activity home = screens.openHome();
        List<String> cards = Arrays.asList("Selling Rights Abroad", "Rana Rights", "Register", "Highlights", "My notes");
        boolean shown = AppRunner.waitFor(() -> cardTexts(home).containsAll(cards) && cardTexts(home).contains("Website"), 5000);
        assertTrue(cardTexts(home).toString(), shown);

        // an unchanged configuration answers 304 and changes nothing; a changed one is applied to the open home
        JsonObject configuration = Screens.shippedConfiguration();
        for (JsonElement card : Screens.app(configuration).getAsJsonArray("cards")) {
            if ("generic_card".equals(card.getAsJsonObject().get("type").getAsString())) {
                card.getAsJsonObject().addProperty("name", "About the fair");
            }
        }
        Screens.offer(configuration);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

        boolean stayed = AppRunner.waitFor(() -> cardTexts(home).containsAll(cards)
                && cardTexts(home).contains("About the fair"), 8000);
        assertTrue(cardTexts(home).toString(), stayed);
    }

    /** Directions hands over to the maps app with the venue's coordinates. */
    @Test
    public void directionsHandOverToTheMapsApp() throws Exception {
        Activity home = screens.openHome();
        Intent maps = seeAll(home, R.id.location_fragment_container, R.id.drive_location_tv);
        assertNotNull(maps);
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("com.google.android.apps.maps", maps.getComponent().getPackageName());
        assertTrue(maps.getDataString(), maps.getDataString().contains("daddr=24.4539,54.3773"));
    }

    private static String installedVersion() throws Exception {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName;
    }

    private static void serveUpdate(String version) throws Exception {
        JsonObject configuration = Screens.shippedConfiguration();
        JsonObject update = new JsonObject();
        update.addProperty("version", version);
        update.addProperty("force", true);
        Screens.app(configuration).add("app_update", update);
        Screens.serve(configuration);
    }

    /** A forced update above the app's version: a dialog that can't be dismissed, sending to the store. */
    @Test
    public void aNewerForcedVersionSendsToTheStore() throws Exception {
        serveUpdate("99.0.0");
        Activity home = screens.openHome();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent store = AppRunner.nextStarted(2000);
        assertNotNull(store);
        assertEquals("market://details?id=" + home.getPackageName(), store.getDataString());
    }

    /** The configured version is the app's own: no update dialog. */
    @Test
    public void theAppsOwnVersionAsksForNoUpdate() throws Exception {
        serveUpdate(installedVersion());
        Activity home = screens.openHome();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog == null || !dialog.isShowing());
        assertFalse(home.isFinishing());
    }
}
