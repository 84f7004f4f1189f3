/*
 * Shows an event's attendees in a searchable list, with a strip of recently searched attendees and
 * filtering by networking tags. After the view exists, initUI binds the views and loadFragment
 * reads the active configuration, wires the search view and either loads attendees through
 * callAttendees or asks a guest to log in. Each of the three request paths builds its own
 * GetEventAttendeesServiceV2 and fills the shared adapter in its callback: the plain load, the
 * keyword search and the tag filter. The callbacks read the shared fields keyword, selectedTags,
 * attendees and adapter to decide whether to replace the adapter or only swap its items. initUI
 * must run before loadFragment, because initView uses the views that initUI binds.
 */
package com.brilatec.android.adbookfair.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.AttendeeTagFilterActivity;
import com.brilatec.android.adbookfair.activities.AttendeesListActivity;
import com.brilatec.android.adbookfair.activities.UserEventCardActivity;
import com.brilatec.android.adbookfair.adapter.AttendeeAdapter;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.ConfigurationObject;
import com.brilatec.android.adbookfair.configurations.ConfigurationObserver;
import com.brilatec.android.adbookfair.data.AttendeeV2;
import com.brilatec.android.adbookfair.data.DeletedType;
import com.brilatec.android.adbookfair.data.TagGroupName;
import com.brilatec.android.adbookfair.retrofitservices.DeleteFromRealmById;
import com.brilatec.android.adbookfair.retrofitservices.GetEventAttendeesServiceV2;
import com.brilatec.android.adbookfair.retrofitservices.GetTagsService;
import com.brilatec.android.adbookfair.userstatus.Guest;
import com.brilatec.android.adbookfair.userstatus.GuestActionsType;
import com.brilatec.android.adbookfair.userstatus.GuestLoginObserver;
import com.brilatec.android.adbookfair.userstatus.GuestManager;
import com.brilatec.android.adbookfair.userstatus.OnGuestLoggedIn;
import com.brilatec.android.adbookfair.userstatus.UserStatus;
import com.brilatec.android.adbookfair.util.MixpanelUtil;
import com.brilatec.android.adbookfair.util.TrackingUtils;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.brilatec.android.adbookfair.widget.FloatingSearchView;
import com.facebook.FacebookSdk;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements OnGuestLoggedIn so that, after it registers with GuestLoginObserver, a finished guest
 * login calls back into onGuestLoggedInDone and the attendee load starts.
 */
public class AttendeesListFragment extends TrackedFragment implements OnGuestLoggedIn {

    /**
     * Request code handed to the guest login dialog; onActivityResult finishes the host activity
     * when this request comes back canceled and the user is still a guest.
     */
    public static final int ATTENDEE_GUEST_REQUEST = 987;
    Typeface font;
    TextView emptyTxt , iconTxt;
    /**
     * Full attendee list currently backing the adapter when no keyword is active; clearing the
     * search text puts this list back into the adapter.
     */
    ArrayList<AttendeeV2> attendees;
    AttendeeAdapter adapter;
    View msgLayout;
    /**
     * Last submitted search keyword, set to "" when the query is cleared; request callbacks read
     * it when they finish to choose between swapping adapter items and building a new adapter.
     */
    String keyword;
    FrameLayout parent;
    /**
     * Text currently in the search box, kept up to date by onSearchTextChanged so the search menu
     * item can submit it.
     */
    String currentQuery;
    /**
     * Result of the latest keyword or tag search; it is shown through the adapter without
     * replacing the attendees field.
     */
    ArrayList<AttendeeV2> searchList;
    SwipeRefreshLayout swipeLayout;
    protected FloatingSearchView searchView;
    private View view;
    /**
     * Guards the toggle between the recent-search strip and the list, so each switch only runs
     * when the state actually changes.
     */
    boolean isRecentSearchVisible = false;
    HorizontalScrollView recentSearchHorizontalScrollView;
    LinearLayout recentSearchLinearLayout;
    RelativeLayout recentSearchRelativeLayout;
    TextView recentSearchClearAll;
    protected String eventId;
    private TextView filterIcon;
    private Typeface newFont;
    private ListView listview;
    protected ConfigurationObject configurationObject;
    /**
     * Created only when networking tags are enabled; onDestroy uses it to cancel the delayed
     * filter hint.
     */
    private Handler filterTimer;
    /**
     * Tags picked in the tag filter screen. They are sent back to that screen to preselect them,
     * and while non-empty they stop callAttendees' callback from overwriting the filtered list.
     */
    ArrayList<String> selectedTags;
    static final int ATTENDEE_TAGS_REQUEST = 1;

