/*
 * Checks the Menu tab's list-type items under Robolectric. Each test opens an item from home,
 * steps from list to details with follow, and checks the started activity, its texts, a WebView's
 * last loaded URL or an intent sent outward. The server URL is read once before the class and used
 * to build expected links. WebViews are found with ContentJobsTest.web. nextStarted catches an
 * intent that leaves the app, such as the download, and also shows when no screen starts at all.
 */
package com.brilatec.android.adbookfair.content;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.brilatec.android.adbookfair.AppRunner;
import com.brilatec.android.adbookfair.HomeEntries;
import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.ExhibitorDetailsActivity;
import com.brilatec.android.adbookfair.activities.FeatureDetailsActivity;
import com.brilatec.android.adbookfair.activities.FeaturesListActivity;
import com.brilatec.android.adbookfair.activities.FoodTruckDetailsActivity;
import com.brilatec.android.adbookfair.activities.FoodTrucksListActivity;
import com.brilatec.android.adbookfair.activities.HighlightsQrActivity;
import com.brilatec.android.adbookfair.activities.PlayVideoActivity;
import com.brilatec.android.adbookfair.activities.ReportDetailsActivity;
import com.brilatec.android.adbookfair.activities.ReportsActivity;
import com.brilatec.android.adbookfair.activities.VideosActivity;
import com.brilatec.android.adbookfair.activities.WebViewActivity;
import com.brilatec.android.adbookfair.highlights.HighlightDetailsActivity;
import com.brilatec.android.adbookfair.highlights.HighlightsActivity;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import static com.brilatec.android.adbookfair.HomeEntries.click;
import static com.brilatec.android.adbookfair.AppRunner.nextStarted;
import static com.brilatec.android.adbookfair.HomeEntries.openMenuItem;
import static com.brilatec.android.adbookfair.HomeEntries.tap;
import static com.brilatec.android.adbookfair.HomeEntries.texts;
import static com.brilatec.android.adbookfair.HomeEntries.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The configured lists from the Menu tab: videos, materials, food trucks, the features list and the
 * highlights with their QR scanner. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class FeatureJobsTest {

    /**
     * Base address of the served app, read once for all tests and used to build expected links.
     */
    private static String url;

    @BeforeClass
    public static void server() throws Exception {
        url = AppRunner.server().url();
    }

    /** A video plays its YouTube page; a material's Download hands its link to the browser. */
    @Test
    public void videosAndMaterialsOpenFromTheMenu() throws Exception {
        Activity home = HomeEntries.openHome();
        Activity videos = openMenuItem(home, "Videos");
        assertEquals(VideosActivity.class, videos.getClass());
        tap(videos, "Opening");
        Activity video = AppRunner.follow(videos, 1000);
        assertEquals(PlayVideoActivity.class, video.getClass());
        // Unlike the other pages, this expected address is a fixed external one and is not built
        // from url.
        assertEquals("https://www.youtube.com/watch?v=opening",
                shadowOf(ContentJobsTest.web(video.getWindow().getDecorView())).getLastLoadedUrl());

        Activity materials = openMenuItem(home, "Materials");
        assertEquals(ReportsActivity.class, materials.getClass());
        tap(materials, "Fair brochure");
        Activity material = AppRunner.follow(materials, 1000);
        assertEquals(ReportDetailsActivity.class, material.getClass());
        tap(material, "Download");
        // Download opens no app screen. Instead it sends an ACTION_VIEW intent, which nextStarted
        // returns within the time limit.
        Intent download = nextStarted(1000);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(url + "media/brochure.pdf", download.getDataString());
    }

    /** A food truck's details; a feature's details and its button's page. */
    @Test
    public void foodTrucksAndFeaturesOpenFromTheMenu() throws Exception {
        Activity home = HomeEntries.openHome();
        Activity trucks = openMenuItem(home, "Food trucks");
        assertEquals(FoodTrucksListActivity.class, trucks.getClass());
        tap(trucks, "Coffee corner");
        Activity truck = AppRunner.follow(trucks, 1000);
        assertEquals(FoodTruckDetailsActivity.class, truck.getClass());
        assertTrue(texts(truck).toString(), waitForText(truck, "Coffee corner", 2000));

        Activity features = openMenuItem(home, "Fair services");
        assertEquals(FeaturesListActivity.class, features.getClass());
        // each feature is shown by its cover picture
        RecyclerView covers = (RecyclerView) features.findViewById(R.id.features_list_recyclerview);
        // The RecyclerView adds children as it lays them out, so the test waits for exactly two
        // covers; a third feature or a missing one fails here.
        assertTrue(AppRunner.waitFor(() -> covers.getChildCount() == 2, 2000));
        // Order matters: the first cover is the feature without a button, and the second is the
        // one whose Connect button opens a page.
        click(covers.getChildAt(0));
        Activity noButton = AppRunner.follow(features, 1000);
        assertTrue(texts(noButton).toString(), waitForText(noButton, "In halls 2 and 5.", 2000));
        // isShown is false when the button itself or any of its parents is not visible.
        assertFalse("a feature without a button shows none", noButton.findViewById(R.id.feature_details_fragment_agenda_btn).isShown());
        noButton.finish();
        click(covers.getChildAt(1));
        Activity feature = AppRunner.follow(features, 1000);
        assertEquals(FeatureDetailsActivity.class, feature.getClass());
        assertTrue(texts(feature).toString(), waitForText(feature, "Free in every hall.", 2000));
        tap(feature, "Connect");
        Activity page = AppRunner.follow(feature, 1000);
        assertEquals(WebViewActivity.class, page.getClass());
        assertEquals(url + "pages/wifi.html",
                shadowOf(ContentJobsTest.web(page.getWindow().getDecorView())).getLastLoadedUrl());
    }

    /** A highlight's details and the exhibitor who brings it; its QR code opens it, an unknown code nothing. */
    @Test
    public void highlightsAndTheirQrCodes() throws Exception {
        Activity home = HomeEntries.openHome();
        Activity highlights = openMenuItem(home, "Highlights");
        assertEquals(HighlightsActivity.class, highlights.getClass());
        tap(highlights, "Manuscripts hall");
        Activity highlight = AppRunner.follow(highlights, 1000);
        assertEquals(HighlightDetailsActivity.class, highlight.getClass());
        assertTrue(texts(highlight).toString(), waitForText(highlight, "Rare manuscripts on show.", 2000));
        // The brought-by link is an image with no text, so it is clicked by id instead of tapped
        // by text.
        click(highlight.findViewById(R.id.brought_by_image));
        Activity exhibitor = AppRunner.follow(highlight, 1000);
        assertEquals(ExhibitorDetailsActivity.class, exhibitor.getClass());
        assertTrue(texts(exhibitor).toString(), waitForText(exhibitor, "Paperleaf Press", 5000));

        // The camera permission is granted before the scanner opens, so the scanner finds it
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity scanner = openMenuItem(home, "Highlight scanner");
        assertEquals(HighlightsQrActivity.class, scanner.getClass());
        QRCodeReaderView camera = (QRCodeReaderView) scanner.findViewById(R.id.qrdecoderview);
        // Codes are fed straight into the reader's decode callback instead of coming from a
        // camera. An unknown code must start no screen within the short limit of 300.
        camera.onCodeDecoded("no-such-highlight");
        assertNull(nextStarted(300));
        // A known highlight code opens that highlight's details screen.
        camera.onCodeDecoded("h1");
        Activity scanned = AppRunner.follow(scanner, 1000);
        assertEquals(HighlightDetailsActivity.class, scanned.getClass());
        assertTrue(texts(scanned).toString(), waitForText(scanned, "Manuscripts hall", 2000));
    }
}
