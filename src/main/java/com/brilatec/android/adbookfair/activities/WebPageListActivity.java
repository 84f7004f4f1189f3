/*
 * Builds a list screen from the menu item passed in the intent. The item's value id picks a JSON
 * array from the active configuration's values, and each entry fills two parallel lists, display
 * names and links, index by index. The list view shows the names. A tap uses the same position to
 * pick the link and starts WebViewActivity with it, passing on the event id and naming this item
 * as the source.
 */
package com.brilatec.android.adbookfair.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.entities.BaseMenuItem;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.parceler.Parcels;

import java.util.ArrayList;

/**
 * Menu or card item listed_pages: the item's values ([{name, value}]) as a list of page names; a
 * page opens in WebViewActivity.
 */
public class WebPageListActivity extends TrackedActivity {

    /**
     * Kept in step with links: entry i of names and entry i of links come from the same JSON
     * object, so one list position indexes both.
     */
    private final ArrayList<String> names = new ArrayList<>();
    private final ArrayList<String> links = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_simple_list);
        final BaseMenuItem menuItem = Parcels.unwrap(getIntent().getParcelableExtra("KEY_ITEM_MENU"));
        // Without a menu item the screen keeps its empty layout, with no title, no rows and no
        // click handling.
        if (menuItem == null) {
            return;
        }
        setTitle(menuItem.getName());
        JsonArray pages = AppConfiguration.getInstance().getActiveConfiguration().getValues().getAsJsonArray(menuItem.getValueId());
        // A value id missing from the configuration yields null here and leaves the list empty.
        if (pages != null) {
            for (int i = 0; i < pages.size(); i++) {
                JsonObject page = pages.get(i).getAsJsonObject();
                names.add(page.get("name").getAsString());
                links.add(page.get("value").getAsString());
            }
        }
        ListView listView = (ListView) findViewById(R.id.screen_simple_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(WebPageListActivity.this, WebViewActivity.class);
                intent.putExtra("linkUrl", links.get(position));
                intent.putExtra("KEY_EVENT_ID", getIntent().getStringExtra("KEY_EVENT_ID"));
                intent.putExtra("KEY_OPENED_FROM", names.get(position));
                intent.putExtra("KEY_SOURCE_NAME", menuItem.getName());
                startActivity(intent);
            }
        });
    }
}
