/*
 * Feeds a ListView of notifications using two row layouts: announcements and meeting reminders use
 * the announce layout, and every other type uses the normal layout. getView reuses or inflates a
 * row, sets its read or unread background, fills the image, name and text according to the
 * notification type, wires click actions for some types, and writes the relative time. loadMore
 * fetches the next page of older notifications after the last one loaded, appends them to the same
 * list, and refreshes the view. Its flags allow only one request at a time and stop paging after a
 * successful empty page. The event and organization ids set on the adapter go into each request.
 */
package com.brilatec.android.adbookfair.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.MessagesActivity;
import com.brilatec.android.adbookfair.activities.UserEventCardActivity;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.data.NotificationFeed;
import com.brilatec.android.adbookfair.data.NotificationFeedType;
import com.brilatec.android.adbookfair.data.UserV2;
import com.brilatec.android.adbookfair.retrofitservices.GetNotificationsService;
import com.brilatec.android.adbookfair.util.DateUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class NotificationAdapter extends ArrayAdapter<NotificationFeed> {
    private LayoutInflater mInflater;
    private ArrayList<NotificationFeed> items;
    /**
     * The last holder used in getView. loadMore shows this holder's progress bar, so the bar that
     * appears belongs to whichever row was bound most recently.
     */
    ViewHolder holder;
    protected final Context context;

    Typeface font;
    Typeface newFont;
    /**
     * Set to false when a successful request returns no notifications; after that loadMore does
     * nothing.
     */
    private boolean more = true;
    /**
     * True from the start of a request until its callback runs, so a second request is not started
     * while one is in flight.
     */
    private boolean isRunning = false;
    /**
     * The progress bar now shown for paging; it is hidden before loadMore moves to another row's
     * bar and again when the request ends.
     */
    private ProgressBar loadingBar;
    ImageLoader imageLoader;
    protected int imageSize;
    DisplayImageOptions circleOptions;
    DisplayImageOptions roundesOptions;
    /**
     * Kept as a field because the callback reads the results back from it; loadMore builds a new
     * one for each request.
     */
    protected GetNotificationsService notificationService;

    private String eventId;
    private String organizationId;

    public NotificationAdapter(Context context, int textViewResourceId,
                               ArrayList<NotificationFeed> object) {
        super(context, textViewResourceId, object);
        items = object;
        this.context = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        font = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
        newFont = Typeface.createFromAsset(context.getAssets(), "Brilatec-Icons.ttf");

        Resources r = context.getResources();

        imageSize = r.getDimensionPixelSize(R.dimen.user_listing_image_size);
        imageLoader = ImageLoader.getInstance();

        // A corner radius of half the image size makes the avatars round.
        circleOptions = new DisplayImageOptions
                .Builder()
                .displayer(new RoundedBitmapDisplayer(imageSize / 2))
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .showImageOnLoading(R.drawable.default_profile)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        int padding_2 = r.getDimensionPixelSize(R.dimen.padding_2);
        roundesOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(padding_2))
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageOnLoading(R.drawable.rounded_background)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * The ListView passes a recycled convertView only for the same view type, so the layout found
     * on a reused row matches getItemViewType.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            // Type 0 inflates the normal layout. Type 1 inflates the announce layout and is the
            // only case that finds announcIcon, which only the announcement and meeting reminder
            // branches use, and those are exactly the type 1 rows.
            if(getItemViewType(position) == 0) {
                convertView = mInflater.inflate(R.layout.not_normal_item, null);
            } else {
                convertView = mInflater.inflate(R.layout.not_announce_item, null);
                holder.announcIcon = (TextView) convertView.findViewById(R.id.announce_icon);
                holder.announcIcon.setTypeface(newFont);
            }
            holder.userImage = (ImageView) convertView
                    .findViewById(R.id.user_pic);
            holder.userName = (TextView) convertView
                    .findViewById(R.id.user_name);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.feedTime = (TextView) convertView.findViewById(R.id.time);
            holder.bg = convertView.findViewById(R.id.notifications_bg);


            // The holder is stored on the row so later calls with this convertView skip the
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Looked up and tinted on every call, not only when inflating, so loadMore always finds a
        // bar on the most recent holder.
        holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
        if (Build.VERSION.SDK_INT >= 19) {
            holder.progressBar.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(0xFF000000, context.getResources().getColor(R.color.theme1)));
        } else {
            holder.progressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.theme1), PorterDuff.Mode.MULTIPLY);
        }

        final NotificationFeed feedItem = items.get(position);

        if (feedItem != null) {

            // Read notifications get a white background and unread ones get the unread colour;
            // this is set on every bind because rows are reused.
            if (feedItem.isRead()) {
                holder.bg.setBackgroundResource(R.color.white);
            } else {
                holder.bg.setBackgroundResource(R.color.unread_color);
            }

            // Each bind starts with no image click listener and, on normal rows, with the meeting
            // and message views hidden, so a recycled row does not keep them from its last item.
            holder.userImage.setOnClickListener(null);
            holder.userImage.setClickable(false);
            if (getItemViewType(position) == 0) {
                convertView.findViewById(R.id.status_icon).setVisibility(View.GONE);
                convertView.findViewById(R.id.message_btn).setVisibility(View.GONE);
                convertView.findViewById(R.id.message_icon).setVisibility(View.GONE);
            }

            // A notification with no type skips this block, so only its background and time are
            // set.
            if (feedItem.getType() != null) {
                // Announcements show the event logo with rounded corners, the event name and the
                // text, and make the announce icon visible.
                if (feedItem.getType().equals(NotificationFeedType.ANNOUNCEMENT)) {

                    imageLoader.displayImage(feedItem.getEvent().getLogo()
                            .getLarge(), holder.userImage, roundesOptions);

                    holder.userName.setText(feedItem.getEvent().getName());
                    holder.text.setText(feedItem.getText());
                    holder.announcIcon.setVisibility(View.VISIBLE);

                } else if (feedItem.getType().equals(NotificationFeedType.ATTENDEE_MEETING_REMINDER)) {

                    imageLoader.displayImage(feedItem.getEvent().getLogo()
                            .getLarge(), holder.userImage, roundesOptions);

                    holder.userName.setText(context.getString(R.string.meeting_reminder));
                    holder.text.setText(feedItem.getText());
                    holder.announcIcon.setVisibility(View.GONE);

                } else if (feedItem.getType().equals(NotificationFeedType.REMINDER)
                        || feedItem.getType().equals(NotificationFeedType.APPROVED)
                        || feedItem.getType().equals(NotificationFeedType.TICKET_PAID)
                        || feedItem.getType().equals(NotificationFeedType.POPULAR)
                        || feedItem.getType().equals(NotificationFeedType.CHECKIN)) {

                    imageLoader.displayImage(feedItem.getEvent().getLogo()
                            .getLarge(), holder.userImage, circleOptions);

                    holder.userName.setText(Html.fromHtml("<b>"+feedItem.getEvent().getName() + "</b>"));
                    if (feedItem.getType().equals(NotificationFeedType.POPULAR)) {
                        // POPULAR appends a bold networking prompt ending in a full stop; for
                        // display text "X" the HTML is "X<b>…networking text.</b>".
                        holder.text.setText(Html.fromHtml(feedItem.getType().getDisplay(context) +
                                "<b>"+context.getResources().getString(R.string.start_networking)+".</b>"));

                    } else {
                        holder.text.setText(feedItem.getType().getDisplay(context));
                    }
                } else if (feedItem.getType().equals(NotificationFeedType.POLL)){
                    imageLoader.displayImage(feedItem.getEvent().getLogo()
                            .getLarge(), holder.userImage, circleOptions);
                    holder.userName.setText(Html.fromHtml("<b>"+feedItem.getEvent().getName() +"</b>"));
                    // Polls show the type's display text, then ": ", then the notification text.
                    holder.text.setText(feedItem.getType().getDisplay(context) + ": " + feedItem.getText());

                } else if (feedItem.getType().equals(NotificationFeedType.ATTENDEE_MEETING_REQUEST)) {

                    // This row is filled only when both the meeting and the notifier are present.
                    // Otherwise only its text is shown.
                    if (feedItem.getPayload().getMeeting() != null && feedItem.getPayload().getNotifier() != null) {
                        holder.text.setText(feedItem.getText());

                        imageLoader.displayImage(feedItem.getPayload().getNotifier().getAvatar(), holder.userImage,
                                circleOptions);

                        holder.userName.setText(Html.fromHtml("<b>" + feedItem.getPayload().getNotifier().getName() + "</b>"));

                        // These views exist only on the normal layout, and a meeting request is
                        // always type 0.
                        holder.statusIcon = (TextView) convertView.findViewById(R.id.status_icon);
                        holder.statusIcon.setTypeface(newFont);
                        holder.messageBtn = (TextView) convertView.findViewById(R.id.message_btn);
                        holder.messageBtn.setTypeface(newFont);
                        String status = feedItem.getPayload().getMeeting().getStatus();

                        // Pending hides the icon and the message button. Accepted, rejected and
                        // canceled show both. Any other status leaves both hidden.
                        if (status.equalsIgnoreCase("accepted")) {
                            holder.statusIcon.setText(context.getString(R.string.ic_accepted));
                            holder.statusIcon.setBackgroundResource(R.drawable.meeting_border_accepted);
                            holder.statusIcon.setVisibility(View.VISIBLE);
                            holder.messageBtn.setVisibility(View.VISIBLE);
                        } else if (status.equalsIgnoreCase("pending")) {
                            holder.statusIcon.setText(context.getString(R.string.ic_pending));
                            holder.statusIcon.setBackgroundResource(R.drawable.meeting_border_pending);
                            holder.statusIcon.setVisibility(View.GONE);
                            holder.messageBtn.setVisibility(View.GONE);
                        } else if (status.equalsIgnoreCase("rejected") || status.equalsIgnoreCase("canceled")) {
                            holder.statusIcon.setText(context.getString(R.string.ic_declined));
                            holder.statusIcon.setBackgroundResource(R.drawable.meeting_border_declined);
                            holder.statusIcon.setVisibility(View.VISIBLE);
                            holder.messageBtn.setVisibility(View.VISIBLE);
                        }

                        // The message opens with the adapter's eventId and the notifier's id.
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context is
                        // not an Activity.
                        holder.messageBtn.setOnClickListener(v -> {
                            Intent i = new Intent(context, MessagesActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.putExtra(context.getString(R.string.event_id), eventId);
                            i.putExtra("userId", feedItem.getPayload().getNotifier().getId());
                            context.startActivity(i);
                        });

                    } else {
                        holder.text.setText(feedItem.getText());
                        holder.userName.setText("");
                        // Cancels any image load still pending from an earlier bind, so it cannot
                        // overwrite the default picture set next.
                        imageLoader.cancelDisplayTask(holder.userImage);
                        holder.userImage.setImageResource(R.drawable.default_profile);
                    }
                }
                else {
                    // Types handled here take their picture and name from the notification's user
                    // in the block below the chain, unless a branch sets them itself.
                    if (feedItem.getType().equals(NotificationFeedType.FOLLOW)) {
                        // FOLLOW sets only the text here; the picture and name come from the user
                        // block below.
                        holder.text.setText(feedItem.getType().getDisplay(context));
                    } else if (feedItem.getType().equals(NotificationFeedType.MENTION)
                            || feedItem.getType().equals(NotificationFeedType.COMMENT)
                            || feedItem.getType().equals(NotificationFeedType.REACTION)) {
                        holder.text.setText(feedItem.getText());
                        holder.userImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // Listeners are set only for these types and are cleared at the
                                // start of each bind.
                                openUserProfile(feedItem.getUser(), feedItem.getEvent().getId());
                            }
                        });
                    }
                    else if (feedItem.getType().equals(NotificationFeedType.SESSION)) {

                        imageLoader.displayImage(feedItem.getEvent().getLogo()
                                .getLarge(), holder.userImage, circleOptions);

                        holder.userName.setText(Html.fromHtml("<b>"+feedItem.getEvent().getName()+"</b>"));
                        // Session rows read "Reminder: <b>object name</b> display text", using the
                        // object's name and the type's display text.
                        holder.text.setText(Html.fromHtml(context.getResources().getString(R.string.reminder)+": <b>"+feedItem.getObject().getName()
                                + "</b> "+ feedItem.getType().getDisplay(context)));

                    } else if (feedItem.getType().equals(NotificationFeedType.MESSAGE)) {

                        // Messages show the sender's avatar and bold full name, and render the
                        // payload message as HTML.
                        imageLoader.displayImage(feedItem.getUser()
                                .getAvatar().getLarge(), holder.userImage, circleOptions);
                        holder.userName.setText(Html.fromHtml("<b>"+feedItem.getUser().getFull_name()+"</b>"));
                        holder.text.setText(Html.fromHtml(feedItem.getPayload()
                                .getMessage()));
                        holder.userImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                openUserProfile(feedItem.getUser(), feedItem.getEvent().getId());
                            }
                        });

                        // messageIcon is made visible here and hidden again at the start of each
                        // bind.
                        holder.messageIcon = (TextView) convertView.findViewById(R.id.message_icon);
                        holder.messageIcon.setTypeface(newFont);
                        holder.messageIcon.setVisibility(View.VISIBLE);
                    }

                    // Runs after every branch of this else, so for a SESSION with a user the
                    // user's avatar and name replace the event logo and name. MESSAGE keeps the
                    // avatar it already loaded, but its name is written again with two trailing
                    // spaces.
                    if (feedItem.getUser() != null && feedItem.getUser().getAvatar() != null) {
                        if(!feedItem.getType().equals(NotificationFeedType.MESSAGE))
                            imageLoader.displayImage(feedItem.getUser()
                                    .getAvatar().getLarge(), holder.userImage, circleOptions);
                        holder.userName.setText(Html.fromHtml("<b>"+feedItem.getUser().getFull_name()+"</b>  "));
                    }
                }
            }

            // Shown for every non-null notification, taken from its created_at value.
            holder.feedTime.setText(DateUtils
                    .getRelativeTimeSpanString(feedItem.getCreated_at()));

        }
        return convertView;
    }

    /**
     * Some views are found only when needed: announcIcon only on type 1 rows, and statusIcon,
     * messageBtn and messageIcon only when a matching notification is bound.
     */
    static class ViewHolder {
        ImageView userImage;
        TextView userName;
        TextView feedTime;
        TextView text;
        TextView statusIcon;
        TextView messageIcon;
        View bg;
        ProgressBar progressBar;
        TextView announcIcon;
        TextView messageBtn;
    }

    @Override
    public int getViewTypeCount() {
        // Must match getItemViewType, which returns only 0 and 1; the ListView keeps a separate
        // recycle pool for each type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // ANNOUNCEMENT and ATTENDEE_MEETING_REMINDER give 1, and every other type, or a null type,
        // gives 0.
        if (items.get(position).getType() != null && (items.get(position).getType().equals(NotificationFeedType.ANNOUNCEMENT)
        || items.get(position).getType().equals(NotificationFeedType.ATTENDEE_MEETING_REMINDER))) {
            return 1;
        }
        return 0;
    }

    /**
     * Passed into each loadMore request and also sent as the event id when opening a message
     * thread.
     */
    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    /**
     * Passed into each loadMore request.
     */
    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    /**
     * The cast for the transition requires the adapter to have been built with an Activity
     * context.
     */
    private void openUserProfile(UserV2 user, String eventId) {
        Intent intent = new Intent(context, UserEventCardActivity.class);
        intent.putExtra(context.getString(R.string.event_id), eventId);
        intent.putExtra(context.getString(R.string.user), user.getId());
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.open_next, R.anim.close_main);
    }

    /**
     * The spinner is moved to the latest bound row even when a request is already running; only
     * the start of a new request is guarded by isRunning.
     */
    public void loadMore() {
        if (more) {
            // Hides the bar from an earlier call first, so at most one paging spinner shows.
            if (loadingBar != null) loadingBar.setVisibility(View.GONE);
            loadingBar = holder.progressBar;
            loadingBar.setVisibility(View.VISIBLE);

            if (!isRunning) {
                isRunning = true;
                notificationService = new GetNotificationsService(context);
                notificationService.setEventId(eventId);
                notificationService.setOrganizationId(organizationId);
                // Asks for notifications older than the last one held. With an empty list no since
                // value is set, so the request starts from the service's default point.
                if (items.size() > 0)
                    notificationService.setSince(items.get(items.size() - 1).getCreated_at());
                notificationService.setDirection("past");

                notificationService
                        .setTaskCallbackListener(new TaskCallBack() {
                            @Override
                            public void TaskCallBack(boolean status) {
                                // Runs on success and failure alike. A failed request leaves more
                                // true, so a later loadMore tries again.
                                isRunning = false;
                                loadingBar.setVisibility(View.GONE);

                                if (status) {
                                    if (notificationService.getNotifications() != null
                                            && notificationService
                                            .getNotifications().size() > 0) {
                                        ArrayList<NotificationFeed> newItems = notificationService
                                                .getNotifications();
                                        // Appends to the list this adapter was built with, so the
                                        // new rows follow the existing ones after
                                        // notifyDataSetChanged.
                                        items.addAll(newItems);
                                        notifyDataSetChanged();
                                    } else {
                                        // Only a successful request with a null or empty result
                                        // ends paging.
                                        more = false;
                                    }
                                }
                            }
                        });
                notificationService.execute();
            }
        }
    }

}
