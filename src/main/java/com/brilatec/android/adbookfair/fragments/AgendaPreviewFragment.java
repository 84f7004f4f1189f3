/*
 * Shows a short agenda preview for one event: up to three sessions of the current day in the
 * event's timezone, each with its time, hall, live badge and bookmark toggle. onCreateView
 * restores the event id, timezone and card item, builds the views and starts the fetches. When
 * days arrive (cache first, then network), updateAgenda picks today's day index, getDaysessions
 * loads that day's sessions, and setAgendaData renders them after filtering by live status.
 * Bookmark taps go through the bookmark services, update the Realm copy and publish an
 * AgendaBookmarkEvent. Guests are sent to a login dialog instead, and their pending bookmark is
 * replayed in onGuestLoggedInDone. agendaDays, sessions and returnedIndexDate are shared by all
 * these steps, and timezone must be set before any days arrive because the day selection parses
 * it.
 */
package com.brilatec.android.adbookfair.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.AgendaActivity;
import com.brilatec.android.adbookfair.activities.AgendaTracksActivity;
import com.brilatec.android.adbookfair.activities.HomeActivity;
import com.brilatec.android.adbookfair.activities.RecommendedAgendaActivity;
import com.brilatec.android.adbookfair.activities.SessionDetailsTabActivity;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.ConfigurationObject;
import com.brilatec.android.adbookfair.configurations.entities.BaseMenuItem;
import com.brilatec.android.adbookfair.configurations.entities.BottomTabItem;
import com.brilatec.android.adbookfair.data.AgendaDay;
import com.brilatec.android.adbookfair.data.AgendaSession;
import com.brilatec.android.adbookfair.data.BookmarkType;
import com.brilatec.android.adbookfair.data.DeletedType;
import com.brilatec.android.adbookfair.data.RealmString;
import com.brilatec.android.adbookfair.data.User;
import com.brilatec.android.adbookfair.retrofitservices.BookmarksService;
import com.brilatec.android.adbookfair.retrofitservices.DeleteBookmarkService;
import com.brilatec.android.adbookfair.retrofitservices.DeleteFromRealmById;
import com.brilatec.android.adbookfair.retrofitservices.GetAgendaDaysService;
import com.brilatec.android.adbookfair.retrofitservices.GetAgendaTracksService;
import com.brilatec.android.adbookfair.retrofitservices.GetDaySessionsService;
import com.brilatec.android.adbookfair.rxbus.AgendaBookmarkEvent;
import com.brilatec.android.adbookfair.rxbus.RxBus;
import com.brilatec.android.adbookfair.userstatus.BrilatecUser;
import com.brilatec.android.adbookfair.userstatus.Guest;
import com.brilatec.android.adbookfair.userstatus.GuestAction;
import com.brilatec.android.adbookfair.userstatus.GuestActionsType;
import com.brilatec.android.adbookfair.userstatus.GuestLoginObserver;
import com.brilatec.android.adbookfair.userstatus.GuestManager;
import com.brilatec.android.adbookfair.userstatus.OnGuestLoggedIn;
import com.brilatec.android.adbookfair.userstatus.UserStatus;
import com.brilatec.android.adbookfair.util.DateUtils;
import com.brilatec.android.adbookfair.util.MixpanelUtil;
import com.brilatec.android.adbookfair.util.TrackingUtils;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.google.gson.JsonObject;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * Fragment that registers itself as a guest-login observer while its view exists, so it can
 * refresh and finish a bookmark a guest started before logging in.
 */
public class AgendaPreviewFragment extends TrackedFragment implements OnGuestLoggedIn {

    /**
     * Request code used when a preview row opens the session details screen through the host
     * activity.
     */
    public static final int REQUEST_DETAILS = 2;
    protected TextView fullAgendabtn;

    protected TextView agendaTitle;
    protected TextView agendaemptyTxt;
    protected TextView agendaiconTxt;
    LinearLayout agendaComp;
    View agendamsgLayout;
    RelativeLayout openAgenda;
    Typeface newFont;
    ProgressBar agendaProgressBar;

    protected Activity activity;
    protected ConfigurationObject configurationObject;
    protected BaseMenuItem cardItem;
    protected String eventId;
    protected String timezone;
    /**
     * Index into agendaDays of the day being previewed. It is never reset, so when no day matches
     * today it keeps its previous value, starting from 0 (the first day).
     */
    int returnedIndexDate = 0;
    /**
     * Sessions of the previewed day, from cache or network. Null means nothing has loaded yet, and
     * several callbacks show an error message only in that case.
     */
    ArrayList<AgendaSession> sessions;
    /**
     * Event days, from cache or network. Null means nothing has loaded yet, which is the only case
     * where a failed fetch shows the problem message.
     */
    ArrayList<AgendaDay> agendaDays;
    /**
     * A User instance may bookmark directly, and anything else gets the guest login dialog. It is
     * re-read after a guest logs in.
     */
    BrilatecUser brilatecUser;
    protected TextView recommendedAgenda;
    /**
     * Taken from the card's config only when present and non-empty, otherwise null. It is passed
     * to the recommended agenda screen.
     */
    private String recommendedAgendaValueId;
    /**
     * When non-empty, the full-agenda actions open the tracks view instead of the plain agenda.
     */
    private String agendaTracksValueId;


