/*
 * Robolectric tests that drive the app's session screens end to end against the test server, which
 * is started once per class. Each test reaches a session through openSession. That method walks
 * the agenda, keeps the time shown on the agenda row in timeInAgenda and returns the
 * SessionDetailsTabActivity. The tests then act on that screen's views and check the outcome in
 * the texts of the ViewPager's current page or in the server's store. Other attendees' actions go
 * straight to the API through HomeMenuSteps.callAs, so their effect on the open screen can be
 * watched.
 */
package com.brilatec.android.adbookfair.agenda;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.brilatec.android.adbookfair.AppRunner;
import com.brilatec.android.adbookfair.HomeEntries;
import com.brilatec.android.adbookfair.HomeMenuSteps;
import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.FeedActionsActivity;
import com.brilatec.android.adbookfair.activities.SessionDetailsTabActivity;
import com.brilatec.android.adbookfair.activities.VenueWebViewActivity;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

import static com.brilatec.android.adbookfair.HomeEntries.click;
import static com.brilatec.android.adbookfair.HomeMenuSteps.rowOf;
import static com.brilatec.android.adbookfair.HomeEntries.currentPage;
import static com.brilatec.android.adbookfair.AppRunner.texts;
import static com.brilatec.android.adbookfair.HomeEntries.viewWithText;
import static com.brilatec.android.adbookfair.HomeEntries.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A session opened from the agenda: its details, rating, live Q&A, timeline and place on the venue map. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SessionJobsTest {

    /**
     * Starts the shared server once before any test in the class, since every test reads from or
     * writes to its store.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppRunner.server();
    }

    /** A session's details show its time as the agenda does, its room, track, description and speaker. */
    @Test
    public void aSessionsDetailsAreShown() throws Exception {
        // This session has no place on the venue map, as aSessionsRoomOpensOnTheVenueMap checks.
        Activity details = openSession("Selling Rights Abroad");
        // The speaker's name loads after the screen opens, so the test waits for it before reading
        // the other texts; on failure the message lists what was visible.
        assertTrue(AppRunner.visibleTexts(details).toString(), waitForText(details, "Rana Rights", 5000));
        List<String> texts = AppRunner.visibleTexts(details);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Room B", "Publishing",
                "How small presses sell translation rights.")));
        // The details time must contain the agenda row's text rather than equal it, so extra text
        // around it is allowed.
        String time = String.valueOf(((android.widget.TextView) details.findViewById(R.id.session_time)).getText());
        assertTrue(time, time.contains(timeInAgenda));
    }

    /** Four stars on a session store the rating (twice the stars) for this user. */
    @Test
    public void aSessionIsRated() throws Exception {
        Activity details = openSession("Writing the Second Novel");
        RatingBar stars = (RatingBar) details.findViewById(R.id.session_rating_bar);
        // The bar shows only once the session has loaded; tapStars needs its laid-out width, so
        // tapping earlier would miss.
        assertTrue(AppRunner.waitFor(stars::isShown, 5000));
        // A pause: the condition never turns true, so the call only lets 500 ms pass before the
        // tap.
        AppRunner.waitFor(() -> false, 500);
        // Four stars are expected to be stored as value 8, twice the star count.
        tapStars(stars, 4);
        // Exactly one matching row is required, so the same rating stored twice for this session
        // and user also fails.
        assertTrue(AppRunner.waitFor(() -> AppRunner.store().where("ratings", r -> "3".equals(r.get("ratable_uid").getAsString())
                && "1".equals(r.get("user_id").getAsString()) && "8".equals(r.get("value").getAsString())).size() == 1, 5000));
    }

    /** Live Q&A on a session: an empty question is refused, mine is stored and listed, I upvote it and delete
     * it. */
    @Test
    public void liveQuestionsAreAskedVotedDeletedAndArriveLive() throws Exception {
        Activity details = openSession("Selling Rights Abroad");
        ViewPager pages = (ViewPager) details.findViewById(R.id.session_tabs_pager);
        assertTrue(AppRunner.waitFor(() -> details.findViewById(R.id.questions_preview_input) != null
                && details.findViewById(R.id.questions_preview_input).isShown(), 5000));
        // Counted first so the refused blank question can be shown to add nothing.
        int before = AppRunner.store().all("discussions").size();
        EditText question = (EditText) details.findViewById(R.id.questions_preview_input);
        // A question of only spaces must be refused just like an empty one.
        question.setText("  ");
        click(details.findViewById(R.id.questions_preview_ask));
        // A refused request gives nothing to wait for, so the test pauses 300 ms and then checks
        // that the count is unchanged.
        AppRunner.waitFor(() -> false, 300);
        assertEquals(before, AppRunner.store().all("discussions").size());
        // nanoTime makes the text unique, so rows left by earlier runs in the same store can't
        // match it.
        String mine = "Which languages sell best? " + System.nanoTime();
        question.setText(mine);
        click(details.findViewById(R.id.questions_preview_ask));
        // The preview on the first tab lists the new question once the server has stored it.
        assertTrue(AppRunner.waitFor(() -> texts(currentPage(pages)).contains(mine), 5000));
        // The id is taken from the store so the vote and the deletion can be checked on this exact
        // row.
        String id = AppRunner.store().first("discussions", d -> mine.equals(d.get("description").getAsString())).get("id").getAsString();

        // The full Questions tab must list both the new question and the one already on the
        // session.
        click(viewWithText(details, "Questions"));
        assertTrue(AppRunner.waitFor(() -> texts(currentPage(pages)).containsAll(java.util.Arrays.asList(mine,
                "Do you sell audio rights separately?")), 5000));
        // rowOf climbs from the question's text to its list row, which holds the vote and delete
        // controls.
        View row = rowOf(AppRunner.find(currentPage(pages), mine));
        click(row.findViewById(R.id.fab_text));
        // voter_ids is a JSON array; its string form contains "1" in quotes once user 1's vote is
        // stored.
        assertTrue(AppRunner.waitFor(() -> AppRunner.store().find("discussions", id).get("voter_ids").toString().contains("\"1\""), 5000));

        // The row is looked up again rather than reused, since the list may have been redrawn
        // after the vote.
        click(rowOf(AppRunner.find(currentPage(pages), mine)).findViewById(R.id.delete_container));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion is sent only after the confirmation dialog's positive button is pressed.
        assertTrue(AppRunner.waitFor(() -> AppRunner.store().find("discussions", id) == null, 5000));
        assertTrue(AppRunner.waitFor(() -> !texts(currentPage(pages)).contains(mine), 5000));
        HomeMenuSteps.leave(details);
    }

    /** Questions others ask reach the open Questions tab through socket.io: the first on an empty list, and a
     * later one once it is voted above those listed. */
    @Test
    public void questionsAskedByOthersArriveOnTheOpenList() throws Exception {
        Activity details = openSession("Writing the Second Novel");
        click(viewWithText(details, "Questions"));
        ViewPager pages = (ViewPager) details.findViewById(R.id.session_tabs_pager);
        // Gives the open Questions tab a second before the other devices start asking.
        AppRunner.waitFor(() -> false, 1000);
        String first = "Will you sign books after? " + System.nanoTime();
        // User 6 asks on session 3, the session opened above.
        ask("6", first);
        assertTrue(AppRunner.waitFor(() -> texts(currentPage(pages)).contains(first), 8000));

        String second = "Is a third novel coming? " + System.nanoTime();
        String id = ask("7", second);
        // User 8 votes for the second question with value 1, which should lift it above the
        // unvoted first one.
        HomeMenuSteps.callAs("8", "PUT", "api/v2/discussions/" + id + "/vote", "value=1");
        assertTrue(AppRunner.waitFor(() -> texts(currentPage(pages)).contains(second), 8000));
        List<String> texts = texts(currentPage(pages));
        // The voted question must come before the unvoted one on the list.
        assertTrue(texts.toString(), texts.indexOf(second) < texts.indexOf(first));
        HomeMenuSteps.leave(details);
    }

    /** Another attendee's device asks a question on session 3; returns its id. */
    private static String ask(String userId, String text) throws Exception {
        // The question is posted as userId with its text URL-encoded; discussionable_type and
        // discussionable_id tie it to session 3.
        String reply = HomeMenuSteps.callAs(userId, "POST", "api/v2/discussions",
                "discussionable_type=AgendaSession&discussionable_id=3&description=" + java.net.URLEncoder.encode(text, "UTF-8"));
        // The reply is the stored discussion as JSON, and its id is returned.
        return new com.google.gson.JsonParser().parse(reply).getAsJsonObject().get("id").getAsString();
    }

    /** A post written from a session's timeline is listed there once. */
    @Test
    public void aPostToASessionsTimelineIsListedOnce() throws Exception {
        Activity details = openSession("Writing the Second Novel");
        // The write-post header shows only once the timeline tab has loaded.
        assertTrue(AppRunner.waitFor(() -> details.findViewById(R.id.timeline_write_post_header) != null
                && details.findViewById(R.id.timeline_write_post_header).isShown(), 5000));
        click(details.findViewById(R.id.timeline_write_post_header));
        // next returns the activity started from the details screen, here the post composer.
        Activity compose = HomeMenuSteps.next(details);
        assertEquals(FeedActionsActivity.class, compose.getClass());
        String text = "Loved this conversation " + System.nanoTime();
        ((EditText) compose.findViewById(R.id.add_post_text)).setText(text);
        // The done icon may appear after the composer opens, hence the wait.
        assertTrue(AppRunner.waitFor(() -> compose.findViewById(R.id.done_icon) != null, 3000));
        click(compose.findViewById(R.id.done_icon));
        // Polls the store until the post arrives, then reads it once more to check it.
        assertTrue(AppRunner.waitFor(() -> !AppRunner.store().where("posts", p -> text.equals(p.get("body").getAsString())).isEmpty(), 5000));
        JsonObject post = AppRunner.store().where("posts", p -> text.equals(p.get("body").getAsString())).get(0);
        // postable_id 3 ties the post to the same session the question tests use.
        assertEquals("3", post.get("postable_id").getAsString());

        // Closes the composer so the details screen is in front again.
        compose.finish();
        click(viewWithText(details, "Timeline"));
        ViewPager pages = (ViewPager) details.findViewById(R.id.session_tabs_pager);
        assertTrue(AppRunner.waitFor(() -> texts(currentPage(pages)).contains(text), 5000));
        // Counting occurrences catches the post being listed twice, which contains alone would
        // miss.
        assertEquals(texts(currentPage(pages)).toString(), 1, Collections.frequency(texts(currentPage(pages)), text));
    }

    /** A session's Navigate opens the venue map on the session's place. */
    @Test
    public void aSessionsRoomOpensOnTheVenueMap() throws Exception {
        Activity noPlace = openSession("Selling Rights Abroad");
        assertTrue(waitForText(noPlace, "Rana Rights", 5000));
        // Checked only after the details have loaded, so the button's state reflects the session's
        // data.
        assertFalse("a session without a map place shows no Directions", noPlace.findViewById(R.id.navigate_btn).isShown());
        Activity details = openSession("Writing the Second Novel");
        assertTrue(AppRunner.waitFor(() -> details.findViewById(R.id.navigate_btn).isShown(), 5000));
        click(details.findViewById(R.id.navigate_btn));
        Activity map = HomeMenuSteps.next(details);
        assertEquals(VenueWebViewActivity.class, map.getClass());
        // The map screen receives the session's place through the "id" extra.
        assertEquals("f-stage", map.getIntent().getStringExtra("id"));
    }

    /**
     * Set by each openSession call and read in aSessionsDetailsAreShown; JUnit creates a new
     * instance per test, so a value never carries over between tests.
     */
    private String timeInAgenda;

    /** Opens the session from the agenda's day where it is; keeps the time the agenda row shows. */
    private Activity openSession(String name) throws Exception {
        Activity agenda = AgendaJobsTest.openAgenda();
        // A session missing from the first day shown is expected on the second day; the test waits
        // for the chip switch before searching.
        if (!AgendaJobsTest.dayTexts(agenda).contains(name)) {
            click(AgendaJobsTest.dayChip(agenda, "DAY 2"));
            assertTrue(AppRunner.waitFor(() -> AgendaJobsTest.dayTexts(agenda).contains(name), 3000));
        }
        View row = rowOf(AppRunner.find(AgendaJobsTest.currentDay(agenda), name));
        // Read from the agenda row before the tap, because the details test compares it with the
        // details screen.
        timeInAgenda = String.valueOf(((android.widget.TextView) row.findViewById(R.id.time)).getText());
        click(row);
        Activity details = HomeMenuSteps.next(agenda);
        assertEquals(SessionDetailsTabActivity.class, details.getClass());
        // Waits for the session's name, so callers get a screen with its data loaded.
        assertTrue(AppRunner.waitFor(() -> viewWithText(details, name) != null, 5000));
        return details;
    }

    /** A finger's tap on the n-th star. */
    private static void tapStars(RatingBar bar, int stars) {
        // Aims at the middle of the n-th star inside the padding: with width 250, no padding, 5
        // stars and stars 4, x = 250 × 3.5 / 5 = 175, the centre of the fourth star.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (stars - 0.5f) / bar.getNumStars();
        float y = bar.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point form a single tap.
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // A short pause so the bar handles the tap before the caller checks the store.
        AppRunner.waitFor(() -> false, 200);
    }
}

