/*
 * Drives the app under Robolectric against the test server, which is started once for the class.
 * The venue-map test plays the page's side by hand: it fires onPageFinished, sends JSON messages
 * through the JavaScript bridge and reads back the scripts the screen passed to loadUrl. The
 * events test grants location, counts the map's pins by reflection, pages the cards and checks the
 * directions intent. RecordingWebView is installed as the WebView shadow for every test here
 * through @Config, so each screen's web view keeps its own ordered list of loads.
 */
package com.brilatec.android.adbookfair.maps;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.brilatec.android.adbookfair.AppRunner;
import com.brilatec.android.adbookfair.HomeEntries;
import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.ExhibitorDetailsActivity;
import com.brilatec.android.adbookfair.activities.VenueWebViewActivity;
import com.brilatec.android.adbookfair.eventsgooglemaps.EventsGoogleMapsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static com.brilatec.android.adbookfair.HomeEntries.click;
import static com.brilatec.android.adbookfair.AppRunner.nextStarted;
import static com.brilatec.android.adbookfair.HomeEntries.openMenuItem;
import static com.brilatec.android.adbookfair.HomeEntries.texts;
import static com.brilatec.android.adbookfair.AppRunner.waitFor;
import static com.brilatec.android.adbookfair.HomeEntries.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The venue map (its page, a booth highlighted, a booth tapped through the JS bridge) and the event locations on
 * the Google map with their directions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp", shadows = MapJobsTest.RecordingWebView.class)
public class MapJobsTest {

