/*
 * Lists a menu item's videos by name and plays the tapped one. onCreate reads the item's JSON
 * array from the configuration values into two parallel lists: names for the list adapter and
 * videos for the click handler. The click handler turns the tapped value into a URL for
 * PlayVideoActivity.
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
 * Menu or card item youtube_videos: the item's values ([{name, value}], value = a YouTube video id
 * or a full video URL); a video plays in PlayVideoActivity.
 */
public class VideosActivity extends TrackedActivity {

    private static final String YOUTUBE_WATCH_URL = "https://www.youtube.com/watch?v=";

    /**
     * Both lists are filled together, so one index holds one video's label and source; the click
     * position indexes videos directly.
     */
    private final ArrayList<String> names = new ArrayList<>();
    private final ArrayList<String> videos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_simple_list);
        BaseMenuItem menuItem = Parcels.unwrap(getIntent().getParcelableExtra("KEY_ITEM_MENU"));
        // Without a menu item the layout shows with no title and no adapter.
        if (menuItem == null) {
            return;
        }
        setTitle(menuItem.getName());
        JsonArray items = AppConfiguration.getInstance().getActiveConfiguration().getValues().getAsJsonArray(menuItem.getValueId());
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                JsonObject video = items.get(i).getAsJsonObject();
                // Each array entry has to be an object with both name and value as strings.
                names.add(video.get("name").getAsString());
                videos.add(video.get("value").getAsString());
            }
        }
        ListView listView = (ListView) findViewById(R.id.screen_simple_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String video = videos.get(position);
                Intent intent = new Intent(VideosActivity.this, PlayVideoActivity.class);
                // Values starting with http are used as they are; any other value, e.g. "abc123",
                // becomes YOUTUBE_WATCH_URL followed by "abc123".
                intent.putExtra("url", video.startsWith("http") ? video : YOUTUBE_WATCH_URL + video);
                startActivity(intent);
            }
        });
    }
}
