/*
 * Robolectric tests drive the home screen's Feed tab and its quick-action composers through the
 * UI, then check the result both on screen and in the server's store from AppRunner.store(). Each
 * test seeds what it needs with FeedSteps.postBy or by editing stored JSON objects. It opens a
 * fresh home as the visitor, taps views, and polls with waitFor until the store or the list
 * reaches the expected state. Texts carry System.nanoTime() so a test matches only its own rows in
 * the shared store. Taps that start a screen follow FeedSteps.forgetStarted, and the started
 * screen is then read with FeedSteps.next or AppRunner.nextStarted.
 */
package com.brilatec.android.adbookfair.feed;

import android.app.Activity;
import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brilatec.android.adbookfair.AppRunner;
import com.brilatec.android.adbookfair.HomeEntries;
import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.FeedActionsActivity;
import com.brilatec.android.adbookfair.activities.PostImageActivity;
import com.brilatec.android.adbookfair.activities.ShowReactionsActivity;
import com.brilatec.android.adbookfair.activities.TimelinePollActivity;
import com.brilatec.android.adbookfair.activities.TimelinePostDetails;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static com.brilatec.android.adbookfair.HomeEntries.click;
import static com.brilatec.android.adbookfair.HomeEntries.tap;
import static com.brilatec.android.adbookfair.HomeEntries.texts;
import static com.brilatec.android.adbookfair.AppRunner.waitFor;
import static com.brilatec.android.adbookfair.HomeEntries.waitForText;
import static com.brilatec.android.adbookfair.HomeEntries.windows;
import static com.brilatec.android.adbookfair.HomeEntries.openHome;
import static com.brilatec.android.adbookfair.AppRunner.store;
import static com.brilatec.android.adbookfair.feed.FeedSteps.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The event feed from the home's Feed tab and the home's quick actions: browsing and filtering it, posting,
 * polls, check-ins, reactions, a post's details and comments, voting, announcements and a post's image. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class FeedJobsTest {

    /**
     * Body of a post that is already in the server's seed data; the paging test expects it among
     * the loaded pages.
     */
    private static final String SEEDED_POST = "Come and see the new Paperleaf list at booth A12!";
    /**
     * Body of a seeded poll; the Polls filter must keep it.
     */
    private static final String SEEDED_POLL = "Which session are you most looking forward to?";

    /**
     * Runs once before all tests of the class, so every test works against the same server and
     * store. Changes one test makes (posts, votes, comments) can still be there for the next.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppRunner.server();
    }

    /** The Feed tab lists the event's posts; the Polls filter leaves only polls; scrolling to the end loads the
     * older pages, each post once. */
    @Test
    public void theFeedFiltersAndPagesWithoutRepeats() throws Exception {
        // Seconds, not milliseconds, matching the seconds that newest() compares against
        // Store::epoch.
        long now = System.currentTimeMillis() / 1000;
        String mark = "Older news " + System.nanoTime() + " #";
        // Post i is stamped 3600 + 60*i seconds ago, so #0 (one hour old) is the newest of the
        // batch and #24 is 5040 s (84 minutes) old.
        for (int i = 0; i < 25; i++) {
            FeedSteps.postBy("5", "Post", mark + i, now - 3600 - i * 60);
        }
        Activity home = openHome(HomeEntries.VISITOR);
        tab(home, "Feed");
        ListView list = (ListView) FeedSteps.currentPage(home).findViewById(R.id.list);
        // Mark #0 showing means the first page has loaded; on failure the message lists every text
        // on screen.
        assertTrue(texts(home).toString(), waitFor(() -> bodies(list).contains(mark + 0), 5000));

        // The collapsed toolbar title opens the filter popup, which is the last window in
        // windows().
        click(home.findViewById(R.id.toolbar_collapsed_title));
        click(windows().get(windows().size() - 1).findViewById(R.id.polls_layout));
        // Passes only when the seeded poll is listed and the set of listed types is exactly
        // {"Poll"}, so a single non-poll row fails it.
        assertTrue(bodies(list).toString(), waitFor(() -> bodies(list).contains(SEEDED_POLL)
                && types(list).equals(Collections.singleton("Poll")), 5000));

        click(home.findViewById(R.id.toolbar_collapsed_title));
        // Choosing All again must bring the ordinary posts back before paging starts.
        click(windows().get(windows().size() - 1).findViewById(R.id.all_feed_layout));
        assertTrue(waitFor(() -> bodies(list).contains(mark + 0), 5000));
        // Each round selects the last row and then pauses 500 ms; a waitFor whose condition never
        // holds just waits. This gives the list three chances to fetch and append older pages.
        for (int round = 0; round < 3; round++) {
            list.setSelection(list.getCount() - 1);
            waitFor(() -> false, 500);
        }
        List<String> bodies = bodies(list);
        // The list keeps duplicates, so a page appended twice makes its size larger than the size
        // of its set.
        assertEquals("no post twice: " + bodies, new HashSet<>(bodies).size(), bodies.size());
        for (int i = 0; i < 25; i++) {
            assertTrue(mark + i + " in " + bodies, bodies.contains(mark + i));
        }
        // The seeded post must also be reached by the paging, not only the 25 made here.
        assertTrue(bodies.toString(), bodies.contains(SEEDED_POST));
    }

    /** The home's Post action opens the composer; an empty post is not sent; a text with a picture from the
     * gallery is stored with its image and shows in the feed. */
    @Test
    public void aPostWithTextAndImageIsStoredAndAnEmptyOneRefused() throws Exception {
        Activity home = openHome(HomeEntries.VISITOR);
        Activity composer = openAction(home, "Post");
        // Count taken before the empty submit, so any post it created would raise the total.
        int before = store().all("posts").size();
        click(composer.findViewById(R.id.done_icon));
        // Fixed pause so a request sent by mistake would have landed before the count is compared.
        waitFor(() -> false, 500);
        assertEquals("an empty post is not sent", before, store().all("posts").size());
        assertFalse(composer.isFinishing());

        String text = "New titles at our stand " + System.nanoTime();
        ((EditText) composer.findViewById(R.id.add_post_text)).setText(text);
        // In the Post composer the picked picture goes straight into its add_post_image preview,
        // with no editor in between.
        FeedSteps.pickFromGallery(composer, composer.findViewById(R.id.gallery));
        assertEquals(View.VISIBLE, composer.findViewById(R.id.add_post_image).getVisibility());
        click(composer.findViewById(R.id.done_icon));
        assertTrue(waitFor(composer::isFinishing, 5000));
        // The unique body finds exactly this post; it must be stored against the event by user
        // "1", which is the visitor in these tests, with one image.
        JsonObject stored = store().first("posts", p -> text.equals(Store.str(p, "body")));
        assertEquals("Event", Store.str(stored, "postable_type"));
        assertEquals("1", Store.str(stored, "user_id"));
        assertEquals(1, stored.getAsJsonArray("images").size());

        // Delivers the composer's result to the home before switching tabs, so the feed reloads
        // with the new post.
        AppRunner.returnResult(home, composer);
        tab(home, "Feed");
        ListView list = (ListView) FeedSteps.currentPage(home).findViewById(R.id.list);
        assertTrue(waitFor(() -> bodies(list).contains(text), 5000));
    }

    /** The Poll action; a poll without a question or with one option is not sent, one with two is stored with both. */
    @Test
    public void aPollNeedsTwoOptions() throws Exception {
        Activity composer = openAction(openHome(HomeEntries.VISITOR), "Poll");
        String question = "Paper or e-book? " + System.nanoTime();
        EditText questionField = (EditText) composer.findViewById(R.id.add_poll_question);
        // First submit with an empty question must set the field_required_msg error on the
        // question field.
        click(composer.findViewById(R.id.done_icon));
        assertEquals("a poll needs its question", composer.getString(R.string.field_required_msg), String.valueOf(questionField.getError()));
        questionField.setText(question);
        ViewGroup options = (ViewGroup) composer.findViewById(R.id.add_poll_options);
        ((EditText) options.getChildAt(0)).setText("Paper");
        // One option only: nothing must be stored, the composer stays open, and the second option
        // field carries poll_options_needed.
        click(composer.findViewById(R.id.done_icon));
        waitFor(() -> false, 500);
        assertNull("a poll with one option is not sent", store().first("posts", p -> question.equals(Store.str(p, "body"))));
        assertFalse(composer.isFinishing());
        assertEquals(composer.getString(R.string.poll_options_needed), String.valueOf(((EditText) options.getChildAt(1)).getError()));

        ((EditText) options.getChildAt(1)).setText("E-book");
        click(composer.findViewById(R.id.done_icon));
        assertTrue(waitFor(composer::isFinishing, 5000));
        JsonObject poll = store().first("posts", p -> question.equals(Store.str(p, "body")));
        assertEquals("Poll", Store.str(poll, "type"));
        // Options are stored in the order they were typed.
        assertEquals("[Paper, E-book]", names(poll.getAsJsonArray("options")).toString());
    }

    /** The Check in action; a photo from the gallery goes to the photo editor, a sticker (the event's hashtag)
     * is put on it, and
     * the check-in is stored with the edited photo. */
    @Test
    public void aCheckInWithAPhotoAndASticker() throws Exception {
        Activity composer = openAction(openHome(HomeEntries.VISITOR), "Check in");
        String text = "At the fair " + System.nanoTime();
        ((EditText) composer.findViewById(R.id.msg)).setText(text);
        FeedSteps.pickFromGallery(composer, composer.findViewById(R.id.gallery));
        // Unlike the Post composer, the check-in sends the gallery picture to PhotoEditActivity
        // first.
        Activity editor = FeedSteps.next(2000);
        assertEquals(PhotoEditActivity.class, editor.getClass());
        ViewGroup canvas = (ViewGroup) editor.findViewById(R.id.photo_edit_canvas);
        // Child count before the sticker, so exactly one more child proves the sticker was placed
        // as a layer.
        int layers = canvas.getChildCount();
        RecyclerView stickers = (RecyclerView) editor.findViewById(R.id.fragment_main_photo_edit_image_grid_view);
        // The grid binds its items only after layout, so the test waits for at least one child.
        assertTrue(waitFor(() -> stickers.getChildCount() > 0, 2000));
        // the sticker grid's first item is the event's hashtag (the configured image stickers are named by a
        // fixed address that the stand-in server on its free port does not answer)
        click(stickers.getChildAt(0));
        assertEquals("the sticker is on the photo", layers + 1, canvas.getChildCount());
        assertTrue(AppRunner.texts(canvas).toString(), AppRunner.texts(canvas).contains("#bookfair2026"));
        click(editor.findViewById(R.id.photo_edit_done));
        // Hands the editor's result back to the composer, which then shows the edited photo in
        // img_preview.
        AppRunner.returnResult(composer, editor);
        assertEquals(View.VISIBLE, composer.findViewById(R.id.img_preview).getVisibility());

        click(composer.findViewById(R.id.done_icon));
        assertTrue(waitFor(composer::isFinishing, 5000));
        JsonObject stored = store().first("posts", p -> text.equals(Store.str(p, "body")));
        // The stored check-in has type CheckIn and carries the edited photo as its one image.
        assertEquals("CheckIn", Store.str(stored, "type"));
        assertEquals(1, stored.getAsJsonArray("images").size());
    }

    /** In a post opened from the feed the user adds a reaction, which is stored; who reacted lists the user and
     * the one who had reacted before. Another's post offers no Delete. */
    @Test
    public void aReactionIsStoredAndWhoReactedIsListed() throws Exception {
        String body = "Signing at noon " + System.nanoTime();
        // Stamped 5 s before newest(), so this post by user "5" sorts to the top of the feed.
        JsonObject post = FeedSteps.postBy("5", "Post", body, newest() - 5);
        // An earlier reaction by user "5", so the reactors list has two names once the visitor
        // adds one.
        post.getAsJsonObject("reactions_by").addProperty("5", "U+1F44D");
        Activity details = openPost(body);

        click(details.findViewById(R.id.reactions_add));
        // The reaction picker is the newest window; the test waits for two items because it taps
        // the second.
        RecyclerView emojis = (RecyclerView) windows().get(windows().size() - 1).findViewById(R.id.react_on_post_rv);
        assertTrue(waitFor(() -> emojis.getChildCount() > 1, 2000));
        click(emojis.getChildAt(1));
        // Reads the post object that postBy returned; the visitor's choice must appear under key
        // "1" of its reactions_by.
        assertTrue(waitFor(() -> "U+2764".equals(Store.str(post.getAsJsonObject("reactions_by"), "1")), 5000));
        RecyclerView reactions = (RecyclerView) details.findViewById(R.id.reactions_container);
        // Both chips must be drawn and the second must end within the container's width, not be
        // pushed off screen.
        assertTrue("both reactions side by side on screen", waitFor(() -> reactions.getChildCount() == 2
                && reactions.getChildAt(1).getRight() <= reactions.getWidth(), 3000));

        // Cleared so that next() returns the reactors screen and not the details screen opened
        // earlier.
        FeedSteps.forgetStarted();
        click(details.findViewById(R.id.show_all_reactions));
        Activity reactors = FeedSteps.next(2000);
        assertEquals(ShowReactionsActivity.class, reactors.getClass());
        assertTrue(texts(reactors).toString(), waitFor(() -> texts(reactors).contains("Vera Visitor")
                && texts(reactors).contains("Nadia Reader"), 5000));

        // someone else's post can be shared but not deleted
        click(details.findViewById(R.id.more));
        View menu = windows().get(windows().size() - 1);
        assertTrue(menu.findViewById(R.id.share_layout).isShown());
        assertFalse(menu.findViewById(R.id.delete_layout).isShown());
    }

    /** My post opened from the feed: an empty comment is refused, a comment is stored and shown, then deleted;
     * the post's link is shared; the post is deleted. */
    @Test
    public void aPostIsCommentedSharedAndDeleted() throws Exception {
        String body = "My reading list " + System.nanoTime();
        // Made by user "1", the visitor, so the menu offers Delete; stamped 2 s before newest() to
        // top the feed.
        String postId = Store.str(FeedSteps.postBy("1", "Post", body, newest() - 2), "id");
        Activity details = openPost(body);

        click(details.findViewById(R.id.send_comment));
        waitFor(() -> false, 300);
        // An empty comment only raises this toast; nothing is stored for the post.
        assertEquals("No comment is written", ShadowToast.getTextOfLatestToast().trim());
        assertTrue(comments(postId).isEmpty());

        String comment = "Adding two more " + System.nanoTime();
        ((EditText) details.findViewById(R.id.comment_edit_text)).setText(comment);
        click(details.findViewById(R.id.send_comment));
        assertTrue(waitFor(() -> comments(postId).size() == 1, 5000));
        assertTrue(waitForText(details, comment, 3000));

        // Climbs from the text view holding the comment to the enclosing row that has a
        // delete_container.
        View row = HomeEntries.viewWithText(details, comment);
        while (row.findViewById(R.id.delete_container) == null) {
            row = (View) row.getParent();
        }
        click(row.findViewById(R.id.delete_container));
        // Confirms the delete dialog with its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The comment must be gone from both the store and the screen.
        assertTrue(waitFor(() -> comments(postId).isEmpty() && HomeEntries.viewWithText(details, comment) == null, 5000));

        FeedSteps.forgetStarted();
        click(details.findViewById(R.id.more));
        // For the visitor's own post the menu lists exactly these three items in this order.
        assertEquals("[Share, Report, Delete]", AppRunner.texts(windows().get(windows().size() - 1)).toString());
        click(windows().get(windows().size() - 1).findViewById(R.id.share_layout));
        // Share starts a chooser; the wrapped intent's EXTRA_TEXT must end with the event and post
        // ids.
        Intent chooser = AppRunner.nextStarted(1000);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("/event/" + HomeEntries.EVENT_ID + "/status/" + postId));

        click(details.findViewById(R.id.more));
        click(windows().get(windows().size() - 1).findViewById(R.id.delete_layout));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting finishes the details screen and removes the post from the store.
        assertTrue(waitFor(details::isFinishing, 5000));
        assertNull(store().find("posts", postId));
    }

    /** A poll opened from the feed shows its results; the user's vote is stored and the results follow it. */
    @Test
    public void aVoteIsStoredAndTheResultsShown() throws Exception {
        String question = "Best stand? " + System.nanoTime();
        // A poll by user "5"; two options with fresh ids and empty voter lists are appended to it.
        JsonObject poll = FeedSteps.postBy("5", "Poll", question, newest() - 1);
        poll.addProperty("question", question);
        for (String name : new String[] {"Paperleaf Press", "Desert Rose Books"}) {
            JsonObject option = new JsonObject();
            option.addProperty("id", store().newId());
            option.addProperty("name", name);
            option.add("voter_ids", new JsonArray());
            poll.getAsJsonArray("options").add(option);
        }
        // One prior vote by user "5" on the first option, so that option stands at 1 of 1 = 100%.
        poll.getAsJsonArray("options").get(0).getAsJsonObject().getAsJsonArray("voter_ids").add("5");
        Activity details = openPost(question, TimelinePollActivity.class);
        assertTrue(texts(details).toString(), waitFor(() -> texts(details).contains("100%"), 3000));

        View row = HomeEntries.viewWithText(details, "Desert Rose Books");
        // Climbs from the option's label to the row holding its option_icon, which is what takes
        // the vote.
        while (row.findViewById(R.id.option_icon) == null) {
            row = (View) row.getParent();
        }
        click(row.findViewById(R.id.option_icon));
        JsonArray voters = poll.getAsJsonArray("options").get(1).getAsJsonObject().getAsJsonArray("voter_ids");
        // Second option's voters must become exactly ["1"], the visitor.
        assertTrue(waitFor(() -> voters.toString().equals("[\"1\"]"), 5000));
        // After the vote each option has 1 of 2 votes, so the screen must show "50%" exactly
        // twice.
        assertTrue(texts(details).toString(), waitFor(() -> texts(details).stream().filter("50%"::equals).count() == 2, 3000));
    }

    /** A post's image opened from the post shows full screen; Save image writes it to the pictures folder, Share
     * hands the post's link to the share sheet. */
    @Test
    public void aPostsImageFullScreenIsSavedAndShared() throws Exception {
        String body = "Our new cover " + System.nanoTime();
        // Post by user "3" whose large and small image both point at the server's media path.
        JsonObject post = FeedSteps.postBy("3", "Post", body, newest() - 1);
        JsonObject image = new JsonObject();
        image.addProperty("large", AppRunner.server().url() + "media/cover.png");
        image.addProperty("small", AppRunner.server().url() + "media/cover.png");
        post.getAsJsonArray("images").add(image);
        Activity details = openPost(body, TimelinePostDetails.class);

        FeedSteps.forgetStarted();
        click(details.findViewById(R.id.post_image));
        Activity viewer = FeedSteps.next(2000);
        assertEquals(PostImageActivity.class, viewer.getClass());
        // Waits until the full-screen image has a drawable, then pauses a little more.
        assertTrue(waitFor(() -> ((ImageView) viewer.findViewById(R.id.post_image)).getDrawable() != null, 5000));
        waitFor(() -> false, 500);

        // a phone with its storage mounted and the app allowed to write to it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Write permission granted, so saving can go ahead without a permission prompt.
        shadowOf(viewer.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Expected target: a Brilatec folder under the public Pictures directory. listFiles()
        // returns null when the folder is missing, hence the null check below.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Brilatec");
        click(viewer.findViewById(R.id.more));
        List<String> menu = AppRunner.texts(windows().get(windows().size() - 1));
        // The viewer's menu must at least contain Share, Report and Save Image.
        assertTrue(menu.toString(), menu.containsAll(java.util.Arrays.asList("Share", "Report", "Save Image")));
        click(windows().get(windows().size() - 1).findViewById(R.id.delete_layout));
        // The toast confirms the save, and the folder must then hold exactly one non-empty file.
        assertEquals("Image successfully saved in Gallery", ShadowToast.getTextOfLatestToast());
        File[] saved = folder.listFiles();
        assertTrue("a picture is saved", saved != null && saved.length == 1 && saved[0].length() > 0);

        FeedSteps.forgetStarted();
        click(viewer.findViewById(R.id.more));
        click(windows().get(windows().size() - 1).findViewById(R.id.share_layout));
        Intent chooser = AppRunner.nextStarted(1000);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text must end with the event's status path for this post.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/event/1001/status/" + Store.str(post, "id")));
    }

    /** Now, or a minute after the newest post when that stands later today (the seed's posts stand at fixed hours of
     * today): a post made then is the feed's newest. */
    private static long newest() {
        // Example: with the store's latest post at now+600 this returns now+660; with no posts
        // orElse(0) gives 60, so now is returned.
        return Math.max(System.currentTimeMillis() / 1000, store().all("posts").stream().mapToLong(Store::epoch).max().orElse(0) + 60);
    }

    /** Opens the Feed tab of a freshly opened home and taps the post with that text; returns its details screen. */
    private static Activity openPost(String body) throws Exception {
        return openPost(body, TimelinePostDetails.class);
    }

    /**
     * Opens a fresh home each time, waits for the body on the Feed page, and taps it. It checks
     * the started screen's class and that the body shows there.
     */
    private static Activity openPost(String body, Class<? extends Activity> screen) throws Exception {
        Activity home = openHome(HomeEntries.VISITOR);
        tab(home, "Feed");
        View page = FeedSteps.currentPage(home);
        assertTrue(waitFor(() -> AppRunner.texts(page).contains(body), 5000));
        // Cleared so that next() returns the screen started by this tap, not one left over from
        // opening the home.
        FeedSteps.forgetStarted();
        click(AppRunner.find(page, body));
        Activity details = FeedSteps.next(2000);
        assertEquals(screen, details.getClass());
        assertTrue(waitForText(details, body, 5000));
        return details;
    }

    /**
     * Every stored comment whose commentable_id is this post's id; the commentable type is not
     * checked.
     */
    private static List<JsonObject> comments(String postId) {
        return store().where("comments", c -> postId.equals(Store.str(c, "commentable_id")));
    }

    /** Taps the quick action of the home's action bar card; returns the composer it opens. */
    private static Activity openAction(Activity home, String name) throws Exception {
        // Every action these tests use (Post, Poll, Check in) must open FeedActionsActivity.
        FeedSteps.forgetStarted();
        tap(home, name);
        Activity composer = FeedSteps.next(2000);
        assertEquals(FeedActionsActivity.class, composer.getClass());
        return composer;
    }

    /**
     * The options' "name" values in stored order, for comparing as one string.
     */
    private static List<String> names(JsonArray options) {
        List<String> names = new ArrayList<>();
        options.forEach(o -> names.add(Store.str(o.getAsJsonObject(), "name")));
        return names;
    }

    /**
     * Reads the adapter's items rather than the drawn rows, so off-screen posts count too; items
     * that are not FeedPost are skipped. A list with no adapter yet gives an empty list.
     */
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
        // A set, so the Polls check asks only which types occur.
        return posts(list).stream().map(FeedPost::getType).collect(Collectors.toSet());
    }

    private static List<String> bodies(ListView list) {
        // A list, not a set, so the paging test can detect a post loaded twice.
        return posts(list).stream().map(FeedPost::getBody).collect(Collectors.toList());
    }
}