    /**
     * Defaults to true; only a fragment created with this argument set to false listens for
     * configuration updates between onStart and onStop.
     */
    private boolean isStandalone = true;
    private DisplayImageOptions circleOptions;
    private ImageLoader imageLoader;
    /**
     * Read from the arguments in onViewCreated; when true, the logged-in user's own entry is
     * removed from every loaded list.
     */
    private boolean isFromQuickActions = false;

    /**
     * Stores only the quick-actions flag. Because KEY_IS_STANDALONE is then absent, onCreate reads
     * it as false, so a fragment built here registers for configuration updates.
     */
    public static AttendeesListFragment getInstance(boolean isFromQuickActions){
        AttendeesListFragment fragment=new AttendeesListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_FROM_QUICK_ACTIONS", isFromQuickActions);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Stores only the standalone flag, so onViewCreated reads KEY_FROM_QUICK_ACTIONS with its
     * default of false.
     */
    public static AttendeesListFragment newInstance(boolean isStandalone) {
        Bundle args = new Bundle();
        AttendeesListFragment fragment = new AttendeesListFragment();
        args.putBoolean("KEY_IS_STANDALONE", isStandalone);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the field keeps its default of true.
        if (getArguments() != null) {
            isStandalone = getArguments().getBoolean("KEY_IS_STANDALONE");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here is paired with the unregistration in onStop, so the observer is only
        // active while the fragment is started.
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.attendees_list, container, false);
        return view;
    }

    /**
     * A configuration change reruns loadFragment, which rebuilds the hint and filter icon from the
     * new configuration and loads the attendees again.
     */
    private ConfigurationObserver configurationObserver = new ConfigurationObserver() {
        @Override
        public void onConfigurationUpdated() {
            loadFragment();
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The icon font must be loaded before initUI, because initUI applies newFont to the filter
        // icon.
        newFont = Typeface.createFromAsset(getActivity().getAssets(), "Brilatec-Icons.ttf");
        isFromQuickActions = getArguments().getBoolean("KEY_FROM_QUICK_ACTIONS", false);
        // The corner radius is half the avatar size, which makes avatars round; for example, a 48
        // px size gives a 24 px radius.
        int radius = getActivity().getResources().getDimensionPixelSize(R.dimen.attendees_listing_image_size);
        imageLoader = ImageLoader.getInstance();
        circleOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(radius/2))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.default_profile)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // The event id comes from the host activity's intent, under a key taken from a string
        // resource; every request and Realm query below filters by it.
        eventId = getActivity().getIntent().getStringExtra(getString(R.string.event_id));
        // initUI must come first because loadFragment, through initView, dereferences filterIcon,
        // searchView and recentSearchClearAll.
        initUI();
        loadFragment();
        if (getActivity() instanceof AttendeesListActivity) {
            searchView.setLeftActionMode(3);
        }
    }

