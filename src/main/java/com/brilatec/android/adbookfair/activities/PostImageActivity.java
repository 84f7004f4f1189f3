/*
 * Shows one post's image full screen with pinch and double-tap zoom, with the author, comment
 * count and reactions laid over it. Data first comes from the launching intent's extras so the
 * screen fills at once; GetFeedDetailsService then fetches the post and setData redraws it with
 * the server's reactions and comment count. Reactions are picked from a popup grid, sent through
 * ReactOnPostService, and on success applied to the local reactionsList by buildReactionView.
 * Guest users get a login dialog instead, and their pending action is stored as JSON and replayed
 * in onGuestLoggedInDone. Saving the image to the gallery goes through a WRITE_EXTERNAL_STORAGE
 * check, an explanatory dialog and onRequestPermissionsResult.
 */
package com.brilatec.android.adbookfair.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.adapter.ReactOnPostDialogAdapter;
import com.brilatec.android.adbookfair.adapter.ReactionsPagerAdapter;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.data.FeedPost;
import com.brilatec.android.adbookfair.data.FeedReaction;
import com.brilatec.android.adbookfair.data.PostTypeV2;
import com.brilatec.android.adbookfair.retrofitservices.GetFeedDetailsService;
import com.brilatec.android.adbookfair.retrofitservices.ReactOnPostService;
import com.brilatec.android.adbookfair.userstatus.Guest;
import com.brilatec.android.adbookfair.userstatus.GuestAction;
import com.brilatec.android.adbookfair.userstatus.GuestActionsType;
import com.brilatec.android.adbookfair.userstatus.GuestLoginObserver;
import com.brilatec.android.adbookfair.userstatus.GuestManager;
import com.brilatec.android.adbookfair.userstatus.OnGuestLoggedIn;
import com.brilatec.android.adbookfair.userstatus.UserStatus;
import com.brilatec.android.adbookfair.util.DateUtils;
import com.brilatec.android.adbookfair.util.MixpanelUtil;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PostImageActivity extends KitkatStatusBarActivity implements OnGuestLoggedIn {

    TextView more;
    com.nostra13.universalimageloader.core.ImageLoader imageDownloader;
    /**
     * circleOptions draws the author avatar with rounded corners; options draws the post image
     * unchanged. Both cache in memory and on disc.
     */
    com.nostra13.universalimageloader.core.DisplayImageOptions options,circleOptions;

    String postId;
    String postImage;
    String ownerImage;
    String userName;
    String eventId;
    String postTime;
    String userTitle,userCompany;
    Typeface newFont;
    LayoutInflater inflater;
    RecyclerView reactionContainer;
    /**
     * Starts as the intent's "reaction-list" extra and is replaced by the fetched post's
     * reactions. buildReactionView edits it in place, and it is forwarded to the detail screens.
     * setData calls size() on it, so the extra must be present.
     */
    ArrayList<FeedReaction> reactionsList;
    /**
     * Comes from the "comments_count" extra (0 when absent) until the fetched post overrides it.
     */
    int postCommentsCount;
    /**
     * Null until GetFeedDetailsService succeeds; the more, avatar and name click handlers check it
     * before use.
     */
    FeedPost post;
    /**
     * Set only when loadImage finishes; saveImage compresses this bitmap, so it is null before the
     * image has loaded.
     */
    Bitmap postBitmap;
    String postType;
    TextView commentsCount,addReactionText,addReactionIcon,replyIcon,commentsIcon;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to route
     * the result back to saveImage.
     */
    protected final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_GALLERY=51;
    ImageView userImage,image;
    TextView displayName,time,title;
    View topShadowView,bottomShadowView;
    PhotoViewAttacher mAttacher;
    /**
     * Read from the "feed_type" extra. init calls equals on it, so the extra must be present; it
     * decides the announcement layout and which detail screen replyOnclick and commentsOnclick
     * open.
     */
    String feedType;


    /**
     * Returns the view's on-screen bounds, or null if the view is null or its position cannot be
     * read. For a view at screen (100, 200) that is 50 wide and 30 tall, the result is left 100,
     * top 200, right 150, bottom 230.
     */
    public static Rect locateView(View v) {
        int[] loc = new int[2];
        if(v == null)
            return null;
        try{
            v.getLocationOnScreen(loc);
        }catch (NullPointerException npe){
            //Happens when the view doesn't exist on screen anymore.
            return null;
        }
        Rect location = new Rect();
        location.left = loc[0];
        location.top = loc[1];
        location.right = location.left + v.getWidth();
        location.bottom = location.top + v.getHeight();
        return location;
    }
    /**
     * Set from the "from_listing" extra; only when true do the reply and comments buttons open a
     * detail screen before finishing.
     */
    boolean fromListing;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init looks up its views.
        setContentView(R.layout.post_image_activity);

        // Icon font applied to the reaction, reply, comments, more and popup icon TextViews.
        newFont = Typeface.createFromAsset(getAssets(),"Brilatec-Icons.ttf");
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        eventId = getIntent().getStringExtra(getString(R.string.event_id));
        postId = getIntent().getStringExtra(res.getString(R.string.post_id));
        postImage = getIntent().getStringExtra("image");
        userName = getIntent().getStringExtra(res.getString(R.string.user_name));
        ownerImage = getIntent().getStringExtra("user_image");
        postType = getIntent().getStringExtra("post_type");
        postTime = getIntent().getStringExtra("post_time");
        userTitle = getIntent().getStringExtra("title");
        userCompany = getIntent().getStringExtra("company");
        postCommentsCount = getIntent().getIntExtra("comments_count",0);
        // Unchecked cast from a Serializable extra; the sender must put an
        // ArrayList<FeedReaction>.
        reactionsList = (ArrayList<FeedReaction>) getIntent().getSerializableExtra("reaction-list");
        feedType = getIntent().getStringExtra("feed_type");
        fromListing = getIntent().getBooleanExtra("from_listing",false);

        imageDownloader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

        circleOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.user_listing_image_size)/2)).cacheInMemory(true)
                .cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // init must run before setData, which writes into the views init looks up. setData first
        // draws the intent data, and getPostdetails then refreshes it from the server.
        init();

        setData();

        getPostdetails();

        // Guests register for login notifications so a blocked action can be replayed after login;
        // onDestroy unregisters.
        if(UserStatus.getInstance(PostImageActivity.this).isGuest())
            GuestLoginObserver.getInstance().add(this);
    }

    /**
     * Looks up views, attaches zoom handling and click listeners, and for announcements hides the
     * whole overlay so only the image shows.
     */
    void init(){
        commentsCount = (TextView) findViewById(R.id.comments_counter);
        reactionContainer = (RecyclerView) findViewById(R.id.reactions_container);
        userImage =(ImageView) findViewById(R.id.user_image);
        image=(ImageView)findViewById(R.id.post_image);
        more=(TextView) findViewById(R.id.more);

        topShadowView = findViewById(R.id.top_shadow);
        bottomShadowView = findViewById(R.id.bottom_shadow);

        // PhotoViewAttacher adds pinch zoom and pan to the ImageView; the custom double-tap
        // listener replaces its default so a double tap also hides the overlay.
        mAttacher = new PhotoViewAttacher(image);
        mAttacher.setOnPhotoTapListener(new PhotoTapListener());
        mAttacher.setOnDoubleTapListener(new MyDefaultOnDoubleTapListener(mAttacher));

        displayName = (TextView) findViewById(R.id.user_name);
        title = (TextView) findViewById(R.id.user_title);
        time = (TextView) findViewById(R.id.post_time);

        addReactionText = (TextView) findViewById(R.id.reactions_add_text);
        addReactionIcon = (TextView)findViewById(R.id.reactions_add);
        addReactionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddReactionPopup(view);
            }
        });
        replyIcon = (TextView)findViewById(R.id.reply_icon);
        commentsIcon = (TextView)findViewById(R.id.comments_icon);
        addReactionIcon.setTypeface(newFont);
        replyIcon.setTypeface(newFont);
        commentsIcon.setTypeface(newFont);
        more.setTypeface(newFont);

        findViewById(R.id.toolbar_collapsed_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Announcements hide every overlay view here, and PhotoTapListener never shows them again
        // for this type.
        if (feedType.equals(PostTypeV2.ANNOUNCEMENT.getValue())){
            commentsCount.setVisibility(View.GONE);
            reactionContainer.setVisibility(View.GONE);
            userImage.setVisibility(View.GONE);
            displayName.setVisibility(View.GONE);
            topShadowView.setVisibility(View.GONE);
            bottomShadowView.setVisibility(View.GONE);
            title.setVisibility(View.GONE);
            time.setVisibility(View.GONE);
            addReactionText.setVisibility(View.GONE);
            addReactionIcon.setVisibility(View.GONE);
            replyIcon.setVisibility(View.GONE);
            commentsIcon.setVisibility(View.GONE);
            more.setVisibility(View.GONE);
            findViewById(R.id.reply_text).setVisibility(View.GONE);
        }

        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (post != null)
                    showMorePopup(view, post);
            }
        });

        // Avatar and name taps open the author's card only after the post has loaded, because
        // openAttendeeCard reads the author from post. Guests are sent to login with an
        // OPEN_SCREEN action instead.
        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (post != null)
                    if (!isGuest("OpenProfile", getString(R.string.view_profile),GuestActionsType.OPEN_SCREEN.getValue()))
                        openAttendeeCard();
            }
        });

        displayName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (post != null)
                    if (!isGuest("OpenProfile", getString(R.string.view_profile),GuestActionsType.OPEN_SCREEN.getValue()))
                        openAttendeeCard();
            }
        });
    }

    /**
     * Fetches the post by postId. On success it replaces post, reactionsList and postCommentsCount
     * and redraws through setData; on failure the intent data stays on screen. It runs from
     * onCreate and again after a guest logs in.
     */
    void getPostdetails(){
        final GetFeedDetailsService postService = new GetFeedDetailsService(this, postId);

        postService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean success) {
                if (success) {
                    post = postService.getPost();
                    reactionsList = post.getReactions();
                    postCommentsCount = post.getTotal_comments();
                    setData();
                }
            }
        });

        postService.execute();

    }


    /**
     * Draws the author avatar, name, post image, title line and relative time from the fields, so
     * it can rerun after a refresh.
     */
    void setMainData(){
        imageDownloader.displayImage(ownerImage,userImage,circleOptions);
        displayName.setText(Html.fromHtml("<b>" + userName + "</b>"+"  posted image"));
        // displayImage shows the image in the view, and the separate loadImage below also delivers
        // the Bitmap so it can be kept for saving.
        imageDownloader.displayImage(postImage, image, options);


        imageDownloader.loadImage(postImage, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // Keeping the bitmap here is what lets saveImage write it later.
                postBitmap = bitmap;
                image.setImageBitmap(bitmap);
                // The attacher must recompute its matrix after the drawable changes, or zoom
                // bounds would match the old image.
                mAttacher.update();
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

        // Builds "title at company" when both are set and either one alone when only one is set.
        // When both are empty the TextView keeps its layout text.
        if (UtilFunctions.stringIsNotEmpty(userTitle)){
            title.setText(userTitle);
            if (UtilFunctions.stringIsNotEmpty(userCompany))
                title.setText(userTitle + " at " + userCompany);
        }else if (UtilFunctions.stringIsNotEmpty(userCompany)){
            title.setText(userCompany);
        }
        time.setText(DateUtils.getRelativeTimeSpanString(postTime));
    }

    /**
     * Redraws the main data, then the comment count and reactions. Each call rebuilds the reaction
     * adapter from reactionsList.
     */
    protected void setData(){

        setMainData();

        // A count of 1 uses the singular string and anything higher the plural. At 0 the count
        // views keep whatever visibility they already have.
        if (postCommentsCount>0){
            commentsCount.setVisibility(View.VISIBLE);
            commentsIcon.setVisibility(View.VISIBLE);
            if (postCommentsCount==1)
                commentsCount.setText(postCommentsCount+" "+getString(R.string.comment));
            else
                commentsCount.setText(postCommentsCount+" "+getString(R.string.comments));
        }

        // An empty emoji makes buildReactionView skip all list edits and only rebind the adapter.
        // With no reactions the "add reaction" prompt shows, except for announcements.
        if (reactionsList.size()>0){
            addReactionText.setVisibility(View.GONE);
            buildReactionView("");
        }else if (!feedType.equalsIgnoreCase(PostTypeV2.ANNOUNCEMENT.getValue()))
            addReactionText.setVisibility(View.VISIBLE);


    }


    /**
     * Opens a popup grid of eight emoji strings at the anchor view's top-left corner; picking one
     * sends the reaction, or for guests records it and opens login.
     */
    private void showAddReactionPopup(View view ){
        final ArrayList<String> feedActionsUnconverted = new ArrayList<>();

        feedActionsUnconverted.add(getString(R.string.emoji_1));
        feedActionsUnconverted.add(getString(R.string.emoji_2));
        feedActionsUnconverted.add(getString(R.string.emoji_3));
        feedActionsUnconverted.add(getString(R.string.emoji_4));
        feedActionsUnconverted.add(getString(R.string.emoji_5));
        feedActionsUnconverted.add(getString(R.string.emoji_6));
        feedActionsUnconverted.add(getString(R.string.emoji_7));
        feedActionsUnconverted.add(getString(R.string.emoji_8));


        View layout = inflater.inflate(R.layout.react_on_post_dialog, null);

        RecyclerView reactOnPostRV = (RecyclerView) layout.findViewById(R.id.react_on_post_rv);
        // Four columns, so the eight emojis fill two rows.
        reactOnPostRV.setLayoutManager(new GridLayoutManager(PostImageActivity.this, 4));

        final ReactOnPostDialogAdapter adapter = new ReactOnPostDialogAdapter(PostImageActivity.this, feedActionsUnconverted);
        reactOnPostRV.setAdapter(adapter);

        final PopupWindow popupWindow = new PopupWindow(layout, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Focusable plus outside-touchable with a background drawable set lets a tap outside the
        // popup dismiss it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Rect location = locateView(view);

        popupWindow.showAtLocation(view,Gravity.TOP|Gravity.LEFT,location.left,location.top);

        adapter.setClickListener(new ReactOnPostDialogAdapter.ItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                // For a guest, the emoji string itself becomes the stored action value, so
                // onGuestLoggedInDone can resend the same reaction.
                if (!isGuest(feedActionsUnconverted.get(position), getString(R.string.add_reaction), GuestActionsType.REACT.getValue()))
                    updateReactionService(feedActionsUnconverted.get(position));

                // The popup closes whether the reaction was sent or deferred to login.
                popupWindow.dismiss();
            }

        });

    }

    /**
     * Logs the reaction to analytics, then posts it and, only on success, applies it to the local
     * list through buildReactionView.
     */
    private void updateReactionService(final String unicode){


        // Analytics errors are caught so they never stop the reaction from being sent.
        try {
            MixpanelUtil mixpanelUtil = new MixpanelUtil(PostImageActivity.this);

            JSONObject properties = new JSONObject();
            properties.put("Event ID", eventId);
            properties.put("Post ID", postId);
            properties.put("Reaction Code", unicode);

            mixpanelUtil.trackEvent("Add Reaction", properties);

            // Two counters go up by one: a global reactions total and one suffixed with the event
            // id.
            mixpanelUtil.increment("Reactions", 1.0);
            mixpanelUtil.increment("Reactions " + eventId, 1.0);
        }catch (Exception e){
            e.printStackTrace();
        }

        // This uses the intent's postId, so it also works before the post details have loaded.
        final ReactOnPostService postService = new ReactOnPostService(PostImageActivity.this, postId, unicode);

        postService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean success) {
                if (success) {
                    buildReactionView(unicode);
                }
            }
        });
        postService.execute();

    }

    /**
     * Applies the current user's reaction to reactionsList and rebinds the horizontal reaction
     * list. A user holds at most one chosen reaction, so choosing one clears any other chosen
     * entry.
     */
    private void buildReactionView(String reactionEmoji){

        boolean found = false;
        if (UtilFunctions.stringIsNotEmpty(reactionEmoji)) {

            // Reactions match on their unicode, ignoring case. Only the first matching entry is
            // handled, because the loop breaks there.
            for (int i = 0; i < reactionsList.size(); i++) {

                if (reactionsList.get(i).getReaction_unicode().equalsIgnoreCase(reactionEmoji)) {
                    // Tapping the already chosen emoji withdraws it: with count 3 it becomes count
                    // 2 and unchosen; with count 1 the entry is removed.
                    if (reactionsList.get(i).is_chosen()) {
                        if (reactionsList.get(i).getReaction_count() > 1) {
                            reactionsList.get(i).setIs_chosen(false);
                            reactionsList.get(i).setReaction_count(reactionsList.get(i).getReaction_count() - 1);
                        } else {
                            reactionsList.remove(i);
                        }
                    } else if (reactionsList.get(i).getReaction_count() >= 1) {
                        reactionsList.get(i).setIs_chosen(true);
                        reactionsList.get(i).setReaction_count(reactionsList.get(i).getReaction_count() + 1);
                        // The user's earlier choice on another entry is undone: decremented and
                        // unchosen, or removed when this user was its only reactor.
                        for (int j = 0; j < reactionsList.size(); j++) {
                            if (j != i && reactionsList.get(j).is_chosen()) {
                                if (reactionsList.get(j).getReaction_count() > 1) {
                                    reactionsList.get(j).setReaction_count(reactionsList.get(j).getReaction_count() - 1);
                                    reactionsList.get(j).setIs_chosen(false);
                                } else {
                                    reactionsList.remove(j);
                                }
                            }
                        }
                    } else {
                        // Reached only for an unchosen match whose count is below 1; a fresh
                        // chosen entry with count 1 is appended.
                        reactionsList.add(new FeedReaction(reactionEmoji, 1, true));
                    }
                    found = true;
                    break;
                }
            }
            // An emoji not yet in the list first clears the user's previous choice the same way,
            // then is appended as a new chosen entry with count 1.
            if (!found) {
                for (int i = 0; i < reactionsList.size(); i++) {
                    if (reactionsList.get(i).is_chosen()) {
                        if (reactionsList.get(i).getReaction_count() > 1) {
                            reactionsList.get(i).setReaction_count(reactionsList.get(i).getReaction_count() - 1);
                            reactionsList.get(i).setIs_chosen(false);
                        } else {
                            reactionsList.remove(i);
                        }
                    }
                }
                reactionsList.add(new FeedReaction(reactionEmoji, 1, true));
            }
        }

        // A new adapter and layout manager are created on every call, so the list always shows
        // reactionsList's current contents.
        ReactionsPagerAdapter adapter = new ReactionsPagerAdapter(PostImageActivity.this, reactionsList, postId);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(PostImageActivity.this, LinearLayoutManager.HORIZONTAL, false);
        reactionContainer.setLayoutManager(mLayoutManager);
        reactionContainer.setAdapter(adapter);
    }

    /**
     * Takes a View so it can serve as a click handler. From the listing it opens the matching
     * detail screen with reply_request set; in every case this screen finishes.
     */
    public void replyOnclick(View view){
        if (fromListing) {
            Intent intent;
            // Polls, announcements and all other feed types each map to their own detail activity.
            if (feedType.equals(PostTypeV2.POLL.getValue()))
                intent = new Intent(PostImageActivity.this, TimelinePollActivity.class);
            else if (feedType.equals(PostTypeV2.ANNOUNCEMENT.getValue()))
                intent = new Intent(PostImageActivity.this, TimelineAnnouncementDetails.class);
            else
                intent = new Intent(PostImageActivity.this, TimelinePostDetails.class);
            intent.putExtra(getString(R.string.user_name), userName);
            intent.putExtra("user_image", ownerImage);
            // The "post_type" extra carries feedType, not the postType field.
            intent.putExtra("post_type", feedType);
            intent.putExtra("post_time", postTime);
            intent.putExtra("title", userTitle);
            intent.putExtra("company", userCompany);
            intent.putExtra("comments_count", postCommentsCount);
            intent.putExtra("reaction-list", reactionsList);
            intent.putExtra(getString(R.string.post_id), postId);
            intent.putExtra("reply_request", true);
            startActivity(intent);
        }
        // Finishing without starting anything returns to the screen that launched this one.
        finish();
    }

    /**
     * Same as replyOnclick but without the reply_request extra, so the detail screen opens without
     * the reply request.
     */
    public void commentsOnclick(View view){
        if (fromListing) {
            Intent intent;
            if (feedType.equals(PostTypeV2.POLL.getValue()))
                intent = new Intent(PostImageActivity.this, TimelinePollActivity.class);
            else if (feedType.equals(PostTypeV2.ANNOUNCEMENT.getValue()))
                intent = new Intent(PostImageActivity.this, TimelineAnnouncementDetails.class);
            else
                intent = new Intent(PostImageActivity.this, TimelinePostDetails.class);
            intent.putExtra(getString(R.string.user_name), userName);
            intent.putExtra("user_image", ownerImage);
            intent.putExtra("post_type", feedType);
            intent.putExtra("post_time", postTime);
            intent.putExtra("title", userTitle);
            intent.putExtra("company", userCompany);
            intent.putExtra("comments_count", postCommentsCount);
            intent.putExtra("reaction-list", reactionsList);
            intent.putExtra(getString(R.string.post_id), postId);
            startActivity(intent);
        }
        finish();
    }


    /**
     * Shows the more menu under the anchor view. Its delete row is relabelled as "Save Image",
     * which goes through the permission check before saving.
     */
    private void showMorePopup(View view, final FeedPost post) {

        View layout = inflater.inflate(R.layout.feed_more_item_list, null);
        LinearLayout shareLayout = (LinearLayout) layout.findViewById(R.id.share_layout);
        TextView shareIcon = (TextView) layout.findViewById(R.id.share_icon);
        LinearLayout reportLayout = (LinearLayout) layout.findViewById(R.id.report_layout);
        TextView reportIcon = (TextView) layout.findViewById(R.id.report_icon);
        final LinearLayout deleteLayout = (LinearLayout) layout.findViewById(R.id.delete_layout);
        final TextView deleteTxt = (TextView) layout.findViewById(R.id.delete_txt);
        final TextView deleteIcon = (TextView) layout.findViewById(R.id.delete_icon);

        shareIcon.setTypeface(newFont);
        reportIcon.setTypeface(newFont);
        deleteIcon.setTypeface(newFont);
        // The delete row's text and icon are replaced so the same popup layout serves as a save
        // option.
        deleteTxt.setText("Save Image");
        deleteIcon.setText(getResources().getString(R.string.ic_save));


        final PopupWindow popupWindow = new PopupWindow(layout, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.showAsDropDown(view);

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(post);
                popupWindow.dismiss();
            }
        });

        reportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkSaveImagePermission();
                popupWindow.dismiss();
            }
        });

    }

    /**
     * Builds a plain-text message from eventId and the post's id and hands it to the system share
     * chooser.
     */
    private void share(FeedPost post) {

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody= "Check out this post http://events.example/event/"+eventId+"/status/"+post.getId();
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share"));

    }

    /**
     * Saves at once when WRITE_EXTERNAL_STORAGE is already granted; otherwise it explains first
     * through showPermissionMenu.
     */
    public void checkSaveImagePermission(){

        if (PermissionChecker.checkCallingOrSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==PermissionChecker.PERMISSION_GRANTED ) {
            saveImage();
            return;
        }
        else
            showPermissionMenu();
    }

    /**
     * Continue triggers the system permission request, whose answer arrives in
     * onRequestPermissionsResult; Not now only shows a denial toast.
     */
    private void showPermissionMenu(){

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getString(R.string.access_media_permissions_msg));
        alertDialogBuilder.setPositiveButton(getString(R.string.continue_txt),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        ActivityCompat.requestPermissions(PostImageActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_GALLERY);


                    }
                });
        alertDialogBuilder.setNegativeButton(getString(R.string.not_now),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(PostImageActivity.this,getString(R.string.media_access_deined_msg),Toast.LENGTH_SHORT).show();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    /**
     * The file is named "IMG_" followed by a yyyyMMdd_HHmmss timestamp and ".jpg", in
     * Pictures/Brilatec. Two saves within the same second write to the same path, and the second
     * one overwrites the first. Nothing is written when external storage is not mounted.
     */
    private void saveImage(){

        // Only a fully mounted external store is used; otherwise the method does nothing.
        if (isSDCARDMounted()) {
            File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), "Brilatec");
            if (!mediaStorageDir.exists()) {
                // A failed mkdirs is only logged, so the write below then fails and is caught.
                if (!mediaStorageDir.mkdirs()) {
                    Log.d("MediaAbstractActivity", getString(R.string.directory_create_fail));
                }
            }

            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                    .format(new Date());
            String localPath = mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg";
            Toast.makeText(this,"Image successfully saved in Gallery",Toast.LENGTH_SHORT).show();
            File file = new File(localPath);
            FileOutputStream out;
            try {
                out = new FileOutputStream(file);
                // JPEG at quality 90. If the image has not loaded, postBitmap is null; the
                // exception is caught and printed and no image data is written.
                postBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Read-only and every other storage state count as not mounted.
     */
    private boolean isSDCARDMounted(){
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED))
            return true;
        return false;
    }

    /**
     * Follows PhotoViewAttacher's own tap handling but also hides the overlay on a double tap;
     * init binds it to mAttacher.
     */
    public class MyDefaultOnDoubleTapListener implements GestureDetector.OnDoubleTapListener {

        private PhotoViewAttacher photoViewAttacher;

        /**
         * @param photoViewAttacher PhotoViewAttacher to bind to
         */
        public MyDefaultOnDoubleTapListener(PhotoViewAttacher photoViewAttacher) {
            setPhotoViewAttacher(photoViewAttacher);
        }

        public void setPhotoViewAttacher(PhotoViewAttacher newPhotoViewAttacher) {
            this.photoViewAttacher = newPhotoViewAttacher;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (photoViewAttacher == null)
                return false;

            ImageView imageView = photoViewAttacher.getImageView();

            if (null != photoViewAttacher.getOnPhotoTapListener()) {
                final RectF displayRect = photoViewAttacher.getDisplayRect();

                if (null != displayRect) {
                    final float x = e.getX(), y = e.getY();

                    // Check to see if the x/y point are within the bounds of the image
                    if (displayRect.contains(x, y)) {

                        // Calculate where the touch is as a percentage of the way accross the
                        // image
                        float xResult = (x - displayRect.left)
                                / displayRect.width();
                        // With the image displayed from x 100 to 500 (width 400), a tap at x 300
                        // gives (300 - 100) / 400 = 0.5, the horizontal middle.
                        float yResult = (y - displayRect.top)
                                / displayRect.height();

                        photoViewAttacher.getOnPhotoTapListener().onPhotoTap(imageView,
                                xResult, yResult);
                        return true;
                    }
                }
            }
            if (photoViewAttacher.getOnViewTapListener() != null)
                photoViewAttacher.getOnViewTapListener().onViewTap(imageView, e.getX(), e.getY());

            // Returning false for taps outside the image leaves the event unconsumed.
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent ev) {
            if (photoViewAttacher == null)
                return false;

            // A double tap only hides the overlay; a single tap on the image is what shows it
            // again.
            hideOtherComponentsOnImageClick();
            try {
                float scale = photoViewAttacher.getScale();
                float x = ev.getX();
                float y = ev.getY();

                if (scale < photoViewAttacher.getMediumScale()) {
                    photoViewAttacher.setScale(photoViewAttacher.getMediumScale(),
                            x, y, true);
                } else if (scale >= photoViewAttacher.getMediumScale()
                        && scale < photoViewAttacher.getMaximumScale()) {
                    photoViewAttacher.setScale(photoViewAttacher.getMaximumScale(),
                            x, y, true);
                } else {
                    photoViewAttacher.setScale(photoViewAttacher.getMinimumScale(),
                            x, y, true);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                // Can sometimes happen when getX() and getY() is called
            }

            // Always returns true once the attacher exists, so the double tap is consumed even
            // when the scale call throws.
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            // Wait for the confirmed onDoubleTap() instead
            return false;
        }

    }

    /**
     * Toggles the overlay on single taps, using the avatar's visibility as the current state.
     */
    private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

        public PhotoTapListener() {
        }

        @Override
        public void onPhotoTap(View view, float x, float y) {
            if(userImage.getVisibility()==View.VISIBLE) {
                commentsCount.setVisibility(View.GONE);
                reactionContainer.setVisibility(View.GONE);
                userImage.setVisibility(View.GONE);
                displayName.setVisibility(View.GONE);
                topShadowView.setVisibility(View.GONE);
                bottomShadowView.setVisibility(View.GONE);
                title.setVisibility(View.GONE);
                time.setVisibility(View.GONE);
                addReactionText.setVisibility(View.GONE);
                addReactionIcon.setVisibility(View.GONE);
                replyIcon.setVisibility(View.GONE);
                commentsIcon.setVisibility(View.GONE);
                more.setVisibility(View.GONE);
                findViewById(R.id.reply_text).setVisibility(View.GONE);

            }else {
                // Announcements keep the overlay hidden for good.
                if (feedType.equals(PostTypeV2.ANNOUNCEMENT.getValue()))
                    return;
                commentsCount.setVisibility(View.VISIBLE);
                reactionContainer.setVisibility(View.VISIBLE);
                userImage.setVisibility(View.VISIBLE);
                displayName.setVisibility(View.VISIBLE);
                topShadowView.setVisibility(View.VISIBLE);
                bottomShadowView.setVisibility(View.VISIBLE);
                title.setVisibility(View.VISIBLE);
                time.setVisibility(View.VISIBLE);
                // The add-reaction prompt only returns when there are no reactions, matching
                // setData.
                addReactionText.setVisibility(reactionsList.size() > 0 ? View.GONE : View.VISIBLE);
                addReactionIcon.setVisibility(View.VISIBLE);
                replyIcon.setVisibility(View.VISIBLE);
                commentsIcon.setVisibility(View.VISIBLE);
                more.setVisibility(View.VISIBLE);
                findViewById(R.id.reply_text).setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Hides the same views as PhotoTapListener's hide branch; because the avatar becomes GONE, the
     * next single tap shows the overlay again.
     */
    private void hideOtherComponentsOnImageClick(){
        commentsCount.setVisibility(View.GONE);
        reactionContainer.setVisibility(View.GONE);
        userImage.setVisibility(View.GONE);
        displayName.setVisibility(View.GONE);
        topShadowView.setVisibility(View.GONE);
        bottomShadowView.setVisibility(View.GONE);
        title.setVisibility(View.GONE);
        time.setVisibility(View.GONE);
        addReactionText.setVisibility(View.GONE);
        addReactionIcon.setVisibility(View.GONE);
        replyIcon.setVisibility(View.GONE);
        commentsIcon.setVisibility(View.GONE);
        more.setVisibility(View.GONE);
        findViewById(R.id.reply_text).setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_GALLERY: {
                // Rereads the actual permission state instead of inspecting grantResults; granted
                // saves at once and anything else shows the denial toast.
                if (PermissionChecker.checkCallingOrSelfPermission(PostImageActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PermissionChecker.PERMISSION_GRANTED) {
                    saveImage();
                } else {
                    Toast.makeText(PostImageActivity.this, getString(R.string.media_access_deined_msg), Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    /**
     * Returns false for a logged-in user. For a guest it stores the action as JSON {"id": class
     * simple name, "value": value}, opens the login dialog and returns true, so callers skip the
     * action.
     */
    private boolean isGuest(String value,String message,String actionType) {

        if (UserStatus.getInstance(PostImageActivity.this).isGuest()) {

            JSONObject guestActionJSON = new JSONObject();
            try {
                guestActionJSON.put("id", PostImageActivity.class.getSimpleName());
                guestActionJSON.put("value", value);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The dialog still opens if building the JSON failed; the stored string then lacks the
            // missing keys.
            openGuestDialog(guestActionJSON.toString(), message,actionType);

            return true;
        }

        return false;
    }

    /**
     * Despite its name, feedObjectID holds the JSON built by isGuest; it is stored with the action
     * type for replay after login.
     */
    private void openGuestDialog(String feedObjectID, String message,String actionType) {

        GuestManager.getInstance().openGuestLoginDialog(PostImageActivity.this, message,true);
        Guest.setAction(actionType , feedObjectID);
    }


    /**
     * Reads the author id from post, so post must be non-null; callers check this before calling.
     */
    private void openAttendeeCard(){
        Intent intent = new Intent(PostImageActivity.this, UserEventCardActivity.class);
        intent.putExtra(getString(R.string.user), post.getAuthor().getId());
        intent.putExtra(getString(R.string.event_id), eventId);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the observer that onCreate registered guests with.
        GuestLoginObserver.getInstance().remove(this);
    }

    @Override
    public void onGuestLoggedInDone(boolean success) {
        Log.d("Guest", getClass().getSimpleName());
        List<GuestAction> actions = Guest.getActions();
        if(!actions.isEmpty()) {
            if (actions.get(0).getType().equals(GuestActionsType.REACT.getValue())) {
                String objectId = actions.get(0).getObjectId();
                if (!UtilFunctions.stringIsEmpty(objectId)) {

                    try {
                        JSONObject reactionJSON = new JSONObject(objectId);
                        String id = reactionJSON.getString("id");
                        String reactionUnicode = reactionJSON.getString("value");

                        // The id check keeps actions stored by other screens from running here.
                        if (id.equals(PostImageActivity.class.getSimpleName())) {
                            updateReactionService(reactionUnicode);
                            Guest.clearActions();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
            else if (actions.get(0).getType().equals(GuestActionsType.OPEN_SCREEN.getValue())){
                String objectId = actions.get(0).getObjectId();
                if (!UtilFunctions.stringIsEmpty(objectId)) {

                    try {
                        JSONObject reactionJSON = new JSONObject(objectId);
                        String id = reactionJSON.getString("id");
                        // The value is discarded; reading it only requires the key, and a missing
                        // key throws and skips opening the card.
                        reactionJSON.getString("value");

                        if (id.equals(PostImageActivity.class.getSimpleName())) {
                            openAttendeeCard();
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }
        }
        // Refetching reloads the post, reactions and comment count now that the user has logged
        // in.
        getPostdetails();
    }

}
