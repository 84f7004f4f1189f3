/*
 * Shows the tags of one TagsGroup, whose tags arrive as a JSON array string, and logs a Mixpanel
 * "Exhibitor Tags" event for the opened group. Tapping a tag opens EventExhibitorsActivity with
 * that tag and the event id. onCreate parses the tags into data before initUI and setAdapterData,
 * and the click handler indexes the same list.
 */
package com.brilatec.android.adbookfair.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.adapter.TagsGroupAdapter;
import com.brilatec.android.adbookfair.data.TagsGroup;
import com.brilatec.android.adbookfair.util.MixpanelUtil;
import com.brilatec.android.adbookfair.util.RecyclerViewClickListener;
import com.brilatec.android.adbookfair.util.RecyclerViewTouchListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubTagsActivity extends KitkatStatusBarActivity {
    private List<String> data;
    private RecyclerView subTagsRecyclerView;
    private LinearLayout parent;
    private TagsGroup tagsGroup;
    private String eventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_tags);
        if (getIntent() != null) {
            // The event id is read first, so the Mixpanel properties built inside
            // groupNameMixPanel include it.
            eventId = getIntent().getStringExtra(getString(R.string.event_id));
            tagsGroup = (TagsGroup) getIntent().getSerializableExtra("selected_group");
            // parseJson also assigns the data field itself; the assignment here stores the same
            // list.
            data = parseJson(tagsGroup.getGroupTags());
            groupNameMixPanel(tagsGroup.getGroupName());
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(tagsGroup.getGroupName());
        }

        initUI();
        setAdapterData(data);
        handleRecyclerViewItemClicked();

        // parent is looked up in initUI, so this must run after it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            parent.setLayoutParams(params);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            parent.setLayoutParams(params);
        }
    }

    /**
     * Handles action on recyclerView item clicked
     */
    private void handleRecyclerViewItemClicked() {

        subTagsRecyclerView.addOnItemTouchListener(new RecyclerViewTouchListener(getApplicationContext(), subTagsRecyclerView,
                new RecyclerViewClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        Intent intent = new Intent(SubTagsActivity.this, EventExhibitorsActivity.class);
                        // The exhibitors screen is started in a new task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // position indexes data, which matches the adapter's rows because the
                        // adapter receives a copy of this same list.
                        intent.putExtra("tag", data.get(position));
                        intent.putExtra(getString(R.string.event_id), eventId);
                        startActivity(intent);
                    }

                }));
    }

    /**
     * set data on adapter
     *
     * @param data data to set
     */
    private void setAdapterData(List<String> data) {
        // The adapter gets a copy, so later changes to data do not reach it.
        TagsGroupAdapter tagsGroupAdapter = new TagsGroupAdapter(getApplicationContext(), new ArrayList<>(data));
        subTagsRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        subTagsRecyclerView.setAdapter(tagsGroupAdapter);
    }

    /**
     * helper method to parse json data
     *
     * @param json json data
     * @return return list of data
     */
    private List<String> parseJson(String json) {

        // If the string is not a valid JSON array, the exception is printed and the list stays
        // empty. Example: ["Books","Print"] yields two entries in order.
        data = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length(); i++) {
                data.add(jsonArray.getString(i));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * initialize UI
     */
    private void initUI() {
        subTagsRecyclerView = (RecyclerView) findViewById(R.id.tags_group_recyclerview);
        parent = (LinearLayout) findViewById(R.id.parent);
    }

    private void groupNameMixPanel(String groupName) {
        // Any failure while building or sending the event is swallowed, so tracking never stops
        // the screen from opening.
        try {
            final MixpanelUtil mixpanelUtil = new MixpanelUtil(this);
            JSONObject groupDetails = new JSONObject();
            groupDetails.put("Event ID", eventId);
            groupDetails.put("Type", "Group Tags");
            groupDetails.put("Keyword", groupName);
            mixpanelUtil.trackEvent("Exhibitor Tags", groupDetails);
        } catch (Exception e) {
        }
    }
}
