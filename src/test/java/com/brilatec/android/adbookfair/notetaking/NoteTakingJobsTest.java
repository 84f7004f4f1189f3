/*
 * Drives note taking end to end on a Robolectric-built app against the test server. Each test
 * signs in with a served configuration that has a Notes bottom tab, then reaches that tab through
 * the splash and home screens and works the list, the note editor, the linking screens and the
 * track picker as a user would. Results are checked on screen through the shared text helpers and
 * in the app's Realm database, and for the sync also in the server's store. notesTab sets the
 * shared home field, which newNote, the add-note clicks and back all need, so it must run first in
 * each test.
 */
package com.brilatec.android.adbookfair.notetaking;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brilatec.android.adbookfair.AppRunner;
import com.brilatec.android.adbookfair.HomeEntries;
import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.Screens;
import com.brilatec.android.adbookfair.activities.HomeActivity;
import com.brilatec.android.adbookfair.activities.SplashActivity;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.notetaking.model.NoteModel;
import com.brilatec.android.adbookfair.notetaking.notedetails.NoteDetailsActivity;
import com.brilatec.android.adbookfair.notetaking.notelinking.NoteLinkingActivity;
import com.brilatec.android.adbookfair.notetaking.notelist.NoteListFragment;
import com.brilatec.android.adbookfair.notetaking.sync.NoteMediaFile;
import com.brilatec.android.adbookfair.notetaking.sync.SyncService;
import com.brilatec.android.adbookfair.server.Store;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import io.realm.Realm;

