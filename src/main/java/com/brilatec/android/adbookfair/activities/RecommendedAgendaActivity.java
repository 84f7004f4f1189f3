package com.brilatec.android.adbookfair.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.data.AgendaDay;
import com.brilatec.android.adbookfair.data.AgendaSession;
import com.brilatec.android.adbookfair.fragments.RecommendedAgendaSessionsFragment;
import com.brilatec.android.adbookfair.retrofitservices.GetAgendaDaysService;
import com.brilatec.android.adbookfair.retrofitservices.GetRecommendedSessionsService;
import com.brilatec.android.adbookfair.util.UserSession;
import com.google.gson.JsonElement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The sessions recommended to my attendee record (GetRecommendedSessionsService), one
 * RecommendedAgendaSessionsFragment page per agenda day (GetAgendaDaysService). The title is the
 * recommended agenda value's "title" (KEY_ITEM_VALUE_ID) when configured.
 */
public class RecommendedAgendaActivity extends TrackedActivity {

    private String eventId;
    private ViewPager viewPager;
    private final List<AgendaDay> days = new ArrayList<>();
    private final List<RecommendedAgendaSessionsFragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_tabs_pager);
        eventId = getIntent().getStringExtra(getString(R.string.event_id));
        setConfiguredTitle(getIntent().getStringExtra("KEY_ITEM_VALUE_ID"));
        viewPager = (ViewPager) findViewById(R.id.screen_pager);
        ((TabLayout) findViewById(R.id.screen_tabs)).setupWithViewPager(viewPager);

        final GetAgendaDaysService daysService = new GetAgendaDaysService(this, eventId, 1);
        if (UserSession.isCacheEnabled(this)) {
            showDays(daysService.getCachedResult());
        }
        daysService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean result) {
                if (result) {
                    showDays(daysService.getDaysResult());
                }
                loadRecommendedSessions();
            }
        });
        if (isNetworkAvailable()) {
            daysService.execute();
        } else {
            noInternetMessage();
        }
    }

    private void setConfiguredTitle(String valueId) {
        if (valueId == null || AppConfiguration.getInstance().getActiveConfiguration().getValues() == null) {
            return;
        }
        JsonElement value = AppConfiguration.getInstance().getActiveConfiguration().getValues().get(valueId);
        if (value != null && value.isJsonObject() && value.getAsJsonObject().has("title")) {
            setTitle(value.getAsJsonObject().get("title").getAsString());
        }
    }

    private void showDays(ArrayList<AgendaDay> agendaDays) {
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
                    viewPager.setCurrentItem(pageNumber);
                }
            });
            fragments.add(fragment);
        }
        final SimpleDateFormat dayFormat = new SimpleDateFormat("EEE d MMM", Locale.getDefault());
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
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
                ArrayList<AgendaSession> sessions = result ? service.getSessions() : service.getCachedResult();
                if (sessions != null) {
                    showSessions(sessions);
                }
            }
        });
        service.execute();
    }

    private void showSessions(ArrayList<AgendaSession> sessions) {
        for (int i = 0; i < days.size(); i++) {
            ArrayList<AgendaSession> daySessions = new ArrayList<>();
            for (AgendaSession session : sessions) {
                if (days.get(i).getId().equals(session.getAgenda_day_id())) {
                    daySessions.add(session);
                }
            }
            fragments.get(i).setSessions(daySessions);
        }
    }
}
