/*
 * Exercises notifications on a Robolectric-built app against one test server started for the whole
 * class. It covers the home's Notifications tab with its New and Earlier sections and the
 * bottom-tab badge, the Announcements list, the launcher started as a tapped push with a type and
 * extras, the push registration service and the notification preferences. Tests seed the server's
 * store directly, open screens through the shared home and feed helpers, and check both what
 * screens show and what the store records. FeedSteps tracks started screens, so forgetStarted is
 * called before each action whose opened screen is then taken with next.
 */
package com.brilatec.android.adbookfair.notifications;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brilatec.android.adbookfair.AppRunner;
import com.brilatec.android.adbookfair.HomeEntries;
import com.brilatec.android.adbookfair.HomeMenuSteps;
import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.attendeemeetings.MeetingJobsTest;
import com.brilatec.android.adbookfair.activities.HomeNotificationActivity;
import com.brilatec.android.adbookfair.activities.MessagesActivity;
import com.brilatec.android.adbookfair.activities.PreferencesActivity;
import com.brilatec.android.adbookfair.activities.SettingActivity;
import com.brilatec.android.adbookfair.activities.SplashActivity;
import com.brilatec.android.adbookfair.activities.TimelineAnnouncementDetails;
import com.brilatec.android.adbookfair.activities.TimelinePostDetails;
import com.brilatec.android.adbookfair.attendeemeetings.meetingdetails.MeetingRequestDetailsActivity;
import com.brilatec.android.adbookfair.feed.FeedSteps;
import com.brilatec.android.adbookfair.gcm.RegistrationIntentService;
import com.brilatec.android.adbookfair.server.Store;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static com.brilatec.android.adbookfair.HomeEntries.click;
import static com.brilatec.android.adbookfair.HomeEntries.texts;
import static com.brilatec.android.adbookfair.AppRunner.waitFor;
import static com.brilatec.android.adbookfair.HomeEntries.waitForText;
import static com.brilatec.android.adbookfair.HomeEntries.openHome;
import static com.brilatec.android.adbookfair.AppRunner.store;
import static com.brilatec.android.adbookfair.feed.FeedSteps.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notifications from the home's Notifications tab (new and earlier, the unread badge, opening the item, the
 * organizer's announcements), a push opened, the device's push token and the notification preferences. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class NotificationJobsTest {

    /**
     * The seeded welcome notification, present before any test adds one; it is expected under
     * Earlier.
     */
    private static final String WELCOME = "Welcome to Book Fair 2026!";

    @BeforeClass
    public static void server() throws Exception {
        // One server serves every test in the class.
        AppRunner.server();
    }

    /** A comment on my post arrives while the visitor has seen the earlier ones: the Notifications tab's badge
     * counts it, the tab lists it under New and the welcome under Earlier, the badge goes, and tapping it opens the
     * post. */
    @Test
    public void newAndEarlierNotificationsTheBadgeAndOpeningOne() throws Exception {
        // A first visit to the tab marks the existing notifications as seen, so only the one added
        // next counts as new.
        Activity seen = openHome(HomeEntries.VISITOR);
        tab(seen, "Notifications");
        assertTrue(waitForText(seen, WELCOME, 5000));

        String body = "My favourite novels " + System.nanoTime();
        // The post is stamped sixty seconds ago in epoch seconds; its id is what the notification
        // points to.
        String postId = Store.str(FeedSteps.postBy("1", "Post", body, System.currentTimeMillis() / 1000 - 60), "id");
        String text = "Nadia Reader commented on your post " + System.nanoTime();
        // Type 3 about an object of type "Post", so tapping it must open that post.
        store().add("notifications", notification(3, text, postId, "Post"));

        // Home is opened again so the app fetches the new notification.
        Activity home = openHome(HomeEntries.VISITOR);
        View tabs = home.findViewById(R.id.bottom_navigation);
        // Waits for the badge to read "1" for the one unseen notification.
        assertTrue(AppRunner.texts(tabs).toString(), waitFor(() -> badge(AppRunner.texts(tabs)).equals("1"), 5000));

        tab(home, "Notifications");
        View page = FeedSteps.currentPage(home);
        assertTrue(waitFor(() -> AppRunner.texts(page).contains(text), 5000));
        List<String> shown = AppRunner.texts(page);
        // New is listed above Earlier: the new text's index must be lower than the welcome's.
        assertTrue(shown.toString(), shown.indexOf(text) < shown.indexOf(WELCOME));
        assertEquals("1", ((TextView) page.findViewById(R.id.notification_new_counter_tv)).getText().toString());
        assertTrue("the Earlier heading", page.findViewById(R.id.notification_older_text_tv).isShown());
        // Opening the tab clears the badge, so no digits follow the tab name.
        assertEquals("the badge is gone", "", badge(AppRunner.texts(tabs)));

        // Forgets earlier started screens, so next returns the one this click opens.
        FeedSteps.forgetStarted();
        click(AppRunner.find(page, text));
        Activity post = FeedSteps.next(2000);
        assertEquals(TimelinePostDetails.class, post.getClass());
        assertTrue(waitForText(post, body, 5000));
    }

    /** The Notifications tab's Announcements lists the organizer's announcements, newest first; tapping one
     * opens it. */
    @Test
    public void announcementsAreListedAndOpened() throws Exception {
        String news = "Hall 2 opens at 09:00 tomorrow " + System.nanoTime();
        JsonObject posted = FeedSteps.postBy("2", "Announcement", news, System.currentTimeMillis() / 1000 - 30);
        Activity home = openHome(HomeEntries.VISITOR);
        tab(home, "Notifications");
        View page = FeedSteps.currentPage(home);
        // Announcements is a section of the same page, chosen by its heading.
        click(AppRunner.find(page, "ANNOUNCEMENTS"));
        assertTrue(AppRunner.texts(page).toString(), waitFor(() -> AppRunner.texts(page).contains(news)
                && AppRunner.texts(page).contains("The Main Stage opens at 10:00."), 5000));
        // newest first by the times the server holds (the seeded one stands at 05:00 today)
        JsonObject seeded = store().first("posts", p -> "The Main Stage opens at 10:00.".equals(Store.str(p, "body")));
        // The order is checked against the stored times rather than assumed: the new announcement
        // must come first exactly when its epoch is later than the seeded one's.
        assertEquals(AppRunner.texts(page).toString(), Store.epoch(posted) > Store.epoch(seeded),
                AppRunner.texts(page).indexOf(news) < AppRunner.texts(page).indexOf("The Main Stage opens at 10:00."));

        FeedSteps.forgetStarted();
        click(AppRunner.find(page, news));
        Activity details = FeedSteps.next(2000);
        assertEquals(TimelineAnnouncementDetails.class, details.getClass());
        assertTrue(waitForText(details, news, 5000));
    }

    /** The app started from a push with its type and extras opens the chat of a message, the meeting of a
     * meeting request, or the notifications of anything else. */
    @Test
    public void aPushOpensTheMessageTheMeetingOrTheNotifications() throws Exception {
        assertTrue(AppRunner.logIn(HomeEntries.VISITOR, "bookfair2026"));
        // A type "13" push with a thread and sender id opens the chat screen with that thread id.
        Intent chat = startedByPush("13", "{\"messageThreadId\":\"1\",\"senderId\":\"3\"}");
        assertEquals(MessagesActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1", chat.getStringExtra(RuntimeEnvironment.getApplication().getString(R.string.thread_id)));
        // The opened intent is then launched to check the chat loads its messages.
        Activity messages = AppRunner.launch(chat);
        assertTrue(texts(messages).toString(), waitForText(messages, "Yes, printed copies at A12.", 5000));
        // left as the user leaves a chat, so the next chat's screen gets the socket to itself
        HomeMenuSteps.leave(messages);

        // Sam Speaker asked the visitor for a meeting on the fair's last day
        String meetingId = MeetingJobsTest.arrange("4", "4", "1", "16-12-2026 10:15:00");
        Intent meeting = startedByPush("14", "{\"meeting_id\":\"" + meetingId + "\",\"event\":{\"id\":\"1001\","
                + "\"name\":\"Book Fair 2026\",\"timezone_offset\":\"+04:00\"}}");
        assertEquals(MeetingRequestDetailsActivity.class.getName(), meeting.getComponent().getClassName());
        // The meeting id reaches the screen under KEY_MEETING_ID.
        assertEquals(meetingId, meeting.getStringExtra("KEY_MEETING_ID"));
        Activity details = AppRunner.launch(meeting);
        assertTrue(texts(details).toString(), waitForText(details, "Sam Speaker", 5000));

        // the shipped configuration's home is "single": the event's notifications
        Intent other = startedByPush("3", "{\"event_id\":\"1001\"}");
        assertEquals(HomeNotificationActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("1001", other.getStringExtra(RuntimeEnvironment.getApplication().getString(R.string.event_id)));
    }

    /** Logging in starts the push registration, which registers this device's token for the user. */
    @Test
    public void theDeviceTokenIsRegisteredWithTheServer() throws Exception {
        AppRunner.server();
        // Empties the queue of started services, so the services read after the login were started
        // by it.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // earlier starts
        }
        assertTrue(AppRunner.logIn("nadia.reader@adbookfair.test", "bookfair2026"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Skips other services, and starts without a component, until the registration start, or
        // null if there is none.
        while (started != null && !RegistrationIntentService.class.getName().equals(
                started.getComponent() == null ? null : started.getComponent().getClassName())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertNotNull("the push registration is started", started);
        // Runs the intent service's handler directly with the intent the app started it with.
        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().handleIntent();
        // Asks for the token with the same sender id and GCM scope the service is given, so it can
        // be looked up in the devices store.
        String token = InstanceID.getInstance(RuntimeEnvironment.getApplication())
                .getToken(started.getStringExtra("senderId"), GoogleCloudMessaging.INSTANCE_ID_SCOPE);
        assertTrue(waitFor(() -> store().first("devices", d -> token.equals(Store.str(d, "device_token"))) != null, 5000));
        JsonObject device = store().first("devices", d -> token.equals(Store.str(d, "device_token")));
        // The device is registered for the user who logged in, with id "5".
        assertEquals("5", Store.str(device, "user_id"));
        assertEquals("android", Store.str(device, "platform"));
    }

    /** Menu, Settings, Notification preferences: a switched toggle is stored and shown again next time. */
    @Test
    public void notificationPreferencesAreStored() throws Exception {
        Activity home = openHome("lina.librarian@adbookfair.test");
        Activity settings = HomeEntries.openMenuItem(home, "Settings");
        assertEquals(SettingActivity.class, settings.getClass());
        Activity prefs = openPreferences(settings);
        ToggleButton polls = (ToggleButton) prefs.findViewById(R.id.polls_notification);
        // Flips the current setting, so the check holds whatever value was stored before.
        boolean wanted = !polls.isChecked();
        polls.setChecked(wanted);
        click(prefs.findViewById(R.id.done_icon));
        assertTrue(waitFor(prefs::isFinishing, 2000));
        // The preference is expected as the string form of the boolean under
        // preferences.notification.event_poll of that stored user.
        JsonObject lina = store().find("users", "7");
        assertTrue(waitFor(() -> lina.has("preferences") && String.valueOf(wanted).equals(Store.str(
                lina.getAsJsonObject("preferences").getAsJsonObject("notification"), "event_poll")), 5000));

        // Reopened from Settings, the toggle must show the stored value.
        Activity again = openPreferences(settings);
        assertEquals(wanted, ((ToggleButton) again.findViewById(R.id.polls_notification)).isChecked());
    }

    private static Activity openPreferences(Activity settings) throws Exception {
        FeedSteps.forgetStarted();
        click(settings.findViewById(R.id.settings_preferences));
        Activity prefs = FeedSteps.next(2000);
        assertEquals(PreferencesActivity.class, prefs.getClass());
        // The done icon being visible is taken as the preferences having loaded.
        assertTrue(waitFor(() -> prefs.findViewById(R.id.done_icon) != null
                && prefs.findViewById(R.id.done_icon).getVisibility() == View.VISIBLE, 5000));
        return prefs;
    }

    /** Starts the app's launcher as a tapped push does (its type and extras); returns the screen it opens. */
    private static Intent startedByPush(String type, String extras) throws Exception {
        FeedSteps.forgetStarted();
        Intent push = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        push.putExtra("type", type);
        push.putExtra("extras", extras);
        AppRunner.launch(push);
        // A one-element array holds the result, because the lambda can only change state through
        // an effectively final reference.
        Intent[] opened = new Intent[1];
        waitFor(() -> {
            Intent next;
            // Reads every queued started activity, skips the home and start screens the launcher
            // also opens, and keeps the last other one.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                String name = next.getComponent() == null ? "" : next.getComponent().getClassName();
                if (!name.endsWith("HomeActivity") && !name.endsWith("StartActivity")) {
                    opened[0] = next;
                }
            }
            // The wait ends as soon as some other screen has been opened.
            return opened[0] != null;
        }, 3000);
        assertNotNull("the push opens a screen", opened[0]);
        return opened[0];
    }

    /** The count the Notifications tab shows next to its name ("" when none). */
    private static String badge(List<String> tabs) {
        // With ["Home", "Notifications", "1", "Menu"], at is 1 and "1" is all digits, giving "1";
        // with "Menu" right after the tab, the result is "".
        int at = tabs.indexOf("Notifications");
        return at >= 0 && at + 1 < tabs.size() && tabs.get(at + 1).matches("\\d+") ? tabs.get(at + 1) : "";
    }

    /** A notification to the visitor as the server records one, about the object with that id and type. */
    private static JsonObject notification(int type, String text, String objectId, String objectType) {
        // A base record with the event, the sending user and the payload; the caller's type, text
        // and object, and the creation time, are added to it.
        JsonObject n = new JsonParser().parse("{\"event_id\":\"1001\",\"event\":{\"id\":\"1001\",\"name\":\"Book Fair 2026\","
                + "\"logo\":{\"large\":\"\",\"small\":\"\"},\"timezone_offset\":\"+04:00\"},\"user\":{\"id\":\"5\","
                + "\"name\":\"Nadia Reader\",\"full_name\":\"Nadia Reader\",\"username\":\"nadia\",\"avatar\":{\"large\":\"\","
                + "\"small\":\"\"}},\"payload\":{\"event\":{\"id\":\"1001\",\"name\":\"Book Fair 2026\"}}}").getAsJsonObject();
        n.addProperty("type", type);
        n.addProperty("text", text);
        JsonObject object = new JsonObject();
        object.addProperty("id", objectId);
        object.addProperty("type", objectType);
        n.add("object", object);
        // Instant.toString gives the current time in ISO-8601 form in UTC.
        n.addProperty("created_at", java.time.Instant.now().toString());
        return n;
    }
}
