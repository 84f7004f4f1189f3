/*
 * Shows a searchable and optionally filterable list of exhibitors for one event, taking the event
 * id, hash tag, tag and country from the hosting activity's intent. onActivityCreated wires the
 * views in init and then runs callExhibitorService once. That call can show a cached list at once,
 * then loads from GetEventExhibitorsService and replaces the adapter on success. Typed searches go
 * through searchExhibitors and filter dialog choices go through filterExhibitorsByTag. All three
 * request callbacks share the keyword, exhibitors, exhibitorsSearchList and adapter fields, and
 * each returns early once the fragment is no longer added. A message layout replaces the list for
 * the no-results and no-network states, and the swipe layout serves only as a loading spinner.
 */
package com.brilatec.android.adbookfair.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.adapter.ExhibitorFilterByAdapter;
import com.brilatec.android.adbookfair.adapter.ExhibitorsAdapter;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.ConfigurationObject;
import com.brilatec.android.adbookfair.configurations.ConfigurationObserver;
import com.brilatec.android.adbookfair.configurations.entities.BaseMenuItem;
import com.brilatec.android.adbookfair.data.DeletedType;
import com.brilatec.android.adbookfair.data.Exhibitor;
import com.brilatec.android.adbookfair.data.FilterByExhibitorTag;
import com.brilatec.android.adbookfair.retrofitservices.DeleteFromRealmById;
import com.brilatec.android.adbookfair.retrofitservices.GetEventExhibitorsService;
import com.brilatec.android.adbookfair.util.MixpanelUtil;
import com.brilatec.android.adbookfair.util.TrackingUtils;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EventExhibitorsFragment extends TrackedFragment {
    protected String eventId;
    protected String country;
    /**
     * Read from the intent; when both tag and country are set, requests send only the country.
     */
    protected String tag;
    /**
     * Current search term; a non-empty value makes request callbacks put results into
     * exhibitorsSearchList instead of exhibitors.
     */
    protected String keyword;
    protected String eventHashTag;
    protected ExhibitorsAdapter adapter;
    private FragmentActivity activity;
    private Resources res;
    private ListView listview;
    /**
     * Unfiltered list shown when no search is active; clearing the search text puts it back on the
     * adapter without a new request.
     */
    protected ArrayList<Exhibitor> exhibitors;
    ArrayList<Exhibitor> exhibitorsSearchList;
    TextView emptyTxt;
    View msgLayout;
    TextView iconTxt;
    SwipeRefreshLayout swipeLayout;
    /**
     * Latest text typed in the search bar, used by the search menu action; it only becomes keyword
     * once a search runs.
     */
    String currentQuery;
    protected FloatingSearchView searchView;
    protected BaseMenuItem menuItem;
    private ConfigurationObject configurationObject;
    TextView filterIcon;
    /**
     * Index in exhibitorTagsList of the last filter the user picked, -1 until the first pick.
     */
    private int oldFilterByOldPosition = -1;
    private Typeface newFont;
    protected boolean isEventExhibitorLoaded;
    /**
     * Set true only when callExhibitorService runs while the fragment is added, so a rebuilt view
     * on the same instance skips the reload, the delete call and the analytics event.
     */
    protected boolean isExhibitorServiceCalled;
    /**
     * Taken from configuration in setFilterIconVisibility; decides whether the filter icon comes
     * back when the search text is cleared.
     */
    protected boolean showFilter;

    /**
     * Entry 0 is the "All" item, followed by the configured tags; stays null when none are
     * configured, and then showFilterBy does nothing.
     */
    private ArrayList<FilterByExhibitorTag> exhibitorTagsList;

    /**
     * key to know if Fragment is detached from Nav drawer or not.
     */
    private boolean isStandalone = true;

    /**
     * The flag goes into the arguments bundle rather than a field, so it is still present when
     * onCreateView reads it back.
     */
    public static EventExhibitorsFragment newInstance(boolean isStandalone) {
        Bundle args = new Bundle();
        EventExhibitorsFragment fragment = new EventExhibitorsFragment();
        args.putBoolean("KEY_IS_STANDALONE", isStandalone);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without arguments isStandalone stays true, so onStart registers no configuration
        // observer.
        if (getArguments() != null) {
            isStandalone = getArguments().getBoolean("KEY_IS_STANDALONE");
        }
        return inflater.inflate(R.layout.exhibitors_fragment, container, false);
    }

    /**
     * register a configuration observer to update views after Configuration update if fragment
     * loaded from Nav Drawer
     */
    @Override
    public void onStart() {
        // Registration is paired with onStop, so the observer only gets updates while the fragment
        // is started.
        super.onStart();
        if (!isStandalone) {
            AppConfiguration.getInstance().registerObserver(configurationObserver);
        }
    }

    /**
     * unregister the configuration observer if fragment loaded from Nav Drawer
     */
    @Override
    public void onStop() {
        super.onStop();
        if (!isStandalone) {
            AppConfiguration.getInstance().unregisterObserver(configurationObserver);
        }
    }

    /**
     * refreshes the search hint when the configuration is updated
     */
    private ConfigurationObserver configurationObserver = new ConfigurationObserver() {
        @Override
        public void onConfigurationUpdated() {
            // Passes null because setTitle builds the hint from configuration alone.
            setTitle(null);
        }
    };

    public void setTitle(String title) {
        // The hint comes only from the configured feature name: a configured "Vendors" gives
        // "Search Vendors", and no configured name gives "Search Exhibitors".
        String exhibitors = AppConfiguration.getInstance().getActiveConfiguration().getFeatureName("exhibitors");
        if (exhibitors != null) {
            searchView.setSearchHint("Search " + exhibitors);
        } else {
            searchView.setSearchHint("Search Exhibitors");
        }
    }

    /**
     * a {@link BaseMenuItem} that defines fragment elements
     */
    public void setBaseMenuItem(BaseMenuItem menuItem) {
        this.menuItem = menuItem;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cached here because every later step, the async callbacks included, uses this field;
        // setUserVisibleHint checks it for null because it can run before this method.
        activity = getActivity();
        res = activity.getResources();
        eventId = activity.getIntent().getStringExtra(getString(R.string.event_id));
        eventHashTag = activity.getIntent().getStringExtra("hash_tag");
        this.tag = activity.getIntent().getStringExtra("tag");
        this.country = activity.getIntent().getStringExtra("country");
        // Icon font for the filter icon; init applies a different font asset to the message icon.
        newFont = Typeface.createFromAsset(activity.getAssets(), "Brilatec-Icons.ttf");
        configurationObject = AppConfiguration.getInstance().getActiveConfiguration();
        // init must run after newFont and configurationObject are set, since it uses both.
        init(getView());
        if (!isExhibitorServiceCalled) {
            callExhibitorService();
            // Runs only together with the first load and asks DeleteFromRealmById to delete
            // exhibitor records for this event.
            DeleteFromRealmById deleteFromRealmById = new DeleteFromRealmById(activity);
            deleteFromRealmById.deleteObjectFromRealm(eventId, DeletedType.EXHIBITOR);
            exhibitorsListMixPanel(tag);
        }
        // Always builds a fresh adapter over the current exhibitors, which is still null if
        // nothing was cached; the list only receives it when there is data.
        setAdapter();
        if (exhibitors != null) {
            adapter.setCountry(country);
            adapter.setTag(tag);
            adapter.setKeyword(keyword);
            listview.setAdapter(adapter);
        }
        // if the Fragment is called from Navigation drawer, hide the search bar bottom left icon
        if (!isStandalone) {
            hideSearchBarLeftBottom();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Tracking needs the page to be visible, the activity cached, and both eventId and tag
        // non-empty; a failure while tracking is swallowed.
        if (isVisibleToUser
                && activity != null
                && UtilFunctions.stringIsNotEmpty(eventId)
                && UtilFunctions.stringIsNotEmpty(tag)
                ) {

            try {
                Map<String, String> params = new HashMap<>();
                params.put("Event_Id", eventId);
                TrackingUtils.trackEvent(getString(R.string.event_exhibitor_list), params);
            } catch (Exception ignore) {
            }
            // The list-view analytics event therefore fires again each time the page becomes
            // visible under these conditions.
            exhibitorsListMixPanel(tag);
        }
    }

    protected void callExhibitorService() {
        // When not added the flag is reset to false, so a later onActivityCreated will try the
        // load again.
        if (!isAdded()){
            isExhibitorServiceCalled = false;
            return;
        }
        isExhibitorServiceCalled = true;
        // Uses the same fixed constructor arguments 1 and 20 as filterExhibitorsByTag.
        GetEventExhibitorsService exhibitorsService = new GetEventExhibitorsService(activity, eventId, 1, 20);
        exhibitorsService.setSortBy(AppConfiguration.getInstance().getActiveConfiguration().getFeatures().getSort().getExhibitors());
        // Country takes precedence: with country "X" and tag "Y" only setCountry("X") is applied.
        if (UtilFunctions.stringIsNotEmpty(country)) {
            exhibitorsService.setCountry(country);

        } else if (UtilFunctions.stringIsNotEmpty(tag)) {
            exhibitorsService.setTag(tag);
        }
        //load cached result when result isn't cached it will do nothing
        if (UserSession.isCacheEnabled(activity)) {
            exhibitorsService.setAddToCache(true);
            exhibitors = exhibitorsService.getCachedResult();
            // A non-empty cached list is shown before any network request; a null or empty cache
            // leaves the view as it was.
            if (exhibitors != null && exhibitors.size() > 0) {
                setAdapter();
                adapter.setCountry(country);
                adapter.setTag(tag);
                adapter.setKeyword(keyword);
                listview.setAdapter(adapter);
                hideMsg();
            }
        }
        // When offline, any cached list stays on screen and only the no-internet message is added.
        if (isNetworkAvailable()) {
            startLoading();

            exhibitorsService.setTaskCallbackListener(new TaskCallBack() {
                @Override
                public void TaskCallBack(boolean result) {
                    // The result can arrive after the fragment is detached, and getString or view
                    // access would then fail, so the callback stops here.
                    if (!isAdded()){
                        return;
                    }
                    stopLoading();
                    // When result is false only the spinner stops, and the list and messages are
                    // left unchanged.
                    if (result) {
                        // If the user searched while this load ran, the results go to the search
                        // list on the existing adapter and exhibitors keeps its earlier value, so
                        // clearing the search restores the earlier list.
                        if (UtilFunctions.stringIsNotEmpty(keyword)) {
                            exhibitorsSearchList = exhibitorsService.getExhibtorsResult();
                            if (adapter != null) {
                                adapter.setKeyword(keyword);
                                adapter.setCountry(country);
                                adapter.setTag(tag);
                                adapter.setItems(exhibitorsSearchList);
                                adapter.notifyDataSetChanged();
                                hideMsg();
                            }
                            // hideMsg runs first, so an empty search result ends with the
                            // no-results message shown.
                            if (exhibitorsSearchList.size() == 0
                                    ) {
                                showNoResultsMsg();

                            }
                        } else {
                            // An empty result shows the message but leaves any cached list in
                            // exhibitors for a later search reset.
                            if (exhibitorsService.getExhibtorsResult().size() > 0) {
                                exhibitors = exhibitorsService.getExhibtorsResult();
                                setAdapter();
                                adapter.setKeyword(keyword);
                                adapter.setCountry(country);
                                adapter.setTag(tag);
                                listview.setAdapter(adapter);
                                hideMsg();
                            } else {
                                showNoResultsMsg();
                            }
                        }
                    }
                }
            });
            exhibitorsService.execute();
        } else {
            noInternetMessage();
        }
    }

    private void init(View view) {
        // searchView must be found before setTitle, which writes its hint.
        searchView = (FloatingSearchView) view.findViewById(R.id.activity_exhibitors_list_search_view);
        setTitle(getString(R.string.exhibitors));
        filterIcon = (TextView) view.findViewById(R.id.filter_icon);
        filterIcon.setTypeface(newFont);

        EditText searchTextView = (EditText) searchView.findViewById(R.id.search_bar_text);
        // The resource-only setTextAppearance and the theme-aware getColor exist only from API 23,
        // so older versions use the Context and theme-less overloads.
        if (Build.VERSION.SDK_INT >= 23) {
            searchTextView.setTextAppearance(R.style.textview_14_medium);
        } else {
            searchTextView.setTextAppearance(activity, R.style.textview_14_medium);
        }
        if (Build.VERSION.SDK_INT >= 23) {
            searchTextView.setHintTextColor(getResources().getColor(R.color.hint_color, activity.getTheme()));
        } else {
            searchTextView.setHintTextColor(getResources().getColor(R.color.hint_color));
        }

        emptyTxt = (TextView) view.findViewById(R.id.Text);
        msgLayout = view.findViewById(R.id.msg_layout);
        iconTxt = (TextView) view.findViewById(R.id.icon);
        // Local variable shadowing the field, so the message icon uses a different font asset from
        // the filter icon.
        final Typeface newFont = Typeface.createFromAsset(activity.getAssets(), "fontawesome-webfont.ttf");
        iconTxt.setTypeface(newFont);

        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        // Swipe-to-refresh is disabled; the layout only shows progress through startLoading and
        // stopLoading.
        swipeLayout.setEnabled(false);
        // Set the color scheme of the SwipeRefreshLayout by providing 4 color resource ids
        swipeLayout.setColorSchemeResources(
                R.color.loader_green, R.color.loader_blue,
                R.color.loader_red, R.color.loader_orange);

        listview = (ListView) view.findViewById(R.id.list);

        searchView.setOnMenuItemClickListener(new FloatingSearchView.OnMenuItemClickListener() {
            @Override
            public void onActionMenuItemSelected(MenuItem item) {
                if (item.getItemId() == R.id.action_search) {
                    // This listener does not receive the query, so it searches with the last typed
                    // text.
                    searchExhibitors(currentQuery);
                }
            }
        });

        searchView.setOnQueryChangeListener(new FloatingSearchView.OnQueryChangeListener() {
            @Override
            public void onSearchTextChanged(String oldQuery, String newQuery) {
                currentQuery = newQuery;
                // Only a change from non-empty to empty text resets the view: "ab" to "" clears
                // keyword and restores exhibitors locally, while "" to "a" hides the filter icon
                // so search and filter are not offered together.
                if (!oldQuery.equals("") && newQuery.equals("")) {
                    keyword = "";
                    if (showFilter) {
                        filterIcon.setVisibility(View.VISIBLE);
                    }
                    if (adapter != null) {
                        adapter.setKeyword(keyword);
                        adapter.setItems(exhibitors);
                        adapter.notifyDataSetChanged();
                    }
                    hideMsg();
                } else {
                    filterIcon.setVisibility(View.GONE);
                }
            }
        });

        searchView.setOnHomeActionClickListener(new FloatingSearchView.OnHomeActionClickListener() {
            @Override
            public void onHomeClicked() {
                // The home action of the search bar acts as back navigation.
                activity.onBackPressed();
            }
        });

        searchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {

            @Override
            public void onSearchAction(String query) {
                searchExhibitors(query);
            }

            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {

            }
        });

        filterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilterBy();
            }
        });

        // Runs last, after the icon and its listener are set up; menuItem must be set through
        // setBaseMenuItem before onActivityCreated, otherwise the filter stays hidden.
        setFilterIconVisibility(configurationObject, menuItem);
    }

    protected void hideSearchBarLeftBottom() {
        // 4: no left action
        searchView.setLeftActionMode(4);
    }

    private void setFilterIconVisibility(ConfigurationObject configurationObject, BaseMenuItem menuItem) {
        if (menuItem != null) {
            // Looks up the configuration values entry keyed by the menu item's value id, and reads
            // the "show_filter" flag and the "exhibitors_filters" tag array from it.
            JsonObject value = configurationObject.getValues().getAsJsonObject(menuItem.getValueId());
            if (value != null) {
                boolean showFilter = value.get("show_filter").getAsBoolean();
                JsonArray exhibitor_tags = value.get("exhibitors_filters").getAsJsonArray();
                // Tags are only loaded into exhibitorTagsList when the filter is switched on.
                if (showFilter == true) {
                    setExhibitorsTags(exhibitor_tags);
                    this.showFilter = true;
                    filterIcon.setVisibility(View.VISIBLE);
                } else {
                    this.showFilter = false;
                    filterIcon.setVisibility(View.GONE);

                }
            } else {
                showFilter = false;
                filterIcon.setVisibility(View.GONE);
            }
        } else {
            showFilter = false;
            filterIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the dialog list with "All" first and already chosen, then each configured tag
     * unchosen: ["A","B"] gives [All*, A, B]; a null or empty array leaves the existing list as it
     * was.
     */
    public void setExhibitorsTags(JsonArray exhibitor_tags) {
        if (exhibitor_tags != null && exhibitor_tags.size() > 0) {
            exhibitorTagsList = new ArrayList<>();
            exhibitorTagsList.add(new FilterByExhibitorTag(getResources().getString(R.string.all), true));
            for (int i = 0; i < exhibitor_tags.size(); i++) {
                exhibitorTagsList.add(new FilterByExhibitorTag(exhibitor_tags.get(i).getAsString(), false));
            }
        }
    }

    @SuppressLint("InflateParams")
    private void showFilterBy() {
    /*     Dialog filtered by dialog     */
        if (exhibitorTagsList != null && exhibitorTagsList.size() > 0) {
            View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_filter_by_exhibitor, null);
            ListView dialogList = (ListView) dialogView.findViewById(R.id.dialog_filter_by_list);
            ExhibitorFilterByAdapter dialogAdapter = new ExhibitorFilterByAdapter(activity, exhibitorTagsList);
            dialogList.setAdapter(dialogAdapter);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setView(dialogView);
            final Dialog epmDlg = dialogBuilder.create();
            epmDlg.show();

            dialogAdapter.setExhibitorAdapterOnClickListener(new ExhibitorFilterByAdapter.ExhibitorAdapterOnClickListener() {
                @Override
                public void exhibitorAdapterOnClickListener(int position) {
                    // The list is reloaded first, then the chosen flags are updated for the next
                    // time the dialog opens.
                    filterExhibitorsByTag(exhibitorTagsList.get(position).getTag());
                    exhibitorTagsList.get(position).setChosen(true);

                    //show only one filter by at a time but maintain user selection
                    if (oldFilterByOldPosition != -1 && oldFilterByOldPosition != position) {
                        exhibitorTagsList.get(oldFilterByOldPosition).setChosen(false);
                    } else if (position != 0) {
                        exhibitorTagsList.get(0).setChosen(false);
                    }
                    oldFilterByOldPosition = position;
                    epmDlg.dismiss();
                }
            });
        }
    }

    private void filterExhibitorsByTag(final String item) {
        // Matches the same string resource used for entry 0, so "All" reloads through
        // callExhibitorService with the intent's country or tag.
        if (item.equals(getResources().getString(R.string.all))) {
            callExhibitorService();
        } else {
            // Sends only the chosen tag, with no cache lookup; the intent's country is not sent
            // and the tag field keeps its value.
            startLoading();
            final GetEventExhibitorsService exhibitorsService = new GetEventExhibitorsService(activity, eventId, 1, 20);
            exhibitorsService.setTag(item);
            exhibitorsService.setSortBy(AppConfiguration.getInstance().getActiveConfiguration().getFeatures().getSort().getExhibitors());
            exhibitorsService.setTaskCallbackListener(new TaskCallBack() {
                @Override
                public void TaskCallBack(boolean result) {
                    if (!isAdded()){
                        return;
                    }
                    stopLoading();
                    if (result) {
                        // Analytics records the chosen tag instead of the intent's tag.
                        exhibitorsListMixPanel(item);
                        if (UtilFunctions.stringIsNotEmpty(keyword)) {
                            exhibitorsSearchList = exhibitorsService.getExhibtorsResult();
                            if (adapter != null) {
                                adapter.setItems(exhibitorsSearchList);
                                adapter.notifyDataSetChanged();
                            }
                            hideMsg();
                            if (exhibitorsSearchList.size() == 0
                                    ) {
                                showNoResultsMsg();

                            }
                        } else {
                            if (exhibitorsService.getExhibtorsResult().size() > 0) {
                                exhibitors = exhibitorsService.getExhibtorsResult();
                                // The new adapter carries the chosen tag, so list items see the
                                // active filter.
                                adapter = new ExhibitorsAdapter(activity, 0, exhibitors, eventId, eventHashTag);
                                adapter.setTag(item);
                                listview.setAdapter(adapter);
                                hideMsg();
                            } else {
                                showNoResultsMsg();
                            }
                        }

                    }
                }
            });
            exhibitorsService.execute();
        }
    }

    private void showNoResultsMsg() {
        // Swaps the list for the message layout, using the search icon and the no-results text.
        msgLayout.setVisibility(View.VISIBLE);
        emptyTxt.setText(getString(R.string.no_search_results_msg));
        iconTxt.setText(res.getString(R.string.icon_search));
        listview.setVisibility(View.GONE);
    }

    private void searchExhibitors(String query) {
        // Set before the request so the callback can pick its branch; an empty query takes the
        // non-search branch and rebuilds the full list.
        this.keyword = query;
        exhibitorsSearchList = new ArrayList<>();

        // This constructor takes the keyword in place of the page size used by the other requests.
        final GetEventExhibitorsService exhibitorsService = new GetEventExhibitorsService(activity, eventId, 1, keyword);
        exhibitorsService.setSortBy(AppConfiguration.getInstance().getActiveConfiguration().getFeatures().getSort().getExhibitors());
        if (UtilFunctions.stringIsNotEmpty(country)) {
            exhibitorsService.setCountry(country);

        } else if (UtilFunctions.stringIsNotEmpty(tag)) {
            exhibitorsService.setTag(tag);
        }
        // The listener is attached up front, but the request only runs when the network is
        // available.
        exhibitorsService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean result) {
                if (!isAdded()){
                    return;
                }
                stopLoading();
                if (result) {
                    if (UtilFunctions.stringIsNotEmpty(keyword)) {
                        exhibitorsSearchList = exhibitorsService.getExhibtorsResult();
                        if (adapter != null) {
                            adapter.setKeyword(keyword);
                            adapter.setItems(exhibitorsSearchList);
                            adapter.notifyDataSetChanged();
                        }
                        hideMsg();
                        if (exhibitorsSearchList.size() == 0
                                ) {
                            showNoResultsMsg();

                        }
                    } else {
                        if (exhibitorsService.getExhibtorsResult().size() > 0) {
                            exhibitors = exhibitorsService.getExhibtorsResult();
                            adapter = new ExhibitorsAdapter(activity, 0, exhibitors, eventId, eventHashTag);
                            adapter.setCountry(country);
                            adapter.setTag(tag);
                            adapter.setKeyword(keyword);
                            listview.setAdapter(adapter);
                            hideMsg();
                        } else {
                            showNoResultsMsg();
                        }
                    }

                }
            }
        });
        if (isNetworkAvailable()) {
            startLoading();
            exhibitorsService.execute();
        } else {
            noInternetMessage();
        }
        // The keyboard is closed whether or not a request was sent.
        closeKeyboard();
    }

    public void setAdapter() {
        // Only creates the adapter over the current exhibitors; callers set country, tag and
        // keyword and attach it to the list themselves.
        adapter = new ExhibitorsAdapter(activity, 0, exhibitors, eventId, eventHashTag);
    }

    public void stopLoading() {
        swipeLayout.setRefreshing(false);
    }

    private void hideMsg() {
        msgLayout.setVisibility(View.GONE);
        listview.setVisibility(View.VISIBLE);
    }

    public void startLoading() {
        // Posted to the swipe layout's queue instead of being called directly, so it runs after
        // any pending layout of the view.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });


    }

    private void exhibitorsListMixPanel(String tag) {
        // Always sends the event id, and adds tag and country only when non-empty; any exception,
        // such as a JSON error, is swallowed so tracking cannot break the screen.
        try {
            MixpanelUtil mMixpanelUtil = new MixpanelUtil(activity);
            JSONObject mixpanel = new JSONObject();
            mixpanel.put("Event ID", eventId);
            if (UtilFunctions.stringIsNotEmpty(tag)) {
                mixpanel.put("Tag", tag);
            }
            if (UtilFunctions.stringIsNotEmpty(country)) {
                mixpanel.put("Exhibitor Country", country);
            }
            mMixpanelUtil.trackEvent("Exhibitors List View", mixpanel);
        } catch (Exception e) {
            ;
        }
    }

    public String getEventId(){
        return eventId;
    }
}
