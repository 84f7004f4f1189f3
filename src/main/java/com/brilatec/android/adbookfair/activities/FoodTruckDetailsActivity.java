/*
 * Shows one food truck that arrives as a serializable intent extra. When the truck has a poiId, a
 * button opens VenueWebViewActivity with the event id and that poiId as "id". Picasso loads the
 * logo and menu images only when their URLs are non-empty, so blank fields leave those image views
 * as the layout defines them.
 */
package com.brilatec.android.adbookfair.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.data.FoodTruck;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.squareup.picasso.Picasso;

/**
 * One food truck (extra R.string.food_trucks): logo, name, location and menu image; a truck with
 * a map feature (poiId) can be shown on the venue map.
 */
public class FoodTruckDetailsActivity extends TrackedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_food_truck_details);
        // Declared final so the click listener can capture it; it is null if the caller gave no
        // event id.
        final String eventId = getIntent().getStringExtra(getString(R.string.event_id));
        final FoodTruck foodTruck = (FoodTruck) getIntent().getSerializableExtra(getString(R.string.food_trucks));
        // Without a truck the layout stays unfilled and untitled, and the screen remains open.
        if (foodTruck == null) {
            return;
        }
        setTitle(foodTruck.getName());
        ((TextView) findViewById(R.id.food_truck_name)).setText(foodTruck.getName());
        ((TextView) findViewById(R.id.food_truck_location)).setText(foodTruck.getLocation());
        if (UtilFunctions.stringIsNotEmpty(foodTruck.getLogo())) {
            Picasso.with(this).load(foodTruck.getLogo()).into((ImageView) findViewById(R.id.food_truck_logo));
        }
        if (UtilFunctions.stringIsNotEmpty(foodTruck.getMenuImage())) {
            Picasso.with(this).load(foodTruck.getMenuImage()).into((ImageView) findViewById(R.id.food_truck_menu));
        }
        View navigate = findViewById(R.id.food_truck_navigate);
        // A null or blank poiId hides the navigate view, so the button appears only for trucks
        // with a map feature.
        if (UtilFunctions.stringIsNotEmpty(foodTruck.getPoiId())) {
            navigate.setVisibility(View.VISIBLE);
            navigate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FoodTruckDetailsActivity.this, VenueWebViewActivity.class);
                    intent.putExtra(getString(R.string.event_id), eventId);
                    intent.putExtra("id", foodTruck.getPoiId());
                    startActivity(intent);
                }
            });
        } else {
            navigate.setVisibility(View.GONE);
        }
    }
}
