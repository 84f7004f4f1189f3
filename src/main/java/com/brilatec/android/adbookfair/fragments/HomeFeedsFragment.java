/*
 * Shows one event's activity feed in a list with pull-to-refresh, a compose header, a filter popup
 * and a 10-second poll for newer posts. A load runs getFeeds, which stores the filter and
 * images-only flag, fetches the event (from the cache and/or the network), and passes it to
 * setEventData; that records the logo and calls getFeedsService, which swaps in a new adapter or
 * one of three full-screen messages. While the page is visible, initTime schedules startTimer,
 * which calls getFutureFeedsWithoutUpdate; found posts are held behind a banner and prepended only
 * when it is tapped. Guest taps are stored as pending JSON actions, which onGuestLoggedInDone
 * replays after login.
 */
package com.brilatec.android.adbookfair.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.FeedActionsActivity;
import com.brilatec.android.adbookfair.activities.HomeFeedActivity;
import com.brilatec.android.adbookfair.activities.KitkatStatusBarActivity;
import com.brilatec.android.adbookfair.activities.TimelineAnnouncementDetails;
import com.brilatec.android.adbookfair.activities.TimelinePollActivity;
import com.brilatec.android.adbookfair.activities.TimelinePostDetails;
import com.brilatec.android.adbookfair.activities.UserEventCardActivity;
import com.brilatec.android.adbookfair.adapter.EventActivitiesAdapter;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.data.EventApiV2;
import com.brilatec.android.adbookfair.data.FeedDirection;
import com.brilatec.android.adbookfair.data.FeedPost;
import com.brilatec.android.adbookfair.data.FeedReaction;
import com.brilatec.android.adbookfair.data.PostTypeV2;
import com.brilatec.android.adbookfair.data.PostableType;
import com.brilatec.android.adbookfair.retrofitservices.GetEventsServiceApiV2;
import com.brilatec.android.adbookfair.retrofitservices.GetFeedService;
import com.brilatec.android.adbookfair.retrofitservices.ReactOnPostService;
import com.brilatec.android.adbookfair.userstatus.Guest;
import com.brilatec.android.adbookfair.userstatus.GuestAction;
import com.brilatec.android.adbookfair.userstatus.GuestActionsType;
import com.brilatec.android.adbookfair.userstatus.GuestLoginObserver;
import com.brilatec.android.adbookfair.userstatus.GuestManager;
import com.brilatec.android.adbookfair.userstatus.OnGuestLoggedIn;
import com.brilatec.android.adbookfair.userstatus.UserStatus;
import com.brilatec.android.adbookfair.util.MixpanelUtil;
import com.brilatec.android.adbookfair.util.TrackingUtils;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.brilatec.android.adbookfair.widget.NestedScrollingListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the swipe listener of its own refresh layout and as a guest-login callback. It registers
 * with GuestLoginObserver only if the user is a guest when the view is created, but onDestroyView
 * always removes it.
 */
