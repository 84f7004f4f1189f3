/*
 * Lists an event's partners grouped under their partner levels, with a search bar that filters
 * them by keyword. When the view is created, it first shows any cached levels and partners and
 * then pages through the server. Level pages are fetched one after another until an empty page,
 * then partner pages the same way, and setData groups the partners by level id into the adapter. A
 * search asks the partners service for matches and regroups them against the loaded levels, and
 * clearing the query restores the full grouping. Stored partner levels and partners for the event
 * are also deleted, levels first and partners once that finishes.
 */
package com.brilatec.android.adbookfair.fragments;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.EventPartnersActivity;
import com.brilatec.android.adbookfair.activities.HomeActivity;
import com.brilatec.android.adbookfair.adapter.PartnerLevelsAdapter;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.ConfigurationObject;
import com.brilatec.android.adbookfair.configurations.entities.BaseMenuItem;
import com.brilatec.android.adbookfair.data.DeletedType;
import com.brilatec.android.adbookfair.data.Partner;
import com.brilatec.android.adbookfair.data.PartnerLevel;
import com.brilatec.android.adbookfair.retrofitservices.DeleteFromRealmById;
import com.brilatec.android.adbookfair.retrofitservices.GetEventPartnerLevelsServiceV2;
import com.brilatec.android.adbookfair.retrofitservices.GetEventPartnersServiceV2;
import com.brilatec.android.adbookfair.util.MixpanelUtil;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.brilatec.android.adbookfair.widget.FloatingSearchView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class EventPartnersFragment extends TrackedFragment {

    /**
     * Server page counters. Each is pre-incremented before a request, so the first server page
     * asked for is 1, and neither is ever reset, so every request asks for the page after the last
     * one.
     */
    int page = 0;
    int levelPage = 0;

    private String eventId;
    private ArrayList<Partner> sponsors;
    /**
     * These lists are read from the cache in getData and serve as fallbacks when a server fetch
     * fails.
     */
    private ArrayList<Partner> cachedSponsors;
    private ArrayList<PartnerLevel> levelsList;
    private ArrayList<PartnerLevel> cachedLevelsList;
    private BaseMenuItem menuItem;
    private Toolbar toolbar;
    private ConfigurationObject configurationObject;
    private Activity mActivity;

    private FloatingSearchView searchView;

    View msgLayout;
    TextView emptyTxt, iconTxt;
    ListView listview;
	PartnerLevelsAdapter adapter;
    MenuItem searchitem;
    RelativeLayout parent;
    String eventHashtag;

    GetEventPartnersServiceV2 sponsorsService;
    GetEventPartnerLevelsServiceV2  levelsService;
    /**
     * Maps each level id to the partners whose level id equals it, in the order of levelsList.
     */
    LinkedHashMap<String, ArrayList<Partner>> levelSponsors;
    SwipeRefreshLayout swipeLayout;

    /**
     * Passes the event id and hashtag as arguments under the same keys that onCreate reads back.
     */
    public static EventPartnersFragment newInstance(String eventId, String hashtag) {
        EventPartnersFragment f = new EventPartnersFragment();
        Bundle args = new Bundle();
        args.putString("KEY_EVENT_ID", eventId);
        args.putString("hash_tag", hashtag);
        f.setArguments(args);
        return f;
    }

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		configurationObject = AppConfiguration.getInstance().getActiveConfiguration();
        // The activity is captured here, before the view exists, and used by every later call that
        // needs a context.
        mActivity  = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            eventId = bundle.getString("KEY_EVENT_ID");
		    eventHashtag = bundle.getString("hash_tag");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_partners_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before getData because the cached path of getData can call setData,
        // which needs listview and msgLayout.
        if (getView() != null) {
            initViews(getView());
            getData();
            deleteFromRealm();
        }
    }

    /**
     * The deletes are chained: the partners delete for the event starts only from the callback of
     * the partner-levels delete, and the inner callback does nothing further.
     */
    private void deleteFromRealm(){
        DeleteFromRealmById deleteFromRealmById = new DeleteFromRealmById(mActivity);
        deleteFromRealmById.deleteObjectFromRealm(eventId, DeletedType.PARTNERLEVELS);
        deleteFromRealmById.setOnRealmUpdatedListener(new DeleteFromRealmById.OnRealmUpdatedListener() {
            @Override
            public void onRealmUpdatedListener() {
                DeleteFromRealmById deleteFromRealmById = new DeleteFromRealmById(mActivity);
                deleteFromRealmById.deleteObjectFromRealm(eventId, DeletedType.PARTNERS);
                deleteFromRealmById.setOnRealmUpdatedListener(new DeleteFromRealmById.OnRealmUpdatedListener() {
                    @Override
                    public void onRealmUpdatedListener() {

                    }
                });
            }
        });
    }
	
    private void initViews(View view) {
	    searchView = (FloatingSearchView) view.findViewById(R.id.activity_exhibitors_list_search_view);
        EditText editText = (EditText) searchView.findViewById(R.id.search_bar_text);
        // The single-argument setTextAppearance and the getColor that takes a theme exist only
        // from API 23, so older devices use the context form and the theme-less form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            editText.setTextAppearance(R.style.textview_14_medium);
        } else {
            editText.setTextAppearance(mActivity , R.style.textview_14_medium);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            editText.setHintTextColor(getResources().getColor(R.color.hint_color, mActivity.getTheme()));
        } else {
            editText.setHintTextColor(getResources().getColor(R.color.hint_color));
        }
        searchView.setOnQueryChangeListener(new com.arlib.floatingsearchview.FloatingSearchView.OnQueryChangeListener() {
            @Override
            public void onSearchTextChanged(String oldQuery, String newQuery) {
                // Emptying the query rebuilds the adapter from the full levelsList and
                // levelSponsors, undoing any search grouping.
                if (UtilFunctions.stringIsEmpty(newQuery)) {
                    adapter = new PartnerLevelsAdapter(mActivity, 0, levelsList, levelSponsors, eventId, eventHashtag);
                    listview.setAdapter(adapter);
                }
            }
        });

        setTitle();
        searchView.setOnSearchListener(new com.arlib.floatingsearchview.FloatingSearchView.OnSearchListener() {
            @Override
            public void onSearchAction(String currentQuery) {
                SponsorsSearch(currentQuery);
                closeKeyboard();
            }

            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {

            }
        });

        if (mActivity instanceof EventPartnersActivity) {
            // show the home (back) action
            searchView.setLeftActionMode(3);
        }

        searchView.setOnHomeActionClickListener(new com.arlib.floatingsearchview.FloatingSearchView.OnHomeActionClickListener() {
            @Override
            public void onHomeClicked() {
                mActivity.onBackPressed();
            }
        });

        parent = (RelativeLayout) view.findViewById(R.id.parent);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh is turned off, so the layout serves only as a progress indicator driven
        // by startLoading and stopLoading.
        swipeLayout.setEnabled(false);

        swipeLayout.setColorSchemeResources(
                R.color.loader_green,
                R.color.loader_blue,
                R.color.loader_red,
                R.color.loader_orange
        );

        listview = (ListView) view.findViewById(R.id.list);
        msgLayout = view.findViewById(R.id.msg_layout);

        iconTxt = (TextView) view.findViewById(R.id.icon);
        iconTxt.setText(getResources().getString(R.string.icon_calendar_empty));

        Typeface newFont = Typeface.createFromAsset(mActivity.getAssets(), "fontawesome-webfont.ttf");
        iconTxt.setTypeface(newFont);
        emptyTxt = (TextView) view.findViewById(R.id.Text);
        emptyTxt.setText(getResources().getString(R.string.no_partners_msg));
    }
	
	private void setTitle(){
		String featureName = AppConfiguration.getInstance().getActiveConfiguration().getFeatureName("partners");
		
		if(featureName != null){
			searchView.setSearchHint("Search " + featureName);
		}else{
			searchView.setSearchHint("Search Partners");
		}
	}
	
    /**
     * Search results come from a fresh partners service at page 0. They are grouped against
     * levelsList, not against the partners already loaded from the server.
     */
    private void SponsorsSearch(String query) {
        try {
            MixpanelUtil mixpanelUtil = new MixpanelUtil(mActivity);
            JSONObject properties  = new JSONObject();
            properties.put("Event ID", eventId);
            properties.put("Type", "Partners");
            properties.put("Keyword", query);
            mixpanelUtil.trackEvent("Search", properties);
        }catch (Exception e){}
        ArrayList<PartnerLevel> levels = new ArrayList<>();
        LinkedHashMap<String, ArrayList<Partner>> partners = new LinkedHashMap<>();

        ArrayList<Partner> items;
        items = new GetEventPartnersServiceV2(mActivity, eventId, 0).getSearchResult(query);

        // levelsList is null after a failed level fetch with no cache, and then there is nothing
        // to search.
        if (levelsList == null) {
            return;
        }
        Log.i("partnercached", levelsList.size()+"");
        // Every level gets a map entry, even with no matches, while levels receives the level once
        // per matching partner. With levels A and B and matches p1 and p2 both in A, levels holds
        // A twice and partners is {A:[p1,p2], B:[]}.
        for (int i = 0; i < levelsList.size(); i++) {
            PartnerLevel level = levelsList.get(i);
            ArrayList<Partner> levelSponsors = new ArrayList<>();
            for (int t = 0; t < items.size(); t++) {
                Partner sponsor = items.get(t);
                if (sponsor.getPartner_level_id() != null && sponsor.getPartner_level_id().equals(level.getId())) {
                    levels.add(level);
                    levelSponsors.add(sponsor);
                }
            }
            partners.put(level.getId(), levelSponsors);
        }
        // remove duplicate levels
        HashSet hs = new HashSet();
        hs.addAll(levels);
        levels.clear();
        levels.addAll(hs);
        Log.i("partner seacrch", levels.size()+"");

        // When no partner matched, levels is empty and the adapter keeps showing its previous
        // contents; partners is non-empty whenever levelsList is.
        if (adapter != null && levels != null && levels.size() != 0
                && partners != null && partners.size() != 0) {
            adapter.setItems(levels);
            adapter.setLevelSponsors(partners);
            adapter.notifyDataSetChanged();
        }
    }

    public void stopLoading() {
        swipeLayout.setRefreshing(false);
    }

    public void startLoading() {
        // The refresh flag is set through post, so it runs from the view's message queue rather
        // than immediately.
        swipeLayout.post(new Runnable() {@Override public void run() { swipeLayout.setRefreshing(true);
            }
        });
    }

    private void getData() {
        levelsService = new GetEventPartnerLevelsServiceV2(mActivity, eventId, levelPage);
        sponsorsService = new GetEventPartnersServiceV2(mActivity, eventId, page);

        if (UserSession.isCacheEnabled(mActivity)) {

            levelsService.setAddToCache(true);
            sponsorsService.setAddToCache(true);

            // Cached data is shown at once. Partners are read only when cached levels exist, and
            // setData runs only when both lists are non-empty.
            levelsList = levelsService.getCachedResult();
            // save the cached list
            cachedLevelsList = levelsList;
            if (levelsList != null && levelsList.size() > 0) {
                msgLayout.setVisibility(View.GONE);
                sponsors = sponsorsService.getCachedResult();
                // save the cached list
                cachedSponsors = sponsors;
                if (sponsors != null && sponsors.size() > 0) {
                    setData();
                }
            }
        }

        // Fresh lists collect the server pages, while the cached lists stay in cachedLevelsList
        // and cachedSponsors.
        levelsList = new ArrayList<>();
        sponsors = new ArrayList<>();
        getSponsorLevelDataFromServer();
    }

    private void getSponsorLevelDataFromServer() {
        if (isNetworkAvailable()) {
            startLoading();

            // Each successful non-empty page is appended and the next page is requested by
            // recursion. The first empty page, or a failure, moves on to the partner pages.
            levelsService = new GetEventPartnerLevelsServiceV2(mActivity , eventId , ++levelPage);

            if(UserSession.isCacheEnabled(mActivity)) {
                levelsService.setAddToCache(true);
            }

            levelsService.setTaskCallbackListener(new TaskCallBack() {
                @Override
                public void TaskCallBack(boolean success) {
                    if (success) {
                        if (levelsService.getLevelsResult() != null && levelsService.getLevelsResult().size() > 0) {
                            levelsList.addAll(levelsService.getLevelsResult());
                            getSponsorLevelDataFromServer();
                        } else {
                            getSponsorsDataFromServer();
                        }
                    } else {
                        // On failure, the levels collected so far are replaced by the cached list,
                        // which is null when nothing was cached.
                        levelsList = cachedLevelsList;
                        getSponsorsDataFromServer();
                    }
                }
            });

            levelsService.execute();

        } else {
            // Without network, neither levels nor partners are requested from the server, and the
            // list keeps whatever the cache provided.
            noInternetMessage();
        }
    }

    private void getSponsorsDataFromServer() {
        if (isNetworkAvailable()) {

            sponsorsService = new GetEventPartnersServiceV2(mActivity , eventId , ++page);

            if(UserSession.isCacheEnabled(mActivity))  {
                sponsorsService.setAddToCache(true);
            }

            sponsorsService.setTaskCallbackListener(new TaskCallBack() {
                @Override
                public void TaskCallBack(boolean success) {
                    if (success) {
                        if (sponsorsService.getPartnersResult() != null && sponsorsService.getPartnersResult().size() > 0) {
                            sponsors.addAll(sponsorsService.getPartnersResult());
                            // Partner pages accumulate the same way. On the first empty page, the
                            // grouping is built if any partners arrived; otherwise the empty
                            // message is shown.
                            getSponsorsDataFromServer();
                        } else {
                            stopLoading();
                            if (sponsors.size() > 0){
                                setData();
                            }else{
                                msgLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        if (sponsors != null && sponsors.size() != 0
                                && cachedSponsors != null && cachedSponsors.size() > 0) {
                            msgLayout.setVisibility(View.VISIBLE);
                        }
                        // On failure, the partner list falls back to the cached one and setData is
                        // not called, so the list keeps what the cache showed.
                        sponsors = cachedSponsors;
                    }

                    // stopLoading runs on every path of this callback, and twice after an empty
                    // page.
                    stopLoading();
                }
            });

            sponsorsService.execute();
        } else {
            noInternetMessage();
        }
    }

    /**
     * Rebuilds the level-to-partners map; when caching is enabled the lists are read from the
     * cache, which the fetches above filled, and otherwise the server lists are used.
     */
    private void setData() {
        if (searchitem != null) {
            searchitem.setVisible(true);
        }

        if (UserSession.isCacheEnabled(mActivity)) {
            // With caching on, the server-built lists are replaced by the cached ones, which the
            // fetches wrote. Partners come from the cache only when cached levels exist.
            levelsList = levelsService.getCachedResult();

            if (levelsList != null && levelsList.size() > 0) {
                sponsors = sponsorsService.getCachedResult();
            }
        }

        levelSponsors = new LinkedHashMap<String, ArrayList<Partner>>();
        // For example, levels A and B with partners p1 in A, p2 with no level id and p3 in B give
        // {A:[p1], B:[p3]}. Partners without a matching level id are left out.
        for (int i = 0; i < levelsList.size(); i++) {
            PartnerLevel level = levelsList.get(i);
            ArrayList<Partner> partners = new ArrayList<Partner>();
            for (int t = 0; t < sponsors.size(); t++) {
                Partner sponsor = sponsors.get(t);
                if (sponsor.getPartner_level_id() != null && sponsor.getPartner_level_id().equals(level.getId())) {
                    partners.add(sponsor);
                }
            }
            levelSponsors.put(level.getId(), partners);
        }

        // An existing adapter gets both the current level list and the map.
        if (adapter == null) {
            adapter = new PartnerLevelsAdapter(mActivity, 0, levelsList, levelSponsors, eventId, eventHashtag);
            listview.setAdapter(adapter);
        } else {
            adapter.setItems(levelsList);
            adapter.setLevelSponsors(levelSponsors);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Analytics fire only when the fragment becomes visible while attached and hosted by
        // HomeActivity, and any failure is printed and ignored.
        if (isVisibleToUser && isAdded()) {
            if(mActivity instanceof HomeActivity) {
                try {
                    MixpanelUtil mixpanelUtil = new MixpanelUtil(getActivity());
                    JSONObject properties  = new JSONObject();
                    properties.put("Event ID", eventId);
                    properties.put("Opened From" , "Bottom Tabs");
                    mixpanelUtil.trackEvent("Partners List View" , properties);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