    protected void loadFragment() {
        // The configuration is read again on every call, so a reload triggered by the observer
        // picks up the new settings.
        configurationObject = AppConfiguration.getInstance().getActiveConfiguration();
        initView();
        if (getActivity() instanceof AttendeesListActivity) {
            searchView.setLeftActionMode(3);
        }
        // Requests the attendee tag group for this event with caching on; nothing in this class
        // reads the response.
        if(configurationObject.getFeatures().getEnabled().isNetworkingTags()){
            GetNetworkingTags();
        }
        // A guest cannot load attendees. Instead the login dialog opens, the open-screen action is
        // recorded, and this fragment registers so that onGuestLoggedInDone can load once the
        // guest logs in.
        if (!UserStatus.getInstance(getActivity()).isGuest()) {
            callAttendees();
        } else {
            GuestManager.getInstance().openGuestLoginDialog(getActivity(), getString(R.string.view_all_attendee), false, ATTENDEE_GUEST_REQUEST);
            Guest.setAction(GuestActionsType.OPEN_SCREEN.getValue(), -1);
            GuestLoginObserver.getInstance().add(this);
        }
        // isAttendeesServiceCalled is set only by callAttendees while the fragment is added. This
        // reloads for a logged-in user when no request got started above. The matching Realm delete
        // clears stored attendees of this event.
        if(!isAttendeesServiceCalled && !UserStatus.getInstance(getActivity()).isGuest()){
            callAttendees();
            new DeleteFromRealmById(getActivity()).deleteObjectFromRealm(eventId, DeletedType.ATTENDEES);
        }
    }

