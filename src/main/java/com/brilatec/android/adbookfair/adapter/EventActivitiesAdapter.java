/*
 * Binds an event's feed of posts, polls and announcements into list rows, choosing one of three
 * row layouts per item type and caching each row's child views in a ViewHolder stored on the row's
 * tag. getView fills a row and wires its taps to the image, details, session, attendee-card,
 * reaction and overflow-menu screens. When the last row is drawn, getView asks the feed service
 * for older posts and appends them to the items list. Reactions go from a popup picker through a
 * guest check and a server call, after which buildReactionView edits the post's reaction list in
 * place and redraws it. The items list is the same object the ArrayAdapter parent holds, so
 * appended pages, removals and reaction edits all act on one set of data.
 */
package com.brilatec.android.adbookfair.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.PostImageActivity;
import com.brilatec.android.adbookfair.activities.SessionDetailsTabActivity;
import com.brilatec.android.adbookfair.activities.TimelineAnnouncementDetails;
import com.brilatec.android.adbookfair.activities.TimelinePollActivity;
import com.brilatec.android.adbookfair.activities.TimelinePostDetails;
import com.brilatec.android.adbookfair.activities.UserEventCardActivity;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.data.FeedDirection;
import com.brilatec.android.adbookfair.data.FeedPost;
import com.brilatec.android.adbookfair.data.FeedReaction;
import com.brilatec.android.adbookfair.data.PollOption;
import com.brilatec.android.adbookfair.data.PostTypeV2;
import com.brilatec.android.adbookfair.data.PostableType;
import com.brilatec.android.adbookfair.data.UserV2;
import com.brilatec.android.adbookfair.retrofitservices.DeleteFeedService;
import com.brilatec.android.adbookfair.retrofitservices.GetFeedService;
import com.brilatec.android.adbookfair.retrofitservices.ReactOnPostService;
import com.brilatec.android.adbookfair.userstatus.Guest;
import com.brilatec.android.adbookfair.userstatus.GuestActionsType;
import com.brilatec.android.adbookfair.userstatus.GuestManager;
import com.brilatec.android.adbookfair.userstatus.UserStatus;
import com.brilatec.android.adbookfair.util.DateUtils;
import com.brilatec.android.adbookfair.util.MixpanelUtil;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several methods cast the context to Activity, for result launches and the guest login dialog, so
 * the adapter must be created with an Activity as its context.
 */
public class EventActivitiesAdapter extends ArrayAdapter<FeedPost> {
    /**
     * Stays true until a page request succeeds with no posts; after that the last row stops
     * showing its spinner and no further pages are requested.
     */
    private boolean more = true;
    /**
     * When true, the type label under the name is not filled for session or check-in posts; it is
     * read during binding.
     */
    private boolean isHideType;
    /**
     * Stops a second older-posts request from starting while one is in flight, since getView for
     * the last row can run many times while scrolling; the callback clears it whether the request
     * succeeded or not.
     */
    private boolean isRunning = false;
    private String eventId;
    /**
     * Shown as the avatar of announcement rows and passed as the image extra when an
     * announcement's details open.
     */
    private String eventLogo;
    private Context context;
    /**
     * The same list handed to the ArrayAdapter constructor, so appended pages, removals and
     * in-place reaction edits are all seen by getCount and getView.
     */
    private ArrayList<FeedPost> items;
    private Resources res;
    private LayoutInflater inflater;
    private Typeface newFont;
    /**
     * Avatar size in pixels; half of it is the corner radius for circle avatars, so an 80 px size
     * gives a 40 px radius and a full circle.
     */
    private int width;
    private ImageLoader imageLoader;
    /**
     * Used for author avatars in post and poll rows.
     */
    private DisplayImageOptions circleOptions;
    /**
     * Used for the event logo on announcement rows.
     */
    private DisplayImageOptions roundedOptions;
    /**
     * Used for the first attached image of a post or poll.
     */
    private DisplayImageOptions Options;
    /**
     * Forwarded to each older-posts request and read only when a request is created, so a change
     * takes effect from the next page.
     */
    private boolean imageOnly;
    /**
     * Feed scope, passed with type to the feed service each time more posts are fetched.
     */
    private String postableType, postableId;
    private ArrayList<String> type;
    /**
     * Forwarded to the feed service with each page request; stays null unless setUserId was
     * called.
     */
    String userId;
    /**
     * Row and avatar taps leave this false, so only the reply controls open details with the reply
     * flag set.
     */
    private boolean isReplyClicked;


