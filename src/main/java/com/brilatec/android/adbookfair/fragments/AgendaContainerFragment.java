/*
 * Runs a two-tab agenda screen: a pager holds an AgendaFragment at position 0 and a
 * MyAgendaFragment at position 1, with a search bar and a full-screen filter popup above them.
 * Search text, filter choices and page changes are all sent to whichever child is current, looked
 * up by the tag FragmentPagerAdapter gives it. Filter state lives in this fragment's fields (a
 * show-live flag, one of two sort orders, and the selected track ids with their matching
 * AgendaTrack objects), so it survives tab switches and is applied again to each page when it is
 * selected. init must run before initView, because the view setup needs the icon font, tab titles
 * and event id that init reads from resources and the launching intent. Searches, filter opens and
 * filter applies are reported to analytics.
 */
package com.brilatec.android.adbookfair.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.ConfigurationObserver;
import com.brilatec.android.adbookfair.data.AgendaTrack;
import com.brilatec.android.adbookfair.retrofitservices.GetAgendaTracksService;
import com.brilatec.android.adbookfair.util.MixpanelUtil;
import com.brilatec.android.adbookfair.util.NonSwipeableViewPager;
import com.brilatec.android.adbookfair.util.TrackingUtils;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.brilatec.android.adbookfair.widget.FloatingSearchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Created through newInstance; when no arguments are set, isStandalone keeps its default of true
 * and the configuration observer is never registered.
 */
public class AgendaContainerFragment extends TrackedFragment {

    private NonSwipeableViewPager viewPager;
    private TextView filterIcon;
    private Resources res;
    /**
     * Tab titles, upper-cased in init from string resources before setupViewPager passes them to
     * the adapter.
     */
    private String MY_AGENDA;
    private String AGENDA;
    private LayoutInflater inflater;
    /**
     * Icon font loaded from assets; views that show glyphs (filter icon, popup close button, track
     * check marks) must have it set or they show plain characters.
     */
    private Typeface newFont;
    private FloatingSearchView searchView;
    protected String eventId;
    /**
     * A single track id from the launching intent that pre-selects one track filter when no id
     * list was passed.
     */
    private String trackId;
    /**
     * Ids of the tracks selected in the filter, passed as-is to the children's filterAgenda; it
     * can come whole from the intent extra.
     */
    private ArrayList<String> filteredTracks;
    /**
     * AgendaTrack objects for the selected ids, used to draw the filter header; the code adds and
     * removes entries together with filteredTracks so both describe the same selection.
     */
    private ArrayList<AgendaTrack> filteredTracksList;
    /**
     * True when filteredTracks held at least one id at the last popup rebuild or row tap; apply
     * clears both track lists when it is false.
     */
    private boolean isFilterTracks;
    private boolean isShowLive;
    /**
     * Sort order flags: onViewCreated, reset and the two sort buttons leave exactly one of
     * isStartDate and isPopularity true.
     */
    private boolean isStartDate;
    private boolean isPopularity;
    private AppBarLayout appBarLayout;
    protected FrameLayout.LayoutParams params;
    /**
     * Defaults to true so the observer stays off unless newInstance explicitly passes false.
     */
    private boolean isStandalone = true;


    /**
     * Stores the flag in the arguments bundle rather than a field so it is restored when the
     * system re-creates the fragment.
     */
    public static AgendaContainerFragment newInstance(boolean isStandalone) {
        Bundle args = new Bundle();
        AgendaContainerFragment fragment = new AgendaContainerFragment();
        args.putBoolean("KEY_IS_STANDALONE", isStandalone);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments (for example a direct constructor call) the field default of true is
        // kept.
        if (getArguments() != null) {
            isStandalone = getArguments().getBoolean("KEY_IS_STANDALONE");
        }
    }

