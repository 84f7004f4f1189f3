/*
 * Shows event attendees one per row and loads further pages when the last row is drawn. getView
 * binds each attendee's name, round image, title and company. For other attendees it shows a
 * message button when networking is enabled, and a tap on the row opens the meeting scheduler or
 * the attendee card. Drawing the last position starts one of three paged fetches, chosen from the
 * current state: keyword search, tag search or the plain listing. Each page is appended to the
 * shared items list and the list is redrawn. The isRunning flag keeps this adapter to one fetch at
 * a time, and setKeyword and setSearchByTags reset their counters before the next fetch.
 */
package com.brilatec.android.adbookfair.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.MessagesActivity;
import com.brilatec.android.adbookfair.activities.UserEventCardActivity;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.attendeemeetings.createmeeting.ScheduleMeetingActivity;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.data.AttendeeV2;
import com.brilatec.android.adbookfair.fragments.AttendeesListFragment;
import com.brilatec.android.adbookfair.retrofitservices.GetEventAttendeesServiceV2;
import com.brilatec.android.adbookfair.retrofitservices.SearchEventAttendeesServiceV2;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class AttendeeAdapter extends ArrayAdapter<AttendeeV2> {
    /**
     * When true, the message button is hidden and a row tap opens the meeting scheduler. The flag
     * is also passed to removeLoggedInUserIfFromQuickActions for every fetched page.
     */
    private final boolean isFromQuickActions;
    Context context;
    String eventId;
    /**
     * Pixel size of the row image. Half of it is the corner radius of the round image, so 80 px
     * gives a radius of 40.
     */
    int width;
    ImageLoader imageLoader;
    DisplayImageOptions circleOptions;
    /**
     * Icon font loaded once in the constructor and applied to the message button of each newly
     * inflated row.
     */
    Typeface newFont;
    private LayoutInflater mInflater;
    /**
     * The same list object is handed to the superclass, and fetched pages are appended to it in
     * place until setItems swaps in another list.
     */
    private ArrayList<AttendeeV2> items;
    /**
     * A non-empty keyword takes priority over tags when the next fetch is chosen.
     */
    private String keyword;
    private ArrayList<String> tags;
    /**
     * Each page counter holds the last page loaded and is pre-incremented before a fetch, so the
     * first fetch after a reset asks for page 2.
     */
    private int searchPage = 1;
    private int page = 1;
    private int tagsSearchPage = 1;
    /**
     * more is cleared only by the plain listing, and searchMore only by the keyword and tag
     * fetches. Keyword and tag paging continue only while searchMore is true, and the plain
     * listing only while more is true.
     */
    private boolean more = true;
    /**
     * Keyword and tag paging share this flag, so an empty page from either one stops both until
     * the next reset.
     */
    private boolean searchMore = true;
    /**
     * Set just after a fetch starts and cleared in each callback. It keeps repeated draws of the
     * last row from starting overlapping requests.
     */
    private boolean isRunning = false;

    public AttendeeAdapter(Context context, int resourceId,
                           ArrayList<AttendeeV2> Items, String eventId, boolean isFromQuickActions) {
        super(context, resourceId, Items);
        this.context = context;
        this.eventId = eventId;
        width = context.getResources().getDimensionPixelSize(
                R.dimen.attendees_listing_image_size);
        imageLoader = ImageLoader.getInstance();

        // Images are cached in memory and on disc and show the default profile picture while
        // loading. They are stretched to the view size and decoded as RGB_565, which uses two
        // bytes per pixel.
        circleOptions = new DisplayImageOptions.Builder().displayer(
                new RoundedBitmapDisplayer(width / 2)).cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageOnLoading(R.drawable.default_profile)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        this.items = Items;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        newFont = Typeface.createFromAsset(context.getAssets(),
                "Brilatec-Icons.ttf");
        this.isFromQuickActions = isFromQuickActions;
    }

    /**
     * Sends the next keyword fetch back to page 2. searchMore is reset here, so each new search
     * pages until its own results run out.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        this.searchPage = 1;
        this.searchMore = true;
    }

    /**
     * Works like setKeyword but for tags, so the next tag fetch asks for page 2. A non-empty
     * keyword still wins, so tags only page while the keyword is empty.
     */
    public void setSearchByTags(ArrayList<String> tags) {
        this.tags = tags;
        this.tagsSearchPage = 1;
        this.searchMore = true;
    }

    /**
     * Replaces the list that getCount, getView and page appends use. Page counters and flags are
     * left unchanged, and nothing is redrawn here.
     */
    public void setItems(ArrayList<AttendeeV2> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // Reads this adapter's own list, so the count follows setItems and appended pages.
        return items.size();
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final ViewHolder holder;
        // A row is inflated only when no recycled view is given. The holder is stored as the
        // view's tag, so recycled rows skip the view lookups.
        if (v == null) {
            v = mInflater.inflate(R.layout.attendee_list_row, null);
            holder = new ViewHolder();
            holder.userName = (TextView) v.findViewById(R.id.user_name);
            holder.userImage = (ImageView) v.findViewById(R.id.userimage);
            holder.title = (TextView) v.findViewById(R.id.title);
            holder.company = (TextView) v.findViewById(R.id.company);
            holder.mobile = (TextView) v.findViewById(R.id.mobile);
            holder.msg = (TextView) v.findViewById(R.id.msg);

            // A second icon font is read from assets for each newly inflated row and used on the
            // mobile icon.
            Typeface tff = Typeface.createFromAsset(context.getAssets(),
                    "fontawesome-webfont.ttf");

            holder.mobile.setTypeface(tff);
            holder.msg.setTypeface(newFont);

            holder.progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);

            // On API 19 and up the spinner gets a LightingColorFilter that multiplies by black and
            // adds the theme color, so it draws in the theme color. Older versions multiply by the
            // theme color with PorterDuff instead.
            if (Build.VERSION.SDK_INT >= 19) {
                holder.progressBar.getIndeterminateDrawable().setColorFilter( new LightingColorFilter(0xFF000000, context.getResources().getColor(R.color.theme1)));
            } else {
                holder.progressBar
                        .getIndeterminateDrawable()
                        .setColorFilter(context.getResources().getColor(R.color.theme1), android.graphics.PorterDuff.Mode.MULTIPLY);
            }

            v.setTag(holder);
        } else
            holder = (ViewHolder) v.getTag();

        final AttendeeV2 attendee = items.get(position);

        // When isValid is false, the row keeps whatever the recycled view last showed and no fetch
        // is started.
        if (attendee.isValid()) {
            // The message button is offered only for attendees other than the logged-in user, and
            // only when networking is enabled in the active configuration.
            if (!(((BrilatecApplication) context.getApplicationContext()).isLoggedInUser(attendee.getUser_id()))
                    && AppConfiguration.getInstance().getActiveConfiguration().getFeatures().getEnabled().isNetworking()) {
                if (isFromQuickActions)
                    holder.msg.setVisibility(View.GONE);
                else
                    holder.msg.setVisibility(View.VISIBLE);
                holder.msg.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Attendees whose is_allowing_messaging is false get a toast instead of
                        // the messages screen.
                        if (!attendee.is_allowing_messaging())
                            Toast.makeText(context, context.getString(R.string.private_messaging_disabled), Toast.LENGTH_LONG).show();
                        else {
                            Intent intent = new Intent(context, MessagesActivity.class);
                            // The new-task flag lets the activity start from a context that is not
                            // an activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra(context.getString(R.string.event_id), eventId);
                            intent.putExtra("userId", attendee.getUser_id());
                            intent.putExtra("attendee_id", attendee.getAttendee_id());
                            context.startActivity(intent);
                        }
                    }
                });

            } else
                holder.msg.setVisibility(View.GONE);


            if (UserSession.isCacheEnabled(context)) {
                holder.mobile.setVisibility(View.GONE);
            }
            holder.userName.setText(attendee.getFull_name());

            this.imageLoader.displayImage(attendee.getLogoUrl(),
                    holder.userImage, circleOptions);

            // Title and company rows are collapsed when empty, so recycled rows never show a
            // previous attendee's text.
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

            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // In quick-actions mode a tap always caches the attendee and opens the
                    // scheduler. Otherwise the attendee card opens, and the attendee is cached
                    // only while a keyword is set.
                    if (isFromQuickActions) {
                        cacheAttendee(attendee);
                        Intent intent = new Intent(context, ScheduleMeetingActivity.class);
                        intent.putExtra(context.getString(R.string.event_id), eventId);
                        intent.putExtra(context.getString(R.string.user), items.get(position).getUser_id());
                        intent.putExtra(context.getString(R.string.attendee_id), items.get(position).getAttendee_id());
                        context.startActivity(intent);
                    } else {
                        if (UtilFunctions.stringIsNotEmpty(keyword))
                            cacheAttendee(attendee);
                        Intent intent = new Intent(context,
                                UserEventCardActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AttendeeV2 attendee = items.get(position);
                        intent.putExtra(context.getString(R.string.user),
                                attendee.getUser_id());
                        intent.putExtra("attendee_id", attendee.getAttendee_id());
                        intent.putExtra(context.getString(R.string.event_id), eventId);
                        context.startActivity(intent);
                    }
                }
            });

            // Drawing the last row triggers the next page. Searching means a non-empty keyword or
            // at least one tag, and that choice decides whether searchMore or more allows loading.
            // Example: with keyword "ann", searchMore true and no fetch running, page searchPage+1
            // with 20 results is requested.
            if (position == getCount() - 1) {
                boolean searching = UtilFunctions.stringIsNotEmpty(keyword) || (tags != null && tags.size() > 0);
                if (searching ? searchMore : more) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    if (isRunning == false) {
                        if (UtilFunctions.stringIsNotEmpty(keyword)) {
                            // After setKeyword, searchPage is 1, so this first request asks for
                            // page 2 with 20 per page.
                            final SearchEventAttendeesServiceV2 searchService = new SearchEventAttendeesServiceV2(context, eventId, ++searchPage, 20, keyword);
                            searchService.setTaskCallbackListener(new TaskCallBack() {
                                @Override
                                public void TaskCallBack(boolean result) {
                                    holder.progressBar.setVisibility(View.GONE);
                                    isRunning = false;
                                    if (result) {
                                        // Each callback clears isRunning even when the request
                                        // fails. A failed page is retried, because its counter is
                                        // moved back.
                                        ArrayList<AttendeeV2> attendees = AttendeesListFragment.removeLoggedInUserIfFromQuickActions(isFromQuickActions, searchService.getAttendeesResult());

                                        // A null or empty page, possibly empty only after the
                                        // logged-in user was removed, stops keyword paging.
                                        if (attendees != null && attendees.size() > 0) {
                                            items.addAll(attendees);
                                            notifyDataSetChanged();
                                        } else
                                            searchMore = false;
                                    } else
                                        searchPage--;
                                }
                            });
                            searchService.execute();
                            isRunning = true;
                        } else if (tags != null && tags.size() > 0) {
                            // Tag search asks for the next tag page filtered by network tags and
                            // has the service add the results to the cache.
                            final GetEventAttendeesServiceV2 getEventAttendeesServiceV2 = new GetEventAttendeesServiceV2(context, eventId, ++tagsSearchPage, tags);
                            getEventAttendeesServiceV2.setFilterByNetworkTags(true);
                            getEventAttendeesServiceV2.setAddToCache(true);
                            getEventAttendeesServiceV2.setTaskCallbackListener(new TaskCallBack() {
                                @Override
                                public void TaskCallBack(boolean result) {
                                    holder.progressBar.setVisibility(View.GONE);
                                    isRunning = false;
                                    if (result) {
                                        ArrayList<AttendeeV2> attendees = AttendeesListFragment.removeLoggedInUserIfFromQuickActions(isFromQuickActions, getEventAttendeesServiceV2.getAttendeesResult());

                                        if (attendees != null && attendees.size() > 0) {
                                            items.addAll(attendees);
                                            notifyDataSetChanged();
                                        } else
                                            searchMore = false;
                                    } else
                                        tagsSearchPage--;
                                }
                            });
                            getEventAttendeesServiceV2.execute();
                            isRunning = true;
                        } else {
                            // The plain listing passes only the event and the next page number.
                            final GetEventAttendeesServiceV2 getAttendeesService = new GetEventAttendeesServiceV2(context, eventId, ++page);
                            getAttendeesService
                                    .setTaskCallbackListener(new TaskCallBack() {
                                        @Override
                                        public void TaskCallBack(boolean result) {
                                            holder.progressBar.setVisibility(View.GONE);
                                            isRunning = false;
                                            if (result) {
                                                ArrayList<AttendeeV2> attendees = AttendeesListFragment.removeLoggedInUserIfFromQuickActions(isFromQuickActions, getAttendeesService.getAttendeesResult());
                                                // A null or empty page clears more, which stops
                                                // plain paging for the life of this adapter.
                                                if (attendees != null && attendees.size() > 0) {
                                                    items.addAll(attendees);
                                                    notifyDataSetChanged();
                                                } else
                                                    more = false;
                                            } else
                                                page--;
                                        }
                                    });
                            getAttendeesService.execute();

                            isRunning = true;
                        }

                    }
                } else
                    holder.progressBar.setVisibility(View.GONE);
            } else {
                // Rows other than the last always hide the spinner, because a recycled last row
                // may still show it.
                holder.progressBar.setVisibility(View.GONE);
            }
        }

        return v;
    }

    /**
     * Finds the stored copy of the attendee by id in the app's Realm and marks it as searched for
     * this event within one transaction. If no copy is stored, the transaction commits with no
     * change. It then queries all attendees marked searched for this event into a local list.
     */
    private void cacheAttendee(AttendeeV2 attendee) {
        BrilatecApplication app = (BrilatecApplication) context
                .getApplicationContext();
        Realm db = app.getRealmInstance();
        AttendeeV2 att = db.where(AttendeeV2.class)
                .equalTo("id", attendee.getId())
                .findFirst();
        db.beginTransaction();
        if (att != null) {
            att.setSearched(true);
            att.setEventId(eventId);
            db.copyToRealmOrUpdate(att);
        }
        db.commitTransaction();

        RealmResults<AttendeeV2> res = db
                .where(AttendeeV2.class)
                .equalTo("isSearched", true)
                .equalTo("eventId", eventId)
                .findAll();
        ArrayList<AttendeeV2> searchedAttendees = new ArrayList<>();
        if (res.size() > 0)
            searchedAttendees.addAll(res);

    }

    /**
     * Holds one row's views so getView can rebind a recycled row without findViewById.
     */
    class ViewHolder {
        TextView userName, title, mobile, msg, company;

        ImageView userImage;
        ProgressBar progressBar;

    }
}
