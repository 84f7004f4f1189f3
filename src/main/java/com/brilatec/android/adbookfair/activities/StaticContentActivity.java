/*
 * Lists title and description pairs read from the configuration values array under the menu item's
 * value id; the menu item arrives as a Parceler-wrapped "KEY_ITEM_MENU" extra. Tapping a row opens
 * StaticContentDetailsActivity with that pair. On KitKat and later, the inherited params are
 * applied to the root layout on create and on every configuration change.
 */
package com.brilatec.android.adbookfair.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.RelativeLayout;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.adapter.StaticContentAdapter;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.ConfigurationObject;
import com.brilatec.android.adbookfair.configurations.entities.BaseMenuItem;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.parceler.Parcels;

public class StaticContentActivity extends KitkatStatusBarActivity implements StaticContentAdapter.OnStaticContentClickListener {
    protected BaseMenuItem menuItem;

    private RecyclerView staticContentRecyclerView;
    protected ConfigurationObject configurationObject;
    private RelativeLayout parent;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // parent is assigned in onCreate, so it is set before any configuration change
            // arrives.
            parent.setLayoutParams(params);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_static_content);

        configurationObject = AppConfiguration.getInstance().getActiveConfiguration();
        // menuItem may be null; setTitle then falls back to a fixed title, and setVisitingData
        // shows nothing.
        menuItem = (BaseMenuItem) Parcels.unwrap(getIntent().getParcelableExtra("KEY_ITEM_MENU"));

        setTitle();

        staticContentRecyclerView = (RecyclerView) findViewById(R.id.static_content_rv);
        parent = (RelativeLayout) findViewById(R.id.parent);
        staticContentRecyclerView.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));
        staticContentRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        setVisitingData();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            parent.setLayoutParams(params);
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void setTitle() {

        if (getSupportActionBar() != null) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            if (menuItem != null) {
                getSupportActionBar().setTitle(menuItem.getName());
            } else {
                getSupportActionBar().setTitle(getResources().getString(R.string.static_content));
            }
        }
    }

    private void setVisitingData() {
        // The list stays empty when the menu item is missing, no array exists under its value id,
        // or the array is empty.
        if (menuItem == null) return;
        JsonArray requestedData = configurationObject.getValues().getAsJsonArray(menuItem.getValueId());
        if (requestedData == null) return;
        if (requestedData.size() > 0) {
            ArrayList<Pair<String, String>> array = new ArrayList<>();
            // Each element must be a JSON object with string "title" and "description" fields.
            // Example: [{"title":"Hours","description":"Daily"}] yields a single pair ("Hours",
            // "Daily").
            for (int i = 0; i < requestedData.size(); i++) {
                JsonObject object = requestedData.get(i).getAsJsonObject();
                array.add(Pair.create(object.get("title").getAsString(),
                        object.get("description").getAsString()));
            }

            StaticContentAdapter staticContentAdapter = new StaticContentAdapter(StaticContentActivity.this, array);
            staticContentAdapter.setOnStaticContentClickListener(this);
            staticContentRecyclerView.setAdapter(staticContentAdapter);
        }
    }


    /**
     * The "title" and "description" extras are the keys StaticContentDetailsActivity reads back.
     */
    @Override
    public void onStaticContentClickListener(String title, String description) {
        Intent intent = new Intent(getApplicationContext(), StaticContentDetailsActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("description", description);
        startActivity(intent);
    }
}
