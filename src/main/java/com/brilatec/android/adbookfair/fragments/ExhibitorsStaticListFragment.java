/*
 * Lists exhibitor tags for an event from a JSON array passed as the "value_data" argument, with an
 * optional sponsored exhibitor header above the list. onCreateView reads the event id from the
 * hosting activity's intent, builds the views in init and then parses the JSON. The parser hands
 * the tags to setExhibitors, which binds the adapter. Pull-to-refresh is disabled, so the swipe
 * layout serves only as a loading indicator. A Mixpanel event is sent each time the fragment's
 * visibility hint turns true.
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
import com.brilatec.android.adbookfair.adapter.ExhibitorsStaticListAdapter;
import com.brilatec.android.adbookfair.data.ExhibitorTag;
import com.brilatec.android.adbookfair.util.MixpanelUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Fragment of exhibitors' tags
 */
public class ExhibitorsStaticListFragment extends TrackedFragment {
    Activity activity;
    ListView listview;
    ExhibitorsStaticListAdapter adapter;
    SwipeRefreshLayout swipeLayout;
    View msgLayout;
    TextView emptyTxt;
    FrameLayout parent;
    TextView iconTxt;
    private String eventId;

    public ExhibitorsStaticListFragment() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        // The event id comes from the activity's intent extras, not the fragment arguments, so the
        // host has to be started with that extra.
        eventId = activity.getIntent().getExtras().getString(getString(R.string.event_id));

        View v = null;


        // Inflated without a parent, so the container's layout parameters are not applied to the
        // root view.
        v = LayoutInflater.from(activity).inflate(R.layout.home_fragment, null);


        init(v);


        // Without arguments no adapter is set and the list stays empty.
        if (getArguments() != null) {
            parseJson(getArguments().getString("value_data"));
        }

        return v;

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs on every change to visible, so the event can be sent many times over the fragment's
        // life.
        if (isVisibleToUser) {
            trackMixpanel();
        }

    }


    private void parseJson(String exhibitorJson) {
        ArrayList<ExhibitorTag> exhibitorTags = new ArrayList<>();

        try {
            // Each element needs a "text" string, while "image" is optional and becomes an empty
            // string. For example, [{"text":"Books"},{"image":"a.png"}] fails on the second
            // element, so no tags are bound and the error is only printed.
            JSONArray jsonArray = new JSONArray(exhibitorJson);
            for (int i = 0; i < jsonArray.length(); i++) {

                ExhibitorTag tag = new ExhibitorTag(jsonArray.getJSONObject(i).getString("text"), jsonArray.getJSONObject(i).has("image") ? jsonArray.getJSONObject(i).getString("image") : "");

                exhibitorTags.add(tag);

            }
            setExhibitors(exhibitorTags);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Tracks the exhibitor tags view in Mixpanel
     */
    private void trackMixpanel() {
        // Exceptions while building or sending the event are swallowed, so tracking cannot
        // interrupt the screen.
        try {
            MixpanelUtil mixpanel = new MixpanelUtil(activity);
            JSONObject props = new JSONObject();
            props.put("Event ID", eventId);

            mixpanel.trackEvent("Exhibitor Tags", props);


        } catch (Exception e) {

        }
    }

    /**
     * initialize UI Views
     *
     * @param view
     */
    private void init(View view) {
        parent = (FrameLayout) view.findViewById(R.id.parent);
        parent.setBackgroundResource(R.color.white);

        emptyTxt = (TextView) view.findViewById(R.id.Text);
        msgLayout = view.findViewById(R.id.msg_layout);

        iconTxt = (TextView) view.findViewById(com.facebook.R.id.icon);
        Typeface font = Typeface.createFromAsset(activity.getAssets(), "fontawesome-webfont.ttf");
        iconTxt.setTypeface(font);

        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.layout);
        // Pull-to-refresh is disabled, but setRefreshing still shows or hides the spinner.
        swipeLayout.setEnabled(false);
        swipeLayout.setColorSchemeResources(R.color.loader_green,
                R.color.loader_blue, R.color.loader_red,
                R.color.loader_orange);

        listview = (ListView) view.findViewById(R.id.list);

        // The header is added here, before setExhibitors sets the adapter, because older ListView
        // versions reject headers added after an adapter; it is skipped when the helper returns
        // null.
        View headerView = TabbedExhibitorsFragment.getSponsoredExhibitorView(getContext(), eventId);

        if (headerView != null) {
            listview.addHeaderView(headerView);
        }


    }


    /**
     * set new tags in the list of ExhibitorTag
     *
     * @param exhibitorTags
     */
    void setExhibitors(ArrayList<ExhibitorTag> exhibitorTags) {
        // Clears any spinner, then replaces the adapter with one over the new tags and the event
        // id.
        stopLoading();
        adapter = new ExhibitorsStaticListAdapter(activity, 0, exhibitorTags, eventId);
        listview.setAdapter(adapter);

    }


    public void stopLoading() {
        swipeLayout.setRefreshing(false);

    }

    private void hideMsg() {
        msgLayout.setVisibility(View.GONE);
    }


    public void startLoading() {
        hideMsg();
        // Refreshing is posted to the view's queue rather than set directly, so it takes effect
        // after the current UI pass.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
    }

}
