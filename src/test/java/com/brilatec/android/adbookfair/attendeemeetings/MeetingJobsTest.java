/*
 * Robolectric tests of attendee meetings, run against the shared test server started once per
 * class. Meetings that other people make are created with arrange. It shifts a seed time by
 * Store.SHIFT_DAYS, posts it to the meetings API as the given user and returns the new id. The
 * tests then open "My meetings" or a meeting's details and check both the screen and the stored
 * record through status and meetings. scheduleMeetingWith and openMeeting reach the request and
 * details screens and check the activity class before returning it. Descriptions are unique
 * (nanoTime, or the start time in arrange), so a lookup by description finds this run's meeting.
 */
package com.brilatec.android.adbookfair.attendeemeetings;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.brilatec.android.adbookfair.AppRunner;
import com.brilatec.android.adbookfair.HomeEntries;
import com.brilatec.android.adbookfair.HomeMenuSteps;
import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.MessagesActivity;
import com.brilatec.android.adbookfair.attendeemeetings.createmeeting.MeetingLocationsListActivity;
import com.brilatec.android.adbookfair.attendeemeetings.createmeeting.ScheduleMeetingActivity;
import com.brilatec.android.adbookfair.attendeemeetings.meetingdetails.MeetingRequestDetailsActivity;
import com.brilatec.android.adbookfair.attendeemeetings.meetinglist.MeetingListActivity;
import com.brilatec.android.adbookfair.server.Store;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.LocalDate;
import java.util.List;

