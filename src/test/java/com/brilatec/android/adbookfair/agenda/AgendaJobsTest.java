package com.brilatec.android.adbookfair.agenda;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.brilatec.android.adbookfair.AppRunner;
import com.brilatec.android.adbookfair.HomeMenuSteps;
import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.AgendaActivity;
import com.brilatec.android.adbookfair.activities.FeedActionsActivity;
import com.brilatec.android.adbookfair.activities.SessionDetailsTabActivity;
import com.brilatec.android.adbookfair.activities.VenueWebViewActivity;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

import static com.brilatec.android.adbookfair.HomeMenuSteps.click;
import static com.brilatec.android.adbookfair.HomeMenuSteps.rowOf;
import static com.brilatec.android.adbookfair.HomeMenuSteps.currentPage;
import static com.brilatec.android.adbookfair.HomeMenuSteps.openHome;
import static com.brilatec.android.adbookfair.HomeMenuSteps.openMenuItem;
import static com.brilatec.android.adbookfair.HomeMenuSteps.textsIn;
import static com.brilatec.android.adbookfair.HomeMenuSteps.viewWithText;
import static com.brilatec.android.adbookfair.HomeMenuSteps.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The agenda: days, search and filter, My Agenda, tracks, a session's details, its rating, its timeline and its
 * room on the venue map. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class AgendaJobsTest {

    private static final String VISITOR = "visitor@adbookfair.test";

    @BeforeClass
    public static void server() throws Exception {
        AppRunner.server();
    }

    /** J28: each day of the strip shows that day's sessions. */
    @Test
    public void theAgendaShowsEachDaysSessions() throws Exception {
        Activity agenda = openAgenda();
        assertTrue(dayTexts(agenda).toString(), dayTexts(agenda).contains("Selling Rights Abroad"));
        assertFalse(dayTexts(agenda).contains("Writing the Second Novel"));

        click(dayChip(agenda, "DAY 2"));
        assertTrue(dayTexts(agenda).toString(), AppRunner.waitFor(() -> dayTexts(agenda).contains("Writing the Second Novel"), 3000));
        assertFalse(dayTexts(agenda).contains("Selling Rights Abroad"));
    }

    /** J29: a search keeps the day's sessions that match; the filter keeps one track's sessions. */
    @Test
    public void theAgendaIsSearchedAndFilteredByTrack() throws Exception {
        Activity agenda = openAgenda();
        HomeMenuSteps.typeAndSearch((EditText) agenda.findViewById(R.id.search_bar_text), "Opening");
        assertTrue(dayTexts(agenda).toString(), AppRunner.waitFor(() -> dayTexts(agenda).contains("Opening: Why We Still Read")
                && !dayTexts(agenda).contains("Selling Rights Abroad"), 3000));
        HomeMenuSteps.clearSearch((EditText) agenda.findViewById(R.id.search_bar_text));
        AppRunner.waitFor(() -> false, 300);

        click(agenda.findViewById(R.id.filter_icon));
        PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(filter);
        View popUp = filter.getContentView();
        click(HomeMenuSteps.viewWithText(popUp, "Publishing"));
        click(popUp.findViewById(R.id.agenda_filter_apply));
        assertTrue(dayTexts(agenda).toString(), AppRunner.waitFor(() -> dayTexts(agenda).contains("Selling Rights Abroad")
                && !dayTexts(agenda).contains("Opening: Why We Still Read"), 3000));
    }

    /** J30: a session's bookmark is stored on the server and the session shows in My Agenda. */
    @Test
    public void aBookmarkedSessionShowsInMyAgenda() throws Exception {
        HomeMenuSteps.store().removeWhere("bookmarks", b -> "1".equals(b.get("user_id").getAsString()));
        Activity agenda = openAgenda();
        click(rowOf(viewWithText(currentDay(agenda), "Selling Rights Abroad")).findViewById(R.id.icon_bookmark));
        assertTrue(AppRunner.waitFor(() -> !HomeMenuSteps.store().where("bookmarks", b -> "1".equals(b.get("user_id").getAsString())
                && "2".equals(b.get("bookmarkable_uid").getAsString())).isEmpty(), 5000));

        click(viewWithText(agenda, "MY AGENDA"));
        ViewPager tabs = (ViewPager) agenda.findViewById(R.id.agenda_pager_container);
        assertTrue(AppRunner.waitFor(() -> textsIn(currentPage(tabs)).contains("Selling Rights Abroad"), 5000));
    }

    /** J31: the Tracks screen lists the configured tracks; a track opens the agenda with only its sessions. */
    @Test
    public void aTracksSessionsAreListed() throws Exception {
        Activity tracks = openMenuItem(openHome(VISITOR), "Tracks");
        assertTrue(AppRunner.visibleTexts(tracks).toString(), waitForText(tracks, "Fiction", 5000));
        assertNotNull(viewWithText(tracks, "Publishing"));
        click(viewWithText(tracks, "Fiction"));
        Activity agenda = HomeMenuSteps.next(tracks);
        assertEquals(AgendaActivity.class, agenda.getClass());
        assertTrue(AppRunner.waitFor(() -> dayTexts(agenda).contains("Opening: Why We Still Read"), 5000));
        assertFalse(dayTexts(agenda).toString(), dayTexts(agenda).contains("Selling Rights Abroad"));
    }

    /** J32: the interests picked on the recommended agenda are saved as my tags and the sessions recommended from
     * them are listed. */
    @Test
    public void theRecommendedAgendaFollowsThePickedInterests() throws Exception {
        Activity recommended = openMenuItem(openHome(VISITOR), "Recommended sessions");
        assertTrue(AppRunner.waitFor(() -> viewWithText(recommended, recommended.getString(R.string.interests)) != null, 5000));
        click(viewWithText(recommended, recommended.getString(R.string.interests)));
        Dialog interests = ShadowDialog.getLatestDialog();
        click(viewWithText(interests.getWindow().getDecorView(), "Translation"));
        ((AlertDialog) interests).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRunner.waitFor(() -> HomeMenuSteps.store().find("attendees", "1").get("network_tags").toString()
                .contains("Translation"), 5000));
        ViewPager days = (ViewPager) recommended.findViewById(R.id.screen_pager);
        assertTrue(AppRunner.visibleTexts(recommended).toString(), AppRunner.waitFor(() ->
                textsIn(currentPage(days)).contains("Selling Rights Abroad"), 5000));
        assertFalse(textsIn(currentPage(days)).contains("Opening: Why We Still Read"));
    }

    /** J33: a session's details show its time as the agenda does, its room, track, description and speaker. */
    @Test
    public void aSessionsDetailsAreShown() throws Exception {
        Activity details = openSession("Selling Rights Abroad");
        assertTrue(AppRunner.visibleTexts(details).toString(), waitForText(details, "Rana Rights", 5000));
        List<String> texts = AppRunner.visibleTexts(details);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Room B", "Publishing",
                "How small presses sell translation rights.")));
        String time = String.valueOf(((android.widget.TextView) details.findViewById(R.id.session_time)).getText());
        assertTrue(time, time.contains(timeInAgenda));
    }

    /** J34: four stars on a session store the rating (twice the stars) for this user. */
    @Test
    public void aSessionIsRated() throws Exception {
        Activity details = openSession("Writing the Second Novel");
        RatingBar stars = (RatingBar) details.findViewById(R.id.session_rating_bar);
        assertTrue(AppRunner.waitFor(stars::isShown, 5000));
        AppRunner.waitFor(() -> false, 500);
        tapStars(stars, 4);
        assertTrue(AppRunner.waitFor(() -> HomeMenuSteps.store().where("ratings", r -> "3".equals(r.get("ratable_uid").getAsString())
                && "1".equals(r.get("user_id").getAsString()) && "8".equals(r.get("value").getAsString())).size() == 1, 5000));
    }

    /** J35: live Q&A on a session: an empty question is refused, mine is stored and listed, I upvote it and delete
     * it. */
    @Test
    public void liveQuestionsAreAskedVotedDeletedAndArriveLive() throws Exception {
        Activity details = openSession("Selling Rights Abroad");
        ViewPager pages = (ViewPager) details.findViewById(R.id.session_tabs_pager);
        assertTrue(AppRunner.waitFor(() -> details.findViewById(R.id.questions_preview_input) != null
                && details.findViewById(R.id.questions_preview_input).isShown(), 5000));
        int before = HomeMenuSteps.store().all("discussions").size();
        EditText question = (EditText) details.findViewById(R.id.questions_preview_input);
        question.setText("  ");
        click(details.findViewById(R.id.questions_preview_ask));
        AppRunner.waitFor(() -> false, 300);
        assertEquals(before, HomeMenuSteps.store().all("discussions").size());
        String mine = "Which languages sell best? " + System.nanoTime();
        question.setText(mine);
        click(details.findViewById(R.id.questions_preview_ask));
        assertTrue(AppRunner.waitFor(() -> textsIn(currentPage(pages)).contains(mine), 5000));
        String id = HomeMenuSteps.store().first("discussions", d -> mine.equals(d.get("description").getAsString())).get("id").getAsString();

        click(viewWithText(details, "Questions"));
        assertTrue(AppRunner.waitFor(() -> textsIn(currentPage(pages)).containsAll(java.util.Arrays.asList(mine,
                "Do you sell audio rights separately?")), 5000));
        View row = rowOf(viewWithText(currentPage(pages), mine));
        click(row.findViewById(R.id.fab_text));
        assertTrue(AppRunner.waitFor(() -> HomeMenuSteps.store().find("discussions", id).get("voter_ids").toString().contains("\"1\""), 5000));

        click(rowOf(viewWithText(currentPage(pages), mine)).findViewById(R.id.delete_container));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRunner.waitFor(() -> HomeMenuSteps.store().find("discussions", id) == null, 5000));
        assertTrue(AppRunner.waitFor(() -> !textsIn(currentPage(pages)).contains(mine), 5000));
    }

    /** J35: questions others ask reach the open Questions tab through socket.io: the first on an empty list, and a
     * later one once it is voted above those listed. */
    @Test
    public void questionsAskedByOthersArriveOnTheOpenList() throws Exception {
        Activity details = openSession("Writing the Second Novel");
        click(viewWithText(details, "Questions"));
        ViewPager pages = (ViewPager) details.findViewById(R.id.session_tabs_pager);
        AppRunner.waitFor(() -> false, 1000);
        String first = "Will you sign books after? " + System.nanoTime();
        ask("6", first);
        assertTrue(AppRunner.waitFor(() -> textsIn(currentPage(pages)).contains(first), 8000));

        String second = "Is a third novel coming? " + System.nanoTime();
        String id = ask("7", second);
        HomeMenuSteps.callAs("8", "PUT", "api/v2/discussions/" + id + "/vote", "value=1");
        assertTrue(AppRunner.waitFor(() -> textsIn(currentPage(pages)).contains(second), 8000));
        List<String> texts = textsIn(currentPage(pages));
        assertTrue(texts.toString(), texts.indexOf(second) < texts.indexOf(first));
    }

    /** Another attendee's device asks a question on session 3; returns its id. */
    private static String ask(String userId, String text) throws Exception {
        String reply = HomeMenuSteps.callAs(userId, "POST", "api/v2/discussions",
                "discussionable_type=AgendaSession&discussionable_id=3&description=" + java.net.URLEncoder.encode(text, "UTF-8"));
        return new com.google.gson.JsonParser().parse(reply).getAsJsonObject().get("id").getAsString();
    }

    /** J36: a post written from a session's timeline is listed there once. */
    @Test
    public void aPostToASessionsTimelineIsListedOnce() throws Exception {
        Activity details = openSession("Writing the Second Novel");
        assertTrue(AppRunner.waitFor(() -> details.findViewById(R.id.timeline_write_post_header) != null
                && details.findViewById(R.id.timeline_write_post_header).isShown(), 5000));
        click(details.findViewById(R.id.timeline_write_post_header));
        Activity compose = HomeMenuSteps.next(details);
        assertEquals(FeedActionsActivity.class, compose.getClass());
        String text = "Loved this conversation " + System.nanoTime();
        ((EditText) compose.findViewById(R.id.add_post_text)).setText(text);
        assertTrue(AppRunner.waitFor(() -> compose.findViewById(R.id.done_icon) != null, 3000));
        click(compose.findViewById(R.id.done_icon));
        assertTrue(AppRunner.waitFor(() -> !HomeMenuSteps.store().where("posts", p -> text.equals(p.get("body").getAsString())).isEmpty(), 5000));
        JsonObject post = HomeMenuSteps.store().where("posts", p -> text.equals(p.get("body").getAsString())).get(0);
        assertEquals("3", post.get("postable_id").getAsString());

        compose.finish();
        click(viewWithText(details, "Timeline"));
        ViewPager pages = (ViewPager) details.findViewById(R.id.session_tabs_pager);
        assertTrue(AppRunner.waitFor(() -> textsIn(currentPage(pages)).contains(text), 5000));
        assertEquals(textsIn(currentPage(pages)).toString(), 1, Collections.frequency(textsIn(currentPage(pages)), text));
    }

    /** J37: a session's Navigate opens the venue map on the session's place. */
    @Test
    public void aSessionsRoomOpensOnTheVenueMap() throws Exception {
        Activity details = openSession("Writing the Second Novel");
        assertTrue(AppRunner.waitFor(() -> details.findViewById(R.id.navigate_btn).isShown(), 5000));
        click(details.findViewById(R.id.navigate_btn));
        Activity map = HomeMenuSteps.next(details);
        assertEquals(VenueWebViewActivity.class, map.getClass());
        assertEquals("f-stage", map.getIntent().getStringExtra("id"));
    }

    private String timeInAgenda;

    private static Activity openAgenda() throws Exception {
        Activity agenda = openMenuItem(openHome(VISITOR), "Agenda");
        assertEquals(AgendaActivity.class, agenda.getClass());
        assertTrue(AppRunner.visibleTexts(agenda).toString(), AppRunner.waitFor(() -> dayTexts(agenda).size() > 2, 5000));
        return agenda;
    }

    /** Opens the session from the agenda's day where it is; keeps the time the agenda row shows. */
    private Activity openSession(String name) throws Exception {
        Activity agenda = openAgenda();
        if (!dayTexts(agenda).contains(name)) {
            click(dayChip(agenda, "DAY 2"));
            assertTrue(AppRunner.waitFor(() -> dayTexts(agenda).contains(name), 3000));
        }
        View row = rowOf(viewWithText(currentDay(agenda), name));
        timeInAgenda = String.valueOf(((android.widget.TextView) row.findViewById(R.id.time)).getText());
        click(row);
        Activity details = HomeMenuSteps.next(agenda);
        assertEquals(SessionDetailsTabActivity.class, details.getClass());
        assertTrue(AppRunner.waitFor(() -> viewWithText(details, name) != null, 5000));
        return details;
    }

    /** The texts of the agenda day on screen (the other days' pages are kept aside, off screen). */
    private static List<String> dayTexts(Activity agenda) {
        return textsIn(currentDay(agenda));
    }

    private static View currentDay(Activity agenda) {
        ViewPager tabs = (ViewPager) agenda.findViewById(R.id.agenda_pager_container);
        return currentPage((ViewPager) currentPage(tabs).findViewById(R.id.agenda_pager));
    }

    /** The day strip's chip that starts with the day ("DAY 2, DEC 15"). */
    private static View dayChip(Activity agenda, String day) {
        ViewPager tabs = (ViewPager) agenda.findViewById(R.id.agenda_pager_container);
        RecyclerView strip = (RecyclerView) currentPage(tabs).findViewById(R.id.agenda_days_recycler_view);
        for (int i = 0; i < strip.getChildCount(); i++) {
            for (String text : textsIn(strip.getChildAt(i))) {
                if (text.startsWith(day + ",")) {
                    return strip.getChildAt(i).findViewById(R.id.agenda_days_tv);
                }
            }
        }
        return null;
    }

    /** A finger's tap on the n-th star. */
    private static void tapStars(RatingBar bar, int stars) {
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (stars - 0.5f) / bar.getNumStars();
        float y = bar.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        AppRunner.waitFor(() -> false, 200);
    }
}
