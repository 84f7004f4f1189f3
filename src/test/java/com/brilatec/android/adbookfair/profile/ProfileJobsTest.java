/*
 * Covers the profile screens reached from Settings on a Robolectric-built app against a test
 * server started once for the class. It checks My profile against the server's data, the editor
 * refusing an empty name and storing edited fields and pictures, and the entries of the settings
 * screen. Pictures are fed in by answering the editor's gallery and crop requests through the
 * activity's shadow. The store outlives each test, so tests that change it either check only their
 * own fields or put the changed records back in a finally block.
 */
package com.brilatec.android.adbookfair.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilatec.android.adbookfair.AppRunner;
import com.brilatec.android.adbookfair.HomeEntries;
import com.brilatec.android.adbookfair.feed.FeedSteps;
import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.EditProfileActivity;
import com.brilatec.android.adbookfair.activities.MyProfileActivity;
import com.brilatec.android.adbookfair.activities.SettingActivity;
import com.brilatec.android.adbookfair.server.Store;
import com.google.gson.JsonObject;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.brilatec.android.adbookfair.HomeEntries.click;
import static com.brilatec.android.adbookfair.HomeEntries.openMenuItem;
import static com.brilatec.android.adbookfair.HomeEntries.tap;
import static com.brilatec.android.adbookfair.HomeEntries.texts;
import static com.brilatec.android.adbookfair.AppRunner.waitFor;
import static com.brilatec.android.adbookfair.HomeEntries.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My profile, editing it, and the settings (preferences, sign out), from the Menu tab's Settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ProfileJobsTest {

    private static final String EDITOR = "nadia.reader@adbookfair.test";
    /**
     * The server's store, shared by every test in the class and read through user.
     */
    private static Store store;

    @BeforeClass
    public static void server() throws Exception {
        store = AppRunner.server().store();
    }

    /** Settings' "My profile" shows the signed-in user's profile from the server, and my one order (not another
     * user's). */
    @Test
    public void myProfileShowsTheServersProfile() throws Exception {
        Activity profile = openMyProfile(HomeEntries.openHome());
        assertTrue(texts(profile).toString(), waitForText(profile, "Vera Visitor", 5000));
        assertTrue(texts(profile).toString(), waitForText(profile, "Librarian", 5000));
        assertTrue(texts(profile).toString(), texts(profile).containsAll(Arrays.asList("City Library")));
        assertTrue(texts(profile).toString(), waitForText(profile, "1 ticket - USD 10.0", 5000));
        // Only the signed-in user's order shows, not another user's three-ticket one.
        assertFalse(texts(profile).toString(), texts(profile).contains("3 tickets - USD 30.0"));
    }

    /** An empty name is refused (nothing sent); the edited fields, a new avatar and cover are stored, and show on
     * My profile and its editor. */
    @Test
    public void editedProfileIsStoredAndAnEmptyNameRefused() throws Exception {
        Activity home = HomeEntries.openHome(EDITOR);
        Activity profile = openMyProfile(home);
        assertTrue(texts(profile).toString(), waitForText(profile, "Nadia Reader", 5000));
        // The editor is opened from the pencil glyph in the action bar.
        click(actionIcon(profile, R.string.icon_pencil));
        Activity edit = AppRunner.follow(profile, 1000);
        assertEquals(EditProfileActivity.class, edit.getClass());
        EditText name = (EditText) edit.findViewById(R.id.display_name);
        assertTrue(waitFor(() -> "Nadia Reader".equals(name.getText().toString()), 5000));
        TextView done = (TextView) edit.findViewById(R.id.done_icon);
        assertTrue(waitFor(done::isShown, 5000));

        name.setText("");
        click(done);
        // With an empty name, Done sets the field's error, keeps the screen open and sends
        // nothing, so the stored display name stays.
        assertEquals(edit.getString(R.string.enter_displayname), String.valueOf(name.getError()));
        assertFalse(edit.isFinishing());
        assertEquals("Nadia Reader", user("5").get("displayName").getAsString());

        // One picture file serves for both the avatar and the cover.
        File picture = picture(edit);
        // The camera button picks the avatar; the "Change cover" text picks the cover.
        click(edit.findViewById(R.id.camera));
        pickPicture(edit, picture);
        tap(edit, "Change cover");
        pickPicture(edit, picture);
        assertNotNull(((ImageView) edit.findViewById(R.id.user_cover_image)).getDrawable());

        String title = "Managing editor " + System.nanoTime();
        name.setText("Nadia Reader");
        ((EditText) edit.findViewById(R.id.user_title)).setText(title);
        ((EditText) edit.findViewById(R.id.user_company)).setText("Inkwell Review");
        click(done);
        assertTrue(waitFor(edit::isFinishing, 5000));
        assertEquals(title, user("5").get("title").getAsString());
        assertEquals("Nadia Reader", user("5").get("displayName").getAsString());
        String avatar = user("5").get("avatar").getAsString();
        // Both pictures are uploaded and stored as URLs under the server's uploads path.
        assertTrue(avatar, avatar.startsWith(AppRunner.server().url() + "uploads/"));
        assertTrue(user("5").get("coverImage").getAsString().startsWith(AppRunner.server().url() + "uploads/"));
        // The attendee record with id "5" carries the same URL as its large avatar.
        assertEquals(avatar, store.find("attendees", "5").getAsJsonObject("avatar").get("large").getAsString());

        Activity again = openMyProfile(home);
        // Images load asynchronously, so this waits up to eight seconds for one to be set.
        assertTrue(waitFor(() -> ((ImageView) again.findViewById(R.id.user_image)).getDrawable() != null, 8000));
        click(actionIcon(again, R.string.icon_pencil));
        Activity editAgain = AppRunner.follow(again, 1000);
        assertTrue(waitFor(() -> ((ImageView) editAgain.findViewById(R.id.user_cover_image)).getDrawable() != null, 8000));
    }

    /** Cancelling the crop of a new cover leaves the avatar free to change: a picture picked for it afterwards is
     * stored as the avatar. */
    @Test
    public void aNewAvatarIsStoredAfterACoverCropIsCancelled() throws Exception {
        // Snapshots of the user and their attendee records, written back in finally so later tests
        // see the store as it was.
        JsonObject user = user("5").deepCopy();
        List<JsonObject> attendees = store.where("attendees", a -> "5".equals(Store.str(a, "user_id")));
        List<JsonObject> were = new ArrayList<>();
        attendees.forEach(a -> were.add(a.deepCopy()));
        try {
            Activity profile = openMyProfile(HomeEntries.openHome(EDITOR));
            assertTrue(texts(profile).toString(), waitForText(profile, "Nadia Reader", 5000));
            click(actionIcon(profile, R.string.icon_pencil));
            Activity edit = AppRunner.follow(profile, 1000);
            assertEquals(EditProfileActivity.class, edit.getClass());
            TextView done = (TextView) edit.findViewById(R.id.done_icon);
            assertTrue(waitFor(done::isShown, 5000));

            File picture = picture(edit);
            tap(edit, "Change cover");
            // The cover's crop is cancelled; then the avatar is picked and cropped.
            pickPicture(edit, picture, false);
            click(edit.findViewById(R.id.camera));
            pickPicture(edit, picture, true);
            click(done);
            assertTrue(waitFor(edit::isFinishing, 5000));
            String avatar = user("5").get("avatar").getAsString();
            // The avatar differs from the snapshot, while the cover keeps its old value.
            assertNotEquals(Store.str(user, "avatar"), avatar);
            assertTrue(avatar, avatar.startsWith(AppRunner.server().url() + "uploads/"));
            assertEquals(Store.str(user, "coverImage"), Store.str(user("5"), "coverImage"));
        } finally {
            restore(user("5"), user);
            for (int i = 0; i < attendees.size(); i++) {
                restore(attendees.get(i), were.get(i));
            }
        }
    }

    /** The settings screen from the Menu offers the notification preferences and sign-out (with one language
     * configured, no language choice); the preferences and sign-out themselves have tests of their own. */
    @Test
    public void settingsOfferPreferencesAndSignOut() throws Exception {
        Activity home = HomeEntries.openHome();
        Activity settings = openMenuItem(home, "Settings");
        assertEquals(SettingActivity.class, settings.getClass());
        assertTrue(texts(settings).toString(), texts(settings).containsAll(Arrays.asList("Notification preferences", "Sign out")));
        assertFalse("one language only", texts(settings).contains("Language"));
    }

    /** A picture in the phone's storage. */
    private static File picture(Activity activity) throws Exception {
        // A blank 64 by 64 ARGB bitmap written as PNG at quality 100; the fixed name means each
        // call overwrites the same file.
        File file = new File(activity.getCacheDir(), "portrait.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** In the upload dialog, Gallery: the document picker hands back the picture, the crop screen hands it on. */
    private static void pickPicture(Activity screen, File picture) throws Exception {
        pickPicture(screen, picture, true);
    }

    /** As above; unless cropped, the crop screen is left with Back and hands nothing on. */
    private static void pickPicture(Activity screen, File picture, boolean cropped) throws Exception {
        tap(screen, screen.getString(R.string.gallery));
        ShadowActivity shadow = shadowOf(screen);
        // The first request started for a result after Gallery is the document picker, answered
        // with the file's URI and read permission.
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        Intent picked = new Intent().setData(Uri.fromFile(picture)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shadow.receiveResult(picker, Activity.RESULT_OK, picked);
        // Answering the picker starts the crop screen, also for a result.
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("the crop screen opened for the picture", CropImageActivity.class.getName(), crop.getComponent().getClassName());
        if (cropped) {
            // When cropped, the real crop activity is built from that intent and its result code
            // and data are handed back.
            Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
            shadow.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        } else {
            shadow.receiveResult(crop, Activity.RESULT_CANCELED, null);
        }
        // The condition never holds, so this waits the full 100 ms for the handed-back picture to
        // be handled.
        waitFor(() -> false, 100);
        // both were answered here, so no screen is left to open for them
        FeedSteps.forgetStarted();
    }

    private static Activity openMyProfile(Activity home) throws Exception {
        Activity settings = openMenuItem(home, "Settings");
        assertEquals(SettingActivity.class, settings.getClass());
        tap(settings, "My profile");
        Activity profile = AppRunner.follow(settings, 1000);
        assertEquals(MyProfileActivity.class, profile.getClass());
        return profile;
    }

    /** The action bar icon showing the given icon glyph. */
    private static View actionIcon(Activity activity, int icon) {
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), activity.getString(icon), found);
        assertFalse("no icon", found.isEmpty());
        // The first match in the depth-first search is taken.
        return found.get(0);
    }

    /**
     * Walks the view tree depth first, adding every TextView whose text equals the given text
     * exactly.
     */
    private static void collect(View view, String text, List<View> found) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            found.add(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    /** The user's stored "event poll" notification preference (stored as the app sends it). */
    private static boolean pollsStored(String id) {
        JsonObject prefs = user(id).getAsJsonObject("preferences");
        JsonObject notification = prefs == null ? null : prefs.getAsJsonObject("notification");
        return notification != null && notification.has("event_poll") && notification.get("event_poll").getAsBoolean();
    }

    /** Puts the stored object back as it was. */
    private static void restore(JsonObject stored, JsonObject was) {
        // Keys are copied first so removal does not change the set being looped over; the same
        // object is emptied and refilled, so the store's own reference gets the old fields back.
        for (String field : new ArrayList<>(stored.keySet())) {
            stored.remove(field);
        }
        was.entrySet().forEach(e -> stored.add(e.getKey(), e.getValue()));
    }

    private static JsonObject user(String id) {
        return store.find("users", id);
    }
}
