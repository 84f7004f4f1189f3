/*
 * Shows a single timeline post with its author header, body text, image, reactions and comments,
 * and lets the viewer comment, react, share or delete it. onCreate first fills the header from
 * intent extras through setData. When the device is online, it then fetches the full post with
 * getPostDetails, which overwrites those same fields and calls setData again, now with post set.
 * Signed-in users load comments at once; guests are registered with GuestLoginObserver, and
 * onGuestLoggedInDone replays the stored action before reloading the post and its comments.
 * Comment and reaction changes are handed back to the calling screen through setResult with the
 * post id, comment count and reactions.
 */
package com.brilatec.android.adbookfair.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.adapter.FeedCommentAdapter;
import com.brilatec.android.adbookfair.adapter.ReactOnPostDialogAdapter;
import com.brilatec.android.adbookfair.adapter.ReactionsPagerAdapter;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.data.Avatar;
import com.brilatec.android.adbookfair.data.FeedComment;
import com.brilatec.android.adbookfair.data.FeedDirection;
import com.brilatec.android.adbookfair.data.FeedPost;
import com.brilatec.android.adbookfair.data.FeedReaction;
import com.brilatec.android.adbookfair.data.PostTypeV2;
import com.brilatec.android.adbookfair.data.PostableType;
import com.brilatec.android.adbookfair.data.User;
import com.brilatec.android.adbookfair.data.UserV2;
import com.brilatec.android.adbookfair.retrofitservices.DeleteFeedService;
import com.brilatec.android.adbookfair.retrofitservices.GetCommentsService;
import com.brilatec.android.adbookfair.retrofitservices.GetFeedDetailsService;
import com.brilatec.android.adbookfair.retrofitservices.PostCommentService;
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
import com.brilatec.android.adbookfair.util.TrackingUtils;
import com.brilatec.android.adbookfair.util.TwitterUtil;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.brilatec.android.adbookfair.widget.LinkEnabledTextView;
import com.brilatec.android.adbookfair.widget.NestedListView;
import com.brilatec.android.adbookfair.widget.TextLinkClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class TimelinePostDetails extends KitkatStatusBarActivity implements FeedCommentAdapter.ReplyCallback, OnGuestLoggedIn{

    /**
     * Used only as a loading indicator: initView turns off its swipe gesture, so startLoading and
     * stopLoading are the only things that change its spinner.
     */
    SwipeRefreshLayout swipeLayout;
    String eventId;
    String postTime;
    /**
     * Author of the loaded post, set by setData once post is non-null; openUser reads its id.
     */
    UserV2 owner;

    ImageLoader imageLoader;
    BrilatecApplication app;

    Typeface newFont;
    LayoutInflater inflater;
    RelativeLayout parent;
    /**
     * Stays null until getPostDetails succeeds, so every click handler that needs post data checks
     * it first and does nothing while it is null.
     */
    protected FeedPost post;
    LinkEnabledTextView feedText;
    ImageView postImage;
    protected TextView sessionName;

    /**
     * Set in setData from the application's check against the author id, and only after post has
     * loaded.
     */
    boolean isLoggedInUser;

    // Header data
    DisplayImageOptions roundesOptions;
    /**
     * Options for the post image: it is cached in memory and on disc, and rounded_background is
     * shown while the image loads; the avatar uses roundesOptions instead.
     */
    DisplayImageOptions Options ;
    ImageView userImage;
    protected TextView userName;
    protected TextView titleCompany;
    protected TextView feedTime;
    String userNametxt;
    String ownerImage;
    String userTitle;
    String userCompany;


    // comment
    ArrayList<FeedComment> feedComments;
    /**
     * Backed by feedCommentAdapter; callComments replaces the adapter, while callMoreComments and
     * createComment change the list in place and notify the adapter.
     */
    NestedListView commentsListView;
    FeedCommentAdapter feedCommentAdapter;
    protected EditText writeCommentEditText;
    protected TextView addReactionText;
    protected TextView addReaction;
    protected TextView sendComment;
    ProgressBar commentProgressbar;
    TextView moreMenu;
    /**
     * Hidden at first; callComments shows it when the server total exceeds the loaded count, and
     * callMoreComments hides it when a page comes back empty.
     */
    TextView loadMorecomments;
    TextView showAllReactions;

    // reaction
    RecyclerView reactionContainer;
    /**
     * Starts as the "reaction-list" intent extra and is replaced by the post's reactions after the
     * fetch; buildReactionView edits it in place and sorts it by count.
     */
    ArrayList<FeedReaction> reactionsList;
    int postCommentsCount;
    String feedType;
    String feedTTxt;
    String postId;
    /**
     * Guard flag for the comment box's afterTextChanged; it is set back to false at the end of
     * every call.
     */
    boolean isShown;
    /**
     * Taken from the "isReplyClicked" extra; when true, each setData call focuses the comment box
     * and raises the keyboard.
     */
    boolean reply_request;



    /**
     * Returns the view's bounds in screen coordinates, or null when the view is null or
     * getLocationOnScreen throws a NullPointerException. For example, a 100x50 view at screen
     * position (40, 300) gives left 40, top 300, right 140, bottom 350.
     */
    public static Rect locateView(View v)
    {
        int[] loc_int = new int[2];
        if (v == null)
            return null;
        try
        {
            v.getLocationOnScreen(loc_int);
        }
        catch (NullPointerException npe)
        {
            return null;
        }
        Rect location = new Rect();
        location.left = loc_int[0];
        location.top = loc_int[1];
        location.right = location.left + v.getWidth();
        location.bottom = location.top + v.getHeight();
        return location;
    }

    /**
     * Order matters here: initView must bind the views before setData writes to them, and the
     * empty adapter is attached before any network result can arrive. app is assigned only after
     * the first setData; that call runs with post still null, so it never reaches the code that
     * reads app.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setContentView(R.layout.timeline_post_details_activity);
        // Icon font applied to the more, send and add-reaction text views, whose text is drawn as
        // glyphs from this font.
        newFont = Typeface.createFromAsset(this.getAssets(), "Brilatec-Icons.ttf");
        reply_request = getIntent().getBooleanExtra("isReplyClicked",false);

        imageLoader = ImageLoader.getInstance();

        // Corner radius is half the listing-image size, so a square avatar of that size is drawn
        // as a circle; for example, a 48 px size gives a radius of 24 px.
        roundesOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.user_listing_image_size) / 2))
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        Options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageOnLoading(R.drawable.rounded_background)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();


        // Kept for the two popups, which inflate their layouts with a null parent.
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        initView();
        // Ids are read with keys taken from string resources, while the other values use literal
        // keys; the post image click in initView passes these same keys on to PostImageActivity.
        eventId = getIntent().getStringExtra(getString(R.string.event_id));
        postId = getIntent().getStringExtra(getString(R.string.post_id));
        userNametxt = getIntent().getStringExtra(res.getString(R.string.user_name));
        ownerImage = getIntent().getStringExtra("user_image");
        postTime = getIntent().getStringExtra("post_time");
        userTitle = getIntent().getStringExtra("title");
        userCompany = getIntent().getStringExtra("company");
        // Defaults to 0 when the caller did not send a count.
        postCommentsCount = getIntent().getIntExtra("comments_count", 0);
        // Unchecked cast of the serialized list; buildReactionView later changes this same list
        // object in place.
        reactionsList = (ArrayList<FeedReaction>) getIntent().getSerializableExtra("reaction-list");
        feedType = getIntent().getStringExtra("post_type");
        feedTTxt = getIntent().getStringExtra("post_txt");


        // Starts with an empty list so the list view has an adapter before callComments replaces
        // it.
        feedComments = new ArrayList<>();
        feedCommentAdapter = new FeedCommentAdapter(this, 0, feedComments, postId, eventId);
        feedCommentAdapter.setCallback(TimelinePostDetails.this);
        commentsListView.setAdapter(feedCommentAdapter);
        // Any exception thrown while filling views from the extras is swallowed, so onCreate still
        // goes on to the network calls below.
        try {
            setData();
        }catch (Exception e){

        }

        app = (BrilatecApplication) getApplicationContext();
        // Offline, only a message is shown, and neither the post nor the comments are requested.
        if (!isNetworkAvailable())
        {
            noInternetMessage();
        }
        else{
            getPostDetails();
            // Guests do not load comments here. They are registered as login observers instead,
            // and onGuestLoggedInDone calls callComments once the login finishes; onDestroy
            // removes the registration.
            if(UserStatus.getInstance(this).isGuest()){
                GuestLoginObserver.getInstance().add(this);
            }else {
                callComments();
            }
        }

        // Analytics event for the screen view; any failure while building or sending it is
        // ignored.
        try {
            MixpanelUtil mixpanel = new MixpanelUtil(this);
            JSONObject properties = new JSONObject();
            properties.put("Event ID", eventId);
            properties.put("Post ID", postId);
            properties.put("Type", "Post");
            mixpanel.trackEvent("Post Details View", properties);
        } catch (Exception e) {}
    }

    /**
     * Stops the spinner; called from the getPostDetails callback whether or not the request
     * succeeded.
     */
    public void stopLoading() {
        swipeLayout.setRefreshing(false);
    }

    /**
     * setRefreshing is posted to the view's queue rather than called directly, so it runs after
     * the pending layout work instead of during onCreate.
     */
    public void startLoading() {
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
    }

    /**
     * Shows the spinner and requests the post by postId. On success with a non-null post, it
     * copies the author, time, counts, reactions, type and body into the fields onCreate filled
     * from extras, then reruns setData. On failure, the screen keeps the data from the extras.
     */
    void getPostDetails(){
        startLoading();
        final GetFeedDetailsService postService = new GetFeedDetailsService(this, postId);
        postService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean success) {
                stopLoading();
                if (success && postService.getPost() != null) {
                   post = postService.getPost();
                    userNametxt = post.getAuthor().getName();
                    ownerImage = post.getAuthor().getAvatar().getLarge();
                    postTime = post.getCreated_at();
                    userTitle = post.getAuthor().getTitle();
                    userCompany = post.getAuthor().getCompany();
                    postCommentsCount = post.getTotal_comments();
                    reactionsList = post.getReactions();
                    feedType = post.getType();
                    feedTTxt =  post.getBody();
                    setData();
                }

            }

        });
        postService.execute();
    }

    /**
     * Loads the first page of comments, with empty cursor and direction arguments. feedComments is
     * replaced by a new list object, so a new adapter is built and attached instead of notifying
     * the old one. When the request fails or returns no comments, the existing empty list and
     * adapter stay in place.
     */
    void callComments(){
        final GetCommentsService getCommentsService = new GetCommentsService(this,postId,"","");
        getCommentsService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean success) {
                if (success && getCommentsService.getComments() != null && getCommentsService.getComments().size() > 0) {
                    feedComments = getCommentsService.getComments();
                    feedCommentAdapter = new FeedCommentAdapter(TimelinePostDetails.this, 0, feedComments, postId, eventId);
                    feedCommentAdapter.setCallback(TimelinePostDetails.this);
                    commentsListView.setAdapter(feedCommentAdapter);
                    // For example, a total of 25 with 10 comments loaded shows the load-more link;
                    // a total of 10 with 10 loaded leaves it hidden.
                    if (getCommentsService.getTotal() > feedComments.size()) {
                        loadMorecomments.setVisibility(View.VISIBLE);
                    }
                }
            }

        });
        getCommentsService.execute();
    }

    /**
     * Pages backwards from the oldest loaded comment, using its created timestamp as the cursor
     * with the PAST direction. It needs at least one loaded comment, because of get(0); the link
     * that calls it becomes visible only after callComments loaded a non-empty page.
     */
    void callMoreComments(){
        final GetCommentsService getCommentsService = new GetCommentsService(this,postId,
                feedComments.get(0).getCreated_at_timestamp(), FeedDirection.PAST.getValue());
        getCommentsService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean success) {
                if (success) {
                    if (getCommentsService.getComments() != null && getCommentsService.getComments().size() > 0) {
                        // Older comments go in at index 0, so the list stays ordered oldest first
                        // and the next call's cursor moves back to the new oldest entry.
                        feedComments.addAll(0, getCommentsService.getComments());
                        feedCommentAdapter.notifyDataSetChanged();
                        // Any non-empty page keeps the link visible, so the end is found only when
                        // a later page comes back empty and the link is hidden.
                        loadMorecomments.setVisibility(View.VISIBLE);
                    } else {
                        loadMorecomments.setVisibility(View.GONE);
                    }
                }
            }

        });
        getCommentsService.execute();
    }


    @Override
    public void reply(String username) {
        showKeyboard();
        writeCommentEditText.requestFocus();
        writeCommentEditText.setText("@" + username + " ");
        writeCommentEditText.setSelection(writeCommentEditText.length());
    }

    /**
     * Runs once in onCreate with post null and again after getPostDetails succeeds. The block
     * guarded by post (author, image, postable label) runs only on the second pass; the header,
     * time, title and body use the plain fields on both passes.
     */
    protected void setData() {

        if (reply_request == true){
            showKeyboard();
            writeCommentEditText.requestFocus();
        }
        if(post != null) {
            owner = post.getAuthor();
            isLoggedInUser = app.isLoggedInUser(owner.getId());
            // Only the first image of the post is displayed; the view is hidden when the post has
            // none.
            if (post.getImages().size() > 0) {
                postImage.setVisibility(View.VISIBLE);
                imageLoader.displayImage(post.getImages().get(0).getLarge(), postImage, Options);
            } else {
                postImage.setVisibility(View.GONE);
            }
            // A post on the event itself shows the label only for check-ins. A post on any other
            // postable shows that postable's name, and tapping it opens SessionDetailsTabActivity
            // with the postable's id and name and the event id.
            if (post.getPostable_type().equals(PostableType.EVENT.getValue())) {
                if (post.getType().equalsIgnoreCase(PostTypeV2.CHECKIN.getValue())) {
                    sessionName.setText(getString(R.string.checked_in));
                    sessionName.setVisibility(View.VISIBLE);
                } else sessionName.setVisibility(View.GONE);
            } else {
                sessionName.setVisibility(View.VISIBLE);
                sessionName.setText(post.getPostable_name());
                sessionName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent sessionIntent = new Intent(TimelinePostDetails.this, SessionDetailsTabActivity.class);
                        sessionIntent.putExtra(getString(R.string.const_session), post.getPostable_id());
                        sessionIntent.putExtra(getString(R.string.session_name), post.getPostable_name());
                        sessionIntent.putExtra(getString(R.string.event_id), eventId);
                        startActivity(sessionIntent);
                    }
                });
                userName.append(" " + getString(R.string.commented_on_session));
            }
        }
        imageLoader.displayImage(ownerImage, userImage, roundesOptions);
        // The name is bolded through HTML; API 24 and above take the mode argument, while older
        // versions use the one-argument form.
        if (UtilFunctions.stringIsNotEmpty(userNametxt))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                userName.setText(Html.fromHtml("<b>"+userNametxt + "</b>",Html.FROM_HTML_MODE_LEGACY));
            }else {
                userName.setText(Html.fromHtml("<b>"+userNametxt + "</b>"));
            }
        titleCompany.setVisibility(View.VISIBLE);
        // Combines whichever of title and company exist: "Editor" and "Press" give "Editor at
        // Press", a title alone or a company alone is shown by itself, and the view is hidden when
        // both are empty.
        if (UtilFunctions.stringIsNotEmpty(userTitle) && UtilFunctions.stringIsNotEmpty(userCompany)) {
            titleCompany.setText(userTitle + " at " + userCompany);
        } else if (UtilFunctions.stringIsNotEmpty(userTitle) && UtilFunctions.stringIsEmpty(userCompany)) {
            titleCompany.setText(userTitle);
        } else if (UtilFunctions.stringIsEmpty(userTitle) && UtilFunctions.stringIsNotEmpty(userCompany)) {
            titleCompany.setText(userCompany);
        } else {
            titleCompany.setVisibility(View.GONE);
        }
        feedTime.setText(DateUtils.getRelativeTimeSpanString(postTime));
        // The action bar title follows the post type: check-ins get the check-in title, and every
        // other type gets the post title.
        if (feedType.equalsIgnoreCase(PostTypeV2.CHECKIN.getValue()))
            getSupportActionBar().setTitle(getString(R.string.checkin));
        else
            getSupportActionBar().setTitle(getString(R.string.post));

        // Reactions are drawn only once post has loaded, because buildReactionView writes post
        // data into the result intent. An empty unicode argument leaves every count unchanged and
        // only sorts and binds the list.
        if (reactionsList.size() > 0) {
            addReactionText.setVisibility(View.GONE);
            if (post != null) buildReactionView("");
        } else {
            addReactionText.setVisibility(View.VISIBLE);
        }

        // An empty body hides the text view; otherwise LinkEnabledTextView builds the clickable
        // links, mentions and hashtags from the text.
        if (UtilFunctions.stringIsEmpty(feedTTxt)) {
            feedText.setVisibility(View.GONE);
        } else {
            feedText.gatherLinksForText(feedTTxt);
        }

        // Registered on every setData pass; the full reaction list opens only once post has
        // loaded.
        showAllReactions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(post != null) openAllReactionsActivity();
            }
        });
    }

    /**
     * Passes the post id, event id and current local reaction list, so the full list reflects any
     * reaction changed on this screen.
     */
    private void openAllReactionsActivity(){
        Intent intent = new Intent(TimelinePostDetails.this,ShowReactionsActivity.class);
        intent.putExtra("postId", post.getId());
        intent.putExtra("eventId", eventId);
        intent.putExtra("reactionsList",reactionsList);
        startActivity(intent);
    }

    /**
     * Binds every view and attaches the click, focus and text listeners. It must run before
     * setData, since setData and the network callbacks write into these views.
     */
    void initView() {
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        showAllReactions = (TextView) findViewById(R.id.show_all_reactions);

        swipeLayout.setColorSchemeResources(R.color.loader_green, R.color.loader_blue, R.color.loader_red, R.color.loader_orange);
        // Swipe-to-refresh is turned off, so the layout serves only as the loading spinner.
        swipeLayout.setEnabled(false);

        loadMorecomments = (TextView) findViewById(R.id.load_more_comments);
        loadMorecomments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callMoreComments();
            }
        });
        moreMenu = (TextView) findViewById(R.id.more);
        moreMenu.setTypeface(newFont);
        moreMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMorePopup(moreMenu);
            }
        });
        parent = (RelativeLayout) findViewById(R.id.parent);
        feedText = (LinkEnabledTextView) findViewById(R.id.text);
        postImage = (ImageView) findViewById(R.id.post_image);
        sessionName = (TextView) findViewById(R.id.session_name);
        userImage = (ImageView) findViewById(R.id.user_image);
        userName = (TextView) findViewById(R.id.user_name);
        titleCompany = (TextView) findViewById(R.id.title_company);
        feedTime = (TextView) findViewById(R.id.time);
        addReactionText = (TextView) findViewById(R.id.reactions_add_text);
        addReaction = (TextView) findViewById(R.id.reactions_add);
        reactionContainer = (RecyclerView) findViewById(R.id.reactions_container);

        commentsListView = (NestedListView) findViewById(R.id.comments_list_view);
        writeCommentEditText = (EditText) findViewById(R.id.comment_edit_text);
        sendComment = (TextView) findViewById(R.id.send_comment);
        sendComment.setTypeface(newFont);
        commentProgressbar = (ProgressBar) findViewById(R.id.comment_progressBar);
        addReaction.setTypeface(newFont);

        // Opens the full-size image with the same author, time, count and reaction extras that
        // this screen reads, plus the first image's URL. It does nothing until post has loaded.
        postImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(post != null) {
                    Intent intent = new Intent(TimelinePostDetails.this, PostImageActivity.class);
                    intent.putExtra(getString(R.string.event_id), eventId);
                    intent.putExtra(getString(R.string.post_id), post.getId());
                    intent.putExtra("image", post.getImages().get(0).getLarge());
                    intent.putExtra(getString(R.string.user_name), post.getAuthor().getName());
                    intent.putExtra("user_image", post.getAuthor().getAvatar().getLarge());
                    intent.putExtra("post_type", post.getType());
                    intent.putExtra("post_time", post.getCreated_at());
                    intent.putExtra("title", post.getAuthor().getTitle());
                    intent.putExtra("company", post.getAuthor().getCompany());
                    intent.putExtra("comments_count", post.getTotal_comments());
                    intent.putExtra("reaction-list", post.getReactions());
                    intent.putExtra("feed_type", post.getType());
                    startActivity(intent);
                }
            }
        });

        // Needs the loaded post; a guest gets the login dialog and the comment action is recorded
        // instead of being sent.
        sendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (post != null && !isGuest("comment", getString(R.string.write_comment), GuestActionsType.WRITE_COMMENT.getValue()))
                    createComment();
            }
        });

        addReaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddReactionPopup(view);
            }
        });

        // Avatar and name open the author's card, but only for non-guests, and openAttendeeCard
        // itself also requires a loaded post.
        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!UserStatus.getInstance(TimelinePostDetails.this).isGuest()) {
                    openAttendeeCard();
                }
            }
        });
        userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!UserStatus.getInstance(TimelinePostDetails.this).isGuest()) {
                    openAttendeeCard();
                }
            }
        });

        // Mention taps are accepted but have no effect.
        feedText.setOnMentionClickListener(new TextLinkClickListener() {
            @Override
            public void onTextLinkClick(View view, String clickedText) {
            }
        });

        feedText.setOnLinkClickListener(new TextLinkClickListener() {
            @Override
            public void onTextLinkClick(View view, String clickedText) {
                try {
                    if (UtilFunctions.stringIsNotEmpty(clickedText)) {
                        if (!clickedText.toLowerCase().startsWith("http://") && !clickedText.toLowerCase().startsWith("https://")) {
                            clickedText = "http://" + clickedText;
                        }
                        // replaceAll is case-insensitive and rewrites every match in the string,
                        // not just the one at the start.
                        clickedText = clickedText.replaceAll("(?i)" + Pattern.quote("http://"), "http://");
                        clickedText = clickedText.replaceAll("(?i)" + Pattern.quote("https://"), "https://");
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickedText));
                        startActivity(intent);
                    }
                } catch (Exception ignored) {
                }
            }
        });

        feedText.setOnHashtagClickListener(new TextLinkClickListener() {
            @Override
            public void onTextLinkClick(View view, String clickedText) {
                try {
                    // Strips every "#" from the tag before handing it to TwitterUtil.
                    TwitterUtil.openHashtag(clickedText.replace("#", ""), TimelinePostDetails.this);
                } catch (Exception ignored) {
                }
            }
        });
        feedText.setLinkTextColor(getResources().getColor(R.color.theme1));

        // Installs LinkMovementMethod only when another method is set and links are clickable;
        // without it, the link spans in the text would not react to taps.
        MovementMethod mm = feedText.getMovementMethod();
        if ((mm == null || !(mm instanceof LinkMovementMethod)) && feedText.getLinksClickable()) {
            feedText.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // Gaining focus as a guest opens the login dialog; for signed-in users the call returns
        // false and nothing happens.
        writeCommentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (focused) {
                        isGuest("comment",getString(R.string.write_comment), GuestActionsType.WRITE_COMMENT.getValue());
                }
            }
        });

        writeCommentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // isShown is set to true and then back to false within the same call, so the guest
                // check runs on every text change.
                if (!isShown) {
                    if (isGuest("comment",getString(R.string.write_comment), GuestActionsType.WRITE_COMMENT.getValue())) {
                        isShown = true;
                    }
                }
                isShown = false;
            }
        });
    }

    /**
     * Opens the author's card for this event; it does nothing until post has loaded.
     */
    private void openAttendeeCard() {
        if (post == null) return;
        Intent intent = new Intent(this, UserEventCardActivity.class);
        intent.putExtra(getString(R.string.user),post.getAuthor().getId());
        intent.putExtra(getString(R.string.event_id),eventId);
        startActivity(intent);
    }

    /**
     * Sends the analytics event first, whether or not a comment is sent, and then hides the
     * keyboard. Empty text shows a toast. When offline, a message is shown and the typed text is
     * kept. When online, the request starts, the box is cleared and the send button is swapped for
     * the progress bar until the callback.
     */
    private void createComment() {
        try {
            MixpanelUtil mixpanel = new MixpanelUtil(this);
            JSONObject properties = new JSONObject();
            properties.put("Event ID", eventId);
            properties.put("Post ID", postId);
            mixpanel.trackEvent("Add Comment", properties);
            mixpanel.increment("Comments",1);
            mixpanel.increment("Comments " + eventId,1);
        } catch (Exception e) {}

        UtilFunctions.hideKeyboardFrom(TimelinePostDetails.this);

        if (UtilFunctions.stringIsNotEmpty(writeCommentEditText.getEditableText().toString())) {
            // The comment text is captured by the service here, so clearing the box after execute
            // does not change what gets sent.
            final PostCommentService postCommentService = new PostCommentService(TimelinePostDetails.this, feedType , postId,
                    writeCommentEditText.getEditableText().toString());
            postCommentService.setTaskCallbackListener(new TaskCallBack() {
                @Override
                public void TaskCallBack(boolean success) {
                    // Restores the send button in any case; the returned comment is added only on success.
                    sendComment.setVisibility(View.VISIBLE);
                    commentProgressbar.setVisibility(View.GONE);
                    if (!success || postCommentService.getComment() == null) return;
                    feedComments.add(postCommentService.getComment());
                    feedCommentAdapter.notifyDataSetChanged();
                    // Without a loaded post, the new comment is shown, but no tracking or result
                    // intent is produced.
                    if (post == null) return;
                    User user = ((BrilatecApplication) getApplicationContext()).getLoggedInUser();
                    Map<String, String> param = new HashMap<>();
                    param.put("user_id", user.getId());
                    param.put("post_id", post.getId());
                    TrackingUtils.trackEvent("Add_Comment", param);
                    // Raises the local comment count by one so the result intent gives the calling
                    // screen the new total; for example, 4 becomes 5.
                    post.setTotal_comments(post.getTotal_comments() + 1);
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra(getString(R.string.post_id), post.getId());
                    resultIntent.putExtra(getString(R.string.number_of_comments), post.getTotal_comments());
                    resultIntent.putExtra(getString(R.string.reactions), post.getReactions());
                    setResult(RESULT_OK, resultIntent);
                }
            });

            if (isNetworkAvailable()) {
                postCommentService.execute();
                // The box is cleared and the button swapped only when the request actually starts;
                // the offline branch leaves both untouched.
                writeCommentEditText.setText("");
                sendComment.setVisibility(View.GONE);
                commentProgressbar.setVisibility(View.VISIBLE);
            }else{
                noInternetMessage();
            }
        }
        else
            Toast.makeText(TimelinePostDetails.this, "No comment is written ", Toast.LENGTH_SHORT).show();
    }

    /**
     * Offers eight reaction strings in a four-column grid, so two rows. The popup's top-left
     * corner sits on the anchor's screen position, so it covers the add-reaction button. It is
     * focusable and touchable outside, so a tap elsewhere closes it.
     */
    private void showAddReactionPopup(View view){

        final ArrayList<String> reactionEmojis = new ArrayList<>();
        reactionEmojis.add(getString(R.string.emoji_1));
        reactionEmojis.add(getString(R.string.emoji_2));
        reactionEmojis.add(getString(R.string.emoji_3));
        reactionEmojis.add(getString(R.string.emoji_4));
        reactionEmojis.add(getString(R.string.emoji_5));
        reactionEmojis.add(getString(R.string.emoji_6));
        reactionEmojis.add(getString(R.string.emoji_7));
        reactionEmojis.add(getString(R.string.emoji_8));



        View layout =inflater.inflate(R.layout.react_on_post_dialog, null);
        RecyclerView reactionsRecycler = (RecyclerView) layout.findViewById(R.id.react_on_post_rv);

        reactionsRecycler.setLayoutManager(new GridLayoutManager(this,4));
        ReactOnPostDialogAdapter reactOnPostAdapter = new ReactOnPostDialogAdapter(this, reactionEmojis);
        reactionsRecycler.setAdapter(reactOnPostAdapter);


        final PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        // A background drawable is set so that outside touches dismiss the popup on platform
        // versions that need one for that.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Rect location = locateView(view);
        popup.showAtLocation(view, Gravity.TOP | Gravity.LEFT, location.left, location.top);

        reactOnPostAdapter.setClickListener(new ReactOnPostDialogAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A guest's chosen reaction is stored as the action value so onGuestLoggedInDone
                // can send it after login; the popup closes in either case.
                if (!isGuest(reactionEmojis.get(position), getString(R.string.add_reaction), GuestActionsType.REACT.getValue()))
                    updateReactionService(reactionEmojis.get(position));
                popup.dismiss();
            }
        });

    }

    /**
     * Records the analytics event, then sends the reaction only when post has loaded. On success,
     * it applies the same toggle locally through buildReactionView, so no refetch is needed.
     */
    private void updateReactionService(final String unicode){
        try {
            MixpanelUtil mixpanel = new MixpanelUtil(this);
            JSONObject properties = new JSONObject();
            properties.put("Event ID", eventId);
            properties.put("Post ID", postId);
            properties.put("Reaction Code", unicode);
            mixpanel.trackEvent("Add Reaction", properties);
            mixpanel.increment("Reactions",1);
            mixpanel.increment("Reactions " + eventId,1);
        } catch (Exception e) {
        }

        if (post != null) {
            final ReactOnPostService reactOnPostService = new ReactOnPostService(TimelinePostDetails.this,
                    post.getId(), unicode);
            reactOnPostService.setTaskCallbackListener(new TaskCallBack() {
                @Override
                public void TaskCallBack(boolean success) {
                    if (success) {
                        User user = ((BrilatecApplication) getApplicationContext()).getLoggedInUser();
                        Map<String, String> param = new HashMap<>();
                        param.put("user_id", user.getId());
                        param.put("post_id", post.getId());
                        param.put("reaction_code", unicode);
                        TrackingUtils.trackEvent("Add_Reaction", param);
                        buildReactionView(unicode);
                    }
                }
            });
            reactOnPostService.execute();
        }
    }

    /**
     * Mirrors the server's toggle on the local list. An empty unicode changes nothing. A chosen
     * match loses the user's vote, and is removed when its count is 1. An unchosen match gains the
     * vote while any other chosen entry loses one. No match adds a new entry with count 1 after
     * the user's old choice loses a vote. The list is then sorted by count and bound to the row.
     */
    private void buildReactionView(String unicode){

        if (UtilFunctions.stringIsNotEmpty(unicode)) {
            boolean found = false;
            for (int i = 0; i < reactionsList.size(); i++) {
                if (reactionsList.get(i).getReaction_unicode().equalsIgnoreCase(unicode)) {
                    found = true;
                    // For example, an entry with count 3 chosen by this user becomes count 2 and
                    // unchosen, while one with count 1 is removed.
                    if (reactionsList.get(i).is_chosen()) {
                        if (reactionsList.get(i).getReaction_count() > 1) {
                            reactionsList.get(i).setIs_chosen(false);
                            reactionsList.get(i).setReaction_count(reactionsList.get(i).getReaction_count() - 1);
                        } else {
                            reactionsList.remove(i);
                        }
                    } else {
                        // Choosing a different reaction moves this user's vote: the new one gains
                        // a vote and any other chosen entry loses one (and is removed at a count
                        // of 1), so each user holds at most one reaction.
                        reactionsList.get(i).setIs_chosen(true);
                        // For example, with A at count 3 chosen and B at count 1 unchosen, tapping
                        // B gives B count 2 chosen and A count 2 unchosen.
                        reactionsList.get(i).setReaction_count(reactionsList.get(i).getReaction_count() + 1);
                        for (int k = 0; k < reactionsList.size(); k++) {
                            if (k != i && reactionsList.get(k).is_chosen()) {
                                if (reactionsList.get(k).getReaction_count() > 1) {
                                    reactionsList.get(k).setReaction_count(reactionsList.get(k).getReaction_count() - 1);
                                    reactionsList.get(k).setIs_chosen(false);
                                } else {
                                    reactionsList.remove(k);
                                }
                            }
                        }
                    }
                    break;
                }
            }
            // A reaction nobody had yet becomes a new chosen entry with count 1, after the user's
            // previous choice has been decremented or removed.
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
                reactionsList.add(new FeedReaction(unicode, 1, true));
            }
        }
        // Sorts in descending order of count, because the comparator compares the second argument
        // against the first.
        Collections.sort(reactionsList, new Comparator<FeedReaction>() {
            @Override
            public int compare(FeedReaction feedReaction, FeedReaction t1) {
                return Integer.valueOf(t1.getReaction_count()).compareTo(Integer.valueOf(feedReaction.getReaction_count()));
            }
        });
        ReactionsPagerAdapter reactionsPagerAdapter;
        // At most five reactions are shown in the row; subList is a view over reactionsList, not a
        // copy.
        if (reactionsList.size() >= 5) {
            reactionsPagerAdapter = new ReactionsPagerAdapter(this, reactionsList.subList(0, 5), postId);
        } else{
            reactionsPagerAdapter = new ReactionsPagerAdapter(this, reactionsList, postId);
        }
        LinearLayoutManager reactionsManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        reactionContainer.setLayoutManager(reactionsManager);
        reactionContainer.setAdapter(reactionsPagerAdapter);
        reactionsPagerAdapter.notifyDataSetChanged();
        // Reports the post id, comment count and reactions to the calling screen after every
        // redraw, so it can refresh its row.
        Intent resultIntent = new Intent();
        resultIntent.putExtra(getString(R.string.post_id), post.getId());
        resultIntent.putExtra(getString(R.string.number_of_comments), post.getTotal_comments());
        resultIntent.putExtra(getString(R.string.reactions), post.getReactions());
        setResult(RESULT_OK, resultIntent);

        // The show-all link appears once at least one reaction is displayed.
        if(reactionsPagerAdapter.getItemCount() != 0) {
            showAllReactions.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Public with a single View parameter, the form that Android's XML onClick binding calls; it
     * opens the event's details.
     */
    public void openEvent(View view) {
        Intent intent=new Intent(TimelinePostDetails.this, EventDetailsActivity.class);
        intent.putExtra(getString(R.string.event_id),eventId);
        startActivity(intent);
    }

    /**
     * Reads owner, which setData sets only once post has loaded.
     */
    public void openUser(View view) {
        Intent intent=new Intent(TimelinePostDetails.this, UserEventCardActivity.class);
        intent.putExtra(getString(R.string.event_id),eventId);
        intent.putExtra(getString(R.string.user),owner.getId());
        startActivity(intent);
    }

    /**
     * Shares plain text holding a link built from the event id and post id, through the system
     * chooser; it requires post to have loaded, which showMorePopup checks before calling.
     */
    public void share() {
        Intent sharingIntent= new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "Check out this post http://postshare.example/event/"+ eventId + "/status/"+ post.getId());
        startActivity(Intent.createChooser(sharingIntent, "Share"));
    }

    /**
     * Asks for confirmation first. On confirm, it deletes the post when online, or shows the
     * offline message. On success, it returns the deleted post id as the result and finishes, so
     * the caller can drop the post; cancel just closes the dialog.
     */
    public void delete() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder
                .setMessage(getString(R.string.post_delete_conf))
                .setPositiveButton(getString(R.string.delete),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        final DeleteFeedService deleteFeedService = new DeleteFeedService(TimelinePostDetails.this, post.getId());
                        deleteFeedService.setTaskCallbackListener(new TaskCallBack() {
                            @Override
                            public void TaskCallBack(boolean success) {
                                if (success) {
                                    Intent resultIntent = new Intent();
                                    resultIntent.putExtra(getString(R.string.post_id), post.getId());
                                    setResult(RESULT_OK, resultIntent);
                                    TimelinePostDetails.this.finish();
                                }
                            }
                        });
                        if (isNetworkAvailable()) {
                            deleteFeedService.execute();
                        }else{
                            noInternetMessage();
                        }

                    }
                })
                .setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    /**
     * Shows share, report and delete options as a drop-down under the anchor. Report only closes
     * the popup. Share and delete need a loaded post.
     */
    private void showMorePopup(View view){

        View layout =inflater.inflate(R.layout.feed_more_item_list, null);
        LinearLayout shareParent = (LinearLayout) layout.findViewById(R.id.share_layout);
        TextView shareIcon = (TextView) layout.findViewById(R.id.share_icon);
        LinearLayout reportParent = (LinearLayout) layout.findViewById(R.id.report_layout);
        TextView reportIcon = (TextView) layout.findViewById(R.id.report_icon);
        LinearLayout deleteParent = (LinearLayout) layout.findViewById(R.id.delete_layout);
        TextView deleteIcon = (TextView) layout.findViewById(R.id.delete_icon);

        shareIcon.setTypeface(newFont);
        reportIcon.setTypeface(newFont);
        deleteIcon.setTypeface(newFont);

        final PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        popup.setOutsideTouchable(true);
        popup.setFocusable(true);

        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        popup.showAsDropDown(view);
        shareParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(post != null) share();
                popup.dismiss();
            }
        });
        reportParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
            }
        });
        // Delete is offered only when the post author's id equals the user id stored in the
        // session.
        if (post != null && post.getAuthor().getId().equals(UserSession.restoreUserID(TimelinePostDetails.this)))
            deleteParent.setVisibility(View.VISIBLE);
        else deleteParent.setVisibility(View.GONE);
        deleteParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(post != null) delete();
                popup.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        backPress();
    }

    /**
     * Unsent text in the comment box triggers a confirmation; otherwise back works as usual. In
     * the dialog, the positive "cancel" button keeps the user here and the negative "discard"
     * button finishes the screen.
     */
    void backPress() {
        if(UtilFunctions.stringIsNotEmpty(writeCommentEditText.getEditableText().toString())) {
            AlertDialog.Builder alertDialogBuilder;
            // The holo light theme constructor needs API 11; older versions use the default
            // builder.
            if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                alertDialogBuilder = new AlertDialog.Builder(this);
            }else {
                alertDialogBuilder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
            }
            alertDialogBuilder
                    .setMessage(getString(R.string.message_discard_msg))
                    .setPositiveButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton(getString(R.string.discard),new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            TimelinePostDetails.this.finish();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Uses the focused view, or the comment box when nothing has focus, for the window token.
     * toggleSoftInputFromWindow toggles the keyboard, so calling it while the keyboard is already
     * showing can hide it.
     */
    protected void showKeyboard() {
        View view = this.getWindow().getCurrentFocus();
        if (view == null) view = writeCommentEditText;
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.toggleSoftInputFromWindow(view.getApplicationWindowToken(),
                InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Returns false for signed-in users so the caller goes ahead. For guests, it builds JSON with
     * "id" set to this class's simple name and "value" set to objectId, opens the login dialog
     * with that JSON as the stored action, and returns true so the caller skips the action.
     */
    private boolean isGuest(String objectId , String msg , String type) {
        if (UserStatus.getInstance(this).isGuest()) {
            JSONObject value = new JSONObject();
            try {
                value.put("id", TimelinePostDetails.class.getSimpleName());
                value.put("value" , objectId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            openGuestDialog(value.toString() , msg , type);
            return true;
        }
        return false;
    }


    /**
     * Opens the login dialog and records the action type with its JSON, which onGuestLoggedInDone
     * reads back after login.
     */
    private void openGuestDialog(String objectId , String message , String type) {
        GuestManager.getInstance().openGuestLoginDialog(this, message, true);
        Guest.setAction(type, objectId);
    }

    @Override
    protected void onDestroy() {
        // Unregisters from login notifications so the observer no longer calls this finished
        // activity.
        super.onDestroy();
        GuestLoginObserver.getInstance().remove(this);
    }

    /**
     * Looks only at the first stored action, and only acts on it when its JSON id names this
     * class. A REACT action sends the stored reaction and clears the actions. A WRITE_COMMENT
     * action focuses the comment box. An OPEN_SCREEN action opens the author card, which does
     * nothing while post is null. Only the REACT branch calls Guest.clearActions here.
     */
    @Override
    public void onGuestLoggedInDone(boolean isDone) {
        String action ="";

        Log.d("Guest",getClass().getSimpleName());
        List<GuestAction> actions = Guest.getActions();
        if(!actions.isEmpty() && actions.get(0).getType().equals(GuestActionsType.REACT.getValue())) {
            action = actions.get(0).getObjectId();
            if(!UtilFunctions.stringIsEmpty(action)){
                try {
                    JSONObject object = new JSONObject(action);
                    String id = object.getString("id");
                    String value = object.getString("value");
                    if(id.equals(TimelinePostDetails.class.getSimpleName())) {
                        updateReactionService(value);
                        Guest.clearActions();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else if(!actions.isEmpty() && actions.get(0).getType().equals(GuestActionsType.WRITE_COMMENT.getValue())) {
            action = actions.get(0).getObjectId();
            if(!UtilFunctions.stringIsEmpty(action)) {
                try {
                    JSONObject object = new JSONObject(action);
                    String id = object.getString("id");
                    if(id.equals(TimelinePostDetails.class.getSimpleName())) {
                        showKeyboard();
                        writeCommentEditText.requestFocus();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else if (!actions.isEmpty() && actions.get(0).getType().equals(GuestActionsType.OPEN_SCREEN.getValue())) {
            action = actions.get(0).getObjectId();
            if(!UtilFunctions.stringIsEmpty(action)) {
                try {
                    JSONObject object = new JSONObject(action);
                    String id = object.getString("id");
                    // The value is read even though it is not used, so a JSON action without
                    // "value" throws and skips opening the card.
                    object.getString("value");
                    if(id.equals(TimelinePostDetails.class.getSimpleName())) {
                        openAttendeeCard();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
            // Runs after any branch, including when no action is stored, so a newly logged-in
            // guest now gets the post reloaded and comments loaded through callComments.
            getPostDetails();
            callComments();
    }
}
