/*
 * Lets the user pick speaker tags to filter by and returns the choice to the calling activity. The
 * available tag names and any earlier selection both come from the host activity's intent extras,
 * and earlier selections are marked, matching case-insensitively, before the tags are added to the
 * tag view. Each toggle adds or removes a name in selectedTags. Apply returns that list as
 * selected_tags with RESULT_OK and finishes the activity, and the toolbar's navigation acts as
 * back.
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
import com.brilatec.android.adbookfair.widget.AttendeeTagView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SpeakersTagFilterFragment extends Fragment {

    public String eventId;
    public AttendeeTagView tagView;
    protected List<Tag> tags;
    protected TextView applyLayout;
    /**
     * Names of the selected tags, in the order they were turned on; this same list object is what
     * Apply returns.
     */
    protected ArrayList<String> selectedTags;
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_speakers_tag_filter, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        tagView = (AttendeeTagView) view.findViewById(R.id.tags);
        applyLayout = (TextView) view.findViewById(R.id.apply_textview);
        // When the caller passes no selection, an empty list is created, so it is never null
        // below.
        selectedTags = getActivity().getIntent().getStringArrayListExtra("selected_tags");
        if (selectedTags == null) {
            selectedTags = new ArrayList<>();
        }
        eventId = getActivity().getIntent().getStringExtra(getString(R.string.event_id));
        getSpeakersTags();
        tagView.setOnTagSelectListener(new AttendeeTagView.OnTagSelectListener() {
            @Override
            public void onTagSelected(Tag tag, int position, boolean selected) {
                // Removal deletes one entry that matches the name exactly, while the initial
                // marking matches case-insensitively.
                if (selected)
                    selectedTags.add(tag.getName());
                else
                    selectedTags.remove(tag.getName());
            }

        });
        handleApplyLayoutClick();
    }


    /**
     * Builds one Tag per name in the tags extra, keeping the extra's order; that extra has to be
     * present.
     */
    protected void getSpeakersTags() {
        tags = new ArrayList<>();
        ArrayList<String> arrayList = getActivity().getIntent().getStringArrayListExtra("tags");
        for (int i = 0; i < arrayList.size(); i++) {
            Tag tag = new Tag();
            tag.setName(arrayList.get(i));
            tags.add(tag);
        }

        if (tags != null) {
            if (tags.size() > 0) {

                for (Tag tag : tags) {
                    // mark tags that were already selected
                    if (selectedTags != null && selectedTags.size() > 0) {
                        for (int i = 0; i < selectedTags.size(); i++) {
                            if (tag.getName().equalsIgnoreCase(selectedTags.get(i))) {
                                tag.setSelected(true);
                            }
                        }
                    } else {
                        // Reached only when there is no earlier selection; the fresh empty list
                        // replaces the field, and the select listener and Apply read the field, so
                        // they use this list.
                        selectedTags = new ArrayList<>();
                    }
                    tagView.add(tag);
                }
                // Invalidate and relayout so the tag view draws the tags just added.
                tagView.invalidate();
                tagView.requestLayout();
            }
        }

    }

    public void handleApplyLayoutClick() {
        applyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedTags is never null here; an empty list is returned as it is, and the
                // caller reads it as "all tags".
                if (selectedTags.size() > 0) {
                    new JSONArray(selectedTags);
                }
                // A fresh result intent carries only the selected names.
                Intent intent = new Intent();
                intent.putStringArrayListExtra("selected_tags", selectedTags);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }

        });
    }


}
