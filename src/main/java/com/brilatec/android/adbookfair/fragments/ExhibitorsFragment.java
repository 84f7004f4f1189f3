/*
 * Shows the exhibitor list for the event whose id comes from the hosting activity's intent. When
 * caching is enabled, a cached list is shown first, then the list is fetched from the network
 * through GetEventExhibitorsService. Submitting the action bar search sends a new keyword request,
 * and its callback swaps the adapter to the results or shows a no-results message. Clearing the
 * search, or the tab becoming visible, restores the full list kept in exhibtors. The promoted flag
 * from the arguments goes to each request and to the adapter, and adds a sort setting from the
 * active configuration.
 */
package com.brilatec.android.adbookfair.fragments;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.adapter.ExhibitorsAdapter;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.data.Exhibitor;
import com.brilatec.android.adbookfair.retrofitservices.GetEventExhibitorsService;
import com.brilatec.android.adbookfair.util.MixpanelUtil;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Must be created through newInstance, because onCreateView reads the promoted flag from
 * getArguments() without a null check.
 */
public class ExhibitorsFragment extends TrackedFragment {
    /**
     * Passed to every service request and to the adapter; when true, requests also get the
     * configured exhibitor sort order.
     */
    private boolean isPromoted;

    protected String eventId;
    /**
     * The current search term; null or empty means the full list is shown. Callbacks read it when
     * a response arrives, not when the request was sent.
     */
    String keyword, eventHashtag;
    Activity activity;
    TextView emptyTxt;
    TextView iconTxt;
    FrameLayout parent;
    ListView listview;
    /**
     * exhibtors holds the full list from the cache or network and is what every reset restores;
     * exhibtorsSearchList holds the latest keyword results.
     */
    ArrayList<Exhibitor> exhibtors, exhibtorsSearchList;
    ExhibitorsAdapter adapter;
    View msgLayout;

    SwipeRefreshLayout swipeLayout;

    public static ExhibitorsFragment newInstance(boolean isPromoted) {
        Bundle bundle = new Bundle();
        // onCreateView reads this key back, defaulting to false.
        bundle.putBoolean("KEY_IS_PROMOTED", isPromoted);

        ExhibitorsFragment exhibitorsFragment = new ExhibitorsFragment();
        exhibitorsFragment.setArguments(bundle);
        return exhibitorsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and no search item appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {

        //Getting the search item
        inflater.inflate(R.menu.search_menu, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        final SearchView searchViewAndroidActionBar = (SearchView) MenuItemCompat.getActionView(item);
        searchViewAndroidActionBar.setQueryHint(getString(R.string.search));

        //Getting the root linear layout for the edit text
        LinearLayout llLayout = (LinearLayout) searchViewAndroidActionBar.getChildAt(0);
        llLayout = (LinearLayout) llLayout.getChildAt(2);
        //getting the linear layout containing the edit text and the search button
        llLayout = (LinearLayout) llLayout.getChildAt(1);
        llLayout.setBackgroundResource(R.drawable.search_edit_text_design);
        final AutoCompleteTextView searchEdittext = (AutoCompleteTextView) llLayout.getChildAt(0);

        searchEdittext.setHintTextColor(activity.getResources().getColor(R.color.actionbar_title_color));
        searchEdittext.setTextColor(activity.getResources().getColor(R.color.actionbar_title_color));

        //This specifies using any dimension
        searchViewAndroidActionBar.setMaxWidth(Integer.MAX_VALUE);

        searchViewAndroidActionBar.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                keyword = query;

                //track search exhibitors event
                try {
                    MixpanelUtil mixpanel = new MixpanelUtil(getActivity());
                    JSONObject props = new JSONObject();
                    props.put("Event ID", eventId);
                    props.put("Type", "Exhibitors");
                    props.put("Keyword", keyword);
                    mixpanel.trackEvent("Search", props);

                } catch (Exception e) {
                }

                exhibtorsSearchList = new ArrayList<Exhibitor>();

                startLoading();

                // Page 1 filtered by the keyword, unlike the page-size-20 constructor used in
                // getExhibitors.
                final GetEventExhibitorsService exhibitorsService = new GetEventExhibitorsService(activity, eventId, 1, keyword);
                exhibitorsService.setPromoted(isPromoted);
                if(isPromoted) {
                    exhibitorsService.setSortBy(AppConfiguration.getInstance().getActiveConfiguration().getFeatures().getSort().getExhibitors());
                }
                exhibitorsService.setTaskCallbackListener(new TaskCallBack() {

                    @Override
                    public void TaskCallBack(boolean valid) {

                        // The response can arrive after the fragment is detached; touching views
                        // or resources then would fail, so the callback stops here.
                        if (!isAdded()) {
                            return;
                        }

                        stopLoading();
                        if (valid == true) {

                            // If the close button cleared the keyword before this response
                            // arrived, the else branch treats the results as the full list and
                            // stores them in exhibtors when non-empty.
                            if (UtilFunctions.stringIsNotEmpty(keyword)) {
                                exhibtorsSearchList = exhibitorsService
                                        .getExhibtorsResult();
                                if (adapter != null) {
                                    adapter.setKeyword(keyword);
                                    adapter.setItems(exhibtorsSearchList);
                                    adapter.notifyDataSetChanged();
                                }
                                // The adapter has already been given the empty list, so the
                                // message sits over an empty list.
                                if (exhibtorsSearchList.size() == 0) {
                                    showNoResultsMsg();
                                }
                            } else {
                                // An empty response leaves the current list on screen.
                                if (exhibitorsService.getExhibtorsResult()
                                        .size() > 0) {
                                    exhibtors = exhibitorsService
                                            .getExhibtorsResult();
                                    adapter.setItems(exhibtors);
                                    adapter.setKeyword(keyword);
                                    adapter.notifyDataSetChanged();

                                }
                            }
                        }

                    }
                });
                exhibitorsService.execute();
                closeKeyboard();
                // Returning true marks the submit as handled by this listener.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The result is discarded, so typing alone never filters; only a submit starts a
                // search.
                UtilFunctions.stringIsEmpty(newText);
                return true;
            }
        });

