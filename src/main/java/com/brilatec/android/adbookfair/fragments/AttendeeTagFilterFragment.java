/*
 * Lets the user choose attendee tags to filter by and returns the choice to the calling activity.
 * It reads the previous selection ("selected_tags") and the event id from the host activity's
 * intent. Tags come from GetTagsService's cache, and each one whose name matches a previous
 * selection, ignoring case, is pre-selected before being added to the tag view. Tag taps edit
 * selectedTags in place. The apply button logs a filter event when any tag is chosen, returns the
 * list with RESULT_OK and finishes the activity.
 */
package com.brilatec.android.adbookfair.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.data.Tag;
import com.brilatec.android.adbookfair.data.TagGroupName;
import com.brilatec.android.adbookfair.retrofitservices.GetTagsService;
import com.brilatec.android.adbookfair.util.MixpanelUtil;
import com.brilatec.android.adbookfair.widget.AttendeeTagView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttendeeTagFilterFragment extends Fragment {

    public AttendeeTagView tagView;
    protected TextView applyLayout;
    List<Tag> tags;
    /**
     * Holds tag names, not Tag objects; the list is edited by the select listener and sent back
     * whole on apply.
     */
    ArrayList<String> selectedTags;
    public String eventId;
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_attendee_tag_filter, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        tagView = (AttendeeTagView) view.findViewById(R.id.tags);
        applyLayout = (TextView) view.findViewById(R.id.apply_textview);
        // May be null when the caller passed no selection; getNetworkingTags replaces null with an
        // empty list.
        selectedTags = getActivity().getIntent().getStringArrayListExtra("selected_tags");
        eventId = getActivity().getIntent().getStringExtra(getString(R.string.event_id));
        // Runs before the listeners are attached, so selectedTags is non-null by the time any tap
        // or apply can use it.
        getNetworkingTags();
        tagView.setOnTagSelectListener(new AttendeeTagView.OnTagSelectListener() {
            @Override
            public void onTagSelected(Tag tag, int position, boolean isSelected) {
                // Adds the name on select and removes it on deselect, keeping the list in step
                // with the tag view.
                if (isSelected) {
                    selectedTags.add(tag.getName());
                } else {
                    selectedTags.remove(tag.getName());
                }
            }
        });
        handleApplyLayoutClick();
    }

    private void getNetworkingTags() {
        GetTagsService getTagsService = new GetTagsService(getActivity(), eventId, TagGroupName.ATTENDEE.getValue());
        // Only the cached result is read here; when it is null or empty, no tags are added and the
        // view is not re-laid out.
        tags = getTagsService.getCachedResult();
        // selectedTags is created here when the caller passed none, so the select and apply
        // handlers always have a list to work with.
        if (selectedTags == null) {
            selectedTags = new ArrayList<>();
        }
        if (tags != null && tags.size() > 0) {
            for (Tag tag : tags) {
                // Pre-selection compares names ignoring case: a saved "investor" marks the tag
                // named "Investor" as selected.
                if (selectedTags != null && selectedTags.size() > 0) {
                    for (int i = 0; i < selectedTags.size(); i++) {
                        if (tag.getName().equalsIgnoreCase(selectedTags.get(i)))
                            tag.setSelected(true);
                    }
                } else {
                    selectedTags = new ArrayList<>();
                }
                tagView.add(tag);
            }
            // Redraws and remeasures once after all tags are added, instead of once per tag.
            tagView.invalidate();
            tagView.requestLayout();
        }
    }


    public void handleApplyLayoutClick() {
        applyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Analytics is sent only for a non-empty selection, and any error from it is
                // swallowed so apply still completes.
                if (selectedTags.size() > 0) {
                    JSONArray tagsArray = new JSONArray(selectedTags);
                    try {
                        MixpanelUtil mixpanelUtil = new MixpanelUtil(getActivity());
                        JSONObject props = new JSONObject();
                        props.put("Event ID", eventId);
                        props.put("Type", "Attendees");
                        props.put("Tags", tagsArray);
                        mixpanelUtil.trackEvent("Filter", props);
                    } catch (Exception e) {
                    }
                }
                // The result is returned even when the list is empty, under the same
                // "selected_tags" key the caller supplied.
                Intent intent = new Intent();
                intent.putStringArrayListExtra("selected_tags", selectedTags);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });

    }
}
