/*
 * Binds a list of feed comments to list rows showing the commenter's avatar, name, title and
 * company, comment text and relative time. getView builds a row or reuses one tagged with a
 * ViewHolder, then decides per comment whether to offer reply (another user's comment) or delete
 * (the logged-in user's own). Reply taps go to the ReplyCallback registered through setCallback.
 * Delete taps ask for confirmation, run DeleteCommentService and, on success, drop the comment
 * from items before refreshing. Taps on the avatar or name open the commenter's card screen unless
 * the current user is a guest.
 */
package com.brilatec.android.adbookfair.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.UserEventCardActivity;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.data.FeedComment;
import com.brilatec.android.adbookfair.data.UserV2;
import com.brilatec.android.adbookfair.retrofitservices.DeleteCommentService;
import com.brilatec.android.adbookfair.userstatus.UserStatus;
import com.brilatec.android.adbookfair.util.DateUtils;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class FeedCommentAdapter extends ArrayAdapter<FeedComment> {
    private List<FeedComment> items;
    private int width;
    private LayoutInflater inflater;
    private Resources res;
    private Context context;
    private final String postableId;
    private ImageLoader imageLoader;
    private BrilatecApplication app;
    private DisplayImageOptions circleOptions;
    private boolean more = true;
    private boolean isRunning = false;
    private Typeface newFont;
    private String eventId;
    private int page = 1;
    /**
     * Receives the commenter's username when a row's reply area is tapped; until setCallback is
     * called it is null and reply taps do nothing.
     */
    ReplyCallback callback;

    /**
     * The context is cast to BrilatecApplication through getApplicationContext, so it must belong
     * to that application or construction throws ClassCastException.
     */
    public FeedCommentAdapter(Context context, int textViewResourceId,
                              List<FeedComment> items, String postableId, String eventId) {
        super(context, textViewResourceId, items);
        res = context.getResources();
        this.app = (BrilatecApplication) context.getApplicationContext();
        // Pixel size of the avatar, which also sets the corner radius of the rounded displayer
        // below.
        this.width = res.getDimensionPixelSize(R.dimen.user_listing_image_size);
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) this.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.postableId = postableId;
        this.eventId = eventId;
        newFont = Typeface.createFromAsset(context.getAssets(), "Brilatec-Icons.ttf");
        imageLoader = ImageLoader.getInstance();
        // A corner radius of half the image size turns the square avatar into a circle: for a 96px
        // dimension the radius is 48px. Images are cached in memory and on disc, stretched to the
        // view's exact size and decoded as RGB_565, with the default profile drawable shown while
        // loading.
        circleOptions = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(width / 2)).cacheInMemory(true)
                .cacheOnDisc(true).showImageOnLoading(R.drawable.default_profile).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @NonNull
    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        ViewHolder holder = null;
        // Final copy of the holder, because holder is assigned in two branches and so cannot be
        // captured by the anonymous delete listeners below.
        final ViewHolder deleteHolder;
        final FeedComment feedComment = items.get(position);
        // Only a new row is inflated and has its child views looked up; a recycled row brings its
        // ViewHolder back through the tag. Every visible state below is therefore set on each bind
        // rather than left over from the row's last use.
        if (row == null) {
            holder = new ViewHolder();
            row = inflater.inflate(R.layout.comments_item_list, null);
            holder.userImage = (ImageView) row.findViewById(R.id.user_thumbnail);
            holder.displayName = (TextView) row.findViewById(R.id.display_name);
            holder.titleCompany = (TextView) row.findViewById(R.id.title_company);
            holder.commentText = (TextView) row.findViewById(R.id.comment_text);
            holder.commentTime = (TextView) row.findViewById(R.id.time);
            holder.replayContainer = (LinearLayout) row.findViewById(R.id.reply_container);
            holder.replyIcon = (TextView) row.findViewById(R.id.reply_icon);
            holder.replyText = (TextView) row.findViewById(R.id.reply_text);
            holder.deleteContainer = (LinearLayout) row.findViewById(R.id.delete_container);
            holder.deleteIcon = (TextView) row.findViewById(R.id.delete_icon);
            holder.deleteText = (TextView) row.findViewById(R.id.delete_text);
            holder.separator = (ImageView) row.findViewById(R.id.separator);
            holder.progressBar = (ProgressBar) row.findViewById(R.id.progressBar1);
            holder.deleteProgressbar = (ProgressBar) row.findViewById(R.id.delete_progressBar);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        deleteHolder = holder;

        // A null entry leaves the row exactly as it was, whether fresh or recycled.
        if (feedComment != null) {
            holder.deleteIcon.setTypeface(newFont);
            holder.replyIcon.setTypeface(newFont);
            // The last comment hides its separator, so no divider is drawn under the final row.
            if (position == items.size() - 1) {
                holder.separator.setVisibility(View.GONE);
            } else {
                holder.separator.setVisibility(View.VISIBLE);
            }
            // The commenter and its avatar are dereferenced without checks, so each comment must
            // carry both.
            final UserV2 commenter = feedComment.getCommenter();
            imageLoader.displayImage(commenter.getAvatar().getLarge(), holder.userImage, circleOptions);
            holder.displayName.setText(commenter.getName());
            // Visibility is reset first because a recycled row may still be GONE from a commenter
            // who had neither title nor company.
            holder.titleCompany.setVisibility(View.VISIBLE);
            // Title 'Editor' with company 'Publisher' gives 'Editor at Publisher'; either value
            // alone is shown by itself, and with both empty the line is hidden.
            if (UtilFunctions.stringIsNotEmpty(commenter.getTitle())
                    && UtilFunctions.stringIsNotEmpty(commenter.getCompany())) {
                holder.titleCompany.setText(
                        commenter.getTitle()
                                + " at " + commenter.getCompany()
                );
            } else if (UtilFunctions.stringIsNotEmpty(commenter.getTitle())
                    && UtilFunctions.stringIsEmpty(commenter.getCompany())) {
                holder.titleCompany.setText(commenter.getTitle());
            } else if (UtilFunctions.stringIsEmpty(commenter.getTitle())
                    && UtilFunctions.stringIsNotEmpty(commenter.getCompany())) {
                holder.titleCompany.setText(commenter.getCompany());
            } else {
                holder.titleCompany.setVisibility(View.GONE);
            }

            holder.commentText.setText(feedComment.getText());
            holder.commentTime.setText(DateUtils.getRelativeTimeSpanString(feedComment.getCreated_at()));

            // The logged-in user's own comments show delete and hide reply, while anyone else's
            // show reply and hide delete, so exactly one of the two areas is visible.
            if (app.isLoggedInUser(commenter.getId())) {
                holder.replayContainer.setVisibility(View.GONE);
                holder.deleteContainer.setVisibility(View.VISIBLE);
            } else {
                holder.replayContainer.setVisibility(View.VISIBLE);
                holder.deleteContainer.setVisibility(View.GONE);
            }


            // Listeners are reattached on every bind so that they capture this position's comment,
            // not the one the recycled row showed before.
            holder.replayContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.reply(feedComment.getCommenter().getUsername());
                    }
                }
            });
            // Deleting needs a confirmation in a dialog; cancelling only dismisses it.
            holder.deleteContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(context.getString(R.string.post_delete_conf))
                            .setPositiveButton(context.getString(R.string.delete), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The progress bar replaces the delete area while the request
                                    // runs, so the area cannot be tapped again meanwhile.
                                    deleteHolder.deleteProgressbar.setVisibility(View.VISIBLE);
                                    deleteHolder.deleteContainer.setVisibility(View.GONE);
                                    DeleteCommentService service = new DeleteCommentService(context, feedComment.getId());
                                    service.setTaskCallbackListener(new TaskCallBack() {
                                        @Override
                                        public void TaskCallBack(boolean success) {
                                            deleteHolder.deleteProgressbar.setVisibility(View.GONE);
                                            deleteHolder.deleteContainer.setVisibility(View.VISIBLE);
                                            if (success) {
                                                items.remove(feedComment);
                                            }
                                            notifyDataSetChanged();
                                        }
                                    });
                                    service.execute();
                                }
                            })
                            .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    builder.create().show();
                }
            });
            // The avatar and the name both open the commenter's card, but only for non-guest
            // users; a guest's taps do nothing.
            holder.userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!UserStatus.getInstance(context).isGuest()) {
                        openCommenterScreen(feedComment.getCommenter().getId());
                    }
                }
            });
            holder.displayName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!UserStatus.getInstance(context).isGuest()) {
                        openCommenterScreen(feedComment.getCommenter().getId());
                    }
                }
            });

        }
        return row;
    }

    /**
     * Counts items directly, so a removal made on items by the delete flow shows up once
     * notifyDataSetChanged runs.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Starts UserEventCardActivity with the commenter id and this adapter's event id as extras,
     * keyed by the user and event_id string resources.
     */
    private void openCommenterScreen(String userId) {

        Intent userCardIntent = new Intent(context, UserEventCardActivity.class);
        userCardIntent.putExtra(getContext().getString(R.string.user), userId);
        userCardIntent.putExtra(getContext().getString(R.string.event_id), eventId);
        getContext().startActivity(userCardIntent);
    }

    public void setCallback(ReplyCallback callback) {
        this.callback = callback;
    }

    /**
     * Implemented by the screen hosting the list to act on a reply tap; it receives the username
     * of the comment's author.
     */
    public interface ReplyCallback {
        void reply(String username);
    }

    /**
     * Caches a row's child views, found once at inflation, so rebinding skips findViewById.
     */
    class ViewHolder {
        TextView commentTime;
        TextView commentText;
        TextView displayName;
        TextView titleCompany;
        ImageView userImage;
        ImageView separator;
        LinearLayout replayContainer;
        TextView replyIcon;
        TextView replyText;
        LinearLayout deleteContainer;
        TextView deleteIcon;
        TextView deleteText;
        ProgressBar progressBar;
        ProgressBar deleteProgressbar;

    }


}
