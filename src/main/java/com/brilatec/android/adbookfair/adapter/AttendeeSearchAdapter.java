/*
 * Backs a suggestion list whose contents come from a server-side attendee search for the typed
 * text, not from filtering local data. performFiltering reports STARTED to the optional listener
 * and starts an asynchronous search. The search callback reports STOPPED, then replaces or clears
 * the items list and redraws. getCount, getItem and getView all read that items list, which starts
 * empty whatever list the constructor receives. Rows show the attendee's name and round image,
 * plus title and company when present.
 */
package com.brilatec.android.adbookfair.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.data.AttendeeV2;
import com.brilatec.android.adbookfair.retrofitservices.SearchEventAttendeesServiceV2;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class AttendeeSearchAdapter extends ArrayAdapter<AttendeeV2> {

    private Context context;
    private String eventId;
    private ArrayList<AttendeeV2> items;
    private LayoutInflater mInflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions circleOptions;

    /**
     * Each search asks for page 1 with 20 results; searchPage is not changed anywhere in this
     * class.
     */
    private int perPage = 20, searchPage = 1;

    /**
     * Optional listener. Each call to it checks for null first, so leaving it unset is allowed.
     */
    private OnLoadingStatus onLoadingStatus;

    public AttendeeSearchAdapter(Context context, int textViewResourceId,
                                 ArrayList<AttendeeV2> items, String eventId) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.eventId = eventId;
        int width = context.getResources().getDimensionPixelSize(
                R.dimen.user_listing_image_size);
        imageLoader = ImageLoader.getInstance();

        circleOptions = new DisplayImageOptions.Builder().displayer(
                new RoundedBitmapDisplayer(width / 2)).cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageOnLoading(R.drawable.default_profile)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Starts empty; the list given to the superclass is not read by getCount or getItem here.
        this.items = new ArrayList<>();
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AttendeeV2 getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final ViewHolder holder;
        if (v == null) {
            v = mInflater.inflate(R.layout.attendee_mention_list_item, null);
            holder = new ViewHolder();
            holder.userName = (TextView) v.findViewById(R.id.user_name);
            holder.userImage = (ImageView) v.findViewById(R.id.userimage);
            holder.title = (TextView) v.findViewById(R.id.title);
            holder.company = (TextView) v.findViewById(R.id.company);
            v.setTag(holder);
        } else
            holder = (ViewHolder) v.getTag();

        final AttendeeV2 attendee = items.get(position);

        // Invalid attendees leave the recycled row as it was.
        if (attendee.isValid()) {
            holder.userName.setText(attendee.getFull_name());

            this.imageLoader.displayImage(attendee.getLogoUrl(),
                    holder.userImage, circleOptions);

            if (UtilFunctions.stringIsNotEmpty(attendee.getTitle())) {
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(attendee.getTitle());
            } else {
                holder.title.setVisibility(View.GONE);
            }

            if (UtilFunctions.stringIsNotEmpty(attendee.getCompany())) {
                holder.company.setVisibility(View.VISIBLE);
                holder.company.setText(attendee.getCompany());
            } else {
                holder.company.setVisibility(View.GONE);
            }
        }

        return v;
    }

    /**
     * A new Filter is built on each call. It shares items and the listener with the adapter.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Redraws when the results hold at least one item, and invalidates otherwise,
                // including when results are null.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint starts no search and returns results with a count of 0.
                if (constraint != null) {
                    if (onLoadingStatus != null) {
                        onLoadingStatus.onLoadingStatus(LoadingStatus.STARTED);
                    }

                    // Searches the constraint text for page searchPage of perPage results, for
                    // example page 1 of 20.
                    final SearchEventAttendeesServiceV2 searchService = new SearchEventAttendeesServiceV2(
                            context, eventId, searchPage, perPage, constraint
                            .toString());
                    searchService
                            .setTaskCallbackListener(new TaskCallBack() {
                                @Override
                                public void TaskCallBack(boolean result) {
                                    // STOPPED is reported whether or not the search succeeds, and
                                    // on failure the old items are cleared.
                                    if (onLoadingStatus != null) {
                                        onLoadingStatus
                                                .onLoadingStatus(LoadingStatus.STOPPED);
                                    }
                                    if (result) {
                                        items.clear();
                                        // The old list is emptied and then replaced by the
                                        // service's result list, which getCount and getItem read
                                        // from then on.
                                        items = searchService
                                                .getAttendeesResult();
                                        filterResults.values = items;
                                        filterResults.count = items.size();
                                        notifyDataSetChanged();
                                    } else {
                                        items.clear();
                                        notifyDataSetChanged();
                                    }
                                }
                            });

                    searchService.execute();
                }
                // Returns right after the search starts, so the values and count the callback sets
                // reach this object only when the search completes.
                return filterResults;
            }
        };
    }

    private class ViewHolder {
        TextView userName, title, company;

        ImageView userImage;
    }

    public void setOnLoadingStatus(OnLoadingStatus onLoadingStatus) {
        this.onLoadingStatus = onLoadingStatus;
    }

    /**
     * Lets a caller show progress around each search: STARTED before the request, and STOPPED when
     * its callback runs.
     */
    public interface OnLoadingStatus {
        public void onLoadingStatus(LoadingStatus status);
    }

    public enum LoadingStatus {
        STARTED, STOPPED
    }
}
