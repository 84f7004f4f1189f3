/*
 * Drives the home screen under Robolectric and checks that each menu entry, grid card,
 * registration card and weather card starts the expected screen with the expected extras. A static
 * table maps every menu item type to the simple class name of the activity it should open. The
 * menu test walks the shipped configuration's items, taps each row and compares the next started
 * intent against that table, collecting every mismatch instead of stopping at the first. Both
 * calendar paths share one helper that checks the insert intent against the event stored on the
 * fake server. Every test starts from the home that the Screens rule opens and reads what was
 * started through AppRunner.nextStarted.
 */
package com.brilatec.android.adbookfair.home;

import com.brilatec.android.adbookfair.server.Store;
import android.app.Activity;
import android.content.Intent;
import android.provider.CalendarContract;

import com.brilatec.android.adbookfair.AppRunner;
import com.brilatec.android.adbookfair.HomeEntries;
import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.Screens;
import com.brilatec.android.adbookfair.activities.WeatherActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The Menu tab and the home's grid, registration and weather cards, and adding the event to the calendar. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

    /** The screen each menu item type opens (the job inventory's mapping). */
    private static final Map<String, String> SCREENS = new HashMap<>();

    static {
        // The mapping is many-to-one: feed and polls share a screen, as do the three feed actions
        // and browser and registration. A type with no row here makes SCREENS.get return null, and
        // the comparison in the menu test then throws instead of recording a mismatch.
        String[][] rows = {
                {"agenda", "AgendaActivity"}, {"agenda_tracks", "AgendaTracksActivity"},
                {"recommended_agenda", "RecommendedAgendaActivity"}, {"speakers", "SpeakersListActivity"},
                {"attendees", "AttendeesListActivity"}, {"schedule_meeting", "AttendeesListActivity"},
                {"exhibitors", "EventExhibitorsActivity"}, {"tabbed_exhibitors", "TabbedExhibitorsActivity"},
                {"sponsors", "EventSponsorsActivity"}, {"partners", "EventPartnersActivity"},
                {"feed", "HomeFeedActivity"}, {"polls", "HomeFeedActivity"},
                {"notifications", "HomeNotificationActivity"}, {"messages", "MessagesListActivity"},
                {"interactive_map", "VenueWebViewActivity"}, {"google_maps", "EventsGoogleMapsActivity"},
                {"information", "EventInformationActivity"}, {"highlights", "HighlightsActivity"},
                {"highlight_qr_scanner", "HighlightsQrActivity"}, {"qr_scanner", "QrReaderActivity"},
                {"scanned_contacts", "ScannedContactsActivity"}, {"favorites", "BookmarksActivity"},
                {"features_list", "FeaturesListActivity"}, {"weather", "WeatherActivity"},
                {"tickets", "EventOrdersActivity"}, {"settings", "SettingActivity"},
                {"add_post", "FeedActionsActivity"}, {"check_in", "FeedActionsActivity"},
                {"add_poll", "FeedActionsActivity"}, {"meetings_list", "MeetingListActivity"},
                {"note_taking", "NoteListActivity"}, {"lead_scanning", "LeadsListActivity"},
                {"browser", "WebViewActivity"}, {"registration", "WebViewActivity"}, {"image", "ImageViewActivity"},
                {"materials", "ReportsActivity"}, {"content_list", "StaticContentActivity"},
                {"html_content", "HTMLContentActivity"}, {"food_trucks", "FoodTrucksListActivity"},
                {"tabbed_browser", "TabbedBrowserActivity"}, {"listed_pages", "WebPageListActivity"},
                {"youtube_videos", "VideosActivity"}, {"rss_feed", "RSSfeedActivity"},
                {"tabbed_image", "TabbedImageActivity"}, {"ask_single_user", "MessagesActivity"},
                {"ask_multiple_users", "AskMultipleUsersActivity"},
        };
        // All keys in the table are distinct, so no row replaces another when put into the map.
        for (String[] row : rows) {
            SCREENS.put(row[0], row[1]);
        }
    }

    /**
     * As a JUnit rule, a fresh instance wraps each test method and gives it the helpers for
     * opening screens and tapping views.
     */
    @Rule
    public final Screens screens = new Screens();

    /**
     * Reduces an intent to the part of its target class name after the last dot, so it can be
     * compared with the SCREENS values; for example, "...activities.HighlightsActivity" becomes
     * "HighlightsActivity". An intent with no component falls back to its toString, and the tail
     * of that text then appears in the mismatch report.
     */
    private static String simpleName(Intent intent) {
        String name = intent.getComponent() == null ? String.valueOf(intent) : intent.getComponent().getClassName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /**
     * The begin and end times are read from the server's stored event 1001 rather than written out
     * here, so changing the seeded times keeps this check in step. The zero default of
     * getLongExtra makes a missing extra fail the comparison.
     */
    private static void assertCalendarInsert(Intent intent) throws Exception {
        assertNotNull("nothing was started", intent);
        assertEquals(Intent.ACTION_INSERT, intent.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, intent.getData());
        assertEquals("Book Fair 2026", intent.getStringExtra(CalendarContract.Events.TITLE));
        // The location is matched by substring, so other address parts around the venue name don't
        // matter. String.valueOf turns a missing extra into "null" instead of throwing, and that
        // text is also the failure message.
        assertTrue(String.valueOf(intent.getStringExtra(CalendarContract.Events.EVENT_LOCATION)),
                String.valueOf(intent.getStringExtra(CalendarContract.Events.EVENT_LOCATION)).contains("Exhibition Centre"));
        JsonObject event = AppRunner.server().store().find("events", "1001");
        // Instant.parse needs starts_at and ends_at to be ISO-8601 instants with a zone or offset;
        // any other form throws DateTimeParseException and fails the test.
        assertEquals(java.time.Instant.parse(Store.str(event, "starts_at")).toEpochMilli(),
                intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(java.time.Instant.parse(Store.str(event, "ends_at")).toEpochMilli(),
                intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
    }

    /** Every item the shipped menu lists opens its screen (navibees, not integrated, says so). */
    @Test
    public void everyMenuItemOpensItsScreen() throws Exception {
        Activity home = screens.openHome();
        screens.tap(home, "Menu");
        // The condition is never true, so this call only serves as a one-second pause that lets
        // the Menu tab's rows appear before they are looked up.
        AppRunner.waitFor(() -> false, 1000);
        // The expected items come from the shipped configuration itself, so a new menu item is
        // checked here automatically, provided its type has a row in SCREENS.
        JsonObject values = Screens.app(Screens.shippedConfiguration()).getAsJsonObject("values");
        // Failures are gathered per item so that one run reports every broken entry at once in the
        // final assertion.
        List<String> wrong = new ArrayList<>();
        for (JsonElement element : Screens.app(Screens.shippedConfiguration()).getAsJsonObject("menu").getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject();
            String type = item.get("type").getAsString();
            String name = item.get("name").getAsString();
            // The toast record is cleared before each tap, so the latest toast can only come from
            // this item.
            ShadowToast.reset();
            Screens.row(home, name).performClick();
            // Waits up to half a second for the tap to start something; null means nothing was
            // started.
            Intent started = AppRunner.nextStarted(500);
            // This type is expected to open nothing and only show a toast, so started is not
            // checked for it.
            if (type.equals("navibees_map")) {
                if (!"Navibees is not integrated yet.".equals(ShadowToast.getTextOfLatestToast())) {
                    wrong.add(name + ": no toast");
                }
            } else if (type.equals("add_to_calender")) {
                assertCalendarInsert(started);
            } else if (started == null) {
                wrong.add(name + ": nothing opened");
            } else if (!SCREENS.get(type).equals(simpleName(started))) {
                wrong.add(name + ": " + simpleName(started));
            } else if (type.equals("registration")) {
                String link = values.getAsJsonObject(item.get("value_id").getAsString()).get("register_link").getAsString();
                // the configuration's addresses name the server the app is pointed at
                assertEquals(link.replaceFirst("^https?://[^/]+", ""),
                        started.getStringExtra("linkUrl").replaceFirst("^https?://[^/]+", ""));
            }
        }
        // Fails with the collected list as its message, for example "[Speakers: nothing opened]".
        assertTrue(wrong.toString(), wrong.isEmpty());
    }

    /** The grid card's items open their screens; its "Add to calendar" hands the event to the calendar. */
    @Test
    public void theGridCardOpensItsItemsAndAddsToTheCalendar() throws Exception {
        Activity home = screens.openHome();
        // Waiting for the card's text makes sure the grid has been built from the server's data
        // before any of its items is tapped.
        assertTrue(HomeEntries.waitForText(home, "Add to calendar", 3000));
        HomeEntries.tap(home, "Highlights");
        Intent highlights = AppRunner.nextStarted(2000);
        assertNotNull(highlights);
        assertEquals("HighlightsActivity", simpleName(highlights));
        // The highlights screen receives the grid item's value id under KEY_ITEM_VALUE_ID.
        assertEquals("v_highlights", highlights.getStringExtra("KEY_ITEM_VALUE_ID"));
        HomeEntries.tap(home, "Add to calendar");
        assertCalendarInsert(AppRunner.nextStarted(2000));
    }

    /** The registration card opens the registration page, and its sponsor's logo the sponsor. */
    @Test
    public void theRegistrationCardOpensThePageAndTheSponsor() throws Exception {
        Activity home = screens.openHome();
        // Both views are looked up inside the registration fragment's container, so a view with
        // the same id elsewhere on the home is never clicked.
        home.findViewById(R.id.register_fragment_container).findViewById(R.id.registration_btn).performClick();
        Intent page = AppRunner.nextStarted(2000);
        assertNotNull(page);
        assertEquals("WebViewActivity", simpleName(page));
        // Only the end of the link is checked, because the host depends on the server the app
        // points at.
        assertTrue(page.getStringExtra("linkUrl").endsWith("/pages/register.html"));
        home.findViewById(R.id.register_fragment_container).findViewById(R.id.sponsor_logo).performClick();
        Intent sponsor = AppRunner.nextStarted(2000);
        assertNotNull(sponsor);
        assertEquals("SponsorDetailsActivity", simpleName(sponsor));
        // The sponsor id travels under the key held in the const_sponsors string resource, so the
        // key is read from resources here too.
        assertEquals("1", sponsor.getStringExtra(home.getString(R.string.const_sponsors)));
    }

    /** The weather card shows today's forecast from the server; "See more" opens the days to come. */
    @Test
    public void theWeatherCardAndScreenShowTheForecast() throws Exception {
        Activity home = screens.openHome();
        // These are the server's values for today as the card formats them: a temperature of 28°
        // and humidity of 55 %.
        assertTrue(HomeEntries.waitForText(home, "28°", 3000));
        assertTrue(AppRunner.visibleTexts(home).contains("Humidity 55 %"));
        Activity weather = screens.tap(home, R.id.weathers_seemore);
        assertEquals(WeatherActivity.class, weather.getClass());
        // the server's "few clouds" day, named as the device names the day of its time
        long cloudy = 0;
        // If no day mentions few clouds, cloudy stays 0 and the expected weekday becomes that of
        // the Unix epoch, which makes the wait below fail.
        for (JsonElement day : AppRunner.server().store().single("weather").getAsJsonObject().getAsJsonArray("list")) {
            if (day.toString().contains("few clouds")) cloudy = day.getAsJsonObject().get("dt").getAsLong();
        }
        // dt is in Unix seconds, so it is multiplied by 1000 to get the milliseconds that Date
        // takes.
        String weekday = new java.text.SimpleDateFormat("EEEE", java.util.Locale.getDefault()).format(new java.util.Date(cloudy * 1000));
        // This passes only when a single visible text holds the weekday, the description and 26°
        // together, so the three must belong to the same entry.
        assertTrue(AppRunner.visibleTexts(weather).toString(), AppRunner.waitFor(() -> AppRunner.visibleTexts(weather)
                .stream().anyMatch(t -> t.contains(weekday) && t.contains("few clouds") && t.contains("26°")), 5000));
    }
}
