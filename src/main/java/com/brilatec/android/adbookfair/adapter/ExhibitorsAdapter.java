/*
 * Shows an event's exhibitors in a list and loads more pages from the server as the user reaches
 * the end. getView binds each row from the shared items list. When it binds the last row and at
 * least perpage rows exist, it starts a GetEventExhibitorsService request for the next page, and
 * the request's callback appends the results to items and refreshes the list. Two paging tracks
 * are kept: page/more for the plain listing and searchPage/searchMore for keyword search, picked
 * by whether keyword is non-empty. isRunning allows one request at a time, and the tag, country
 * and promoted values set through the setters are copied onto each request.
 */
package com.brilatec.android.adbookfair.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.ExhibitorDetailsActivity;
import com.brilatec.android.adbookfair.activities.VenueWebViewActivity;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.data.Exhibitor;
import com.brilatec.android.adbookfair.retrofitservices.GetEventExhibitorsService;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class ExhibitorsAdapter extends ArrayAdapter<Exhibitor> {

    protected String eventId;
    protected Context context;
    protected ImageLoader imageLoader;
    protected DisplayImageOptions roundesOptions;
    protected LayoutInflater mInflater;
    protected int page = 1; //current page
    protected int perpage = 8; // minimum item count before loading more

    /**
     * Page counter for keyword search; it is advanced before each search request and stepped back
     * on failure.
     */
    protected int  searchPage = 1;
    /**
     * Set when a page request starts and cleared in its callback; while it is true, binding the
     * last row again starts no second request.
     */
    protected boolean isRunning = false;
    /**
     * Cleared when a plain-listing request returns no exhibitors, which stops all further plain
     * paging.
     */
    protected boolean more = true;
    /**
     * Cleared when a keyword search request returns no exhibitors, which stops further search
     * paging until setKeyword resets it.
     */
    protected boolean searchMore = true;
    protected String keyword;
    protected String tag;
    protected String country;
    protected int width;
    /**
     * Backing list that getView reads and getCount counts; loaded pages are appended to it in
     * place.
     */
    protected ArrayList<Exhibitor> items;
    protected String eventHashTag;
    /**
     * When true, each request asks for promoted exhibitors and also sends the exhibitor sort order
     * from the active configuration.
     */
    protected boolean isPromoted;

    public void setPromoted(boolean promoted) {
        isPromoted = promoted;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
        // every caller pairs this with a fresh first page, so keyword paging restarts at page 2
        this.searchPage = 1;
        this.searchMore = true;
    }

    /**
     * Keeps the list given to ArrayAdapter as items, and builds image options that round logo
     * corners by padding_6 and show the default exhibitor icon while loading and on failure.
     */
    public ExhibitorsAdapter(Context context, int resource, ArrayList<Exhibitor> items, String eventId, String eventHashTag) {
        super(context, resource, items);
        this.eventId=eventId;
        this.eventHashTag = eventHashTag;
        this.context=context;
        Resources r = context.getResources();
        width=r.getDimensionPixelSize(R.dimen.padding_70);
        imageLoader = ImageLoader.getInstance();
        roundesOptions = new DisplayImageOptions.Builder()

                .displayer(new RoundedBitmapDisplayer(r.getDimensionPixelSize(R.dimen.padding_6)))
                .cacheInMemory(true)
                .cacheOnDisc(true).showImageOnLoading(R.drawable.ic_profile_exhibitor)
                .showImageOnFail(R.drawable.ic_profile_exhibitor)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        this.items=items;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public @NonNull View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Each row is inflated once and its child views are cached in a ViewHolder tag, so
        // recycled rows skip the lookups.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.exhibitor_list_item, null);

            holder = new ViewHolder();
            holder.userName = (TextView) convertView.findViewById(R.id.user_name);
            holder.userImage = (ImageView) convertView.findViewById(R.id.user_image);
            holder.booth = (TextView) convertView.findViewById(R.id.booth);
            holder.headline = (TextView) convertView.findViewById(R.id.headline);
            holder.navigate = (Button) convertView.findViewById(R.id.navigate);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
            // On API 19 and up the spinner is tinted with a LightingColorFilter that multiplies by
            // black and adds the theme colour, giving a solid theme colour; older versions
            // multiply the theme colour in with PorterDuff instead.
            if (Build.VERSION.SDK_INT >=19) {
                holder.progressBar.getIndeterminateDrawable()
                        .setColorFilter(new LightingColorFilter(Color.BLACK, context.getResources().getColor(R.color.theme1)));
            } else {
                holder.progressBar.getIndeterminateDrawable()
                        .setColorFilter(context.getResources().getColor(R.color.theme1), PorterDuff.Mode.MULTIPLY);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Exhibitor e = items.get(position);


        // An empty name is written as blank text so a recycled row does not keep the previous
        // exhibitor's name.
        if (UtilFunctions.stringIsNotEmpty(e.getName())) {
            holder.userName.setText(e.getName());

        } else {
            holder.userName.setText("");
        }

        imageLoader.displayImage( e.getLogoUrl(), holder.userImage, roundesOptions);

        // The booth number is shown in the headline view through setData.
        setData(holder, e.getBoothNumber());

        // The map button appears only when the exhibitor has a map id, and it opens the venue map
        // with that id.
        if (UtilFunctions.stringIsNotEmpty(e.getTMap())) {

            holder.navigate.setVisibility(View.VISIBLE);
            holder.navigate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigate(e.getTMap());
                }
            });
        } else {
            holder.navigate.setVisibility(View.GONE);
        }


        // Tapping a row opens the exhibitor details, passing the event id, the exhibitor id and
        // the event hash tag.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ExhibitorDetailsActivity.class);
                intent.putExtra(context.getString(R.string.event_id), eventId);
                intent.putExtra("exhibitor-id", e.getId());
                intent.putExtra("hash_tag", eventHashTag);
                context.startActivity(intent);
            }
        });

        // Paging starts only from the last row and only once the list has at least perpage (8)
        // items, so a shorter first page loads nothing more; for example, with 8 items, binding
        // position 7 may start a load.
        if (position == getCount() - 1 && getCount() >= perpage) {
            // Only the active mode's flag (searchMore with a keyword, more without) keeps paging on.
            if (UtilFunctions.stringIsNotEmpty(keyword) ? searchMore : more) {
                holder.progressBar.setVisibility(View.VISIBLE);
                if (!isRunning) {
                    isRunning = true;

                    GetEventExhibitorsService service;

                    if (UtilFunctions.stringIsNotEmpty(keyword)) {
                         // The counter is incremented before the request is built. With a keyword
                         // the search request is used; otherwise the plain listing request is used
                         // with its next page number.
                         service = new GetEventExhibitorsService(context, eventId, ++searchPage,keyword);
                    } else {
                         service = new GetEventExhibitorsService(context, eventId, ++page, 20);
                    }

                    if (UserSession.isCacheEnabled(context)) {
                        service.setAddToCache(true);
                    }

                    if (UtilFunctions.stringIsNotEmpty(tag)) {
                        service.setTag(tag);
                    }

                    if (UtilFunctions.stringIsNotEmpty(country)) {
                        service.setCountry(country);
                    }

                    service.setPromoted(isPromoted);

                    if (isPromoted) {
                        service.setSortBy(AppConfiguration.getInstance()
                                .getActiveConfiguration().getFeatures()
                                .getSort().getExhibitors());
                    }

                    final ViewHolder finalHolder = holder;
                    final GetEventExhibitorsService finalService = service;
                    // searching records the mode at request time, so the failure branch steps back
                    // the same counter that was advanced even if the keyword changes before the
                    // callback runs.
                    final boolean searching = UtilFunctions.stringIsNotEmpty(keyword);
                    service.setTaskCallbackListener(new TaskCallBack() {
                        @Override
                        public void TaskCallBack(boolean isSuccessfull) {
                            finalHolder.progressBar.setVisibility(View.GONE);
                            isRunning = false;
                            if (isSuccessfull) {
                                ArrayList<Exhibitor> result =
                                        finalService.getExhibtorsResult();

                                // Results are appended to the list the adapter shows, and
                                // notifyDataSetChanged runs only when the page was not empty.
                                items.addAll(result);

                                if (result.size()>0) {
                                    notifyDataSetChanged();
                                } else {
                                    // An empty page ends paging for the mode chosen by the keyword
                                    // as it stands when the callback runs.
                                    if (UtilFunctions.stringIsEmpty(keyword)) {
                                        more = false;
                                    } else {
                                        searchMore = false;
                                    }
                                }
                            } else if (searching) {
                                // On failure the advanced counter is stepped back so the next
                                // attempt asks for the same page; the search counter never goes
                                // below 1.
                                searchPage = Math.max(1, searchPage - 1);
                            } else {
                                page--;
                            }
                        }
                    });

                    service.execute();


                }
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }
        } else {
            holder.progressBar.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return items.size();
    }


    /**
     * Replaces the list that getView and getCount read; it does not call notifyDataSetChanged, so
     * callers refresh the view themselves.
     */
    public void setItems(ArrayList<Exhibitor> items) {
        this.items = items;

    }



    /**
     * Opens the venue map screen, passing the map id as the id extra.
     */
    protected void navigate(String mapID) {
        Intent intent= new Intent(context, VenueWebViewActivity.class);
        intent.putExtra("id",mapID);
        context.startActivity(intent);
    }

    /**
     * Writes the given text into the headline view, or blank text when it is empty so recycled
     * rows are cleared; getView passes the booth number here.
     */
    protected void setData(final ViewHolder holder, String jobTitle) {
        if (UtilFunctions.stringIsNotEmpty(jobTitle)) {
            holder.headline.setText(jobTitle);

        } else {
            holder.headline.setText("");
        }

    }


    /**
     * Holds a row's child views, cached as the row's tag, so recycled rows need no findViewById
     * calls.
     */
    protected static class ViewHolder {
        TextView userName;
        TextView headline;
        TextView booth;
        ProgressBar progressBar;

        Button navigate;
        ImageView userImage;
    }

}