public class HomeFeedsFragment extends TrackedFragment implements SwipeRefreshLayout.OnRefreshListener, OnGuestLoggedIn {
    /**
     * Request code for the compose screen. onActivityResult reloads the feed for this code only
     * when the returned extras contain a post id.
     */
    private static final int POST_RESULT_ACTIVITY = 33;
    /**
     * Request code for the poll, announcement and post details screens. Their results carry a
     * comment count and a reaction list, which updateTimelineOnReturn patches into the matching
     * post without a reload.
     */
    public static final int DETAILS_RESULT_ACTIVITY_HOME_FEED = 3509;
    /**
     * Large avatar URL of the event, set by setEventData. It is passed to each adapter and sent to
     * announcement details as the "image" extra.
     */
    String eventLogo;
    String eventId;
    /**
     * Posts currently listed. A full load replaces it, a tap on the newer-posts banner prepends to
     * it, and updateTimelineOnReturn edits entries in place, so every index used in the click
     * handler must be read against this list.
     */
    ArrayList<FeedPost> timeline;
    /**
     * Main-looper handler that owns the polling runnable. It is created in onCreateView, so
     * initTime and stopTimer only work once the view exists.
     */
    private Handler mHandler;
    /**
     * Null means no feed is on screen. getFeedsService uses this to decide between a full-screen
     * error and keeping the old list, and the banner click handler uses it to decide between
     * prepending and building a new adapter.
     */
    EventActivitiesAdapter timelineAdapter;
    Button writePost;
    TextView iconTxt;
    TextView emptyTxt_title;
    TextView emptyTxt;
    KitkatStatusBarActivity activity;
    NestedScrollingListView mRefreshListView;
    Typeface newFont;
    private Resources res;
    private LinearLayout allFeedLayout, pollsLayout, postsLayout, imagesLayout, checkInLayout;
    private TextView allFeedSelectedIcon, pollsSelectedIcon, postsSelectedIcon, imagesSelectedIcon, checkInSelectedIcon;
    private TextView allFeedIcon, pollsIcon, postsIcon, imagesIcon, checkInIcon;
    private TextView allFeedTxt;
    private TextView pollsTxt, postsTxt, imagesTxt, checkInTxt;
    private View filterView, feedViewClose;
    /**
     * Popup built anew each time showFeedFilterMenu runs; filterFeed dismisses whichever one was
     * last created.
     */
    private PopupWindow pop;
    /**
     * Banner shown when a poll finds newer posts. Tapping it merges them, and onResume hides it
     * when it triggers a stale-data reload.
     */
    private TextView toolbarCollapsedTitle, toolbarDropdown, refresFeedTextView;
    /**
     * Label of the active filter, copied into the collapsed toolbar title by switchFeedFilter.
     */
    private String selectedFilter;
    /**
     * Delay between polls: 10 * 1000 = 10000 ms, used for both the first poll and each repeat.
     */
    private final int REFRESH_RATE = 10 * 1000; //10 seconds
    SwipeRefreshLayout swipeLayout;
    Typeface font;
    View msgLayout;
    /**
     * Builds the fragment with an empty argument bundle; the event id and menu flags come from the
     * host activity's intent, not from arguments.
     */
    public static HomeFeedsFragment newInstance() {
        Bundle args = new Bundle();
        HomeFeedsFragment fragment = new HomeFeedsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each constant maps to one branch of switchFeedFilter. ALL_FEED sends an empty type list,
     * POSTS, POLLS and CHECK_INS send one post type each, and IMAGES sends an empty list with the
     * images-only flag set.
     */
    public enum FeedFilterTypes {
        ALL_FEED,
        POSTS,
        POLLS,
        IMAGES,
        CHECK_INS
    }

    /**
     * The string values are written into pending guest actions and into the "attachedImage" extra
     * of the compose screen. NON's value is the one the NEUTRAL constant matches during guest
     * replay.
     */
    public enum OpenPostType {
        GALLERY("Gallery"),
        CAMERA("Camera"),
        NON("neutral");
        private final String value;

        OpenPostType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Set when a full post request starts and cleared when the device is offline. onCreateView
     * then starts a first load only if no request has started yet.
     */
    protected boolean areGetFeedsCalled;
    /**
     * Must equal OpenPostType.NON's value, because onGuestLoggedInDone switches on the stored
     * string and opens a plain composer for this case.
     */
    private static final String NEUTRAL = "neutral";
    /**
     * Post-type strings sent with every request. An empty list means the whole feed, and polling
     * is skipped whenever the list is non-empty.
     */
    ArrayList<String> filterList;
    /**
     * Set once setUserVisibleHint has started the first load; setMenuVisibility restarts polling
     * only when it is true, and onResume clears it on a stale-data reload.
     */
    protected boolean areFeedsLoaded;
    CoordinatorLayout feedCoordinatorLayout;
    boolean update;
    /**
     * Time of the last successful poll, whether or not it found posts. onResume reloads everything
     * when a day or more has passed since then.
     */
    protected Date lastUpdate = null;
    /**
     * True when the host was opened from a menu. onCreateView then always loads, and may preselect
     * the polls filter.
     */
    protected boolean isCalledFromMenu;
    /**
     * Images-only flag of the active filter, kept so that refreshes, retries and polls reuse the
     * same mode.
     */
    boolean imagesOnly;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only guests register here; a later login reaches onGuestLoggedInDone through this
        // observer.
        if (UserStatus.getInstance(activity).isGuest())
            GuestLoginObserver.getInstance().add(this);
        mHandler = new Handler(Looper.getMainLooper());
        stopTimer();
        // Starts on the all-feed label; switchFeedFilter overwrites it when a filter row is
        // chosen.
        selectedFilter = getString(R.string.filter_all_feed);
        activity = (KitkatStatusBarActivity) getActivity();
        res = getResources();
        filterList = new ArrayList<>();
        // Two icon fonts are loaded. newFont draws the app's glyph icons and font draws the caret,
        // check marks and message icons.
        newFont = Typeface.createFromAsset(activity.getAssets(),
                "Brilatec-Icons.ttf");
        font = Typeface.createFromAsset(activity.getAssets(),
                "fontawesome-webfont.ttf");
        // Inflated with a null root, so the fragment container supplies the layout parameters when
        // the view is attached.
        View view = inflater.inflate(R.layout.fragment_home_feeds, null);
        toolbarCollapsedTitle = (TextView) view.findViewById(R.id.toolbar_collapsed_title);
        toolbarDropdown = (TextView) view.findViewById(R.id.toolbar_dropdown);
        refresFeedTextView = (TextView) view.findViewById(R.id.refresFeedTextView);
        toolbarDropdown.setTypeface(font);

        // Tapping the title or the caret opens the same filter popup and flips the caret up. It
        // goes back down only through the popup's close button or filterFeed.
        toolbarCollapsedTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (toolbarDropdown != null)
                    toolbarDropdown.setText(getString(R.string.icon_caret_up));
                showFeedFilterMenu();
            }
        });
        toolbarDropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (toolbarDropdown != null)
                    toolbarDropdown.setText(getString(R.string.icon_caret_up));
                showFeedFilterMenu();
            }
        });
        toolbarCollapsedTitle.invalidate();
        mRefreshListView = (NestedScrollingListView) view.findViewById(R.id.list);

        feedCoordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.feedCordinatorLayout);
        swipeLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.refems_swipe_layout);
        // Cycles four loader colors on the pull-to-refresh spinner.
        swipeLayout.setColorSchemeResources(R.color.loader_green, R.color.loader_blue,
                R.color.loader_red, R.color.loader_orange);
        swipeLayout.setOnRefreshListener(this);

        // Toolbar compose button. Guests get the login dialog with a pending "neutral" action
        // instead of the composer.
        TextView addPostIcon = (TextView) view.findViewById(R.id.add_post_icon);
        addPostIcon.setTypeface(newFont);
        addPostIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isGuest(OpenPostType.NON.getValue()))
                    post();
            }
        });
        // Must run after the list view and newFont are set, because it styles icons with that font
        // and adds the header to the list before any adapter is attached.
        feedHeaderView();

        // Must run before the row listeners below are attached, because it creates the five filter
        // layouts they use.
        createFeedFilterView();

        // Every service call and launched screen uses this event id, read from the host activity's
        // intent.
        eventId = getActivity().getIntent().getStringExtra(
                getString(R.string.event_id));
        isCalledFromMenu = getActivity().getIntent().getBooleanExtra(getString(R.string.is_called_from_menu), false);
        mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // header views are counted in the list view positions.
                int position = i - mRefreshListView.getHeaderViewsCount();
                if (position >= 0 && position < timeline.size()) {
                    String type = timeline.get(position).getType();
                    Intent detailsIntent;
                    // The post type picks the screen: polls and announcements have their own, and
                    // any other type opens generic post details. Only announcements also receive
                    // the event logo.
                    if (type.equals(PostTypeV2.POLL.getValue()))
                        detailsIntent = new Intent(activity,
                                TimelinePollActivity.class);
                    else if (type
                            .equals(PostTypeV2.ANNOUNCEMENT.getValue())) {
                        detailsIntent = new Intent(activity,
                                TimelineAnnouncementDetails.class);
                        detailsIntent.putExtra(
                                "image",
                                eventLogo);
                    } else
                        detailsIntent = new Intent(activity,
                                TimelinePostDetails.class);
                    detailsIntent.putExtra(
                            getString(R.string.event_id),
                            eventId);
                    detailsIntent.putExtra(
                            getString(R.string.event_name),
                            timeline.get(position)
                                    .getPostable_name());
                    detailsIntent.putExtra(
                            getString(R.string.post_id),
                            timeline.get(position).getId());
                    // Started from the host activity with the details request code. Polling pauses
                    // here and resumes on the next visible full load or menu-visibility change.
                    getActivity().startActivityForResult(detailsIntent, DETAILS_RESULT_ACTIVITY_HOME_FEED);
                    stopTimer();
                }
            }
        });
        // One message area serves the offline, problem and no-data states; each show method sets
        // its text, icon, font and button visibility again.
        msgLayout = view.findViewById(R.id.empty_view);
        emptyTxt = (TextView) msgLayout.findViewById(R.id.empty_view_text);
        emptyTxt_title = (TextView) msgLayout.findViewById(R.id.empty_view_title_text);
        iconTxt = (TextView) msgLayout.findViewById(R.id.empty_view_icon);
        writePost = (Button) msgLayout.findViewById(R.id.emptyview_writepost_button);
        writePost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isGuest(OpenPostType.NON.getValue()))
                    post();
            }
        });
        // Tapping the message retries a full load with the stored filter and images-only flag.
        msgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFeeds(filterList, imagesOnly);
            }
        });


        Typeface typeface = Typeface.createFromAsset(activity.getAssets(),
                "fontawesome-webfont.ttf");
        // Assigned here rather than in the field block; showNoDataMsg relies on it for its feed
        // icon.
        brilatecFont = Typeface.createFromAsset(activity.getAssets(),
                "Brilatec-Icons.ttf");

        iconTxt.setTypeface(typeface);
        allFeedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchFeedFilter(FeedFilterTypes.ALL_FEED);
            }
        });
        postsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchFeedFilter(FeedFilterTypes.POSTS);
            }
        });
        pollsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchFeedFilter(FeedFilterTypes.POLLS);
            }
        });
        imagesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchFeedFilter(FeedFilterTypes.IMAGES);
            }
        });
        checkInLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchFeedFilter(FeedFilterTypes.CHECK_INS);
            }
        });
        // For a menu launch with a "filter_list" extra, switchFeedFilter(POLLS) calls getFeeds
        // itself with a list holding only the poll type, which overwrites the field. The getFeeds
        // call that follows then runs again with that same poll list.
        if (isCalledFromMenu) {
            if (getActivity().getIntent().hasExtra("filter_list")) {
                filterList = getActivity().getIntent().getStringArrayListExtra("filter_list");
                selectedFilter = getString(R.string.filter_polls);
                switchFeedFilter(FeedFilterTypes.POLLS);
            }
            getFeeds(filterList, imagesOnly);

            // Tracking failures are swallowed so that they cannot block the feed load that has
            // already started.
            try {
                Map<String, String> params = new HashMap<>();
                params.put("Event_Id", eventId);
                TrackingUtils.trackEvent(getString(R.string.feed_view), params);
            } catch (Exception e) {

            }
        } else
        if (!areGetFeedsCalled)
            getFeeds(filterList, imagesOnly);

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs only once per view, when the page is shown, the event id is known and onCreateView
        // has already set activity. A hint that arrives before the view exists does nothing.
        if (isVisibleToUser && !areFeedsLoaded && UtilFunctions.stringIsNotEmpty(eventId) && activity != null) {
            try {
                Map<String, String> params = new HashMap<>();
                params.put("Event_Id", eventId);
                TrackingUtils.trackEvent(getString(R.string.feed_view), params);
                MixpanelUtil mixpanelUtil = new MixpanelUtil(activity);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Event ID", eventId);
                jsonObject.put("Location", "Home Tab");
                mixpanelUtil.trackEvent("Feed List View", jsonObject);
            } catch (Exception e) {
            }
            getFeeds(filterList, imagesOnly);
            // Set as soon as the load is requested, whether or not the network call actually ran,
            // so a later visibility change will not repeat this block.
            areFeedsLoaded = true;
        }
    }

    Typeface brilatecFont;

    /**
     * Builds the list header: the logged-in user's avatar plus three tap targets, for plain text,
     * gallery image and camera photo. Each checks guest status first, then opens the composer with
     * the matching OpenPostType.
     */
    private void feedHeaderView() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .displayer(
                        new RoundedBitmapDisplayer(activity.getResources()
                                .getDimensionPixelSize(R.dimen.user_listing_image_size) / 2))
                .cacheInMemory(true).cacheOnDisc(true)
                .showImageOnLoading(R.drawable.default_profile)
                .imageScaleType(
                        ImageScaleType.EXACTLY_STRETCHED)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        View feedListHeader = LayoutInflater.from(activity).inflate(R.layout.feed_list_header, null);
        ImageView userImage = (ImageView) feedListHeader.findViewById(R.id.timeline_list_header_image);
        final TextView attachImageTv = (TextView) feedListHeader.findViewById(R.id.timeline_write_attach_image_tv);
        final TextView attachCameraTv = (TextView) feedListHeader.findViewById(R.id.timeline_write_attach_camera_tv);
        final TextView attachImage = (TextView) feedListHeader.findViewById(R.id.timeline_write_attach_image);
        final TextView attachCamera = (TextView) feedListHeader.findViewById(R.id.timeline_write_attach_camera);
        final TextView addPostIcon = (TextView) feedListHeader.findViewById(R.id.user_send_iv);
        addPostIcon.setTypeface(newFont);
        attachCamera.setTypeface(newFont);
        attachImage.setTypeface(newFont);
        String imageURL = ((BrilatecApplication) activity.getApplication()).getLoggedInUser().getImageUrl();
        imageLoader.displayImage(imageURL, userImage, options);

        feedListHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isGuest(OpenPostType.NON.getValue()))
                    post(OpenPostType.NON);
            }
        });
        attachImageTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isGuest(OpenPostType.GALLERY.getValue()))
                    post(OpenPostType.GALLERY);
            }
        });
        attachCameraTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isGuest(OpenPostType.CAMERA.getValue()))
                    post(OpenPostType.CAMERA);
            }
        });
        // Headers occupy list positions, which is why the item click handler subtracts
        // getHeaderViewsCount.
        mRefreshListView.addHeaderView(feedListHeader);
    }

    /**
     * Returns true for guests, after opening the login dialog with a pending action of the form
     * {"id": this class's simple name, "value": openPostType}. For example, a gallery tap stores
     * {"id":"HomeFeedsFragment","value":"Gallery"}, which onGuestLoggedInDone later turns into
     * post(GALLERY).
     */
    private boolean isGuest(String openPostType) {
        if (UserStatus.getInstance(getActivity()).isGuest()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", HomeFeedsFragment.class.getSimpleName());
                jsonObject.put("value", openPostType);
            } catch (JSONException e) {
                // If a put fails, the dialog still opens, with whatever keys were added.
                e.printStackTrace();
            }
            openGuestDialog(jsonObject.toString());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing when the fragment is detached, because getString needs an attached context. The
     * action is stored as OPEN_SCREEN so that onGuestLoggedInDone replays it.
     */
    private void openGuestDialog(String openPostType) {
        if (isAdded()) {
            GuestManager.getInstance().openGuestLoginDialog(activity, getString(R.string.write_post), true);
            Guest.setAction(GuestActionsType.OPEN_SCREEN.getValue(), openPostType);
        }
    }

    /**
     * Posts are requested even when the event is null, in which case the previous logo is kept.
     * This runs once for a cached event and again when the network result arrives, so one getFeeds
     * can trigger two post requests.
     */
    private void setEventData(EventApiV2 eventResult) {
        if (eventResult != null) {
            eventLogo = eventResult.getAvatar().getLarge();
        }
        getFeedsService();
    }

    /**
     * Saves the filter and the images-only flag so that later refreshes reuse them, then loads the
     * event before the posts. The cached event is used only when UserSession caching is enabled.
     */
    public void getFeeds(ArrayList<String> filterList, boolean imageOnly) {
        this.filterList = filterList;
        this.imagesOnly = imageOnly;
        // A new getter is made on every call, so callbacks from earlier calls can still arrive and
        // each triggers its own post load.
        final GetEventsServiceApiV2 eventGetter = new GetEventsServiceApiV2(getContext(), eventId);
        // With caching on, a cached event starts the post load immediately instead of waiting for
        // the network, and the fresh result is also written back to the cache.
        if (UserSession.isCacheEnabled(getContext())) {
            eventGetter.setAddToCache(true);
            EventApiV2 event = eventGetter.getCachedResult();
            if (event != null) {
                setEventData(event);
            }
        }
        // The success flag is ignored; whatever getEventsResult returns, possibly null, goes to
        // setEventData, so posts load even when the event request fails.
        eventGetter.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean success) {
                setEventData(eventGetter.getEventsResult());

            }
        });
        // Offline, no event request runs, so only the cached branch above can reach
        // getFeedsService, which is what then shows the offline state.
        if (isNetworkAvailable())
            eventGetter.execute();
    }

    /**
     * Requests the first page of the feed (empty timestamp and direction) with the stored filter.
     * Success with posts installs a new adapter and starts polling if the page is visible; an
     * empty result clears the adapter and shows the no-data message; a failure keeps an existing
     * list or shows the problem message.
     */
    public void getFeedsService() {
        if (isAdded() && isNetworkAvailable()) {
            // startLoading defers the spinner through post, while every outcome of the callback
            // calls stopLoading directly.
            startLoading();
            areGetFeedsCalled = true;
            update = true;
            final GetFeedService getFeedService = new GetFeedService(activity, PostableType.EVENT.getValue(), eventId, filterList, "", "");
            getFeedService.setImageOnly(imagesOnly);
            getFeedService.setTaskCallbackListener(new TaskCallBack() {
                @Override
                public void TaskCallBack(boolean success) {
                    // The response can arrive after the fragment is detached; views and getString
                    // are touched only while it is still added.
                    if (isAdded()) {
                        stopLoading();
                        if (success) {
                            hideMsg();
                            mRefreshListView.setVisibility(View.VISIBLE);
                            timeline = getFeedService.getPosts();
                            if (timeline != null
                                    && timeline.size() > 0) {
                                timelineAdapter = new EventActivitiesAdapter(
                                        activity, timeline, eventId, eventLogo,
                                        PostableType.EVENT.getValue(), eventId, filterList);
                                timelineAdapter.setHideType(false);
                                mRefreshListView.setAdapter(timelineAdapter);
                                timelineAdapter.setImageOnly(imagesOnly);
                                // Menu visibility stands for "this page is currently shown", the
                                // same signal setMenuVisibility uses to start and stop polling.
                                if (HomeFeedsFragment.this.isMenuVisible())
                                    initTime();
                            } else {
                                // Clearing the adapter makes later failures show the full-screen
                                // problem message and makes a banner tap build a fresh adapter.
                                timelineAdapter = null;
                                showNoDataMsg();
                            }
                        } else {
                            if (timelineAdapter == null)
                                showProblemMsg();
                            else
                                mRefreshListView.setVisibility(View.VISIBLE);

                        }
                    }
                }
            });
            getFeedService.execute();
        } else {
            // Cleared so that a recreated view will try the first load again.
            areGetFeedsCalled = false;
            noInternetMessage();
            // The full-screen offline message replaces the list only when no adapter exists yet.
            // With a feed already displayed, only noInternetMessage is shown.
            if (isAdded() && timelineAdapter == null)
                showNoInternetMsg();
        }
    }

    /**
     * Inflates the filter popup content once per view; every showFeedFilterMenu call reuses this
     * same view. Category icons use newFont and the check marks use font.
     */
    private void createFeedFilterView() {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        filterView = inflater.inflate(R.layout.feed_filter_view, null);
        allFeedLayout = (LinearLayout) filterView.findViewById(R.id.all_feed_layout);

        allFeedIcon = (TextView) filterView.findViewById(R.id.all_feed_icon);
        allFeedIcon.setTypeface(newFont);
        allFeedTxt = (TextView) filterView.findViewById(R.id.all_feed_txt);
        allFeedSelectedIcon = (TextView) filterView.findViewById(R.id.all_feed_selected_icon);
        allFeedSelectedIcon.setTypeface(font);

        postsLayout = (LinearLayout) filterView.findViewById(R.id.posts_layout);
        postsIcon = (TextView) filterView.findViewById(R.id.posts_icon);
        postsIcon.setTypeface(newFont);
        postsTxt = (TextView) filterView.findViewById(R.id.posts_txt);
        postsSelectedIcon = (TextView) filterView.findViewById(R.id.posts_selected_icon);
        postsSelectedIcon.setTypeface(font);

        pollsLayout = (LinearLayout) filterView.findViewById(R.id.polls_layout);
        pollsIcon = (TextView) filterView.findViewById(R.id.polls_icon);
        pollsIcon.setTypeface(newFont);
        pollsTxt = (TextView) filterView.findViewById(R.id.polls_txt);
        pollsSelectedIcon = (TextView) filterView.findViewById(R.id.polls_selected_icon);
        pollsSelectedIcon.setTypeface(font);

        imagesLayout = (LinearLayout) filterView.findViewById(R.id.images_layout);
        imagesIcon = (TextView) filterView.findViewById(R.id.images_icon);
        imagesIcon.setTypeface(newFont);
        imagesTxt = (TextView) filterView.findViewById(R.id.images_txt);
        imagesSelectedIcon = (TextView) filterView.findViewById(R.id.images_selected_icon);
        imagesSelectedIcon.setTypeface(font);

        checkInLayout = (LinearLayout) filterView.findViewById(R.id.checkins_layout);
        checkInIcon = (TextView) filterView.findViewById(R.id.checkins_icon);
        checkInIcon.setTypeface(newFont);
        checkInTxt = (TextView) filterView.findViewById(R.id.checkins_txt);
        checkInSelectedIcon = (TextView) filterView.findViewById(R.id.checkins_selected_icon);
        checkInSelectedIcon.setTypeface(font);

        feedViewClose = filterView.findViewById(R.id.feed_filter_close);
    }

    /**
     * Opens a focusable popup as wide as the screen and as tall as the screen minus the status bar
     * and the bottom navigation. For example, 1920 − 63 − 168 = 1689 px.
     */
    void showFeedFilterMenu() {
        // Status bar height comes from the activity helper by its internal dimension name.
        int statusBarHeight = activity.getInternalDimensionSize(res, "status_bar_height"); // status bar height
        pop = new PopupWindow(activity);
        pop.setContentView(filterView);
        pop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        int deviceHight = displayMetrics.heightPixels;
        pop.setHeight(deviceHight - statusBarHeight - res.getDimensionPixelSize(R.dimen.bottom_navigation_height));
        pop.setFocusable(true);
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Pinned to the top-start corner with no offset, so it covers the content from the top of
        // the window.
        pop.showAtLocation(filterView, Gravity.TOP | Gravity.START, 0,
                0);
        // Reassigned on every open, so the close button always dismisses the popup just created
        // and resets the caret.
        feedViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pop.isShowing()) {
                    if (toolbarDropdown != null) {
                        toolbarDropdown
                                .setText(getString(R.string.icon_caret_down));
                    }
                    pop.dismiss();
                }

            }
        });
    }


    /**
     * Builds a fresh type list for the chosen filter and starts the reload through filterFeed,
     * then updates the title, shows exactly one check mark and colors only the chosen row. The
     * reload is asynchronous, so the UI changes land before the results do.
     */
    public void switchFeedFilter(FeedFilterTypes filter) {
        int selected, unselected;
        ArrayList<String> filterList = new ArrayList<>();
        // theme2 marks the chosen row's icon and text; all other rows are set to dark gray.
        selected = res.getColor(R.color.theme2);
        unselected = res.getColor(R.color.dark_gray);
        switch (filter) {
            // An empty list with images-only off requests the unfiltered feed.
            case ALL_FEED:
                filterFeed(filterList, false);
                selectedFilter = getString(R.string.filter_all_feed);
                toolbarCollapsedTitle.setText(selectedFilter);
                allFeedSelectedIcon.setVisibility(View.VISIBLE);
                postsSelectedIcon.setVisibility(View.GONE);
                pollsSelectedIcon.setVisibility(View.GONE);
                imagesSelectedIcon.setVisibility(View.GONE);
                checkInSelectedIcon.setVisibility(View.GONE);

                allFeedIcon.setTextColor(selected);
                postsIcon.setTextColor(unselected);
                pollsIcon.setTextColor(unselected);
                imagesIcon.setTextColor(unselected);
                checkInIcon.setTextColor(unselected);

                allFeedTxt.setTextColor(selected);
                postsTxt.setTextColor(unselected);
                pollsTxt.setTextColor(unselected);
                imagesTxt.setTextColor(unselected);
                checkInTxt.setTextColor(unselected);
                break;
            case POSTS:
                filterList.add(PostTypeV2.POST.getValue());
                filterFeed(filterList, false);
                selectedFilter = getString(R.string.filter_posts);
                toolbarCollapsedTitle.setText(selectedFilter);
                allFeedSelectedIcon.setVisibility(View.GONE);
                postsSelectedIcon.setVisibility(View.VISIBLE);
                pollsSelectedIcon.setVisibility(View.GONE);
                imagesSelectedIcon.setVisibility(View.GONE);
                checkInSelectedIcon.setVisibility(View.GONE);

                allFeedIcon.setTextColor(unselected);
                postsIcon.setTextColor(selected);
                pollsIcon.setTextColor(unselected);
                imagesIcon.setTextColor(unselected);
                checkInIcon.setTextColor(unselected);

                allFeedTxt.setTextColor(unselected);
                postsTxt.setTextColor(selected);
                pollsTxt.setTextColor(unselected);
                imagesTxt.setTextColor(unselected);
                checkInTxt.setTextColor(unselected);
                break;
            case POLLS:
                filterList.add(PostTypeV2.POLL.getValue());
                filterFeed(filterList, false);
                selectedFilter = getString(R.string.filter_polls);
                toolbarCollapsedTitle.setText(selectedFilter);
                allFeedSelectedIcon.setVisibility(View.GONE);
                postsSelectedIcon.setVisibility(View.GONE);
                pollsSelectedIcon.setVisibility(View.VISIBLE);
                imagesSelectedIcon.setVisibility(View.GONE);
                checkInSelectedIcon.setVisibility(View.GONE);

                allFeedIcon.setTextColor(unselected);
                postsIcon.setTextColor(unselected);
                pollsIcon.setTextColor(selected);
                imagesIcon.setTextColor(unselected);
                checkInIcon.setTextColor(unselected);

                allFeedTxt.setTextColor(unselected);
                postsTxt.setTextColor(unselected);
                pollsTxt.setTextColor(selected);
                imagesTxt.setTextColor(unselected);
                checkInTxt.setTextColor(unselected);
                break;
            // Images is a flag, not a post type, so the list stays empty. Because polling only
            // stops for a non-empty list, this mode keeps polling, with images-only set.
            case IMAGES:
                filterFeed(filterList, true);
                selectedFilter = getString(R.string.filter_images);
                toolbarCollapsedTitle.setText(selectedFilter);
                allFeedSelectedIcon.setVisibility(View.GONE);
                postsSelectedIcon.setVisibility(View.GONE);
                pollsSelectedIcon.setVisibility(View.GONE);
                imagesSelectedIcon.setVisibility(View.VISIBLE);
                checkInSelectedIcon.setVisibility(View.GONE);

                allFeedIcon.setTextColor(unselected);
                postsIcon.setTextColor(unselected);
                pollsIcon.setTextColor(unselected);
                imagesIcon.setTextColor(selected);
                checkInIcon.setTextColor(unselected);

                allFeedTxt.setTextColor(unselected);
                postsTxt.setTextColor(unselected);
                pollsTxt.setTextColor(unselected);
                imagesTxt.setTextColor(selected);
                checkInTxt.setTextColor(unselected);
                break;
            case CHECK_INS:
                filterList.add(PostTypeV2.CHECKIN.getValue());
                filterFeed(filterList, false);
                selectedFilter = getString(R.string.filter_checkins);
                toolbarCollapsedTitle.setText(selectedFilter);
                allFeedSelectedIcon.setVisibility(View.GONE);
                postsSelectedIcon.setVisibility(View.GONE);
                pollsSelectedIcon.setVisibility(View.GONE);
                imagesSelectedIcon.setVisibility(View.GONE);
                checkInSelectedIcon.setVisibility(View.VISIBLE);

                allFeedIcon.setTextColor(unselected);
                postsIcon.setTextColor(unselected);
                pollsIcon.setTextColor(unselected);
                imagesIcon.setTextColor(unselected);
                checkInIcon.setTextColor(selected);

                allFeedTxt.setTextColor(unselected);
                postsTxt.setTextColor(unselected);
                pollsTxt.setTextColor(unselected);
                imagesTxt.setTextColor(unselected);
                checkInTxt.setTextColor(selected);
                break;

        }
    }

    /**
     * Closes the popup, resets the caret and reloads with the given filter. getFeeds also stores
     * it, so later refreshes and retries reuse it.
     */
    void filterFeed(ArrayList<String> arrayList, boolean imageOnly) {
        if (toolbarDropdown != null) {
            toolbarDropdown
                    .setText(getString(R.string.icon_caret_down));
        }
        if (pop != null) {
            pop.dismiss();
        }
        getFeeds(arrayList, imageOnly);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Composer result: any snackbar text is shown, and the feed reloads only if a post id came
        // back, which signals that something was posted.
        if (requestCode == POST_RESULT_ACTIVITY) {
            if (data != null && data.getStringExtra(getString(R.string.snackbarmessage)) != null) {
                Snackbar.make(feedCoordinatorLayout, data.getStringExtra(getString(R.string.snackbarmessage)), Snackbar.LENGTH_LONG).show();
            }
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null && extras.containsKey(getString(R.string.post_id))) {
                    getFeeds(filterList, imagesOnly);
                }
            }
        }
        // Details result: a missing comment count becomes 0 and a missing reaction list becomes
        // null before both are written into the post.
        if (requestCode == DETAILS_RESULT_ACTIVITY_HOME_FEED && data != null) {
            int numberOfComments = data.getIntExtra(getString(R.string.number_of_comments), 0);
            // Unchecked cast; the extra must have been stored as an ArrayList of FeedReaction.
            ArrayList<FeedReaction> reactions = (ArrayList<FeedReaction>) data.getSerializableExtra(getString(R.string.reactions));
            updateTimelineOnReturn(data.getStringExtra(getString(R.string.post_id)), numberOfComments, reactions);
        }
    }

    /**
     * Finds the first post whose id equals postId, replaces its reactions and comment count, and
     * redraws the list. It needs postId, timeline and the adapter to be non-null, and changes
     * nothing if the post is no longer listed.
     */
    public void updateTimelineOnReturn(String postId, int numberOfComments, ArrayList<FeedReaction> reactions) {
        for (int i = 0; i < timeline.size(); i++) {
            if (postId.equals(timeline.get(i).getId())) {
                timeline.get(i).setReactions(reactions);
                timeline.get(i).setTotal_comments(numberOfComments);
                timelineAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Opens the composer with no attachment extra; the position extra is always 0. Polling stops
     * until the next visible load.
     */
    private void post() {
        Intent intent = new Intent(activity,
                FeedActionsActivity.class);
        intent.putExtra(getString(R.string.event_id), eventId);
        intent.putExtra("position", 0);
        activity.startActivityForResult(intent,
                POST_RESULT_ACTIVITY);
        stopTimer();
    }

    private void post(OpenPostType openPostType) {
        Intent intent = new Intent(activity,
                FeedActionsActivity.class);
        intent.putExtra(getString(R.string.event_id), eventId);
        intent.putExtra("position", 0);
        // NON matches no case, so post(NON) builds the same intent as post(); only GALLERY and
        // CAMERA add the "attachedImage" extra with their own value.
        switch (openPostType) {
            case GALLERY:
                intent.putExtra("attachedImage", OpenPostType.GALLERY.getValue());
                break;
            case CAMERA:
                intent.putExtra("attachedImage", OpenPostType.CAMERA.getValue());
                break;
        }
        activity.startActivityForResult(intent,
                POST_RESULT_ACTIVITY);
        stopTimer();
    }

    /**
     * Posted to the layout's queue so the spinner is set on the next main-thread pass rather than
     * during the current call.
     */
    public void startLoading() {
        this.swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
    }

    public void stopLoading() {
        this.swipeLayout.setRefreshing(false);
    }

    /**
     * Failure state when nothing is listed: hides the list, keeps the refresh layout visible,
     * shows a frown icon and hides the compose button and title.
     */
    private void showProblemMsg() {
        mRefreshListView.setVisibility(View.GONE);
        swipeLayout.setVisibility(View.VISIBLE);
        stopLoading();
        msgLayout.setVisibility(View.VISIBLE);
        iconTxt.setText(getResources().getString(
                R.string.icon_frown));
        iconTxt.setTypeface(font);
        emptyTxt.setText(getString(R.string.problem_msg));
        writePost.setVisibility(View.GONE);
        emptyTxt_title.setVisibility(View.GONE);
    }

    /**
     * Offline state: cloud icon and offline text, with the refresh layout kept visible and the
     * compose button and title hidden.
     */
    private void showNoInternetMsg() {
        mRefreshListView.setVisibility(View.GONE);
        swipeLayout.setVisibility(View.VISIBLE);
        stopLoading();
        msgLayout.setVisibility(View.VISIBLE);
        emptyTxt
                .setText(getString(R.string.no_internet_msg));
        iconTxt.setTypeface(font);
        iconTxt.setText(getResources().getString(R.string.icon_cloud));
        writePost.setVisibility(View.GONE);
        emptyTxt_title.setVisibility(View.GONE);
    }

    /**
     * Unlike the other two states, this also hides the refresh layout. It switches the icon to
     * brilatecFont because the feed glyph comes from that font, and shows the title and the
     * compose button.
     */
    private void showNoDataMsg() {
        mRefreshListView.setVisibility(View.GONE);
        swipeLayout.setVisibility(View.GONE);
        stopLoading();
        msgLayout.setVisibility(View.VISIBLE);
        emptyTxt.setText(getString(R.string.no_event_timeline_msg));
        iconTxt.setText(getResources().getString(R.string.ic_feed_stroke));
        iconTxt.setTypeface(brilatecFont);
        writePost.setVisibility(View.VISIBLE);
        emptyTxt_title.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses all three message states by showing the refresh layout and the list again.
     */
    private void hideMsg() {
        msgLayout.setVisibility(View.GONE);
        swipeLayout.setVisibility(View.VISIBLE);
        mRefreshListView.setVisibility(View.VISIBLE);
        stopLoading();
    }

    /**
     * Polling follows page visibility: hiding always stops it, and showing restarts it only after
     * the first load has been requested.
     */
    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if (!visible) {
            stopTimer();
        } else {
            if (areFeedsLoaded)
                initTime();
        }
    }

    /**
     * Stops polling during a manual reload; the next successful non-empty load restarts it if the
     * page is visible.
     */
    @Override
    public void onRefresh() {
        stopTimer();
        getFeeds(filterList, imagesOnly);
    }

    /**
     * Unregisters unconditionally, covering the case where registration happened only for guests.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        GuestLoginObserver.getInstance().remove(this);
    }

    /**
     * Replays only the first pending guest action. OPEN_SCREEN reopens a composer or an attendee
     * card, and REACT sends the stored reaction. Actions are cleared only when their id names this
     * fragment or HomeFeedActivity. A full reload runs at the end whatever isSuccessful is.
     */
    @Override
    public void onGuestLoggedInDone(boolean isSuccessful) {
        Log.d("Guest", getClass().getSimpleName());
        List<GuestAction> colorActions = Guest.getActions();
        if (!colorActions.isEmpty() && colorActions.get(0).getType().equals(GuestActionsType.OPEN_SCREEN.getValue())) {
            String value = colorActions.get(0).getObjectId();
            if (!UtilFunctions.stringIsEmpty(value)) {
                try {
                    JSONObject jsonObject = new JSONObject(value);
                    String id = jsonObject.getString("id");
                    String openPostType = jsonObject.getString("value");
                    // Accepts actions recorded by either class, so a tap saved by the host
                    // activity is replayed here too.
                    if (id.equals(HomeFeedsFragment.class.getSimpleName()) || id.equals(HomeFeedActivity.class.getSimpleName())) {
                        switch (openPostType) {
                            case NEUTRAL:
                                post();
                                break;
                            case "Gallery":
                                post(OpenPostType.GALLERY);
                                break;
                            case "Camera":
                                post(OpenPostType.CAMERA);
                                break;
                            // Not an OpenPostType value: a profile view recorded elsewhere carries
                            // the user id under "objectId".
                            case "ViewProfile":
                                openAttendeeCard(jsonObject.getString("objectId"));
                                break;
                        }
                        Guest.clearActions();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (!colorActions.isEmpty() && colorActions.get(0).getType().equals(GuestActionsType.REACT.getValue())) {
            String value = colorActions.get(0).getObjectId();
            if (!UtilFunctions.stringIsEmpty(value)) {
                try {
                    JSONObject jsonObject = new JSONObject(value);
                    String id = jsonObject.getString("id");
                    String reactionCode = jsonObject.getString("value");
                    String postId = jsonObject.getString("objectId");
                    // A reaction is replayed only when the stored id names one of the two accepted
                    // classes; the post id comes from "objectId" and the reaction code from
                    // "value".
                    if (id.equals(HomeFeedsFragment.class.getSimpleName()) || id.equals(HomeFeedActivity.class.getSimpleName())) {
                        updateReactionService(postId, reactionCode);
                        Guest.clearActions();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        getFeeds(filterList, imagesOnly);
    }

    /**
     * Opens the attendee card for the given user in this event as a plain activity start, with no
     * result expected.
     */
    private void openAttendeeCard(String id) {
        Intent cardIntent = new Intent(activity, UserEventCardActivity.class);
        cardIntent.putExtra(getString(R.string.user), id);
        cardIntent.putExtra(getString(R.string.event_id), eventId);
        activity.startActivity(cardIntent);
    }

    /**
     * Records analytics first: a reaction event, a total counter, and a per-event counter whose
     * name appends the event id. Failures there are printed and do not stop the reaction request.
     * The callback is empty, so the list changes only through later loads.
     */
    private void updateReactionService(String postId, String reactionCode) {
        try {
            MixpanelUtil mixpanelUtil = new MixpanelUtil(activity);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Event ID", eventId);
            jsonObject.put("Post ID", postId);
            jsonObject.put("Reaction Code", reactionCode);
            mixpanelUtil.trackEvent("Add Reaction", jsonObject);
            mixpanelUtil.increment("Reactions", 1.0);
            mixpanelUtil.increment("Reactions " + eventId, 1.0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ReactOnPostService serviceTask = new ReactOnPostService(
                activity, postId, reactionCode);
        serviceTask.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean result) {

            }
        });
        serviceTask.execute();
    }

    /**
     * Removing before posting leaves exactly one pending poll, due 10000 ms from now, however many
     * times this is called.
     */
    private void initTime() {
        try {
            mHandler.removeCallbacks(startTimer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mHandler.postDelayed(startTimer, REFRESH_RATE);
    }

    /**
     * Removes any pending poll; a poll already running still finishes, and its callback may show
     * the banner.
     */
    private void stopTimer() {
        try {
            mHandler.removeCallbacks(startTimer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each run starts a poll and then reschedules itself, so polling repeats every 10 seconds.
     * When a poll finds new posts, its callback calls stopTimer, which removes the repeat this run
     * already queued.
     */
    private Runnable startTimer = new Runnable() {
        @Override
        public void run() {
            getFutureFeedsWithoutUpdate();
            mHandler.postDelayed(this, REFRESH_RATE);
        }
    };

    /**
     * Scrolls smoothly to the first list position, which is the compose header.
     */
    @Override
    public void goToTop() {
        mRefreshListView.smoothScrollToPosition(0);
    }

    /**
     * A day or more after the last successful poll, the banner is hidden and the flags are reset
     * before a full reload. toDays truncates, so 23 h 59 min counts as 0 days; with no successful
     * poll yet, nothing happens.
     */
    @Override
    public void onResume() {
        super.onResume();
        Date date = new Date();
        if (lastUpdate != null) {
            long days = TimeUnit.MILLISECONDS.toDays(date.getTime() - lastUpdate.getTime());
            if (days >= 1) {
                refresFeedTextView.setVisibility(View.GONE);
                lastUpdate = null;
                update = false;
                areFeedsLoaded = false;
                getFeeds(filterList, imagesOnly);
            }
        }
    }

    /**
     * Asks for posts newer than the first listed post's timestamp in the FUTURE direction. It runs
     * only for a non-empty, unfiltered list, and when posts are found it shows the banner and
     * stops polling instead of changing the list.
     */
    void getFutureFeedsWithoutUpdate() {
        if (isAdded() && isNetworkAvailable()) {
            if (timeline == null || timeline.size() == 0)
                return;
            if (filterList != null && filterList.size() > 0)
                return;
            final GetFeedService eventActivitiesService = new GetFeedService(activity, PostableType.EVENT.getValue(),
                    eventId, filterList, timeline.get(0).getCreated_at_timestamp(), FeedDirection.FUTURE.getValue());

            eventActivitiesService.setImageOnly(imagesOnly);
            eventActivitiesService.setTaskCallbackListener(new TaskCallBack() {
                @Override
                public void TaskCallBack(boolean success) {
                    if (isAdded()) {
                        // Clears any spinner still shown, even though a poll never starts one.
                        stopLoading();
                        if (success) {
                            // Recorded on any successful response, even an empty one, so onResume
                            // measures staleness from the latest poll that got through.
                            lastUpdate = new Date();
                            final ArrayList<FeedPost> resultTimeline = eventActivitiesService.getPosts();

                            if (resultTimeline != null && resultTimeline.size() > 0) {
                                refresFeedTextView.setVisibility(View.VISIBLE);
                                stopTimer();
                                // Each poll with results replaces the listener, so the banner
                                // merges only the posts from the most recent poll.
                                refresFeedTextView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        refresFeedTextView.setVisibility(View.GONE);
                                        if (timelineAdapter != null) {
                                            // Prepends in the order received; for example, two new
                                            // posts [C, B] before [A] give [C, B, A]. Polling is
                                            // not restarted here; it resumes on the next visible
                                            // full load or visibility change.
                                            timeline.addAll(0, resultTimeline);
                                            timelineAdapter.notifyDataSetChanged();
                                        } else {
                                            // Reached when the adapter was cleared after the poll
                                            // began, for example by a reload that came back empty;
                                            // the polled posts then become the whole list.
                                            timeline = resultTimeline;
                                            timelineAdapter = new EventActivitiesAdapter(
                                                    activity, timeline, eventId, eventLogo,
                                                    PostableType.EVENT.getValue(), eventId, filterList);
                                            timelineAdapter.setHideType(false);
                                            mRefreshListView.setAdapter(timelineAdapter);
                                            timelineAdapter.setImageOnly(imagesOnly);
                                        }
                                        mRefreshListView.smoothScrollToPosition(0);
                                    }
                                });
                            }
                        }
                    }
                }
            });
            eventActivitiesService.execute();
        }
    }

    /**
     * Only stores the filter; nothing reloads until a caller passes the stored list to getFeeds,
     * for example through a refresh or the first load.
     */
    public void setDefaultFilter(ArrayList<String> filterNames) {
        this.filterList = filterNames;
    }
}
