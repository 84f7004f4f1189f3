/*
 * Lists an event's sponsors grouped by sponsor level, with a search bar that filters the list.
 * getData starts a load generation: it shows cached levels and sponsors when both caches are
 * non-empty, then fetches level pages one after another until an empty page, then sponsor pages
 * the same way, and finally groups the sponsors by level into a map that the list adapter shows.
 * onViewCreated also deletes the stored levels and then sponsors for the event, and once both
 * deletions finish it calls getData again. Every load callback checks the generation counter, so
 * results from a superseded load are dropped. Searching runs against locally stored sponsors and
 * shows either the matching levels or a no-results message.
 */
package com.brilatec.android.adbookfair.fragments;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.EventSponsorsActivity;
import com.brilatec.android.adbookfair.activities.HomeActivity;
import com.brilatec.android.adbookfair.adapter.SponsorLevelsAdapter;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.data.DeletedType;
import com.brilatec.android.adbookfair.data.LevelV2;
import com.brilatec.android.adbookfair.data.SponsorV2;
import com.brilatec.android.adbookfair.retrofitservices.DeleteFromRealmById;
import com.brilatec.android.adbookfair.retrofitservices.GetEventSponsorLevelServiceV2;
import com.brilatec.android.adbookfair.retrofitservices.GetEventSponsorsServiceV2;
import com.brilatec.android.adbookfair.util.MixpanelUtil;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.brilatec.android.adbookfair.widget.FloatingSearchView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * The EventSponsorsFragment fragment class
 * This fragment is used to list all the event sponsors grouped by level. User can search inside this fragment.
 * If the search result is empty, a no results message is shown
 */

public class EventSponsorsFragment extends TrackedFragment {

    /**
     * Accumulate the pages received during the current load; getData replaces both with empty
     * lists.
     */
    protected ArrayList<LevelV2> levelsList;
    protected ArrayList<SponsorV2> sponsors;
    GetEventSponsorsServiceV2 sponsorsService;
    SponsorLevelsAdapter adapter;
    GetEventSponsorLevelServiceV2 levelsService;

    protected FloatingSearchView searchView;
    MenuItem searchItem;
    TextView emptyViewTitle;
    TextView emptyViewIcon;
    LinearLayout emptyView;
    private Activity mActivity;
    RelativeLayout parent;
    ListView listview;
    SwipeRefreshLayout swipeLayout;
    String currentQuery;
    protected String eventId;
    String eventHashTag;
    /**
     * Page counters are pre-incremented before each request, so after getData resets them to 0 the
     * first request asks for page 1. loadId identifies the current load generation.
     */
    int page = 0;
    int levelPage = 0;
    int loadId = 0;
    /**
     * Maps each level id to its sponsors in level order; built by setData and handed to the
     * adapter.
     */
    LinkedHashMap<String, ArrayList<SponsorV2>> levelSponsors;

