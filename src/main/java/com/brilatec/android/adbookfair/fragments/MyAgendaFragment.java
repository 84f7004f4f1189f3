/*
 * Shows the signed-in user's bookmarked sessions as one pager page per agenda day, with a
 * horizontal day strip above the pager and a row of removable track filter chips. Loading runs
 * from update through getAgendaTracks, getAgendaDays and the paged getMySessions to
 * setMyAgendaData, which groups sessions by day id into mySessionsMap and hands that map to the
 * pager adapter. When caching is enabled, cached results are shown first and network results
 * replace them when they arrive. Guests get a login dialog instead, and the same load starts once
 * login completes. Filter, search and bookmark refreshes reach each day page by looking up its
 * AgendaSessionsFragment through the "android:switcher" tag of the pager position.
 */
package com.brilatec.android.adbookfair.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.adapter.AgendaDaysAdapter;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.data.AgendaDay;
import com.brilatec.android.adbookfair.data.AgendaSession;
import com.brilatec.android.adbookfair.data.AgendaTrack;
import com.brilatec.android.adbookfair.data.BookmarkType;
import com.brilatec.android.adbookfair.retrofitservices.GetAgendaDaysService;
import com.brilatec.android.adbookfair.retrofitservices.GetAgendaTracksService;
import com.brilatec.android.adbookfair.retrofitservices.GetUserBookmarksService;
import com.brilatec.android.adbookfair.rxbus.AgendaBookmarkEvent;
import com.brilatec.android.adbookfair.rxbus.RxBus;
import com.brilatec.android.adbookfair.userstatus.GuestLoginObserver;
import com.brilatec.android.adbookfair.userstatus.GuestManager;
import com.brilatec.android.adbookfair.userstatus.OnGuestLoggedIn;
import com.brilatec.android.adbookfair.userstatus.UserStatus;
import com.brilatec.android.adbookfair.util.AppBarStateChangeListener;
import com.brilatec.android.adbookfair.util.NonSwipeableViewPager;
import com.brilatec.android.adbookfair.util.OnAgendaFragmentListener;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.nshmura.snappysmoothscroller.LinearLayoutScrollVectorDetector;
import com.nshmura.snappysmoothscroller.SnapType;
import com.nshmura.snappysmoothscroller.SnappyLinearLayoutManager;
import com.nshmura.snappysmoothscroller.SnappySmoothScroller;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MyAgendaFragment extends TrackedFragment implements SwipeRefreshLayout.OnRefreshListener, OnAgendaFragmentListener, AgendaDaysAdapter.OnAgendaDaysClickListener, AgendaSessionsFragment.OnFirstVisibleChanged, AgendaSessionsFragment.OnGoToNextPageClickListener,OnGuestLoggedIn {
    /**
     * Event id read from the launching intent; every service request in this class is scoped to
     * it.
     */
    String eventId;
    /**
     * Ordered agenda days, where index i is pager page i and TITLES[i]. It stays null until the
     * days have loaded from cache or network.
     */
    ArrayList<AgendaDay> myAgendaDays;
    /**
     * Bookmarked sessions gathered across all result pages of one load. It is cleared whenever a
     * new load starts at page 0.
     */
    ArrayList<AgendaSession> mySessions;
    /**
     * Maps a day id to that day's bookmarked sessions. It is rebuilt as a whole on each grouping,
     * and every loaded day gets a key, possibly with an empty list.
     */
    Map<String,ArrayList<AgendaSession>> mySessionsMap;
    private RecyclerView agendaDaysRecyclerView;
    private View separatedView;
    private View animatedView;
    /**
     * Holds the "filter by" title and one chip per filtered track. It is visible only while the
     * app bar is expanded and the current list is at its top.
     */
    LinearLayout filteredTracksRecyclerView;
    HorizontalScrollView filteredScrollView;
    private NonSwipeableViewPager myAgendaPager;
    /**
     * One label per day, in day order. Its length sets the pager's page count and the number of
     * items in the day strip.
     */
    private String[] TITLES;
    private AgendaDaysAdapter agendaDaysAdapter;
    /**
     * Tracks the last reported app bar state. onFirstVisibleChanged reads it to decide whether
     * scrolling should show or hide the header.
     */
    private boolean isCollapsed;
    private Typeface newFont;
    /**
     * The three filter flags are stored by the public filterAgenda and replayed whenever another
     * page is selected.
     */
    private boolean isStartDate;
    private boolean isPopularity;
    private boolean isShowLive;
    private LayoutInflater inflater;
    private AgendaContainerFragment agendaContainerFragment;
    /**
     * Number of the last bookmark page requested. getMySessions pre-increments it, so a load that
     * starts at 0 asks for pages 1, 2, 3 and so on.
     */
    int mySessionsPage = 0;
    /**
     * Generation counter for session loads. Each fresh load at page 0 increments it, and callbacks
     * carrying an older value are dropped.
     */
    private int mySessionsChain = 0;
    /**
     * Track ids used as the session filter. They come from the intent, or are seeded from the
     * single trackId extra when no list was given.
     */
    private ArrayList<String> filteredTracks;
    /**
     * Track objects matching filteredTracks, taken from the cached track list. Only these become
     * visible chips.
     */
    private ArrayList<AgendaTrack> filteredTracksList;
    /**
     * Whether the day strip shows its selection indicator. It becomes true only when the app bar
     * collapses.
     */
    private boolean isShowIndicator;
    private String trackId;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Last search text. Page selection reapplies it to the newly selected page.
     */
    private String keyword;
    private Activity mActivity;
    private Resources res;
    /**
     * Set when a bookmark event arrives while the fragment is resumed. onResume then reloads from
     * cache once and clears the flag.
     */
    private boolean isBookmarkedChanged = false;
    FrameLayout guestDialogContainer;
    /**
     * Subscription to bookmark events, disposed in onDestroy.
     */
    private Disposable disposable;
    /**
     * Created on the first call to setMyAgendaData. Later calls only feed it new data.
     */
    private MyAgendaPagerAdapter myAgendaAdapter;

    ArrayList<AgendaTrack> myAgendaTracks;

    /**
     * Reads the event id, the single track id and the track id list from intent extras whose keys
     * are string resources. filteredTracks stays null when the list extra is absent, and
     * onViewCreated handles that case.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        res = getActivity().getResources();
        eventId = getActivity().getIntent().getStringExtra(res.getString(R.string.event_id));
        trackId = getActivity().getIntent().getStringExtra(getString(R.string.track_id));
        filteredTracks = getActivity().getIntent().getStringArrayListExtra(res.getString(R.string.track_ids));
        mySessions = new ArrayList<>();
    }

    /**
     * Relies on onCreateView having already stored mActivity and inflater. The parent fragment
     * must be an AgendaContainerFragment, because initView dereferences it straight away.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        agendaContainerFragment = ((AgendaContainerFragment) getParentFragment());
        // Icon font loaded from assets. It is applied to the close glyph of each filter chip.
        newFont = Typeface.createFromAsset(getActivity().getAssets(), "Brilatec-Icons.ttf");
        initView(view);
        if(UserStatus.getInstance(mActivity).isGuest()){
            loadGuestFragment();
        }else{
            filteredTracksList = new ArrayList<>();
            // Without an incoming list, only a non-empty trackId seeds the filter. With a list,
            // the chips are filled from the cached tracks right away.
            if(filteredTracks == null){
                filteredTracks = new ArrayList<>();
                if(UtilFunctions.stringIsNotEmpty(trackId))
                    addTrackById(trackId);
            }
            else
                fillAgendaTracksHeaderList();
            // update only starts asynchronous work, so the chip list is built from cache. The
            // repeated fill adds nothing twice: with ids ["a"] and cached track a, the first fill
            // adds a and the second fill skips it.
            update();
            fillAgendaTracksHeaderList();
            addFilterTracksHeaderView(false,filteredTracksList);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_agenda_layout, container, false);
        this.inflater = inflater;
        mActivity = getActivity();
        return rootView;
    }

    /**
     * Binds the views and wires the pager, the day strip and the app bar so they stay in step. It
     * also subscribes to bookmark events.
     */
    private void initView(View view) {
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.my_agenda_swipe_layout);
        // The guest login dialog is placed into this container view, which is looked up by the
        // design library's container id.
        guestDialogContainer = (FrameLayout) view.findViewById(android.support.design.R.id.container);
        swipeLayout.setColorSchemeResources(R.color.loader_green,
                R.color.loader_blue,
                R.color.loader_red,
                R.color.loader_orange);
        swipeLayout.setOnRefreshListener(this);
        // The pull gesture starts disabled. The loaders still call setRefreshing(false) to clear
        // any spinner.
        swipeLayout.setEnabled(false);
        separatedView = view.findViewById(R.id.shadow_separator);
        animatedView = view.findViewById(R.id.my_agenda_days_animated_view);
        agendaDaysRecyclerView = (RecyclerView) view.findViewById(R.id.my_agenda_days_recycler_view);
        filteredTracksRecyclerView = (LinearLayout) view.findViewById(R.id.filtered_tracks_layout);
        filteredScrollView = (HorizontalScrollView) view.findViewById(R.id.agenda_filtered_tracks_recycler_view);
        myAgendaPager = (NonSwipeableViewPager) view.findViewById(R.id.my_agenda_pager);
        // Every day page is kept alive, because the offscreen limit equals the day count. Each
        // selection therefore refilters the selected page and its neighbours, so they already
        // match when swiped to. For example, position 0 of three days filters pages 0 and 1. The
        // saved keyword is then reapplied to the selected page.
        myAgendaPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                filterAgenda(position, isShowLive, isStartDate, isPopularity, filteredTracks);
                if (position + 1 < myAgendaDays.size())
                    filterAgenda(position + 1, isShowLive, isStartDate, isPopularity, filteredTracks);
                if (position - 1 >= 0)
                    filterAgenda(position - 1, isShowLive, isStartDate, isPopularity, filteredTracks);
                if(UtilFunctions.stringIsNotEmpty(keyword))
                    searchAgenda(keyword);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        new SnappyLinearLayoutManager(getActivity()).setSnapType(SnapType.CENTER);
        // Overrides smoothScrollToPosition to snap the chosen day to the centre in 250 ms, and
        // also moves the pager there. A tap on a day therefore changes the page too. The
        // getCurrentItem guard stops the loop when the pager's own selection listener scrolls the
        // strip back here.
        SnappyLinearLayoutManager snappyLayoutManager = new SnappyLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
                startSmoothScroll(new SnappySmoothScroller.Builder().setSnapType(SnapType.CENTER)
                        .setPosition(position).setSnapDuration(250).setSeekDuration(250).setScrollVectorDetector(new LinearLayoutScrollVectorDetector(this))
                        .build(recyclerView.getContext()));
                if (myAgendaPager.getCurrentItem() != position)
                    myAgendaPager.setCurrentItem(position);
                if (agendaDaysAdapter != null) {
                    agendaDaysAdapter.setSelectedItem(position);
                    agendaDaysAdapter.setShowIndicator(isShowIndicator);
                }
            }
        };
        agendaDaysRecyclerView.setLayoutManager(snappyLayoutManager);
        agendaDaysRecyclerView.setHasFixedSize(true);
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        // The snap helper also centres the strip on the nearest day after a manual fling.
        snapHelper.attachToRecyclerView(agendaDaysRecyclerView);
        // Converts a 4 dp gap between pages into pixels. For example, a display density of 2.0
        // gives 8 px.
        int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, res.getDisplayMetrics());
        myAgendaPager.setPageMargin(pageMargin);
        // This listener is registered next to the one above, so both run on each selection. This
        // one repeats the neighbour filtering but skips the keyword search.
        myAgendaPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                filterAgenda(position, isShowLive, isStartDate, isPopularity, filteredTracks);
                if (position + 1 < myAgendaDays.size())
                    filterAgenda(position + 1, isShowLive, isStartDate, isPopularity, filteredTracks);
                if (position - 1 >= 0)
                    filterAgenda(position - 1, isShowLive, isStartDate, isPopularity, filteredTracks);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Maps the app bar state to the header layout. When expanded and at the list top, the
        // animated strip fades out and the chips show. When expanded but scrolled, the strip shows
        // and the chips hide. When collapsed, the strip shows with the indicator turned on.
        if (agendaContainerFragment.getAppBarLayout() != null) {
            agendaContainerFragment.getAppBarLayout().addOnOffsetChangedListener(new AppBarStateChangeListener() {
                @Override
                public void onStateChanged(AppBarLayout appBarLayout, AppBarStateChangeListener.State state) {
                    switch (state) {
                        case EXPANDED:
                            isCollapsed = false;
                            // isTop is false while the current page's fragment cannot be found. In
                            // that case the expanded-but-scrolled layout applies.
                            if (isTop()) {
                                isShowIndicator = false;
                                animatedView.animate().alpha(0f).setDuration(200);
                                separatedView.setVisibility(View.INVISIBLE);
                                if (filteredTracksRecyclerView != null)
                                    filteredTracksRecyclerView.setVisibility(View.VISIBLE);
                                if(agendaDaysAdapter != null)
                                    agendaDaysAdapter.setShowIndicator(isShowIndicator);
                            } else {
                                isShowIndicator = false;
                                animatedView.setVisibility(View.VISIBLE);
                                animatedView.animate().alpha(1f).setDuration(200);
                                separatedView.setVisibility(View.VISIBLE);
                                if (filteredTracksRecyclerView != null)
                                    filteredTracksRecyclerView.setVisibility(View.GONE);
                                if(agendaDaysAdapter != null)
                                    agendaDaysAdapter.setShowIndicator(isShowIndicator);
                            }
                            break;
                        case COLLAPSED:
                            isCollapsed = true;
                            isShowIndicator = true;
                            animatedView.setVisibility(View.VISIBLE);
                            animatedView.animate().alpha(1f).setDuration(200);
                            separatedView.setVisibility(View.VISIBLE);
                            if (filteredTracksRecyclerView != null)
                                filteredTracksRecyclerView.setVisibility(View.GONE);
                            if(agendaDaysAdapter != null)
                                agendaDaysAdapter.setShowIndicator(isShowIndicator);
                            break;
                        default:
                            break;
                    }
                }
            });

        }

        // Every bookmark event reloads the session grouping from cache. If the fragment is resumed
        // at that moment, the flag also makes the next onResume reload once more.
        disposable = RxBus.INSTANCE.listen(AgendaBookmarkEvent.class).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(event -> {
            updateMyAgenda();
            if(isResumed())
                isBookmarkedChanged = true;
        });
    }

    /**
     * Public entry point for a full reload. It starts the tracks, days and sessions chain.
     */
    public void update() {
        getAgendaTracks();
    }

    /**
     * Cached tracks are assigned synchronously and later replaced by the network result.
     * getAgendaDays starts without waiting, so the pager adapter receives whatever myAgendaTracks
     * holds when it is first created.
     */
    private void getAgendaTracks() {

        final GetAgendaTracksService tracksService = new GetAgendaTracksService(getActivity(), eventId, 1);
        if (UserSession.isCacheEnabled(getActivity())) {
            tracksService.setAddToCache(true);
            myAgendaTracks = tracksService.getCachedResult();
        }

        tracksService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean result) {
                // A result can arrive after the fragment is detached. Dropping it avoids touching
                // a detached fragment.
                if (!isAdded())
                    return;

                if (result) {
                    myAgendaTracks = tracksService.getTracksResult();

                }
            }
        });
        // When offline, no request is sent and the spinner is cleared. The days load still runs.
        if(isNetworkAvailable())
            tracksService.execute();
        else
            swipeLayout.setRefreshing(false);
        getAgendaDays();
    }

    /**
     * Adds each cached track whose id is in filteredTracks, unless it is already present. This
     * makes repeated calls harmless. When caching is off, the cached list is empty and no chips
     * are added.
     */
    private void fillAgendaTracksHeaderList() {
        ArrayList<AgendaTrack> cachedAgendaTrackHeaderList = getCachedAgendaTracks();
        if(cachedAgendaTrackHeaderList != null && cachedAgendaTrackHeaderList.size() > 0){
            for (int i=0;i<cachedAgendaTrackHeaderList.size();i++){
                if(filteredTracks.contains(cachedAgendaTrackHeaderList.get(i).getId()) && !filteredTracksList.contains(cachedAgendaTrackHeaderList.get(i))){
                    filteredTracksList.add(cachedAgendaTrackHeaderList.get(i));
                }
            }
        }
    }

    /**
     * Returns an empty list when caching is disabled. Otherwise it returns the service's cached
     * track result, which the caller checks for null.
     */
    private ArrayList<AgendaTrack> getCachedAgendaTracks() {
        ArrayList<AgendaTrack> cachedTracks = new ArrayList<>();
        final GetAgendaTracksService tracksService = new GetAgendaTracksService(getActivity(), eventId, 1);
        if (UserSession.isCacheEnabled(getActivity())) {
            tracksService.setAddToCache(true);
            cachedTracks = tracksService.getCachedResult();
        }
        return cachedTracks;
    }

    /**
     * A non-empty cache builds the titles and starts the session load at once. A non-empty network
     * result later does the same again. Offline, days already held are reused to restart the
     * session load.
     */
    private void getAgendaDays() {
        final GetAgendaDaysService daysService = new GetAgendaDaysService(getActivity(), eventId, 1);

        if (UserSession.isCacheEnabled(getActivity())) {
            if (daysService.getCachedResult() != null && daysService.getCachedResult().size() > 0) {
                daysService.setAddToCache(true);
                myAgendaDays = daysService.getCachedResult();
                TITLES = new String[myAgendaDays.size()];
                // The offscreen limit is set to the day count, so every day page stays alive.
                // Filter and refresh calls can then find each page by its tag.
                myAgendaPager.setOffscreenPageLimit(myAgendaDays.size());
                for (int i = 0; i < myAgendaDays.size(); i++) {
                    String title_month = new SimpleDateFormat("MMM", Locale.getDefault()).format(myAgendaDays.get(i).getDate());
                    String title_day = new SimpleDateFormat("d", Locale.getDefault()).format(myAgendaDays.get(i).getDate());
                    String position = NumberFormat.getInstance(Locale.getDefault()).format(i + 1);
                    // Builds a label from the localized day word, the one-based day number, the
                    // short month and the day of month. For example, with a day word of "Day", the
                    // third day on 5 March gives "DAY 3, MAR 5".
                    TITLES[i] = getString(R.string.day).toUpperCase() + " " + position + ", " + title_month.toUpperCase() + " " + title_day;
                }
                // A finishing activity skips the session load, which would otherwise build an
                // adapter on a dying screen.
                if (!getActivity().isFinishing()) {
                    mySessionsPage = 0;
                    getMySessions();
                }
            }
        }

        daysService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean result) {
                if (!isAdded())
                    return;

                // The spinner is cleared on any outcome, including a failed or empty result.
                swipeLayout.setRefreshing(false);
                if (result) {
                    myAgendaDays = daysService.getDaysResult();
                    if (myAgendaDays != null && myAgendaDays.size() > 0) {
                        myAgendaPager.setOffscreenPageLimit(myAgendaDays.size());
                        TITLES = new String[myAgendaDays.size()];
                        for (int i = 0; i < myAgendaDays.size(); i++) {
                            String title_month = new SimpleDateFormat("MMM", Locale.getDefault()).format(myAgendaDays.get(i).getDate());
                            String title_day = new SimpleDateFormat("d", Locale.getDefault()).format(myAgendaDays.get(i).getDate());
                            String position = NumberFormat.getInstance(Locale.getDefault()).format(i + 1);
                            TITLES[i] = getString(R.string.day).toUpperCase() + " " + position + ", " + title_month.toUpperCase() + " " + title_day;
                        }
                        mySessionsPage = 0;
                        getMySessions();
                    }
                }
            }
        });

        if(isNetworkAvailable())
            daysService.execute();
        else{
            swipeLayout.setRefreshing(false);
            // When offline, a session load runs only if days are already known, because grouping
            // needs myAgendaDays.
            if(myAgendaDays != null && myAgendaDays.size() > 0){
                mySessionsPage = 0;
                getMySessions();
            }
        }

    }

    /**
     * Fetches bookmarked sessions one page at a time. Each non-empty page is appended to
     * mySessions and the next page is requested. The first empty page ends the loop: the sessions
     * are grouped by day into mySessionsMap and shown via setMyAgendaData.
     */
    private void getMySessions() {
        if (mySessionsPage == 0) {
            mySessions.clear();
            mySessionsChain++;
        }
        // Captures this load's generation. For example, if load 1 is waiting on page 2 when a
        // refresh starts load 2, the counter becomes 2 and load 1's late reply is ignored.
        final int chain = mySessionsChain;
        final GetUserBookmarksService mySessionsService = new GetUserBookmarksService(getActivity(),BookmarkType.SESSION.getValue(),++mySessionsPage,eventId);
        // On every page request with caching on, the cached bookmarks are regrouped and shown at
        // once. This needs myAgendaDays to be loaded first.
        if (UserSession.isCacheEnabled(getActivity())) {
            mySessionsMap = new HashMap<>();
            mySessionsService.setAddToCache(true);
            ArrayList<AgendaSession> sessions = mySessionsService.getCachedSessions();
            if(sessions.size() > 0){
                // Each day gets its own list, even an empty one, so pages of days without
                // bookmarks receive an empty list rather than a missing key.
                for(int i=0;i<myAgendaDays.size();i++){
                    ArrayList<AgendaSession> tempSessions = new ArrayList<>();
                    for (int j=0;j<sessions.size();j++){
                        AgendaSession session = sessions.get(j);
                        if(session.getAgenda_day_id().equals(myAgendaDays.get(i).getId())){
                            tempSessions.add(session);
                        }
                    }
                    mySessionsMap.put(myAgendaDays.get(i).getId(),tempSessions);
                }
            setMyAgendaData();
            }
        }

        mySessionsService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean result) {
                if (!isAdded() || chain != mySessionsChain)
                    return;

                if (result) {
                    if(mySessionsService.getSessions().size() > 0) {
                        // Results pile up in mySessions across pages. The list is cleared when a
                        // new load starts at page 0, and replies from an older load are ignored.
                        mySessions.addAll(mySessionsService.getSessions());
                        getMySessions();
                    }
                    else{
                        // A fresh map drops groupings from earlier loads. If mySessions is empty,
                        // the map stays empty, and each page then receives null from the map
                        // lookup.
                        mySessionsMap = new HashMap<>();
                        swipeLayout.setRefreshing(false);
                        if(mySessions.size() > 0){
                            for(int i=0;i<myAgendaDays.size();i++){
                                ArrayList<AgendaSession> tempSessions = new ArrayList<>();
                                for (int j=0;j<mySessions.size();j++){
                                    AgendaSession session = mySessions.get(j);
                                    if(session.getAgenda_day_id().equals(myAgendaDays.get(i).getId())){
                                        tempSessions.add(session);
                                    }
                                }
                                mySessionsMap.put(myAgendaDays.get(i).getId(),tempSessions);
                            }
                        }
                        setMyAgendaData();
                    }
                }
            }
        });
        // When offline, the chain stops at this page and the spinner is cleared. Whatever the
        // cache branch showed remains on screen.
        if(isNetworkAvailable())
            mySessionsService.execute();
        else
            swipeLayout.setRefreshing(false);
    }

    /**
     * Regroups the cached bookmarks without any network call. It does nothing before the first
     * load has created both myAgendaDays and mySessionsMap, and it only rebuilds when the cache
     * holds at least one session.
     */
    private void updateMyAgenda() {
        GetUserBookmarksService myAgendaService = new GetUserBookmarksService(getActivity(),BookmarkType.SESSION.getValue(),0,eventId);
        ArrayList<AgendaSession> sessions = myAgendaService.getCachedSessions();
        if(myAgendaDays == null || mySessionsMap == null)
            return;
        if(sessions.size() > 0){
            for(int i=0;i<myAgendaDays.size();i++){
                ArrayList<AgendaSession> tempSessions = new ArrayList<>();
                for (int j=0;j<sessions.size();j++){
                    AgendaSession session = sessions.get(j);
                    if(session.getAgenda_day_id().equals(myAgendaDays.get(i).getId())){
                        tempSessions.add(session);
                    }
                }
                mySessionsMap.put(myAgendaDays.get(i).getId(),tempSessions);
            }
            setMyAgendaData();
        }
    }

    /**
     * The first call creates the pager adapter with the current titles, days and tracks. Later
     * calls swap in the new map and days and push sessions into live pages. The day strip adapter
     * is rebuilt on every call, with the selection reset to the first day.
     */
    private void setMyAgendaData(){
        if(myAgendaAdapter == null){
            // The adapter uses the container fragment's manager. Page lookups elsewhere go through
            // the activity's support manager using the tag "android:switcher:" + pager id + ":" +
            // position.
            myAgendaAdapter = new MyAgendaPagerAdapter(agendaContainerFragment.getFragmentManager(), TITLES, myAgendaDays, myAgendaTracks);
            myAgendaAdapter.setMySessionsMap(mySessionsMap);
            myAgendaPager.setAdapter(myAgendaAdapter);
        }else{
            myAgendaAdapter.setMySessionsMap(mySessionsMap);
            myAgendaAdapter.setAgendaList(myAgendaDays);
            myAgendaAdapter.notifyDataSetChanged();
        }


        agendaDaysAdapter = new AgendaDaysAdapter(getActivity(), TITLES);
        agendaDaysAdapter.setSelectedItem(0);
        agendaDaysAdapter.setOnAgendaDaysClickListener(this);
        // A single-day agenda gets no strip adapter, so no day selector is shown.
        if (TITLES.length > 1)
            agendaDaysRecyclerView.setAdapter(agendaDaysAdapter);

        // Keeps the strip in step with swipes. The smoothScrollToPosition override skips
        // setCurrentItem because the pager is already on that page.
        myAgendaPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                agendaDaysRecyclerView.smoothScrollToPosition(position);
                if (agendaDaysAdapter != null)
                    agendaDaysAdapter.setSelectedItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Rebuilds the chip row: a title view first, then one chip per track object, coloured from its
     * colour code. Color.parseColor throws IllegalArgumentException for a code it cannot parse.
     * The row is hidden when no track ids are filtered.
     */
    @SuppressLint("InflateParams")
    public void addFilterTracksHeaderView(final boolean isShowLiveOnly, final ArrayList<AgendaTrack> filteredTracksList) {
        if (filteredTracks.size() > 0) {
            filteredTracksRecyclerView.removeAllViews();
            filteredScrollView.setVisibility(View.VISIBLE);
            View title = inflater.inflate(R.layout.filter_by_title, null, false);
            filteredTracksRecyclerView.addView(title);
            for (int i = 0; i < filteredTracksList.size(); i++) {
                final View filteredTrack = inflater.inflate(R.layout.filtered_track, null, false);
                LinearLayout track_bg = (LinearLayout) filteredTrack.findViewById(R.id.track_bg);
                GradientDrawable bgShape = (GradientDrawable) track_bg.getBackground();
                if (filteredTracksList.size() > 0) {
                    bgShape.setColor(Color.parseColor(filteredTracksList.get(i).getColorCode()));
                    // Tapping a track chip removes it from the filter
                    final AgendaTrack currentTrack = filteredTracksList.get(i);
                    TextView close = (TextView) filteredTrack.findViewById(R.id.close);
                    close.setTypeface(newFont);
                    // A tap removes the track from both the object list and the id list, refilters
                    // only the current page, and removes the chip. The row hides once no chips are
                    // left. The live-only flag is the one captured when the chips were built.
                    filteredTrack.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            filteredTracksList.remove(currentTrack);
                            filteredTracks.remove(currentTrack.getId());
                            filterAgenda(myAgendaPager.getCurrentItem(), isShowLiveOnly, isStartDate, isPopularity, filteredTracks);
                            filteredTracksRecyclerView.removeView(filteredTrack);
                            if (filteredTracksList.size() == 0)
                                filteredScrollView.setVisibility(View.GONE);
                        }
                    });
                    filteredTracksRecyclerView.addView(filteredTrack);
                }
            }
        } else
            filteredScrollView.setVisibility(View.GONE);
    }

    /**
     * Regroups the cached bookmarks by day and pushes the given position's sessions to its page if
     * that page has a view. When the cache is empty, the empty list is pushed directly.
     */
    public void updateSessionsByPosition(int position) {
            GetUserBookmarksService myAgendaService = new GetUserBookmarksService(getActivity(),BookmarkType.SESSION.getValue(),0,eventId);
            ArrayList<AgendaSession> sessions = myAgendaService.getCachedSessions();
            ArrayList<AgendaSession> tempSessions;
            if(sessions.size() > 0){
                for(int i=0;i<myAgendaDays.size();i++){
                    tempSessions = new ArrayList<>();
                    for (int j=0;j<sessions.size();j++){
                        AgendaSession session = sessions.get(j);
                        if(session.getAgenda_day_id().equals(myAgendaDays.get(i).getId())){
                            tempSessions.add(session);
                        }
                    }
                    mySessionsMap.put(myAgendaDays.get(i).getId(),tempSessions);
                    // For example, with pager id P and position 2, the lookup tag is
                    // "android:switcher:P:2".
                    AgendaSessionsFragment temp = (AgendaSessionsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.my_agenda_pager+ ":" + position);
                    if (temp != null && temp.getView() != null)
                        temp.setSessions(mySessionsMap.get(myAgendaDays.get(position).getId()));
                }
            }else{
                AgendaSessionsFragment temp = (AgendaSessionsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.my_agenda_pager+ ":" + position);
                if (temp != null && temp.getView() != null)
                    temp.setSessions(sessions);
            }
    }

    /**
     * True only when the current page's fragment exists and reports that its list is scrolled to
     * the top.
     */
    private boolean isTop() {
        AgendaSessionsFragment myAgendaDayFragment = (AgendaSessionsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.my_agenda_pager + ":" + myAgendaPager.getCurrentItem());
        return myAgendaDayFragment != null && myAgendaDayFragment.listIsAtTop();
    }

    /**
     * Filters one page with the given values, without storing them. Null tracks, or a page without
     * a view yet, leave the page as it is.
     */
    private void filterAgenda(int position, boolean isShowLive, boolean isStartDate, boolean isPopularity, ArrayList<String> tracks) {
        if (tracks != null) {
            AgendaSessionsFragment temp = (AgendaSessionsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.my_agenda_pager+ ":" + position);
            if (temp != null && temp.getView() != null)
                temp.filterSessions(isShowLive, isStartDate, isPopularity, tracks);
        }
    }


    /**
     * Stores the filter values so that later page selections reuse them, then filters only the
     * current page. Neighbouring pages catch up on selection.
     */
    public void filterAgenda(boolean isShowLive, boolean isStartDate, boolean isPopularity, ArrayList<String> filteredTracks) {
        this.filteredTracks = filteredTracks;
        this.isShowLive = isShowLive;
        this.isStartDate = isStartDate;
        this.isPopularity = isPopularity;
        if (filteredTracks != null) {
            AgendaSessionsFragment temp = (AgendaSessionsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.my_agenda_pager+ ":" + myAgendaPager.getCurrentItem());
            if (temp != null && temp.getView() != null)
                temp.filterSessions(isShowLive, isStartDate, isPopularity, filteredTracks);
        }
    }

    /**
     * The keyword is saved only when the current page exists. An empty keyword restores the page's
     * full list through updateSessions instead of searching.
     */
    public void searchAgenda(String keyword) {
        if (myAgendaDays != null) {
            AgendaSessionsFragment temp = (AgendaSessionsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.my_agenda_pager + ":" + myAgendaPager.getCurrentItem());
            if (temp != null && temp.getView() != null) {
                this.keyword = keyword;
                if(UtilFunctions.stringIsNotEmpty(keyword))
                    temp.searchSessions(keyword);
                else
                    temp.updateSessions();
            }
        }
    }

    /**
     * Null or empty ids are ignored. An id already present is appended again, but the header still
     * shows one chip per track because of the contains check.
     */
    public void addTrackById(String trackId) {
        if (trackId != null && trackId.length() > 0) {
            filteredTracks.add(trackId);
        }
    }

    /**
     * Returns the network tracks if they have arrived, else the cached ones, and null before any
     * load.
     */
    public ArrayList<AgendaTrack> getAgendaTracksList(){
        return myAgendaTracks;
    }

    /**
     * Clears only the chip views. filteredTracks and the page filters are left unchanged.
     */
    public void resetHeaderFilterViews(){
        filteredTracksRecyclerView.removeAllViews();
        filteredScrollView.setVisibility(View.GONE);
    }

    /**
     * Forwards a session selection from a day page to the container fragment.
     */
    @Override
    public void onAgendaFragmentListener(String session_id, int session_index) {
        agendaContainerFragment.onAgendaFragmentListener(session_id, session_index);
    }

    /**
     * The strip's smoothScrollToPosition override also switches the pager to the tapped day.
     */
    @Override
    public void onAgendaDaysClickListener(int position) {
        agendaDaysRecyclerView.smoothScrollToPosition(position);
        if (agendaDaysAdapter != null)
            agendaDaysAdapter.setSelectedItem(position);
    }

    /**
     * Only two cases act. When the list top becomes visible with the bar expanded, the header
     * returns to its expanded look. When the top scrolls away with the bar collapsed, the strip
     * and separator show and the chips hide. Other combinations change nothing.
     */
    @Override
    public void onFirstVisibleChanged(boolean isFirstVisible) {
        if (isFirstVisible && !isCollapsed) {
            isShowIndicator = false;
            animatedView.animate().alpha(0f).setDuration(200);
            separatedView.setVisibility(View.INVISIBLE);
            if (filteredTracksRecyclerView != null)
                filteredTracksRecyclerView.setVisibility(View.VISIBLE);
            if(agendaDaysAdapter != null)
                agendaDaysAdapter.setShowIndicator(isShowIndicator);
        }
        else if (!isFirstVisible && isCollapsed) {
            animatedView.setVisibility(View.VISIBLE);
            animatedView.animate().alpha(1f).setDuration(200);
            separatedView.setVisibility(View.VISIBLE);
            if (filteredTracksRecyclerView != null)
                filteredTracksRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Scrolls the strip and sets the pager item directly, so the page changes even if the strip
     * scroll is skipped.
     */
    @Override
    public void onGoToNextPageClickListener(int position) {
        agendaDaysRecyclerView.smoothScrollToPosition(position);
        myAgendaPager.setCurrentItem(position);
        if (agendaDaysAdapter != null)
            agendaDaysAdapter.setSelectedItem(position);
    }

    /**
     * Refresh only regroups cached bookmarks and sends no network request.
     */
    @Override
    public void onRefresh() {
        updateMyAgenda();
    }

    /**
     * Applies a bookmark change that arrived while this fragment was resumed, then clears the flag
     * so the reload happens once.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(isBookmarkedChanged){
            updateMyAgenda();
            isBookmarkedChanged = false;
        }
    }

    /**
     * Hides the agenda content and shows the guest login dialog in the container. The fragment
     * registers for the login result, which is handled in onGuestLoggedInDone.
     */
    private void loadGuestFragment() {
        swipeLayout.setVisibility(View.GONE);
        GuestManager.getInstance().openGuestLoginDialog(getChildFragmentManager(), mActivity, getString(R.string.my_agenda_view),false,android.support.design.R.id.container);
        GuestLoginObserver.getInstance().add(this);
    }

    /**
     * Restores the content and removes the dialog whatever isOK holds. If the fragment is still
     * added, it then runs the same setup as the non-guest path of onViewCreated.
     */
    @Override
    public void onGuestLoggedInDone(boolean isOK) {
        Log.d("Guest","MessagesList");
        swipeLayout.setVisibility(View.VISIBLE);
        GuestManager.getInstance().removeGuestLoginDialog(getChildFragmentManager());
        guestDialogContainer.setVisibility(View.GONE);
        if(isAdded()){
            filteredTracksList = new ArrayList<>();
            if(filteredTracks == null){
                filteredTracks = new ArrayList<>();
                if(UtilFunctions.stringIsNotEmpty(trackId))
                    addTrackById(trackId);
            }
            else
                fillAgendaTracksHeaderList();
            update();
            fillAgendaTracksHeaderList();
            addFilterTracksHeaderView(false,filteredTracksList);
        }

    }

    /**
     * Unregisters from guest login updates and disposes the bookmark subscription, so neither
     * calls back into a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        GuestLoginObserver.getInstance().remove(this);
        if(disposable != null){
            disposable.dispose();
        }
    }

    /**
     * Pager adapter with one AgendaSessionsFragment per day. Its page count comes from the titles
     * given at construction.
     */
    class MyAgendaPagerAdapter extends FragmentPagerAdapter {

        private String[] TITLES;
        ArrayList<AgendaDay> agendaList;
        ArrayList<AgendaTrack> agendaTracks;
        Map<String,ArrayList<AgendaSession>> mySessionsMap;

        /**
         * The titles and tracks are fixed here. getItem and notifyDataSetChanged read the outer
         * myAgendaDays rather than agendaList.
         */
        MyAgendaPagerAdapter(FragmentManager fm, String[] titles, ArrayList<AgendaDay> agendaList, ArrayList<AgendaTrack> agendaTracks) {
            super(fm);
            this.TITLES = titles;
            this.agendaList = agendaList;
            this.agendaTracks = agendaTracks;
        }

        void setAgendaList(ArrayList<AgendaDay> agendaList){
            this.agendaList = agendaList;
        }

        void setMySessionsMap(Map<String,ArrayList<AgendaSession>> mySessionsMap){
            this.mySessionsMap = mySessionsMap;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        /**
         * Reuses a page fragment already registered under this position's tag, refreshing its
         * tracks and sessions. Otherwise it creates one bound to this day's id, with a flag
         * marking the last day, and registers this fragment for its callbacks. Sessions are pushed
         * only once a session map exists.
         */
        @Override
        public Fragment getItem(int position) {
            AgendaSessionsFragment myAgendaDayFragment = (AgendaSessionsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.my_agenda_pager+ ":" + position);
            if (myAgendaDayFragment != null) {
                myAgendaDayFragment.setAgendaTracks(agendaTracks);
                if(mySessionsMap != null)
                    myAgendaDayFragment.setSessions(mySessionsMap.get(myAgendaDays.get(position).getId()));
                return myAgendaDayFragment;
            } else {
                AgendaSessionsFragment myAgendaDaySessionsFragment
                        = AgendaSessionsFragment.newInstance(position, eventId, myAgendaDays.get(position).getId(), MyAgendaFragment.class.getSimpleName(), position, false, position == myAgendaDays.size() - 1,filteredTracks);
                myAgendaDaySessionsFragment.setOnAgendaFragmentListener(MyAgendaFragment.this);
                myAgendaDaySessionsFragment.setOnFirstVisibleChanged(MyAgendaFragment.this);
                myAgendaDaySessionsFragment.setOnGoToNextPageClickListener(MyAgendaFragment.this);
                myAgendaDaySessionsFragment.setAgendaTracks(agendaTracks);
                myAgendaDaySessionsFragment.setAgendaContainerFragment(agendaContainerFragment);
                if(mySessionsMap != null)
                    myAgendaDaySessionsFragment.setSessions(mySessionsMap.get(myAgendaDays.get(position).getId()));
                return myAgendaDaySessionsFragment;
            }
        }

        /**
         * Pushes each live page its day's sessions before the base notification. This needs
         * mySessionsMap to be set, which setMyAgendaData does before calling here.
         */
        @Override
        public void notifyDataSetChanged() {
            for (int i = 0; i < myAgendaDays.size(); i++) {
                AgendaSessionsFragment temp = (AgendaSessionsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.my_agenda_pager+ ":" + i);
                if (temp != null && temp.getView() != null)
                    temp.setSessions(mySessionsMap.get(myAgendaDays.get(i).getId()));
            }
            super.notifyDataSetChanged();
        }


    }
}
