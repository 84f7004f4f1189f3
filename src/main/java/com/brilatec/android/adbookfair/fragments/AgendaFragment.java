/*
 * Shows an event agenda as a horizontal strip of day titles above a pager that holds one sessions
 * page per day. Tracks and days are read from the cache first (when caching is on) and then from
 * the network. The day list produces the TITLES array, which drives both the pager adapter and the
 * strip. The strip's custom layout manager, two page-change listeners and the click callbacks keep
 * the selected strip item and the shown page in step. Track, live, start-date and popularity
 * filters and a search keyword are kept here and pushed to the page fragments, found through the
 * pager's fragment tags. App bar states, first-visible callbacks and a broadcast flag decide
 * whether the indicator view or the track-filter chips are shown.
 */
package com.brilatec.android.adbookfair.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.adapter.AgendaDaysAdapter;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.data.AgendaDay;
import com.brilatec.android.adbookfair.data.AgendaTrack;
import com.brilatec.android.adbookfair.retrofitservices.GetAgendaDaysService;
import com.brilatec.android.adbookfair.retrofitservices.GetAgendaTracksService;
import com.brilatec.android.adbookfair.util.AppBarStateChangeListener;
import com.brilatec.android.adbookfair.util.DateUtils;
import com.brilatec.android.adbookfair.util.NonSwipeableViewPager;
import com.brilatec.android.adbookfair.util.OnAgendaFragmentListener;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.nshmura.snappysmoothscroller.LinearLayoutScrollVectorDetector;
import com.nshmura.snappysmoothscroller.SnapType;
import com.nshmura.snappysmoothscroller.SnappyLinearLayoutManager;
import com.nshmura.snappysmoothscroller.SnappySmoothScroller;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AgendaFragment extends TrackedFragment implements SwipeRefreshLayout.OnRefreshListener, OnAgendaFragmentListener,
        AgendaDaysAdapter.OnAgendaDaysClickListener,AgendaSessionsFragment.OnFirstVisibleChanged,
        AgendaSessionsFragment.OnGoToNextPageClickListener{

    /**
     * Resources of the host activity, read in onCreate; they supply the intent extra keys and the
     * display metrics used for the page margin.
     */
    private Resources res;
    /**
     * Both values come from the host activity's intent. eventId is passed to both services and to
     * every page created; trackId is only used when no track_ids list was supplied.
     */
    private String eventId,trackId;

    private NonSwipeableViewPager pager;
    private RecyclerView agendaDaysRecyclerView;
    /**
     * Plain LinearLayout that receives the filter title view and one inflated chip per filtered
     * track, inside filteredScrollView.
     */
    LinearLayout filteredTracksRecyclerView;
    HorizontalScrollView filteredScrollView;
    private AgendaPagerAdapter adapter;
    private AgendaDaysAdapter agendaDaysAdapter;
    /**
     * Every track returned by the tracks service; it may be null until a cached or network result
     * arrives.
     */
    private ArrayList<AgendaTrack> agendaTracks;
    /**
     * AgendaTrack objects whose ids are in filteredTracks; these back the chip row and lose
     * entries when a chip is tapped.
     */
    private ArrayList<AgendaTrack> filteredTracksList;
    private ArrayList<AgendaDay> agendaDays;
    /**
     * Selected track ids; these are shared with page fragments through newInstance and
     * filterSessions.
     */
    private ArrayList<String> filteredTracks;

    /**
     * Day position requested through the intent, or -1 when absent. When it is set, setData does
     * not move the pager or strip to dateIndex.
     */
    private int day_index;
    /**
     * Last filter flags passed to the public filterAgenda; page changes reapply them to the
     * selected page and its neighbours.
     */
    private boolean isStartDate;
    private Typeface newFont;
    private SwipeRefreshLayout swipeLayout;
    private LayoutInflater inflater;
    private AgendaContainerFragment agendaContainerFragment;


    /**
     * Whether the day strip adapter should show its indicator; it is true while the animated view
     * is shown.
     */
    private boolean isShowIndicator;
    private boolean isShowLive,isPopularity;
    private View animatedView;
    private View separatedView;
    /**
     * One label per day; its length is the pager's page count.
     */
    private String[] TITLES;
    /**
     * Starting page chosen from today's date; it keeps its previous value unless loadFirstDay
     * finds a match.
     */
    private int dateIndex = 0;
    /**
     * Single receiver instance, so that onResume and onPause register and unregister the same
     * object.
     */
    private SessionIsLiveReceiver sessionIsLiveReceiver;
    /**
     * Last app bar state seen: true after COLLAPSED, false after EXPANDED. IDLE leaves it
     * unchanged.
     */
    private boolean isCollapsed;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Intent extras are read once per fragment instance. All keys come from string resources
        // except "day_index".
        super.onCreate(savedInstanceState);
        res = getActivity().getResources();
        eventId = getActivity().getIntent().getStringExtra(res.getString(R.string.event_id));
        trackId = getActivity().getIntent().getStringExtra(res.getString(R.string.track_id));
        // When the track_ids extra is missing, this stays null and onViewCreated builds the list
        // from the single trackId.
        filteredTracks = getActivity().getIntent().getStringArrayListExtra(res.getString(R.string.track_ids));
        day_index = getActivity().getIntent().getIntExtra("day_index",-1);
        sessionIsLiveReceiver= new SessionIsLiveReceiver();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The parent must be an AgendaContainerFragment or this cast throws. It is assigned before
        // initView because initView reads its app bar.
        agendaContainerFragment = (AgendaContainerFragment) getParentFragment();

        // Icon font for the close glyph on each filter chip.
        newFont = Typeface.createFromAsset(getActivity().getAssets(), "Brilatec-Icons.ttf");
        // Filter flags reset each time the view is created.
        isStartDate = true;
        isPopularity = false;
        isShowLive = false;
        initView(view);
        // Both filter lists must exist before update(), because the cached path calls
        // fillAgendaTracksHeaderList synchronously.
        filteredTracksList = new ArrayList<>();
        if(filteredTracks==null){
            filteredTracks = new ArrayList<>();
            if(UtilFunctions.stringIsNotEmpty(trackId))
                addTrackById(trackId);
        }

        update();

        // A requested day goes through the custom layout manager's smoothScrollToPosition, which
        // also switches the pager and selects the strip item.
        if(day_index !=-1){
            agendaDaysRecyclerView.smoothScrollToPosition(day_index);
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflater is kept so addFilterTracksHeaderView can inflate chip views later, outside
        // this callback.
        View view = inflater.inflate(R.layout.fragment_agenda_layout,container,false);
        this.inflater = inflater;
        return view;
    }

    private void initView(View view) {
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeLayout.setColorSchemeResources(R.color.loader_green, R.color.loader_blue, R.color.loader_red, R.color.loader_orange);
        swipeLayout.setOnRefreshListener(this);
        // Pull-to-refresh starts disabled, although onRefresh stays wired as the listener.
        swipeLayout.setEnabled(false);
        separatedView = view.findViewById(R.id.shadow_separator);
        animatedView = view.findViewById(R.id.agenda_days_animated_view);
        agendaDaysRecyclerView = (RecyclerView) view.findViewById(R.id.agenda_days_recycler_view);
        filteredTracksRecyclerView = (LinearLayout) view.findViewById(R.id.filtered_tracks_layout);
        filteredScrollView = (HorizontalScrollView) view.findViewById(R.id.agenda_filtered_tracks_recycler_view);
        pager = (NonSwipeableViewPager) view.findViewById(R.id.agenda_pager);

        // Each page filters its own session list, so the current filters are pushed again to the
        // newly selected page and its neighbours as soon as it is selected.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                filterAgenda(position,isShowLive,isStartDate,isPopularity,filteredTracks);
                int nextPage = position+1;
                int prevPage = position-1;
                // The next page is refiltered only when it exists; for example, with 3 days and
                // position 2, next page 3 is skipped.
                if(nextPage<agendaDays.size()){
                    filterAgenda(nextPage,isShowLive,isStartDate,isPopularity,filteredTracks);
                }
                if(prevPage>0){
                    filterAgenda(prevPage,isShowLive,isStartDate,isPopularity,filteredTracks);
                }

                // Reapplies a non-empty search to the new page. searchAgenda looks up
                // pager.getCurrentItem(), which already equals position at this point.
                if(UtilFunctions.stringIsNotEmpty(keyword)){
                    searchAgenda(keyword);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        animatedView.setVisibility(View.GONE);
        SnappyLinearLayoutManager normalSnapLayoutManager = new SnappyLinearLayoutManager(getActivity());
        normalSnapLayoutManager.setSnapType(SnapType.CENTER);  // Snap to the center
        // Horizontal strip manager whose smooth scroll also drives the pager and the selection, so
        // every smoothScrollToPosition on the strip moves the pager too. For example, a scroll to
        // 2 centres item 2 within 250 ms snap and seek durations, switches the pager to page 2
        // unless it is already shown, and selects item 2.
        final SnappyLinearLayoutManager layoutManager = new SnappyLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, final RecyclerView.State state, final int position) {
                RecyclerView.SmoothScroller smoothScroller = new SnappySmoothScroller.Builder()
                        .setSnapType(SnapType.CENTER) // Snap to the center
                        .setPosition(position)
                        .setSnapDuration(250)
                        .setSeekDuration(250)
                        .setScrollVectorDetector(new LinearLayoutScrollVectorDetector(this))
                        .build(recyclerView.getContext());
                startSmoothScroll(smoothScroller);
                // Only switches pages when the strip target differs from the shown page.
                if(pager.getCurrentItem()!=position)
                    pager.setCurrentItem(position);
                // The adapter is null until setData runs the first time.
                if(agendaDaysAdapter!=null){
                    agendaDaysAdapter.setSelectedItem(position);
                    agendaDaysAdapter.setShowIndicator(isShowIndicator);
                }
            }
        };

        agendaDaysRecyclerView.setLayoutManager(layoutManager);
        agendaDaysRecyclerView.setHasFixedSize(true);

        // Snaps flings on the strip to the nearest day item.
        LinearSnapHelper linearSnapHelper = new LinearSnapHelper();
        linearSnapHelper.attachToRecyclerView(agendaDaysRecyclerView);

        // 4 dp converted to pixels for the current density; for example, at density 2.0 this gives
        // 8 px between pages.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, res.getDisplayMetrics());
        pager.setPageMargin(pageMargin);


        // The offset listener is attached only when the container exposes an app bar.
        if(agendaContainerFragment.getAppBarLayout()!=null)
            agendaContainerFragment.getAppBarLayout().addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                // EXPANDED shows the chips and hides the indicator only if the current page's list
                // is at its top; otherwise it shows the indicator. COLLAPSED shows the indicator
                // and hides the chips. IDLE keeps whatever was shown before.
                switch (state) {
                    case EXPANDED:
                        isCollapsed = false;
                        if(isTop()){
                            isShowIndicator = false;
                            // Only fades out; visibility stays as it was, so the view keeps its
                            // layout space while transparent.
                            animatedView.animate().alpha(0f).setDuration(200);
                            separatedView.setVisibility(View.INVISIBLE);
                            if(filteredTracksRecyclerView!=null)
                                filteredTracksRecyclerView.setVisibility(View.VISIBLE);

                            if (agendaDaysAdapter != null)
                                agendaDaysAdapter.setShowIndicator(isShowIndicator);
                        }else {
                            isShowIndicator = true;
                            animatedView.setVisibility(View.VISIBLE);
                            animatedView.animate().alpha(1f).setDuration(200);
                            separatedView.setVisibility(View.VISIBLE);
                            if(filteredTracksRecyclerView!=null)
                                filteredTracksRecyclerView.setVisibility(View.GONE);

                            if (agendaDaysAdapter != null)
                                agendaDaysAdapter.setShowIndicator(isShowIndicator);
                        }

                        break;
                    case COLLAPSED:
                        // Fully collapsed state
                        isCollapsed = true;
                        isShowIndicator = true;
                        animatedView.setVisibility(View.VISIBLE);
                        animatedView.animate().alpha(1f).setDuration(200);
                        separatedView.setVisibility(View.VISIBLE);
                        if(filteredTracksRecyclerView!=null)
                            filteredTracksRecyclerView.setVisibility(View.GONE);
                        if(agendaDaysAdapter!=null)
                            agendaDaysAdapter.setShowIndicator(isShowIndicator);
                        break;
                    case IDLE:
                        // In-between state

                        break;
                }

            }
        });
    }

    /**
     * Refresh entry used by onViewCreated and pull-to-refresh; it reloads tracks, then days.
     */
    public void update(){
        getAgendaTracks();
    }

    public void updateSessionsByPosition(int position){
        // Page fragments are found under FragmentPagerAdapter's tag "android:switcher:<pager
        // id>:<position>". Only a page with a created view is refreshed.
        AgendaSessionsFragment agendaSessionsFragment = (AgendaSessionsFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.agenda_pager + ":" + (position));
        if(agendaSessionsFragment!=null && agendaSessionsFragment.getView()!=null)
            agendaSessionsFragment.updateSessions();
    }

    /**
     * When caching is enabled, the cached tracks fill the chip row at once, and a later successful
     * network callback replaces agendaTracks and rebuilds the row.
     */
    private void getAgendaTracks(){

        final GetAgendaTracksService tracksService = new GetAgendaTracksService(getActivity(), eventId, 1);
        if(UserSession.isCacheEnabled(getActivity())){
            tracksService.setAddToCache(true);
            agendaTracks = tracksService.getCachedResult();

            fillAgendaTracksHeaderList();
            addFilterTracksHeaderView(false,filteredTracksList);
        }
        tracksService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean success) {
                // The callback can arrive after the fragment is detached; without this guard
                // getActivity() and the views could be unusable.
                if(!isAdded())
                    return;
                if (success) {
                    agendaTracks = tracksService.getTracksResult();

                    fillAgendaTracksHeaderList();
                    addFilterTracksHeaderView(false,filteredTracksList);
                }
            }
        });
        if (isNetworkAvailable()) {
            tracksService.execute();
        } else {
            // Offline, the spinner is stopped and only cached data, if any, is shown.
            swipeLayout.setRefreshing(false);
        }
        // Days are requested right away, without waiting for the tracks callback.
        getAgendaDays();
    }

    private void fillAgendaTracksHeaderList() {
        // With caching on, this reads the cache again rather than agendaTracks. Each track whose
        // id is selected and not already listed is appended, using AgendaTrack equality for the
        // duplicate check. For example, ids ["7"] and tracks 3 and 7 give [track 7], and a second
        // call adds nothing.
        ArrayList<AgendaTrack> cachedTracks = UserSession.isCacheEnabled(getActivity()) ? getCachedAgendaTracks() : agendaTracks;
        if(cachedTracks!=null && cachedTracks.size()>0){
            for(int i=0; i<cachedTracks.size();i++){
                if(filteredTracks.contains(cachedTracks.get(i).getId()) && !filteredTracksList.contains(cachedTracks.get(i))){
                    filteredTracksList.add(cachedTracks.get(i));
                }
            }
        }
    }

    /**
     * A separate service instance is used only to read the cache. The method returns an empty list
     * when caching is off, or whatever getCachedResult returns; callers check for null.
     */
    private ArrayList<AgendaTrack> getCachedAgendaTracks() {
        ArrayList<AgendaTrack> cachedTracks = new ArrayList<>();
        final GetAgendaTracksService tracksService = new GetAgendaTracksService(getActivity(), eventId, 1);
        if(UserSession.isCacheEnabled(getActivity())){
            tracksService.setAddToCache(true);
            cachedTracks = tracksService.getCachedResult();
        }
        return cachedTracks;
    }

    private void getAgendaDays(){
        // Same cache-then-network flow as the tracks: the cached days build the pages at once, and
        // a successful network result rebuilds them.
        final GetAgendaDaysService daysService = new GetAgendaDaysService(getActivity(), eventId, 1);
        if(UserSession.isCacheEnabled(getActivity())){
            daysService.setAddToCache(true);
            agendaDays = daysService.getCachedResult();
            if (agendaDays != null && agendaDays.size() > 0) {
                // The offscreen limit equals the day count, so every created page stays attached
                // and the tag lookups can reach its view.
                pager.setOffscreenPageLimit(agendaDays.size());
                TITLES = new String[agendaDays.size()];
                for (int i = 0; i < agendaDays.size(); i++) {
                    String month = new SimpleDateFormat("MMM", Locale.getDefault()).format(agendaDays.get(i).getDate());
                    String day = new SimpleDateFormat("d", Locale.getDefault()).format(agendaDays.get(i).getDate());
                    String dayNo = NumberFormat.getInstance(Locale.getDefault()).format(i + 1);
                    // For example, the third day dated 5 March in an English locale becomes the
                    // uppercased day text followed by " 3, MAR 5". NumberFormat renders the day
                    // number in the locale's digits.
                    TITLES[i] = getString(R.string.day).toUpperCase() + " " + dayNo + ", " + month.toUpperCase() + " " + day;
                }

                // The cached path skips setData while the activity is finishing.
                if(!getActivity().isFinishing())
                    setData();
            }
        }

        daysService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean success) {
                if(!isAdded())
                    return;
                // The spinner stops on both success and failure.
                swipeLayout.setRefreshing(false);
                if (success) {
                    agendaDays = daysService.getDaysResult();

                    if (agendaDays != null && agendaDays.size() > 0) {
                        pager.setOffscreenPageLimit(agendaDays.size());
                        TITLES = new String[agendaDays.size()];
                        for (int i = 0; i < agendaDays.size(); i++) {
                            String month = new SimpleDateFormat("MMM", Locale.getDefault()).format(agendaDays.get(i).getDate());
                            String day = new SimpleDateFormat("d", Locale.getDefault()).format(agendaDays.get(i).getDate());
                            String dayNo = NumberFormat.getInstance(Locale.getDefault()).format(i + 1);
                            TITLES[i] = getString(R.string.day).toUpperCase() + " " + dayNo + ", " + month.toUpperCase() + " " + day;
                        }
                        setData();
                    }
                }
            }
        });
        if (isNetworkAvailable()) {
            daysService.execute();
        } else {
            swipeLayout.setRefreshing(false);
        }
    }

    private void setData() {
        // loadFirstDay must run before the pager and strip are positioned, because both read
        // dateIndex.
        loadFirstDay();

        // The first call creates the adapter and re-binds any page fragments the child manager
        // already holds. Later calls swap in the new days and titles and notify, which refreshes
        // every live page first.
        if(adapter==null){
            adapter = new AgendaPagerAdapter(getChildFragmentManager(),TITLES,agendaDays,agendaTracks);
            adapter.checkFragmentExists();
            pager.setAdapter(adapter);
        }else {
            adapter.setAgendaList(agendaDays);
            adapter.TITLES = TITLES;
            adapter.notifyDataSetChanged();
        }

        // A nonzero current page is kept. Otherwise the pager opens on dateIndex, unless a day was
        // requested through the intent.
        if(pager.getCurrentItem()>0){
            pager.setCurrentItem(pager.getCurrentItem());
        }else {
            if (day_index == -1)
                pager.setCurrentItem(dateIndex);
        }

        // The strip adapter is rebuilt on each call so it matches the new titles.
        agendaDaysAdapter = new AgendaDaysAdapter(getActivity(),TITLES);
        
        if(day_index == -1)
            agendaDaysRecyclerView.smoothScrollToPosition(dateIndex);

        if(agendaDaysAdapter!=null){
            if(day_index == -1)
                agendaDaysAdapter.setSelectedItem(dateIndex);
        }
        agendaDaysAdapter.setOnAgendaDaysClickListener(this);
        // The strip adapter is attached only when there is at least one title.
        if(TITLES.length>=1)
            agendaDaysRecyclerView.setAdapter(agendaDaysAdapter);

        // Any page change, whatever its source, scrolls the strip to that day and selects it.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                agendaDaysRecyclerView.smoothScrollToPosition(position);
                if(agendaDaysAdapter!=null)
                    agendaDaysAdapter.setSelectedItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void loadFirstDay() {
        // lastDay is the index of the final day; the loop below checks only days strictly between
        // the first and the last.
        int lastDay = agendaDays.size() - 1;
        int secondDay = 1;
        java.util.Date todayDate = Calendar.getInstance().getTime();
        // Today is looked for only when the first day is before today. Middle days are searched
        // only when the last day is after today, and the last day is picked when it falls on
        // today. Assuming the helpers compare calendar days: for days 10, 11 and 12 with today the
        // 11th, the loop matches i=1; with today the 12th, dateIndex becomes 2. If the first day
        // is today or later, dateIndex keeps its value, initially 0.
        if(agendaDays!=null && agendaDays.size()>0)
            if (DateUtils.isBeforeToday(agendaDays.get(0).getDate())) {
                if (DateUtils.isAfterToday(agendaDays.get(lastDay).getDate())) {
                    for (int i = secondDay; i < lastDay; i++) {
                        if (DateUtils.isSameDay(agendaDays.get(i).getDate(), todayDate)) {
                            dateIndex = i;
                        }
                    }
                }
                if (DateUtils.isSameDay(agendaDays.get(lastDay).getDate(), todayDate)) {
                    dateIndex = lastDay;
                }
            }
        Log.d("Agenda", "test: dateIndex: "+dateIndex);
    }

    /**
     * Rebuilds the chip row from scratch. The row is shown whenever any track id is selected, even
     * before a matching track object is loaded; in that case only the title view is missing and
     * the row is empty.
     */
    public void addFilterTracksHeaderView(final boolean isShowLiveOnly, final ArrayList<AgendaTrack> filteredTracksList) {
        if (filteredTracks.size() > 0)
        {
            filteredTracksRecyclerView.removeAllViews();
            filteredScrollView.setVisibility(View.VISIBLE);
            if(filteredTracksList.size()>0) {
                // The "filter by" title view is added only when there are chips to follow it.
                View view = inflater.inflate(R.layout.filter_by_title, null, false);
                filteredTracksRecyclerView.addView(view);
            }
            for (int i = 0; i < filteredTracksList.size(); i++) {
                final View view = inflater.inflate(R.layout.filtered_track, null, false);
                GradientDrawable drawable = (GradientDrawable) ((LinearLayout) view.findViewById(R.id.track_bg)).getBackground();
                if (filteredTracksList.size() > 0) {
                    // Color.parseColor throws IllegalArgumentException for a color string it
                    // cannot parse.
                    drawable.setColor(Color.parseColor(filteredTracksList.get(i).getColorCode()));
                    final AgendaTrack currentTrack = filteredTracksList.get(i);
                    TextView closeBtn = (TextView) view.findViewById(R.id.close);
                    closeBtn.setTypeface(newFont);
                    // Tapping a chip removes both the track object and its id, refilters only the
                    // current page using the isShowLiveOnly value captured here, and removes the
                    // chip. The row is hidden after the last chip goes.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            filteredTracksList.remove(currentTrack);
                            filteredTracks.remove(currentTrack.getId());
                            filterAgenda(pager.getCurrentItem(),isShowLiveOnly,isStartDate,isPopularity,filteredTracks);
                            filteredTracksRecyclerView.removeView(view);
                            if (filteredTracksList.size() == 0) {
                                filteredScrollView.setVisibility(View.GONE);
                            }
                        }
                    });
                    filteredTracksRecyclerView.addView(view);
                }
            }
        }
        else {
            filteredScrollView.setVisibility(View.GONE);
        }
    }

    /**
     * Pushes filters to one page without storing them; used for the neighbours in onPageSelected.
     */
    private void filterAgenda(int position,boolean isShowLive, boolean isStartDate, boolean isPopularity, ArrayList<String> filteredTracks) {
        if (filteredTracks != null) {
            AgendaSessionsFragment agendaSessionsFragment = (AgendaSessionsFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.agenda_pager + ":" + position);
            if(agendaSessionsFragment!=null && agendaSessionsFragment.getView()!=null){
                agendaSessionsFragment.filterSessions(isShowLive,isStartDate,isPopularity,filteredTracks);
            }
        }
    }

    public void filterAgenda(boolean isShowLive,boolean isStartDate,boolean isPopularity, ArrayList<String> filteredTracks)
    {
        // The filters are stored first, so later page changes reapply them. A null track list is
        // still stored, but it is then applied to no page.
        this.filteredTracks = filteredTracks;
        this.isShowLive = isShowLive;
        this.isStartDate = isStartDate;
        this.isPopularity = isPopularity;
        if (filteredTracks != null) {
            AgendaSessionsFragment agendaSessionsFragment = (AgendaSessionsFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.agenda_pager + ":" + (pager.getCurrentItem()));
            if(agendaSessionsFragment!=null && agendaSessionsFragment.getView()!=null)
                agendaSessionsFragment.filterSessions(isShowLive,isStartDate,isPopularity,filteredTracks);
        }
    }

    private boolean isTop(){
        // Returns false when the current page's fragment is not created yet, which makes EXPANDED
        // show the indicator.
        AgendaSessionsFragment sessionsFragment = (AgendaSessionsFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.agenda_pager + ":" + (pager.getCurrentItem()));
        return sessionsFragment!=null && sessionsFragment.listIsAtTop();
    }

    /**
     * The last query applied to a page with a view; onPageSelected reapplies it when non-empty.
     */
    private String keyword;
    public void searchAgenda(String query) {
        if (agendaDays != null) {
            final AgendaSessionsFragment agendaSessionsFragment = (AgendaSessionsFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.agenda_pager + ":" + (pager.getCurrentItem()));
            if(agendaSessionsFragment!=null && agendaSessionsFragment.getView()!=null){
                keyword = query;
                // An empty query restores the page's full list through updateSessions instead of
                // searching.
                if (UtilFunctions.stringIsNotEmpty(query))
                    agendaSessionsFragment.searchSessions(query);
                else
                    agendaSessionsFragment.updateSessions();
            }
        }
    }

    public void addTrackById(String trackId){
        // Null or empty ids are ignored; duplicates are not checked.
        if(trackId!=null && trackId.length()>0){
            filteredTracks.add(trackId);
        }
    }

    /**
     * Returns the field itself, which may be null before any tracks load.
     */
    public ArrayList<AgendaTrack> getAgendaTracksList() {
        return agendaTracks;
    }

    public void resetHeaderFilterViews(){
        // Clears only the chip views; the selected ids in filteredTracks stay as they are.
        filteredTracksRecyclerView.removeAllViews();
        filteredScrollView.setVisibility(View.GONE);

    }

    @Override
    public void onAgendaFragmentListener(String sessionId, int animationType) {
        // Session events from the pages are forwarded to the container unchanged.
        agendaContainerFragment.onAgendaFragmentListener(sessionId, animationType);
    }

    @Override
    public void onAgendaDaysClickListener(int pos) {
        // The custom strip manager also switches the pager to pos.
        agendaDaysRecyclerView.smoothScrollToPosition((pos));
        if(agendaDaysAdapter!=null)
            agendaDaysAdapter.setSelectedItem(pos);
    }

    @Override
    public void onFirstVisibleChanged(boolean isFirstVisible) {
        // First item visible with the bar not collapsed shows the chips and hides the indicator.
        // The other two branches show the animated view and hide the chips, but leave
        // isShowIndicator and the adapter's indicator untouched. The last branch depends on the
        // broadcast flag.
        if(isFirstVisible && !isCollapsed){
            isShowIndicator = false;
            animatedView.animate().alpha(0f).setDuration(200);
            separatedView.setVisibility(View.INVISIBLE);
            if(filteredTracksRecyclerView!=null)
                filteredTracksRecyclerView.setVisibility(View.VISIBLE);

            if (agendaDaysAdapter != null)
                agendaDaysAdapter.setShowIndicator(isShowIndicator);
        }else if(!isFirstVisible && isCollapsed){
            animatedView.setVisibility(View.VISIBLE);
            animatedView.animate().alpha(1f).setDuration(200);
            separatedView.setVisibility(View.VISIBLE);
            if(filteredTracksRecyclerView!=null)
                filteredTracksRecyclerView.setVisibility(View.GONE);
        }else if(!isFirstVisible && isScrollingToLive){
            animatedView.setVisibility(View.VISIBLE);
            animatedView.animate().alpha(1f).setDuration(200);
            separatedView.setVisibility(View.VISIBLE);
            if(filteredTracksRecyclerView!=null)
                filteredTracksRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGoToNextPageClickListener(int pos) {
        // The strip scroll already switches the pager; the explicit setCurrentItem covers the case
        // where the strip scroll does not reach the layout manager.
        agendaDaysRecyclerView.smoothScrollToPosition(pos);
        pager.setCurrentItem(pos);
        if(agendaDaysAdapter!=null)
            agendaDaysAdapter.setSelectedItem(pos);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads tracks and days; the spinner is stopped in the days callback, or
        // at once when offline.
        update();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Broadcasts with this action set isScrollingToLive while the fragment is resumed.
        IntentFilter filter = new IntentFilter("com.brilatec.android.adbookfair.fragments.IsScrollingToLive");
        getActivity().registerReceiver(sessionIsLiveReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with the registration in onResume; the receiver is created in onCreate, so it is
        // non-null here.
        if (sessionIsLiveReceiver!= null)
            getActivity().unregisterReceiver(sessionIsLiveReceiver);
    }

    /**
     * Set by the receiver and read by onFirstVisibleChanged to show the indicator view while the
     * page scrolls to live sessions.
     */
    private boolean isScrollingToLive = false;

    class SessionIsLiveReceiver extends BroadcastReceiver {
        public SessionIsLiveReceiver(){

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag changes only when the extra is present; otherwise it keeps its previous
            // value.
            if (intent.getAction().equals("com.brilatec.android.adbookfair.fragments.IsScrollingToLive")) {
                if (intent.getExtras() != null && intent.getExtras().containsKey("isScrollingToLive")) {
                    isScrollingToLive = intent.getExtras().getBoolean("isScrollingToLive");
                }
            }
        }
    }

    /**
     * Page count and titles come from TITLES. getItem reads the enclosing fragment's agendaDays
     * rather than agendaList.
     */
    class AgendaPagerAdapter extends FragmentPagerAdapter {
        private String[] TITLES;
        ArrayList<AgendaDay> agendaList;
        ArrayList<AgendaTrack> agendaTracks;

        AgendaPagerAdapter(FragmentManager fm,String[] TITLES,ArrayList<AgendaDay> agendaList, ArrayList<AgendaTrack> agendaTracks) {
            super(fm);
            this.TITLES = TITLES;
            this.agendaList = agendaList;
            this.agendaTracks = agendaTracks;
        }

        void setAgendaList(ArrayList<AgendaDay> agendaList) {
            this.agendaList = agendaList;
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
         * FragmentPagerAdapter reuses a fragment already held under a page's tag and does not call
         * getItem for it, so such fragments get this fragment's listeners and the current tracks
         * here.
         */
        public void checkFragmentExists(){
            for(int i=0; i<TITLES.length; i++){
                AgendaSessionsFragment agendaSessionsFragment = (AgendaSessionsFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.agenda_pager + ":" + i);
                if(agendaSessionsFragment!=null){
                    agendaSessionsFragment.setOnAgendaFragmentListener(AgendaFragment.this);
                    agendaSessionsFragment.setOnFirstVisibleChanged(AgendaFragment.this);
                    agendaSessionsFragment.setOnGoToNextPageClickListener(AgendaFragment.this);
                    agendaSessionsFragment.setAgendaTracks(agendaTracks);

                }
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Reuse the fragment already attached for this page, otherwise create a new one
            AgendaSessionsFragment agendaSessionsFragment = (AgendaSessionsFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.agenda_pager + ":" + position);
            if(agendaSessionsFragment==null){
                // A new page receives its position, the event and day ids, whether it is the last
                // day (for example, position 2 of 3 days), and the current filter ids.
                agendaSessionsFragment = AgendaSessionsFragment.newInstance(position,eventId, agendaDays.get(position).getId(),AgendaFragment.class.getSimpleName(),position,true,position==(agendaDays.size()-1),filteredTracks);
                agendaSessionsFragment.setOnAgendaFragmentListener(AgendaFragment.this);
                agendaSessionsFragment.setOnFirstVisibleChanged(AgendaFragment.this);
                agendaSessionsFragment.setOnGoToNextPageClickListener(AgendaFragment.this);
                agendaSessionsFragment.setAgendaTracks(agendaTracks);
            }else {
                // A reused page only has its track list refreshed.
                agendaSessionsFragment.setAgendaTracks(agendaTracks);
            }
            return agendaSessionsFragment;
        }

        @Override
        public void notifyDataSetChanged() {
            // Every page with a view reloads its sessions before the base adapter is notified; the
            // loop bound is the enclosing agendaDays size.
            for(int i=0; i<agendaDays.size(); i++) {
                AgendaSessionsFragment agendaSessionsFragment = (AgendaSessionsFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.agenda_pager + ":" + (i));
                if (agendaSessionsFragment != null && agendaSessionsFragment.getView() != null) {
                    agendaSessionsFragment.updateSessions();
                }
            }
            super.notifyDataSetChanged();
        }
    }

}
