/*
 * Drives lead scanning from a bottom tab added to the served configuration, as a team admin, as a
 * team member and as a user on no team. Setup grants the camera, puts the test in the app's main
 * process so WorkManager runs, offers the configuration, and seeds one membership and five leads,
 * guarded by a membership lookup so they are added only once per store. Each test signs in through
 * leadsTab, which restarts the app from the splash screen and returns the tab's root view. The
 * list, pending and container helpers find child fragments inside that view, while scan,
 * scanOffline, filter and close chain screens the way a user would. online switches the simulated
 * network for the connectivity managers of both the application and WorkManager, and the @After
 * hook always brings it back.
 */
package com.brilatec.android.adbookfair.leadscanning;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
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
import com.brilatec.android.adbookfair.leadscanning.leadprofile.LeadProfileActivity;
import com.brilatec.android.adbookfair.leadscanning.leadscanner.LeadScannerActivity;
import com.brilatec.android.adbookfair.leadscanning.leadslist.LeadsFragmentContainer;
import com.brilatec.android.adbookfair.leadscanning.leadslist.leads.LeadsFragment;
import com.brilatec.android.adbookfair.leadscanning.leadslist.pendingleads.PendingLeadsFragment;
import com.brilatec.android.adbookfair.leadscanning.sendingleads.SendingLeadsActivity;
import com.brilatec.android.adbookfair.leadscanning.viewallleads.ViewAllLeadsActivity;
import com.brilatec.android.adbookfair.server.Store;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.gson.JsonObject;

