/*
 * Shows one row per recommended-agenda section, with the section's name as a heading and its tags
 * laid out in a TagView. A tag is drawn as selected when its id matches one of the selected tag
 * ids, ignoring case. The listener given to setOnTagSelectListener is passed to a row's TagView
 * only when that row is bound, so rows bound before the listener is set don't get it until they
 * are rebound. The divider under the last row is hidden.
 */
package com.brilatec.android.adbookfair.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.data.RecommendedAgendaSection;
import com.brilatec.android.adbookfair.data.Tag;
import com.brilatec.android.adbookfair.widget.TagView;

import java.util.ArrayList;
import java.util.List;

public class RecommendedAgendaTagsAdapter extends RecyclerView.Adapter<RecommendedAgendaTagsAdapter.ViewHolder> {

    private final LayoutInflater layoutInflater;
    private TagView.OnTagSelectListener onTagSelectListener;
    private List<RecommendedAgendaSection> recommendedAgendaSectionList;
    /**
     * May be null, in which case no tag is marked as selected.
     */
    private ArrayList<String> selectedTags;

    public RecommendedAgendaTagsAdapter(Context context, List<RecommendedAgendaSection> recommendedAgendaSectionList, ArrayList<String> selectedTags) {
        this.layoutInflater = LayoutInflater.from(context);
        this.recommendedAgendaSectionList = recommendedAgendaSectionList;
        this.selectedTags = selectedTags;
    }

    @Override
    public RecommendedAgendaTagsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = layoutInflater.inflate(R.layout.recommended_agenda_tags_item_list, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecommendedAgendaTagsAdapter.ViewHolder holder, int position) {
        RecommendedAgendaSection recommendedAgendaSection = recommendedAgendaSectionList.get(position);
        holder.tagTitleTextView.setText(recommendedAgendaSection.getName());
        List<Tag> tagList = recommendedAgendaSection.getValue();
        // A recycled row still holds the tags of the section it showed before.
        holder.tagsContainer.setmTags(new ArrayList<Tag>());
        // For each tag, the selected ids are scanned and the scan stops at the first match. The
        // flag is set on the Tag object in the section's own list, so it stays on that data after
        // binding, and this loop only ever sets it to true.
        for (int j = 0; j < tagList.size(); j++) {
            if (selectedTags != null) {
                for (int i = 0; i < selectedTags.size(); i++) {
                    if (tagList.get(j).getId().equalsIgnoreCase(selectedTags.get(i))) {
                        tagList.get(j).setSelected(true);
                        break;
                    }
                }
            }
            holder.tagsContainer.add(tagList.get(j));
            // The listener is set only when one exists, so a null listener leaves the TagView's
            // current listener in place. It is set again for each tag, but setting it once per row
            // would have the same effect.
            if (onTagSelectListener != null)
                holder.tagsContainer.setOnTagSelectListener(onTagSelectListener);
        }
        // The TagView's contents change after it was measured, so it has to be redrawn and
        // measured again for the new tags to show at the right size.
        holder.tagsContainer.invalidate();
        holder.tagsContainer.requestLayout();
        // With three sections, only position 2 hides its divider. The visibility is set in both
        // branches because a recycled row may come from either case.
        if (position == recommendedAgendaSectionList.size() - 1)
            holder.separator.setVisibility(View.GONE);
        else
            holder.separator.setVisibility(View.VISIBLE);

    }

    @Override
    public int getItemCount() {
        return recommendedAgendaSectionList.size();
    }

    public void setOnTagSelectListener(TagView.OnTagSelectListener onTagSelectListener) {
        this.onTagSelectListener = onTagSelectListener;
    }

    /**
     * Looks up the row's title, tag container and divider once per inflated row, so binding
     * doesn't search the view tree each time.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tagTitleTextView;
        private TagView tagsContainer;
        private View separator;

        public ViewHolder(View itemView) {
            super(itemView);
            tagTitleTextView = (TextView) itemView.findViewById(R.id.recommended_agenda_tags_item_list_title);
            tagsContainer = (TagView) itemView.findViewById(R.id.recommended_agenda_tags_item_list_container);
            separator = itemView.findViewById(R.id.view_separate_2);
        }
    }
}
