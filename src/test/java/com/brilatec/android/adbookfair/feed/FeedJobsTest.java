package com.brilatec.android.adbookfair.feed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brilatec.android.adbookfair.AppRunner;
import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.FeedActionsActivity;
import com.brilatec.android.adbookfair.data.FeedPost;
import com.brilatec.android.adbookfair.photoedit.PhotoEditActivity;
import com.brilatec.android.adbookfair.server.Store;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static com.brilatec.android.adbookfair.feed.FeedSteps.click;
import static com.brilatec.android.adbookfair.feed.FeedSteps.openHome;
import static com.brilatec.android.adbookfair.feed.FeedSteps.store;
import static com.brilatec.android.adbookfair.feed.FeedSteps.tab;
import static com.brilatec.android.adbookfair.feed.FeedSteps.tap;
import static com.brilatec.android.adbookfair.feed.FeedSteps.texts;
import static com.brilatec.android.adbookfair.feed.FeedSteps.waitFor;
import static com.brilatec.android.adbookfair.feed.FeedSteps.waitForText;
import static com.brilatec.android.adbookfair.feed.FeedSteps.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The event feed from the home's Feed tab and the home's quick actions: browsing and filtering it, posting,
 * polls, check-ins, reactions, a post's details and comments, voting, announcements and a post's image. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class FeedJobsTest {

    private static final String SEEDED_POST = "Come and see the new Paperleaf list at booth A12!";
    private static final String SEEDED_POLL = "Which session are you most looking forward to?";

    @BeforeClass
    public static void server() throws Exception {
        AppRunner.server();
    }

    /** J49: the Feed tab lists the event's posts; the Polls filter leaves only polls; scrolling to the end loads the
     * older pages, each post once. */
    @Test
    public void theFeedFiltersAndPagesWithoutRepeats() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        String mark = "Older news " + System.nanoTime() + " #";
        for (int i = 0; i < 25; i++) {
            FeedSteps.postBy("5", "Post", mark + i, now - 3600 - i * 60);
        }
        Activity home = openHome(FeedSteps.VISITOR);
        tab(home, "Feed");
        ListView list = (ListView) FeedSteps.currentPage(home).findViewById(R.id.list);
        assertTrue(texts(home).toString(), waitFor(() -> bodies(list).contains(mark + 0), 5000));

        click(home.findViewById(R.id.toolbar_collapsed_title));
        click(windows().get(windows().size() - 1).findViewById(R.id.polls_layout));
        assertTrue(bodies(list).toString(), waitFor(() -> bodies(list).contains(SEEDED_POLL)
                && types(list).equals(Collections.singleton("Poll")), 5000));

        click(home.findViewById(R.id.toolbar_collapsed_title));
        click(windows().get(windows().size() - 1).findViewById(R.id.all_feed_layout));
        assertTrue(waitFor(() -> bodies(list).contains(mark + 0), 5000));
        for (int round = 0; round < 3; round++) {
            list.setSelection(list.getCount() - 1);
            waitFor(() -> false, 500);
        }
        List<String> bodies = bodies(list);
        assertEquals("no post twice: " + bodies, new HashSet<>(bodies).size(), bodies.size());
        for (int i = 0; i < 25; i++) {
            assertTrue(mark + i + " in " + bodies, bodies.contains(mark + i));
        }
        assertTrue(bodies.toString(), bodies.contains(SEEDED_POST));
    }

    /** J50: the home's Post action opens the composer; an empty post is not sent; a text with a picture from the
     * gallery is stored with its image and shows in the feed. */
    @Test
    public void aPostWithTextAndImageIsStoredAndAnEmptyOneRefused() throws Exception {
        Activity home = openHome(FeedSteps.VISITOR);
        Activity composer = openAction(home, "Post");
        int before = store().all("posts").size();
        click(composer.findViewById(R.id.done_icon));
        waitFor(() -> false, 500);
        assertEquals("an empty post is not sent", before, store().all("posts").size());
        assertFalse(composer.isFinishing());

        String text = "New titles at our stand " + System.nanoTime();
        ((EditText) composer.findViewById(R.id.add_post_text)).setText(text);
        FeedSteps.pickFromGallery(composer, composer.findViewById(R.id.gallery));
        assertEquals(View.VISIBLE, composer.findViewById(R.id.add_post_image).getVisibility());
        click(composer.findViewById(R.id.done_icon));
        assertTrue(waitFor(composer::isFinishing, 5000));
        JsonObject stored = store().first("posts", p -> text.equals(Store.str(p, "body")));
        assertEquals("Event", Store.str(stored, "postable_type"));
        assertEquals("1", Store.str(stored, "user_id"));
        assertEquals(1, stored.getAsJsonArray("images").size());

        FeedSteps.returnResult(home, composer);
        tab(home, "Feed");
        ListView list = (ListView) FeedSteps.currentPage(home).findViewById(R.id.list);
        assertTrue(waitFor(() -> bodies(list).contains(text), 5000));
    }

    /** J51: the Poll action; a poll with one option is not sent, one with two is stored with both. */
    @Test
    public void aPollNeedsTwoOptions() throws Exception {
        Activity composer = openAction(openHome(FeedSteps.VISITOR), "Poll");
        String question = "Paper or e-book? " + System.nanoTime();
        ((EditText) composer.findViewById(R.id.add_poll_question)).setText(question);
        ViewGroup options = (ViewGroup) composer.findViewById(R.id.add_poll_options);
        ((EditText) options.getChildAt(0)).setText("Paper");
        click(composer.findViewById(R.id.done_icon));
        waitFor(() -> false, 500);
        assertNull("a poll with one option is not sent", store().first("posts", p -> question.equals(Store.str(p, "body"))));
        assertFalse(composer.isFinishing());

        ((EditText) options.getChildAt(1)).setText("E-book");
        click(composer.findViewById(R.id.done_icon));
        assertTrue(waitFor(composer::isFinishing, 5000));
        JsonObject poll = store().first("posts", p -> question.equals(Store.str(p, "body")));
        assertEquals("Poll", Store.str(poll, "type"));
        assertEquals("[Paper, E-book]", names(poll.getAsJsonArray("options")).toString());
    }

    /** J52: the Check in action; a photo from the gallery goes to the photo editor, a sticker (the event's hashtag)
     * is put on it, and
     * the check-in is stored with the edited photo. */
    @Test
    public void aCheckInWithAPhotoAndASticker() throws Exception {
        Activity composer = openAction(openHome(FeedSteps.VISITOR), "Check in");
        String text = "At the fair " + System.nanoTime();
        ((EditText) composer.findViewById(R.id.msg)).setText(text);
        FeedSteps.pickFromGallery(composer, composer.findViewById(R.id.gallery));
        Activity editor = FeedSteps.next(2000);
        assertEquals(PhotoEditActivity.class, editor.getClass());
        ViewGroup canvas = (ViewGroup) editor.findViewById(R.id.photo_edit_canvas);
        int layers = canvas.getChildCount();
        RecyclerView stickers = (RecyclerView) editor.findViewById(R.id.fragment_main_photo_edit_image_grid_view);
        assertTrue(waitFor(() -> stickers.getChildCount() > 0, 2000));
        // the sticker grid's first item is the event's hashtag (the configured image stickers are named by a
        // fixed address that the stand-in server on its free port does not answer)
        click(stickers.getChildAt(0));
        assertEquals("the sticker is on the photo", layers + 1, canvas.getChildCount());
        assertTrue(FeedSteps.textsIn(canvas).toString(), FeedSteps.textsIn(canvas).contains("#bookfair2026"));
        click(editor.findViewById(R.id.photo_edit_done));
        FeedSteps.returnResult(composer, editor);
        assertEquals(View.VISIBLE, composer.findViewById(R.id.img_preview).getVisibility());

        click(composer.findViewById(R.id.done_icon));
        assertTrue(waitFor(composer::isFinishing, 5000));
        JsonObject stored = store().first("posts", p -> text.equals(Store.str(p, "body")));
        assertEquals("CheckIn", Store.str(stored, "type"));
        assertEquals(1, stored.getAsJsonArray("images").size());
    }

    /** Taps the quick action of the home's action bar card; returns the composer it opens. */
    private static Activity openAction(Activity home, String name) throws Exception {
        FeedSteps.forgetStarted();
        tap(home, name);
        Activity composer = FeedSteps.next(2000);
        assertEquals(FeedActionsActivity.class, composer.getClass());
        return composer;
    }

    private static List<String> names(JsonArray options) {
        List<String> names = new ArrayList<>();
        options.forEach(o -> names.add(Store.str(o.getAsJsonObject(), "name")));
        return names;
    }

    private static List<FeedPost> posts(ListView list) {
        List<FeedPost> posts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof FeedPost) {
                posts.add((FeedPost) adapter.getItem(i));
            }
        }
        return posts;
    }

    private static Set<String> types(ListView list) {
        return posts(list).stream().map(FeedPost::getType).collect(Collectors.toSet());
    }

    private static List<String> bodies(ListView list) {
        return posts(list).stream().map(FeedPost::getBody).collect(Collectors.toList());
    }
}
