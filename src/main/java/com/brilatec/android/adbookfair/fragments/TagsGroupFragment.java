/*
 * Lists the tag groups parsed from a JSON string argument, with the configured sponsor banner as
 * the first row when one exists. Two lists share row indices: dataList feeds the adapter (the
 * banner object, then group names) and data holds one TagsGroup per row, with an empty placeholder
 * for the banner. A tapped row's position indexes data, and the chosen group is sent to
 * SubTagsActivity with the event id. A Mixpanel "Exhibitor Tags" event is sent on view creation
 * and again whenever the page becomes visible with an event id.
 */
package com.brilatec.android.adbookfair.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.SubTagsActivity;
import com.brilatec.android.adbookfair.adapter.TagsGroupAdapter;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.entities.SponsorBanner;
import com.brilatec.android.adbookfair.data.TagsGroup;
import com.brilatec.android.adbookfair.util.MixpanelUtil;
import com.brilatec.android.adbookfair.util.RecyclerViewClickListener;
import com.brilatec.android.adbookfair.util.RecyclerViewTouchListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagsGroupFragment extends TrackedFragment {

    private RecyclerView tagsGroupRecyclerView;
    /**
     * Indexed by adapter row position, so it must stay aligned with the list handed to the
     * adapter.
     */
    private List<TagsGroup> data = new ArrayList<>();
    private String eventId;

    /**
     * valueAsset is expected to be JSON array text whose objects carry "group_name" and a
     * "group_tags" array.
     */
    public static TagsGroupFragment newInstance(String valueAsset){
        Bundle args = new Bundle();
        TagsGroupFragment fragment = new TagsGroupFragment();
        args.putString("tags_grouped_value",valueAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tags_group,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        // get intent bundle
        if (getActivity().getIntent().getExtras() != null)
            eventId = getActivity().getIntent().getExtras().getString(getString(R.string.event_id));
        // get bundle data from arguments
        if (getArguments() != null){
            // Both lists are rebuilt in the same order so that row positions correspond.
            List<Object> dataList = new ArrayList<>();
            data = new ArrayList<>();
            SponsorBanner sponsorBanner = AppConfiguration.getInstance().getActiveConfiguration().getSponsorBanner();
            if (sponsorBanner != null){
                dataList.add(sponsorBanner);
                // placeholder keeps group positions aligned with the banner row
                data.add(new TagsGroup("",""));
            }
            List<TagsGroup> groups = parseJson(getArguments().getString("tags_grouped_value"));
            data.addAll(groups);
            for (TagsGroup group : groups){
                dataList.add(group.getGroupName());
            }
            setAdapterData(dataList);
        }
        // handle onclick listener for list
        handleRecyclerViewItemClicked();
        // track mixpanel event
        tagsGroupedMixPanel();
    }

    /**
     * Pager adapters call this as pages change. The eventId check skips tracking until
     * onViewCreated has read a non-null id.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // track mixpanel event when visible
        if (isVisibleToUser && eventId != null){
            tagsGroupedMixPanel();
        }
    }

    /**
     * Every failure while building or sending the event is silently ignored.
     */
    private void tagsGroupedMixPanel(){
        // mix panel statistics
        try {
            MixpanelUtil mixpanelUtil = new MixpanelUtil(getActivity());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Event ID", eventId);
            jsonObject.put("Type", "Group Name");
            mixpanelUtil.trackEvent("Exhibitor Tags", jsonObject);

        } catch (Exception ignored) {}
    }

    /**
     * The row position indexes data directly, so a tap on the banner row maps to the empty
     * placeholder group.
     */
    private void handleRecyclerViewItemClicked(){
        tagsGroupRecyclerView.addOnItemTouchListener(new RecyclerViewTouchListener(getActivity(), tagsGroupRecyclerView, new RecyclerViewClickListener() {
            @Override
            public void onClick(View view, int position) {
                Intent subTagsIntent = new Intent(getActivity(), SubTagsActivity.class);
                // The activity is started with FLAG_ACTIVITY_NEW_TASK.
                subTagsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                subTagsIntent.putExtra("selected_group",(Serializable) data.get(position));
                subTagsIntent.putExtra(getString(R.string.event_id),eventId);
                startActivity(subTagsIntent);
            }
        }));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Each group's tags are kept as JSON array text. On malformed input the error is printed and
     * the groups parsed before the failing element are returned.
     */
    private List<TagsGroup> parseJson(String jsonString){
        List<TagsGroup> list = new ArrayList<>();
        try {
            JSONArray groupArray = new JSONArray(jsonString);
            for (int g = 0 ; g < groupArray.length() ; g++){
                list.add(new TagsGroup(groupArray.getJSONObject(g).getString("group_name"),groupArray.getJSONObject(g).getJSONArray("group_tags").toString()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Each call installs a new adapter and layout manager.
     */
    private void setAdapterData(List<Object> list){
        TagsGroupAdapter adapter = new TagsGroupAdapter(getActivity(),list);
        tagsGroupRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        tagsGroupRecyclerView.setAdapter(adapter);
    }

    private void initUI(View view){
        tagsGroupRecyclerView = (RecyclerView) view.findViewById(R.id.tags_group_recyclerview);
    }
}