import static com.brilatec.android.adbookfair.AppRunner.find;
import static com.brilatec.android.adbookfair.AppRunner.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Note taking, from the "Notes" bottom tab of a configuration served through adbookfair.assets, as the
 * visitor on a tall phone (so a list's rows all show): list, write and edit, photos, linked sessions and speakers,
 * a track, delete by swipe, and the sync.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class NoteTakingJobsTest {

    /**
     * Label of the bottom tab, used both when offering the configuration and when tapping it in
     * the home's navigation.
     */
    private static final String TAB = "Notes";

    /**
     * The running application, cast so the test can reach its content resolver and the services it
     * starts.
     */
    private BrilatecApplication app;
    /**
     * The home screen set by notesTab; it stays null until then, and the note editor is opened
     * from it.
     */
    private Activity home;

    /**
     * Rule through which every activity of a test is started, opened from another, ended and
     * brought back to the front.
     */
    @Rule
    public final Screens screens = new Screens();

    @Before
    public void signInWithTheNotesTab() throws Exception {
        app = (BrilatecApplication) RuntimeEnvironment.getApplication();
        // served from the next start on, which fetches it
        Screens.offer(Screens.withBottomTab(TAB, "note_taking", "\ue033"));
        // The login must succeed for the rest of each test to run as the visitor.
        assertTrue(AppRunner.logIn("visitor@adbookfair.test", "bookfair2026"));
    }

    @Test
    public void myNotesAreListedFromTheServerWithTheirTracks() throws Exception {
        // UUID suffixes keep titles unique, so notes left in the shared store by other tests never
        // match the lookups.
        String fiction = "Fiction note " + UUID.randomUUID();
        String publishing = "Publishing note " + UUID.randomUUID();
        // Seeded straight into the server's store with track ids "1" and "2"; the list shows them
        // only once the app has fetched them.
        serverNote(fiction, "1");
        serverNote(publishing, "2");

        View list = notesTab();
        // Polls up to five seconds for one seeded note; the other is then checked without waiting.
        assertTrue(AppRunner.waitFor(() -> texts(list).contains(publishing), 5000));
        assertTrue(texts(list).toString(), texts(list).contains(fiction));
        // each row names its note's track
        assertEquals("Fiction", ((TextView) rowOf(list, fiction).findViewById(R.id.noteListItemTracks)).getText().toString());
        assertEquals("Publishing", ((TextView) rowOf(list, publishing).findViewById(R.id.noteListItemTracks)).getText().toString());
    }

    @Test
    public void writeAndEditANoteButABlankOneIsNotStored() throws Exception {
        View list = notesTab();
        // Counts only this event's notes not flagged deleted, so the final before + 1 check sees
        // just this test's note.
        long before = notes().size();

        // a new note left blank is not stored
        list.findViewById(R.id.noteListingAddNoteTV).performClick();
        // The add-note click starts an activity from home; screens.open turns that started intent
        // into the running editor.
        Activity blank = screens.open(home);
        assertEquals(NoteDetailsActivity.class, blank.getClass());
        back(home, blank);
        // Leaving an editor with nothing written must leave the count unchanged.
        assertEquals(before, notes().size());

        String title = "Reading list " + UUID.randomUUID();
        list.findViewById(R.id.noteListingAddNoteTV).performClick();
        Activity details = screens.open(home);
        write(details, title, "Buy the second novel");
        back(home, details);
        // The list updates after home gets the editor's result; waitFor allows up to three
        // seconds.
        assertTrue(AppRunner.waitFor(() -> texts(list).contains(title), 3000));

        // edit: open it from the list, change the text
        HomeEntries.tap(list, title);
        Activity edit = screens.open(home);
        // The editor opens with the stored title, which shows the tap found the right note.
        assertEquals(title, ((EditText) edit.findViewById(R.id.noteDetailsTitle)).getText().toString());
        write(edit, title + " (read)", "Bought it");
        back(home, edit);
        assertTrue(AppRunner.waitFor(() -> texts(list).contains(title + " (read)"), 3000));
        NoteModel note = note(title + " (read)");
        assertTrue(note.getContent(), note.getContent().contains("Bought it"));
        // The edit changed the note in place, so there is exactly one more note than at the start,
        // not two.
        assertEquals(before + 1, notes().size());
    }

    @Test
    public void addAPhotoToANoteAndRemoveIt() throws Exception {
        Activity details = newNote("Booth photos " + UUID.randomUUID());
        details.findViewById(R.id.noteDetailsAddImage).performClick();
        Intent chooser = shadowOf(details).getNextStartedActivity();
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // A short byte array; only its exact bytes matter, compared later in their Base64 form.
        byte[] photo = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // Answers the chooser as a gallery would, with a content URI whose stream photoFile
        // registered.
        shadowOf(details).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photoFile(photo)));
        // The condition never holds, so this waits the full 200 ms for the picked photo to be
        // handled.
        AppRunner.waitFor(() -> false, 200);
        View preview = details.findViewById(R.id.noteDetailsImagePreviewIV);
        assertNotNull("the photo's row shows", preview);
        // The photo's media record is found by the local id of the note the editor is showing.
        NoteMediaFile media = Realm.getDefaultInstance().where(NoteMediaFile.class)
                .equalTo("noteLocalId", currentNote(details).getLocalId()).findFirst();
        assertNotNull(media);
        File cache = new File(media.getImageCachePath());
        // The cache file holds the photo as Base64 text without line breaks, not as the raw bytes.
        assertEquals(Base64.encodeToString(photo, Base64.NO_WRAP), new String(Files.readAllBytes(cache.toPath())));
        // The note's content gains an "image" entry next to its text.
        assertTrue(currentNote(details).getContent().contains("\"image\""));

        details.findViewById(R.id.noteDetailsImageDeleteTV).performClick();
        AppRunner.waitFor(() -> false, 200);
        // Deleting removes the preview row, the cache file and the image entry from the content,
        // all three checked.
        assertNull(details.findViewById(R.id.noteDetailsImagePreviewIV));
        assertFalse(cache.exists());
        assertFalse(currentNote(details).getContent().contains("\"image\""));
    }

    @Test
    public void linkAnAgendaSessionToANote() throws Exception {
        Activity details = newNote("Second novel talk " + UUID.randomUUID());
        details.findViewById(R.id.noteDetailsAddSession).performClick();
        // The linking screen is opened from the editor, not from home, so back returns its result
        // to the editor.
        Activity linking = screens.open(details);
        assertEquals(NoteLinkingActivity.class, linking.getClass());
        View root = linking.getWindow().getDecorView();
        // the "All" tab lists the event's sessions before anything is typed
        assertTrue(texts(root).toString(), AppRunner.waitFor(() -> texts(root).contains("Writing the Second Novel"), 5000));
        assertTrue(texts(root).contains("Closing Awards"));

        // Tapping a session selects it; Done finishes the linking screen with the selection as its
        // result.
        HomeEntries.tap(root, "Writing the Second Novel");
        linking.findViewById(R.id.noteLinkingDone).performClick();
        back(details, linking);
        assertTrue(texts(details.getWindow().getDecorView()).contains("Writing the Second Novel"));
        // The note keeps the linked session by its server id, here "3".
        assertEquals(List.of("3"), new ArrayList<>(currentNote(details).getAgenda_sessions_ids()));
    }

    @Test
    public void linkASpeakerToANote() throws Exception {
        Activity details = newNote("Rights talk " + UUID.randomUUID());
        details.findViewById(R.id.noteDetailsAddSpeaker).performClick();
        Activity linking = screens.open(details);
        View root = linking.getWindow().getDecorView();
        assertTrue(texts(root).toString(), AppRunner.waitFor(() -> texts(root).contains("Rana Rights"), 5000));

        HomeEntries.tap(root, "Rana Rights");
        linking.findViewById(R.id.noteLinkingDone).performClick();
        back(details, linking);
        assertTrue(texts(details.getWindow().getDecorView()).contains("Rana Rights"));
        // As with sessions, the linked speaker is kept by its profile id, here "2".
        assertEquals(List.of("2"), new ArrayList<>(currentNote(details).getSpeakers_profiles_ids()));
    }

    @Test
    public void giveANoteATrack() throws Exception {
        Activity details = newNote("Track note " + UUID.randomUUID());
        details.findViewById(R.id.noteDetailsTrack).performClick();
        // The track picker is a dialog, not an activity, so it is taken as the latest dialog
        // shown.
        Dialog picker = ShadowDialog.getLatestDialog();
        View root = picker.getWindow().getDecorView();
        // Both tracks must have loaded before one can be tapped.
        assertTrue(AppRunner.waitFor(() -> texts(root).containsAll(List.of("Fiction", "Publishing")), 3000));

        HomeEntries.tap(root, "Publishing");
        AppRunner.waitFor(() -> false, 100);
        // Picking a track closes the dialog and sets both the shown name and the note's track id.
        assertFalse(picker.isShowing());
        assertEquals("Publishing", ((TextView) details.findViewById(R.id.noteDetailsTrackName)).getText().toString());
        assertEquals("2", currentNote(details).getAgenda_track_id());
    }

    @Test
    public void deleteANoteBySwipe() throws Exception {
        // Two notes on the same track; the kept one proves the list still holds other rows after
        // the delete.
        String keep = "Keep me " + UUID.randomUUID();
        String gone = "Delete me " + UUID.randomUUID();
        serverNote(keep, "1");
        serverNote(gone, "1");
        View list = notesTab();
        assertTrue(AppRunner.waitFor(() -> texts(list).contains(gone), 5000));

        // a left swipe on the row shows its Delete
        View row = rowOf(list, gone);
        // All four events share one down time, and their event times step 50 ms apart.
        long now = SystemClock.uptimeMillis();
        // Coordinates are relative to the row: its vertical middle, starting 10 px from its right
        // edge.
        float y = row.getHeight() / 2f;
        float right = row.getWidth() - 10;
        // Down near the right edge, a 100 px move left, a move to 10 px from the left edge, then
        // up: a left swipe across nearly the whole row, which reveals its Delete.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, right, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, right - 100, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 10, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 10, y, 0));
        row.findViewById(R.id.noteListItemDelete).performClick();
        // Delete asks for confirmation in a dialog, whose "Delete" text is then tapped.
        Dialog confirm = ShadowDialog.getLatestDialog();
        HomeEntries.tap(confirm.getWindow().getDecorView(), "Delete");
        AppRunner.waitFor(() -> false, 200);

        List<String> texts = texts(list);
        assertFalse(texts.toString(), texts.contains(gone));
        assertTrue(texts.toString(), texts.contains(keep));
        // a note the server has is kept, flagged, until the sync deletes it there
        assertTrue(note(gone).isDeleted());
    }

    @Test
    public void notesAndTheirPhotosAreSyncedToTheServer() throws Exception {
        String title = "Synced note " + UUID.randomUUID();
        Activity details = newNote(title);
        details.findViewById(R.id.noteDetailsAddImage).performClick();
        Intent chooser = shadowOf(details).getNextStartedActivity();
        byte[] photo = {'J', 'P', 'G', 9, 8, 7};
        shadowOf(details).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photoFile(photo)));
        // Leaving the editor stores the note with its photo before the sync runs.
        details.onBackPressed();

        // the sync service the app starts with
        Intent started = shadowOf(app).getNextStartedService();
        // Started services are queued; this skips others, and starts without a component, until
        // the SyncService start, or null once the queue is empty.
        while (started != null && (started.getComponent() == null
                || !SyncService.class.getName().equals(started.getComponent().getClassName()))) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull("the app starts its sync service", started);
        // Runs the service by hand with the intent the app used, with flags 0 and start id 1.
        Robolectric.buildService(SyncService.class, started).create().startCommand(0, 1);
        // The note must reach the server's store, matched by its unique title.
        assertTrue(AppRunner.waitFor(() -> AppRunner.store().first("notes", n -> title.equals(Store.str(n, "title"))) != null, 5000));
        JsonObject stored = AppRunner.store().first("notes", n -> title.equals(Store.str(n, "title")));
        assertEquals(HomeEntries.EVENT_ID, Store.str(stored, "event_id"));
        assertEquals("1", Store.str(stored, "user_id"));

        // a minute later the loop uploads the photo of the note the server now knows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // The note's server id is what ties the uploaded resource to it.
        String noteId = Store.str(stored, "id");
        assertTrue(AppRunner.waitFor(() -> AppRunner.store().first("resources", r -> noteId.equals(Store.str(r, "noteId"))) != null, 5000));
        JsonObject resource = AppRunner.store().first("resources", r -> noteId.equals(Store.str(r, "noteId")));
        // The resource carries the photo as unwrapped Base64, the same form as the local cache
        // file.
        assertEquals(Base64.encodeToString(photo, Base64.NO_WRAP), Store.str(resource, "resource"));
    }

    // ---- the way there

    /** The app from its launcher, with the configuration it fetches, to the home's Notes tab. */
    private View notesTab() throws Exception {
        // Starts from the launcher every time, so the configuration offered in setup is fetched.
        Activity splash = screens.start(SplashActivity.class);
        // Home is opened only once the fetched configuration has the note_taking tab; otherwise
        // the Notes tab would be missing.
        assertTrue(AppRunner.waitFor(() -> AppConfiguration.getInstance().existedInBottomTabs("note_taking"), 5000));
        home = screens.open(splash);
        assertEquals(HomeActivity.class, home.getClass());
        HomeEntries.tap(home.findViewById(R.id.bottom_navigation), TAB);
        // The list is the view of the first NoteListFragment among the home's fragments.
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (f instanceof NoteListFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no notes list in the home");
    }

    /** A new note from the Notes tab, with a title written. */
    private Activity newNote(String title) throws Exception {
        View list = notesTab();
        list.findViewById(R.id.noteListingAddNoteTV).performClick();
        Activity details = screens.open(home);
        // The body is left empty; write turns that into a single space.
        write(details, title, "");
        return details;
    }

    private void write(Activity details, String title, String text) {
        ((EditText) details.findViewById(R.id.noteDetailsTitle)).setText(title);
        EditText body = details.findViewById(R.id.noteDetailsContentET);
        // An empty body is written as one space, so the body field always receives a text change.
        body.setText(text.isEmpty() ? " " : text);
        // the note is stored as the text settles
        assertTrue(AppRunner.waitFor(() -> note(title) != null, 3000));
    }

    /** The user leaves the screen (back); the caller gets its result and is in front again. */
    private void back(Activity caller, Activity screen) {
        // The screen may already be finishing, as after Done, and then back is not pressed again.
        if (!screen.isFinishing()) {
            screen.onBackPressed();
        }
        screens.end(screen);
        // The caller gets the screen's result code and data for the intent that started it, before
        // comeBackTo brings it to the front.
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        screens.comeBackTo(caller);
    }

    /**
     * Adds a note straight to the server's store, as the server holds one for the visitor on this
     * event, with one text block as content and the given track.
     */
    private void serverNote(String title, String trackId) {
        JsonObject note = new JsonObject();
        note.addProperty("event_id", HomeEntries.EVENT_ID);
        note.addProperty("user_id", "1");
        note.addProperty("title", title);
        note.addProperty("content", "[{\"type\":\"text\",\"content\":{\"text\":\"From the fair\"}}]");
        note.addProperty("agenda_track_id", trackId);
        // Literal T and Z around a time with milliseconds; the zone is set to UTC so the literal Z
        // holds.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        note.addProperty("offline_created_at", format.format(new Date()));
        AppRunner.store().add("notes", note);
    }

    /** A picture the gallery hands over. */
    private Uri photoFile(byte[] bytes) {
        Uri uri = Uri.parse("content://media/external/images/media/" + UUID.randomUUID());
        // The shadow content resolver hands back these bytes when the app opens the URI; the
        // random id keeps every URI distinct.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        return uri;
    }

    private static List<NoteModel> notes() {
        // Refreshes first so this Realm sees writes the app committed from other instances.
        Realm.getDefaultInstance().refresh();
        return Realm.getDefaultInstance().where(NoteModel.class).equalTo("event_id", HomeEntries.EVENT_ID)
                .equalTo("isDeleted", false).findAll();
    }

    private static NoteModel note(String title) {
        Realm.getDefaultInstance().refresh();
        // The first note with exactly that title, or null, which the waits in write rely on.
        return Realm.getDefaultInstance().where(NoteModel.class).equalTo("title", title).findFirst();
    }

    private static NoteModel currentNote(Activity details) {
        // Looks the note up by the title now in the editor's field, so it follows a renamed note.
        return note(((EditText) details.findViewById(R.id.noteDetailsTitle)).getText().toString());
    }

    /** The list row (its SwipeLayout) that shows the text. */
    private static View rowOf(View root, String text) {
        // find gives a view showing the text; the loop then climbs its parents up to the row with
        // the noteListItem id.
        View view = find(root, text);
        assertNotNull(text, view);
        while (view.getId() != R.id.noteListItem) {
            view = (View) view.getParent();
        }
        return view;
    }
}
