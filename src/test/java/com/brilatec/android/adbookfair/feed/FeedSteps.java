package com.brilatec.android.adbookfair.feed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.brilatec.android.adbookfair.AppRunner;
import com.brilatec.android.adbookfair.HomeEntries;
import com.brilatec.android.adbookfair.R;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import static com.brilatec.android.adbookfair.AppRunner.launch;
import static com.brilatec.android.adbookfair.AppRunner.waitFor;
import static com.brilatec.android.adbookfair.HomeEntries.click;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The steps the feed and notification jobs share besides HomeEntries': the home's
 * bottom tabs and current page, the views under a page found by their text, the screens the app starts brought up,
 * a picture picked from the gallery, and what other users posted put on the stand-in server.
 */
public final class FeedSteps {

    private FeedSteps() {
    }

    /** Brings up the next activity the app started (within the time), or fails. */
    public static Activity next(long millis) throws Exception {
        // Null when nothing was started within the time, which fails the assertion below.
        Intent started = AppRunner.nextStarted(millis);
        assertNotNull("a screen is started", started);
        Activity activity = launch(started);
        // Short pause so the launched screen can finish its first loads.
        waitFor(() -> false, 200);
        return activity;
    }

    /** Drops the screens the app started so far (those a test does not follow). */
    public static void forgetStarted() {
        // Each call removes one queued start; the loop ends when the queue is empty.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** Taps the home's bottom tab of that name. */
    public static void tab(Activity home, String name) {
        View found = AppRunner.find(home.findViewById(R.id.bottom_navigation), name);
        // Fails with the tab's name when the bottom bar has no such label.
        assertTrue("no bottom tab " + name, found != null);
        click(found);
        // Lets the tab's page come up before the caller reads it.
        waitFor(() -> false, 300);
    }

    /** The page of the home's pager the user has chosen (its current item). */
    public static View currentPage(Activity home) {
        View page = HomeEntries.currentPage((ViewPager) home.findViewById(R.id.view_pager));
        assertNotNull("no page on screen", page);
        return page;
    }

    /** Taps the screen's gallery button and hands back a picture the user picks (a PNG file) as the picker does. */
    public static void pickFromGallery(Activity screen, View galleryButton) throws IOException {
        // Clears earlier starts so the next start is the picker's.
        forgetStarted();
        click(galleryButton);
        Intent picker = AppRunner.nextStarted(2000);
        assertNotNull("the gallery is asked for a picture", picker);
        File png = File.createTempFile("picked", ".png");
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        // One red pixel keeps the 40x30 picture from being blank.
        image.setRGB(5, 5, 0xff0000);
        ImageIO.write(image, "png", png);
        // Answers the picker's intent as the gallery would: RESULT_OK with the file's URI as data.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        waitFor(() -> false, 300);
    }

    /** What another user posted to the event's feed (the server's own record of a post), created at that time. */
    public static JsonObject postBy(String userId, String type, String body, long createdAtSeconds) {
        JsonObject p = new JsonObject();
        p.addProperty("user_id", userId);
        p.addProperty("postable_type", "Event");
        p.addProperty("postable_id", HomeEntries.EVENT_ID);
        p.addProperty("type", type);
        p.addProperty("body", body);
        p.add("images", new com.google.gson.JsonArray());
        p.add("options", new com.google.gson.JsonArray());
        p.add("reactions_by", new JsonObject());
        p.addProperty("created_at_timestamp", createdAtSeconds);
        // The same moment as an ISO-8601 UTC string; for example, 0 gives 1970-01-01T00:00:00Z.
        p.addProperty("created_at", java.time.Instant.ofEpochSecond(createdAtSeconds).toString());
        // Tests change the returned object after this call and read reactions and votes from it.
        return AppRunner.store().add("posts", p);
    }
}
