/*
 * Shows one poll post from an event feed and lets the user vote, react, comment, share or delete
 * it. onCreate fills the header, question, options and reactions from intent extras and renders
 * them through setData. callPollDetails then fetches the post, overwrites the same fields and
 * renders again, so the screen shows passed-in data first and server data after. The poll field
 * stays null until a fetch or vote returns, and the handlers that need the post id or author
 * either check it or rely on it being loaded. Reactions and comments are updated locally after
 * each successful request, and setResult hands the post id, comment count and reactions back to
 * the caller; guest actions are stored as JSON and replayed by onGuestLoggedInDone after login.
 */
package com.brilatec.android.adbookfair.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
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
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.ConfigurationObject;
import com.brilatec.android.adbookfair.data.Avatar;
import com.brilatec.android.adbookfair.data.FeedComment;
import com.brilatec.android.adbookfair.data.FeedDirection;
import com.brilatec.android.adbookfair.data.FeedPost;
import com.brilatec.android.adbookfair.data.FeedReaction;
import com.brilatec.android.adbookfair.data.PollOption;
import com.brilatec.android.adbookfair.data.PostTypeV2;
import com.brilatec.android.adbookfair.data.User;
import com.brilatec.android.adbookfair.data.UserV2;
import com.brilatec.android.adbookfair.retrofitservices.DeleteFeedService;
import com.brilatec.android.adbookfair.retrofitservices.GetCommentsService;
import com.brilatec.android.adbookfair.retrofitservices.GetFeedDetailsService;
import com.brilatec.android.adbookfair.retrofitservices.PostCommentService;
import com.brilatec.android.adbookfair.retrofitservices.ReactOnPostService;
import com.brilatec.android.adbookfair.retrofitservices.VoteOnPollService;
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
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.brilatec.android.adbookfair.widget.NestedListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ReplyCallback so the comment adapter can hand a name to reply(), and OnGuestLoggedIn
 * so a guest who logs in from one of this screen's dialogs gets the stored vote or reaction
 * replayed here.
 */
public class TimelinePollActivity extends KitkatStatusBarActivity implements FeedCommentAdapter.ReplyCallback, OnGuestLoggedIn {

    /**
     * The post as returned by GetFeedDetailsService or VoteOnPollService. It is null until one of
     * them succeeds, so code that reads its id, author or reactions only works once it has loaded.
     */
    FeedPost poll;
    RelativeLayout totalVotesContainer, parent;
    protected TextView totalVotes, questionText, description, sendComment, userName, titleCompany, feedTime, loadMorecomments, addReactionText, addReaction;
    /**
     * Rebuilt as an empty list on every updateResults call; callPollDetails walks it to re-enable
     * entries after a refresh.
     */
    ArrayList<TextView> answersSelect;
    protected EditText writeCommentEditText;
    RecyclerView reactionContainer;
    NestedListView commentsListView;
    /**
     * Replaced wholesale by callComments, while callMoreComments and createComment change the
     * shared list in place and only notify this adapter.
     */
    FeedCommentAdapter feedCommentAdapter;
    ArrayList<FeedComment> feedComments;
    /**
     * Taken from the post_id extra in onCreate and used as the key for every fetch, vote, comment
     * and reaction request and for the share text.
     */
    String pollID;
    /**
     * Seeded from the poll_options extra, then replaced by the fetched or voted post's options.
     * updateResults reads it to build one row per option.
     */
    ArrayList<PollOption> pollOptionsList;
    /**
     * Recomputed by updateResults: true as soon as any option is marked chosen, which makes
     * results show regardless of hide_poll_results.
     */
    boolean isAnswered;
    /**
     * Inverse of the pollResults feature flag, read once in onCreate. It only affects polls the
     * user has not answered yet; answered polls always show percentages.
     */
    boolean hide_poll_results = false;
    LinearLayout pollOptions;
    ImageView postImage;
    /**
     * Options shows a placeholder drawable while the post image loads; roundesOptions rounds the
     * avatar with a radius of half its size, which gives a circle.
     */
    DisplayImageOptions Options, roundesOptions;
    ImageView userImage;
    TextView moreMenu;
    /**
     * progressBar lives in the action bar view and is assigned only in onCreateOptionsMenu, so
     * votePoll depends on the menu having been created; commentProgressbar replaces the send
     * button while a comment posts.
     */
    ProgressBar progressBar, commentProgressbar;
    String eventId, eventName;
    /**
     * Used as JSON keys both when a guest's vote is stored in isGuest(Map, ...) and when
     * onGuestLoggedInDone reads the vote back, so the two sides must keep the same names.
     */
    public static final String POLL_ID = "poll_id";
    public static final String POLL_OPTIONS_ID = "poll_options_id";
    /**
     * Stored as the value of a guest's write-comment action, so the action records which kind of
     * input triggered the login prompt.
     */
    public static final String GUEST_TAG_VALUE_COMMENT="comment";

    ImageLoader imageLoader;
    BrilatecApplication app;
    /**
     * Author of the loaded poll, set in setData; openUser reads its id.
     */
    UserV2 owner;
    /**
     * Header fields from here to hitsCount are seeded from intent extras in onCreate and
     * overwritten from the fetched post in callPollDetails, so setData can render both before and
     * after the network call.
     */
    String userNametxt;
    String ownerImage;
    int postCommentsCount;
    ArrayList<FeedReaction> reactionsList;
    String postTime, userTitle, userCompany;
    LayoutInflater inflater;
    String feedType, feedTTxt;
    /**
     * Total votes; setData shows a singular label for 1, a plural one above 1 and hides the vote
     * row otherwise.
     */
    int hitsCount;
    Typeface newFont;
    TextView showAllReactions;
    /**
     * The menu's done icon, hidden right away because this screen has no confirm action.
     */
    TextView tv;
    private ConfigurationObject configurationObject;
    SwipeRefreshLayout swipeLayout;
    /**
     * From the isReplyClicked extra. While it is true, every setData run focuses the comment box
     * and toggles the keyboard.
     */
    boolean reply_request;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The action_filter item uses a custom action view, so the icon and spinner are found
        // inside that view rather than through menu item APIs.
        getMenuInflater().inflate(R.menu.menu2, menu);
        RelativeLayout mRootView2 = (RelativeLayout) MenuItemCompat.getActionView(menu.findItem(R.id.action_filter));

