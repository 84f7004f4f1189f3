/*
 * Lists the exhibitors of one event, marked as promoted, with a search field in the action bar.
 * onCreateView reads the event and its hashtag from the intent, binds the views and calls
 * getExhibitors. That method may first show the service's cached result and then fetches the first
 * page from the network. Submitting a query runs a new service request with that keyword. Its
 * result replaces the adapter's items, and the close button puts back the unfiltered list kept in
 * exhibtors. Each callback picks its branch from the shared keyword field: a non-empty keyword
 * means the result is a search result, and otherwise it is the full list.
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
import com.brilatec.android.adbookfair.data.EventApiV2;
import com.brilatec.android.adbookfair.data.Exhibitor;
import com.brilatec.android.adbookfair.retrofitservices.GetEventExhibitorsService;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.util.ArrayList;

public class ExhibitorsEnhancedFragment extends TrackedFragment {

    FrameLayout parent;
    View msgLayout;
    ListView listview;
    SwipeRefreshLayout swipeLayout;
    TextView emptyTxt, iconTxt;
    /**
     * exhibtors keeps the unfiltered list that the close button restores. exhibtorsSearchList
     * keeps the latest search result.
     */
    ArrayList<Exhibitor> exhibtors, exhibtorsSearchList;
    ExhibitorsAdapter adapter;
    /**
     * A null or empty keyword means no search is active. Both service callbacks and the adapter
     * highlight read it.
     */
    String keyword;
    Activity activity;
    EventApiV2 eventBasic;
    int perpage = 30;
    /**
     * Read from the "hash_tag" intent extra and passed to every adapter this fragment creates.
     */
    String eventHashtag;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never called and the search menu never
        // appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.search_menu, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setQueryHint(getString(R.string.search));


        // walk the SearchView's internal layout to reach its edit field and close button
        LinearLayout temp = (LinearLayout) searchView.getChildAt(0);
        // The child indexes follow the support SearchView's internal layout: row 2, then child 1
        // holds the edit field (child 0) and the close button (child 1). If that layout differs,
        // these casts fail.
        LinearLayout temp2 = (LinearLayout) temp.getChildAt(2);
        LinearLayout searchEditLayout = (LinearLayout) temp2.getChildAt(1);
        searchEditLayout.setBackgroundResource(R.drawable.search_edit_text_design);
        final AutoCompleteTextView autoComplete = (AutoCompleteTextView) searchEditLayout.getChildAt(0);
        autoComplete.setHintTextColor(activity.getResources().getColor(R.color.actionbar_title_color));
        autoComplete.setTextColor(activity.getResources().getColor(R.color.actionbar_title_color));
        SearchView.OnQueryTextListener textListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {

                // Typing alone sends no request, because the search runs only in
                // onQueryTextSubmit.
                UtilFunctions.stringIsEmpty(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // The keyword is stored before the request starts, so the callback reads the query
                // that was submitted. The close button may clear it in the meantime.
                keyword = query;
                exhibtorsSearchList = new ArrayList<>();
                startLoading();
                // Each search asks for page 1 with the keyword and no count argument, unlike the
                // 20-item initial load.
                final GetEventExhibitorsService exhibitorsService = new GetEventExhibitorsService(activity,eventBasic.getId(), 1, keyword);
                exhibitorsService.setPromoted(true);
                exhibitorsService.setTaskCallbackListener(new TaskCallBack() {
                    @Override
                    public void TaskCallBack(boolean success) {
                        if (!isAdded())
                            return;
                        stopLoading();
                        if (success) {
                            // If the close button cleared keyword while this request was running,
                            // the result is handled as the full list in the else branch.
                            if (UtilFunctions.stringIsNotEmpty(keyword)) {
                                exhibtorsSearchList = exhibitorsService.getExhibtorsResult();
                                // When no adapter exists yet (no earlier non-empty load), the
                                // results are not displayed, though the empty message can still
                                // appear.
                                if (adapter != null) {
                                    adapter.setKeyword(keyword);
                                    adapter.setItems(exhibtorsSearchList);
                                    adapter.notifyDataSetChanged();
                                }
                                if (exhibtorsSearchList.size() == 0)
                                    showNoResultsMsg();
                            } else {
                                // An empty unfiltered result leaves the current list and adapter
                                // as they are.
                                if (exhibitorsService.getExhibtorsResult().size() > 0) {
                                    exhibtors = exhibitorsService.getExhibtorsResult();
                                    adapter = new ExhibitorsAdapter(activity, 0, exhibtors, eventBasic.getId(), eventHashtag);
                                    adapter.setKeyword(keyword);
                                    adapter.setPromoted(true);
                                    listview.setAdapter(adapter);
                                }
                            }
                        }
                    }
                });
                exhibitorsService.execute();
                // The keyboard is closed right after the request starts, without waiting for the
                // result.
                closeKeyboard();
                return true;
            }
        };
        searchView.setOnQueryTextListener(textListener);
        ImageView searchClose = (ImageView) searchEditLayout.getChildAt(1);
        // When the field holds text, a tap clears it. When it is already empty, the SearchView
        // collapses. Both paths reset keyword, put back exhibtors and hide the message.
        searchClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UtilFunctions.stringIsEmpty(autoComplete.getText().toString())) {
                    searchView.setIconified(true);
                } else {
                    autoComplete.setText("");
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = getActivity();
        // The event arrives as a Serializable extra keyed by the event_basic string resource. Its
        // id is used for every request and adapter.
        eventBasic = (EventApiV2) activity.getIntent().getSerializableExtra(getString(R.string.event_basic));
        eventHashtag = activity.getIntent().getStringExtra("hash_tag");
        View view = LayoutInflater.from(activity).inflate(
                R.layout.home_fragment, null);
        init(view);
        getExhibitors();
        return view;
    }

    void getExhibitors() {
        // The initial load asks for page 1 with 20 items.
        final GetEventExhibitorsService exhibitorsService = new GetEventExhibitorsService(activity,eventBasic.getId(), 1, 20);
        exhibitorsService.setPromoted(true);
        // With caching on, the service's result is read before the service runs. A non-empty list
        // is shown at once, and the network result later replaces this adapter.
        if (UserSession.isCacheEnabled(activity)) {
            exhibitorsService.setAddToCache(true);
            exhibtors = exhibitorsService.getExhibtorsResult();
            if (exhibtors != null && exhibtors.size() > 0) {
                adapter = new ExhibitorsAdapter(activity, 0, exhibtors, eventBasic.getId(), eventHashtag);
                adapter.setKeyword(keyword);
                adapter.setPromoted(true);
                listview.setAdapter(adapter);
            }
        }

        // The network request still runs after a cached list is shown. When offline, the cached
        // list stays and noInternetMessage runs as well.
        if (isNetworkAvailable()) {
            startLoading();
            exhibitorsService.setTaskCallbackListener(new TaskCallBack() {
                @Override
                public void TaskCallBack(boolean success) {
                    if (!isAdded())
                        return;
                    stopLoading();
                    if (success) {
                        // If a search was submitted before this first load finished, keyword is
                        // set. The unfiltered result then goes into exhibtorsSearchList and the
                        // existing adapter, and exhibtors is left unchanged.
                        if (UtilFunctions.stringIsNotEmpty(keyword)) {
                            exhibtorsSearchList = exhibitorsService.getExhibtorsResult();
                            if (adapter != null) {
                                adapter.setKeyword(keyword);
                                adapter.setPromoted(true);
                                adapter.setItems(exhibtorsSearchList);
                                adapter.notifyDataSetChanged();
                            }
                            if (exhibtorsSearchList.size() == 0)
                                showNoResultsMsg();
                        } else {
                            if (exhibitorsService.getExhibtorsResult().size() > 0) {
                                exhibtors = exhibitorsService.getExhibtorsResult();
                                adapter = new ExhibitorsAdapter(activity, 0, exhibtors, eventBasic.getId(), eventHashtag);
                                adapter.setKeyword(keyword);
                                adapter.setPromoted(true);
                                listview.setAdapter(adapter);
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
        parent = (FrameLayout) view.findViewById(R.id.parent);
        parent.setBackgroundResource(R.color.white);
        emptyTxt = (TextView) view.findViewById(R.id.Text);
        msgLayout = view.findViewById(R.id.msg_layout);
        iconTxt = (TextView) view.findViewById(R.id.icon);
        Typeface iconfont = Typeface.createFromAsset(activity.getAssets(), "fontawesome-webfont.ttf");
        iconTxt.setTypeface(iconfont);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeLayout.setEnabled(false);
        swipeLayout.setColorSchemeResources(R.color.loader_green, R.color.loader_blue, R.color.loader_red, R.color.loader_orange);
        listview = (ListView) view.findViewById(R.id.list);

    }


    /**
     * Hidden again by startLoading and by the search close button.
     */
    private void showNoResultsMsg() {
        msgLayout.setVisibility(View.VISIBLE);
        emptyTxt.setText(getString(R.string.no_search_results_msg));
        iconTxt.setText(activity.getResources().getString(R.string.icon_search));
    }

    public void stopLoading() {
        swipeLayout.setRefreshing(false);
    }


    private void hideMsg() {
        msgLayout.setVisibility(View.GONE);
    }

    public void startLoading() {
        hideMsg();
        // Posted so the spinner starts after the layout pass; setting it before layout may not
        // show it.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
    }
}
