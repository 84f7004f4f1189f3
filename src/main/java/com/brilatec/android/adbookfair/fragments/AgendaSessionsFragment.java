/*
 * Shows one day of event sessions in a list, either the whole day agenda fetched page by page from
 * GetDaySessionsService (cache first when enabled) or the user's bookmarked sessions from the
 * bookmarks cache or from setSessions. onCreate reads the arguments and onCreateView builds the
 * views and starts loading. Every load lands in the shared sessions list and then in a single
 * AgendaAdapter, after which currentSession scrolls to the first upcoming or live session.
 * filterSessions and searchSessions show subsets through the same adapter. A guest login replays a
 * pending bookmark and, in agenda mode, restarts paging from page 1.
 */
package com.brilatec.android.adbookfair.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.adapter.AgendaAdapter;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.data.AgendaSession;
import com.brilatec.android.adbookfair.data.AgendaTrack;
import com.brilatec.android.adbookfair.data.BookmarkType;
import com.brilatec.android.adbookfair.retrofitservices.BookmarksService;
import com.brilatec.android.adbookfair.retrofitservices.GetDaySessionsService;
import com.brilatec.android.adbookfair.retrofitservices.GetUserBookmarksService;
import com.brilatec.android.adbookfair.userstatus.Guest;
import com.brilatec.android.adbookfair.userstatus.GuestAction;
import com.brilatec.android.adbookfair.userstatus.GuestActionsType;
import com.brilatec.android.adbookfair.userstatus.GuestLoginObserver;
import com.brilatec.android.adbookfair.userstatus.OnGuestLoggedIn;
import com.brilatec.android.adbookfair.userstatus.UserStatus;
import com.brilatec.android.adbookfair.util.MixpanelUtil;
import com.brilatec.android.adbookfair.util.OnAgendaFragmentListener;
import com.brilatec.android.adbookfair.util.OnAgendaSessionListener;
import com.brilatec.android.adbookfair.util.TrackingUtils;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements OnAgendaSessionListener to receive adapter callbacks and forward them to the parent.
 * Implements OnGuestLoggedIn so GuestLoginObserver can call back after a guest signs in.
 */
public class AgendaSessionsFragment extends TrackedFragment implements OnAgendaSessionListener, OnGuestLoggedIn {

    /**
     * Extra key and action used by sendBroadcastIsLive when currentSession scrolls away from the
     * first row.
     */
    public static final String IS_LIVE_TAG = "isScrollingToLive";
    public static final String IS_LIVE_INTENT = "com.brilatec.android.adbookfair.fragments.IsScrollingToLive";

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_POSITION = "position";
    ListView agendaListview;
    String eventId;
    Activity mActivity;
    /**
     * The full loaded list for this day. Filtering and search hand the adapter a new list and
     * leave this one unchanged. The one exception is the sort-only branch of filterSessions, which
     * sorts this list in place.
     */
    ArrayList<AgendaSession> sessions;
    /**
     * Stays null until a non-empty list first arrives. Until then, filter and search calls skip
     * the adapter update.
     */
    AgendaAdapter adapter;
    /**
     * currentSessionPosition holds the last result of getScrollableIndex and is read later by the
     * Runnable posted in currentSession. page is the last page number requested and is
     * pre-incremented on each request, so the first request after a reset asks for page 1.
     */
    int currentSessionPosition, page = 0;
    String dayId;
    Button addSessionButton;
    ArrayList<AgendaTrack> agendaTracks;
    TextView emptyViewDesc, emptyViewTitle;
    View msgLayout;
    TextView iconTxt;
    private String fragmentName;
    private int fragmentPosition;
    private OnAgendaFragmentListener onAgendaFragmentListener;
    private OnFirstVisibleChanged onFirstVisibleChanged;
    /**
     * True for the day agenda, false for bookmarks. It picks the loading path and decides whether
     * the empty-view texts and the add-session button are changed.
     */
    private boolean isAgenda;
    private boolean isLastDay;
    /**
     * Track values from the arguments. While non-null, onResume does not reload from cache. When
     * non-empty, the list is filtered after loading finishes.
     */
    ArrayList<String> filterTracks;
    private OnGoToNextPageClickListener onGoToNextPageClickListener;
    /**
     * Last top state sent to onFirstVisibleChanged, so the scroll listener only reports changes
     * instead of every scroll event.
     */
    private boolean isAtTop = false;
    SwipeRefreshLayout swipeLayout;
    private AgendaContainerFragment agendaContainerFragment;