    /**
     * Refreshes the search hint when the app configuration changes, since the hint text depends on
     * the configured feature name.
     */
    private ConfigurationObserver configurationObserver = new ConfigurationObserver() {
        @Override
        public void onConfigurationUpdated() {
            setTitle("");
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so the observer is only live while
        // the fragment is started and non-standalone.
        if (!isStandalone) {
            AppConfiguration.getInstance().registerObserver(configurationObserver);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!isStandalone) {
            AppConfiguration.getInstance().unregisterObserver(configurationObserver);
        }
    }

    /**
     * The hint is always built from the configured "agenda" feature name, falling back to the
     * agenda string resource when that name is empty; e.g. a feature name of "Program" gives a
     * hint of the search string followed by " Program".
     */
    protected void setTitle(String mTitle) {
        String agendaFeatureName = AppConfiguration.getInstance().getActiveConfiguration().getFeatureName("agenda");
        if (UtilFunctions.stringIsNotEmpty(agendaFeatureName))
            searchView.setSearchHint(getString(R.string.search) + " " + agendaFeatureName);
        else
            searchView.setSearchHint(getString(R.string.search) + " " + getString(R.string.agenda));
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // isAdded guards getActivity, which can be null when the pager changes visibility before
        // attachment or after detachment.
        if (isVisibleToUser && isAdded()) {

            try {
                // The view event is sent on every change to visible, so switching back to this tab
                // records another "Agenda View".
                MixpanelUtil mixpanelUtil = new MixpanelUtil(getActivity());
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Event ID", eventId);
                jsonObject.put("Opened From", "Bottom Tabs");
                jsonObject.put("Recommended", false);

                mixpanelUtil.trackEvent("Agenda View", jsonObject);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_agenda_container, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // init must come first: initView sets the icon font loaded there, and setupViewPager uses
        // the AGENDA and MY_AGENDA titles it sets.
        init();
        initView(view);

        filteredTracksList = new ArrayList<>();
        // A null list means the intent carried no track id list, so the single trackId extra (if
        // any) seeds the selection; otherwise the passed ids are matched to cached tracks to fill
        // the header list.
        if (filteredTracks == null) {
            filteredTracks = new ArrayList<>();
            if (UtilFunctions.stringIsNotEmpty(trackId))
                addTrackById(trackId);
        } else {
            fillAgendaTracksHeaderList();
        }

        // Start time is the default sort, so the popup opens with the start-date button active.
        isStartDate = true;
        isPopularity = false;

    }

    private void initView(View view) {
        filterIcon = (TextView) view.findViewById(R.id.filter_icon);
        filterIcon.setTypeface(newFont);

        appBarLayout = (AppBarLayout) view.findViewById(R.id.activity_agenda_list_app_toolbar_appbar);
        searchView = (FloatingSearchView) view.findViewById(R.id.activity_agenda_list_search_view);
        viewPager = (NonSwipeableViewPager) view.findViewById(R.id.agenda_pager_container);
        TabLayout tabsStrip = (TabLayout) view.findViewById(R.id.tabs);
        // Tabs are tied to the pager before its adapter is set; the titles come from
        // ViewPagerAdapter.getPageTitle.
        tabsStrip.setupWithViewPager(viewPager);

        EditText searchBarText = (EditText) searchView.findViewById(R.id.search_bar_text);
        setTitle("Search " + getString(R.string.agenda));
        // The theme-less setTextAppearance(int) and getColor(int, Theme) overloads exist only from
        // API 23; older devices take the deprecated forms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            searchBarText.setTextAppearance(R.style.textview_14_medium);
        } else {
            searchBarText.setTextAppearance(getActivity(), R.style.textview_14_medium);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            searchBarText.setHintTextColor(getResources().getColor(R.color.hint_color, getActivity().getTheme()));
        } else {
            searchBarText.setHintTextColor(getResources().getColor(R.color.hint_color));
        }

        // Adapter setup comes before the listeners below so child fragments exist under their
        // pager tags by the time any listener looks them up.
        setupViewPager(viewPager);
        handleSearchQuery();


        // The popup is bound to whichever child is showing, so Apply filters only that tab; the
        // other is filtered again when it becomes selected.
        filterIcon.setOnClickListener(view1 -> {
            if (viewPager.getCurrentItem() == 0) {
                // FragmentPagerAdapter tags its fragments as "android:switcher:" plus pager id
                // plus ":" plus position; findFragmentByTag returns null until the child has been
                // added.
                AgendaFragment agendaFragment = (AgendaFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + 0);
                showFilterByMenu(agendaFragment);
            } else if (viewPager.getCurrentItem() == 1) {
                MyAgendaFragment myAgendaFragment = (MyAgendaFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + 1);
                showFilterByMenu(myAgendaFragment);
            }
        });

        searchView.setOnHomeActionClickListener(() -> getActivity().onBackPressed());

        // Re-applies the shared filter state on every page change, so a filter applied on one tab
        // also takes effect on the other when the user switches to it.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (viewPager.getCurrentItem() == 0) {
                    AgendaFragment agendaFragment = (AgendaFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + 0);
                    agendaFragment.filterAgenda(isShowLive, isStartDate, isPopularity, filteredTracks);
                    agendaFragment.addFilterTracksHeaderView(isShowLive, filteredTracksList);
                } else if (viewPager.getCurrentItem() == 1) {
                    MyAgendaFragment myAgendaFragment = (MyAgendaFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + 1);
                    myAgendaFragment.filterAgenda(isShowLive, isStartDate, isPopularity, filteredTracks);
                    myAgendaFragment.addFilterTracksHeaderView(isShowLive, filteredTracksList);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    private void init() {
        params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        res = getResources();
        // Upper-casing uses the default locale.
        AGENDA = getString(R.string.agenda).toUpperCase();
        MY_AGENDA = getString(R.string.my_agenda).toUpperCase();
        newFont = Typeface.createFromAsset(getActivity().getAssets(), "Brilatec-Icons.ttf");
        // Intent extra keys are themselves string resources; any missing extra yields null.
        eventId = getActivity().getIntent().getStringExtra(getString(R.string.event_id));
        trackId = getActivity().getIntent().getStringExtra(res.getString(R.string.track_id));
        // May be null, which onViewCreated treats as no pre-selected list.
        filteredTracks = getActivity().getIntent().getStringArrayListExtra(res.getString(R.string.track_ids));
    }

    private void handleSearchQuery() {
        searchView.setOnQueryChangeListener(new com.arlib.floatingsearchview.FloatingSearchView.OnQueryChangeListener() {
            @Override
            public void onSearchTextChanged(String oldQuery, String newQuery) {
                // Reacts only to the transition from non-empty to empty text, i.e. the query was
                // cleared: the filter icon comes back and the current child's search is reset with
                // an empty query.
                if (!oldQuery.equals("") && newQuery.equals("")) {
                    filterIcon.setVisibility(View.VISIBLE);
                    if (viewPager.getCurrentItem() == 0) {
                        AgendaFragment agendaFragment = (AgendaFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + 0);
                        agendaFragment.searchAgenda("");
                    } else if (viewPager.getCurrentItem() == 1) {
                        MyAgendaFragment myAgendaFragment = (MyAgendaFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + 1);
                        myAgendaFragment.searchAgenda("");
                    }
                }
            }
        });
        searchView.setOnSearchListener(new com.arlib.floatingsearchview.FloatingSearchView.OnSearchListener() {
            @Override
            public void onSearchAction(String currentQuery) {

                // Analytics failures are swallowed so a tracking error never blocks the search
                // itself.
                try {
                    MixpanelUtil mixpanelUtil = new MixpanelUtil(getActivity());
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("Event ID", eventId);
                    jsonObject.put("Type", "Agenda");
                    jsonObject.put("Keyword", currentQuery);
                    mixpanelUtil.trackEvent("Search", jsonObject);
                } catch (Exception ignored) {
                }

                // The query goes only to the visible child; the other tab keeps its previous
                // search result.
                if (viewPager.getCurrentItem() == 0) {
                    AgendaFragment agendaFragment = (AgendaFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + 0);
                    agendaFragment.searchAgenda(currentQuery);
                } else if (viewPager.getCurrentItem() == 1) {
                    MyAgendaFragment myAgendaFragment = (MyAgendaFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + 1);
                    myAgendaFragment.searchAgenda(currentQuery);
                }
                // The keyboard is hidden after dispatching the search so the result list is not
                // covered.
                closeKeyboard();
            }

            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {

            }
        });
    }

    /**
     * Requires filteredTracks and filteredTracksList to be set already (onViewCreated creates them
     * first); null or empty ids are ignored, and the id is added even if it is already present.
     */
    public void addTrackById(String trackId) {
        if (trackId != null && trackId.length() > 0) {
            filteredTracks.add(trackId);
            fillAgendaTracksHeaderList();
        }
    }

    /**
     * Adds each cached track whose id is selected and that is not already listed; e.g. with ids
     * ["a","c"] and cached tracks a, b, c the list gains a and c. Nothing is added when the cache
     * is off or empty.
     */
    private void fillAgendaTracksHeaderList() {
        ArrayList<AgendaTrack> agendaTracks = getAgendaTracks();
        if (agendaTracks != null && agendaTracks.size() > 0)
            for (int i = 0; i < agendaTracks.size(); i++) {
                if (filteredTracks.contains(agendaTracks.get(i).getId()) &&
                        !filteredTracksList.contains(agendaTracks.get(i)))
                    filteredTracksList.add(agendaTracks.get(i));
            }
    }

    /**
     * Reads only the cached result of the tracks service, with no network call, so the list is
     * empty when caching is disabled and holds whatever getCachedResult returns otherwise.
     */
    private ArrayList<AgendaTrack> getAgendaTracks() {
        ArrayList<AgendaTrack> agendaTracks = new ArrayList<>();
        GetAgendaTracksService getAgendaTracksService = new GetAgendaTracksService(getActivity(), eventId, 1);
        if (UserSession.isCacheEnabled(getActivity())) {
            getAgendaTracksService.setAddToCache(true);
            agendaTracks = getAgendaTracksService.getCachedResult();
        }
        return agendaTracks;
    }

    @Override
    protected void closeKeyboard() {
        // Uses the window's focused view for the token; if nothing has focus the keyboard is left
        // as it is.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            View focusedView = getActivity().getWindow().getCurrentFocus();
            if (focusedView != null)
                imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    private void setupViewPager(NonSwipeableViewPager viewPager) {
        // The child fragment manager ties the tab fragments to this fragment's lifecycle, and the
        // order of addFragment calls fixes the positions 0 and 1 that every lookup by tag relies
        // on.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new AgendaFragment(), AGENDA);
        adapter.addFragment(new MyAgendaFragment(), MY_AGENDA);
        viewPager.setAdapter(adapter);
        // A limit above the page count keeps both tabs resident, so the tag lookups for the page
        // not currently shown still find their fragment.
        viewPager.setOffscreenPageLimit(3);
    }

    /**
     * Keeps fragments and titles in two parallel lists indexed by page position; addFragment
     * appends to both so they stay the same length.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance; FragmentPagerAdapter calls this only when no fragment
            // with that position's tag already exists in the manager.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }


    /**
     * Shows the filter hint once per user: the shown flag is read from UserSession, and if it is
     * not yet set a hint anchored on the filter icon is posted three seconds later.
     */
    private void showPopupHint() {

        if (UserSession.isAgendaFilterHintShown(getActivity())) {

        } else {
            // The handler posts to the looper of the calling thread, so the popup is created on
            // the thread that called this method.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // The delay can outlive the fragment, so the hint is skipped if the fragment
                    // is no longer attached when it fires.
                    if (isAdded()) {
                        // The flag is saved before showing the hint, so it is not shown again even
                        // if showing it fails.
                        UserSession.setAgendaFilterHintShown(getActivity(), true);

                        UtilFunctions.showPopupHint((AppCompatActivity) getActivity(), filterIcon,
                                AgendaContainerFragment.this.getResources().getString(R.string.agenda_filter_title),
                                AgendaContainerFragment.this.getResources().getString(R.string.agenda_filter_hint),
                                AgendaContainerFragment.this.getResources().getColor(R.color.theme2),
                                AgendaContainerFragment.this.getResources().getColor(R.color.transparent),
                                1);
                    }
                }
            }, 3000);
        }
    }

    @SuppressLint("InflateParams")
    public void showFilterByMenu(final TrackedFragment trackedFragment) {

        try {
            Map<String, String> eventMap = new HashMap<String, String>();
            eventMap.put("Event_Id", eventId);
            TrackingUtils.trackEvent(getString(R.string.filter_agenda), eventMap);
        } catch (Exception ignored) {
        }


        // Kept in a field because filterByTracks inflates each track row with this same inflater.
        inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the layout becomes the content of a PopupWindow, not
        // of a view group.
        final View popLayout = inflater.inflate(R.layout.agenda_filter, null, false);

        final TextView close = (TextView) popLayout.findViewById(R.id.agenda_filter_close);
        close.setTypeface(newFont);

        final TextView reset = (TextView) popLayout.findViewById(R.id.agenda_filter_reset);

        final ToggleButton showLiveSessions =
                (ToggleButton) popLayout.findViewById(R.id.agenda_filter_sort_by_show_live_sessions);

        final Button startDate = (Button) popLayout.findViewById(R.id.agenda_filter_sort_by_start_time);
        final Button popularity = (Button) popLayout.findViewById(R.id.agenda_filter_sort_by_popularity);

        final Button apply = (Button) popLayout.findViewById(R.id.agenda_filter_apply);

        // The toggle starts from the last applied value, not from any unapplied change made in an
        // earlier popup.
        showLiveSessions.setChecked(isShowLive);

        // Paints the two sort buttons from the current flags; if both flags were ever equal
        // neither branch runs and the buttons keep their layout styling.
        if (isStartDate & !isPopularity) {
            startDate.setBackgroundResource(R.drawable.agenda_filter_by_sort_active);
            startDate.setTextColor(getResources().getColor(R.color.white));
            popularity.setBackgroundResource(R.drawable.agenda_filter_by_sort_inactive);
            popularity.setTextColor(getResources().getColor(R.color.dark_gray));
            isStartDate = true;
            isPopularity = false;
        } else if (!isStartDate & isPopularity) {
            startDate.setBackgroundResource(R.drawable.agenda_filter_by_sort_inactive);
            startDate.setTextColor(getResources().getColor(R.color.dark_gray));
            popularity.setBackgroundResource(R.drawable.agenda_filter_by_sort_active);
            popularity.setTextColor(getResources().getColor(R.color.white));
            isStartDate = false;
            isPopularity = true;
        }

        // Fills the track list from the child's tracks, keeping the current selection (isReset
        // false).
        filterByTracks(popLayout, false, trackedFragment);

        // Full-screen, focusable and background-less, so the popup takes touches and key events
        // until it is dismissed.
        final PopupWindow pop = new PopupWindow(getActivity());
        pop.setContentView(popLayout);
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setFocusable(true);
        pop.setBackgroundDrawable(null);
        pop.showAtLocation(popLayout, Gravity.TOP, 0, 0);

        // Acts only when popularity is currently selected, so tapping the already active button
        // does nothing.
        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isStartDate & isPopularity) {
                    startDate.setBackgroundResource(R.drawable.agenda_filter_by_sort_active);
                    startDate.setTextColor(getResources().getColor(R.color.white));
                    popularity.setBackgroundResource(R.drawable.agenda_filter_by_sort_inactive);
                    popularity.setTextColor(getResources().getColor(R.color.dark_gray));
                    isStartDate = true;
                    isPopularity = false;
                }
            }
        });

        popularity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isStartDate & !isPopularity) {
                    startDate.setBackgroundResource(R.drawable.agenda_filter_by_sort_inactive);
                    startDate.setTextColor(getResources().getColor(R.color.dark_gray));
                    popularity.setBackgroundResource(R.drawable.agenda_filter_by_sort_active);
                    popularity.setTextColor(getResources().getColor(R.color.white));
                    isStartDate = false;
                    isPopularity = true;
                }
            }
        });

        // Returns the popup to defaults at once (start-time sort, live off, no tracks) and clears
        // the child's filter header, but the child's list is filtered again only when Apply is
        // pressed.
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDate.setBackgroundResource(R.drawable.agenda_filter_by_sort_active);
                startDate.setTextColor(getResources().getColor(R.color.white));
                popularity.setBackgroundResource(R.drawable.agenda_filter_by_sort_inactive);
                popularity.setTextColor(getResources().getColor(R.color.dark_gray));
                isStartDate = true;
                isPopularity = false;
                showLiveSessions.setChecked(false);
                // With isReset true, filterByTracks swaps in an empty id list and redraws every
                // row unchecked, which also sets isFilterTracks to false.
                filterByTracks(popLayout, true, trackedFragment);
                // Replaced after filterByTracks, because the rebuild could otherwise re-add tracks
                // to the old list.
                filteredTracksList = new ArrayList<>();
                if (trackedFragment instanceof AgendaFragment) {
                    ((AgendaFragment) trackedFragment).resetHeaderFilterViews();
                } else if (trackedFragment instanceof MyAgendaFragment) {
                    ((MyAgendaFragment) trackedFragment).resetHeaderFilterViews();
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });


        // Commits the popup state: stores the live flag, pushes the filter to the child that
        // opened the popup, closes the popup, then reports the chosen settings to two analytics
        // services.
        apply.setOnClickListener(v -> {

            isShowLive = showLiveSessions.isChecked();

            // When no track is selected both lists are emptied, so an id list that came from the
            // intent is dropped too.
            if (!isFilterTracks) {
                filteredTracks.clear();
                filteredTracksList.clear();
            }
            // The child receives the same list instances this fragment keeps, not copies.
            if (trackedFragment instanceof AgendaFragment) {
                ((AgendaFragment) trackedFragment).
                        filterAgenda(showLiveSessions.isChecked(), isStartDate, isPopularity, filteredTracks);
                ((AgendaFragment) trackedFragment).addFilterTracksHeaderView(showLiveSessions.isChecked(), filteredTracksList);
            } else if (trackedFragment instanceof MyAgendaFragment) {
                ((MyAgendaFragment) trackedFragment).
                        filterAgenda(showLiveSessions.isChecked(), isStartDate, isPopularity, filteredTracks);
                ((MyAgendaFragment) trackedFragment).addFilterTracksHeaderView(showLiveSessions.isChecked(), filteredTracksList);
            }

            pop.dismiss();

            try {
                Map<String, String> eventMap = new HashMap<String, String>();
                eventMap.put("Event_Id", eventId);
                if (isStartDate) {
                    eventMap.put("Sort By", "Time");
                } else if (isPopularity) {
                    eventMap.put("Sort By", "Popularity");
                }
                if (isShowLive) {
                    eventMap.put("Show Live", "true");
                } else {
                    eventMap.put("Show Live", "false");
                }
                // Counts AgendaTrack objects, not ids, so ids with no matching cached track are
                // not counted.
                eventMap.put("Number Of Tracks", String.valueOf(filteredTracksList.size()));
                TrackingUtils.trackEvent(getString(R.string.apply_filter_agenda), eventMap);
            } catch (Exception ignored) {
            }

            try {
                MixpanelUtil mixpanelUtil = new MixpanelUtil(getActivity());
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Event ID", eventId);
                jsonObject.put("Type", "Agenda");
                if (isStartDate) {
                    jsonObject.put("Sort By", "Time");
                } else if (isPopularity) {
                    jsonObject.put("Sort By", "Popularity");
                }
                if (isShowLive) {
                    jsonObject.put("Show Live", "true");
                } else {
                    jsonObject.put("Show Live", "false");
                }
                jsonObject.put("Number Of Tracks",
                        String.valueOf(filteredTracksList.size()));

                mixpanelUtil.trackEvent("Filter", jsonObject);

            } catch (Exception ignored) {
            }

        });

    }

    @SuppressLint("InflateParams")
    private void filterByTracks(final View popLayout, boolean isReset, final TrackedFragment trackedFragment) {

        // Stays empty for any child type other than the two agenda fragments, which hides the
        // track section.
        ArrayList<AgendaTrack> agendaTracks = new ArrayList<>();
        if (trackedFragment instanceof AgendaFragment) {
            agendaTracks = ((AgendaFragment) trackedFragment).getAgendaTracksList();
        } else if (trackedFragment instanceof MyAgendaFragment) {
            agendaTracks = ((MyAgendaFragment) trackedFragment).getAgendaTracksList();
        }

        if (isReset) {
            filteredTracks = new ArrayList<>();
        }
        TextView filterByTracksTitle = (TextView) popLayout.findViewById(R.id.agenda_filter_by_tracks_title);
        LinearLayout filterByTracks = (LinearLayout) popLayout.findViewById(R.id.agenda_filter_by_tracks);

        // Clears rows from any earlier build so a reset does not add duplicates.
        filterByTracks.removeAllViews();
        int agendaTracksSize = agendaTracks.size();
        if (agendaTracksSize > 0) {
            filterByTracksTitle.setVisibility(View.VISIBLE);
            filterByTracks.setVisibility(View.VISIBLE);
            for (int i = 0; i < agendaTracks.size(); i++) {
                final AgendaTrack agendaTrack = agendaTracks.get(i);
                View view = inflater.inflate(R.layout.agenda_track_item_layout, null, false);
                final TextView trackName = (TextView) view.findViewById(R.id.track_name);
                final TextView check = (TextView) view.findViewById(R.id.check);
                // Also fills filteredTracksList for selected ids that were not yet matched, e.g.
                // ids taken from the intent before the tracks were known.
                if (filteredTracks.contains(agendaTrack.getId())) {
                    check.setText(res.getString(R.string.ic_bookmark_success));
                    check.setTextColor(res.getColor(R.color.brilatec_color));
                    if (!filteredTracksList.contains(agendaTrack)) {
                        filteredTracksList.add(agendaTrack);
                    }
                } else {
                    check.setText(res.getString(R.string.ic_bookmark_add));
                    check.setTextColor(res.getColor(R.color.gray_body));
                }
                // Toggles this track in both lists together and redraws its check; isFilterTracks
                // follows the id list size, so removing the last selected track makes it false.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (filteredTracks.contains(agendaTrack.getId())) {
                            filteredTracks.remove(agendaTrack.getId());
                            filteredTracksList.remove(agendaTrack);
                            check.setText(res.getString(R.string.ic_bookmark_add));
                            check.setTextColor(res.getColor(R.color.gray_body));
                        } else {
                            filteredTracks.add(agendaTrack.getId());
                            filteredTracksList.add(agendaTrack);
                            check.setText(res.getString(R.string.ic_bookmark_success));
                            check.setTextColor(res.getColor(R.color.brilatec_color));
                        }
                        isFilterTracks = filteredTracks.size() > 0;
                    }
                });

                check.setTypeface(newFont);


                // Draws the colored dot for the track; the track's color code must be a string
                // Color.parseColor accepts or it throws.
                buildTrackView(view.findViewById(R.id.track), agendaTrack.getColorCode());

                // Line count is only known after layout, so the listener waits for the first pass,
                // removes itself so it runs once, and sets wrapped names to a two-line height.
                trackName.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        trackName.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        if (trackName.getLineCount() > 1) {
                            trackName.setLines(2);
                        }
                    }
                });

                trackName.setText(agendaTrack.getName());

                filterByTracks.addView(view);
            }
        } else {
            filterByTracksTitle.setVisibility(View.GONE);
            filterByTracks.setVisibility(View.GONE);
        }

        // Recomputed after the rows are built so Apply knows whether any track is selected,
        // including ids that had no matching row.
        isFilterTracks = filteredTracks.size() > 0;


    }

    /**
     * Makes the track view visible and sets as its background a two-layer dot in the track color:
     * a 10 by 10 oval carrying 10 pixel padding under a 20 by 20 oval.
     */
    private void buildTrackView(View trackView, String colorCode) {

        trackView.setVisibility(View.VISIBLE);
        ShapeDrawable drw = new ShapeDrawable(new OvalShape());
        drw.setIntrinsicHeight(20);
        drw.setIntrinsicWidth(20);
        drw.setBounds(new Rect(0, 0, 20, 20));
        drw.getPaint().setColor(Color.parseColor(colorCode));

        ShapeDrawable padding = new ShapeDrawable(new OvalShape());
        padding.setIntrinsicHeight(10);
        padding.setIntrinsicWidth(10);
        padding.setBounds(new Rect(0, 0, 10, 10));
        padding.getPaint().setColor(Color.parseColor(colorCode));

        // LayerDrawable nests layers inside the padding of the layers below them by default, so
        // this padding insets the 20 by 20 oval by 10 pixels on each side.
        padding.setPadding(10, 10, 10, 10);

        Drawable[] drawables = new Drawable[2];
        drawables[0] = padding;
        drawables[1] = drw;

        LayerDrawable trackDrawable = new LayerDrawable(drawables);

        trackView.setBackgroundDrawable(trackDrawable);

    }

    /**
     * Keeps the two tabs in step: a change reported by one tab, given by its simple class name,
     * makes the other tab update its sessions at the same position. Any other class name is
     * ignored.
     */
    public void onAgendaFragmentListener(String fragmentClass, int position) {
        if (fragmentClass.equals(AgendaFragment.class.getSimpleName())) {
            MyAgendaFragment myAgendaFragment = (MyAgendaFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + 1);
            myAgendaFragment.updateSessionsByPosition(position);
        } else if (fragmentClass.equals(MyAgendaFragment.class.getSimpleName())) {
            AgendaFragment agendaFragment = (AgendaFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + 0);
            agendaFragment.updateSessionsByPosition(position);
        }
    }


    /**
     * Switches tabs programmatically; the page listener then re-applies the current filters to the
     * newly selected child.
     */
    public void changeAgendaPosition(int position) {
        viewPager.setCurrentItem(position);
    }


    /**
     * Null until initView has run.
     */
    public AppBarLayout getAppBarLayout() {
        return appBarLayout;
    }

    public void showNavigationIcon() {
        // left action mode 3 shows the home (back) arrow
        searchView.setLeftActionMode(3);
    }


}