import static com.brilatec.android.adbookfair.HomeEntries.VISITOR;
import static com.brilatec.android.adbookfair.HomeEntries.click;
import static com.brilatec.android.adbookfair.HomeMenuSteps.rowOf;
import static com.brilatec.android.adbookfair.HomeEntries.currentPage;
import static com.brilatec.android.adbookfair.AppRunner.texts;
import static com.brilatec.android.adbookfair.HomeEntries.openHome;
import static com.brilatec.android.adbookfair.HomeEntries.openMenuItem;
import static com.brilatec.android.adbookfair.HomeEntries.viewWithText;
import static com.brilatec.android.adbookfair.HomeEntries.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Attendee meetings: asking for one, my meetings day by day, answering or cancelling a request, and writing to the
 * other person. Requests from others are made the way their devices make them, through the server's API. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MeetingJobsTest {

    /**
     * Starts the shared server once before the tests, since they all read or change its store.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppRunner.server();
    }

    /** From an attendee's card: a request with no location is refused; with one it is stored, pending. */
    @Test
    public void aMeetingRequestNeedsALocationAndIsStored() throws Exception {
        // The card opened here is the attendee later stored as participant "3".
        Activity request = scheduleMeetingWith("Eli Exhibitor");

        String about = "Translation rights " + System.nanoTime();
        ((EditText) request.findViewById(R.id.meetingDesc)).setText(about);
        // Sending before a location is picked must show the location toast and store nothing.
        click(request.findViewById(R.id.sendMeetingRequest));
        assertEquals(request.getString(R.string.meeting_location_required), ShadowToast.getTextOfLatestToast());
        // Empty, because no meeting with this unique description was stored.
        assertTrue(meetings(about).isEmpty());

        click(request.findViewById(R.id.meetingLocation));
        Activity places = HomeMenuSteps.next(request);
        assertEquals(MeetingLocationsListActivity.class, places.getClass());
        click(viewWithText(places, "Meeting lounge"));
        // Hands the picked location back to the request screen as the list's result.
        AppRunner.returnResult(request, places);
        click(request.findViewById(R.id.sendMeetingRequest));
        assertTrue(AppRunner.waitFor(() -> meetings(about).size() == 1, 5000));
        JsonObject stored = meetings(about).get(0);
        assertEquals("Meeting lounge", stored.get("location").getAsString());
        // Owner "1" is the user these tests act as, the same id arrange uses for my own requests.
        assertEquals("1", stored.get("owner_id").getAsString());
        assertEquals("[\"3\"]", stored.get("participant_ids").toString());
        // The confirmation is a dialog, so its window's texts are searched for the sent message.
        assertTrue(AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null && AppRunner.texts(
                ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(request.getString(R.string.meeting_request_sent)), 3000));
    }

    /** "My meetings" lists each day's meetings with the other person and the status; another day shows its
     * own. */
    @Test
    public void myMeetingsAreListedPerDayWithTheirStatus() throws Exception {
        // User 6 asks me (user 1) on the seed's first day, and this request is left pending.
        arrange("6", "6", "1", "14-12-2026 12:15:00");
        String accepted = arrange("1", "1", "8", "15-12-2026 12:15:00");
        // User 8 accepts through the API, so that meeting should read as approved.
        HomeMenuSteps.callAs("8", "PUT", "api/v2/meetings/" + accepted, "status=accepted");

        Activity meetings = openMenuItem(openHome(VISITOR), "My meetings");
        assertEquals(MeetingListActivity.class, meetings.getClass());
        ViewPager pages = (ViewPager) meetings.findViewById(R.id.meetingViewPager);
        // The first day's page is checked first; Tariq Translator is the person of the pending
        // request.
        assertTrue(AppRunner.visibleTexts(meetings).toString(), AppRunner.waitFor(() ->
                texts(currentPage(pages)).contains("Tariq Translator"), 5000));
        View tariq = rowOf(AppRunner.find(currentPage(pages), "Tariq Translator"));
        assertNotNull(AppRunner.find(tariq, meetings.getString(R.string.meeting_pending)));
        // The second day's meeting must not appear on the first day's page.
        assertFalse(texts(currentPage(pages)).contains("Bruno Bookseller"));

        RecyclerView days = (RecyclerView) meetings.findViewById(R.id.meetingDaysRV);
        // Child 1 of the days list is the second day's item, and its parent view takes the tap.
        click(days.getChildAt(1).findViewById(R.id.parent));
        assertTrue(AppRunner.visibleTexts(meetings).toString(), AppRunner.waitFor(() ->
                texts(currentPage(pages)).contains("Bruno Bookseller"), 5000));
        View bruno = rowOf(AppRunner.find(currentPage(pages), "Bruno Bookseller"));
        // The accepted meeting shows the approved label.
        assertNotNull(AppRunner.find(bruno, meetings.getString(R.string.meeting_approved)));
        assertFalse(texts(currentPage(pages)).contains("Tariq Translator"));
    }

    /** The invitee accepts a request; the requester cancels their own; the server keeps each status. */
    @Test
    public void aRequestIsAcceptedOrCancelled() throws Exception {
        String toMe = arrange("5", "5", "1", "14-12-2026 13:15:00");
        String mine = arrange("1", "1", "7", "14-12-2026 14:15:00");
        Activity meetings = openMenuItem(openHome(VISITOR), "My meetings");
        assertTrue(AppRunner.visibleTexts(meetings).toString(), waitForText(meetings, "Nadia Reader", 5000));

        Activity details = openMeeting(meetings, "Nadia Reader");
        click(details.findViewById(R.id.meetingDetailsAccept));
        // The accept is checked in the store, through the meeting's status.
        assertTrue(AppRunner.waitFor(() -> "accepted".equals(status(toMe)), 5000));

        details = openMeeting(meetings, "Lina Librarian");
        assertTrue(details.findViewById(R.id.meetingDetailsCancel).isShown());
        assertTrue(!details.findViewById(R.id.meetingDetailsAccept).isShown());
        click(details.findViewById(R.id.meetingDetailsCancel));
        // The status is stored with the spelling "canceled".
        assertTrue(AppRunner.waitFor(() -> "canceled".equals(status(mine)), 5000));
    }

    /** A meeting's chat icon opens a chat with the other person (the invitee of my own request). */
    @Test
    public void theOtherPersonIsMessagedFromAMeeting() throws Exception {
        arrange("1", "1", "2", "14-12-2026 15:15:00");
        Activity meetings = openMenuItem(openHome(VISITOR), "My meetings");
        assertTrue(waitForText(meetings, "Omar Organizer", 5000));
        // The msg icon is on the meeting's row, found from the person's name.
        click(rowOf(viewWithText(meetings, "Omar Organizer")).findViewById(R.id.msg));
        Activity chat = HomeMenuSteps.next(meetings);
        assertEquals(MessagesActivity.class, chat.getClass());
        // The chat opens for the other person's id, not mine.
        assertEquals("2", chat.getIntent().getStringExtra("userId"));
        assertTrue(AppRunner.visibleTexts(chat).toString(), waitForText(chat, "Omar Organizer", 5000));
        HomeMenuSteps.leave(chat);
    }

    /** On the request screen, the time picker keeps to the half hours: one step of the minute up from :00 gives :30,
     * and a picked minute goes to the nearest half hour; the chosen slot is shown. */
    @Test
    public void theMeetingTimeIsPickedOnTheHalfHour() throws Exception {
        Activity request = scheduleMeetingWith("Eli Exhibitor");
        // the event's second day, when every slot from 08:00 is open
        click(request.findViewById(R.id.meetingDate));
        // The date field opens a DatePickerDialog, which is the latest dialog shown.
        DatePickerDialog days = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Store.shifted moves the seed day by the same shift the rest of the store uses.
        LocalDate second = LocalDate.parse(Store.shifted("2026-12-15"));
        // DatePicker months count from 0, hence the minus one.
        days.getDatePicker().updateDate(second.getYear(), second.getMonthValue() - 1, second.getDayOfMonth());
        click(days.getButton(DialogInterface.BUTTON_POSITIVE));

        click(request.findViewById(R.id.meetingTime));
        // The time field opens a TimePickerDialog, and its TimePicker is found in the dialog's
        // view tree.
        TimePickerDialog times = (TimePickerDialog) ShadowDialog.getLatestDialog();
        TimePicker picker = AppRunner.find(times.getWindow().getDecorView(), TimePicker.class);
        // the picker opens at the clock's minute, which rounds to the next hour from :45 on: :00 first, then 10
        picker.setMinute(0);
        picker.setHour(10);
        // one step of the minute up
        picker.setMinute(1);
        // From 10:00, one step of the minute lands on the next half hour.
        assertEquals("10:30", String.format("%02d:%02d", picker.getHour(), picker.getMinute()));
        // :40 picked: the nearest half hour
        picker.setMinute(40);
        // 40 is 10 minutes from :30 and 20 from the next hour, so it goes to :30.
        assertEquals("10:30", String.format("%02d:%02d", picker.getHour(), picker.getMinute()));
        click(times.getButton(DialogInterface.BUTTON_POSITIVE));
        // The field shows the chosen half hour as a 30-minute slot in 12-hour form.
        assertEquals("10:30 AM - 11:00 AM", ((TextView) request.findViewById(R.id.meetingTime)).getText().toString());
    }

    /** From the attendees list, the person's card and its "schedule meeting" button: the request screen. */
    private static Activity scheduleMeetingWith(String name) throws Exception {
        // The card is opened from the attendees list.
        Activity card = HomeMenuSteps.attendeeCard(name);
        // The button shows only once the card has loaded.
        assertTrue(AppRunner.waitFor(() -> card.findViewById(R.id.schedule_meeting_btn).isShown(), 5000));
        click(card.findViewById(R.id.schedule_meeting_btn));
        Activity request = HomeMenuSteps.next(card);
        assertEquals(ScheduleMeetingActivity.class, request.getClass());
        // The request screen names the person the meeting is with.
        assertTrue(waitForText(request, name, 5000));
        return request;
    }

    /**
     * Opens a meeting's details by tapping the row that holds the person's name, then checks the
     * name shows there.
     */
    private static Activity openMeeting(Activity meetings, String name) throws Exception {
        click(rowOf(viewWithText(meetings, name)));
        Activity details = HomeMenuSteps.next(meetings);
        assertEquals(MeetingRequestDetailsActivity.class, details.getClass());
        assertTrue(waitForText(details, name, 5000));
        return details;
    }


    /** A meeting request made by another device (owner asks invitee) at the time given as the app sends it. */
    public static String arrange(String asUser, String owner, String invitee, String seedTime) throws Exception {
        // the seed's days stand in the store moved to today
        java.time.format.DateTimeFormatter day = java.time.format.DateTimeFormatter.ofPattern("dd-MM-yyyy");
        // The dd-MM-yyyy day part is parsed, moved forward by Store.SHIFT_DAYS and formatted back;
        // the rest of the seed, such as " 12:15:00", is appended unchanged.
        String startsAt = java.time.LocalDate.parse(seedTime.substring(0, 10), day).plusDays(Store.SHIFT_DAYS).format(day)
                + seedTime.substring(10);
        // Replacing ":15:" with ":45:" turns a 12:15:00 start into a 12:45:00 end, a half-hour
        // meeting; every seed time in this class uses minute 15.
        String ends = startsAt.replace(":15:", ":45:");
        // The form is sent as asUser. participants%5B%5D is "participants[]" URL-encoded, and the
        // text fields are encoded because they contain spaces and colons.
        String reply = HomeMenuSteps.callAs(asUser, "POST", "api/v2/meetings", "owner_id=" + owner
                + "&event_id=1001&type=AttendeeMeeting&description=" + URLEncoder.encode("Coffee " + startsAt, "UTF-8")
                + "&participants%5B%5D=" + invitee + "&starts_at=" + URLEncoder.encode(startsAt, "UTF-8")
                + "&ends_at=" + URLEncoder.encode(ends, "UTF-8") + "&location=" + URLEncoder.encode("Business centre", "UTF-8"));
        // The reply is the stored meeting as JSON, and its id is returned.
        return new JsonParser().parse(reply).getAsJsonObject().get("id").getAsString();
    }

    private static String status(String meetingId) {
        // Reads the status straight from the server's store rather than from the screen.
        return AppRunner.store().find("meetings", meetingId).get("status").getAsString();
    }

    private static List<JsonObject> meetings(String description) {
        // Every stored meeting whose description is exactly this text.
        return AppRunner.store().where("meetings", m -> description.equals(m.get("description").getAsString()));
    }
}
