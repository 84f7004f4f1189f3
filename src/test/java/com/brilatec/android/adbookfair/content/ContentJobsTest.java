/*
 * Drives the Menu tab's content items under Robolectric against a server shared by the class,
 * opening each item and checking which activity starts and what it loads or shows. The BeforeClass
 * hook stores the server's base URL and data store in static fields. Tests build expected page
 * addresses from the URL and read the store to work out which feed texts should appear. Shadow
 * WebViews record the last URL or HTML handed to them, so the checks read that record instead of
 * rendering pages. The helpers walk a view tree depth-first to pick the first WebView or
 * ImageView, so tests never need those views' ids.
 */
package com.brilatec.android.adbookfair.content;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.brilatec.android.adbookfair.AppRunner;
import com.brilatec.android.adbookfair.HomeEntries;
import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.HTMLContentActivity;
import com.brilatec.android.adbookfair.activities.ImageViewActivity;
import com.brilatec.android.adbookfair.activities.RSSfeedActivity;
import com.brilatec.android.adbookfair.activities.StaticContentActivity;
import com.brilatec.android.adbookfair.activities.StaticContentDetailsActivity;
import com.brilatec.android.adbookfair.activities.TabbedBrowserActivity;
import com.brilatec.android.adbookfair.activities.TabbedImageActivity;
import com.brilatec.android.adbookfair.activities.WebPageListActivity;
import com.brilatec.android.adbookfair.activities.WebViewActivity;
import com.brilatec.android.adbookfair.server.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static com.brilatec.android.adbookfair.HomeEntries.openMenuItem;
import static com.brilatec.android.adbookfair.HomeEntries.tap;
import static com.brilatec.android.adbookfair.HomeEntries.texts;
import static com.brilatec.android.adbookfair.AppRunner.waitFor;
import static com.brilatec.android.adbookfair.HomeEntries.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The configured content pages from the Menu tab: web pages, images, static content, HTML content and
 * the RSS news, at the addresses the served configuration names on the running server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ContentJobsTest {

    /**
     * Base address of the served app. Every expected page is this plus a relative path, so the
     * expectations follow the server's address instead of a fixed host.
     */
    private static String url;
    /**
     * The server's data store, which the news test reads to work out the feed texts the list must
     * show.
     */
    private static Store store;

    /**
     * Runs once before the tests. JUnit requires this method to be static, which is why both
     * fields are static and shared by every test.
     */
    @BeforeClass
    public static void server() throws Exception {
        url = AppRunner.server().url();
        store = AppRunner.server().store();
    }

    /** A web page, tabbed web pages (each tab its page) and a list of pages (the tapped one opened). */
    @Test
    public void webPagesOpenFromTheMenu() throws Exception {
        Activity home = HomeEntries.openHome();
        Activity website = openMenuItem(home, "Website");
        assertEquals(WebViewActivity.class, website.getClass());
        // The WebView is found from the decor view, not by id. If there is none, web returns null,
        // loaded passes the null on, and the equality fails instead of throwing.
        assertEquals(url + "pages/about.html", loaded(web(website.getWindow().getDecorView())));

        Activity tabs = openMenuItem(home, "Useful links");
        assertEquals(TabbedBrowserActivity.class, tabs.getClass());
        ViewPager pager = (ViewPager) tabs.findViewById(R.id.tabbedBrowserViewPager);
        // The current page may not hold its WebView yet when the activity opens, so the test waits
        // for it before reading the loaded URL.
        assertTrue(waitFor(() -> web(HomeEntries.currentPage(pager)) != null, 2000));
        assertEquals(url + "pages/programme.html", loaded(web(HomeEntries.currentPage(pager))));
        tap(tabs, "Visitors");
        // Tapping a tab changes which page is current, so the page is looked up again on every
        // poll until it shows the Visitors address or the time limit passes.
        assertTrue(waitFor(() -> (url + "pages/visitors.html").equals(loaded(web(HomeEntries.currentPage(pager)))), 2000));

        Activity pages = openMenuItem(home, "Pages");
        assertEquals(WebPageListActivity.class, pages.getClass());
        // The message argument prints every screen text when the entry is missing, which makes a
        // failure readable.
        assertTrue(texts(pages).toString(), texts(pages).contains("Press"));
        tap(pages, "Contact");
        // follow is given the list activity and a time limit, and returns the screen the tap
        // started.
        Activity contact = AppRunner.follow(pages, 1000);
        assertEquals(WebViewActivity.class, contact.getClass());
        assertEquals(url + "pages/contact.html", loaded(web(contact.getWindow().getDecorView())));
    }

    /** An image full-screen and tabbed images, each drawn from the server's picture. */
    @Test
    public void imagesShowFromTheMenu() throws Exception {
        Activity home = HomeEntries.openHome();
        Activity plan = openMenuItem(home, "Floor plan");
        assertEquals(ImageViewActivity.class, plan.getClass());
        ImageView image = (ImageView) plan.findViewById(R.id.image_view);
        // The picture comes from the server, so the test allows a longer wait until the ImageView
        // has a drawable.
        assertTrue(waitFor(() -> image.getDrawable() != null, 5000));

        Activity halls = openMenuItem(home, "Halls");
        assertEquals(TabbedImageActivity.class, halls.getClass());
        assertTrue(texts(halls).toString(), texts(halls).contains("Hall 1"));
        assertTrue(texts(halls).contains("Hall 2"));
        ViewPager pager = (ViewPager) halls.findViewById(R.id.tabbedImageViewPager);
        // The null check comes first, so getDrawable is never called while the current page has no
        // ImageView yet.
        assertTrue(waitFor(() -> image(HomeEntries.currentPage(pager)) != null && image(HomeEntries.currentPage(pager)).getDrawable() != null, 5000));
    }

    /** The static content list and a detail page; the HTML content. */
    @Test
    public void staticAndHtmlContentFromTheMenu() throws Exception {
        Activity home = HomeEntries.openHome();
        Activity guide = openMenuItem(home, "Visitor guide");
        assertEquals(StaticContentActivity.class, guide.getClass());
        // The list is filled after the screen opens, so the test waits for the first entry before
        // tapping another one.
        assertTrue(texts(guide).toString(), waitForText(guide, "Opening hours", 2000));
        tap(guide, "Getting there");
        Activity detail = AppRunner.follow(guide, 1000);
        assertEquals(StaticContentDetailsActivity.class, detail.getClass());
        assertTrue(texts(detail).toString(), texts(detail).contains("Shuttle buses run from the city centre."));

        Activity html = openMenuItem(home, "About the fair");
        assertEquals(HTMLContentActivity.class, html.getClass());
        WebView web = web(html.getWindow().getDecorView());
        // HTML content is given to the WebView as data with a base URL, not as a URL load, so the
        // check reads the data the shadow recorded.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h2>About the fair</h2>"));
    }

    /** The news lists the items of the server's feed; an item opens its page. */
    @Test
    public void newsListsTheServersFeed() throws Exception {
        // Expected texts are the bodies of posts whose type is Announcement in any letter case, so
        // the test follows whatever data the server holds.
        List<String> announcements = store.where("posts", p -> "Announcement".equalsIgnoreCase(p.get("type").getAsString()))
                .stream().map(p -> p.get("body").getAsString()).collect(Collectors.toList());
        // This guards the rest of the test: with no announcements, get(0) would throw and
        // containsAll would pass with nothing checked.
        assertFalse(announcements.isEmpty());
        Activity news = openMenuItem(HomeEntries.openHome(), "News");
        assertEquals(RSSfeedActivity.class, news.getClass());
        // The test waits only for the first body, then checks all of them at once; the first body
        // is also the one tapped.
        assertTrue(texts(news).toString(), waitForText(news, announcements.get(0), 5000));
        assertTrue(texts(news).containsAll(announcements));
        tap(news, announcements.get(0));
        Activity page = AppRunner.follow(news, 1000);
        assertEquals(WebViewActivity.class, page.getClass());
        assertEquals(url + "pages/news.html", loaded(web(page.getWindow().getDecorView())));
    }

    /**
     * Accepts null, so callers can pass web(...) straight in; a missing WebView gives null, which
     * never equals an expected URL.
     */
    private static String loaded(WebView web) {
        return web == null ? null : shadowOf(web).getLastLoadedUrl();
    }

    /**
     * Package-private so FeatureJobsTest can use it. Returns the first WebView in depth-first
     * order, children taken by index, or null if there is none.
     */
    static WebView web(View root) {
        List<View> found = new ArrayList<>();
        find(root, WebView.class, found);
        return found.isEmpty() ? null : (WebView) found.get(0);
    }

    /**
     * Same search as web, but for an ImageView.
     */
    private static ImageView image(View root) {
        List<View> found = new ArrayList<>();
        find(root, ImageView.class, found);
        return found.isEmpty() ? null : (ImageView) found.get(0);
    }

    /**
     * Depth-first search that appends matches to found. It does not look inside a match, so a view
     * of the type nested in another match is never collected. A null view, such as a missing
     * current page, is skipped.
     */
    static void find(View view, Class<? extends View> type, List<View> found) {
        if (view == null) {
            return;
        }
        if (type.isInstance(view)) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
