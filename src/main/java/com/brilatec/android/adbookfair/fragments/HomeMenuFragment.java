/*
 * Builds the menu screen once its view exists: onCreateView binds the views, then onViewCreated
 * reads the event id from the host activity's Intent, loads the event and fills the list, sponsor
 * and switcher from the active configuration. The event is loaded from the cache at once and
 * replaced when a network request succeeds. The click handler reads the eventBasic field only at
 * click time, so it gets whichever copy is present then. Sections the configuration leaves out or
 * disables are hidden with GONE.
 */
package com.brilatec.android.adbookfair.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.WebViewActivity;
import com.brilatec.android.adbookfair.adapter.EventMenuAdapter;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.ConfigurationObject;
import com.brilatec.android.adbookfair.configurations.entities.EventSponsor;
import com.brilatec.android.adbookfair.configurations.entities.EventSwitcher;
import com.brilatec.android.adbookfair.configurations.entities.MenuItem;
import com.brilatec.android.adbookfair.data.EventApiV2;
import com.brilatec.android.adbookfair.eventslist.events.EventsListActivity;
import com.brilatec.android.adbookfair.retrofitservices.GetEventsServiceApiV2;
import com.brilatec.android.adbookfair.util.MenuUtils;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The home's menu tab: the configured menu items (menu.items) through EventMenuAdapter, the menu
 * sponsor (menu.sponsor) and, when enabled, the event switcher (menu.switch_event). A click on an
 * item opens its screen through MenuUtils.
 */
public class HomeMenuFragment extends TrackedFragment {

    private ListView listView;
    private TextView switchEvent;
    private View sponsorLayout;
    private ImageView sponsorLogo;
    private TextView sponsorName;
    /**
     * Read from the host activity's Intent under the R.string.event_id key; null when that extra
     * is missing.
     */
    private String eventId;
    /**
     * Cached copy first, network copy after a successful request; may stay null with neither.
     */
    private EventApiV2 eventBasic;

    public static HomeMenuFragment newInstance() {
        return new HomeMenuFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen_home_menu, container, false);
        listView = (ListView) view.findViewById(R.id.home_menu_list);
        switchEvent = (TextView) view.findViewById(R.id.home_menu_switch_event);
        sponsorLayout = view.findViewById(R.id.home_menu_sponsor);
        sponsorLogo = (ImageView) view.findViewById(R.id.home_menu_sponsor_logo);
        sponsorName = (TextView) view.findViewById(R.id.home_menu_sponsor_name);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        eventId = getActivity().getIntent().getStringExtra(getString(R.string.event_id));
        loadEvent();
        loadMenu();
    }

    /**
     * The event is only needed by the items that act on it (check in, add to calendar).
     */
    private void loadEvent() {
        final GetEventsServiceApiV2 service = new GetEventsServiceApiV2(getActivity(), eventId);
        // The cache is read before any request, so the menu has an event to act on even offline.
        eventBasic = service.getCachedResult();
        service.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean result) {
                // A failed request or a null result keeps the cached value.
                if (result && service.getEventsResult() != null) {
                    eventBasic = service.getEventsResult();
                }
            }
        });
        // Offline, no request is made and eventBasic keeps the cached value.
        if (isNetworkAvailable()) {
            service.execute();
        }
    }

    private void loadMenu() {
        ConfigurationObject configurationObject = AppConfiguration.getInstance().getActiveConfiguration();
        List<MenuItem> items = new ArrayList<>();
        // A null array from the configuration leaves the list empty, so the adapter never gets
        // null.
        if (configurationObject.getMenuItems() != null) {
            items.addAll(Arrays.asList(configurationObject.getMenuItems()));
        }
        EventMenuAdapter adapter = new EventMenuAdapter(getActivity(), R.layout.event_menu_item_list, items);
        adapter.setOnItemClickListener(new EventMenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(MenuItem item) {
                // Passes the current eventBasic, read when the item is clicked, and the literal
                // "Menu " as is.
                MenuUtils.openMenuItems(getActivity(), item, eventId, eventBasic, "Menu ");
            }
        });
        listView.setAdapter(adapter);

        final EventSponsor sponsor = configurationObject.getEventSponsor();
        // Either a logo or a name is enough: with a name only, the row shows, its text is set and
        // no image is loaded.
        if (sponsor != null && (UtilFunctions.stringIsNotEmpty(sponsor.getLogo()) || UtilFunctions.stringIsNotEmpty(sponsor.getName()))) {
            sponsorLayout.setVisibility(View.VISIBLE);
            sponsorName.setText(sponsor.getName());
            if (UtilFunctions.stringIsNotEmpty(sponsor.getLogo())) {
                ImageLoader.getInstance().displayImage(sponsor.getLogo(), sponsorLogo);
            }
            // Without a link no click listener is set, so tapping the sponsor does nothing.
            if (UtilFunctions.stringIsNotEmpty(sponsor.getLink())) {
                sponsorLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        // WebViewActivity is given the link under the linkUrl key.
                        intent.putExtra("linkUrl", sponsor.getLink());
                        startActivity(intent);
                    }
                });
            }
        } else {
            // GONE, not INVISIBLE, so the hidden sponsor row takes no space.
            sponsorLayout.setVisibility(View.GONE);
        }

        EventSwitcher switcher = configurationObject.getEventSwitcher();
        if (switcher != null && switcher.isEnabled()) {
            switchEvent.setVisibility(View.VISIBLE);
            // An empty title keeps the text the layout already gives the view.
            if (UtilFunctions.stringIsNotEmpty(switcher.getTitle())) {
                switchEvent.setText(switcher.getTitle());
            }
            switchEvent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), EventsListActivity.class);
                    // NEW_TASK with CLEAR_TASK empties the current task so the events list becomes
                    // its root, and Back from there does not return to this event.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    getActivity().finish();
                }
            });
        } else {
            switchEvent.setVisibility(View.GONE);
        }
    }
}
