/*
 * Shows the agenda tracks stored in the active app configuration and opens the agenda screen
 * filtered to the track the user taps. onCreateView reads the event id, timezone, configuration
 * value id and standalone flag from the arguments. loadFragment then parses the "tracks" array
 * under that value id with Gson and picks the title and display type. setupAgendaTracksTheme shows
 * either the grid or the list and binds the adapter and click listener to it. When not standalone,
 * the fragment observes configuration updates between onStart and onStop and reloads on each one.
 * The tracks list is shared by the loader, the adapter and the click listener, which indexes it by
 * clicked position.
 */
package com.brilatec.android.adbookfair.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.AgendaActivity;
import com.brilatec.android.adbookfair.activities.AgendaTracksActivity;
import com.brilatec.android.adbookfair.adapter.AgendaTracksAdapter;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.ConfigurationObject;
import com.brilatec.android.adbookfair.configurations.ConfigurationObserver;
import com.brilatec.android.adbookfair.data.AgendaTrackItem;
import com.brilatec.android.adbookfair.util.MixpanelUtil;
import com.brilatec.android.adbookfair.util.TrackingUtils;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class AgendaTracksFragment extends TrackedFragment {

    /**
     * These four values come from the configuration's "type" field, and each one selects a layout
     * branch in setupAgendaTracksTheme.
     */
    public static final String TEXT = "text";
    public static final String IMAGE = "image";
    public static final String FULL_IMAGE = "full_images";
    public static final String FULL_IMAGE_NO_BG = "image_list";
    String eventId;
    String timezone;
    Toolbar toolbar;
    GridView gridView;
    ListView listView;
    View tracksLayout;
    /**
     * Stays IMAGE when the configuration entry has no "type" or when no entry is found.
     */
    String type = IMAGE;
    /**
     * Stays null when the configured value id is missing, and in that case the adapter is built
     * with null.
     */
    ArrayList<AgendaTrackItem> tracks = null;
    String title = "Agenda Tracks";
    protected String agendaTrackValueId;

    /**
     * The bundle keys written here must match the ones read back in onCreateView.
     */
    public static AgendaTracksFragment newInstance(String event_id, String timezone, String agendaTrackValueID, boolean isStandalone) {
        Bundle bundle = new Bundle();
        bundle.putString("event-id", event_id);
        bundle.putString("timezone", timezone);
        bundle.putString("KEY_ITEM_VALUE_ID", agendaTrackValueID);
        bundle.putBoolean("KEY_IS_STANDALONE", isStandalone);
        AgendaTracksFragment trackFragment = new AgendaTracksFragment();
        trackFragment.setArguments(bundle);
        return trackFragment;
    }

    /**
     * Records that the agenda was opened from this screen. Exceptions are printed and swallowed so
     * an analytics failure cannot stop the navigation that follows.
     */
    private void trackAgendaView() {
        try {
            MixpanelUtil mixpanelUtil = new MixpanelUtil(getActivity());
            JSONObject props = new JSONObject();
            props.put("Event ID", eventId);
            props.put("Opened From", "Agenda Tracks");
            mixpanelUtil.trackEvent("Agenda View", props);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The position indexes straight into tracks because the same list was handed to the adapter,
     * so row order and list order agree.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            trackAgendaView();
            Intent intent = new Intent(getActivity(), AgendaActivity.class);
            intent.putExtra(getString(R.string.event_id), eventId);
            intent.putExtra("timezone", timezone);
            // The day index and track ids of the tapped item are passed on so the agenda screen
            // can narrow its content to that track.
            intent.putExtra("day_index", tracks.get(position).getDay_index());
            intent.putExtra(getString(R.string.track_ids), tracks.get(position).getIds());
            startActivityForResult(intent, 44403);
            // Runs after the activity has been started so the custom enter/exit animations replace
            // the default transition.
            getActivity().overridePendingTransition(R.anim.open_next, R.anim.close_main);
        }
    };
    /**
     * Defaults to true and is overwritten from the arguments; while true, no configuration
     * observer is ever registered.
     */
    private boolean isStandalone = true;

    public AgendaTracksFragment() {

    }

    /**
     * Rebuilds the title, type and adapter whenever the shared configuration changes.
     */
    private ConfigurationObserver configurationObserver = new ConfigurationObserver() {
        @Override
        public void onConfigurationUpdated() {
            loadFragment();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_agenda_tracks, container, false);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        gridView = (GridView) view.findViewById(R.id.tracks_gridview);
        listView = (ListView) view.findViewById(R.id.tracks_listview);
        tracksLayout = view.findViewById(R.id.agenda_tracks_layout);
        // Without arguments every field here keeps its default: ids stay null and isStandalone
        // stays true.
        if (getArguments() != null) {
            eventId = getArguments().getString("event-id");
            timezone = getArguments().getString("timezone");
            agendaTrackValueId = getArguments().getString("KEY_ITEM_VALUE_ID");
            isStandalone = getArguments().getBoolean("KEY_IS_STANDALONE");
        }

        // Analytics errors are swallowed so they cannot prevent the view from being created.
        try {
            TrackingUtils.trackEvent(getString(R.string.agendaTracks_view));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must run after the findViewById calls above, because loadFragment writes to the toolbar,
        // grid, list and layout fields.
        loadFragment();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so updates only arrive while the
        // fragment is started.
        if (!isStandalone)
            AppConfiguration.getInstance().registerObserver(configurationObserver);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!isStandalone)
            AppConfiguration.getInstance().unregisterObserver(configurationObserver);
    }

    protected void loadFragment() {
        ConfigurationObject configurationObject = AppConfiguration.getInstance().getActiveConfiguration();
        JsonObject values = configurationObject.getValues();
        // Gson returns null here when the value id has no entry, which sends control to the else
        // branch.
        JsonObject tracksJsonObject = values.getAsJsonObject(agendaTrackValueId);
        if (tracksJsonObject != null) {
            JsonArray tracksJsonArray = tracksJsonObject.getAsJsonArray("tracks");

            Type tracksType = new TypeToken<ArrayList<AgendaTrackItem>>() {
            }.getType();
            // The TypeToken keeps the generic element type, so Gson builds a list of
            // AgendaTrackItem rather than raw maps.
            tracks = new Gson().fromJson(tracksJsonArray.toString(), tracksType);
            title = tracksJsonObject.getAsJsonPrimitive("title").getAsString();
            // When "type" is absent, the previous value is kept: IMAGE on first load, or whatever
            // an earlier load set.
            if (tracksJsonObject.has("type"))
                type = tracksJsonObject.getAsJsonPrimitive("type").getAsString();
        } else {
            // In this branch tracks, title and type keep their current values, and the toolbar and
            // adapter below are still set up with them.
            UtilFunctions.getAppConfiguration(getContext());
        }

        // Inside AgendaTracksActivity the host's own title bar shows the title and the fragment
        // toolbar is hidden; in any other host the fragment's toolbar carries it.
        if (getActivity() instanceof AgendaTracksActivity) {
            toolbar.setVisibility(View.GONE);
            getActivity().setTitle(title);
        } else {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setTitle(title);
        }
        // Because loadFragment reruns on configuration updates, this replaces the adapter and
        // listener each time instead of adding new ones.
        setupAgendaTracksTheme(type);
        mixpanelTracking();
    }

    private void mixpanelTracking() {
        try {
            MixpanelUtil mixpanelUtil = new MixpanelUtil(getActivity());
            JSONObject props = new JSONObject();
            props.put("Event ID", eventId);
            mixpanelUtil.trackEvent("Agenda Tracks View", props);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A type outside the four constants leaves absListView null, so no adapter or listener is
     * attached and view visibility is left as it was.
     */
    private void setupAgendaTracksTheme(String agendaTracksType) {
        AbsListView absListView = null;
        switch (agendaTracksType) {
            case IMAGE:
                absListView = gridView;
                tracksLayout.setBackgroundColor(getResources().getColor(R.color.theme1));
                gridView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                break;
            case TEXT:
                absListView = listView;
                tracksLayout.setBackgroundColor(getResources().getColor(R.color.white));
                listView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
                break;
            case FULL_IMAGE:
                absListView = listView;
                tracksLayout.setBackgroundColor(getResources().getColor(R.color.white));
                listView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
                // Copies the list's current width and height into new LinearLayout params with
                // zero margins, so full-image rows get no outer spacing.
                LinearLayout.LayoutParams listViewLayoutParams = new LinearLayout.LayoutParams(absListView.getLayoutParams());
                listViewLayoutParams.setMargins(0, 0, 0, 0);
                absListView.setLayoutParams(listViewLayoutParams);
                break;
            case FULL_IMAGE_NO_BG:
                absListView = listView;
                tracksLayout.setBackgroundColor(getResources().getColor(R.color.theme1));
                listView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
                // The image_list style drops the row dividers, leaving images stacked directly on
                // the themed background.
                listView.setDivider(null);
                LinearLayout.LayoutParams listViewLayoutParamsnoBackgroundImage = new LinearLayout.LayoutParams(absListView.getLayoutParams());
                listViewLayoutParamsnoBackgroundImage.setMargins(0, 0, 0, 0);
                absListView.setLayoutParams(listViewLayoutParamsnoBackgroundImage);
                break;
        }
        if (absListView != null) {
            // The type is passed to the adapter as well, so row layout matches the chosen style.
            absListView.setAdapter(new AgendaTracksAdapter(getContext(), tracks, agendaTracksType));
            absListView.setOnItemClickListener(onItemClickListener);
        }
    }

}