    /**
     * Builds the fragment with the event id and hash tag as arguments, which onCreate reads back
     * under the same keys.
     */
    public static EventSponsorsFragment newInstance(String eventId, String eventHashTag) {
        EventSponsorsFragment eventSponsorsFragment = new EventSponsorsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("KEY_EVENT_ID", eventId);
        bundle.putString("hash_tag", eventHashTag);
        eventSponsorsFragment.setArguments(bundle);
        return eventSponsorsFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            eventId = bundle.getString("KEY_EVENT_ID");
            eventHashTag = bundle.getString("hash_tag");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sponosors_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getView() != null) {
            initViews(getView());

            // The first getData shows any cached data right away; deleteFromRealm then clears
            // stored data and triggers a second getData.
            getData();

            deleteFromRealm();
        }

    }


    /**
     * Deletes the event's sponsor levels, and only when that deletion reports completion deletes
     * its sponsors; when that second deletion completes the data is loaded again. Example: the
     * first getData sets loadId to 1, the reload sets it to 2, and any callback still carrying 1
     * returns without touching the lists.
     */
    private void deleteFromRealm() {
        DeleteFromRealmById deleteEvents = new DeleteFromRealmById(mActivity);
        deleteEvents.deleteObjectFromRealm(eventId, DeletedType.SPONSORLEVELS);
        deleteEvents.setOnRealmUpdatedListener(new DeleteFromRealmById.OnRealmUpdatedListener() {
            @Override
            public void onRealmUpdatedListener() {
                DeleteFromRealmById deleteEvents = new DeleteFromRealmById(mActivity);
                deleteEvents.deleteObjectFromRealm(eventId, DeletedType.SPONSORS);
                deleteEvents.setOnRealmUpdatedListener(new DeleteFromRealmById.OnRealmUpdatedListener() {
                    @Override
                    public void onRealmUpdatedListener() {
                        getData();
                    }
                });
            }
        });
    }

    /**
     * Binds the views, fixes the no-results message and search hint, styles the search text and
     * attaches the search, focus and home listeners.
     */
    private void initViews(View view) {
        searchView = (FloatingSearchView) view.findViewById(R.id.activity_exhibitors_list_search_view);
        emptyView = (LinearLayout) view.findViewById(R.id.msg_layout);
        emptyViewTitle = (TextView) emptyView.findViewById(R.id.Text);
        emptyViewIcon = (TextView) emptyView.findViewById(R.id.icon);
        emptyViewIcon.setVisibility(View.GONE);
        emptyViewTitle.setText(getString(R.string.no_results));
        setTitle(getString(R.string.sponsors));
        EditText editText = (EditText) searchView.findViewById(R.id.search_bar_text);

        // setTextAppearance(int) and getColor with a theme need API 23; older versions use the
        // context and theme-less overloads.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            editText.setTextAppearance(R.style.textview_14_medium);

        } else {
            editText.setTextAppearance(mActivity, R.style.textview_14_medium);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            editText.setHintTextColor(getResources().getColor(R.color.hint_color, mActivity.getTheme()));

        } else {
            editText.setHintTextColor(getResources().getColor(R.color.hint_color));

        }
        searchView.setOnMenuItemClickListener(new FloatingSearchView.OnMenuItemClickListener() {
            @Override
            public void onActionMenuItemSelected(MenuItem menuItem) {
                // The search menu action searches the last text typed, stored by the query
                // listener below.
                if (menuItem.getItemId() == R.id.action_search) {
                    sponsorsSearch(currentQuery);
                    closeKeyboard();
                }
            }
        });
        searchView.setOnQueryChangeListener(new FloatingSearchView.OnQueryChangeListener() {
            @Override
            public void onSearchTextChanged(String oldQuery, String currentQuery) {
                EventSponsorsFragment.this.currentQuery = currentQuery;
                // Clearing the query rebuilds the adapter from the full levelsList and
                // levelSponsors, restoring the unfiltered list and hiding the no-results message.
                if (UtilFunctions.stringIsEmpty(currentQuery)) {
                    adapter = new SponsorLevelsAdapter(mActivity, 0, levelsList, levelSponsors, eventId, eventHashTag);
                    listview.setAdapter(adapter);
                    emptyView.setVisibility(View.GONE);
                    listview.setVisibility(View.VISIBLE);

                }
            }
        });
        searchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {

            }

            @Override
            public void onSearchAction(String query) {
                sponsorsSearch(query);
                closeKeyboard();
            }
        });

        // The home action of the search bar works as a back press on the host activity.
        searchView.setOnHomeActionClickListener(new FloatingSearchView.OnHomeActionClickListener() {
            @Override
            public void onHomeClicked() {
                mActivity.onBackPressed();
            }
        });

        // This left action mode is applied only when the host is EventSponsorsActivity.
        if (mActivity instanceof EventSponsorsActivity) {
            searchView.setLeftActionMode(3);

        }

        searchView.setOnFocusChangeListener(new FloatingSearchView.OnFocusChangeListener() {
            @Override
            public void onFocus() {
                // On focus the clear button turns dark gray after 500 ms; clearing focus turns it
                // white at once.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchView.setClearBtnColor(ContextCompat.getColor(mActivity, R.color.dark_gray));

                    }
                }, 500);
            }

            @Override
            public void onFocusCleared() {
                searchView.setClearBtnColor(ContextCompat.getColor(mActivity, R.color.white));

            }
        });
        parent = (RelativeLayout) view.findViewById(R.id.parent);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        // Pull-to-refresh is disabled, so the spinner only shows when startLoading and stopLoading
        // drive it.
        swipeLayout.setEnabled(false);
        swipeLayout.setColorSchemeResources(R.color.loader_green,
                R.color.loader_blue,
                R.color.loader_red,
                R.color.loader_orange);
        listview = (ListView) view.findViewById(R.id.list);
    }

    /**
     * Records a search analytics event, queries locally stored sponsors for the text, toggles the
     * no-results view, and shows the levels that contain at least one match.
     */
    private void sponsorsSearch(String query) {
        try {
            MixpanelUtil mixpanelUtil = new MixpanelUtil(mActivity);
            JSONObject eventObj = new JSONObject();
            eventObj.put("Event ID", eventId);
            eventObj.put("Type", "Sponsors");
            eventObj.put("Keyword", query);
            mixpanelUtil.trackEvent("Search", eventObj);
        } catch (Exception e) {

        }
        ArrayList<LevelV2> filteredLevelsList = new ArrayList<>();
        LinkedHashMap<String, ArrayList<SponsorV2>> levelSponsors = new LinkedHashMap<>();

        // A service built for page 0 is used only for its local search, separate from the paging
        // services held in fields.
        GetEventSponsorsServiceV2 localSponsorsService = new GetEventSponsorsServiceV2(mActivity, eventId, 0);
        ArrayList<SponsorV2> sponsorsList = localSponsorsService.getSearchResult(query);
        // An empty result shows the no-results message and hides the list; any result does the
        // reverse.
        if (sponsorsList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
        }
        if (levelsList != null) {
            for (int i = 0; i < levelsList.size(); i++) {
                LevelV2 sponsorLevel = levelsList.get(i);
                ArrayList<SponsorV2> sponsors = new ArrayList<>();

                for (int j = 0; j < sponsorsList.size(); j++) {
                    SponsorV2 sponsor = sponsorsList.get(j);
                    // A level is added once per matching sponsor, so a level with three matches
                    // appears three times until the next step.
                    if (sponsor.getSponsor_level_id() != null && sponsor.getSponsor_level_id().equals(sponsorLevel.getId())) {
                        filteredLevelsList.add(sponsorLevel);
                        sponsors.add(sponsor);
                    }
                }
                levelSponsors.put(sponsorLevel.getId(), sponsors);
            }
        }

        // The HashSet collapses the repeated level entries; the resulting order follows the set's
        // iteration, not the order of levelsList.
        HashSet<LevelV2> h = new HashSet<>();
        h.addAll(filteredLevelsList);
        filteredLevelsList.clear();
        filteredLevelsList.addAll(h);

        // With an empty query or no matching level the list is left as it was, apart from the
        // visibility toggle above.
        if (UtilFunctions.stringIsNotEmpty(query) && filteredLevelsList.size() > 0) {
            // The adapter is created here if setData has not run yet and the query has never been cleared.
            showLevels(filteredLevelsList);
        }
    }

    protected void setTitle(String title) {

        // The hint uses the configured name for the sponsors feature when there is one, otherwise
        // the built-in sponsors string.
        String featureName = (AppConfiguration.getInstance().getActiveConfiguration().getFeatureName("sponsors"));

        if (featureName != null)
            searchView.setSearchHint(getResources().getString(R.string.search) + " " + featureName);
        else {

            searchView.setSearchHint(getResources().getString(R.string.search) + " " + getResources().getString(R.string.sponsors));
       }
    }

    /**
     * Starts a new load generation, so callbacks from any earlier load are ignored from here on.
     */
    protected void getData() {
        loadId++;
        page = 0;
        levelPage = 0;
        levelsList = new ArrayList<>();
        sponsors = new ArrayList<>();
        levelsService = new GetEventSponsorLevelServiceV2(mActivity, eventId, levelPage);
        sponsorsService = new GetEventSponsorsServiceV2(mActivity, eventId, page);
        // Cached data is shown only when both the level cache and the sponsor cache are non-empty;
        // the server load runs either way.
        if (UserSession.isCacheEnabled(mActivity)) {
            levelsService.setAddToCache(true);
            sponsorsService.setAddToCache(true);
            ArrayList<LevelV2> cachedLevels = levelsService.getCachedResult();
            if (cachedLevels != null && cachedLevels.size() > 0) {
                ArrayList<SponsorV2> cachedSponsors = sponsorsService.getCachedResult();
                if (cachedSponsors != null && cachedSponsors.size() > 0) {
                    setData(cachedLevels, cachedSponsors);
                }
            }
        }
        getSponsorLevelDataFromServer();
    }

    protected void getSponsorLevelDataFromServer() {
        // Without a network the load stops here, and cached data, if shown, stays on screen.
        if (isNetworkAvailable()) {
            startLoading();
            // The page counter is pre-incremented and reset by getData, so each load starts
            // from page 1.
            levelsService = new GetEventSponsorLevelServiceV2(mActivity, eventId, ++levelPage);
            if (UserSession.isCacheEnabled(mActivity)) {
                levelsService.setAddToCache(true);

            }
            // Captures the generation this request belongs to; a callback whose id no longer
            // matches loadId returns without touching the lists.
            final int requestId = loadId;
            levelsService.setTaskCallbackListener(new TaskCallBack() {
                @Override
                public void TaskCallBack(boolean result) {
                    if (requestId != loadId) {
                        return;
                    }
                    // A non-empty page is appended and the next page is requested; an empty page
                    // or a failed request moves on to the sponsors with whatever levels were
                    // gathered.
                    if (result) {
                        if (levelsService.getLevelsResult() != null && levelsService.getLevelsResult().size() > 0) {
                            levelsList.addAll(levelsService.getLevelsResult());
                            getSponsorLevelDataFromServer();
                        } else {
                            getSponsorsDataFromServer(levelsList);
                        }
                    } else
                        getSponsorsDataFromServer(levelsList);
                }
            });

            levelsService.execute();
        } else {
            noInternetMessage();
        }
    }

    protected void getSponsorsDataFromServer(ArrayList<LevelV2> levelsList) {
        if (isNetworkAvailable()) {
            // Same paging as for levels: the first call after getData requests page 1, then 2, and
            // so on until a page comes back empty.
            sponsorsService = new GetEventSponsorsServiceV2(mActivity, eventId, ++page);

            if (UserSession.isCacheEnabled(mActivity)) {
                sponsorsService.setAddToCache(true);
            }

            final int requestId = loadId;
            sponsorsService.setTaskCallbackListener(new TaskCallBack() {
                @Override
                public void TaskCallBack(boolean result) {
                    if (requestId != loadId) {
                        return;
                    }
                    // An empty page ends paging and groups everything gathered; a failed request
                    // only stops the spinner, so setData is not called and the list keeps what it
                    // showed before.
                    if (result) {
                        if (sponsorsService.getSponsorsResult() != null && sponsorsService.getSponsorsResult().size() > 0) {
                            sponsors.addAll(sponsorsService.getSponsorsResult());
                            getSponsorsDataFromServer(levelsList);
                        } else {
                            setData(levelsList, sponsors);
                        }
                    } else {
                        stopLoading();
                    }
                }
            });

            sponsorsService.execute();
        } else {
            noInternetMessage();
        }
    }

    /**
     * Groups the sponsors by level id. Example: levels A and B with sponsors s1 in A, s2 with no
     * level and s3 in B give A to [s1] and B to [s3]; s2 and sponsors of unknown levels belong to
     * no group.
     */
    protected void setData(ArrayList<LevelV2> levelsList, ArrayList<SponsorV2> sponsorsList) {

        stopLoading();
        // searchItem is never assigned in this class, so this runs only if it is set elsewhere.
        if(searchItem != null)
            searchItem.setVisible(true);
        levelSponsors = new LinkedHashMap<>();
        for (int i = 0; i < levelsList.size(); i++) {
            LevelV2 sponsorLevel = levelsList.get(i);
            ArrayList<SponsorV2> sponsors = new ArrayList<>();

            for (int j = 0; j < sponsorsList.size(); j++) {
                SponsorV2 sponsor = sponsorsList.get(j);
                if (sponsor.getSponsor_level_id() != null)
                    if (sponsor.getSponsor_level_id().equals(sponsorLevel.getId())) {
                        sponsors.add(sponsor);
                    }
            }
            levelSponsors.put(sponsorLevel.getId(), sponsors);
        }

        showLevels(levelsList);
    }

    private void showLevels(ArrayList<LevelV2> levels) {
        // The first call creates and attaches the adapter; later calls give the existing adapter
        // the new levels and map, then refresh it.
        if (adapter == null) {
            adapter = new SponsorLevelsAdapter(mActivity, 0, levels, levelSponsors, eventId, eventHashTag);
            listview.setAdapter(adapter);
        } else {
            adapter.setItems(levels);
            adapter.setLevelSponsors(levelSponsors);
            adapter.notifyDataSetChanged();
        }
    }

    public void stopLoading() {
        swipeLayout.setRefreshing(false);
    }


    /**
     * setRefreshing is posted to the layout's message queue, so it runs after the current pass
     * instead of immediately.
     */
    public void startLoading() {

        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);

            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The list-view analytics event is sent only when the fragment becomes visible, is
        // attached, and is hosted by HomeActivity.
        if (isVisibleToUser && isAdded() && mActivity instanceof HomeActivity) {
            try {
                MixpanelUtil mixpanelUtil = new MixpanelUtil(getActivity());
                JSONObject eventObj = new JSONObject();
                eventObj.put("Event ID", eventId);
                eventObj.put("Opened From", "Bottom Tabs");
                mixpanelUtil.trackEvent("Sponsors List View", eventObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