    /** The web view as Robolectric's, keeping every address and script the page was sent, in order. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Each web view gets its own shadow and so its own list. The second map screen's list
         * therefore holds only that screen's loads, not the first screen's.
         */
        final List<String> loaded = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            loaded.add(url);
            // Calling through keeps Robolectric's own tracking, so getLastLoadedUrl still works
            // next to this list.
            super.loadUrl(url);
        }
    }

    /**
     * Runs once before either test, so both tests use whatever AppRunner.server() sets up.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppRunner.server();
    }

    /** The map page from the menu; a booth tapped on it is highlighted and its exhibitor opened; an
     * exhibitor's Directions opens the map with its booth highlighted. */
    @Test
    public void venueMapHighlightsAndOpensBooths() throws Exception {
        Activity home = HomeEntries.openHome();
        Activity map = openMenuItem(home, "Venue map");
        assertEquals(VenueWebViewActivity.class, map.getClass());
        WebView web = (WebView) map.findViewById(R.id.webview);
        RecordingWebView page = Shadow.extract(web);
        // Checked before anything is dispatched, so this is the page the screen loaded first.
        assertEquals("file:///android_asset/package/index.html", page.getLastLoadedUrl());
        // Robolectric renders no page, so the test calls onPageFinished itself, passing the URL
        // that was just loaded.
        page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
        // The object the screen registered under the name tb_test, which is what the page's script
        // would call.
        Object bridge = page.getJavascriptInterface("tb_test");
        // Sent first, as the page would once its map is ready, before any tap is reported.
        dispatch(bridge, "{\"type\":\"MAP_LOADED\"}");
        dispatch(bridge, "{\"type\":\"FEATURES_TAPPED\",\"features\":[{\"id\":\"f-2\",\"properties\":{\"name\":\"B03\"}}]}");
        // A highlight reaches the page as a script passed to loadUrl. The check looks for the
        // tapped feature's id, f-2, in the latest load and polls for up to 2000 ms.
        assertTrue(waitFor(() -> page.getLastLoadedUrl().contains("HIGHLIGHT_FEATURE', feature_id: 'f-2'"), 2000));
        // Unlike the plain tap, this message names an exhibitor type and id, and it is expected to
        // open that exhibitor's details screen.
        dispatch(bridge, "{\"type\":\"FEATURES_TAPPED2\",\"brilatecType\":\"Exhibitor\",\"brilatecId\":\"2\","
                + "\"features\":[{\"id\":\"f-2\",\"properties\":{\"name\":\"B03\"}}]}");
        Activity tapped = AppRunner.follow(map, 1000);
        assertEquals(ExhibitorDetailsActivity.class, tapped.getClass());
        // On failure, the screen's texts are printed as the assertion message.
        assertTrue(texts(tapped).toString(), waitForText(tapped, "Desert Rose Books", 5000));

        tapped.findViewById(R.id.navigate_btn).performClick();
        Activity booth = AppRunner.follow(tapped, 1000);
        assertEquals(VenueWebViewActivity.class, booth.getClass());
        WebView boothWeb = (WebView) booth.findViewById(R.id.webview);
        RecordingWebView boothPage = Shadow.extract(boothWeb);
        // The new screen repeats the same handshake, page finished and then MAP_LOADED, before it
        // is expected to highlight anything.
        boothPage.getWebViewClient().onPageFinished(boothWeb, boothPage.getLastLoadedUrl());
        dispatch(boothPage.getJavascriptInterface("tb_test"), "{\"type\":\"MAP_LOADED\"}");
        // Searches every recorded load, not only the last one, since a later script could replace
        // the highlight as the last URL.
        assertTrue(boothPage.loaded.toString(), waitFor(() -> boothPage.loaded.stream()
                .anyMatch(u -> u.contains("HIGHLIGHT_FEATURE', feature_id: 'f-2'")), 2000));
    }

    /** The configured locations as pins and cards; a card's navigate hands its place to Google Maps. */
    @Test
    public void eventLocationsAndDirections() throws Exception {
        // Robolectric treats permissions as denied until they are granted, so fine location is
        // granted before the map screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity map = openMenuItem(HomeEntries.openHome(), "Around the fair");
        assertEquals(EventsGoogleMapsActivity.class, map.getClass());
        // markers reads 0 until the screen has its map, so the poll keeps going until both
        // configured pins are drawn.
        assertTrue(waitFor(() -> markers(map) == 2, 2000));
        assertTrue(texts(map).toString(), waitForText(map, "Exhibition centre", 2000));
        assertTrue(texts(map).contains("Main entrance"));

        ViewPager cards = AppRunner.find(map.getWindow().getDecorView(), ViewPager.class);
        // Passing false for smooth scrolling moves the pager at once, without an animation to wait
        // out.
        cards.setCurrentItem(1, false);
        assertTrue(texts(map).toString(), waitForText(map, "Parking", 1000));
        // A pager's child order need not follow page order. The child whose left edge equals the
        // pager's scrollX is the page on screen. With two children, that is child 1 if it sits
        // there, otherwise child 0.
        View card = cards.getChildAt(1).getLeft() == cards.getScrollX() ? cards.getChildAt(1) : cards.getChildAt(0);
        click(card.findViewById(R.id.event_google_maps_navigate_tv));
        Intent directions = nextStarted(1000);
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // A directions query, whose destination is the coordinates of the card's place.
        assertEquals("http://maps.google.com/maps?f=d&daddr=24.4551,54.379", directions.getDataString());
        // The intent names the maps app's package, so it goes to that app and not to a browser.
        assertEquals("com.google.android.apps.maps", directions.getComponent().getPackageName());
    }

    /**
     * The bridge is only known here as an Object, so its dispatch(String) method is found and
     * called by reflection. setAccessible lets it be called even when the bridge's class is not
     * public. The final waitFor never succeeds and is only a 100 ms pause for the screen to handle
     * the message.
     */
    private static void dispatch(Object bridge, String action) throws Exception {
        // as the page's script calls the bridge (tb_test.dispatch)
        Method dispatch = bridge.getClass().getMethod("dispatch", String.class);
        dispatch.setAccessible(true);
        dispatch.invoke(bridge, action);
        waitFor(() -> false, 100);
    }

    /** The pins on the map the screen drew on. */
    private static int markers(Activity screen) {
        // Reads the screen's private map field, then that object's markers list. A null map means
        // nothing is drawn yet and counts as 0. Any reflection failure becomes an AssertionError,
        // so the test fails with the cause attached.
        try {
            Field mapField = screen.getClass().getDeclaredField("map");
            mapField.setAccessible(true);
            Object map = mapField.get(screen);
            if (map == null) {
                return 0;
            }
            Field markers = map.getClass().getDeclaredField("markers");
            markers.setAccessible(true);
            return ((List<?>) markers.get(map)).size();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