        final ImageView searchCloseButton = (ImageView) llLayout.getChildAt(1);
        searchCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //show default list in case of empty search filter
                if (UtilFunctions.stringIsEmpty(searchEdittext.getText()
                        .toString())) {
                    searchViewAndroidActionBar.setIconified(true);
                } else {
                    searchEdittext.setText("");
                }
                keyword = "";

                if (adapter != null) {
                    adapter.setKeyword(keyword);
                    adapter.setItems(exhibtors);
                    adapter.notifyDataSetChanged();

                }
                hideMsg();
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        // Either extra is null when the intent lacks it.
        eventId = activity.getIntent().getStringExtra(this.getString(R.string.event_id));
        eventHashtag = activity.getIntent().getStringExtra("hash_tag");
        isPromoted = getArguments().getBoolean("KEY_IS_PROMOTED", false);

        // Inflated with a null parent, so the root's layout parameters from the XML are not
        // applied.
        View rootView = LayoutInflater.from(activity).inflate(R.layout.home_fragment, null);
        init(rootView);
        // Must follow init, since getExhibitors uses adapter and swipeLayout.
        getExhibitors();
        exhibitorsListMixPanel();
        return rootView;
    }

    /**
     * Sends the list-view analytics event; "Enhanced" is added only for promoted lists, and any
     * exception is ignored.
     */
    private void exhibitorsListMixPanel(){
        // mix panel
        try {
            MixpanelUtil mixpanel = new MixpanelUtil(getActivity());
            JSONObject props = new JSONObject();
            props.put("Event ID", eventId);

            if(isPromoted){
                props.put("Enhanced", true);
            }
            mixpanel.trackEvent("Exhibitors List View",
                    props);
        } catch (Exception ex) {
        }
    }

    private void init(View rootView) {

        //View initialization
        parent = (FrameLayout) rootView.findViewById(R.id.parent);
        parent.setBackgroundResource(R.color.white);

        emptyTxt = (TextView) rootView.findViewById(R.id.Text);
        msgLayout = rootView.findViewById(R.id.msg_layout);
        iconTxt = (TextView) rootView.findViewById(R.id.icon);
        // The icon field renders glyphs from this asset font, such as the search icon set in
        // showNoResultsMsg.
        Typeface font = Typeface.createFromAsset(activity.getAssets(), "fontawesome-webfont.ttf");
        iconTxt.setTypeface(font);

        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        // The swipe gesture is off; the layout only serves as a spinner driven by startLoading and
        // stopLoading.
        swipeLayout.setEnabled(false);
        swipeLayout.setColorSchemeResources(R.color.loader_green,
                R.color.loader_blue, R.color.loader_red,
                R.color.loader_orange);

        listview = (ListView) rootView.findViewById(R.id.list);

        // Added before setAdapter, which older platform versions require for header views.
        View view = TabbedExhibitorsFragment.getSponsoredExhibitorView(getContext(), eventId);
        if(view != null){
            listview.addHeaderView(view);
        }

        // Starts empty; getExhibitors fills it from the cache and the network.
        adapter = new ExhibitorsAdapter(activity, 0, new ArrayList<Exhibitor>(), eventId, eventHashtag);
        adapter.setPromoted(isPromoted);
        listview.setAdapter(adapter);

    }

    // to clear old search
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {

            if(eventId != null)
                exhibitorsListMixPanel();

            // Any earlier search is dropped and the full list shown again.
            keyword = "";
            if (adapter != null) {
                adapter.setKeyword(keyword);
                adapter.setItems(exhibtors);
                adapter.notifyDataSetChanged();

            }
        }
    }


    void getExhibitors() {
        // Loads page 1 with 20 items.
        final GetEventExhibitorsService exhibitorsService = new GetEventExhibitorsService(activity, eventId, 1, 20);
        exhibitorsService.setPromoted(isPromoted);
        if(isPromoted) {
            exhibitorsService.setSortBy(AppConfiguration.getInstance().getActiveConfiguration().getFeatures().getSort().getExhibitors());
        }

        if (UserSession.isCacheEnabled(activity)) {

            // Marks the request for caching and shows any earlier cached result at once while the
            // network request runs.
            exhibitorsService.setAddToCache(true);

            exhibtors = exhibitorsService.getCachedResult();

            // A null or empty cache leaves the adapter unchanged.
            if(exhibtors != null && exhibtors.size() > 0){
                adapter.setKeyword(keyword);
                adapter.setItems(exhibtors);
                adapter.notifyDataSetChanged();

            }
        }

        // Offline, a cached list already shown stays visible alongside the no-internet message.
        if (isNetworkAvailable()) {
            startLoading();

            exhibitorsService.setTaskCallbackListener(new TaskCallBack() {

                @Override
                public void TaskCallBack(boolean valid) {

                    if (!isAdded()) {
                        return;
                    }
                    stopLoading();
                    if (valid == true) {

                        // A search submitted before this first load returns makes keyword
                        // non-empty, so this response goes into exhibtorsSearchList instead of
                        // exhibtors.
                        if (UtilFunctions.stringIsNotEmpty(keyword)) {
                            exhibtorsSearchList = exhibitorsService
                                    .getExhibtorsResult();
                            if (adapter != null) {
                                adapter.setKeyword(keyword);
                                adapter.setItems(exhibtorsSearchList);
                                adapter.notifyDataSetChanged();
                            }
                            if (exhibtorsSearchList.size() == 0) {
                                showNoResultsMsg();
                            }
                        } else {
                            // An empty network response keeps any cached list on screen.
                            if (exhibitorsService.getExhibtorsResult()
                                    .size() > 0) {
                                exhibtors = exhibitorsService
                                        .getExhibtorsResult();
                                adapter.setKeyword(keyword);
                                adapter.setItems(exhibtors);
                                adapter.notifyDataSetChanged();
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


    /**
     * Shows the message layout with the no-results text and the search icon glyph.
     */
    private void showNoResultsMsg() {
        msgLayout.setVisibility(View.VISIBLE);
        emptyTxt.setText(this.getString(R.string.no_search_results_msg));
        iconTxt.setText(activity.getResources().getString(R.string.icon_search));

    }

    public void stopLoading() {
        swipeLayout.setRefreshing(false);
    }

    private void hideMsg() {
        msgLayout.setVisibility(View.GONE);
    }

    /**
     * Hides any earlier message first, so a stale no-results notice disappears when a new request
     * starts.
     */
    public void startLoading() {
        hideMsg();

        // Posted to the view's queue rather than called directly, so the spinner is turned on
        // after pending layout work.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
    }
}
