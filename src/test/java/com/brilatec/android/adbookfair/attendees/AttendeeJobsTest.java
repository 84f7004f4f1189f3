/*
 * Robolectric tests of the attendee and networking screens, run against the test server started
 * once per class. Each test opens a menu entry from the visitor's home, acts on the screen, and
 * checks the texts on screen or the rows the server stored. The camera permission is granted
 * through Robolectric's application shadow before the scanner opens. scan passes a code straight
 * to the QR reader view's decode callback, so no camera is needed, and the note screen it opens
 * then saves a lead. Screens started for a result are resolved with AppRunner.returnResult and
 * come back with HomeMenuSteps.comeBackTo.
 */
package com.brilatec.android.adbookfair.attendees;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ImageView;

import com.brilatec.android.adbookfair.AppRunner;
import com.brilatec.android.adbookfair.HomeEntries;
import com.brilatec.android.adbookfair.HomeMenuSteps;
import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.AttendeeTagFilterActivity;
import com.brilatec.android.adbookfair.activities.QrAddNotePopUpActivity;
import com.brilatec.android.adbookfair.attendeemeetings.createmeeting.ScheduleMeetingActivity;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.brilatec.android.adbookfair.HomeEntries.VISITOR;
import static com.brilatec.android.adbookfair.HomeEntries.click;
import static com.brilatec.android.adbookfair.HomeEntries.openHome;
import static com.brilatec.android.adbookfair.HomeEntries.openMenuItem;
import static com.brilatec.android.adbookfair.HomeEntries.viewWithText;
import static com.brilatec.android.adbookfair.HomeEntries.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Attendees and networking: the list, an attendee's card, a meeting asked from the list, my QR code, a badge
 * scanned and saved with a note, and the scanned contacts with their export. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class AttendeeJobsTest {

    /**
     * Starts the shared server before any test, since they all use its data.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppRunner.server();
    }

    /** The list shows the event's attendees; a search by company keeps only the one who matches; a networking
     * tag keeps the attendees who carry it. */
    @Test
    public void attendeesAreListedAndSearched() throws Exception {
        Activity list = openMenuItem(openHome(VISITOR), "Attendees");
        // Waits for the list to load; on failure the message lists what was visible.
        assertTrue(AppRunner.visibleTexts(list).toString(), waitForText(list, "Eli Exhibitor", 5000));
        assertNotNull(viewWithText(list, "Omar Organizer"));

        // A search by a company name that only Eli Exhibitor matches.
        HomeMenuSteps.typeAndSearch((EditText) list.findViewById(R.id.search_bar_text), "Paperleaf");
        assertTrue(AppRunner.waitFor(() -> viewWithText(list, "Omar Organizer") == null, 5000));
        assertNotNull(AppRunner.visibleTexts(list).toString(), viewWithText(list, "Eli Exhibitor"));
        // Clearing the search must bring back the full list.
        HomeMenuSteps.clearSearch((EditText) list.findViewById(R.id.search_bar_text));
        assertTrue(waitForText(list, "Omar Organizer", 5000));

        click(list.findViewById(R.id.filter_icon));
        Activity filter = HomeMenuSteps.next(list);
        assertEquals(AttendeeTagFilterActivity.class, filter.getClass());
        assertTrue(AppRunner.visibleTexts(filter).toString(), waitForText(filter, "Translation", 5000));
        // Selecting the Translation tag and applying it closes the filter with that choice.
        click(viewWithText(filter, "Translation"));
        click(filter.findViewById(R.id.apply_textview));
        // Delivers the filter's result to the list.
        AppRunner.returnResult(list, filter);
        // Tariq Translator and Eli Exhibitor carry the tag, and Omar Organizer does not.
        assertTrue(AppRunner.visibleTexts(list).toString(), AppRunner.waitFor(() -> viewWithText(list, "Omar Organizer") == null
                && viewWithText(list, "Tariq Translator") != null && viewWithText(list, "Eli Exhibitor") != null, 5000));
    }

    /** An attendee's card shows who they are; the star stores the bookmark on the server. */
    @Test
    public void anAttendeesCardShowsThemAndBookmarksThem() throws Exception {
        Activity card = HomeMenuSteps.attendeeCard("Omar Organizer");
        // Omar's title and event show once the card loads.
        assertTrue(AppRunner.visibleTexts(card).toString(), waitForText(card, "Fair Director", 5000));
        assertNotNull(viewWithText(card, "Book Fair 2026"));

        // Removes user 1's bookmarks first, so only a bookmark made by this star tap can pass the
        // check.
        AppRunner.store().removeWhere("bookmarks", b -> "1".equals(b.get("user_id").getAsString()));
        boolean star = AppRunner.waitFor(() -> card.findViewById(R.id.actionbar_menu_icon) != null
                && card.findViewById(R.id.actionbar_menu_icon).isShown(), 5000);
        android.view.View icon = card.findViewById(R.id.actionbar_menu_icon);
        // On failure, the message reports whether the star exists, its visibility and whether it
        // is attached to a window.
        assertTrue("star " + icon + " " + (icon == null ? "" : icon.getVisibility() + " " + icon.isAttachedToWindow()), star);
        click(card.findViewById(R.id.actionbar_menu_icon));
        // The bookmark links user 1 to attendee 2, the card opened here.
        assertTrue(AppRunner.waitFor(() -> !AppRunner.store().where("bookmarks",
                b -> "1".equals(b.get("user_id").getAsString()) && "2".equals(b.get("bookmarkable_uid").getAsString()))
                .isEmpty(), 5000));
    }

    /** "Request a meeting" lists the others (not me); tapping one opens the request for that attendee. */
    @Test
    public void aMeetingIsAskedForFromTheAttendeesList() throws Exception {
        Activity list = openMenuItem(openHome(VISITOR), "Request a meeting");
        assertTrue(waitForText(list, "Sam Speaker", 5000));
        // The list must not offer the signed-in visitor, Vera Visitor.
        assertNull("I am not offered to myself", viewWithText(list, "Vera Visitor"));
        click(viewWithText(list, "Sam Speaker"));
        Activity request = HomeMenuSteps.next(list);
        assertEquals(ScheduleMeetingActivity.class, request.getClass());
        assertTrue(AppRunner.visibleTexts(request).toString(), waitForText(request, "Sam Speaker", 5000));
        // The request screen also shows the person's title.
        assertNotNull(viewWithText(request, "Novelist at Independent"));
    }

    /** The scanner's "my code" tab shows my badge's QR code. */
    @Test
    public void myQrCodeIsShown() throws Exception {
        // Grants the camera permission through Robolectric so the scanner opens without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity scanner = openMenuItem(openHome(VISITOR), "Scan a badge");
        click(viewWithText(scanner, "My code"));
        ImageView code = (ImageView) scanner.findViewById(R.id.generated_qr_code_image_view);
        assertNotNull(code);
        // The QR image and its title must both be visible.
        assertTrue(code.isShown());
        assertTrue(scanner.findViewById(R.id.my_qr_code_title_tv).isShown());
    }

    /** A scanned badge opens the note screen; saving stores the contact with the note. */
    @Test
    public void aScannedBadgeIsSavedWithANote() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity scanner = openMenuItem(openHome(VISITOR), "Scan a badge");
        // nanoTime keeps the note unique.
        String note = "Met at A12 " + System.nanoTime();
        // The scanned code is expected to be stored as lead attendee 3.
        Activity popUp = scan(scanner, "EXHIBITOR-3");
        ((EditText) popUp.findViewById(R.id.qr_add_note_text)).setText(note);
        click(popUp.findViewById(R.id.qr_add_note_save));
        // Saving closes the note screen.
        assertTrue(AppRunner.waitFor(popUp::isFinishing, 5000));
        List<JsonObject> leads = AppRunner.store().where("qr_leads",
                l -> "1".equals(l.get("attendee_id").getAsString()) && "3".equals(l.get("lead_attendee_id").getAsString()));
        // Exactly one lead for this pair, and it holds the note typed above.
        assertEquals(1, leads.size());
        assertEquals(note, leads.get(0).get("notes").getAsString());
    }

    /** A contact scanned from the contacts screen is listed; the export refuses a wrong address and sends to
     * a right one. */
    @Test
    public void scannedContactsAreListedAndExported() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity contacts = openMenuItem(openHome(VISITOR), "Scanned contacts");
        // The contacts screen's scan icon opens the scanner.
        click(contacts.findViewById(R.id.fragment_scanned_contacts_scan_icon));
        Activity scanner = HomeMenuSteps.next(contacts);
        Activity popUp = scan(scanner, "SPEAKER-4");
        click(popUp.findViewById(R.id.qr_add_note_save));
        assertTrue(AppRunner.waitFor(popUp::isFinishing, 5000));
        // The scanner is closed by hand and the contacts screen resumed, so it can list the new
        // contact.
        scanner.finish();
        HomeMenuSteps.comeBackTo(contacts);
        assertTrue(AppRunner.visibleTexts(contacts).toString(), waitForText(contacts, "Sam Speaker", 5000));

        click(contacts.findViewById(R.id.fragment_scanned_contacts_export_icon));
        Dialog export = ShadowDialog.getLatestDialog();
        EditText email = (EditText) export.findViewById(R.id.export_contacts_dialog_email_edit_text);
        // An address without an @ must be refused with a toast, and the dialog stays open for the
        // second try.
        email.setText("vera.example");
        export.findViewById(R.id.export_contacts_dialog_send_btn).performClick();
        assertEquals(contacts.getString(R.string.enter_valid_email), ShadowToast.getTextOfLatestToast());
        email.setText("vera@example.org");
        export.findViewById(R.id.export_contacts_dialog_send_btn).performClick();
        // The test waits here because the success toast comes only after the send completes.
        assertTrue(AppRunner.waitFor(() -> contacts.getString(R.string.success_sent_email)
                .equals(ShadowToast.getTextOfLatestToast()), 5000));
        // A successful send closes the dialog.
        assertFalse(export.isShowing());
    }

    private static Activity scan(Activity scanner, String code) throws Exception {
        // The decoder view may be created after the screen opens, so the test waits for it.
        assertTrue(AppRunner.waitFor(() -> scanner.findViewById(R.id.qrdecoderview) != null, 3000));
        ((QRCodeReaderView) scanner.findViewById(R.id.qrdecoderview)).onCodeDecoded(code);
        // A decoded code must open the note screen.
        Activity popUp = HomeMenuSteps.next(scanner);
        assertEquals(QrAddNotePopUpActivity.class, popUp.getClass());
        return popUp;
    }
}