import androidx.work.impl.WorkManagerImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static com.brilatec.android.adbookfair.AppRunner.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Lead scanning, from the "Leads" bottom tab of a configuration served through adbookfair.assets: Eli
 * (the seeded admin of Paperleaf Press's team), Nadia (a team member) and Vera (on no team), on a tall phone, so a
 * list's rows all show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class LeadScanningJobsTest {

    /**
     * The tab's label: it must match the name given to withBottomTab and is the text tapped in the
     * bottom navigation.
     */
    private static final String TAB = "Leads";
    /**
     * The admin account, whose scans are seeded with scanned_by 3.
     */
    private static final String ADMIN = "exhibitor@adbookfair.test";
    /**
     * The team-member account, user 5 in the seeded membership and leads.
     */
    private static final String MEMBER = "nadia.reader@adbookfair.test";

    /**
     * Set on every leadsTab call. Every helper that opens screens, finds fragments or closes
     * screens goes through it, so leadsTab must run first.
     */
    private BrilatecApplication app;
    private Activity home;

    @Rule
    public final Screens screens = new Screens();

    @Before
    public void theLeadsTab() throws Exception {
        app = (BrilatecApplication) RuntimeEnvironment.getApplication();
        // Granted up front so the scanner screen can open without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // the app runs in its own main process, where WorkManager runs the work it schedules
        ShadowApplication.setProcessName(app.getApplicationInfo().processName);
        // served from the next start on, which fetches it
        Screens.offer(Screens.withBottomTab(TAB, "lead_scanning", "\ue034"));

        // Nadia joins Eli's team; Eli has scanned four visitors, Nadia one
        if (AppRunner.store().first("memberships", m -> "5".equals(Store.str(m, "user_uid"))) == null) {
            // Adds user 5 as a team member of the event's exhibitor team. The guard above skips
            // this and the leads when the membership already exists, so the seed is not added
            // twice.
            JsonObject member = new JsonObject();
            member.addProperty("event_uid", HomeEntries.EVENT_ID);
            member.addProperty("user_uid", "5");
            member.addProperty("membershipable_id", "1");
            member.addProperty("company_name", "Paperleaf Press");
            member.addProperty("role", "team_member");
            AppRunner.store().add("memberships", member);
            // Seeds four scans by user 3 and one by user 5. VISITOR-1 is scanned by both, so the
            // all-leads count is one more than the number of distinct badges. Rates follow the
            // names the tests tap: Hot is stored as 3 and Warm as 2.
            lead("VISITOR-1", "3", 3);
            lead("ORGANIZER-2", "3", 1);
            lead("SPEAKER-4", "3", 2);
            lead("VISITOR-5", "3", 0);
            lead("VISITOR-1", "5", 1);
        }
    }

    @After
    public void backOnline() {
        // Every test ends online, so a test that fails while offline does not leave the next one
        // without a network.
        online(true);
    }

    @Test
    public void theExhibitorRoleDecidesWhatLeadScanningShows() throws Exception {
        View admin = leadsTab(ADMIN, "My Leads");
        // The admin sees all three lists.
        assertEquals(List.of("My Leads", "All Leads", "Pending"), tabNames(admin));

        // signed out, then a user on no exhibitor's team: no lead lists
        View none = leadsTab("visitor@adbookfair.test", null);
        // With nothing to wait for, this pause gives the tab time to build any lists before the
        // check that it shows none.
        AppRunner.waitFor(() -> false, 500);
        assertEquals(List.of(), tabNames(none));

        View member = leadsTab(MEMBER, "My Leads");
        // A team member has no All Leads list.
        assertEquals(List.of("My Leads", "Pending"), tabNames(member));
    }

    @Test
    public void myAndAllLeadsWithCountsAndSearch() throws Exception {
        View leads = leadsTab(ADMIN, "Vera Visitor");
        // Both counts are computed from the store, so leads that other tests leave behind keep the
        // expected numbers right. With only the seed, that is 4 for My Leads, 5 for All Leads and
        // "0" pending.
        int mine = AppRunner.store().where("leads", l -> "3".equals(Store.str(l, "scanned_by"))).size();
        int all = AppRunner.store().where("leads", l -> List.of("3", "5").contains(Store.str(l, "scanned_by"))).size();
        assertTrue(AppRunner.waitFor(() -> tabCounts(leads).equals(List.of(String.valueOf(mine), String.valueOf(all), "0")), 3000));
        assertTrue(texts(list(leads, "my")).containsAll(List.of("Vera Visitor", "Omar Organizer", "Sam Speaker", "Nadia Reader")));
        // In the all list, a lead scanned by another team member names its scanner.
        assertTrue(texts(list(leads, "all")).contains("Scanned by Nadia Reader"));

        ((EditText) leads.findViewById(R.id.searchBar)).setText("Sam");
        // the list is emptied, then filled with the search's page
        assertTrue(AppRunner.waitFor(() -> !texts(list(leads, "my")).contains("Vera Visitor")
                && texts(list(leads, "my")).contains("Sam Speaker") && "1".equals(tabCounts(leads).get(0)), 3000));
    }

    @Test
    public void filterByRatingGroupByCompanyAndScannerAndViewAGroup() throws Exception {
        View leads = leadsTab(ADMIN, "Vera Visitor");
        View mine = list(leads, "my");

        // Hot keeps only leads rated 3, so SPEAKER-4's lead, seeded at 2, drops out while
        // VISITOR-1's lead, seeded at 3, stays.
        filter(leads, "Hot");
        assertTrue(AppRunner.waitFor(() -> !texts(mine).contains("Sam Speaker"), 3000));
        assertTrue(texts(mine).contains("Vera Visitor"));
        // the rating's tag is shown, and removing it lists every rating again
        HomeEntries.tap(leads.findViewById(R.id.filtersContainer), "Hot");
        assertTrue(AppRunner.waitFor(() -> texts(mine).contains("Sam Speaker"), 3000));

        filter(leads, "Company");
        // Grouped by company, the list shows one header for each company, read through
        // groupTitles.
        assertTrue(AppRunner.waitFor(() -> groupTitles(mine).containsAll(List.of("City Library", "Inkwell Review", "Independent")), 3000));

        filter(leads, "Scanned by");
        // Grouped by scanner, My Leads holds a single group: the admin's own.
        assertTrue(texts(mine).toString(), AppRunner.waitFor(() -> groupTitles(mine).equals(List.of("Eli Exhibitor")), 3000));
        // "View all" on a group opens a screen titled with the group's name that lists every lead
        // in it.
        HomeEntries.tap(mine, "View all");
        Activity group = screens.open(home);
        assertEquals(ViewAllLeadsActivity.class, group.getClass());
        assertEquals("Eli Exhibitor", group.getTitle().toString());
        View all = group.getWindow().getDecorView();
        assertTrue(texts(all).toString(), AppRunner.waitFor(() -> texts(all).containsAll(
                List.of("Vera Visitor", "Omar Organizer", "Sam Speaker", "Nadia Reader")), 3000));
    }

    @Test
    public void scanABadgeButAnUnknownCodeIsRefused() throws Exception {
        View leads = leadsTab(ADMIN, "Vera Visitor");
        // The scan button belongs to the My Leads list's view.
        list(leads, "my").findViewById(R.id.scanBtn).performClick();
        Activity refused = scan("NOT-A-BADGE");
        // An unknown code only shows a toast, and the screen that follows the scanner finishes
        // instead of showing a profile.
        assertEquals("No lead has this code", ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());

        list(leads, "my").findViewById(R.id.scanBtn).performClick();
        Activity profile = scan("SPEAKER-4");
        assertEquals(LeadProfileActivity.class, profile.getClass());
        // A known badge opens the profile with the attendee's name, job title and company.
        assertTrue(AppRunner.waitFor(() -> texts(profile.getWindow().getDecorView()).containsAll(
                List.of("Sam Speaker", "Novelist", "Independent")), 3000));
    }

    @Test
    public void rateNoteAndSaveALead() throws Exception {
        View leads = leadsTab(MEMBER, "Vera Visitor");
        list(leads, "my").findViewById(R.id.scanBtn).performClick();
        Activity profile = scan("ORGANIZER-2");
        View root = profile.getWindow().getDecorView();
        assertTrue(AppRunner.waitFor(() -> texts(root).contains("Omar Organizer"), 3000));

        // A random UUID makes the notes unique, so the saved record can be found among leads left
        // by earlier tests.
        String notes = "Wants a catalogue " + UUID.randomUUID();
        HomeEntries.tap(root, "Warm");
        ((EditText) profile.findViewById(R.id.leadProfileNotes)).setText(notes);
        profile.findViewById(R.id.leadProfileSave).performClick();
        assertTrue(AppRunner.waitFor(profile::isFinishing, 3000));
        JsonObject saved = AppRunner.store().first("leads", l -> notes.equals(Store.str(l, "notes")));
        assertNotNull(saved);
        assertEquals("ORGANIZER-2", Store.str(saved, "code"));
        // The lead is stored under the member's id, 5, because the member scanned it.
        assertEquals("5", Store.str(saved, "scanned_by"));
        // Warm is stored as rate 2.
        assertEquals(2, Store.num(saved, "rate"));

        close(profile);
        // Back on the home, the list shows the newly saved lead.
        assertTrue(AppRunner.waitFor(() -> texts(list(leads, "my")).contains("Omar Organizer"), 3000));
    }

    @Test
    public void aLeadSavedOfflineIsSentOnceBackOnline() throws Exception {
        View leads = leadsTab(ADMIN, "Vera Visitor");
        String notes = "Offline " + UUID.randomUUID();
        // Saved while offline, the lead does not reach the store at first.
        Activity profile = scanOffline(leads, "SPEAKER-4", notes);
        close(profile);

        // Going back online notifies the network callbacks, WorkManager's among them, and the
        // store is then polled for up to five seconds for the sent lead.
        online(true);
        assertTrue(AppRunner.waitFor(() -> AppRunner.store().first("leads", l -> notes.equals(Store.str(l, "notes"))) != null, 5000));
        JsonObject sent = AppRunner.store().first("leads", l -> notes.equals(Store.str(l, "notes")));
        assertEquals("SPEAKER-4", Store.str(sent, "code"));
        assertEquals("3", Store.str(sent, "scanned_by"));
        // and it leaves the pending list
        View pending = pending(leads);
        // The pending list drops the code once the lead has been sent.
        assertTrue(AppRunner.waitFor(() -> !texts(pending).contains("SPEAKER-4"), 3000));
    }

    @Test
    public void pendingLeadsAreListedWithTheirCount() throws Exception {
        View leads = leadsTab(ADMIN, "Vera Visitor");
        Activity profile = scanOffline(leads, "VISITOR-5", "Pending " + UUID.randomUUID());
        close(profile);

        View pending = pending(leads);
        assertTrue(texts(pending).toString(), AppRunner.waitFor(() -> texts(pending).contains("VISITOR-5"), 3000));
        // The third tab, at index 2, is Pending, and its count covers the lead just saved offline.
        assertEquals("1", tabCounts(leads).get(2));
        HomeEntries.tap(pending, "VISITOR-5");
        Activity opened = screens.open(home);
        assertEquals(LeadProfileActivity.class, opened.getClass());
        // Opening a pending lead starts the profile with the pending flag set in its intent.
        assertTrue(opened.getIntent().getBooleanExtra(LeadProfileActivity.KEY_IS_PENDING_LEAD, false));
    }

    @Test
    public void changeASavedLead() throws Exception {
        View leads = leadsTab(MEMBER, "Vera Visitor");
        // The member's seeded lead on VISITOR-1, rated 1, is opened from the list instead of being
        // scanned.
        HomeEntries.tap(list(leads, "my"), "Vera Visitor");
        Activity profile = screens.open(home);
        View root = profile.getWindow().getDecorView();
        assertTrue(AppRunner.waitFor(() -> texts(root).contains("Librarian"), 3000));

        String notes = "Follow up in March " + UUID.randomUUID();
        HomeEntries.tap(root, "Hot");
        ((EditText) profile.findViewById(R.id.leadProfileNotes)).setText(notes);
        profile.findViewById(R.id.leadProfileSave).performClick();
        assertTrue(AppRunner.waitFor(profile::isFinishing, 3000));
        // Looked up by scanner and code, the pair that is unique in the seed for user 5. If saving
        // added a second record instead of changing this one, first would return the old record
        // and the notes check would fail.
        JsonObject changed = AppRunner.store().first("leads", l -> "5".equals(Store.str(l, "scanned_by")) && "VISITOR-1".equals(Store.str(l, "code")));
        assertEquals(notes, Store.str(changed, "notes"));
        assertEquals(3, Store.num(changed, "rate"));
    }

    @Test
    public void exportLeadsByEmailButAWrongAddressIsRefused() throws Exception {
        View leads = leadsTab(ADMIN, "Vera Visitor");
        leads.findViewById(R.id.exportBtn).performClick();
        Activity export = screens.open(home);
        assertEquals(SendingLeadsActivity.class, export.getClass());
        int mine = AppRunner.store().where("leads", l -> "3".equals(Store.str(l, "scanned_by"))).size();
        // Shows the admin's lead count on both sides, for example "4 / 4" with only the seeded
        // leads.
        assertEquals(mine + " / " + mine, ((TextView) export.findViewById(R.id.sendingLeadsCount)).getText().toString());

        EditText emails = export.findViewById(R.id.sendingLeadsEmails);
        ((EditText) export.findViewById(R.id.sendingLeadsSubject)).setText("Leads from the fair");
        // A single malformed address in the comma-separated list puts the required-field error on
        // the whole field and keeps the screen open.
        emails.setText("sales@paperleaf.example, not-an-address");
        export.findViewById(R.id.sendingLeadsSend).performClick();
        assertEquals(app.getString(R.string.field_required_msg), String.valueOf(emails.getError()));
        assertFalse(export.isFinishing());

        emails.setText("sales@paperleaf.example, eli@paperleaf.example");
        export.findViewById(R.id.sendingLeadsSend).performClick();
        assertTrue(AppRunner.waitFor(export::isFinishing, 3000));
        // The toast has one clause per address, joined by ", ".
        assertEquals(mine + " leads sent to sales@paperleaf.example, " + mine + " leads sent to eli@paperleaf.example",
                ShadowToast.getTextOfLatestToast());
    }

    /** A lead whose attendee goes by one name and has no photo is listed with that name's initial. */
    @Test
    public void aLeadWithAOneWordNameIsListedWithItsInitial() throws Exception {
        // a visitor like Vera, but with one name and no photo
        JsonObject attendee = AppRunner.store().find("attendees", "1").deepCopy();
        // One fresh id is written to id, attendee_id and user_id, so the copy does not collide
        // with the attendee it was cloned from.
        String id = AppRunner.store().newId();
        for (String field : List.of("id", "attendee_id", "user_id")) {
            attendee.addProperty(field, id);
        }
        attendee.addProperty("full_name", "Cher");
        attendee.addProperty("email", "cher@adbookfair.test");
        attendee.addProperty("username", "cher");
        attendee.addProperty("xtra_token", "VISITOR-CHER");
        // Both avatar URLs are emptied, so the row has no photo to show.
        attendee.getAsJsonObject("avatar").addProperty("large", "");
        attendee.getAsJsonObject("avatar").addProperty("small", "");
        AppRunner.store().add("attendees", attendee);
        lead("VISITOR-CHER", "3", 2);
        try {
            View leads = leadsTab(ADMIN, "Vera Visitor");
            View mine = list(leads, "my");
            assertTrue(texts(mine).toString(), AppRunner.waitFor(() -> texts(mine).contains("Cher"), 3000));
            ViewGroup rows = mine.findViewById(R.id.leadsRecyclerView);
            List<String> initials = new ArrayList<>();
            // Only rows that are laid out are children of the RecyclerView. The tall-screen
            // qualifier on the class keeps every row laid out.
            for (int i = 0; i < rows.getChildCount(); i++) {
                View row = rows.getChildAt(i);
                if (texts(row).contains("Cher")) {
                    assertTrue(row.findViewById(R.id.initalsImage).isShown());
                    initials.add(((TextView) row.findViewById(R.id.initialsName)).getText().toString());
                }
            }
            // Exactly one row matched, and its initial is "C".
            assertEquals(List.of("C"), initials);
        } finally {
            // The lead and the attendee are removed in finally, so they are missing from other
            // tests' counts and lists.
            AppRunner.store().removeWhere("leads", l -> "VISITOR-CHER".equals(Store.str(l, "code")));
            AppRunner.store().remove("attendees", id);
        }
    }

    // ---- the way there

    /** The user logs in, starts the app from its launcher and opens the Leads tab (waiting for the text, if any). */
    private View leadsTab(String email, String waitFor) throws Exception {
        // Clearing the user first signs out whoever was logged in, so logIn starts a fresh
        // session.
        app.clearLoggedInUser();
        assertTrue(AppRunner.logIn(email, "bookfair2026"));
        // Starting from the splash screen makes the app fetch the offered configuration. The wait
        // then makes sure the lead-scanning tab has arrived before the home is used.
        Activity splash = screens.start(SplashActivity.class);
        assertTrue(AppRunner.waitFor(() -> AppConfiguration.getInstance().existedInBottomTabs("lead_scanning"), 5000));
        home = screens.open(splash);
        assertEquals(HomeActivity.class, home.getClass());
        HomeEntries.tap(home.findViewById(R.id.bottom_navigation), TAB);
        View container = null;
        // Finds the Leads tab's fragment among the home's fragments. If there were several, the
        // last one found would win.
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (f instanceof LeadsFragmentContainer) {
                container = f.getView();
            }
        }
        assertNotNull("the leads tab", container);
        // A final copy that the wait's lambda can capture.
        View shown = container;
        if (waitFor != null) {
            assertTrue(texts(shown).toString(), AppRunner.waitFor(() -> texts(shown).contains(waitFor), 5000));
        }
        return container;
    }

    /** The list of the given type ("my", "all") in the leads tab. */
    private View list(View leads, String type) {
        // Looks through the tab's child fragments for a LeadsFragment whose KEY_LEAD_LIST_TYPE
        // argument matches. The AssertionError names the missing type, so a test fails with a
        // clear message.
        for (Fragment f : container(leads).getChildFragmentManager().getFragments()) {
            if (f instanceof LeadsFragment && type.equals(f.getArguments().getString("KEY_LEAD_LIST_TYPE"))) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type + " list");
    }

    private View pending(View leads) {
        // Same search as list, for the Pending tab's fragment.
        for (Fragment f : container(leads).getChildFragmentManager().getFragments()) {
            if (f instanceof PendingLeadsFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no pending list");
    }

    /**
     * Maps a tab view back to its fragment by identity, so only the fragment whose view leadsTab
     * returned on the current home matches.
     */
    private LeadsFragmentContainer container(View leads) {
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (f instanceof LeadsFragmentContainer && f.getView() == leads) {
                return (LeadsFragmentContainer) f;
            }
        }
        throw new AssertionError("no leads tab");
    }

    /** The headers of the groups the list shows. */
    private static List<String> groupTitles(View list) {
        // Rows without a leadGroupTitle view are skipped, so only group headers are collected.
        List<String> titles = new ArrayList<>();
        ViewGroup rows = list.findViewById(R.id.leadsRecyclerView);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.leadGroupTitle);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    private static List<String> tabNames(View leads) {
        return tabTexts(leads, R.id.tabName);
    }

    private static List<String> tabCounts(View leads) {
        return tabTexts(leads, R.id.tabCount);
    }

    /**
     * The TabLayout's first child holds one view per tab. If that child is missing, the list comes
     * back empty, which is what a user without lists sees. A tab without the requested view adds
     * null, which keeps positions aligned with tab order.
     */
    private static List<String> tabTexts(View leads, int id) {
        List<String> texts = new ArrayList<>();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) leads.findViewById(R.id.tabLayout)).getChildAt(0);
        for (int i = 0; tabs != null && i < tabs.getChildCount(); i++) {
            TextView text = tabs.getChildAt(i).findViewById(id);
            texts.add(text == null ? null : text.getText().toString());
        }
        return texts;
    }

    /** The filter sheet: the one choice ticked, then Apply. */
    private void filter(View leads, String choice) {
        // The pauses give the sheet time to show before it is read, and give the list time to
        // refresh after Apply. getLatestDialog picks the sheet that was just opened.
        leads.findViewById(R.id.filterIcon).performClick();
        AppRunner.waitFor(() -> false, 100);
        Dialog sheet = ShadowDialog.getLatestDialog();
        View root = sheet.getWindow().getDecorView();
        HomeEntries.tap(root, choice);
        root.findViewById(R.id.applyBtn).performClick();
        AppRunner.waitFor(() -> false, 100);
    }

    /** The scanner the user opened reads a badge; the screen that follows. */
    private Activity scan(String code) throws Exception {
        // The scanner is the screen that the scan button started from the home.
        Activity scanner = screens.open(home);
        assertEquals(LeadScannerActivity.class, scanner.getClass());
        ((QRCodeReaderView) scanner.findViewById(R.id.leadScannerView)).onCodeDecoded(code);
        Activity profile = screens.open(scanner);
        // A refused code finishes its screen, which ends this wait early; for a profile, the wait
        // just runs out after a second.
        AppRunner.waitFor(profile::isFinishing, 1000);
        return profile;
    }

    /** With no network, a badge scanned from the Pending tab, rated and saved with the notes. */
    private Activity scanOffline(View leads, String code, String notes) throws Exception {
        // Going offline before scanning keeps the saved lead on the device as pending.
        online(false);
        HomeEntries.tap(leads.findViewById(R.id.tabLayout), "Pending");
        View pending = pending(leads);
        (pending.findViewById(R.id.scanBtn).isShown() ? pending.findViewById(R.id.scanBtn) : pending.findViewById(R.id.scanLead)).performClick();
        Activity profile = scan(code);
        View root = profile.getWindow().getDecorView();
        // Offline, the profile is expected to show the scanned code.
        assertTrue(texts(root).toString(), texts(root).contains(code));
        // Rated Cold before saving.
        HomeEntries.tap(root, "Cold");
        ((EditText) profile.findViewById(R.id.leadProfileNotes)).setText(notes);
        profile.findViewById(R.id.leadProfileSave).performClick();
        assertTrue(AppRunner.waitFor(profile::isFinishing, 3000));
        return profile;
    }

    /** The network comes or goes, and the system tells those who listen for it (WorkManager among them). */
    private void online(boolean connected) {
        // Both the application's context and WorkManager's context are updated, so every
        // ConnectivityManager either of them reads reports the same state.
        List<Context> contexts = new ArrayList<>(List.of(app));
        try {
            // WorkManagerImpl.getInstance throws IllegalStateException when WorkManager has not
            // been initialised, and then only the application's context is updated.
            contexts.add(WorkManagerImpl.getInstance(app).getApplicationContext());
        } catch (IllegalStateException notStarted) {
            // WorkManager was never started
        }
        for (Context context : contexts) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Sets the active network to Wi-Fi, connected or disconnected to match the argument.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true,
                    connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
            // Offline, the capabilities stay empty, so INTERNET and VALIDATED are both absent.
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            if (connected) {
                shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            }
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
            // The callbacks are copied before the loop, so a callback that unregisters itself does
            // not disturb the iteration.
            for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
                // Calling onCapabilitiesChanged is what tells the listeners; setting the network
                // state alone does not call them.
                callback.onCapabilitiesChanged(cm.getActiveNetwork(), capabilities);
            }
        }
    }

    /**
     * Seeds a lead for the event with empty notes. rate uses the same numbers the rating names are
     * stored as.
     */
    private void lead(String code, String scannedBy, int rate) {
        JsonObject lead = new JsonObject();
        lead.addProperty("event_id", HomeEntries.EVENT_ID);
        lead.addProperty("code", code);
        lead.addProperty("scanned_by", scannedBy);
        lead.addProperty("rate", rate);
        lead.addProperty("notes", "");
        AppRunner.store().add("leads", lead);
    }

    /** The screen is gone; the home is in front again. */
    private void close(Activity screen) {
        // The screen is ended and the home brought back to the front, so the lists on the home can
        // be checked again.
        screens.end(screen);
        screens.comeBackTo(home);
    }
}
