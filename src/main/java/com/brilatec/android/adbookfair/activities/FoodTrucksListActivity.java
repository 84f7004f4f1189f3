/*
 * Lists the food trucks stored in the active configuration's values under the menu item's value
 * id. The item arrives wrapped with Parceler as "KEY_ITEM_MENU". Gson parses its JSON array into
 * FoodTruck objects, which go to FoodTrucksRecyclerViewAdapter together with the event id.
 */
package com.brilatec.android.adbookfair.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.adapter.FoodTrucksRecyclerViewAdapter;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.entities.BaseMenuItem;
import com.brilatec.android.adbookfair.data.FoodTruck;
import com.brilatec.android.adbookfair.util.UserSession;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Menu or card item food_trucks: the item's values (food trucks {name, logo, menu_image,
 * location, poiId}) in FoodTrucksRecyclerViewAdapter; a truck opens FoodTruckDetailsActivity.
 */
public class FoodTrucksListActivity extends TrackedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_recycler_list);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.screen_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        String eventId = getIntent().getStringExtra(getString(R.string.event_id));
        // Falls back to the event saved in UserSession when the caller passed no event id.
        if (eventId == null) {
            eventId = UserSession.restoreEventID(this);
        }
        List<FoodTruck> foodTrucks = new ArrayList<>();
        BaseMenuItem menuItem = Parcels.unwrap(getIntent().getParcelableExtra("KEY_ITEM_MENU"));
        // With no menu item, or with a value that is missing or not a JSON array, the list stays
        // empty and nothing fails.
        if (menuItem != null) {
            setTitle(menuItem.getName());
            JsonElement value = AppConfiguration.getInstance().getActiveConfiguration().getValues().get(menuItem.getValueId());
            if (value != null && value.isJsonArray()) {
                // For example, an array of two truck objects yields a two-element FoodTruck array,
                // added in the same order.
                foodTrucks.addAll(Arrays.asList(new Gson().fromJson(value, FoodTruck[].class)));
            }
        }
        recyclerView.setAdapter(new FoodTrucksRecyclerViewAdapter(this, eventId, foodTrucks));
    }
}
