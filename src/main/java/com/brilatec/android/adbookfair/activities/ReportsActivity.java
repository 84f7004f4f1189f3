/*
 * Shows a vertical list of reports taken from the active configuration's values. The menu item
 * passed in the intent names the value, which Gson parses into Report objects. The reports go to
 * ReportsAdapter together with the event id.
 */
package com.brilatec.android.adbookfair.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.adapter.ReportsAdapter;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.entities.BaseMenuItem;
import com.brilatec.android.adbookfair.data.Report;
import com.brilatec.android.adbookfair.util.UserSession;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Menu or card item materials: the item's values, a list of reports {name, description, image,
 * link}, in ReportsAdapter (a report opens ReportDetailsActivity).
 */
public class ReportsActivity extends TrackedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_recycler_list);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.screen_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The intent's event id wins; when it is absent, the id stored in the user session is
        // used, so callers that omit it still get the stored event.
        String eventId = getIntent().getStringExtra(getString(R.string.event_id));
        if (eventId == null) {
            eventId = UserSession.restoreEventID(this);
        }
        // Starts empty so that a missing menu item, a missing value or a value that is not a JSON
        // array still ends with an adapter over an empty list.
        List<Report> reports = new ArrayList<>();
        BaseMenuItem menuItem = Parcels.unwrap(getIntent().getParcelableExtra("KEY_ITEM_MENU"));
        if (menuItem != null) {
            setTitle(menuItem.getName());
            JsonElement value = AppConfiguration.getInstance().getActiveConfiguration().getValues().get(menuItem.getValueId());
            if (value != null && value.isJsonArray()) {
                // Gson parses the whole array at once into Report[], and asList wraps it so it can
                // be copied into the list.
                reports.addAll(Arrays.asList(new Gson().fromJson(value, Report[].class)));
            }
        }
        recyclerView.setAdapter(new ReportsAdapter(this, eventId, reports));
    }
}
