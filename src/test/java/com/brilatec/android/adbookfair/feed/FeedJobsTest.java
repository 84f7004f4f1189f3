package com.brilatec.android.adbookfair.feed;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brilatec.android.adbookfair.AppRunner;
import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.data.FeedPost;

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
import static com.brilatec.android.adbookfair.feed.FeedSteps.tab;
import static com.brilatec.android.adbookfair.feed.FeedSteps.tap;
import static com.brilatec.android.adbookfair.feed.FeedSteps.texts;
import static com.brilatec.android.adbookfair.feed.FeedSteps.waitFor;
import static com.brilatec.android.adbookfair.feed.FeedSteps.waitForText;
import static com.brilatec.android.adbookfair.feed.FeedSteps.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
