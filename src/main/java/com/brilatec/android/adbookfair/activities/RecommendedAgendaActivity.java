/*
 * Builds one tab per agenda day, then fetches the attendee's recommended sessions. Each tab gets
 * the sessions whose agenda_day_id matches its day's id. showSessions walks the days and fragments
 * lists, so the recommendations are requested from the days callback, whether that call succeeded
 * or not. When caching is on, cached days fill the tabs at once, and showDays then ignores the
 * live days because it builds tabs only once. selectedTags is shared by the attendee load, the
 * interests dialog and the save request, which sends it as the agenda tag group.
 */
package com.brilatec.android.adbookfair.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.adapter.RecommendedAgendaTagsAdapter;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.data.AgendaDay;
import com.brilatec.android.adbookfair.data.AgendaSession;
import com.brilatec.android.adbookfair.data.AttendeeTag;
import com.brilatec.android.adbookfair.data.RecommendedAgendaSection;
import com.brilatec.android.adbookfair.data.Tag;
import com.brilatec.android.adbookfair.data.TagGroupName;
import com.brilatec.android.adbookfair.fragments.RecommendedAgendaSessionsFragment;
import com.brilatec.android.adbookfair.retrofitservices.GetAgendaDaysService;
import com.brilatec.android.adbookfair.retrofitservices.GetAttendeesServiceV2;
import com.brilatec.android.adbookfair.retrofitservices.GetRecommendedSessionsService;
import com.brilatec.android.adbookfair.retrofitservices.UpdateAttendeeTagsService;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.widget.TagView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The sessions recommended to my attendee record (GetRecommendedSessionsService), one
 * RecommendedAgendaSessionsFragment page per agenda day (GetAgendaDaysService). The title is the
 * recommended agenda value's "title" (KEY_ITEM_VALUE_ID) when configured. When the value has tag
 * "sections", the interests item lets the user pick tags (RecommendedAgendaTagsAdapter), saves them
 * as the attendee's agenda tags (UpdateAttendeeTagsService) and reloads the recommended sessions.
 */
public class RecommendedAgendaActivity extends TrackedActivity {