    /**
     * Builds the preview and starts loading. cardItem must come from saved state or arguments,
     * because its value id is used to look up the card config below.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.agenda_preview, container, false);
        configurationObject = AppConfiguration.getInstance().getActiveConfiguration();

        activity = getActivity();
        newFont = Typeface.createFromAsset(activity.getAssets(), "Brilatec-Icons.ttf");

        Bundle b = getArguments();

        // Saved state is read before arguments, so a recreated fragment keeps the event it last
        // showed.
        if (savedInstanceState != null) {
            eventId = savedInstanceState.getString(getString(R.string.event_id));
            timezone = savedInstanceState.getString("timezone");

            cardItem = Parcels.unwrap(savedInstanceState.getParcelable("KEY_ITEM_MENU"));
        } else if (b != null) {
            eventId = b.getString(activity.getString(R.string.event_id));
            timezone = b.getString("timezone");
            cardItem = Parcels.unwrap(b.getParcelable("KEY_ITEM_MENU"));

        }

        // Views are bound before the fetches start, because getAgendadays can render cached days
        // synchronously and touch these views.
        initView(view);


        // The tracks fetch has no callback here. The days fetch drives the whole preview and needs
        // timezone to be set already.
        getAgendatracks();
        getAgendadays();
        // These deletes run after getAgendadays, so any cached days it read above are read before
        // them.
        new DeleteFromRealmById(getActivity()).deleteObjectFromRealm(eventId, DeletedType.AGENDADAYS);
        new DeleteFromRealmById(getActivity()).deleteObjectFromRealm(eventId, DeletedType.AGENDATRACKS);
        new DeleteFromRealmById(getActivity()).deleteObjectFromRealm(eventId, DeletedType.AGENDASESSIONS);
        brilatecUser = UserStatus.getInstance(getActivity()).getUserType();

        // Only guests register as observers. onDestroyView removes the fragment either way.
        if (brilatecUser instanceof Guest) {
            GuestLoginObserver.getInstance().add(this);
        }

        // The card's own config block, keyed by the card's value id. When it is absent, the
        // recommended button and both value ids are left untouched.
        JsonObject configs = configurationObject.getValues().getAsJsonObject(cardItem.getValueId());
        if (configs != null) {
            if (configs.get("show_recommended").getAsBoolean()) {
                recommendedAgenda.setVisibility(View.VISIBLE);
            }

            // Each id is stored only when the key exists and holds a non-empty string, so an empty
            // config value leaves the field null.
            if (configs != null && configs.get("recommended_agenda_value_id") != null && UtilFunctions.stringIsNotEmpty(configs.get("recommended_agenda_value_id").getAsString())) {
                recommendedAgendaValueId = configs.get("recommended_agenda_value_id").getAsString();
            }

            if (configs != null && configs.get("agenda_tracks_value_id") != null && UtilFunctions.stringIsNotEmpty(configs.get("agenda_tracks_value_id").getAsString())) {
                agendaTracksValueId = configs.get("agenda_tracks_value_id").getAsString();
            }

        }

        return view;
    }

    /**
     * Writes the same three keys onCreateView reads back. cardItem is wrapped with Parceler so it
     * can go into the Bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(getString(R.string.event_id), eventId);
        outState.putString("timezone", timezone);

        outState.putParcelable("KEY_ITEM_MENU", Parcels.wrap(cardItem));
        super.onSaveInstanceState(outState);

    }


    /**
     * Binds the views, tints the spinner and wires the click actions. It must run after activity
     * is set, because the tint and analytics use it.
     */
    void initView(View v) {

        agendaProgressBar = (ProgressBar) v.findViewById(R.id.agenda_progressbar);
        // On API 19 and later, a LightingColorFilter with multiplier 0xFF000000 zeroes the RGB
        // channels and adds theme1, so the spinner is drawn in solid theme1. Older versions
        // multiply the drawable by theme1 instead.
        if (Build.VERSION.SDK_INT >= 19) {
            agendaProgressBar.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(0xFF000000, activity.getResources().getColor(R.color.theme1)));

        } else {
            agendaProgressBar.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(R.color.theme1), PorterDuff.Mode.MULTIPLY);
        }
        agendaTitle = (TextView) v.findViewById(R.id.agenda_label);
        agendaemptyTxt = (TextView) v.findViewById(R.id.agenda_Text);
        agendamsgLayout = v.findViewById(R.id.agenda_msg_layout);
        agendaiconTxt = (TextView) v.findViewById(R.id.agenda_icon);
        agendaComp = (LinearLayout) v.findViewById(R.id.agenda_component);
        openAgenda = (RelativeLayout) v.findViewById(R.id.open_agenda);
        fullAgendabtn = (TextView) v.findViewById(R.id.full_layout);
        recommendedAgenda = (TextView) v.findViewById(R.id.recommended_layout);
        fullAgendabtn.setVisibility(View.VISIBLE);

        // The message layout is shown only for errors or no connection. Tapping it retries the day
        // fetch, which can chain into a fresh sessions fetch.
        agendamsgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAgendadays();
            }
        });

        // The title and the full-agenda button log the same analytics event and differ only in
        // "Opened From". Analytics errors are swallowed, so navigation always follows.
        agendaTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MixpanelUtil mixpanelUtil = new MixpanelUtil(activity);
                    JSONObject properties = new JSONObject();
                    properties.put("Event ID", eventId);
                    properties.put("Opened From", "Agenda Preview Title");
                    properties.put("Recommended", false);
                    mixpanelUtil.trackEvent("Agenda View", properties);

                } catch (Exception ex) {

                }
                openAgendaActivity();

            }
        });

        fullAgendabtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MixpanelUtil mixpanelUtil = new MixpanelUtil(activity);
                    JSONObject properties = new JSONObject();
                    properties.put("Event ID", eventId);
                    properties.put("Opened From", "Agenda Preview Action");
                    properties.put("Recommended", false);
                    mixpanelUtil.trackEvent("Agenda View", properties);

                } catch (Exception ex) {

                }

                openAgendaActivity();
            }
        });

        // Logged with Recommended set to true. It opens the recommended screen rather than the
        // full agenda.
        recommendedAgenda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MixpanelUtil mixpanelUtil = new MixpanelUtil(activity);
                    JSONObject properties = new JSONObject();
                    properties.put("Event ID", eventId);
                    properties.put("Opened From", "Agenda Preview Action");
                    properties.put("Recommended", true);
                    mixpanelUtil.trackEvent("Agenda View", properties);

                } catch (Exception ex) {

                }
                openRecommendedAgendaActivity();

            }
        });

        // The string passed here is ignored; setTitle shows the card's name when a card item
        // exists.
        setTitle(getString(R.string.agenda));
    }

    /**
     * Chooses the full-agenda destination. A non-empty tracks value id selects the tracks view,
     * otherwise the plain agenda is used. If a bottom tab of that type is configured, the host
     * (which must be a HomeActivity) switches to it; otherwise the screen is started for result
     * from the host activity.
     */
    protected void openAgendaActivity() {

        if (UtilFunctions.stringIsNotEmpty(agendaTracksValueId)) {
            if (isAgendaTracksTabExists()) {
                ((HomeActivity) getActivity()).switchToTab(((HomeActivity) getActivity()).getAgendaTracksTabIndex());
            } else {
                Intent intent;
                intent = new Intent(getActivity(), AgendaTracksActivity.class);
                intent.putExtra(getString(R.string.event_id), eventId);
                // The tracks screen gets the timezone only when it is non-empty. The plain agenda
                // branch below always passes it.
                if (UtilFunctions.stringIsNotEmpty(timezone)) {
                    intent.putExtra("timezone", timezone);
                }
                intent.putExtra("KEY_ITEM_VALUE_ID", agendaTracksValueId);
                getActivity().startActivityForResult(intent, 44403);
                activity.overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        } else {
            if (isAgendaTabExists()) {
                ((HomeActivity) getActivity()).switchToTab(((HomeActivity) getActivity()).getAgendaTabIndex());
            } else {
                Intent intent;
                intent = new Intent(getActivity(), AgendaActivity.class);
                intent.putExtra(getString(R.string.event_id), eventId);
                intent.putExtra("timezone", timezone);
                getActivity().startActivityForResult(intent, 44403);
                activity.overridePendingTransition(R.anim.open_next, R.anim.close_main);
            }
        }
    }

    /**
     * True as soon as any configured bottom tab has type "agenda", ignoring case. For example,
     * tabs of type "home" and "Agenda" give true, while a lone "agenda_tracks" gives false here.
     */
    private boolean isAgendaTabExists() {
        BottomTabItem[] bottomTabItem = configurationObject.getBottomTabs();
        boolean isAgendaExists = false;
        for (BottomTabItem bottomTabItem1 : bottomTabItem) {
            if (bottomTabItem1.getType().equalsIgnoreCase("agenda")) {
                isAgendaExists = true;
                break;
            }
        }
        return isAgendaExists;
    }

    /**
     * Same scan as isAgendaTabExists but for type "agenda_tracks", ignoring case.
     */
    private boolean isAgendaTracksTabExists() {
        BottomTabItem[] bottomTabItem = configurationObject.getBottomTabs();
        boolean isAgendaTracksExists = false;
        for (BottomTabItem bottomTabItem1 : bottomTabItem) {
            if (bottomTabItem1.getType().equalsIgnoreCase("agenda_tracks")) {
                isAgendaTracksExists = true;
                break;
            }
        }
        return isAgendaTracksExists;
    }

    /**
     * Started from the fragment with startActivity, so no result comes back.
     * recommendedAgendaValueId may be null when the config lacks it.
     */
    protected void openRecommendedAgendaActivity() {
        Intent intent;
        intent = new Intent(getActivity(), RecommendedAgendaActivity.class);
        intent.putExtra(getString(R.string.event_id), eventId);
        intent.putExtra("timezone", timezone);
        intent.putExtra("KEY_ITEM_VALUE_ID", recommendedAgendaValueId);
        startActivity(intent);
        activity.overridePendingTransition(R.anim.open_next, R.anim.close_main);
    }

    /**
     * Runs only when the network is available, and caches its result when caching is on. No
     * callback is set, so nothing in this fragment reads the result.
     */
    protected void getAgendatracks() {

        final GetAgendaTracksService tracksTask = new GetAgendaTracksService(activity, eventId, 1);
        if (UserSession.isCacheEnabled(activity)) {
            tracksTask.setAddToCache(true);
        }

        if (isNetworkAvailable()) {
            tracksTask.execute();
        }


    }

    /**
     * Loads the event days in two passes. Cached days render at once when caching is on, and the
     * network result renders again when it arrives. An empty cached list is not null, so a later
     * network failure shows no error.
     */
    protected void getAgendadays() {
        if (!isAdded()) {
            return;
        }
        final GetAgendaDaysService daysService = new GetAgendaDaysService(activity, eventId, 1);
        if (UserSession.isCacheEnabled(activity)) {
            daysService.setAddToCache(true);
            agendaDays = daysService.getCachedResult();
            if (agendaDays != null && agendaDays.size() > 0) {
                updateAgenda();
            }
        }
        daysService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean status) {
                // The callback can fire after the fragment is detached. In that case it does
                // nothing, to avoid touching views or resources.
                if (!isAdded()) {
                    return;
                }
                if (status) {
                    agendaDays = daysService.getDaysResult();
                    if (agendaDays != null && agendaDays.size() > 0) {
                        updateAgenda();
                    }
                } else {
                    // The problem message is shown only when no days were ever loaded, so a
                    // failure after a cache hit keeps the cached preview.
                    if (agendaDays == null) {
                        agendaLineProblemMsg();
                    }
                }
            }
        });
        // Offline, the callback never runs. Without cached days the preview stays as it was, with
        // no message.
        if (isNetworkAvailable()) {
            daysService.execute();
        }

    }

    /**
     * Single entry point for re-rendering once agendaDays is filled. It re-selects today's day and
     * reloads its sessions.
     */
    public void updateAgenda() {

        getCurrentDate();
    }

    /**
     * Finds today's day in the event's timezone. It formats now in UTC, then parses that text with
     * Date(String) in the device's zone, so the Date's wall-clock fields read as UTC. It then
     * shifts the result by the "+HH:mm" or "-HH:mm" offset. For example, 22:30 UTC with "+03:00"
     * gives 01:30 the next day, so the next day's entry is chosen.
     */
    private void getCurrentDate() {
        Date d = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date dateInUTC = new Date(df.format(d));

        // Shift the UTC time by the event's "+HH:mm" / "-HH:mm" offset
        String[] values = timezone.split(":");
        // substring(1) drops the sign, so "-05:30" gives hour 5 and minute 30. A timezone without
        // a ':' has no values[1].
        int hour = Integer.parseInt(values[0].substring(1));
        int minute = Integer.parseInt(values[1]);
        if (timezone.charAt(0) == '-') {
            dateInUTC.setTime(dateInUTC.getTime() - (hour * 60 * 60 * 1000 + minute * 60 * 1000));
        } else if (timezone.charAt(0) == '+') {
            dateInUTC.setTime(dateInUTC.getTime() + (hour * 60 * 60 * 1000 + minute * 60 * 1000));
        }

        if (!isAdded()) {
            return;
        }

        // The first day whose date falls on the same day as the shifted time wins. When none
        // match, the earlier index is kept.
        if (agendaDays != null && agendaDays.size() > 0) {
            for (int i = 0; i < agendaDays.size(); i++) {
                if (DateUtils.isSameDay(agendaDays.get(i).getDate(), dateInUTC)) {
                    returnedIndexDate = i;
                    break;
                }
            }
        }
        getDaysessions(returnedIndexDate);
    }

    /**
     * Loads sessions for agendaDays[index], so index must be valid for that list. The spinner is
     * shown and the message hidden first. Cached sessions render right away when caching is on,
     * and the network result replaces them when it arrives.
     */
    protected void getDaysessions(int index) {
        if (!isAdded()) {
            return;
        }
        agendaProgressBar.setVisibility(View.VISIBLE);
        agendamsgLayout.setVisibility(View.GONE);

        final GetDaySessionsService sessionsService = new GetDaySessionsService(getActivity(), eventId, agendaDays.get(index).getId(), 1);
        if (UserSession.isCacheEnabled(activity)) {
            sessionsService.setAddToCache(true);
            sessions = sessionsService.getCachedResult();
            if (sessions.size() > 0) {
                setAgendaData();
            }
        }
        sessionsService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean status) {
                if (!isAdded()) {
                    return;
                }
                // The spinner is hidden on both success and failure, but only while the fragment
                // is still attached.
                agendaProgressBar.setVisibility(View.GONE);
                if (status) {
                    sessions = sessionsService.getSessionResult();
                    if (sessions != null && sessions.size() > 0) {
                        setAgendaData();
                    }
                } else {
                    // Like the days fetch, the error is shown only when no sessions were loaded
                    // from cache.
                    if (sessions == null) {
                        agendaLineProblemMsg();
                    }

                }

            }
        });

        if (isNetworkAvailable()) {
            sessionsService.execute();
        } else {
            if (sessions == null) {
                agendaNoInternetMsg();
            }
            agendaProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the preview rows from the filtered session list, capped at three rows. For example,
     * five filtered sessions give three rows, and the third row's separator is hidden. Each read
     * of a session is guarded by isValid, so a session that is no longer valid still gets a row,
     * but the row keeps the layout's default texts.
     */
    private void setAgendaData() {

        agendaComp.removeAllViews();
        fullAgendabtn.setVisibility(View.VISIBLE);
        List<AgendaSession> updatedSessions = new ArrayList<>();
        updatedSessions.addAll(updateSessionsListAccordingToIsLive());
        int count = updatedSessions.size();
        if (count > 3) {
            count = 3;
        }

        for (int i = 0; i < count; i++) {

            final AgendaSession session = updatedSessions.get(i);
            String startTime = "";
            if (session.isValid()) {
                startTime = session.getStartTimeFormatted();
            }

            // Inflated without a parent. agendaComp.addView attaches it at the end of the loop.
            View session_list_item = LayoutInflater.from(getContext()).inflate(R.layout.agenda_preview_component, null);


            TextView name = (TextView) session_list_item.findViewById(R.id.agenda_title);
            TextView time = (TextView) session_list_item.findViewById(R.id.time);
            TextView iconTime = (TextView) session_list_item.findViewById(R.id.icon_time);
            TextView hall = (TextView) session_list_item.findViewById(R.id.hall);
            TextView iconHall = (TextView) session_list_item.findViewById(R.id.icon_hall);
            final ProgressBar bookMarkProgressBar = (ProgressBar) session_list_item.findViewById(R.id.bookmark_progressBar);

            if (Build.VERSION.SDK_INT >= 19) {
                bookMarkProgressBar.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(0xFF000000, activity.getResources().getColor(R.color.gray)));
            } else {
                bookMarkProgressBar.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(R.color.gray), PorterDuff.Mode.MULTIPLY);
            }
            final TextView addBookmarkImageView = (TextView) session_list_item.findViewById(R.id.add_to_my_agenda_icon);
            addBookmarkImageView.setTypeface(newFont);
            LinearLayout liveLayout = (LinearLayout) session_list_item.findViewById(R.id.live);

            if (session.isValid()) {
                if (session.isBookmarked()) {
                    addBookmarkImageView.setText(getResources().getString(R.string.ic_bookmark_success));
                    addBookmarkImageView.setTextColor(getResources().getColor(R.color.brilatec_color));
                } else {
                    addBookmarkImageView.setText(getResources().getString(R.string.ic_bookmark_add));
                    addBookmarkImageView.setTextColor(getResources().getColor(R.color.gray));
                }
            }
            // Only the last rendered row hides its separator, so the list has no trailing divider.
            if (i == count - 1) {
                session_list_item.findViewById(R.id.agenda_session_item_separator).setVisibility(View.GONE);

            }

            if (session.isValid()) {
                if (session.isSessionLive()) {
                    liveLayout.setVisibility(View.VISIBLE);
                } else {
                    liveLayout.setVisibility(View.GONE);
                }
            }

            iconHall.setTypeface(newFont);
            iconTime.setTypeface(newFont);

            if (session.isValid()) {
                name.setText(session.getName());

                time.setText(getString(R.string.from) + startTime + getString(R.string.to) + session.getEndTimeFormatted());
            }

            // Without a location, both the hall icon and the hall text are hidden, instead of
            // leaving an empty line.
            if (session.isValid()) {
                if (UtilFunctions.stringIsNotEmpty(session.getLocation())) {
                    hall.setText(session.getLocation());
                } else {
                    iconHall.setVisibility(View.GONE);
                    hall.setVisibility(View.GONE);
                }
            }


            // Users toggle the bookmark, and guests are sent to the login dialog with a pending
            // action. The stored Realm copy is checked first, so its bookmark flag decides add or
            // delete. The row's own session is used only when no stored copy exists.
            addBookmarkImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (brilatecUser instanceof User) {

                        Log.d(AgendaPreviewFragment.class.getSimpleName(), "User");
                        if (session.isValid()) {
                            if (getCachedResult(session) != null) {
                                if (!getCachedResult(session).isBookmarked())
                                    addBookmark(session, addBookmarkImageView, bookMarkProgressBar);
                                else
                                    deleteBookmark(session, addBookmarkImageView, bookMarkProgressBar);
                            } else {

                                if (!session.isBookmarked())
                                    addBookmark(session, addBookmarkImageView, bookMarkProgressBar);
                                else
                                    deleteBookmark(session, addBookmarkImageView, bookMarkProgressBar);
                            }
                        }

                    } else {
                        openGuestDialogActivity(session.getId());
                    }
                }
            });

            // Opens session details for result with the session id, name, event id and the first
            // track id when the session has any tracks.
            session_list_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (session.isValid()) {
                        Intent intent;
                        intent = new Intent(getActivity(), SessionDetailsTabActivity.class);
                        intent.putExtra(getActivity().getString(R.string.const_session), session.getId());
                        intent.putExtra(getActivity().getString(R.string.session_name), session.getName());
                        if (session.getTrackIds() != null && session.getTrackIds().size() > 0)
                            intent.putExtra("trackid", session.getTrackIds().get(0).getValue());

                        intent.putExtra(getActivity().getString(R.string.event_id), eventId);
                        getActivity().startActivityForResult(intent, REQUEST_DETAILS);
                    }

                }
            });

            agendaComp.addView(session_list_item);
        }
    }


    /**
     * Runs only while attached, because it needs the activity and string resources. The recorded
     * pending action holds the session id that onGuestLoggedInDone reads back.
     */
    private void openGuestDialogActivity(String sessionId) {

        if (isAdded()) {
            GuestManager.getInstance().openGuestLoginDialog(activity, getString(R.string.bookmark_session), true);
            Guest.setAction(GuestActionsType.BOOK_MARK_SESSION.getValue(), sessionId);
        }
    }

    /**
     * Row-level bookmark. It swaps the icon for a small spinner, sends tracking and analytics
     * events (analytics errors are swallowed), and then calls the bookmark service. On success it
     * marks the Realm copy as bookmarked, shows the success glyph and publishes
     * AgendaBookmarkEvent. On failure it only restores the unchanged icon.
     */
    private void addBookmark(AgendaSession session, final TextView imageView, final ProgressBar bookMarkProgressBar) {

        bookMarkProgressBar.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);

        Map<String, String> properties = new HashMap<String, String>();
        if (session.isValid()) {
            properties.put("Session", session.getName());
        }
        properties.put("Event_Id", eventId);
        properties.put("Loc", "Agenda_List");

        TrackingUtils.trackEvent(getActivity().getString(R.string.event_session_bookmark), properties);
        try {
            MixpanelUtil mixpanelUtil = new MixpanelUtil(activity);
            JSONObject sessionBookmark = new JSONObject();
            sessionBookmark.put("Event ID", eventId);
            if (session.isValid()) {
                sessionBookmark.put("Session ID", session.getId());
                sessionBookmark.put("Session Name", session.getName());
            }
            sessionBookmark.put("Location", "Agenda Preview");
            mixpanelUtil.trackEvent("Session Bookmark", sessionBookmark);
            // Increments both a global counter and a per-event counter whose name ends with the
            // event id.
            mixpanelUtil.increment("Session Bookmarks", 1);
            mixpanelUtil.increment("Session Bookmarks " + eventId, 1);

        } catch (Exception e) {

        }

        if (session.isValid()) {
            BookmarksService bookmarksService = new BookmarksService(getActivity(), BookmarkType.SESSION.getValue(), session.getId());
            bookmarksService.setTaskCallbackListener(new TaskCallBack() {
                @Override
                public void TaskCallBack(boolean status) {
                    if (!isAdded()) {
                        return;
                    }

                    // The icon comes back whether the call succeeded or failed. Only the glyph and
                    // colour below depend on success.
                    bookMarkProgressBar.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);

                    if (status) {
                        AgendaSession cachedSession = getCachedResult(session);
                        if (cachedSession != null) {
                            addToCache(cachedSession, true);
                        }
                        imageView.setText(getResources().getString(R.string.ic_bookmark_success));
                        imageView.setTextColor(getResources().getColor(R.color.brilatec_color));
                        RxBus.INSTANCE.publish(new AgendaBookmarkEvent());
                    }

                }
            });
            bookmarksService.execute();
        }
    }

    /**
     * Overload with no row views, used to replay a guest's pending bookmark after login. It uses
     * the main preview spinner, and on success calls updateAgenda so the rows redraw with the new
     * state.
     */
    private void addBookmark(final AgendaSession session) {
        if (!isAdded()) {
            return;
        }
        agendaProgressBar.setVisibility(View.VISIBLE);

        Map<String, String> properties = new HashMap<String, String>();
        properties.put("Session", session.getName());
        properties.put("Event_Id", eventId);
        properties.put("Loc", "Agenda_List");

        TrackingUtils.trackEvent(getActivity().getString(R.string.event_session_bookmark), properties);
        try {
            MixpanelUtil mixpanelUtil = new MixpanelUtil(activity);
            JSONObject sessionBookmark = new JSONObject();
            sessionBookmark.put("Event ID", eventId);
            sessionBookmark.put("Session ID", session.getId());
            sessionBookmark.put("Session Name", session.getName());
            sessionBookmark.put("Location", "Agenda Preview");
            mixpanelUtil.trackEvent("Session Bookmark", sessionBookmark);
            mixpanelUtil.increment("Session Bookmarks", 1);
            mixpanelUtil.increment("Session Bookmarks " + eventId, 1);

        } catch (Exception e) {

        }

        BookmarksService bookmarksService = new BookmarksService(getActivity(), BookmarkType.SESSION.getValue(), session.getId());
        bookmarksService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean status) {

                agendaProgressBar.setVisibility(View.GONE);

                if (status) {
                    AgendaSession cachedSession = getCachedResult(session);
                    if (cachedSession != null) {
                        addToCache(cachedSession, true);
                    }
                    updateAgenda();
                }

            }
        });
        bookmarksService.execute();

    }


    /**
     * Mirror of the row-level addBookmark for removal. On success it clears the flag on the Realm
     * copy, shows the add glyph in gray and publishes AgendaBookmarkEvent. On failure it leaves
     * the glyph unchanged.
     */
    private void deleteBookmark(AgendaSession session, final TextView bookmarkImageView, final ProgressBar bookMarkProgressBar) {

        bookMarkProgressBar.setVisibility(View.VISIBLE);
        bookmarkImageView.setVisibility(View.GONE);

        if (session.isValid()) {
            DeleteBookmarkService deleteBookmarkService = new DeleteBookmarkService(getActivity(), BookmarkType.SESSION.getValue(), session.getId());
            deleteBookmarkService.setTaskCallbackListener(new TaskCallBack() {
                @Override
                public void TaskCallBack(boolean status) {

                    if (!isAdded()) {
                        return;
                    }

                    bookMarkProgressBar.setVisibility(View.GONE);
                    bookmarkImageView.setVisibility(View.VISIBLE);

                    if (status) {
                        final AgendaSession cachedSession = getCachedResult(session);
                        if (cachedSession != null) {
                            addToCache(cachedSession, false);
                        }
                        bookmarkImageView.setText(getResources().getString(R.string.ic_bookmark_add));
                        bookmarkImageView.setTextColor(getResources().getColor(R.color.gray));
                        RxBus.INSTANCE.publish(new AgendaBookmarkEvent());

                    }

                }
            });
            deleteBookmarkService.execute();
        }

    }


    /**
     * Looks up the stored session with the same id in the application's Realm instance. It returns
     * the first match, or null when that session was never stored.
     */
    public AgendaSession getCachedResult(final AgendaSession session) {
        Realm realm = ((BrilatecApplication) getActivity().getApplicationContext()).getRealmInstance();
        AgendaSession agendaSession = realm.where(AgendaSession.class)
                .equalTo("id", session.getId()).findFirst();

        return agendaSession;

    }

    /**
     * Writes the bookmark flag inside one Realm transaction and recomputes the start and end dates
     * before copyToRealmOrUpdate stores the object. Invalid sessions are skipped, so nothing is
     * written for them.
     */
    public void addToCache(final AgendaSession session, final boolean isBookmarked) {
        if (session.isValid()) {
            Realm realm = ((BrilatecApplication) getActivity().getApplicationContext()).getRealmInstance();
            realm.beginTransaction();
            session.setBookmarked(isBookmarked);
            session.setStartDate();
            session.setEndDate();
            realm.copyToRealmOrUpdate(session);
            realm.commitTransaction();
        }
    }


    /**
     * Builds the list to preview. When caching is on, it first reloads the cached sessions of the
     * selected day into the shared sessions field. It then collects every live session and
     * remembers the position of the last one. Without any live session it returns the whole list.
     * Otherwise it appends the sessions after the last live one that start after now. Example:
     * [past, live, live, future, future] gives [live, live, future, future].
     */
    private List<AgendaSession> updateSessionsListAccordingToIsLive() {

        GetDaySessionsService sessionsService = new GetDaySessionsService(getActivity(), eventId, agendaDays.get(returnedIndexDate).getId(), 1);
        if (UserSession.isCacheEnabled(activity)) {
            sessionsService.setAddToCache(true);
            sessions = sessionsService.getCachedResult();
        }

        List<AgendaSession> tempSessions = new ArrayList<>();

        int index = -1;

        for (int i = 0; i < sessions.size(); i++) {
            if (sessions.get(i).isValid()) {
                if (sessions.get(i).isSessionLive()) {
                    index = i;
                    tempSessions.add(sessions.get(i));
                }
            }
        }

        Log.i("index", index + "");

        // With no live session, the returned list is the shared sessions list itself.
        // setAgendaData copies it before use, so that list is not modified.
        if (index == -1) {
            tempSessions = sessions;
        } else {
            for (int i = index + 1; i < sessions.size(); i++) {
                if (sessions.get(i).isValid()) {
                    if (DateUtils.isAfterNow(sessions.get(i).getStartDate())) {
                        tempSessions.add(sessions.get(i));
                    }
                }
            }
        }

        return tempSessions;
    }


    /**
     * Shows the cloud icon with the tap-to-retry text. A tap reaches the retry listener set in
     * initView.
     */
    private void agendaNoInternetMsg() {
        agendamsgLayout.setVisibility(View.VISIBLE);
        agendaiconTxt.setText(activity.getResources().getString(R.string.icon_cloud));
        agendaemptyTxt.setText(getString(R.string.no_internet_msg_tap));
    }

    /**
     * Shows the frown icon with the tap-to-retry text, used when a fetch fails and nothing was
     * loaded.
     */
    private void agendaLineProblemMsg() {
        agendamsgLayout.setVisibility(View.VISIBLE);
        agendaiconTxt.setText(activity.getResources().getString(R.string.icon_frown));
        agendaemptyTxt.setText(getString(R.string.problem_msg_tap));

    }

    /**
     * A value set here survives onCreateView only when there is neither saved state nor arguments,
     * because those overwrite it.
     */
    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    /**
     * Redraws from already loaded sessions. With caching on, this goes through
     * updateSessionsListAccordingToIsLive, so stored bookmark flags and live status are read
     * fresh.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (sessions != null && sessions.size() > 0) {
            setAgendaData();
        }
    }

    /**
     * Same day selection as getCurrentDate, but it renders only from the cache and starts no
     * network fetch. With caching off it only hides the message layout, and with no days loaded it
     * does nothing.
     */
    public void updateData() {

        Date d = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date dateInUTC = new Date(df.format(d));

        // Shift the UTC time by the event's "+HH:mm" / "-HH:mm" offset
        String[] values = timezone.split(":");
        int hour = Integer.parseInt(values[0].substring(1));
        int minute = Integer.parseInt(values[1]);
        if (timezone.charAt(0) == '-') {
            dateInUTC.setTime(dateInUTC.getTime() - (hour * 60 * 60 * 1000 + minute * 60 * 1000));
        } else if (timezone.charAt(0) == '+') {
            dateInUTC.setTime(dateInUTC.getTime() + (hour * 60 * 60 * 1000 + minute * 60 * 1000));
        }

        if (!isAdded()) {
            return;
        }

        if (agendaDays != null && agendaDays.size() > 0) {
            for (int i = 0; i < agendaDays.size(); i++) {
                if (DateUtils.isSameDay(agendaDays.get(i).getDate(), dateInUTC)) {
                    returnedIndexDate = i;
                    break;
                }
            }
            agendamsgLayout.setVisibility(View.GONE);
            GetDaySessionsService sessionsService = new GetDaySessionsService(getActivity(), eventId, agendaDays.get(returnedIndexDate).getId(), 1);
            if (UserSession.isCacheEnabled(activity)) {
                sessionsService.setAddToCache(true);
                sessions = sessionsService.getCachedResult();
                if (sessions.size() > 0) {
                    setAgendaData();
                }
            }
        }

    }

    /**
     * The title parameter is unused. The card name is shown when a card item exists, otherwise the
     * layout's text stays.
     */
    protected void setTitle(String title) {
        if (cardItem != null) {
            agendaTitle.setText(cardItem.getName());
        }
    }



    /**
     * Unregisters the observer on every view teardown, pairing with the registration made for
     * guests in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        GuestLoginObserver.getInstance().remove(this);
    }

    /**
     * Redraws whenever days are loaded, even after a failed login, and re-reads the user type. A
     * pending bookmark is replayed only after a successful login and only if the first pending
     * action is a session bookmark. Actions are cleared only when that session is found in the
     * current list, so a session outside today's preview keeps its action.
     */
    @Override
    public void onGuestLoggedInDone(boolean successLogin) {
        if (agendaDays != null && agendaDays.size() > 0) {
            updateAgenda();
        }
        Log.d("Guest", "GuestLoggedIn AgendaPreview");
        brilatecUser = UserStatus.getInstance(getActivity()).getUserType();

        List<GuestAction> actions = Guest.getActions();
        if (successLogin && sessions != null && !actions.isEmpty() && actions.get(0).getType().equals(GuestActionsType.BOOK_MARK_SESSION.getValue())) {
            AgendaSession agendaSession = getSessionById(actions.get(0).getObjectId());
            if (agendaSession != null) {
                addBookmark(agendaSession);
                Guest.clearActions();
            }
        }

    }

    /**
     * Linear scan of the current sessions. The last match wins, and null is returned when no id
     * matches. The caller checks that sessions is not null first.
     */
    private AgendaSession getSessionById(String sessionId) {
        AgendaSession agendaSession = null;

        for (AgendaSession session : sessions) {
            if (session.getId().equals(sessionId)) {
                agendaSession = session;
            }
        }
        return agendaSession;
    }
}