    /**
     * Builds the three image display settings once so every row reuses them, and loads the icon
     * font used by icon text views in each newly inflated row.
     */
    public EventActivitiesAdapter(Context context, ArrayList<FeedPost> items, String eventId, String logo, String postableType, String postableId, ArrayList<String> type) {
        super(context, 0, items);
        res = context.getResources();
        width = res.getDimensionPixelSize(R.dimen.user_listing_image_size);

        this.context = context;
        this.eventId = eventId;
        this.eventLogo = logo;
        this.postableId = postableId;
        this.postableType = postableType;
        this.type = type;
        this.items = items;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        newFont = Typeface.createFromAsset(context.getAssets(), "Brilatec-Icons.ttf");
        imageLoader = ImageLoader.getInstance();
        // Circle avatars come from a rounded displayer whose corner radius is half the avatar
        // size. EXACTLY_STRETCHED scales the bitmap to the view size, and RGB_565 stores two bytes
        // per pixel instead of four, with no alpha.
        circleOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(width / 2))
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageOnLoading(R.drawable.default_profile)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // The event logo gets a small corner radius taken from padding_2 rather than a full
        // circle.
        roundedOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(res.getDimensionPixelSize(R.dimen.padding_2)))
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageOnLoading(R.drawable.rounded_background)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Post images get no rounding and no forced stretching, only caching and the loading
        // placeholder.
        Options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageOnLoading(R.drawable.rounded_background)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Returns the view's bounds in screen coordinates, or null when the view is null or
     * getLocationOnScreen throws NullPointerException. Example: a 100 by 50 view whose top-left
     * corner is at 40,300 on screen gives left 40, top 300, right 140, bottom 350.
     */
    public static Rect locateView(View v) {
        int[] loc_int = new int[2];
        if (v == null) return null;
        try {
            v.getLocationOnScreen(loc_int);
        } catch (NullPointerException npe) {
            return null;
        }
        Rect location = new Rect();
        location.left = loc_int[0];
        location.top = loc_int[1];
        location.right = location.left + v.getWidth();
        location.bottom = location.top + v.getHeight();
        return location;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setImageOnly(boolean imageOnly) {
        this.imageOnly = imageOnly;
    }

    /**
     * Fills a row in three stages: inflate and cache views for a new row by type, bind data and
     * tap handlers when the post has an author, then handle paging if this is the last row. A
     * recycled convertView is only handed back for rows of the same view type, so its holder
     * already matches the layout.
     */
    @NonNull
    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        // item stays null only when the list is empty, and binding below is then skipped.
        FeedPost item = null;
        if (getCount() > 0)
            item = items.get(position);

        int viewType = getItemViewType(position);
        final FeedPost feedItem = item;
        ViewHolder holder;
        // Only new rows look up their child views; each layout has its own set, so holder fields
        // that a layout lacks stay null.
        if (convertView == null) {
            holder = new ViewHolder();
            // Type 0 is a plain post, with text, reactions, comment count and reply controls.
            if (viewType == 0) {
                convertView = inflater.inflate(
                        R.layout.feed_list_post_item, null);
                holder.reactionParent = (HorizontalScrollView) convertView.findViewById(R.id.reactions_parent);
                holder.titleCompany = (TextView) convertView.findViewById(R.id.title_company);
                holder.feedText = (TextView) convertView.findViewById(R.id.post_text);
                holder.addReaction = (TextView) convertView.findViewById(R.id.reactions_add);
                holder.addReactionText = (TextView) convertView.findViewById(R.id.reactions_add_text);
                holder.reactionContainer = (RecyclerView) convertView.findViewById(R.id.reactions_container);
                holder.commentsCounter = (TextView) convertView.findViewById(R.id.comments_counter);
                holder.commentsIcon = (TextView) convertView.findViewById(R.id.comments_icon);
                holder.replyCounter = (TextView) convertView.findViewById(R.id.reply_counter);
                holder.footer1 = convertView.findViewById(R.id.feed_list_item_footer1);
                holder.footer2 = convertView.findViewById(R.id.feed_list_item_footer2);
                holder.replyIcon = (TextView) convertView.findViewById(R.id.reply_icon);
                holder.replyText = (TextView) convertView.findViewById(R.id.reply_text);
                holder.addReaction.setTypeface(newFont);
                holder.replyIcon.setTypeface(newFont);
                holder.commentsIcon.setTypeface(newFont);
            } else if (viewType == 1) {
                convertView = inflater.inflate(
                        R.layout.feed_list_poll_item, null);
                holder.titleCompany = (TextView) convertView.findViewById(R.id.title_company);
                holder.pollOptions = (LinearLayout) convertView.findViewById(R.id.options);
                holder.questionText = (TextView) convertView.findViewById(R.id.questionText);
                holder.totalVotesContainer = (RelativeLayout) convertView.findViewById(R.id.total_container);
                holder.viewAll = (TextView) convertView.findViewById(R.id.view_all);
                holder.totalVotes = (TextView) convertView.findViewById(R.id.total_votes);
                holder.addReactionText = (TextView) convertView.findViewById(R.id.reactions_add_text);
                holder.addReaction = (TextView) convertView.findViewById(R.id.reactions_add);
                holder.reactionParent = (HorizontalScrollView) convertView.findViewById(R.id.reactions_parent);
                holder.reactionContainer = (RecyclerView) convertView.findViewById(R.id.reactions_container);
                holder.commentsCounter = (TextView) convertView.findViewById(R.id.comments_counter);
                holder.commentsIcon = (TextView) convertView.findViewById(R.id.comments_icon);
                holder.replyCounter = (TextView) convertView.findViewById(R.id.reply_counter);
                holder.footer1 = convertView.findViewById(R.id.feed_list_item_footer1);
                holder.footer2 = convertView.findViewById(R.id.feed_list_item_footer2);
                holder.replyIcon = (TextView) convertView.findViewById(R.id.reply_icon);
                holder.replyText = (TextView) convertView.findViewById(R.id.reply_text);
                holder.addReaction.setTypeface(newFont);
                holder.replyIcon.setTypeface(newFont);
                holder.commentsIcon.setTypeface(newFont);
            } else if (viewType == 2) {
                convertView = inflater.inflate(
                        R.layout.feed_list_announcement_item, null);
                holder.feedText = (TextView) convertView.findViewById(R.id.post_text);
            }
            // Views common to all three layouts; saving the holder on the row lets recycled rows
            // skip findViewById.
            if (convertView != null) {
                holder.parent = (RelativeLayout) convertView.findViewById(R.id.feed_item_parent);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
                // Tints the spinner with the theme colour, using a lighting filter on API 19 and
                // above and a multiply filter below.
                if (Build.VERSION.SDK_INT >= 19)
                    holder.progressBar.getIndeterminateDrawable().setColorFilter(
                            new LightingColorFilter(Color.BLACK, context.getResources().getColor(R.color.theme1)));
                else
                    holder.progressBar.getIndeterminateDrawable().setColorFilter(
                            context.getResources().getColor(R.color.theme1), PorterDuff.Mode.MULTIPLY);
                holder.postPollImage = (ImageView) convertView.findViewById(R.id.post_poll_image);
                holder.userImage = (ImageView) convertView.findViewById(R.id.user_image);
                holder.displayName = (TextView) convertView.findViewById(R.id.display_name);
                holder.feedTime = (TextView) convertView.findViewById(R.id.time);
                holder.more = (TextView) convertView.findViewById(R.id.more);
                holder.type = (TextView) convertView.findViewById(R.id.type);
                holder.more.setTypeface(newFont);
                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rows whose post has no author get no data or listeners bound, so a recycled row keeps
        // what it last showed.
        if (feedItem != null) {
            final UserV2 author = feedItem.getAuthor();
            // feedType picks the branch below and is matched against the PostTypeV2 values
            // ignoring case.
            String feedType = feedItem.getType();
            if (author != null) {
                holder.feedTime.setText(DateUtils.getRelativeTimeSpanString(feedItem.getCreated_at()));

                // Only the first image is shown and opened; a post with none hides the image view
                // so a recycled row loses its old picture.
                if (feedItem.getImages().size() > 0) {
                    holder.postPollImage.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(feedItem.getImages().get(0).getLarge(), holder.postPollImage, Options);
                    holder.postPollImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Passes the post's author, time, counts and reactions along with the
                            // image so the image screen can show them with it.
                            Intent intent = new Intent(context, PostImageActivity.class);
                            intent.putExtra(context.getString(R.string.post_id), feedItem.getId());
                            intent.putExtra("image", feedItem.getImages().get(0).getLarge());
                            intent.putExtra(context.getString(R.string.user_name), feedItem.getAuthor().getName());
                            intent.putExtra("user_image", feedItem.getAuthor().getAvatar().getLarge());
                            intent.putExtra("post_type", feedItem.getType());
                            intent.putExtra("post_time", feedItem.getCreated_at());
                            intent.putExtra("title", feedItem.getAuthor().getTitle());
                            intent.putExtra("company", feedItem.getAuthor().getCompany());
                            intent.putExtra("comments_count", feedItem.getTotal_comments());
                            intent.putExtra("reaction-list", feedItem.getReactions());
                            intent.putExtra("from_listing", true);
                            intent.putExtra("from_listing", true);
                            intent.putExtra("feed_type", feedType);
                            intent.putExtra(context.getString(R.string.event_id), eventId);
                            context.startActivity(intent);
                        }
                    });
                } else {
                    holder.postPollImage.setVisibility(View.GONE);
                }
                // The overflow menu offers share, report and, for the post's author, delete.
                holder.more.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMorePopup(v, feedItem);
                    }
                });
                // A tap anywhere else on the row opens the details screen without the reply flag.
                holder.parent.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startFeedDetailsActivity(feedItem);
                    }
                });

                // Poll rows are handled first because they carry options and votes instead of post
                // text.
                if (feedType.equalsIgnoreCase(PostTypeV2.POLL.getValue())) {
                    holder.displayName.setText(author.getName());
                    // Copied to a final local so the click listener can reach this row's reaction
                    // container.
                    final ViewHolder holderRef = holder;
                    holder.addReaction.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showAddReactionPopup(v, position, holderRef.reactionContainer);
                        }
                    });
                    holder.titleCompany.setVisibility(View.VISIBLE);
                    // Shows "title at company" when both are set, either one alone when only one
                    // is set, and hides the line when both are empty; for example title Editor
                    // with no company shows just Editor.
                    if (UtilFunctions.stringIsNotEmpty(author.getTitle()) && UtilFunctions.stringIsNotEmpty(author.getCompany())) {
                        holder.titleCompany.setText(author.getTitle() + " at " + author.getCompany());
                    } else if (UtilFunctions.stringIsNotEmpty(author.getTitle()) && UtilFunctions.stringIsEmpty(author.getCompany())) {
                        holder.titleCompany.setText(author.getTitle());
                    } else if (UtilFunctions.stringIsEmpty(author.getTitle()) && UtilFunctions.stringIsNotEmpty(author.getCompany())) {
                        holder.titleCompany.setText(author.getCompany());
                    } else {
                        holder.titleCompany.setVisibility(View.GONE);
                    }
                    imageLoader.displayImage(author.getAvatar().getLarge(), holder.userImage, circleOptions);
                    // Zero comments hides the icon, the counter and both footers; exactly one uses
                    // the singular label and more use the plural, so 3 shows the number followed
                    // by the plural word.
                    if (item.getTotal_comments() > 0) {
                        holder.commentsIcon.setVisibility(View.VISIBLE);
                        holder.commentsCounter.setVisibility(View.VISIBLE);
                        holder.footer1.setVisibility(View.VISIBLE);
                        holder.footer2.setVisibility(View.VISIBLE);
                        if (item.getTotal_comments() == 1) {
                            holder.commentsCounter.setText(String.valueOf(item.getTotal_comments()) + " " + context.getString(R.string.comment));
                        } else {
                            holder.commentsCounter.setText(String.valueOf(item.getTotal_comments()) + " " + context.getString(R.string.comments));
                        }
                    } else {
                        holder.commentsIcon.setVisibility(View.GONE);
                        holder.commentsCounter.setVisibility(View.GONE);
                        holder.footer1.setVisibility(View.GONE);
                        holder.footer2.setVisibility(View.GONE);
                    }
                    // A vote total of 1 reads with the singular word, 5 with the plural, and 0
                    // hides the container.
                    if (feedItem.getHitsCount() == 1) {
                        holder.totalVotesContainer.setVisibility(View.VISIBLE);
                        holder.totalVotes.setText(feedItem.getHitsCount() + " " + context.getString(R.string.vote));
                    } else if (feedItem.getHitsCount() > 1) {
                        holder.totalVotesContainer.setVisibility(View.VISIBLE);
                        holder.totalVotes.setText(feedItem.getHitsCount() + " " + context.getString(R.string.votes));
                    } else {
                        holder.totalVotesContainer.setVisibility(View.GONE);
                    }
                    // A recycled poll row still holds the previous poll's option views, so they
                    // are cleared before new ones are added.
                    holder.pollOptions.removeAllViews();
                    if (feedItem.getOptions() != null) {
                        ArrayList<PollOption> pollOptions = new ArrayList<>(feedItem.getOptions());
                        // Draws at most four options: with 6 options the loop runs for indexes 0
                        // to 3 and view all is shown below, while with 3 options all three are
                        // drawn and view all is hidden.
                        for (int i = 0; pollOptions.size() > 4 ? i < 4 : i < pollOptions.size(); i++) {
                            PollOption option = pollOptions.get(i);
                            View optionView = inflater.inflate(R.layout.poll_option_layout, null);
                            TextView hitsTextView = (TextView) optionView.findViewById(R.id.option_hits);
                            hitsTextView.setText(option.getPercentage() + "%");

                            TextView nameTextView = (TextView) optionView.findViewById(R.id.option_name);
                            nameTextView.setText(option.getName());

                            View optionResultView = optionView.findViewById(R.id.poll_result_bar);
                            if (option.getPercentage() > 0) {
                                // The bar's width comes from its layout weight with zero base
                                // width, so 37 percent gives weight 0.37 of the row; a zero
                                // percent option keeps the bar's inflated layout parameters.
                                float weightSum = (float) option.getPercentage() / 100;
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, weightSum);
                                optionResultView.setLayoutParams(params);
                            }
                            TextView icon = (TextView) optionView.findViewById(R.id.option_icon);
                            // The option the user chose gets the success glyph tinted with the
                            // theme colour; other options get empty text.
                            if (option.isChosen()) {
                                icon.setTypeface(newFont);
                                icon.setText(res.getString(R.string.ic_bookmark_success));
                                icon.setTextColor(res.getColor(R.color.theme1));
                            } else {
                                icon.setTypeface(newFont);
                                icon.setText("");
                            }
                            holder.pollOptions.addView(optionView);
                        }
                        if (pollOptions.size() > 4) {
                            holder.viewAll.setVisibility(View.VISIBLE);
                        } else {
                            holder.viewAll.setVisibility(View.GONE);
                        }
                    }
                    // An empty list is passed when there are no reactions so a recycled row's
                    // container is replaced and shows nothing stale; the empty emoji string means
                    // no new reaction is applied.
                    if (item.getReactions() != null && item.getReactions().size() > 0) {
                        holder.addReactionText.setVisibility(View.GONE);
                        buildReactionView(position, holder.reactionContainer, "", item.getReactions());
                    } else {
                        holder.addReactionText.setVisibility(View.VISIBLE);
                        buildReactionView(position, holder.reactionContainer, "", new ArrayList<FeedReaction>());
                    }
                    if (UtilFunctions.stringIsNotEmpty(feedItem.getQuestion())) {
                        holder.questionText.setVisibility(View.VISIBLE);
                        holder.questionText.setText(feedItem.getQuestion());
                    } else {
                        holder.questionText.setVisibility(View.GONE);
                    }
                } else {
                    // Announcements show the source name and the event logo instead of an author
                    // avatar and have no reaction or comment controls to bind.
                    if (feedType.equalsIgnoreCase(PostTypeV2.ANNOUNCEMENT.getValue())) {
                        holder.displayName.setText(feedItem.getPostable_name());
                        imageLoader.displayImage(eventLogo, holder.userImage, roundedOptions);
                    } else {
                        final ViewHolder holderRef = holder;
                        // Plain posts get the same reaction, comment count and title handling as
                        // polls.
                        holder.addReaction.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showAddReactionPopup(v, position, holderRef.reactionContainer);
                            }
                        });
                        if (item.getTotal_comments() > 0) {
                            holder.commentsIcon.setVisibility(View.VISIBLE);
                            holder.commentsCounter.setVisibility(View.VISIBLE);
                            holder.footer1.setVisibility(View.VISIBLE);
                            holder.footer2.setVisibility(View.VISIBLE);
                            if (item.getTotal_comments() == 1) {
                                holder.commentsCounter.setText(String.valueOf(item.getTotal_comments()) + " " + context.getString(R.string.comment));
                            } else {
                                holder.commentsCounter.setText(String.valueOf(item.getTotal_comments()) + " " + context.getString(R.string.comments));
                            }
                        } else {
                            holder.commentsIcon.setVisibility(View.GONE);
                            holder.commentsCounter.setVisibility(View.GONE);
                            holder.footer1.setVisibility(View.GONE);
                            holder.footer2.setVisibility(View.GONE);
                        }
                        holder.titleCompany.setVisibility(View.VISIBLE);
                        if (UtilFunctions.stringIsNotEmpty(author.getTitle()) && UtilFunctions.stringIsNotEmpty(author.getCompany())) {
                            holder.titleCompany.setText(author.getTitle() + " at " + author.getCompany());
                        } else if (UtilFunctions.stringIsNotEmpty(author.getTitle()) && UtilFunctions.stringIsEmpty(author.getCompany())) {
                            holder.titleCompany.setText(author.getTitle());
                        } else if (UtilFunctions.stringIsEmpty(author.getTitle()) && UtilFunctions.stringIsNotEmpty(author.getCompany())) {
                            holder.titleCompany.setText(author.getCompany());
                        } else {
                            holder.titleCompany.setVisibility(View.GONE);
                        }
                        imageLoader.displayImage(author.getAvatar().getLarge(), holder.userImage, circleOptions);

                        // Session posts read as the author's name followed by the
                        // commented-on-session phrase; the session name becomes a link to its
                        // details only when the type label exists and labels are not hidden.
                        if (feedItem.getPostable_type().equalsIgnoreCase(PostableType.SESSION.getValue())) {
                            if (holder.type != null && !isHideType) {
                                holder.displayName.setText(Html.fromHtml("<b>" + author.getName() + "</b> " +
                                        context.getString(R.string.commented_on_session)));
                                holder.type.setVisibility(View.VISIBLE);
                                holder.type.setText(feedItem.getPostable_name());
                                holder.type.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Passes the session id, session name and event id to the
                                        // session details screen.
                                        Intent intent = new Intent(context, SessionDetailsTabActivity.class);
                                        intent.putExtra(context.getString(R.string.const_session), feedItem.getPostable_id());
                                        intent.putExtra(context.getString(R.string.session_name), feedItem.getPostable_name());
                                        intent.putExtra(context.getString(R.string.event_id), eventId);
                                        context.startActivity(intent);
                                    }
                                });
                            }else{
                                holder.displayName.setText(Html.fromHtml("<b>" + author.getName() + "</b> " +
                                        context.getString(R.string.commented_on_session)));
                            }
                        } else {
                            // Non-session posts show only the bold name; the type label is hidden
                            // and given an empty listener so a row recycled from a session post no
                            // longer opens a session.
                            holder.displayName.setText(Html.fromHtml("<b>" + author.getName() + "</b> "));
                            holder.type.setVisibility(View.GONE);
                            holder.type.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                        }
                        if (item.getReactions() != null && item.getReactions().size() > 0) {
                            holder.addReactionText.setVisibility(View.GONE);
                            buildReactionView(position, holder.reactionContainer, "", item.getReactions());
                        } else {
                            holder.addReactionText.setVisibility(View.VISIBLE);
                            buildReactionView(position, holder.reactionContainer, "", new ArrayList<FeedReaction>());
                        }
                    }
                    // Check-ins always show text: the stock checked-in phrase when the body is
                    // empty, otherwise the body itself, with the checked-in phrase moved to the
                    // type label unless labels are hidden.
                    if (feedType.equalsIgnoreCase(PostTypeV2.CHECKIN.getValue())) {
                        holder.feedText.setVisibility(View.VISIBLE);
                        if (UtilFunctions.stringIsEmpty(feedItem.getBody())) {
                            holder.feedText.setText(context.getResources().getString(R.string.checked_in));
                        } else {
                            holder.feedText.setText(feedItem.getBody());
                            if (!isHideType) {
                                holder.type.setText(context.getResources().getString(R.string.checked_in));
                                holder.type.setVisibility(View.VISIBLE);
                            }
                        }

                    } else {
                        // Announcements and other post types show the body only when it is not
                        // empty.
                        if (UtilFunctions.stringIsNotEmpty(feedItem.getBody())) {
                            holder.feedText.setText(feedItem.getBody());
                            holder.feedText.setVisibility(View.VISIBLE);
                        } else {
                            holder.feedText.setVisibility(View.GONE);
                        }
                    }
                }
                // Announcement rows lack the reply controls, so these listeners are set only on
                // post and poll rows.
                if (viewType != 2) {
                    holder.userImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Guests cannot open attendee cards; the author is read from items at
                            // tap time using the captured position.
                            if (!UserStatus.getInstance(context).isGuest())
                                openAttendeeCard(items.get(position).getAuthor().getId());
                        }
                    });
                    holder.displayName.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!UserStatus.getInstance(context).isGuest())
                                openAttendeeCard(items.get(position).getAuthor().getId());
                        }
                    });
                    holder.replyIcon.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Raises the reply flag so startFeedDetailsActivity sends it along to
                            // the details screen.
                            isReplyClicked = true;
                            startFeedDetailsActivity(feedItem);
                        }
                    });
                    holder.replyText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isReplyClicked = true;
                            startFeedDetailsActivity(feedItem);
                        }
                    });
                }
            }
        }

        // Drawing the last row while more is true shows its spinner and, if no request is running,
        // asks for posts older than the last item.
        if (position == getCount() - 1) {
            if (more) {
                holder.progressBar.setVisibility(View.VISIBLE);
                if (!isRunning) {
                    isRunning = true;
                    // The last item's creation timestamp is the cursor and PAST is the direction,
                    // so each page continues where the list currently ends.
                    final GetFeedService timeLineService = new GetFeedService(context, postableType, postableId, type, items.get(position).getCreated_at_timestamp(), FeedDirection.PAST.getValue());
                    timeLineService.setImageOnly(imageOnly);
                    timeLineService.setUserId(userId);
                    final ViewHolder holderRef = holder;
                    timeLineService.setTaskCallbackListener(new TaskCallBack() {
                        @Override
                        public void TaskCallBack(boolean outcome) {
                            // Cleared first so that a failed request is retried the next time the
                            // last row is drawn.
                            isRunning = false;
                            holderRef.progressBar.setVisibility(View.GONE);
                            if (outcome) {
                                ArrayList<FeedPost> tempArray = timeLineService.getPosts();
                                // New posts are appended to the shared list and the list redraws;
                                // a null or empty page means the feed is exhausted and paging
                                // stops for this adapter.
                                if (tempArray != null && tempArray.size() > 0) {
                                    items.addAll(tempArray);
                                    notifyDataSetChanged();
                                } else {
                                    more = false;
                                }

                            }
                        }
                    });
                    timeLineService.execute();


                }
            }
        } else {
            // Every other row hides its spinner, because a recycled row may have been the last row
            // before.
            holder.progressBar.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Opens the author's attendee card for this event, passing the user id and the event id.
     */
    private void openAttendeeCard(String id) {
        Intent intent = new Intent(context, UserEventCardActivity.class);
        intent.putExtra(context.getString(R.string.user), id);
        intent.putExtra(context.getString(R.string.event_id), eventId);
        context.startActivity(intent);
    }

    /**
     * Chooses the details screen by post type, poll, announcement or anything else, and passes the
     * post's fields so that screen has them on arrival. The screen is started for a result with
     * request code 3509, so the hosting Activity receives its result under that code.
     */
    private void startFeedDetailsActivity(FeedPost post) {
        Intent intent;
        if (post.getType().equalsIgnoreCase(PostTypeV2.POLL.getValue())) {
            intent = new Intent(context, TimelinePollActivity.class);
        } else if (post.getType().equalsIgnoreCase(PostTypeV2.ANNOUNCEMENT.getValue())) {
            intent = new Intent(context, TimelineAnnouncementDetails.class);
            // Announcements carry the event logo as their image since they have no author avatar
            // in the row.
            intent.putExtra("image", eventLogo);
        } else {
            intent = new Intent(context, TimelinePostDetails.class);
        }
        intent.putExtra(res.getString(R.string.event_id), eventId);
        intent.putExtra(res.getString(R.string.event_name), post.getPostable_name());
        // isReplyClicked is an adapter field that is set by the reply taps and is reset here
        // after use, so it applies only to this launch.
        intent.putExtra("isReplyClicked", isReplyClicked);
        isReplyClicked = false;
        intent.putExtra(context.getString(R.string.user_name), post.getAuthor().getName());
        intent.putExtra("user_image", post.getAuthor().getAvatar().getLarge());
        intent.putExtra("post_type", post.getType());
        intent.putExtra("post_time", post.getCreated_at());
        intent.putExtra("title", post.getAuthor().getTitle());
        intent.putExtra("company", post.getAuthor().getCompany());
        intent.putExtra("comments_count", post.getTotal_comments());
        intent.putExtra("reaction-list", post.getReactions());
        intent.putExtra("post_txt", post.getBody());
        intent.putExtra("poll_ques", post.getQuestion());
        intent.putExtra("poll_hits", post.getHitsCount());
        intent.putExtra("poll_options", post.getOptions());
        intent.putExtra(res.getString(R.string.post_id), post.getId());

        ((Activity) context).startActivityForResult(intent, 3509);
    }

    /**
     * Applies one reaction toggle to the list in place and then redraws the container. An empty
     * reactionUnicode skips the toggle and only sorts and displays, which is how getView calls it;
     * updateReactionService passes the picked emoji after the server accepts it. Because reactions
     * is the post's own list, the edits persist in items.
     */
    private void buildReactionView(int position, RecyclerView reactionContainer, String reactionUnicode, ArrayList<FeedReaction> reactions) {
        boolean added = false;
        if (UtilFunctions.stringIsNotEmpty(reactionUnicode)) {
            /* if user already reacted earlier */
            for (int i = 0; i < reactions.size(); i++) {
                if (reactions.get(i).getReaction_unicode().equalsIgnoreCase(reactionUnicode)) {
                    added = true;
                    if (reactions.get(i).is_chosen()) {
                        if (reactions.get(i).getReaction_count() > 1) {
                            reactions.get(i).setIs_chosen(false);
                            reactions.get(i).setReaction_count(reactions.get(i).getReaction_count() - 1);
                        } else {
                            reactions.remove(i);
                        }
                    } else {
                        // Picking a different existing emoji adds one to it; with A at 3 chosen
                        // and B at 2, picking B gives B 3 chosen, then the loop below leaves A at
                        // 2 unchosen.
                        reactions.get(i).setIs_chosen(true);
                        reactions.get(i).setReaction_count(reactions.get(i).getReaction_count() + 1);
                        // Only one reaction per user is kept. Another chosen entry that held only
                        // the user's vote is removed. A chosen entry with more votes is
                        // decremented and unchosen.
                        for (int j = 0; j < reactions.size(); j++) {
                            if (j != i && reactions.get(j).is_chosen()) {
                                if (reactions.get(j).getReaction_count() > 1) {
                                    reactions.get(j).setReaction_count(reactions.get(j).getReaction_count() - 1);
                                    reactions.get(j).setIs_chosen(false);
                                } else {
                                    reactions.remove(j);
                                }
                            }
                        }
                    }
                    // Only the first entry matching the emoji is handled.
                    break;
                }
            }
            // For an emoji nobody has used yet, the user's earlier chosen reaction is withdrawn
            // the same way, then a new entry with count 1 marked as chosen is appended.
            if (!added) {
                for (int j = 0; j < reactions.size(); j++) {
                    if (reactions.get(j).is_chosen()) {
                        if (reactions.get(j).getReaction_count() > 1) {
                            reactions.get(j).setReaction_count(reactions.get(j).getReaction_count() - 1);
                            reactions.get(j).setIs_chosen(false);
                        } else {
                            reactions.remove(j);
                        }
                    }
                }
                reactions.add(new FeedReaction(reactionUnicode, 1, true));
            }
        }
        // Orders by count, highest first, so counts 1, 4, 2 become 4, 2, 1; Collections.sort is
        // stable, so equal counts keep their order.
        Collections.sort(reactions, new Comparator<FeedReaction>() {
            @Override
            public int compare(FeedReaction lhs, FeedReaction rhs) {
                return Integer.valueOf(rhs.getReaction_count()).compareTo(lhs.getReaction_count());
            }
        });

        ReactionsPagerAdapter reactionsPagerAdapter;
        // At most five reactions are shown and the rest are summed into a remaining count; counts
        // 9, 7, 5, 3, 2, 2, 1 show the first five and a remaining count of 3.
        if (reactions.size() > 5) {
            // subList returns a view backed by reactions, not a copy.
            List<FeedReaction> temp = reactions.subList(0, 5);
            // The pager adapter also gets the post id and the post's full reaction list alongside
            // the displayed slice.
            reactionsPagerAdapter = new ReactionsPagerAdapter(context, temp, items.get(position).getId(), items.get(position).getReactions(), eventId);
            int total = 0;
            for (int i = 5; i < reactions.size(); i++) {
                total = total + reactions.get(i).getReaction_count();
            }
            reactionsPagerAdapter.setRemainingCount(total);
        } else {
            reactionsPagerAdapter = new ReactionsPagerAdapter(context, reactions, items.get(position).getId(), items.get(position).getReactions(), eventId);
        }
        // A new horizontal layout manager and adapter replace whatever a recycled row's container
        // held.
        reactionContainer.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        reactionContainer.setAdapter(reactionsPagerAdapter);
    }

    /**
     * Records the reaction in analytics, then sends it to the server; only a successful reply
     * updates the local list through buildReactionView, so a failed request leaves the row
     * unchanged.
     */
    private void updateReactionService(final int feedPostPosition, final String reactionUnicode, final RecyclerView reactionContainer) {

        // Analytics is best effort: any exception is printed and the reaction request still goes
        // out.
        try {
            MixpanelUtil mixpanelUtil = new MixpanelUtil(context);
            JSONObject mpObj = new JSONObject();
            mpObj.put("Event ID", eventId);
            mpObj.put("Post ID", items.get(feedPostPosition).getId());
            mpObj.put("Reaction Code", reactionUnicode);
            mixpanelUtil.trackEvent("Add Reaction", mpObj);
            mixpanelUtil.increment("Reactions", 1.0);
            // Counts reactions both overall and per event, the second under a property named with
            // the event id.
            mixpanelUtil.increment("Reactions " + eventId, 1.0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ReactOnPostService postService = new ReactOnPostService(context, items.get(feedPostPosition).getId(), reactionUnicode);
        postService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean outcome) {
                if (outcome) {
                    // The post is looked up by the position captured when the emoji was tapped.
                    buildReactionView(feedPostPosition, reactionContainer, reactionUnicode, items.get(feedPostPosition).getReactions());
                }
            }
        });
        postService.execute();
    }

    /**
     * Shows the eight emoji from string resources in a four-column grid, so two rows, in a popup
     * placed at the anchor's top-left screen corner; picking one either starts the guest login
     * flow or sends the reaction, and the popup closes in both cases.
     */
    private void showAddReactionPopup(final View anchorView, final int feedItemPosition, final RecyclerView reactionContainer) {
        final ArrayList<String> feedActionsUnconverted = new ArrayList<>();
        feedActionsUnconverted.add(context.getString(R.string.emoji_1));
        feedActionsUnconverted.add(context.getString(R.string.emoji_2));
        feedActionsUnconverted.add(context.getString(R.string.emoji_3));
        feedActionsUnconverted.add(context.getString(R.string.emoji_4));
        feedActionsUnconverted.add(context.getString(R.string.emoji_5));
        feedActionsUnconverted.add(context.getString(R.string.emoji_6));
        feedActionsUnconverted.add(context.getString(R.string.emoji_7));
        feedActionsUnconverted.add(context.getString(R.string.emoji_8));

        View layout = inflater.inflate(R.layout.react_on_post_dialog, null);
        RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.react_on_post_rv);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        final ReactOnPostDialogAdapter reactOnPostDialogAdapter = new ReactOnPostDialogAdapter(context, feedActionsUnconverted);
        recyclerView.setAdapter(reactOnPostDialogAdapter);
        // Outside touches and focus let a tap elsewhere close the popup, and the transparent
        // background leaves only the layout visible.
        final PopupWindow pw = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setOutsideTouchable(true);
        pw.setFocusable(true);
        pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final Rect location = locateView(anchorView);
        pw.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT, location.left, location.top);
        reactOnPostDialogAdapter.setClickListener(new ReactOnPostDialogAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // For guests, isGuest stores the pending emoji and opens login, and the reaction
                // is not sent.
                if (!isGuest(feedActionsUnconverted.get(position), items.get(feedItemPosition).getId(), context.getString(R.string.add_reaction), GuestActionsType.REACT.getValue()))
                    updateReactionService(feedItemPosition, feedActionsUnconverted.get(position), reactionContainer);
                pw.dismiss();
            }
        });
    }

    /**
     * Opens the overflow menu as a drop-down below the anchor; delete is offered only when the
     * post's author id equals the user id stored for the current session.
     */
    private void showMorePopup(View anchorView, final FeedPost feedPost) {
        // used anchorView to know the position of the layout
        View popUpView = inflater.inflate(R.layout.feed_more_item_list, null); // inflating popup layout
        LinearLayout shareLayout = (LinearLayout) popUpView.findViewById(R.id.share_layout);
        TextView shareIcon = (TextView) popUpView.findViewById(R.id.share_icon);
        LinearLayout reportLayout = (LinearLayout) popUpView.findViewById(R.id.report_layout);
        TextView reportIcon = (TextView) popUpView.findViewById(R.id.report_icon);
        LinearLayout deleteLayout = (LinearLayout) popUpView.findViewById(R.id.delete_layout);
        TextView deleteIcon = (TextView) popUpView.findViewById(R.id.delete_icon);
        shareIcon.setTypeface(newFont);
        reportIcon.setTypeface(newFont);
        deleteIcon.setTypeface(newFont);
        final PopupWindow popup = new PopupWindow(popUpView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // PopupWindow(view, width, height)
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.showAsDropDown(anchorView);
        shareLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                share(feedPost);
                popup.dismiss();
            }
        });
        reportLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        if (feedPost.getAuthor().getId().equals(UserSession.restoreUserID(context))) {
            deleteLayout.setVisibility(View.VISIBLE);
        } else {
            deleteLayout.setVisibility(View.GONE);
        }
        deleteLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                delete(feedPost);
                popup.dismiss();
            }
        });
    }

    /**
     * Builds a plain-text message linking to the post by event id and post id and lets the user
     * pick an app through the system chooser.
     */
    private void share(FeedPost feedPost) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Check out this post http://app.example/event/" + eventId + "/status/" + feedPost.getId());
        sendIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(sendIntent, "Share"));
    }

    /**
     * Returns true for guest users after storing the attempted action and opening the login
     * dialog, so the caller skips the action; signed-in users get false and nothing else happens.
     * The stored JSON holds the hosting activity's simple class name, the value, here the emoji,
     * and the object id, here the post id.
     */
    private boolean isGuest(String value, String objectId, String title, String actionType) {

        if (UserStatus.getInstance(context).isGuest()) {

            JSONObject object = new JSONObject();
            try {
                object.put("id", ((Activity) context).getClass().getSimpleName());
                object.put("value", value);
                object.put("objectId", objectId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            openGuestDialog(object.toString(), title, actionType);
            return true;
        }

        return false;
    }

    /**
     * Shows the login dialog on the hosting Activity and stores the action type with its JSON
     * through Guest.setAction.
     */
    private void openGuestDialog(String value, String title, String actionType) {
        GuestManager.getInstance().openGuestLoginDialog((Activity) context, title, true);
        Guest.setAction(actionType, value);
    }

    /**
     * Asks for confirmation first; on confirm the delete request runs only when the network is
     * available, otherwise a no-internet message is shown. After the server confirms, remove takes
     * the post out of the list the adapter shares with items and redraws; cancel just closes the
     * dialog.
     */
    public void delete(final FeedPost feedPost) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.post_delete_conf))
                .setPositiveButton(context.getString(R.string.delete), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        DeleteFeedService deleteFeedService = new DeleteFeedService(context, feedPost.getId());
                        deleteFeedService.setTaskCallbackListener(new TaskCallBack() {
                            @Override
                            public void TaskCallBack(boolean outcome) {
                                if (outcome) {
                                    remove(feedPost);
                                }
                            }
                        });
                        if (UtilFunctions.isNetworkAvailable(context)) {
                            deleteFeedService.execute();
                        } else {
                            UtilFunctions.noInternetMessage(context);
                        }
                    }
                })
                .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();

    }

    /**
     * Read during binding, so call it before rows are drawn or redraw the list afterwards.
     */
    public void setHideType(boolean isHideType) {
        this.isHideType = isHideType;
    }

    /**
     * Maps a post to its layout: 1 for polls, 2 for announcements and 0 for everything else,
     * matching ignoring case; an empty list returns 0.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = 0;
        if (getCount() == 0) {
            viewType = 0;
        } else {
            FeedPost post = items.get(position);
            if (post.getType().equalsIgnoreCase(PostTypeV2.POLL.getValue())) {
                viewType = 1;
            } else if (post.getType().equalsIgnoreCase(PostTypeV2.ANNOUNCEMENT.getValue())) {
                viewType = 2;
            } else {
                viewType = 0;
            }
        }
        return viewType;
    }

    /**
     * Counts the shared items list directly, so posts appended by paging count as soon as they are
     * added.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * The list keeps a separate recycle pool per type, and every value returned by getItemViewType
     * must be below this count.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    /**
     * Cached child views for one row; which fields are filled depends on the row's layout, and
     * announcement rows leave the reaction, comment and reply fields null, so code using them must
     * stay out of type 2 paths.
     */
    static class ViewHolder {
        RelativeLayout parent;
        ImageView userImage, postPollImage;
        TextView displayName;
        TextView feedText;
        TextView feedTime;
        TextView questionText;
        TextView type;
        TextView more;
        TextView viewAll;
        ProgressBar progressBar;
        TextView addReactionText;
        TextView addReaction;
        RecyclerView reactionContainer;
        LinearLayout pollOptions;
        TextView totalVotes;
        RelativeLayout totalVotesContainer;
        HorizontalScrollView reactionParent;
        TextView titleCompany;
        TextView commentsCounter;
        TextView commentsIcon;
        TextView replyCounter;
        TextView replyIcon;
        TextView replyText;
        View footer1;
        View footer2;

    }
}