    /**
     * Packs all settings into the argument bundle so they survive fragment re-creation, and
     * onCreate reads them back. The event id is read there with a key taken from
     * R.string.event_id, so that resource must hold the same key as the literal used here.
     */
    public static AgendaSessionsFragment newInstance(int agendaPosition,String eventID, String dayID,
                                                     String fragmentName, int fragmentPosition
            , boolean isAgenda, boolean isLastDay, ArrayList<String> filterTracks) {
        AgendaSessionsFragment fragment = new AgendaSessionsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, agendaPosition);
        args.putString("event-id", eventID);
        args.putString("dayId", dayID);
        args.putString("fragmentName", fragmentName);
        args.putInt("fragmentPosition", fragmentPosition);
        args.putBoolean("isAgenda", isAgenda);
        args.putBoolean("isLastDay", isLastDay);
        args.putStringArrayList("filterTracks", filterTracks);
        fragment.setArguments(args);
        return fragment;
    }

    public AgendaSessionsFragment() {
    }

    /**
     * When no track filter was passed, refreshes the list from cache on every resume: page 0 of
     * the day sessions in agenda mode, or the cached bookmarks for dayId otherwise. When caching
     * is disabled, the existing list is checked unchanged. Unlike the loaders, this path does not
     * call currentSession, so the scroll position is kept.
     */
    @Override
    public void onResume() {
        if (filterTracks == null) {
            if (isAgenda) {
                GetDaySessionsService getDaySessionService = new GetDaySessionsService(getActivity(), eventId, dayId, 0);
                if (UserSession.isCacheEnabled(getActivity())) {
                    sessions = getDaySessionService.getCachedResult();
                }
            } else {
                GetUserBookmarksService userBookmarksService = new GetUserBookmarksService(getActivity(), BookmarkType.SESSION.getValue(), 1, eventId);
                if (UserSession.isCacheEnabled(getActivity())) {
                    sessions = userBookmarksService.getCachedSessions(dayId);
                }
            }

            // The empty texts and hidden button are set only in agenda mode. In bookmark mode only
            // the list is hidden.
            if (sessions.size() == 0) {
                agendaListview.setVisibility(View.GONE);
                if (isAgenda) {
                    addSessionButton.setVisibility(View.GONE);
                    emptyViewDesc.setVisibility(View.GONE);
                    emptyViewTitle.setText(getActivity().getResources().getString(R.string.no_sessions));
                }
            } else {
                agendaListview.setVisibility(View.VISIBLE);
                if (adapter != null) {
                    adapter.setItems(sessions);
                    adapter.notifyDataSetChanged();
                }
            }
        }
        super.onResume();
    }

    /**
     * Picks the row to scroll to. It returns the first session that has not ended and is not live,
     * or the first live session for which isSessionLiveWith2HoursMargin is true. Otherwise it
     * returns the last live, not-ended session, and -1 when the list is empty or every session has
     * ended. Example: [ended, live, live, upcoming] gives 3, because indexes 1 and 2 only set
     * result and index 3 returns at once. [ended, live, live] with no margin match gives 2.
     */
    private int getScrollableIndex() {

        int result = -1;
        for (int i = 0; i < sessions.size(); i++) {
            AgendaSession session = sessions.get(i);
            if (!session.isSessionEnded()) {
                if (!session.isSessionLive()) {
                    return i;
                }
                if (session.isSessionLiveWith2HoursMargin()) {
                    return i;
                }
                result = i;
            }
        }
        return result;
    }

    /**
     * Null input is ignored. The list is stored even before the fragment is attached, so
     * setMySessions can show it later in onCreateView. The UI is only touched while isAdded() is
     * true.
     */
    public void setSessions(ArrayList<AgendaSession> sessions) {
        if (sessions != null) {
            this.sessions = sessions;
            if (isAdded()) {

                if (adapter != null) {
                    // An existing adapter is reused. It gets the new list and the view refreshes,
                    // and the scroll position is not recomputed.
                    if (sessions.size() > 0) {
                        adapter.setItems(sessions);
                        adapter.notifyDataSetChanged();
                        if (agendaListview != null) {
                            agendaListview.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (agendaListview != null) {
                            agendaListview.setVisibility(View.GONE);
                            if (isAgenda) {
                                addSessionButton.setVisibility(View.GONE);
                                emptyViewDesc.setVisibility(View.GONE);
                                emptyViewTitle.setText(getActivity().getResources().getString(R.string.no_sessions));
                            }
                        }
                    }
                } else {
                    // Without an adapter, one is only built for a non-empty list, and
                    // currentSession then scrolls to the live or next session.
                    if (sessions.size() > 0) {
                        adapter = new AgendaAdapter(getActivity(), sessions, eventId, agendaTracks);
                        adapter.setOnAgendaSessionListener(this);
                        agendaListview.setAdapter(adapter);
                        currentSession();
                        if (agendaListview != null) {
                            agendaListview.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (agendaListview != null) {
                            agendaListview.setVisibility(View.GONE);
                            if (isAgenda) {
                                addSessionButton.setVisibility(View.GONE);
                                emptyViewDesc.setVisibility(View.GONE);
                                emptyViewTitle.setText(getActivity().getResources().getString(R.string.no_sessions));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Passed to every AgendaAdapter built later, so it must be set before the list loads to take
     * effect.
     */
    public void setAgendaTracks(ArrayList<AgendaTrack> agendaTracks) {
        this.agendaTracks = agendaTracks;
    }

    public void setAgendaContainerFragment(AgendaContainerFragment agendaContainerFragment) {
        this.agendaContainerFragment = agendaContainerFragment;
    }

    /**
     * Reads back what newInstance stored. filterTracks may be null when no filter was given.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventId = getArguments().getString(getString(R.string.event_id));
        dayId = getArguments().getString("dayId");
        fragmentName = getArguments().getString("fragmentName");
        fragmentPosition = getArguments().getInt("fragmentPosition");
        isAgenda = getArguments().getBoolean("isAgenda");
        isLastDay = getArguments().getBoolean("isLastDay");
        filterTracks = getArguments().getStringArrayList("filterTracks");

    }

    /**
     * The inflated root is wrapped in a FrameLayout that fills its parent, and that wrapper is
     * what is returned. Loading starts here, so the view fields must be assigned before
     * getDaysessions or setMySessions runs.
     */
    @SuppressLint("InflateParams") @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView;
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_agenda_sessions, null);
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.fragment_agenda_sessions_swipe_refresh_layout);
        swipeLayout.setColorSchemeResources(R.color.loader_green,
                R.color.loader_blue,
                R.color.loader_red,
                R.color.loader_orange);

        agendaListview = (ListView) rootView.findViewById(R.id.list);
        // Pull-to-refresh is turned off. The SwipeRefreshLayout only serves as the spinner driven
        // by startLoading and stopLoading.
        rootView.findViewById(R.id.fragment_agenda_sessions_swipe_refresh_layout).setEnabled(false);
        mActivity = getActivity();
        msgLayout = rootView.findViewById(R.id.fragment_agenda_sessions_empty_view_msg_layout);
        iconTxt = (TextView) rootView.findViewById(R.id.fragment_agenda_sessions_empty_view_icon);
        String sned = getResources().getString(R.string.ic_agenda);
        iconTxt.setText(sned);
        // The icon TextView draws its text as a glyph from the bundled icon font loaded from
        // assets.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "Brilatec-Icons.ttf");
        iconTxt.setTypeface(font);
        addSessionButton = (Button) rootView.findViewById(R.id.fragment_agenda_sessions_empty_view_add_session);
        emptyViewDesc = (TextView) rootView.findViewById(R.id.fragment_agenda_sessions_empty_view_desc);
        emptyViewTitle = (TextView) rootView.findViewById(R.id.fragment_agenda_sessions_empty_view_title);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout layout = new FrameLayout(getActivity());
        layout.setLayoutParams(params);
        layout.addView(rootView);
        // Agenda mode starts from an empty list and loads page by page. Bookmark mode shows
        // whatever setSessions stored before the view existed.
        if (isAgenda) {
            sessions = new ArrayList<>();
            getDaysessions();
        } else {
            setMySessions();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            agendaListview.setNestedScrollingEnabled(true);
        }
        // The last day gets no footer. On other days the footer button asks for the page at
        // fragmentPosition + 1.
        if (!isLastDay) agendaListview.addFooterView(goToNextDay());

        agendaListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int fvi, int c, int i2) {
                if (onFirstVisibleChanged != null) {
                    if (listIsAtTop() && !isAtTop) {
                        onFirstVisibleChanged.onFirstVisibleChanged(true);
                        isAtTop = true;
                    } else if (!listIsAtTop() && isAtTop) {
                        onFirstVisibleChanged.onFirstVisibleChanged(false);
                        isAtTop = false;
                    }
                }
            }
        });

        addSessionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("here", "here");
                // Switches the container fragment to its first page. Nothing happens when no
                // container was set.
                if (agendaContainerFragment != null) {
                    agendaContainerFragment.changeAgendaPosition(0);
                }
            }
        });
        // Only guests register for login callbacks. onDestroyView removes this fragment either
        // way.
        if (UserStatus.getInstance(getActivity()).isGuest()) {
            (GuestLoginObserver.getInstance()).add(this);
        }

        return layout;
    }

    /**
     * True when the list has no children or its first visible child sits at the very top. Because
     * it checks the first visible child rather than item 0, a list scrolled so that a row lines up
     * exactly with the top also counts.
     */
    public boolean listIsAtTop() {
        return agendaListview.getChildCount() == 0 || agendaListview.getChildAt(0).getTop() == 0;
    }

    /**
     * Each call requests the next page. With caching on, it first replaces sessions with the
     * cached result and builds a fresh adapter from it. The callback appends a non-empty page and
     * calls this method again, so pages 1..n are followed by one empty page that ends the chain.
     * Example: page 1 returns 20 items and page 2 returns none, so two requests are made and the
     * filter and empty view are applied after page 2. A failed request or a detached fragment
     * stops the chain. Offline, only the cached data is shown.
     */
    public void getDaysessions() {
        if (isAdded()) {
            startLoading();
            final GetDaySessionsService sessionsService = new GetDaySessionsService(getActivity(), eventId, dayId, ++page);
            if (UserSession.isCacheEnabled(getActivity())) {
                // Tells the service to store fetched pages in the cache, which the next
                // getCachedResult call reads.
                sessionsService.setAddToCache(true);
                sessions = sessionsService.getCachedResult();
                if (sessions.size() > 0) {
                    agendaListview.setVisibility(View.VISIBLE);
                    adapter = new AgendaAdapter(getActivity(), sessions, eventId, agendaTracks);
                    adapter.setOnAgendaSessionListener(this);
                    agendaListview.setAdapter(adapter);
                    currentSession();
                } else {
                    agendaListview.setVisibility(View.GONE);
                    addSessionButton.setVisibility(View.GONE);
                    emptyViewDesc.setVisibility(View.GONE);
                    emptyViewTitle.setText(getActivity().getResources().getString(R.string.no_sessions));
                }

                // Reapplies the passed track filter to the cached list, sorted by start date.
                if (filterTracks != null) {
                    if (filterTracks.size() > 0) {
                        filterSessions(false, true, false, filterTracks);
                    }
                }
            }
            sessionsService.setTaskCallbackListener(new TaskCallBack() {
                @Override
                public void TaskCallBack(boolean success) {
                    // The fragment may have been detached while the request ran, and getActivity
                    // and the views are only used while it is still attached.
                    if (isAdded()) {
                        stopLoading();
                        if (success) {
                            if (sessionsService.getSessionResult().size() > 0) {
                                sessions.addAll(sessionsService.getSessionResult());

                                if (sessions.size() > 0) {
                                    if (adapter == null) {
                                        agendaListview.setVisibility(View.VISIBLE);
                                        adapter = new AgendaAdapter(getActivity(), sessions, eventId, agendaTracks);
                                        adapter.setOnAgendaSessionListener(AgendaSessionsFragment.this);
                                        agendaListview.setAdapter(adapter);
                                        currentSession();
                                    } else {
                                        adapter.setItems(sessions);
                                        adapter.notifyDataSetChanged();
                                        currentSession();
                                    }
                                }
                                // fetch the next page until an empty page comes back
                                getDaysessions();
                            } else {
                                if (sessions.size() > 0) {
                                    if (adapter == null) {
                                        agendaListview.setVisibility(View.VISIBLE);
                                        adapter = new AgendaAdapter(getActivity(), sessions, eventId, agendaTracks);
                                        adapter.setOnAgendaSessionListener(AgendaSessionsFragment.this);
                                        agendaListview.setAdapter(adapter);
                                        currentSession();
                                    } else {
                                        adapter.setItems(sessions);
                                        adapter.notifyDataSetChanged();
                                        currentSession();
                                    }
                                    if (filterTracks != null) {
                                        if (filterTracks.size() > 0) {
                                            filterSessions(false, true, false, filterTracks);
                                        }
                                    }
                                } else {
                                    agendaListview.setVisibility(View.GONE);
                                    addSessionButton.setVisibility(View.GONE);
                                    emptyViewDesc.setVisibility(View.GONE);
                                    emptyViewTitle.setText(getActivity().getResources().getString(R.string.no_sessions));
                                }

                            }
                        }
                    }
                }
            });
            // Without a network the request is never sent, so the callback never runs and the
            // spinner is stopped here.
            if (isNetworkAvailable()) {
                sessionsService.execute();
            } else {
                stopLoading();
            }
        }

    }

    /**
     * Bookmark-mode loader. It makes no network call and only shows a non-empty list set earlier,
     * otherwise it hides the list.
     */
    void setMySessions() {
        if (isAdded()) {
            if (sessions != null && sessions.size() > 0) {
                agendaListview.setVisibility(View.VISIBLE);
                adapter = new AgendaAdapter(getActivity(), sessions, eventId, agendaTracks);
                adapter.setOnAgendaSessionListener(this);
                agendaListview.setAdapter(adapter);
                currentSession();
            } else {
                agendaListview.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Scrolling is posted to the list so it runs after the newly set adapter has been laid out.
     * setSelection follows the smooth scroll so the list lands on the row exactly. When the target
     * is not the first row, a true then a false broadcast are sent back to back, and the listener
     * is told the list is no longer at the top.
     */
    void currentSession() {
        currentSessionPosition = getScrollableIndex();
        if (currentSessionPosition != -1) {
            agendaListview.post(new Runnable() {
                @Override
                public void run() {
                    agendaListview.smoothScrollToPosition(currentSessionPosition);
                    agendaListview.setSelection(currentSessionPosition);
                    if ((currentSessionPosition != 0)) {
                        sendBroadcastIsLive(true);
                        if (onFirstVisibleChanged != null) {
                            onFirstVisibleChanged.onFirstVisibleChanged(false);
                        }
                        sendBroadcastIsLive(false);
                    }
                }
            });
        }
    }

    /**
     * Sends an unordered app broadcast with action IS_LIVE_INTENT and the boolean under
     * IS_LIVE_TAG. Receivers are outside this fragment.
     */
    private void sendBroadcastIsLive(boolean sessionIsLive) {
        Intent intent = new Intent();
        intent.setAction(IS_LIVE_INTENT);
        intent.putExtra(IS_LIVE_TAG, sessionIsLive);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Reloads page 0 of the cached day sessions and shows them through setSessions. This happens
     * whether or not caching is enabled for the user.
     */
    public void updateSessions() {
        GetDaySessionsService getDaySessionService = new GetDaySessionsService(getActivity(), eventId, dayId, 0);
        sessions = getDaySessionService.getCachedResult();
        setSessions(sessions);
    }

    /**
     * The track list must be non-null, and an empty list means no track filter. With tracks, only
     * a session's first track id is matched: a session on tracks [A, B] is excluded by the filter
     * [B]. startDate alone sorts ascending by start date and popularity alone sorts by bookmark
     * count, highest first. Both or neither leave the loaded order.
     */
    public void filterSessions(boolean live, boolean startDate, boolean popularity, ArrayList<String> filterTracks) {
        if (sessions != null) {
            if (filterTracks.size() > 0) {
                ArrayList<AgendaSession> filteredSessions = new ArrayList<>();
                for (int i = 0; i < sessions.size(); i++) {
                    if (sessions.get(i).getTrackIds() != null && sessions.get(i).getTrackIds().size() > 0) {
                        // Sessions with no track ids can never pass a track filter.
                        if (filterTracks.contains(sessions.get(i).getTrackIds().get(0).getValue())) {
                            if (live) {
                                if (sessions.get(i).isSessionLive()) {
                                    filteredSessions.add(sessions.get(i));
                                }
                            } else {
                                filteredSessions.add(sessions.get(i));
                            }
                        }
                    }
                }
                if (startDate && !popularity) {
                    Collections.sort(filteredSessions, new Comparator<AgendaSession>() {
                        @Override
                        public int compare(AgendaSession agendaSession, AgendaSession t1) {
                            return agendaSession.getStartDate().compareTo(t1.getStartDate());
                        }
                    });
                } else if (!startDate && popularity) {
                    Collections.sort(filteredSessions, new Comparator<AgendaSession>() {
                        @Override
                        public int compare(AgendaSession agendaSession, AgendaSession t1) {
                            // Subtracting reverses the order. With counts 3 and 7, comparing (3,
                            // 7) returns 7 - 3 = 4, so the session with 3 goes after the one with
                            // 7.
                            return t1.getBookmark_count() - agendaSession.getBookmark_count();
                        }
                    });
                }

                // Only the adapter's view changes. sessions keeps the full list so the filter can
                // later be removed.
                if (adapter != null) {
                    adapter.setItems(filteredSessions);
                    adapter.notifyDataSetChanged();
                }
                if (filteredSessions.size() > 0) {
                    if (agendaListview != null) {
                        agendaListview.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (agendaListview != null) {
                        agendaListview.setVisibility(View.GONE);
                        if (isAgenda) {
                            addSessionButton.setVisibility(View.GONE);
                            emptyViewDesc.setVisibility(View.GONE);
                            emptyViewTitle.setText(getActivity().getResources().getString(R.string.no_filters));
                        }
                    }
                }
            } else {
                // No tracks and no flags restores the full loaded list.
                if (!live && !startDate && !popularity) {
                    if (adapter != null) {
                        adapter.setItems(sessions);
                        adapter.notifyDataSetChanged();
                    }
                    if (sessions.size() > 0) {
                        if (agendaListview != null) {
                            agendaListview.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (agendaListview != null) {
                            agendaListview.setVisibility(View.GONE);
                        }
                        if (isAgenda) {
                            addSessionButton.setVisibility(View.GONE);
                            emptyViewDesc.setVisibility(View.GONE);
                            emptyViewTitle.setText(getActivity().getResources().getString(R.string.no_sessions));
                        }
                    }
                } else {
                    Log.e("isSessionLive", live + " " + startDate + " " + popularity);
                    ArrayList<AgendaSession> filteredSessions = new ArrayList<>();
                    if (live) {
                        for (int i = 0; i < sessions.size(); i++) {
                            if (sessions.get(i).isSessionLive()) {
                                filteredSessions.add(sessions.get(i));
                            }
                        }
                    }
                    // When the live pass found nothing, the sort runs on sessions itself and
                    // changes its stored order. With live set, the adapter still shows the empty
                    // filtered list.
                    if (startDate && !popularity) {
                        Collections.sort(filteredSessions.size() > 0 ? filteredSessions : sessions, new Comparator<AgendaSession>() {
                            @Override
                            public int compare(AgendaSession agendaSession, AgendaSession t1) {
                                return agendaSession.getStartDate().compareTo(t1.getStartDate());
                            }
                        });
                    } else if (!startDate && popularity) {
                        Collections.sort(filteredSessions.size() > 0 ? filteredSessions : sessions, new Comparator<AgendaSession>() {
                            @Override
                            public int compare(AgendaSession agendaSession, AgendaSession t1) {
                                return t1.getBookmark_count() - agendaSession.getBookmark_count();
                            }
                        });
                    }
                    // live picks the filtered list for the adapter. Otherwise the full list is
                    // shown, now possibly reordered by the sort above.
                    if (adapter != null) {

                        if (live) {
                            adapter.setItems(filteredSessions);
                            if (filteredSessions.size() > 0) {
                                if (agendaListview != null) {
                                    agendaListview.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (agendaListview != null) {
                                    agendaListview.setVisibility(View.GONE);
                                    if (isAgenda) {
                                        addSessionButton.setVisibility(View.GONE);
                                        emptyViewDesc.setVisibility(View.GONE);
                                        emptyViewTitle.setText(getActivity().getResources().getString(R.string.no_filters));
                                    }
                                }
                            }

                        } else {
                            adapter.setItems(sessions);
                            if (sessions.size() > 0) {
                                if (agendaListview != null) {
                                    agendaListview.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (agendaListview != null) {
                                    agendaListview.setVisibility(View.GONE);
                                    if (isAgenda) {
                                        addSessionButton.setVisibility(View.GONE);
                                        emptyViewDesc.setVisibility(View.GONE);
                                        emptyViewTitle.setText(getActivity().getResources().getString(R.string.no_sessions));
                                    }
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        emptyViewTitle.setText(getActivity().getResources().getString(R.string.no_sessions));
                    }

                }
            }
        }
    }

    /**
     * Case-insensitive substring match on session name or location, collected into a new list. A
     * query rejected by UtilFunctions.stringIsNotEmpty restores the full list. Nothing is shown or
     * hidden until an adapter exists.
     */
    public void searchSessions(String searchQuery) {
        if (sessions != null) {
            ArrayList<AgendaSession> filteredSessions = new ArrayList<>();
            if (UtilFunctions.stringIsNotEmpty(searchQuery)) {
                for (int i = 0; i < sessions.size(); i++) {
                    if (sessions.get(i).getName().toLowerCase().contains(searchQuery.toLowerCase()) || sessions.get(i).getLocation().toLowerCase().contains(searchQuery.toLowerCase())) {
                        filteredSessions.add(sessions.get(i));
                    }

                }
                if (adapter != null) {
                    if (filteredSessions.size() > 0) {
                        agendaListview.setVisibility(View.VISIBLE);
                        adapter.setItems(filteredSessions);
                        adapter.notifyDataSetChanged();
                    } else {
                        agendaListview.setVisibility(View.GONE);
                        addSessionButton.setVisibility(View.GONE);
                        emptyViewDesc.setVisibility(View.GONE);
                        emptyViewTitle.setText(getActivity().getResources().getString(R.string.no_sessions));
                    }
                }
            } else {
                if (adapter != null) {
                    if (sessions.size() > 0) {
                        agendaListview.setVisibility(View.VISIBLE);
                        adapter.setItems(sessions);
                        adapter.notifyDataSetChanged();
                    } else {
                        agendaListview.setVisibility(View.GONE);
                        addSessionButton.setVisibility(View.GONE);
                        emptyViewDesc.setVisibility(View.GONE);
                        emptyViewTitle.setText(getActivity().getResources().getString(R.string.no_sessions));
                    }
                }
            }
        }
    }

    /**
     * Builds the footer for non-last days. Its button reports fragmentPosition + 1 so the parent
     * can move to the next day's page.
     */
    @SuppressLint("InflateParams") private View goToNextDay() {
        View bottomView;
        bottomView = LayoutInflater.from(getActivity()).inflate(R.layout.agenda_next_day, null);
        Button nextDayPage = (Button) bottomView.findViewById(R.id.agenda_next_day_button);

        nextDayPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onGoToNextPageClickListener != null) {
                    onGoToNextPageClickListener.onGoToNextPageClickListener(fragmentPosition + 1);
                }
            }
        });
        return bottomView;
    }

    /**
     * Posted to the swipe layout so the spinner change runs on the UI thread after any pending
     * layout, including when called right after inflation in onCreateView.
     */
    private void startLoading() {
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
    }

    /**
     * Posted like startLoading, so a stop always runs after an earlier start posted to the same
     * queue.
     */
    private void stopLoading() {
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Receives this page's name and position whenever the adapter or a successful bookmark reports
     * a change. Null is allowed and disables the callback.
     */
    public void setOnAgendaFragmentListener(OnAgendaFragmentListener onAgendaFragmentListener) {
        this.onAgendaFragmentListener = onAgendaFragmentListener;
    }

    /**
     * Called by the scroll listener and by currentSession. Null is allowed.
     */
    public void setOnFirstVisibleChanged(OnFirstVisibleChanged onFirstVisibleChanged) {
        this.onFirstVisibleChanged = onFirstVisibleChanged;
    }

    public void setOnGoToNextPageClickListener(OnGoToNextPageClickListener onGoToNextPageClickListener) {
        this.onGoToNextPageClickListener = onGoToNextPageClickListener;
    }

    /**
     * The clicked flag is not used. Every call is forwarded with this page's name and position.
     */
    @Override
    public void onAgendaSessionListener(boolean clicked) {
        if (onAgendaFragmentListener != null) {
            onAgendaFragmentListener.onAgendaFragmentListener(fragmentName, fragmentPosition);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters from the singleton observer so a login after the view is gone does not call
        // back into a fragment without views.
        GuestLoginObserver.getInstance().remove(this);
    }

    /**
     * Only the first pending guest action is looked at. It is cleared only when it is a session
     * bookmark for a session in this fragment, so other fragments can still handle it. The day's
     * sessions are reloaded from page 1 when this page shows the full day agenda.
     */
    @Override
    public void onGuestLoggedInDone(boolean success) {
        Log.d("Guest", "GuestLoggedIn SpeakersPreview");
        List<GuestAction> actions = Guest.getActions();
        if (!actions.isEmpty()) {
            if (actions.get(0).getType().equals(GuestActionsType.BOOK_MARK_SESSION.getValue())) {
                String sessionId = actions.get(0).getObjectId();
                // Searches only this fragment's loaded sessions, so another fragment holding the
                // session can still handle the action.
                if (findSessionById(sessionId) != null) {
                    bookmarkSession(findSessionById(sessionId));
                    Guest.clearActions();
                }
            }
        }
        // page is reset so the reload starts again at page 1. With caching off, the list is
        // emptied first because getDaysessions appends each page, and keeping the old list would
        // duplicate every session. With caching on, getDaysessions replaces the list with the
        // cached result anyway.
        if (isAgenda) {
            page = 0;
            if (!UserSession.isCacheEnabled(mActivity)) {
                sessions = new ArrayList<>();
            }
            getDaysessions();
        }
    }

    /**
     * Linear search by id over the loaded list. It returns the first match or null, and sessions
     * must be non-null.
     */
    private AgendaSession findSessionById(String sessionId) {
        for (AgendaSession session : sessions) {
            if (session.getId().equals(sessionId)) {
                return session;
            }
        }
        return null;
    }

    /**
     * Logs the bookmark to the tracking service and to Mixpanel, then calls BookmarksService.
     * Mixpanel errors are swallowed so the bookmark request is still sent. On success the session
     * is marked bookmarked and written to Realm, and the parent is notified. On failure only the
     * spinner stops.
     */
    private void bookmarkSession(final AgendaSession session) {
        startLoading();
        Map<String, String> properties = new HashMap<>();
        properties.put("Session", session.getName());
        properties.put("Event_Id", eventId);
        properties.put("Loc", "Agenda_List");
        TrackingUtils.trackEvent(getString(R.string.event_session_bookmark), properties);
        try {
            MixpanelUtil mixpanelUtil = new MixpanelUtil(mActivity);
            JSONObject properties2 = new JSONObject();
            properties2.put("Event ID", eventId);
            properties2.put("Session ID", session.getId());
            properties2.put("Session Name", session.getName());
            properties2.put("Location", "Agenda List");
            mixpanelUtil.trackEvent("Session Bookmark", properties2);
            mixpanelUtil.increment("Session Bookmarks", 1.0);
            mixpanelUtil.increment("Session Bookmarks " + eventId, 1.0);
        } catch (Exception ignored) {
        }

        BookmarksService bookmarksService = new BookmarksService(mActivity, BookmarkType.SESSION.getValue(), session.getId());
        bookmarksService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean success) {
                stopLoading();
                if (success) {
                    // The Realm write runs inside a transaction. copyToRealmOrUpdate inserts the
                    // session or updates the stored copy with the same primary key.
                    Realm realm = ((BrilatecApplication) mActivity.getApplicationContext()).getRealmInstance();
                    realm.beginTransaction();
                    session.setBookmarked(true);
                    session.setHasRecommended(session.isHasRecommended());
                    realm.copyToRealmOrUpdate(session);
                    realm.commitTransaction();
                    // Reuses the adapter callback path so the parent refreshes exactly as it does
                    // after an in-list change.
                    onAgendaSessionListener(true);
                }
            }
        });
        bookmarksService.execute();
    }

    /**
     * Receives true when the list reaches its top and false when it leaves. currentSession also
     * sends false after scrolling past the first row.
     */
    public interface OnFirstVisibleChanged {
        void onFirstVisibleChanged(boolean isFirst);
    }

    /**
     * Receives the index of the page to show next, which is this page's position plus one.
     */
    public interface OnGoToNextPageClickListener {
        void onGoToNextPageClickListener(int nextPagePosition);
    }
}
