/*
 * Loads the list of exhibitor countries for one event and shows it in a list, using the shared
 * home_fragment layout. onCreateView reads the event id from the host activity's intent, binds the
 * views in init and then starts getExhibitorsCountries. That method checks the network, shows the
 * spinner and runs the countries service. The service's callback stops the spinner and either
 * fills the list with an ExhibitorCountryAdapter or shows the "no results" message. A tracking
 * event is sent each time the page becomes visible to the user.
 */
package com.brilatec.android.adbookfair.fragments;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.adapter.ExhibitorCountryAdapter;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.retrofitservices.GetExhibitorsCountries;
import com.brilatec.android.adbookfair.util.MixpanelUtil;

import java.util.ArrayList;

public class ExhibitorsCountryFragment extends TrackedFragment{
    FrameLayout parent;
    View msgLayout;
    ListView listview;
    SwipeRefreshLayout swipeLayout;
    TextView emptyTxt,iconTxt;
    ArrayList<String> countries;
    ExhibitorCountryAdapter adapter;
    String eventId;
    Activity activity;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        // The launching intent is expected to carry the event id as an extra, keyed by the
        // event_id string resource.
        eventId = activity.getIntent().getExtras().getString(getString(R.string.event_id));
        View view = LayoutInflater.from(activity).inflate(R.layout.home_fragment, null);
        init(view);
        // The load starts only after init, because its callback uses listview, swipeLayout and the
        // message views that init binds.
        getExhibitorsCountries();
        return view;
    }


    /**
     * This runs when a pager shows or hides this page, so "Exhibitor Countries" is tracked on
     * every switch to it, not just once.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            trackMixpanel();
        }
    }
    private void trackMixpanel()
    {
        try
        {
            new MixpanelUtil(activity).trackEvent("Exhibitor Countries");
        }catch (Exception e)
        {
            // tracking failures are ignored
        }
    }
    private void init(View view) {
        parent= (FrameLayout) view.findViewById(R.id.parent);
        parent.setBackgroundResource(R.color.white);
        emptyTxt= (TextView) view.findViewById(R.id.Text);
        msgLayout=view.findViewById(R.id.msg_layout);
        iconTxt= (TextView) view.findViewById(R.id.icon);
        Typeface iconfont = Typeface.createFromAsset(activity.getAssets(), "fontawesome-webfont.ttf");
        iconTxt.setTypeface(iconfont);
        swipeLayout=(SwipeRefreshLayout)view.findViewById(R.id.swipe_container);
        // Pull-to-refresh is turned off, so the layout serves only as a spinner, driven by
        // startLoading and stopLoading.
        swipeLayout.setEnabled(false);
        swipeLayout.setColorSchemeResources(R.color.loader_green,R.color.loader_blue,R.color.loader_red,R.color.loader_orange);
        listview=(ListView)view.findViewById(R.id.list);
        // The sponsored-exhibitor header is added here, before the load callback sets any adapter.
        // When the helper returns null, the list has no header.
        View v = TabbedExhibitorsFragment.getSponsoredExhibitorView(getContext(), eventId);
        if (v != null)
            listview.addHeaderView(v);
    }

    void getExhibitorsCountries() {
        final GetExhibitorsCountries countriesService = new GetExhibitorsCountries(activity,eventId);
        if(isNetworkAvailable())
        {
            startLoading();
            countriesService.setTaskCallbackListener (new TaskCallBack() {
                @Override
                public void TaskCallBack(boolean success) {
                    // The result can arrive after the fragment is detached. Going on would call
                    // getString and touch views with no host activity.
                    if(!isAdded())
                        return;
                    stopLoading();
                    if (success)
                    {
                        // The result is copied into a new list, so the adapter holds its own list
                        // rather than the service's.
                        countries = new ArrayList<>(countriesService.getCuntriesResult());
                        // An empty result sets no adapter and shows the search icon with the
                        // no-results text instead.
                        if(countries.size()>0) {
                            adapter = new ExhibitorCountryAdapter(activity, 0, countries,eventId);
                            listview.setAdapter(adapter);
                        } else {
                            showNoResultsMsg();
                        }
                    }
                }
            });
            countriesService.execute();
        } else {
            noInternetMessage();
        }
    }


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
        // The call is posted so it runs after the layout pass; setRefreshing(true) made before
        // layout may not show the spinner.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
    }
}
