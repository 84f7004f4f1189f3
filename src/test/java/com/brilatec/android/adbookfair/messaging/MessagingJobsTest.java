/*
 * Drives the messaging screens under Robolectric against the shared test server and checks results
 * in the server's store, which AppRunner.store() exposes. The screens are reached from an attendee
 * card, the home Messages tab, the attendee list and the organizer menu items. The live-message
 * test also opens a second socket.io client that acts as the other participant's device. Message
 * texts end in System.nanoTime(), so store lookups match only the rows this run wrote, even though
 * the store persists between tests. The helpers open a card once messaging is enabled, type and
 * send a text, and filter the store's messages.
 */
package com.brilatec.android.adbookfair.messaging;

import com.brilatec.android.adbookfair.server.Store;
import android.app.Activity;
import android.widget.EditText;

import com.brilatec.android.adbookfair.AppRunner;
import com.brilatec.android.adbookfair.HomeEntries;
import com.brilatec.android.adbookfair.HomeMenuSteps;
import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.AttendeesListActivity;
import com.brilatec.android.adbookfair.activities.MessagesActivity;
import com.brilatec.android.adbookfair.activities.MessagesTemplateActivity;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.function.Predicate;

import io.socket.client.IO;
import io.socket.client.Socket;

import static com.brilatec.android.adbookfair.HomeEntries.VISITOR;
import static com.brilatec.android.adbookfair.HomeEntries.click;
import static com.brilatec.android.adbookfair.HomeEntries.openHome;
import static com.brilatec.android.adbookfair.HomeEntries.openMenuItem;
import static com.brilatec.android.adbookfair.HomeEntries.viewWithText;
import static com.brilatec.android.adbookfair.HomeEntries.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messaging: a chat with an attendee (history, sending, a message arriving live, a quick intro), the inbox and a
 * new conversation, and asking the organizer (one or one of several). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MessagingJobsTest {

    /**
     * Runs once before the tests, so they all share whatever AppRunner.server() sets up.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppRunner.server();
    }

    /** The chat with Eli shows the thread's history; an empty message is not sent, a typed one is stored, and
     * one Eli sends shows at once. */
    @Test
    public void aChatShowsHistorySendsAndReceivesLive() throws Exception {
        Activity card = openCard("Eli Exhibitor");
        click(card.findViewById(R.id.msg_btn));
        Activity chat = HomeMenuSteps.next(card);
        assertEquals(MessagesActivity.class, chat.getClass());
        assertTrue(AppRunner.visibleTexts(chat).toString(), waitForText(chat, "Yes, printed copies at A12.", 5000));

        // Counts every stored message, so any message sent by the next click would show as a
        // change in size.
        int before = messages(m -> true).size();
        ((EditText) chat.findViewById(R.id.message_edittext)).setText("   ");
        click(chat.findViewById(R.id.send_message));
        // There is no condition that would show "nothing was sent", so this is a fixed 500 ms
        // pause before the count is compared again.
        AppRunner.waitFor(() -> false, 500);
        assertEquals("an empty message is not sent", before, messages(m -> true).size());

        String mine = "Is the catalogue free? " + System.nanoTime();
        ((EditText) chat.findViewById(R.id.message_edittext)).setText(mine);
        click(chat.findViewById(R.id.send_message));
        // The predicate requires both the unique text and thread 1, the thread this chat shows,
        // and expects exactly one match. A second match would mean the message was stored twice.
        assertTrue(AppRunner.waitFor(() -> messages(m -> mine.equals(m.get("text").getAsString())
                && "1".equals(m.get("thread_id").getAsString())).size() == 1, 5000));
        assertNotNull(viewWithText(chat, mine));

        String his = "Yes, take one. " + System.nanoTime();
        IO.Options device = new IO.Options();
        // forceNew gives this client its own connection rather than a shared one, so the server
        // sees it as a separate device.
        device.forceNew = true;
        Socket eli = IO.socket(AppRunner.server().url(), device);
        try {
            eli.connect();
            assertTrue(AppRunner.waitFor(eli::connected, 5000));
            // Subscribes as user 3 to thread 1, the thread the open chat is showing.
            eli.emit("subscribe", new JSONObject().put("threadId", "1").put("userId", "3"));
            // Pauses so the subscription is handled before the message is sent.
            AppRunner.waitFor(() -> false, 500);
            eli.emit("new message", new JSONObject().put("text", his).put("senderId", "3")
                    .put("timestamp", Store.shifted("2026-12-14T10:00:00.000Z")));
            assertTrue(AppRunner.visibleTexts(chat).toString(), waitForText(chat, his, 8000));
        } finally {
            // Closed in finally so that a failed wait does not leave the socket connected for
            // later tests.
            eli.close();
        }
        HomeMenuSteps.leave(chat);
    }

    /** The card's quick intro opens the templates; the one picked is put in the message box. */
    @Test
    public void aQuickIntroPutsTheTemplateInTheMessage() throws Exception {
        Activity card = openCard("Eli Exhibitor");
        click(card.findViewById(R.id.intro_btn));
        // The intro button's intent is launched directly from the next started activity, and the
        // templates screen is then reached from the chat.
        Activity chat = AppRunner.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(MessagesActivity.class, chat.getClass());
        Activity templates = HomeMenuSteps.next(chat);
        assertEquals(MessagesTemplateActivity.class, templates.getClass());
        // The template's text is read before the click, so it can be compared with what ends up in
        // the message box.
        String template = String.valueOf(((android.widget.TextView) templates.findViewById(R.id.template1)).getText());
        click(templates.findViewById(R.id.template1));
        // Hands the templates screen's result back to the chat, as the system would when the
        // templates screen finishes.
        AppRunner.returnResult(chat, templates);
        assertEquals(template, ((EditText) chat.findViewById(R.id.message_edittext)).getText().toString());
        HomeMenuSteps.leave(chat);
    }

    /** The Messages tab lists my conversation with its last message; a new conversation with someone I never
     * wrote to is started from the attendees and stored. */
    @Test
    public void theInboxListsThreadsAndANewConversationStarts() throws Exception {
        Activity home = openHome(VISITOR);
        // The home Messages tab lists this visitor's threads. The conversation shows up under the
        // other participant's name.
        click(viewWithText(home, "Messages"));
        assertTrue(AppRunner.visibleTexts(home).toString(), waitForText(home, "Eli Exhibitor", 5000));

        Activity inbox = openMenuItem(home, "Messages");
        click(inbox.findViewById(R.id.add_post_icon));
        Activity people = HomeMenuSteps.next(inbox);
        assertEquals(AttendeesListActivity.class, people.getClass());
        assertTrue(waitForText(people, "Sam Speaker", 5000));
        // rowOf finds the list row holding the name, and the click goes to that row's message
        // button.
        click(HomeMenuSteps.rowOf(viewWithText(people, "Sam Speaker")).findViewById(R.id.msg));
        Activity chat = HomeMenuSteps.next(people);
        assertEquals(MessagesActivity.class, chat.getClass());
        String text = "Loved your novel " + System.nanoTime();
        send(chat, text);
        assertTrue(AppRunner.waitFor(() -> !messages(m -> text.equals(m.get("text").getAsString())).isEmpty(), 8000));
        JsonObject thread = AppRunner.store().find("threads",
                messages(m -> text.equals(m.get("text").getAsString())).get(0).get("thread_id").getAsString());
        // The quotes match "4" as a whole JSON string id, so an id such as "14" does not count.
        assertTrue(thread.toString(), thread.get("participant_ids").toString().contains("\"4\""));
        HomeMenuSteps.leave(chat);
    }

    /** "Ask the organizer" opens a chat with the configured organizer, where the question is stored; "Ask the
     * team" lists the configured people and opens a chat with the one picked. */
    @Test
    public void theOrganizerIsAskedAloneOrFromTheTeam() throws Exception {
        Activity home = openHome(VISITOR);
        Activity chat = openMenuItem(home, "Ask the organizer");
        assertEquals(MessagesActivity.class, chat.getClass());
        assertTrue(AppRunner.visibleTexts(chat).toString(), waitForText(chat, "Omar Organizer", 5000));
        String question = "Where is the lost and found? " + System.nanoTime();
        send(chat, question);
        assertTrue(AppRunner.waitFor(() -> !messages(m -> question.equals(m.get("text").getAsString())).isEmpty(), 8000));
        HomeMenuSteps.leave(chat);

        Activity team = openMenuItem(home, "Ask the team");
        // "Ask the team" lists the configured people, and picking one opens a chat with the
        // organizer.
        assertTrue(waitForText(team, "Exhibitor desk", 3000));
        click(viewWithText(team, "Exhibitor desk"));
        Activity teamChat = HomeMenuSteps.next(team);
        assertEquals(MessagesActivity.class, teamChat.getClass());
        assertTrue(AppRunner.visibleTexts(teamChat).toString(), waitForText(teamChat, "Omar Organizer", 5000));
        HomeMenuSteps.leave(teamChat);
    }

    private static Activity openCard(String name) throws Exception {
        Activity card = HomeMenuSteps.attendeeCard(name);
        // The card enables its message button only when ready, so the tests wait for that before
        // clicking.
        assertTrue(AppRunner.waitFor(() -> card.findViewById(R.id.msg_btn).isEnabled(), 5000));
        return card;
    }

    private static void send(Activity chat, String text) {
        // A fixed 1000 ms pause before typing, because no condition is checked here. The callers
        // then poll the store for the sent text.
        AppRunner.waitFor(() -> false, 1000);
        ((EditText) chat.findViewById(R.id.message_edittext)).setText(text);
        click(chat.findViewById(R.id.send_message));
    }

    private static List<JsonObject> messages(Predicate<JsonObject> test) {
        // Queries the store each time it is called, so a waitFor that calls it again sees rows
        // added since the last poll.
        return AppRunner.store().where("messages", test);
    }
}