        tv = (TextView) mRootView2.findViewById(R.id.done_icon);
        tv.setVisibility(View.GONE);

        //add progress bar
        progressBar = (ProgressBar) mRootView2.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        // Both branches tint the indeterminate spinner white. LightingColorFilter multiplies by
        // black, which zeroes the original color, then adds white; the older branch multiplies the
        // drawable with white.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            progressBar.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(Color.BLACK, res.getColor(R.color.white)));
        } else {
            progressBar.getIndeterminateDrawable().setColorFilter(res.getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
        }
        // Returning true makes the menu, and with it the vote spinner, actually show.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (BrilatecApplication) getApplicationContext();
        configurationObject = AppConfiguration.getInstance().getActiveConfiguration();
        // A disabled pollResults feature means results stay hidden until the user has voted.
        hide_poll_results = !configurationObject.getFeatures().getEnabled().isPollResults();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.poll));
        }
        // The content view must exist before initView looks up views.
        setContentView(R.layout.timeline_poll_details_activity);
        // The icon font is loaded before initView because initView applies it to the more, send
        // and add-reaction icons.
        newFont = Typeface.createFromAsset(getAssets(), "Brilatec-Icons.ttf");
        reply_request = getIntent().getBooleanExtra("isReplyClicked", false);

        // initView must run before the comment adapter is attached, since it assigns
        // commentsListView.
        initView();
        eventName = getIntent().getStringExtra(getString(R.string.event_name));
        eventId = getIntent().getStringExtra(getString(R.string.event_id));
        feedComments = new ArrayList<>();
        // Starts with an empty list so the list view has an adapter before any comments arrive;
        // callComments later swaps in a new adapter.
        feedCommentAdapter = new FeedCommentAdapter(this, 0, feedComments, pollID, eventId);
        feedCommentAdapter.setCallback(this);
        commentsListView.setAdapter(feedCommentAdapter);


        imageLoader = ImageLoader.getInstance();
        // Rounded avatar options: the radius is half of user_listing_image_size, so a square image
        // becomes a circle; RGB_565 uses two bytes per pixel instead of four.
        roundesOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(res.getDimensionPixelSize(R.dimen.user_listing_image_size) / 2))
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        Options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageOnLoading(R.drawable.rounded_background)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // These extras let the header, question and options render before the network fetch
        // finishes; each one is replaced in callPollDetails once the post loads.
        pollID = getIntent().getStringExtra(getString(R.string.post_id));
        userNametxt = getIntent().getStringExtra(res.getString(R.string.user_name));
        ownerImage = getIntent().getStringExtra("user_image");
        postTime = getIntent().getStringExtra("post_time");
        userTitle = getIntent().getStringExtra("title");
        userCompany = getIntent().getStringExtra("company");
        postCommentsCount = getIntent().getIntExtra("comments_count", 0);
        // Both lists come back as Serializable extras and are cast to their ArrayList types.
        // setData and updateResults dereference them, so a launch without them fails inside the
        // try below.
        reactionsList = (ArrayList<FeedReaction>) getIntent().getSerializableExtra("reaction-list");
        pollOptionsList = (ArrayList<PollOption>) getIntent().getSerializableExtra("poll_options");
        feedType = getIntent().getStringExtra("post_type");
        feedTTxt = getIntent().getStringExtra("poll_ques");
        hitsCount = getIntent().getIntExtra("poll_hits", 0);


        // poll is still null here, so setData renders only from the extras. Any exception from
        // incomplete extras is swallowed, and the later fetch renders the screen again.
        try {
            setData();
        } catch (Exception e) {

        }


        // Guests get no comments. Instead they register for the login callback, and
        // onGuestLoggedInDone refetches the poll and loads the comments.
        if (isNetworkAvailable()) {
            // The poll itself is fetched for guests and members alike; only the comment load
            // depends on login state.
            callPollDetails();
            if(UserStatus.getInstance(this).isGuest()){
                GuestLoginObserver.getInstance().add(this);
            }else{
                callComments();
            }
        } else {
            noInternetMessage();
        }
        // Analytics event for opening the post; any failure building or sending it is ignored so
        // it cannot block the screen.
        try {
            MixpanelUtil mixpanelUtil = new MixpanelUtil(this);
            JSONObject map = new JSONObject();
            map.put("Event ID", eventId);
            map.put("Post ID", pollID);
            map.put("Type", "Poll");
            mixpanelUtil.trackEvent("Post Details View", map);
        } catch (Exception ex) {
        }

        // Wired after initView has found showAllReactions; the button opens the full reaction
        // list.
        showAllReactions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAllReactionsActivity();
            }
        });
    }

    /**
     * Passes the current reactionsList, which may already include local changes from
     * buildReactionView, together with the post and event ids.
     */
    private void openAllReactionsActivity() {
        Intent intent = new Intent(this, ShowReactionsActivity.class);
        intent.putExtra("postId", pollID);
        intent.putExtra("eventId", eventId);
        intent.putExtra("reactionsList", reactionsList);
        startActivity(intent);
    }

    @Override
    public void reply(String name) {
        showKeyboard();
        writeCommentEditText.requestFocus();
        writeCommentEditText.setText("@"+name+" ");
        writeCommentEditText.setSelection(writeCommentEditText.length());
    }

    void callPollDetails() {
        // The network check happens again here because onGuestLoggedInDone also calls this method.
        if (isNetworkAvailable()) {
            // Shows the swipe spinner as a loading indicator; the callback stops it on both
            // success and failure.
            startLoading();
            final GetFeedDetailsService getPollQuestionService = new GetFeedDetailsService(this, pollID);
            getPollQuestionService.setTaskCallbackListener(new TaskCallBack() {
                @Override
                public void TaskCallBack(boolean status) {
                    stopLoading();
                    // This checks the previous poll before it is replaced, so answer entries are
                    // re-enabled only when the screen had already loaded a poll.
                    if (poll != null) {
                        int size = answersSelect.size();
                        for (int i = 0; i < size; i++) {
                            answersSelect.get(i).setEnabled(true);
                        }
                    }
                    // On failure the fields keep their earlier values, so the screen still shows
                    // whatever was last rendered.
                    if (status) {
                        poll = getPollQuestionService.getPost();
                        if (poll != null) {
                            // Copies every header and poll value from the fetched post into the
                            // fields setData reads, so a single render path serves both intent and
                            // server data.
                            userNametxt = poll.getAuthor().getName();
                            ownerImage = poll.getAuthor().getAvatar().getLarge();
                            postTime = poll.getCreated_at();
                            userTitle = poll.getAuthor().getTitle();
                            userCompany = poll.getAuthor().getCompany();
                            postCommentsCount = poll.getTotal_comments();
                            reactionsList = poll.getReactions();

                            feedType = poll.getType();
                            feedTTxt = poll.getQuestion();
                            hitsCount = poll.getHitsCount();
                            pollOptionsList = poll.getOptions();
                            setData();
                            updateResults();
                        }
                    }
                }
            });
            getPollQuestionService.execute();
        } else {
            noInternetMessage();
        }


    }

    void callComments() {
        // Empty timestamp and direction request the first page of comments. A non-empty result
        // replaces both the list and the adapter, and the load-more link shows only when at least
        // one comment arrived.
        final GetCommentsService getCommentsService = new GetCommentsService(this, pollID, "", "");
        getCommentsService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean res) {
                if (res) {
                    if (getCommentsService.getComments() != null && getCommentsService.getComments().size() > 0) {
                        feedComments = getCommentsService.getComments();
                        feedCommentAdapter = new FeedCommentAdapter(TimelinePollActivity.this, 0, feedComments, pollID, eventId);
                        feedCommentAdapter.setCallback(TimelinePollActivity.this);
                        commentsListView.setAdapter(feedCommentAdapter);
                        loadMorecomments.setVisibility(View.VISIBLE);
                    } else {
                        loadMorecomments.setVisibility(View.GONE);
                    }

                }
            }
        });
        getCommentsService.execute();
    }

    void callMoreComments() {
        // Pages backwards from the oldest loaded comment, at index 0, using its timestamp and the
        // PAST direction. It needs a non-empty list, which holds because the load-more link is
        // shown only after callComments returned comments.
        final GetCommentsService getCommentsService = new GetCommentsService(this, pollID, feedComments.get(0).getCreated_at_timestamp(), FeedDirection.PAST.getValue());
        getCommentsService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean res) {
                if (res) {
                    if (getCommentsService.getComments() != null) {
                        if (getCommentsService.getComments().size() > 0) {
                            // Older comments go in at the front, so the list keeps older comments
                            // above newer ones and index 0 stays the next paging anchor.
                            feedComments.addAll(0, getCommentsService.getComments());
                            feedCommentAdapter.notifyDataSetChanged();
                            if (getCommentsService.getComments().size() > 0) {
                                loadMorecomments.setVisibility(View.VISIBLE);
                            } else {
                                loadMorecomments.setVisibility(View.GONE);
                            }
                        }

                    }

                }
            }
        });
        getCommentsService.execute();
    }

    private void createComment() {
        // The analytics event and counters are sent before the text is checked, so an empty send
        // attempt is counted too.
        try {
            MixpanelUtil mixpanelUtil = new MixpanelUtil(this);
            JSONObject map = new JSONObject();
            map.put("Event ID", eventId);
            map.put("Post ID", pollID);

            mixpanelUtil.trackEvent("Add Comment", map);
            mixpanelUtil.increment("Comments", 1);
            mixpanelUtil.increment("Comments " + eventId, 1);

        } catch (Exception ex) {
        }
        // The keyboard is hidden whether or not the comment is valid.
        UtilFunctions.hideKeyboardFrom(this);
        if (UtilFunctions.stringIsNotEmpty(writeCommentEditText.getEditableText().toString())) {
            // The text is read when the service is built, so clearing the box after execute does
            // not change what gets posted.
            final PostCommentService postCommentService = new PostCommentService(this, PostTypeV2.POLL.getValue(), pollID, writeCommentEditText.getEditableText().toString());
            // The comment is appended only when the post succeeds, and the comment count and
            // result are updated only once the poll has loaded.
            postCommentService.setTaskCallbackListener(new TaskCallBack() {
                @Override
                public void TaskCallBack(boolean res) {
                    // Whatever the outcome, the send button comes back and the spinner goes away,
                    // undoing the swap made when the request started.
                    sendComment.setVisibility(View.VISIBLE);
                    commentProgressbar.setVisibility(View.GONE);
                    if (!res || postCommentService.getComment() == null) {
                        return;
                    }
                    feedComments.add(postCommentService.getComment());
                    feedCommentAdapter.notifyDataSetChanged();
                    if (poll == null) {
                        return;
                    }
                    // Counts the new comment locally and returns the post id, new comment count
                    // and reactions to the caller through the activity result.
                    poll.setTotal_comments(poll.getTotal_comments() + 1);
                    Intent intent = new Intent();
                    intent.putExtra(getString(R.string.post_id), poll.getId());
                    intent.putExtra(getString(R.string.number_of_comments), poll.getTotal_comments());
                    intent.putExtra(getString(R.string.reactions), poll.getReactions());
                    setResult(RESULT_OK, intent);
                }
            });
            if (isNetworkAvailable()) {
                postCommentService.execute();
                // The box is cleared and the send button swapped for a spinner only when the
                // request actually starts; offline, the text stays so it can be sent later.
                writeCommentEditText.setText("");
                sendComment.setVisibility(View.GONE);
                commentProgressbar.setVisibility(View.VISIBLE);
            } else {
                noInternetMessage();
            }

        } else {
            // Shown when the box is empty or fails UtilFunctions.stringIsNotEmpty; no request is
            // made.
            Toast.makeText(this, "No comment is written ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up every view and wires the click, focus and text listeners. onCreate assigns newFont
     * before calling this, and it must, because several icons take that typeface here.
     */
    void initView() {
        showAllReactions = (TextView) findViewById(R.id.show_all_reactions);
        loadMorecomments = (TextView) findViewById(R.id.load_more_comments);
        // Each tap fetches one older page of comments.
        loadMorecomments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callMoreComments();
            }
        });

        moreMenu = (TextView) findViewById(R.id.more);
        moreMenu.setTypeface(newFont);
        // Opens the share, report and delete popup under the three-dot icon.
        moreMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMorePopup(moreMenu);
            }
        });
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        parent = (RelativeLayout) findViewById(R.id.parent);
        postImage = (ImageView) findViewById(R.id.post_image);
        totalVotesContainer = (RelativeLayout) findViewById(R.id.total_container);
        totalVotes = (TextView) findViewById(R.id.total_votes);
        pollOptions = (LinearLayout) findViewById(R.id.options);
        questionText = (TextView) findViewById(R.id.question);
        description = (TextView) findViewById(R.id.description);
        userImage = (ImageView) findViewById(R.id.user_image);
        userName = (TextView) findViewById(R.id.user_name);
        titleCompany = (TextView) findViewById(R.id.title_company);
        feedTime = (TextView) findViewById(R.id.time);
        writeCommentEditText = (EditText) findViewById(R.id.comment_edit_text);
        sendComment = (TextView) findViewById(R.id.send_comment);
        sendComment.setTypeface(newFont);
        commentProgressbar = (ProgressBar) findViewById(R.id.comment_progressBar);
        addReactionText = (TextView) findViewById(R.id.reactions_add_text);
        addReaction = (TextView) findViewById(R.id.reactions_add);
        reactionContainer = (RecyclerView) findViewById(R.id.reactions_container);
        commentsListView = (NestedListView) findViewById(R.id.comments_list_view);
        addReaction.setTypeface(newFont);
        // The swipe layout only serves as a loading indicator: pulling is disabled, and
        // startLoading and stopLoading drive it instead.
        swipeLayout.setColorSchemeResources(R.color.loader_green, R.color.loader_blue, R.color.loader_red, R.color.loader_orange);
        swipeLayout.setEnabled(false);
        sendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A guest gets the login dialog and a stored write-comment action instead of a
                // posted comment; isGuest returns true in that case.
                if (!isGuest(GUEST_TAG_VALUE_COMMENT,getString(R.string.write_comment), GuestActionsType.WRITE_COMMENT.getValue())) {
                    createComment();
                }
            }
        });

        addReaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddReactionPopup(view);
            }
        });

        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only logged-in users can open the author's attendee card from the avatar or the
                // name.
                if (!UserStatus.getInstance(TimelinePollActivity.this).isGuest()) {
                    openAttendeeCard();
                }
            }
        });

        userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserStatus.getInstance(TimelinePollActivity.this).isGuest()) {
                    openAttendeeCard();
                }
            }
        });

        writeCommentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Focusing the comment box as a guest opens the login prompt right away, before
                // anything is typed.
                if (b) isGuest(GUEST_TAG_VALUE_COMMENT,getString(R.string.write_comment), GuestActionsType.WRITE_COMMENT.getValue());
            }
        });

        writeCommentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change repeats the guest check, so a guest gets the login dialog again
                // for every edit.
                isGuest(GUEST_TAG_VALUE_COMMENT,getString(R.string.write_comment), GuestActionsType.WRITE_COMMENT.getValue());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void openAttendeeCard() {
        // Needs the loaded post for the author id; before the fetch returns, taps do nothing.
        if (poll == null) return;
        Intent intent = new Intent(TimelinePollActivity.this, UserEventCardActivity.class);
        intent.putExtra(getString(R.string.user), poll.getAuthor().getId());
        intent.putExtra(getString(R.string.event_id), eventId);
        startActivity(intent);
    }

    private void showMorePopup(View origin) {
        // Builds the more menu from a layout each time it opens. Focusable plus outside-touchable
        // lets a tap outside close it, and the transparent background drawable is what PopupWindow
        // needs for outside touches to dismiss it on older platform versions.
        View markMenu = inflater.inflate(R.layout.feed_more_item_list, null);
        LinearLayout share = (LinearLayout) markMenu.findViewById(R.id.share_layout);
        TextView shareIcon = (TextView) markMenu.findViewById(R.id.share_icon);
        LinearLayout report = (LinearLayout) markMenu.findViewById(R.id.report_layout);
        TextView reportIcon = (TextView) markMenu.findViewById(R.id.report_icon);
        LinearLayout delete = (LinearLayout) markMenu.findViewById(R.id.delete_layout);
        TextView deleteIcon = (TextView) markMenu.findViewById(R.id.delete_icon);

        shareIcon.setTypeface(newFont);
        reportIcon.setTypeface(newFont);
        deleteIcon.setTypeface(newFont);
        final PopupWindow popup_sheet = new PopupWindow(markMenu,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popup_sheet.setOutsideTouchable(true);
        popup_sheet.setFocusable(true);
        popup_sheet.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Anchored directly below the three-dot icon passed in as origin.
        popup_sheet.showAsDropDown(origin);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share();
                popup_sheet.dismiss();
            }
        });
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup_sheet.dismiss();
            }
        });
        // Delete appears only when the poll has loaded and its author id equals the user id stored
        // in UserSession.
        if (poll != null && poll.getAuthor().getId().equals(UserSession.restoreUserID(this))) {
            delete.setVisibility(View.VISIBLE);
        } else {
            delete.setVisibility(View.GONE);
        }
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delete();
                popup_sheet.dismiss();

            }
        });


    }


    /**
     * Renders everything except the comments. It works with poll null by using the seeded fields;
     * description, image and owner are set only once a post is loaded. callPollDetails calls it
     * again after each successful fetch.
     */
    protected void setData() {

        // Runs on every call, so a screen opened by a reply tap focuses the comment box again
        // after the poll fetch re-renders.
        if (reply_request) {
            showKeyboard();
            writeCommentEditText.requestFocus();
        }


        if (poll != null) {
            owner = poll.getAuthor();

            // The description row is hidden when the text is empty, so an empty post leaves no
            // gap.
            if (UtilFunctions.stringIsEmpty(poll.getDescription())) {
                description.setVisibility(View.GONE);
            } else {
                description.setText(poll.getDescription());
                description.setVisibility(View.VISIBLE);
            }

            // Only the first image is displayed. Tapping it opens PostImageActivity with the
            // post's full context, so that screen can render its own header without another fetch.
            if (poll.getImages().size() > 0) {
                postImage.setVisibility(View.VISIBLE);
                imageLoader.displayImage(poll.getImages().get(0).getLarge(), postImage, Options);
                postImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(TimelinePollActivity.this, PostImageActivity.class);
                        intent.putExtra(getString(R.string.event_id), eventId);
                        intent.putExtra(getString(R.string.post_id), poll.getId());
                        intent.putExtra("image", poll.getImages().get(0).getLarge());
                        intent.putExtra(getString(R.string.user_name), poll.getAuthor().getName());
                        intent.putExtra("user_image", poll.getAuthor().getAvatar().getLarge());
                        intent.putExtra("post_type", poll.getType());
                        intent.putExtra("post_time", poll.getCreated_at());
                        intent.putExtra("title", poll.getAuthor().getTitle());
                        intent.putExtra("company", poll.getAuthor().getCompany());
                        intent.putExtra("comments_count", poll.getTotal_comments());
                        intent.putExtra("reaction-list", poll.getReactions());
                        intent.putExtra("feed_type", poll.getType());
                        startActivity(intent);
                    }
                });
            } else {
                postImage.setVisibility(View.GONE);
            }
        }

        // Option rows are rebuilt on every render so they match the current pollOptionsList.
        updateResults();
        // With reactions present, buildReactionView with an empty code only sorts and rebinds the
        // list; with none, the add-reaction prompt shows instead.
        if (reactionsList.size() > 0) {
            addReactionText.setVisibility(View.GONE);
            buildReactionView("");
        } else {
            addReactionText.setVisibility(View.VISIBLE);

        }
        titleCompany.setVisibility(View.VISIBLE);
        // Chooses the subtitle from which values are non-empty: a title X with company Y gives "X
        // at Y", a single value stands alone, and with neither the row is hidden.
        if (UtilFunctions.stringIsNotEmpty(userTitle) && UtilFunctions.stringIsNotEmpty(userCompany)) {
            titleCompany.setText(userTitle + " at " + userCompany);
        } else if (UtilFunctions.stringIsNotEmpty(userTitle) && UtilFunctions.stringIsEmpty(userCompany)) {
            titleCompany.setText(userTitle);
        } else if (UtilFunctions.stringIsEmpty(userTitle) && UtilFunctions.stringIsNotEmpty(userCompany)) {
            titleCompany.setText(userCompany);
        } else {
            titleCompany.setVisibility(View.GONE);
        }

        questionText.setText(feedTTxt);
        // Formats with the device locale, so 1200 votes shows as "1,200" followed by the plural
        // label in an English locale; exactly 1 uses the singular label.
        final NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
        if (hitsCount == 1) {
            totalVotes.setText(numberFormat.format(hitsCount) + " " + getString(R.string.vote));
        } else if (hitsCount > 1) {
            totalVotes.setText(numberFormat.format(hitsCount) + " " + getString(R.string.votes));
        } else {
            totalVotesContainer.setVisibility(View.GONE);
        }


        // The avatar loads with the rounded options, so it appears as a circle.
        imageLoader.displayImage(ownerImage, userImage, roundesOptions);
        if (UtilFunctions.stringIsNotEmpty(userNametxt)) {
            userName.setText(userNametxt);
        }
        // Converts the stored creation time into a relative-time string through DateUtils.
        feedTime.setText(DateUtils.getRelativeTimeSpanString(postTime));

    }


    /**
     * Offers eight reaction strings in a four-column grid, which makes two rows, inside a popup
     * placed at the anchor's screen position.
     */
    private void showAddReactionPopup(final View view) {
        final ArrayList<String> feedActions = new ArrayList<>();
        feedActions.add(getString(R.string.emoji_1));
        feedActions.add(getString(R.string.emoji_2));
        feedActions.add(getString(R.string.emoji_3));
        feedActions.add(getString(R.string.emoji_4));
        feedActions.add(getString(R.string.emoji_5));
        feedActions.add(getString(R.string.emoji_6));
        feedActions.add(getString(R.string.emoji_7));
        feedActions.add(getString(R.string.emoji_8));
        View reactOnPostMenu = inflater.inflate(R.layout.react_on_post_dialog, null);
        RecyclerView reactionsRecycler = (RecyclerView) reactOnPostMenu.findViewById(R.id.react_on_post_rv);
        // Four columns: with eight entries that is exactly two full rows.
        reactionsRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        final ReactOnPostDialogAdapter adapter = new ReactOnPostDialogAdapter(this, feedActions);
        reactionsRecycler.setAdapter(adapter);
        final PopupWindow mPopupWindow = new PopupWindow(
                reactOnPostMenu,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Rect location = locateView(view);
        // Uses the anchor's top-left corner in screen coordinates, so the popup opens over the
        // add-reaction icon rather than below it.
        mPopupWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, location.left, location.top);
        adapter.setClickListener(new ReactOnPostDialogAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A guest's chosen reaction string is stored as the pending action's value, so the
                // login callback can send the same reaction. The popup closes in every case.
                if (!isGuest(feedActions.get(position), getString(R.string.add_reaction), GuestActionsType.REACT.getValue())) {
                    updateReactionService(feedActions.get(position));
                }

                mPopupWindow.dismiss();
            }
        });



    }

    /**
     * Returns the view's bounds in screen coordinates, or null for a null view or when
     * getLocationOnScreen throws a NullPointerException. A view at (40, 900) sized 100 by 50 gives
     * left 40, top 900, right 140, bottom 950.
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

    /**
     * Sends the reaction for the loaded poll and, on success, updates the local reaction list
     * through buildReactionView instead of fetching again. It reads poll.getId(), so it needs the
     * post to have loaded.
     */
    private void updateReactionService(final String unicode) {
        // Analytics runs before the request and counts the attempt whatever its outcome;
        // exceptions are ignored.
        try {
            MixpanelUtil mixpanelUtil = new MixpanelUtil(this);
            JSONObject map = new JSONObject();
            map.put("Event ID", eventId);
            map.put("Post ID", poll.getId());
            map.put("Reaction Code", unicode);

            mixpanelUtil.trackEvent("Add Reaction", map);
            mixpanelUtil.increment("Reactions", 1);
            mixpanelUtil.increment("Reactions " + eventId, 1);

        } catch (Exception ex) {
        }
        ReactOnPostService service = new ReactOnPostService(this,
                poll.getId(),
                unicode);
        service.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean res) {
                if (res) {
                    // The extra tracking event uses the logged-in user's id from the application
                    // object, so it runs only on the success path.
                    User loggedAttendee = ((BrilatecApplication) getApplicationContext()).getLoggedInUser();
                    Map<String, String> post = new HashMap<>();
                    post.put("user_id", loggedAttendee.getId());
                    post.put("post_id", poll.getId());
                    post.put("reaction_code", unicode);
                    TrackingUtils.trackEvent("Add_Reaction", post);
                    buildReactionView(unicode);

                }
            }
        });
        service.execute();
    }

    /**
     * Mirrors the server's reaction toggle locally, with one chosen reaction per user. An empty
     * code skips all changes and only sorts and rebinds. Tapping your own chosen reaction
     * withdraws it, tapping another existing one moves your choice there, and a new code is
     * appended with count 1.
     */
    private void buildReactionView(String unicode) {
        if (UtilFunctions.stringIsNotEmpty(unicode)) {
            boolean found = false;
            for (int i = 0; i < reactionsList.size(); i++) {
                if (reactionsList.get(i).getReaction_unicode().equalsIgnoreCase(unicode)) {
                    found = true;
                    // Withdrawing a vote: with codes A at 3 chosen, tapping A leaves A at 2,
                    // unchosen; at count 1 the entry is removed entirely.
                    if (reactionsList.get(i).is_chosen()) {
                        if (reactionsList.get(i).getReaction_count() > 1) {
                            reactionsList.get(i).setIs_chosen(false);
                            reactionsList.get(i).setReaction_count(reactionsList.get(i).getReaction_count() - 1);
                        } else {
                            reactionsList.remove(i);
                        }

                    } else {
                        // Choosing a new reaction adds one to it and takes the user's earlier
                        // choice off any other entry. An earlier entry is removed when its count
                        // is 1; with a higher count it drops by one and is no longer chosen.
                        reactionsList.get(i).setIs_chosen(true);
                        // For example, A at 3 chosen and B at 1, then tapping B: B becomes 2 and
                        // chosen, A drops to 2 and is unchosen.
                        reactionsList.get(i).setReaction_count(reactionsList.get(i).getReaction_count() + 1);
                        for (int j = 0; j < reactionsList.size(); j++) {
                            if (j != i) {
                                if (reactionsList.get(j).is_chosen()) {

                                    if (reactionsList.get(j).getReaction_count() > 1) {
                                        reactionsList.get(j).setReaction_count(reactionsList.get(j).getReaction_count() - 1);
                                        reactionsList.get(j).setIs_chosen(false);
                                    } else {
                                        reactionsList.remove(j);
                                    }

                                }
                            }
                        }

                    }

                    // Only the first entry matching the code, compared case-insensitively, is
                    // handled.
                    break;
                }
            }

            // A code not yet in the list first clears the user's previous choice the same way,
            // then is added as a new entry with count 1 and chosen.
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
        // Sorts by count from highest to lowest, since e2 is compared with e1; counts 1, 4, 2 end
        // up as 4, 2, 1.
        Collections.sort(reactionsList, new Comparator<FeedReaction>() {
            @Override
            public int compare(FeedReaction e1, FeedReaction e2) {
                return Integer.valueOf(e2.getReaction_count()).compareTo(e1.getReaction_count());
            }
        });
        ReactionsPagerAdapter adapter;
        // Only the five most-reacted entries are shown in the strip; the rest are reached through
        // show-all.
        if ((reactionsList.size() >= 5)) {
            adapter = new ReactionsPagerAdapter(this, reactionsList.subList(0, 5), pollID);
        } else {
            adapter = new ReactionsPagerAdapter(this, reactionsList, pollID);

        }
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        reactionContainer.setLayoutManager(layoutManager);
        reactionContainer.setAdapter(adapter);

        // Returns the post id, comment count and reactions to the caller. It reads poll, so it
        // depends on the post having loaded.
        Intent intent = new Intent();
        intent.putExtra(getString(R.string.post_id), poll.getId());
        intent.putExtra(getString(R.string.number_of_comments), poll.getTotal_comments());
        intent.putExtra(getString(R.string.reactions), poll.getReactions());
        setResult(RESULT_OK, intent);
        // Show-all becomes visible once the strip has any entry; this method never hides it again.
        if (adapter.getItemCount() != 0) {
            showAllReactions.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the swipe layout's refreshing indicator; called from the poll fetch callback.
     */
    public void stopLoading() {
        this.swipeLayout.setRefreshing(false);
    }

    public void startLoading() {
        // Set through post so it runs after the swipe layout has been laid out; setting refreshing
        // before layout may not show the indicator.
        this.swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
    }

    private void updateResults() {
        // Clears all option rows and rebuilds them from a copy of pollOptionsList. answersSelect
        // is reset to an empty list on each call.
        pollOptions.removeAllViews();
        answersSelect = new ArrayList<>();
        ArrayList<PollOption> pollOptionsTemp = new ArrayList<>(pollOptionsList);
        isAnswered = false;
        // The whole poll counts as answered as soon as any one option is chosen.
        for (int i = 0; i < pollOptionsTemp.size(); i++) {
            if (pollOptionsTemp.get(i).isChosen()) {
                isAnswered = true;
                break;
            }
        }

        for (int i = 0; i < pollOptionsTemp.size(); i++) {
            final PollOption pollOption = pollOptionsTemp.get(i);
            View view = inflater.inflate(
                    R.layout.poll_option_layout, null);
            final TextView optionPercentage = (TextView) view.findViewById(R.id.option_hits);
            TextView optionTitle = (TextView) view.findViewById(R.id.option_name);
            View pollResultBar = view.findViewById(R.id.poll_result_bar);
            TextView optionState = (TextView) view.findViewById(R.id.option_icon);

            // Answered polls always show results: a percentage label, a bar weighted by that
            // percentage and a check icon on the user's own choice.
            if (isAnswered) {
                // The percentage is shown as a whole number, for example 35 becomes "35%".
                optionPercentage.setText(pollOption.getPercentage() + "%");
                optionTitle.setMaxLines(Integer.MAX_VALUE);
                optionTitle.setText(pollOption.getName());

                // With zero width and weight p/100, a 35 percent option gets weight 0.35 of the
                // row; at 0 percent the bar keeps the layout's own params.
                if (pollOption.getPercentage() > 0) {
                    float percentage = ((float) pollOption.getPercentage()) / 100;
                    pollResultBar.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, percentage));
                }
                if (pollOption.isChosen()) {
                    optionState.setTypeface(newFont);
                    optionState.setText(res.getString(R.string.ic_bookmark_success));
                    optionState.setTextColor(res.getColor(R.color.theme1));

                } else {
                    optionState.setTypeface(newFont);
                    optionState.setText("");
                }
            } else {


                // Unanswered with results hidden: only option names appear, with an empty
                // percentage and icon, so the vote split is not shown before voting.
                if (hide_poll_results) {

                    optionPercentage.setText("");
                    optionTitle.setMaxLines(Integer.MAX_VALUE);
                    optionTitle.setText(pollOption.getName());
                    optionState.setTypeface(newFont);
                    optionState.setText("");

                } else {
                    optionPercentage.setText(pollOption.getPercentage() + "%");
                    optionTitle.setMaxLines(Integer.MAX_VALUE);
                    optionTitle.setText(pollOption.getName());

                    if (pollOption.getPercentage() > 0) {
                        float percentage = ((float) pollOption.getPercentage()) / 100;
                        pollResultBar.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, percentage));
                    }
                    if (pollOption.isChosen()) {
                        optionState.setTypeface(newFont);
                        optionState.setText(res.getString(R.string.ic_bookmark_success));
                        optionState.setTextColor(res.getColor(R.color.theme1));

                    } else {
                        optionState.setTypeface(newFont);
                        optionState.setText("");
                    }


                }


            }
            // The option icon is the vote button. For a guest, the poll id and option id are
            // stored under POLL_ID and POLL_OPTIONS_ID so the login callback can cast the same
            // vote.
            optionState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Map<String, String> options = new HashMap<>();
                    options.put(POLL_ID, pollID);
                    options.put(POLL_OPTIONS_ID, pollOption.getId());
                    if (!isGuest(options, getString(R.string.vote), GuestActionsType.VOTE_POLL.getValue())) {
                        // Analytics reads poll.getQuestion(); any exception here is ignored and
                        // the vote still goes out.
                        try {
                            MixpanelUtil mixpanelUtil = new MixpanelUtil(TimelinePollActivity.this);
                            JSONObject map = new JSONObject();
                            map.put("Event ID", eventId);
                            map.put("Poll ID", pollID);
                            map.put("Poll Name", poll.getQuestion());
                            mixpanelUtil.trackEvent("Vote", map);
                            mixpanelUtil.increment("Votes", 1);
                            mixpanelUtil.increment("Votes " + eventId, 1);
                        } catch (Exception e) {
                        }
                        votePoll(pollOption.getId());
                    }
                }
            });
            pollOptions.addView(view);
        }

    }

    /**
     * Shows the action bar spinner and asks the server to record the vote. On success the returned
     * post replaces poll and its options, the rows are rebuilt with results and the spinner hides.
     */
    private void votePoll(final String pollOptionID) {
        progressBar.setVisibility(View.VISIBLE);
        final VoteOnPollService voteService = new VoteOnPollService(this, pollID, pollOptionID);
        voteService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean res) {
                if (res) {
                    poll = voteService.getPost();
                    pollOptionsList = poll.getOptions();
                    updateResults();
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        voteService.execute();
    }


    /**
     * The View parameter follows the signature used for layout click handlers and is not read. It
     * needs owner, which setData assigns once the post has loaded.
     */
    public void openUser(View view) {
        Intent i = new Intent(this, UserEventCardActivity.class);
        i.putExtra(getString(R.string.event_id), eventId);
        i.putExtra(getString(R.string.user), owner.getId());
        startActivity(i);
    }

    /**
     * Opens the event details screen for the event this post belongs to.
     */
    public void openEvent(View view) {
        Intent i = new Intent(this, EventDetailsActivity.class);
        i.putExtra(getString(R.string.event_id), eventId);
        startActivity(i);
    }

    /**
     * Builds a plain-text share message from the event id and poll id and lets the user choose an
     * app through the system chooser.
     */
    public void share() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Check out this poll " + "http://share.example/event/" + eventId + "/polls/" + pollID);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share"));
    }

    /**
     * Confirms before deleting. On success the caller receives the deleted post's id with
     * RESULT_OK and the screen closes, so the caller can remove the post.
     */
    public void delete() {
        AlertDialog.Builder alert;

        alert = new AlertDialog.Builder(this);


        alert.setMessage(getString(R.string.poll_delete_conf))
                .setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The service is built from poll.getId() when the user confirms, which is
                        // only offered once poll has loaded and the user is the author.
                        final DeleteFeedService ss = new DeleteFeedService(TimelinePollActivity.this, poll.getId());
                        ss.setTaskCallbackListener(new TaskCallBack() {
                            @Override
                            public void TaskCallBack(boolean res) {
                                if (res) {
                                    Intent intent = new Intent();
                                    intent.putExtra(getString(R.string.post_id), poll.getId());
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }

                            }
                        });
                        // Offline, the dialog is gone but nothing is deleted; only the no-internet
                        // message appears.
                        if (isNetworkAvailable()) {
                            ss.execute();
                        } else {
                            noInternetMessage();
                        }

                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();

                    }
                });

        alert.create().show();
    }

    @Override
    public void onBackPressed() {
        backPress();
    }

    /**
     * Unsent comment text triggers a discard prompt instead of leaving. In this dialog the
     * positive button is labelled cancel and keeps the user editing, while the negative one,
     * labelled discard, finishes the activity.
     */
    void backPress() {

        if (UtilFunctions.stringIsNotEmpty(writeCommentEditText.getEditableText().toString())) {

            AlertDialog.Builder alert;
            // The themed AlertDialog.Builder constructor only exists from API 11, so older
            // versions use the default theme.
            if (android.os.Build.VERSION.SDK_INT < 11) {
                alert = new AlertDialog.Builder(this);
            } else {
                alert = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            }


            alert.setMessage(getString(R.string.message_discard_msg))
                    .setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.cancel();

                        }
                    })
                    .setNegativeButton(getString(R.string.discard), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });

            alert.create().show();
        } else {
            // With an empty box the normal back handling runs and no prompt appears.
            super.onBackPressed();

        }

    }

    /**
     * Uses the currently focused view's window token, or the comment box's when no view has focus.
     */
    protected void showKeyboard() {
        View v = getWindow().getCurrentFocus();
        if (v == null) v = writeCommentEditText;
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The forced flag keeps the keyboard up until it is hidden explicitly. Because this
        // toggles, calling it while the keyboard is already showing would hide it.
        mgr.toggleSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Returns true for guests after opening the login dialog, so callers skip the real action. The
     * pending action is JSON naming this class and the caller's value; a reaction X becomes
     * {"id":"TimelinePollActivity","value":"X"}.
     */
    private boolean isGuest(String id, String action, String type) {
        if (UserStatus.getInstance(this).isGuest()) {
            JSONObject jsonObject = new JSONObject();
            try {
                // The class name tag lets onGuestLoggedInDone ignore actions stored by other
                // screens.
                jsonObject.put("id", TimelinePollActivity.class.getSimpleName());
                jsonObject.put("value", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            openGuestDialog(jsonObject.toString(),action,  type);
            return true;
        }
        return false;
    }

    /**
     * Same as the string version, but every map entry is placed beside id at the top level. A vote
     * gives id, poll_id and poll_options_id, which are the keys the login callback reads.
     */
    private boolean isGuest(Map<String, String> data, String action, String type) {
        if (UserStatus.getInstance(this).isGuest()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", TimelinePollActivity.class.getSimpleName());
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    jsonObject.put(entry.getKey().toString(), entry.getValue());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            openGuestDialog(jsonObject.toString(), action, type);
            return true;
        }
        return false;
    }

    private void openGuestDialog(String stringId, String action, String type) {
        // Opens the login dialog first, then records the action type and its JSON. String
        // concatenation turns a null id into the text "null" instead of passing null on.
        GuestManager.getInstance().openGuestLoginDialog(this, action, true);
        Guest.setAction(type, "" + stringId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this screen from the login observer so a later guest login does not call back
        // into a destroyed activity.
        GuestLoginObserver.getInstance().remove(this);
    }

    @Override
    public void onGuestLoggedInDone(boolean status) {
        Log.d("Guest", getClass().getSimpleName());
        List<GuestAction> beforeLogin = Guest.getActions();
        // A stored reaction is sent again with its saved value, and the stored actions are cleared
        // only when the class tag matches, so actions from other screens stay queued.
        if (!beforeLogin.isEmpty() && beforeLogin.get(0).getType().equals(GuestActionsType.REACT.getValue())) {
            String objectID = beforeLogin.get(0).getObjectId();//store id || any object return before login
            if (!UtilFunctions.stringIsEmpty(objectID)) {
                try {
                    JSONObject jsonObject = new JSONObject(objectID);
                    String key = jsonObject.getString("id");
                    String value = jsonObject.getString("value");
                    if (key.equals(TimelinePollActivity.class.getSimpleName())) {
                        updateReactionService(value);
                        Guest.clearActions();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        else if (!beforeLogin.isEmpty() && beforeLogin.get(0).getType().equals(GuestActionsType.VOTE_POLL.getValue())) {
            String objectID = beforeLogin.get(0).getObjectId();//store id || any object return before login
            if (!UtilFunctions.stringIsEmpty(objectID)) {
                try {
                    JSONObject jsonObject = new JSONObject(objectID);
                    String key = jsonObject.getString("id");
                    String poll_id = jsonObject.getString(POLL_ID);
                    String poll_options_id = jsonObject.getString(POLL_OPTIONS_ID);
                    // The poll id must match as well, so a vote stored on a different poll's
                    // screen is not cast on this one.
                    if (key.equals(TimelinePollActivity.class.getSimpleName()) && poll_id.equals(pollID)) {
                        votePoll(poll_options_id);
                        Guest.clearActions();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        else if (!beforeLogin.isEmpty() && beforeLogin.get(0).getType().equals(GuestActionsType.OPEN_SCREEN.getValue())) {
            String objectID = beforeLogin.get(0).getObjectId();//store id || any object return before login
            if (!UtilFunctions.stringIsEmpty(objectID)) {
                try {
                    JSONObject jsonObject = new JSONObject(objectID);
                    String key = jsonObject.getString("id");
                    String value = jsonObject.getString("value");
                    if (key.equals(TimelinePollActivity.class.getSimpleName())) {
                        openAttendeeCard();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Guests skipped callComments in onCreate, so this is the first comment load after login
        // as well as a refresh of the poll.
        callPollDetails();
        callComments();
    }
}
