/*
 * Lists the highlights of one menu entry and opens a highlight's details on tap. onCreate reads
 * the event id and the Parceler-wrapped menu item from the intent and takes the active app
 * configuration. It then builds the list from that configuration's JSON for the menu item's value
 * id. The click listener passes the chosen Highlight and the same event id on to
 * HighlightDetailsActivity.
 */
package com.brilatec.android.adbookfair.highlights;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.KitkatStatusBarActivity;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.ConfigurationObject;
import com.brilatec.android.adbookfair.configurations.entities.BaseMenuItem;
import com.brilatec.android.adbookfair.data.Highlight;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.parceler.Parcels;

public class HighlightsActivity extends KitkatStatusBarActivity {
    RecyclerView recyclerView;
    HighlightListAdapter adapter;
    protected BaseMenuItem menuItem;
    protected ConfigurationObject configurationObject;
    private String eventId;
    /**
     * Created with the activity and handed to the adapter, so every row tap lands here.
     */
    HighlightListAdapter.HighlightItemClickListener highlightItemClickListener = new HighlightListAdapter.HighlightItemClickListener() {
        @Override
        public void onItemClicked(Highlight highlight) {
            Intent intent = new Intent(getApplicationContext(), HighlightDetailsActivity.class);
            intent.putExtra("highlight", highlight);
            intent.putExtra(getString(R.string.event_id), eventId);
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_highlights);
        eventId = getIntent().getStringExtra(getString(R.string.event_id));
        // Must be set before getHighlights runs during adapter creation below, since it reads this
        // configuration's values.
        configurationObject = AppConfiguration.getInstance().getActiveConfiguration();
        menuItem = Parcels.unwrap(getIntent().getParcelableExtra("KEY_ITEM_MENU"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(menuItem.getName());

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new HighlightListAdapter(this, getHighlights(), highlightItemClickListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Looks up the JSON stored under the menu item's value id, parses it with Gson as a map from
     * string keys to Highlight, and keeps only the values, dropping the keys. Returns null when
     * there is no menu item.
     */
    List<Highlight> getHighlights() {
        List<Highlight> highlights = null;
        if (menuItem != null) {
            JsonElement jsonHighlights = configurationObject.getValues().get(menuItem.getValueId());
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic type, so Gson builds Highlight
            // values instead of generic maps.
            Type collectionType = new TypeToken<HashMap<String, Highlight>>() {
            }.getType();
            HashMap<String, Highlight> highlightHashMap = gson.fromJson(jsonHighlights.toString(), collectionType);
            // List order follows HashMap iteration, not the order of entries in the JSON.
            highlights = new ArrayList<>(highlightHashMap.values());
        }
        return highlights;
    }

}