    /**
     * Makes setUserVisibleHint load the list at most once per fragment instance; it is set only on
     * the logged-in path.
     */
    private boolean isAttendeesLoaded;
    private boolean isAttendeesServiceCalled;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !isAttendeesLoaded && UtilFunctions.stringIsNotEmpty(eventId)) {
            if (!UserStatus.getInstance(getActivity()).isGuest()) {
                mixPanelTracking();
                callAttendees();
                // Runs after callAttendees has already been started, so the list is not emptied
                // first.
                new DeleteFromRealmById(getActivity()).deleteObjectFromRealm(eventId, DeletedType.ATTENDEES);
                isAttendeesLoaded = true;
            }else {
                GuestManager.getInstance().openGuestLoginDialog(getActivity(),getString(R.string.view_all_attendee),false,ATTENDEE_GUEST_REQUEST);
                Guest.setAction(GuestActionsType.OPEN_SCREEN.getValue(), -1);
                GuestLoginObserver.getInstance().add(this);
            }
        }
    }

    private void initView() {

        // The networking-tags feature controls the filter icon. When it is on, a one-time hint is
        // scheduled 3 seconds later, and onDestroy cancels it if the fragment goes away first.
        if(configurationObject.getFeatures().getEnabled().isNetworkingTags()){
            filterIcon.setVisibility(View.VISIBLE);
            filterTimer = new Handler();
            filterTimer.postDelayed(showFilterHint, 3000L);
        }else {
            filterIcon.setVisibility(View.GONE);
        }

        // setTitle builds the hint from the configuration and does not use the text passed here.
        setTitle("Search " + getString(R.string.attendees) + " by name, title, company");
        EditText editText = (EditText) searchView.findViewById(R.id.search_bar_text);
        // API 23 and above use the theme-aware and context-free overloads; older devices fall back
        // to the older signatures.
        if (Build.VERSION.SDK_INT>=23) {
            editText.setTextAppearance(R.style.textview_14_medium);
        }else {
            editText.setTextAppearance(getActivity(), R.style.textview_14_medium);
        }
        if (Build.VERSION.SDK_INT>=23) {
            editText.setHintTextColor(getResources().getColor(R.color.hint_color, getActivity().getTheme()));
        }else {
            editText.setHintTextColor(getResources().getColor(R.color.hint_color));
        }
        handleSearchView();
        // Clear all removes the "searched" flag from every recently searched attendee of this
        // event in one Realm transaction, then hides the strip.
        recentSearchClearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Realm realm = ((BrilatecApplication) getActivity().getApplicationContext()).getRealmInstance();
                realm.beginTransaction();
                RealmResults<AttendeeV2> attendees = realm.where(AttendeeV2.class)
                        .equalTo("isSearched", true)
                        .equalTo("eventId", eventId)
                        .findAll();
                // Walking from the last index means that if the query result drops updated rows,
                // rows not yet visited do not shift.
                for (int index = attendees.size() - 1 ; index >= 0 ; index--){
                    AttendeeV2 attendee = attendees.get(index);
                    attendee.setSearched(false);
                    attendee.setEventId(eventId);
                    realm.copyToRealmOrUpdate(attendee);
                }
                realm.commitTransaction();

                // Returns to the list only when the strip is currently showing.
                if (isRecentSearchVisible) {
                    isRecentSearchVisible = false;
                    recentSearchRelativeLayout.setVisibility(View.GONE);
                    listview.setVisibility(View.VISIBLE);
                }
            }
        });

        handleFilterIcon();
    }

    private void initUI() {
        // The cast requires the host activity to be an AppCompatActivity.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.activity_attendees_list_app_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        filterIcon = (TextView) view.findViewById(R.id.filter_icon);
        filterIcon.setTypeface(newFont);
        searchView = (FloatingSearchView) view.findViewById(R.id.activity_attendees_list_search_view);
        listview = (ListView) view.findViewById(R.id.list);
        emptyTxt = (TextView) view.findViewById(R.id.Text);
        msgLayout = view.findViewById(R.id.msg_layout);
        iconTxt = (TextView) view.findViewById(R.id.icon);
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");
        iconTxt.setTypeface(font);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        // Pull-to-refresh stays disabled; the layout is only used as a loading spinner through
        // startLoading and stopLoading.
        swipeLayout.setEnabled(false);
        swipeLayout.setColorSchemeResources(R.color.loader_green, R.color.loader_blue, R.color.loader_red, R.color.loader_orange);
        parent = (FrameLayout) view.findViewById(R.id.parent);
        parent.setBackgroundResource(R.color.white);

        recentSearchRelativeLayout = (RelativeLayout) view.findViewById(R.id.activity_attendees_list_cache_relative_layout);
        recentSearchHorizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.activity_attendees_list_cache_hsv);
        recentSearchLinearLayout = (LinearLayout) view.findViewById(R.id.activity_attendees_list_cache_linear_layout);
        recentSearchClearAll = (TextView) view.findViewById(R.id.activity_attendees_list_cache_clear_search_tv);
    }

    /**
     * Loads the event's attendees only while the fragment is attached, and records in
     * isAttendeesServiceCalled whether a load was started. When online, it shows the spinner and,
     * if caching is on, fills the list right away from the cached result; the network result then
     * arrives in the callback. When offline, only the cached result is shown.
     */
    void callAttendees() {
        if (isAdded()) {
            isAttendeesServiceCalled = true;
            final GetEventAttendeesServiceV2 attendeesService = new GetEventAttendeesServiceV2(getActivity(), eventId, 1);
            if (isNetworkAvailable()) {
                startLoading();
                if (UserSession.isCacheEnabled(getActivity())) {
                    attendeesService.setAddToCache(true);
                    // With caching on, the cached list can be shown right away, and the response
                    // is also stored for the next offline load.
                    attendees = removeLoggedInUserIfFromQuickActions(isFromQuickActions, attendeesService.getCachedResult());
                    if (attendees != null && attendees.size() > 0) {
                        adapter = new AttendeeAdapter(getActivity(), 0, attendees, eventId, isFromQuickActions);
                        adapter.setKeyword(keyword);
                        listview.setAdapter(adapter);
                    }
                }
                attendeesService.setTaskCallbackListener(new TaskCallBack() {
                    @Override
                    public void TaskCallBack(boolean created) {
                        stopLoading();
                        // Results are ignored after detaching. They are also ignored while tag
                        // filters are active, so the filtered list is not replaced by the full
                        // one.
                        if (created && isAdded()) {
                            if(selectedTags == null || selectedTags.size() == 0 ){
                                // While a keyword is active the fresh list only replaces the
                                // adapter's items, so the keyword highlight set on the adapter
                                // stays in place.
                                if( UtilFunctions.stringIsNotEmpty(keyword)){
                                    attendees = removeLoggedInUserIfFromQuickActions(isFromQuickActions, attendeesService.getAttendeesResult());
                                    if (adapter != null){
                                        adapter.setKeyword(keyword);
                                        adapter.setItems(attendees);
                                        adapter.notifyDataSetChanged();
                                    }
                                    if(attendees.size()==0){
                                        showNoResultsMsg();
                                    }
                                }else{
                                    // With no keyword, a new adapter is built only for a non-empty
                                    // response, so an empty response leaves any cached list on
                                    // screen.
                                    if (attendeesService.getAttendeesResult().size() > 0) {
                                        attendees = removeLoggedInUserIfFromQuickActions(isFromQuickActions, attendeesService.getAttendeesResult());
                                        adapter = new AttendeeAdapter(getActivity(), 0, attendees, eventId, isFromQuickActions);
                                        listview.setAdapter(adapter);
                                    }
                                }
                            }
                        }
                    }
                });
                // Connectivity is checked again just before executing; if it was lost, the
                // no-internet message is shown and no request is sent.
                if (isNetworkAvailable()) {
                    attendeesService.execute();
                } else {
                    noInternetMessage();
                }
            } else {
                if (UserSession.isCacheEnabled(getActivity())) {
                    attendeesService.setAddToCache(true);
                    attendees = removeLoggedInUserIfFromQuickActions(isFromQuickActions, attendeesService.getCachedResult());
                    if (attendees != null && attendees.size() > 0) {
                        adapter = new AttendeeAdapter(getActivity(), 0, attendees, eventId, isFromQuickActions);
                        adapter.setKeyword(keyword);
                        listview.setAdapter(adapter);
                    }
                }
            }
        }else {
            isAttendeesServiceCalled = false;
        }
    }

    /**
     * Removes the first entry whose user id belongs to the logged-in user, and only in
     * quick-actions mode. The list is changed in place and returned, and null comes back
     * unchanged. For example, [A, me, B] becomes [A, B]. The break right after remove ends the
     * for-each before its iterator steps over the modified list, which would otherwise throw
     * ConcurrentModificationException.
     */
    public static ArrayList<AttendeeV2> removeLoggedInUserIfFromQuickActions(boolean isFromQuickActions,ArrayList<AttendeeV2> list){
        if (isFromQuickActions && list != null){
            for (AttendeeV2 attendeeV2 :list){
                if (((BrilatecApplication) FacebookSdk.getApplicationContext())
                        .isLoggedInUser(attendeeV2.getUser_id())){
                    list.remove(attendeeV2);
                    break;
                }
            }
        }
        return list;
    }

    private void GetNetworkingTags() {
        // The application context comes from FacebookSdk, so the request does not depend on this
        // fragment's activity.
        GetTagsService tagsService = new GetTagsService(FacebookSdk.getApplicationContext(),eventId, TagGroupName.ATTENDEE.getValue());
        tagsService.setAddToCache(true);
        tagsService.execute();
    }


    /**
     * The hint uses the configured display name for the attendees feature when there is one, and
     * otherwise the default attendees string. Either way it takes the form search + " " + name + "
     * " + search_hint.
     */
    protected void setTitle(String title){
        String very_name = configurationObject.getFeatureName("attendees");
        if (very_name != null){
            searchView.setSearchHint(getString(R.string.search) + " " + very_name + " " + getString(R.string.search_hint));
        }else {
            searchView.setSearchHint(getString(R.string.search) + " " + getString(R.string.attendees) + " " + getString(R.string.search_hint));
        }

    }
    private void handleSearchView() {
        // The search key in the menu submits currentQuery, which onSearchTextChanged keeps up to
        // date.
        searchView.setShowSearchKey(true);
        searchView.setOnMenuItemClickListener(new com.arlib.floatingsearchview.FloatingSearchView.OnMenuItemClickListener() {
            @Override
            public void onActionMenuItemSelected(MenuItem item) {
                if (item.getItemId() == R.id.action_search) {
                    searchAttendees(currentQuery);
                }
            }
        });
        searchView.setOnQueryChangeListener(new com.arlib.floatingsearchview.FloatingSearchView.OnQueryChangeListener() {
            @Override
            public void onSearchTextChanged(String oldQuery, final String newQuery) {
                currentQuery = newQuery;
                // Clearing the text sends no request: it resets the keyword, puts the full
                // attendees list back into the adapter and hides any no-results message.
                if (UtilFunctions.stringIsEmpty(newQuery)) {
                    keyword = "";
                    if (adapter != null){
                        adapter.setKeyword(keyword);
                        adapter.setItems(attendees);
                        adapter.notifyDataSetChanged();
                    }
                    hideMsg();
                }
            }
        });
        searchView.setOnSearchListener(new com.arlib.floatingsearchview.FloatingSearchView.OnSearchListener() {
            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {
            }

            @Override
            public void onSearchAction(String query) {
                searchAttendees(query);
            }
        });
        searchView.setOnFocusChangeListener(new com.arlib.floatingsearchview.FloatingSearchView.OnFocusChangeListener() {
            @Override
            public void onFocus() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchView.setClearBtnColor(ContextCompat.getColor(getActivity(),R.color.dark_gray));
                    }
                }, 500);
                // The strip replaces the list only when this event has cached searched attendees.
                // The Realm query runs once for the check and again to build the strip.
                if (getCachedAttendeeResult().size() != 0) {
                    setRecentSearch(getCachedAttendeeResult());
                    if (!isRecentSearchVisible) {
                        isRecentSearchVisible = true;
                        recentSearchRelativeLayout.setVisibility(View.VISIBLE);
                        listview.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFocusCleared() {
                // Losing focus restores the list and hides the strip.
                searchView.setClearBtnColor(ContextCompat.getColor(getActivity(),R.color.white));
                if (isRecentSearchVisible) {
                    isRecentSearchVisible = false;
                    recentSearchRelativeLayout.setVisibility(View.GONE);
                    listview.setVisibility(View.VISIBLE);
                }
            }
        });
        searchView.setOnHomeActionClickListener(new com.arlib.floatingsearchview.FloatingSearchView.OnHomeActionClickListener() {
            @Override
            public void onHomeClicked() {
                // The home action is routed to the activity's back handling.
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Copies the live Realm results for this event's searched attendees into a plain ArrayList;
     * the result is empty when nothing matches, never null.
     */
    private ArrayList<AttendeeV2> getCachedAttendeeResult() {
        Realm realm = ((BrilatecApplication) getActivity().getApplicationContext()).getRealmInstance();
        RealmResults<AttendeeV2> realmAttendees = realm.where(AttendeeV2.class)
                .equalTo("isSearched", true)
                .equalTo("eventId", eventId)
                .findAll();

        ArrayList<AttendeeV2> attendees =  new ArrayList<>();
        if (realmAttendees.size() > 0){
            attendees.addAll(realmAttendees);
        }
        return attendees;
    }

    private void handleFilterIcon() {
        filterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The filter screen gets the event id and the current selection. Its result comes
                // back through onActivityResult with ATTENDEE_TAGS_REQUEST.
                Intent intent = new Intent(getActivity(), AttendeeTagFilterActivity.class);
                intent.putExtra(getString(R.string.event_id),eventId);
                intent.putExtra("selected_tags",selectedTags);
                startActivityForResult(intent,ATTENDEE_TAGS_REQUEST);

            }
        });

    }

    /**
     * Sends a keyword search only while the fragment is attached. Both analytics calls are wrapped
     * in their own try/catch, so a tracking failure does not stop the search. The request is built
     * with the keyword, and its callback decides how to show the results.
     */
    private void searchAttendees(final String keyword) {
        if (isAdded()) {
            this.keyword = keyword;
            try {
                Map<String, String> searchValues = new HashMap<>();
                searchValues.put("Event_Id", eventId);
                searchValues.put("Keyword", this.keyword);
                TrackingUtils.trackEvent(getString(R.string.event_search_attendees), searchValues);
            }catch (Exception e) {}
            try {
                MixpanelUtil mixpanelUtil = new MixpanelUtil(getActivity());
                JSONObject mixPanel = new JSONObject();
                mixPanel.put("Event ID", eventId);
                mixPanel.put("Type", "Attendees");
                mixPanel.put("Keyword", this.keyword);
                mixpanelUtil.trackEvent("Search", mixPanel);
            } catch (Exception e) {}
            searchList = new ArrayList<>();
            startLoading();
            final GetEventAttendeesServiceV2 getEventAttendeesServiceV2 = new GetEventAttendeesServiceV2(getActivity(), eventId, 1,this.keyword);
            getEventAttendeesServiceV2.setTaskCallbackListener(new TaskCallBack() {
                @Override
                public void TaskCallBack(boolean created) {
                    stopLoading();
                    if (created && isAdded()) {
                        // the current keyword may have changed while the search was running
                        if( UtilFunctions.stringIsNotEmpty(AttendeesListFragment.this.keyword)){
                            // Matches replace only the adapter's items. If no adapter exists yet,
                            // nothing is listed, but an empty result still shows the no-results
                            // message.
                            searchList = removeLoggedInUserIfFromQuickActions(isFromQuickActions, getEventAttendeesServiceV2.getAttendeesResult());
                            if (adapter != null){
                                adapter.setKeyword(AttendeesListFragment.this.keyword);
                                adapter.setItems(searchList);
                                adapter.notifyDataSetChanged();
                            }
                            if(searchList.size() == 0){
                                showNoResultsMsg();
                            }
                        }else{
                            // The keyword was cleared while the request ran, so a non-empty
                            // response becomes the full list with a new adapter.
                            if (getEventAttendeesServiceV2.getAttendeesResult().size() > 0) {
                                attendees = removeLoggedInUserIfFromQuickActions(isFromQuickActions, getEventAttendeesServiceV2.getAttendeesResult());
                                adapter = new AttendeeAdapter(getActivity(), 0, attendees, eventId, isFromQuickActions);
                                listview.setAdapter(adapter);
                            }
                        }
                    }
                }
            });
            getEventAttendeesServiceV2.execute();
        }
    }

    @SuppressLint("InflateParams")
    private void setRecentSearch(List<AttendeeV2> attendees) {
        recentSearchLinearLayout.removeAllViews();
        LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int index = 0; index < attendees.size(); index++) {
            final AttendeeV2 attendee = attendees.get(index);
            // Inflated without a parent (hence the lint suppression), so the item's layout params
            // come from addView below.
            final LinearLayout speakerLayout = (LinearLayout) layoutInflater.inflate(R.layout.speaker_recent_history_item_list,
                    null);
            final ImageView speakerImg = (ImageView) speakerLayout.findViewById(R.id.speaker_image);
            final TextView speakerName = (TextView) speakerLayout.findViewById(R.id.user_name);
            String imagePath = attendee.getLogoUrl();
            imageLoader.displayImage(imagePath, speakerImg, circleOptions);
            speakerName.setText(attendee.getFull_name());
            speakerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), UserEventCardActivity.class);
                    intent.putExtra(getString(R.string.user), attendee.getUser_id());
                    intent.putExtra("attendee_id", attendee.getAttendee_id());
                    intent.putExtra(getActivity().getString(R.string.event_id), eventId);
                    getActivity().startActivity(intent);
                    UtilFunctions.hideKeyboardFrom(getActivity());
                }
            });
            recentSearchLinearLayout.addView(speakerLayout);
        }
    }

    public void stopLoading() {
        // Every request callback calls this first, whatever the request's outcome.
        swipeLayout.setRefreshing(false);
    }

    private void hideMsg() {
        msgLayout.setVisibility(View.GONE);
    }

    /**
     * Setting refreshing through post lets it take effect even when this is called before the
     * layout has run, for example during the first load in onViewCreated.
     */
    public void startLoading() {
        hideMsg();
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
    }

    /**
     * The recent-search strip is hidden as well, so the empty message is not covered by it.
     */
    private void showNoResultsMsg() {
        msgLayout.setVisibility(View.VISIBLE);
        emptyTxt.setText(getString(R.string.no_search_results_msg));
        iconTxt.setText(getActivity().getResources().getString(R.string.icon_search));
        recentSearchRelativeLayout.setVisibility(View.GONE);
    }

    /**
     * Records one list-view event per load made from setUserVisibleHint; errors are swallowed so
     * tracking cannot break loading.
     */
    private void mixPanelTracking() {
        try {
            MixpanelUtil mixpanelUtil = new MixpanelUtil(getActivity());
            JSONObject properties = new JSONObject();
            properties.put("Event ID",eventId);
            mixpanelUtil.trackEvent("Attendees List View",properties);
        }catch (Exception e) {}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if( resultCode == Activity.RESULT_CANCELED && requestCode == ATTENDEE_GUEST_REQUEST){
            if( UserStatus.getInstance(getActivity()).isGuest()){
                Log.d("AttendeeList", "onActivityResult: cancel and is guest");
                getActivity().finish();
            }
        }
        if( resultCode == Activity.RESULT_OK && requestCode == ATTENDEE_TAGS_REQUEST && data != null ){
            selectedTags = data.getStringArrayListExtra("selected_tags");
            CallGetEventAttendessByNetworkTags(selectedTags);
        }
    }

    /**
     * Requests attendees filtered by the given tags, with caching on. The results replace the
     * adapter's items, and the tags are passed to the adapter as well. An empty result shows the
     * no-results message. The results are only listed when an adapter already exists.
     */
    private void CallGetEventAttendessByNetworkTags(final ArrayList<String> selectedTags) {
        searchList = new ArrayList<>();
        startLoading();
        final GetEventAttendeesServiceV2 getEventAttendeesServiceV2 = new GetEventAttendeesServiceV2(getActivity(), eventId,
                1,selectedTags);
        getEventAttendeesServiceV2.setFilterByNetworkTags(true);
        getEventAttendeesServiceV2.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean created) {
                stopLoading();
                if (created) {
                    searchList = removeLoggedInUserIfFromQuickActions(isFromQuickActions, getEventAttendeesServiceV2.getAttendeesResult());
                    if (adapter != null){
                        adapter.setSearchByTags(selectedTags);
                        adapter.setItems(searchList);
                        adapter.notifyDataSetChanged();
                    }
                    if(searchList.size() == 0 ){
                        showNoResultsMsg();
                    }
                }
            }
        });
        getEventAttendeesServiceV2.setAddToCache(true);
        getEventAttendeesServiceV2.execute();
    }

    /**
     * Any value set before the view is created is overwritten when onViewCreated reads the
     * arguments.
     */
    public void setFromQuickActions(boolean isFromQuickActions) {
        this.isFromQuickActions = isFromQuickActions;
    }

    @Override
    public void onDestroy() {
        // Removes the guest-login registration made in loadFragment or setUserVisibleHint, and
        // cancels a filter hint that is still pending.
        super.onDestroy();
        GuestLoginObserver.getInstance().remove(this);
        if (filterTimer !=  null ) {
            filterTimer.removeCallbacks(showFilterHint);
            filterTimer = null;
        }
    }

    /**
     * Runs 3 seconds after initView, so it checks isAdded first. The stored flag is set before the
     * popup opens, so the hint is shown at most once for as long as that flag stays stored.
     */
    private Runnable showFilterHint = new Runnable() {
        @Override
        public void run() {
            if( isAdded() && !UserSession.isAttendeesFilterHintShown(FacebookSdk.getApplicationContext())){
                UserSession.setAttendeesFilterHintShown(FacebookSdk.getApplicationContext(),true);
                UtilFunctions.showPopupHint((AppCompatActivity) getActivity(),filterIcon,getResources().getString(R.string.attendees_filter_title),getResources().getString(R.string.attendees_filter_hint),getResources().getColor(R.color.theme2),getResources().getColor(R.color.transparent),1);
            }
        }
    };

    /**
     * Uses the same left action mode that onViewCreated and loadFragment apply for
     * AttendeesListActivity.
     */
    public void showNavigationIcon() {
        searchView.setLeftActionMode(3);
    }

    @Override
    public void onGuestLoggedInDone(boolean isLoggedIn) {
        callAttendees();
    }
}