    private String eventId;
    private ViewPager viewPager;
    /**
     * Days in tab order: index i matches fragments.get(i), and showDays fills both lists only
     * once.
     */
    private final List<AgendaDay> days = new ArrayList<>();
    private final List<RecommendedAgendaSessionsFragment> fragments = new ArrayList<>();
    /**
     * Parsed from the configured value; while it is null, no interests item is added to the menu.
     */
    private List<RecommendedAgendaSection> sections;
    /**
     * Ids of ticked agenda tags. The dialog edits this list directly, so ticks change it at once,
     * even when the dialog is then cancelled.
     */
    private final ArrayList<String> selectedTags = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_tabs_pager);
        eventId = getIntent().getStringExtra(getString(R.string.event_id));
        // Sets sections, which onCreateOptionsMenu checks when it adds the interests item.
        setConfiguredTitle(getIntent().getStringExtra("KEY_ITEM_VALUE_ID"));
        viewPager = (ViewPager) findViewById(R.id.screen_pager);
        ((TabLayout) findViewById(R.id.screen_tabs)).setupWithViewPager(viewPager);

        final GetAgendaDaysService daysService = new GetAgendaDaysService(this, eventId, 1);
        if (UserSession.isCacheEnabled(this)) {
            // Cached days show before the network call; if they fill the tabs, the guard in
            // showDays drops the live result.
            showDays(daysService.getCachedResult());
        }
        daysService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean result) {
                if (result) {
                    showDays(daysService.getDaysResult());
                }
                // Runs even when the days request fails, so cached days still get recommendations;
                // with no days, showSessions has nothing to fill.
                loadRecommendedSessions();
            }
        });
        if (isNetworkAvailable()) {
            // Offline, no days, tags or recommendations are requested; only cached days can
            // appear.
            daysService.execute();
            // Runs alongside the days request; the dialog can open before it returns and then
            // starts with no ticks.
            loadSelectedTags();
        } else {
            noInternetMessage();
        }
    }

    private void setConfiguredTitle(String valueId) {
        // A missing value id or no configured values leaves the default title and sections null.
        if (valueId == null || AppConfiguration.getInstance().getActiveConfiguration().getValues() == null) {
            return;
        }
        JsonElement value = AppConfiguration.getInstance().getActiveConfiguration().getValues().get(valueId);
        if (value != null && value.isJsonObject() && value.getAsJsonObject().has("title")) {
            setTitle(value.getAsJsonObject().get("title").getAsString());
        }
        if (value != null && value.isJsonObject() && value.getAsJsonObject().has("sections")) {
            // Gson needs the TypeToken to keep the list's element type.
            sections = new Gson().fromJson(value.getAsJsonObject().get("sections"),
                    new TypeToken<List<RecommendedAgendaSection>>() {
                    }.getType());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (sections != null) {
            menu.add(R.string.interests).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Each call builds a new tag list from sections and selectedTags and shows it in a dialog; the
     * item itself is not inspected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        RecyclerView tagsList = new RecyclerView(this);
        tagsList.setLayoutManager(new LinearLayoutManager(this));
        RecommendedAgendaTagsAdapter adapter = new RecommendedAgendaTagsAdapter(this, sections, selectedTags);
        adapter.setOnTagSelectListener(new TagView.OnTagSelectListener() {
            @Override
            public void onTagSelected(Tag tag, int position, boolean selected) {
                if (selected) {
                    selectedTags.add(tag.getId());
                } else {
                    // remove takes the id as an Object and drops its first occurrence, not an
                    // index.
                    selectedTags.remove(tag.getId());
                }
            }
        });
        tagsList.setAdapter(adapter);
        new AlertDialog.Builder(this).setView(tagsList)
                .setPositiveButton(R.string.save_changes, (dialog, which) -> saveTags())
                .setNegativeButton(R.string.cancel, null).show();
        return true;
    }

    /** The attendee's current agenda interests start ticked, so the Interests dialog shows them and saving keeps them. */
    private void loadSelectedTags() {
        final GetAttendeesServiceV2 attendeeService = new GetAttendeesServiceV2(this, eventId,
                UserSession.getUserLoggedAttendeeId(this, eventId));
        attendeeService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean result) {
                // A failed call, no attendee or no tags leaves selectedTags as it was.
                if (result && attendeeService.getAttendeeResult() != null && attendeeService.getAttendeeResult().getAttendee_tags() != null) {
                    // Clearing before refilling replaces any ticks made before the attendee data
                    // arrived.
                    selectedTags.clear();
                    for (AttendeeTag tag : attendeeService.getAttendeeResult().getAttendee_tags()) {
                        selectedTags.add(tag.getId());
                    }
                }
            }
        });
        attendeeService.execute();
    }

    private void saveTags() {
        UpdateAttendeeTagsService service = new UpdateAttendeeTagsService(this,
                UserSession.getUserLoggedAttendeeId(this, eventId), selectedTags, TagGroupName.AGENDA.getValue());
        service.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean result) {
                if (result) {
                    // Recommendations depend on the saved tags, so they are fetched again only
                    // after a successful save.
                    loadRecommendedSessions();
                }
            }
        });
        service.execute();
    }

    private void showDays(ArrayList<AgendaDay> agendaDays) {
        // Ignores null or empty input, and any call once tabs exist, so cache and live results
        // never add days twice.
        if (agendaDays == null || agendaDays.isEmpty() || !fragments.isEmpty()) {
            return;
        }
        days.addAll(agendaDays);
        for (int i = 0; i < days.size(); i++) {
            RecommendedAgendaSessionsFragment fragment = RecommendedAgendaSessionsFragment.newInstance(i, eventId,
                    days.get(i).getId(), i, i == days.size() - 1);
            fragment.setOnGoToNextPageClickListener(new RecommendedAgendaSessionsFragment.OnGoToNextPageClickListener() {
                @Override
                public void onGoToNextPageClickListener(int pageNumber) {
                    // The fragment chooses the target page; the pager only switches to it.
                    viewPager.setCurrentItem(pageNumber);
                }
            });
            fragments.add(fragment);
        }
        // Tab titles follow the pattern weekday, day of month, month in the device locale; a day
        // with no date gets an empty title.
        final SimpleDateFormat dayFormat = new SimpleDateFormat("EEE d MMM", Locale.getDefault());
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the prebuilt fragments, so the listeners set above stay attached.
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return days.get(position).getDate() != null ? dayFormat.format(days.get(position).getDate()) : "";
            }
        });
    }

    private void loadRecommendedSessions() {
        final GetRecommendedSessionsService service = new GetRecommendedSessionsService(this,
                UserSession.getUserLoggedAttendeeId(this, eventId));
        service.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean result) {
                // On failure the cached recommendations are shown instead; if both are null, the
                // tabs keep what they have.
                ArrayList<AgendaSession> sessions = result ? service.getSessions() : service.getCachedResult();
                if (sessions != null) {
                    showSessions(sessions);
                }
            }
        });
        service.execute();
    }

    private void showSessions(ArrayList<AgendaSession> sessions) {
        // Each day gets a fresh list, even an empty one, so old sessions are replaced. For days A
        // and B and sessions on A, A and C, tab A gets two, tab B gets none, and the session on C
        // appears nowhere.
        for (int i = 0; i < days.size(); i++) {
            ArrayList<AgendaSession> daySessions = new ArrayList<>();
            for (AgendaSession session : sessions) {
                if (days.get(i).getId().equals(session.getAgenda_day_id())) {
                    daySessions.add(session);
                }
            }
            // Relies on fragments and days having the same length, which showDays sets up; with no
            // days shown, both are empty and the loop does nothing.
            fragments.get(i).setSessions(daySessions);
        }
    }
}
