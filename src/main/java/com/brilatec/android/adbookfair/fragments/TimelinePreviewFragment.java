/*
 * Shows a short preview of an event's feed. It loads the event's posts and polls through
 * GetFeedService, keeps the full list in timeline, and gives at most the first eight to an
 * EventFeedPreviewAdapter bound to a LinearListView. Tapping a preview opens a detail screen
 * chosen by post type, and the write, camera and gallery controls open FeedActionsActivity. For
 * guest users each of those actions is stored as a JSON tag with Guest instead, and
 * onGuestLoggedInDone replays it after login. Because the fragment is retained, updateTimeline
 * rebinds an already loaded timeline instead of fetching it again.
 */
package com.brilatec.android.adbookfair.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.FeedActionsActivity;
import com.brilatec.android.adbookfair.activities.HomeActivity;
import com.brilatec.android.adbookfair.activities.HomeFeedActivity;
import com.brilatec.android.adbookfair.activities.TimelineAnnouncementDetails;
import com.brilatec.android.adbookfair.activities.TimelinePollActivity;
import com.brilatec.android.adbookfair.activities.TimelinePostDetails;
import com.brilatec.android.adbookfair.activities.UserEventCardActivity;
import com.brilatec.android.adbookfair.adapter.EventFeedPreviewAdapter;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.entities.BottomTabItem;
import com.brilatec.android.adbookfair.data.FeedPost;
import com.brilatec.android.adbookfair.data.FeedReaction;
import com.brilatec.android.adbookfair.data.PostTypeV2;
import com.brilatec.android.adbookfair.data.PostableType;
import com.brilatec.android.adbookfair.data.User;
import com.brilatec.android.adbookfair.retrofitservices.GetFeedService;
import com.brilatec.android.adbookfair.userstatus.Guest;
import com.brilatec.android.adbookfair.userstatus.GuestAction;
import com.brilatec.android.adbookfair.userstatus.GuestActionsType;
import com.brilatec.android.adbookfair.userstatus.GuestLoginObserver;
import com.brilatec.android.adbookfair.userstatus.GuestManager;
import com.brilatec.android.adbookfair.userstatus.OnGuestLoggedIn;
import com.brilatec.android.adbookfair.userstatus.UserStatus;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.brilatec.android.adbookfair.widget.LinearListView;
import com.brilatec.android.adbookfair.widget.LinearListViewListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TimelinePreviewFragment extends TrackedFragment implements View.OnClickListener, OnGuestLoggedIn {

    /**
     * Tags stored under the "value" key of the guest action JSON; onGuestLoggedInDone switches on
     * them to decide which action to replay.
     */
    public static final String GUEST_TAG_VALUE_POST = "Post";
    public static final String GUEST_TAG_VALUE_GALLERY = "Gallery";
    public static final String GUEST_TAG_VALUE_CAMERA = "Camera";
    public static final String GUEST_TAG_VALUE_OPEN_PROFILE = "OpenProfile";
    Activity activity;
    DisplayImageOptions circleOptions;
    ImageLoader imageLoader;
    Typeface font, newFont;
    LinearListView timelineLayout;
    CardView timelineHeader;
    View timelineMsgLayout, viewAllFeedLayout;
    ProgressBar timelineProgressBar;
    TextView timelineEmptyTxt;
    TextView timelineIconTxt;
    EventFeedPreviewAdapter timelineAdapter;
    /**
     * Full list from the last successful load, or null until one succeeds; updateTimeline treats
     * null as the signal to fetch. The adapter sees only the first eight entries, and the item
     * click listener indexes this list by adapter position.
     */
    ArrayList<FeedPost> timeline;
    Button writePostButton;
    /**
     * Set in onCreateView from saved state or arguments, and passed to the feed request and to
     * every screen this fragment opens.
     */
    protected String eventId;
    ImageView userImage;
    String eventName;
    String eventLogo;

    /**
     * Request codes. Both screens are started through the hosting activity's
     * startActivityForResult, so their results go to that activity and reach this fragment's
     * onActivityResult only if the activity passes them on.
     */
    public static final int POST_RESULT_ACTIVITY = 33;
    public static final int DETAILS_RESULT_ACTIVITY_FEED_PREVIEW = 876;


    public TimelinePreviewFragment() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only eventId is saved. When onCreateView restores it from here, it skips reading name
        // and logo from the arguments.
        outState.putString(getString(R.string.event_id), eventId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.event_details_timeline_layout, container, false);
        activity = getActivity();
        imageLoader = ImageLoader.getInstance();
        // A rounded displayer with a radius of half the listing image size makes a square image of
        // that size a circle; for example, 96 px gives radius 48. Images are cached in memory and
        // on disc, and RGB_565 uses two bytes per pixel instead of four for ARGB_8888.
        circleOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(activity.getResources().getDimensionPixelSize(R.dimen.user_listing_image_size) / 2))
                .cacheInMemory(true).cacheOnDisc(true).showImageOnLoading(R.drawable.default_profile)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        font = Typeface.createFromAsset(activity.getAssets(), "fontawesome-webfont.ttf");
        newFont = Typeface.createFromAsset(activity.getAssets(), "Brilatec-Icons.ttf");
        // initView reads activity, imageLoader, circleOptions and both typefaces, so it must run
        // after they are set.
        initView(rootView);

        Bundle extras = getArguments();
        // Saved state wins over arguments. After recreation, eventId comes from
        // onSaveInstanceState, while eventName and eventLogo keep whatever the retained fields
        // already hold.
        if (savedInstanceState != null) {
            eventId = savedInstanceState.getString(activity.getString(R.string.event_id));
        } else if (extras != null) {
            eventId = extras.getString(activity.getString(R.string.event_id));
            eventName = extras.getString(activity.getString(R.string.event_name));
            eventLogo = extras.getString("image");
        }
        // Fetches only when timeline is still null; a retained instance with loaded posts just
        // rebinds them.
        updateTimeline();
        return rootView;
    }


    void initView(View view) {
        timelineProgressBar = (ProgressBar) view.findViewById(R.id.timeline_progressbar);
        // On KitKat and later, a LightingColorFilter that multiplies RGB by zero and adds the
        // theme colour paints the spinner solidly in that colour. Older versions multiply the
        // drawable by the colour instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            timelineProgressBar.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(0xFF000000, activity.getResources().getColor(R.color.theme1)));
        } else {
            timelineProgressBar.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(R.color.theme1), PorterDuff.Mode.MULTIPLY);
        }
        timelineLayout = (LinearListView) view.findViewById(R.id.timeline_layout);
        viewAllFeedLayout = view.findViewById(R.id.all_feed_layout);
        timelineEmptyTxt = (TextView) view.findViewById(R.id.empty_view_text);
        timelineMsgLayout = view.findViewById(R.id.empty_view);
        UtilFunctions.setNoPostsEmptyView(timelineMsgLayout, null, getString(R.string.no_recent_posts_title), getString(R.string.no_recent_posts));
        writePostButton = (Button) view.findViewById(R.id.emptyview_writepost_button);
        timelineIconTxt = (TextView) view.findViewById(R.id.empty_view_icon);
        TextView send = (TextView) view.findViewById(R.id.user_send_iv);
        send.setTypeface(newFont);
        timelineIconTxt.setTypeface(newFont);
        TextView attachImage = (TextView) view.findViewById(R.id.timeline_write_attach_image);
        TextView attachImageTv = (TextView) view.findViewById(R.id.timeline_write_attach_image_tv);
        TextView attachCamera = (TextView) view.findViewById(R.id.timeline_write_attach_camera);
        TextView attachCameraTv = (TextView) view.findViewById(R.id.timeline_write_attach_camera_tv);
        attachCamera.setTypeface(newFont);
        attachImage.setTypeface(newFont);
        // All four attach controls route to this fragment's onClick, which tells camera from
        // gallery by view id.
        attachImage.setOnClickListener(this);
        attachImageTv.setOnClickListener(this);
        attachCamera.setOnClickListener(this);
        attachCameraTv.setOnClickListener(this);
        timelineHeader = (CardView) view.findViewById(R.id.timeline_write_container);
        userImage = (ImageView) view.findViewById(R.id.user_iv);
        User loggedInUser = ((BrilatecApplication) activity.getApplication()).getLoggedInUser();
        // Shows the current user's avatar in the write-post header using the circular options
        // built in onCreateView.
        imageLoader.displayImage(loggedInUser.getImageUrl(), userImage, circleOptions);
        writePostButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Guests get the login dialog and a stored POST action instead; everyone else goes
                // straight to the compose screen.
                if (!isGuest(GUEST_TAG_VALUE_POST, getString(R.string.write_post), GuestActionsType.OPEN_SCREEN.getValue()))
                    post();
            }
        });
        timelineHeader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!isGuest(GUEST_TAG_VALUE_POST, getString(R.string.write_post), GuestActionsType.OPEN_SCREEN.getValue()))
                    post();
            }
        });

        // Only guests register for login notifications; onDestroyView removes the fragment either
        // way.
        if (UserStatus.getInstance(getActivity()).isGuest()) {
            GuestLoginObserver.getInstance().add(this);
        }

        // The same view shows the empty message and the error message, so tapping it retries the
        // load in both cases.
        timelineMsgLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callTimeline();
            }
        });

        TextView timelineRecentPostsLabel = (TextView) view.findViewById(R.id.timeline_label);
        // The label and the footer both lead to the full feed.
        timelineRecentPostsLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickViewAllFeeds();
            }
        });

        viewAllFeedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickViewAllFeeds();
            }
        });

        timelineLayout.setLinearListViewListener(new LinearListViewListener() {

            @Override
            public void onItemClick(Adapter parent, View view, int position) {
                Intent i;
                // The adapter holds the head of timeline, so the position maps to the same entry
                // here.
                String type = timeline.get(position).getType();
                // Polls and announcements have their own detail screens, and every other type
                // opens TimelinePostDetails. Only announcements also receive the event logo.
                if (type.equals(PostTypeV2.POLL.getValue()))
                    i = new Intent(getActivity(), TimelinePollActivity.class);
                else if (type.equals(PostTypeV2.ANNOUNCEMENT.getValue())) {
                    i = new Intent(getActivity(), TimelineAnnouncementDetails.class);
                    i.putExtra("image", eventLogo);
                } else
                    i = new Intent(getActivity(), TimelinePostDetails.class);
                // All three screens receive the same set of extras regardless of post type,
                // including poll fields for posts and body text for polls.
                i.putExtra(getString(R.string.event_id), eventId);
                i.putExtra(getString(R.string.event_name), eventName);
                i.putExtra(activity.getString(R.string.user_name), timeline.get(position).getAuthor().getName());
                i.putExtra("user_image", timeline.get(position).getAuthor().getAvatar().getLarge());
                i.putExtra("post_type", timeline.get(position).getType());
                i.putExtra("post_time", timeline.get(position).getCreated_at());
                i.putExtra("title", timeline.get(position).getAuthor().getTitle());
                i.putExtra("company", timeline.get(position).getAuthor().getCompany());
                i.putExtra("comments_count", timeline.get(position).getTotal_comments());
                i.putExtra("reaction-list", timeline.get(position).getReactions());
                i.putExtra("post_txt", timeline.get(position).getBody());
                i.putExtra("poll_ques", timeline.get(position).getQuestion());
                i.putExtra("poll_hits", timeline.get(position).getHitsCount());
                i.putExtra("poll_options", timeline.get(position).getOptions());
                i.putExtra(getString(R.string.post_id), timeline.get(position).getId());
                getActivity().startActivityForResult(i, DETAILS_RESULT_ACTIVITY_FEED_PREVIEW);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the returned extras contain a post id. A null intent, null extras or a
        // missing key leaves the preview unchanged.
        if (requestCode == POST_RESULT_ACTIVITY) {

            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null && bundle.containsKey(getString(R.string.post_id))) {
                    callTimeline();
                }
            }
        }
    }

    protected void onClickViewAllFeeds() {
        boolean hasFeed = false;
        // If the active configuration has a bottom tab of type "feed" (case ignored), the host
        // HomeActivity switches to its feed tab with an empty list, and the loop stops at that
        // first match. Otherwise the standalone HomeFeedActivity opens for this event, flagged as
        // called from the menu.
        BottomTabItem[] tabs = AppConfiguration.getInstance().getActiveConfiguration().getBottomTabs();
        int i = 0;
        while (i < tabs.length) {
            if (tabs[i].getType().equalsIgnoreCase("feed")) {
                ((HomeActivity) getActivity()).switchToFeedTab(((HomeActivity) getActivity()).getFeedTabIndex(), new ArrayList<>());
                hasFeed = true;
                break;
            }
            i++;
        }

        if (!hasFeed) {
            Intent intent = new Intent(getActivity(), HomeFeedActivity.class);
            intent.putExtra(getString(R.string.event_id), eventId);
            intent.putExtra(getString(R.string.is_called_from_menu), true);
            startActivity(intent);
        }
    }

    public void callTimeline() {
        // When the fragment is not attached, the only effect is hiding the spinner; no request is
        // made.
        if (isAdded()) {
            timelineProgressBar.setVisibility(View.VISIBLE);
            timelineMsgLayout.setVisibility(View.GONE);
            // Asks only for post and poll types on this event; the two empty strings pass to
            // GetFeedService as given.
            ArrayList<String> types = new ArrayList<>();
            types.add(PostTypeV2.POST.getValue());
            types.add(PostTypeV2.POLL.getValue());
            final GetFeedService timelineService = new GetFeedService(activity, PostableType.EVENT.getValue(), eventId, types, "", "");
            timelineService.setTaskCallbackListener(new TaskCallBack() {

                @Override
                public void TaskCallBack(boolean result) {
                    // Checked again because the fragment may have been detached while the request
                    // was running.
                    if (isAdded()) {
                        timelineProgressBar.setVisibility(View.GONE);
                        // On failure the message view shows a tap-to-retry text, and its click
                        // listener calls callTimeline again.
                        if (result) {
                            timeline = timelineService.getPosts();
                            // A null or empty list shows the no-posts message and hides both the
                            // list and the view-all footer.
                            if (timeline == null || timeline.size() <= 0) {
                                timelineMsgLayout.setVisibility(View.VISIBLE);
                                timelineLayout.setVisibility(View.GONE);
                                viewAllFeedLayout.setVisibility(View.GONE);
                            } else {
                                timelineLayout.setVisibility(View.VISIBLE);
                                viewAllFeedLayout.setVisibility(View.VISIBLE);
                                setTimelineView();
                            }
                        } else
                            showTimelineProblemMsg();
                    }
                }
            });
            timelineService.execute();
        } else {
            timelineProgressBar.setVisibility(View.GONE);
        }
    }

    private void showTimelineProblemMsg() {
        timelineMsgLayout.setVisibility(View.VISIBLE);
        timelineEmptyTxt.setText(getString(R.string.problem_msg_tap));
    }

    private void setTimelineView() {
        int size = timeline.size();
        // Caps the preview at eight posts: 12 loaded posts show indices 0 to 7, while 3 loaded
        // posts show all three. The copied sublist holds the same FeedPost objects, so changes
        // made to entries of timeline also show in the adapter.
        if (size > 8) size = 8;
        ArrayList<FeedPost> latestFeeds = new ArrayList<>(timeline.subList(0, size));
        // A new adapter is built on every bind and replaces the previous one on the list view.
        timelineAdapter = new EventFeedPreviewAdapter(activity, latestFeeds, eventId, eventName, eventLogo);
        timelineLayout.setAdapter(timelineAdapter);
    }

    /**
     * Called only when onGuestLoggedInDone replays an OPEN_PROFILE guest action.
     */
    private void openUserProfile(String userId) {
        Intent userIntent = new Intent(getActivity(), UserEventCardActivity.class);
        userIntent.putExtra(getString(R.string.event_id), eventId);
        userIntent.putExtra(getString(R.string.user), userId);
        getActivity().startActivity(userIntent);
    }

    public void updateTimeline() {
        // A non-null timeline means an earlier load succeeded. An empty one leaves visibility as
        // it is, and null starts a network load through callTimeline.
        if (timeline != null) {
            timelineProgressBar.setVisibility(View.GONE);
            if (timeline.size() > 0) {
                timelineLayout.setVisibility(View.VISIBLE);
                viewAllFeedLayout.setVisibility(View.VISIBLE);
                setTimelineView();
            }
        } else
            callTimeline();
    }

    /**
     * Applies new reaction and comment totals from a detail screen to the post with a matching id,
     * then refreshes the adapter. It stops at the first match and changes nothing if no id
     * matches. It needs a completed load, since it uses timeline and timelineAdapter directly.
     */
    public void updateTimelineOnReturn(String postId, int commentsSize, ArrayList<FeedReaction> reactions) {
        for (int i = 0; i < timeline.size(); i++) {
            if (postId.equals(timeline.get(i).getId())) {
                timeline.get(i).setReactions(reactions);
                timeline.get(i).setTotal_comments(commentsSize);
                timelineAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    private void post() {
        Intent addPostIntent = new Intent(getActivity(), FeedActionsActivity.class);
        addPostIntent.putExtra(getString(R.string.event_id), eventId);
        // Both compose entry points pass position 0; the attach variant also passes the chosen
        // source under attachedImage.
        addPostIntent.putExtra("position", 0);
        activity.startActivityForResult(addPostIntent, POST_RESULT_ACTIVITY);
    }

    /**
     * Values set here are overwritten in onCreateView: eventId by saved state or arguments, and
     * eventName and eventLogo by arguments when there is no saved state.
     */
    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setEventLogo(String eventLogo) {
        this.eventLogo = eventLogo;
    }

    @Override
    public void onClick(View view) {
        // The icon and label for each attachment share one case, so both react the same way.
        switch (view.getId()) {
            case R.id.timeline_write_attach_camera:
            case R.id.timeline_write_attach_camera_tv:
                if (!isGuest(GUEST_TAG_VALUE_CAMERA, getString(R.string.write_post), GuestActionsType.OPEN_SCREEN.getValue()))
                    openPostActivityWithAttachedImage(GUEST_TAG_VALUE_CAMERA);
                break;
            case R.id.timeline_write_attach_image:
            case R.id.timeline_write_attach_image_tv:
                if (!isGuest(GUEST_TAG_VALUE_GALLERY, getString(R.string.write_post), GuestActionsType.OPEN_SCREEN.getValue()))
                    openPostActivityWithAttachedImage(GUEST_TAG_VALUE_GALLERY);
                break;
        }
    }


    /**
     * Returns true when the user is a guest, after opening the login dialog and recording the
     * action. The recorded data is JSON such as {"id":"TimelinePreviewFragment","value":"Camera"},
     * which onGuestLoggedInDone later matches. A JSONException is only logged, so the object may
     * be partly filled.
     */
    private boolean isGuest(String attachedPhotoType, String title, String action) {
        if (UserStatus.getInstance(activity).isGuest()) {
            JSONObject object = new JSONObject();
            try {
                object.put("id", TimelinePreviewFragment.class.getSimpleName());
                object.put("value", attachedPhotoType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            openGuestDialog(object.toString(), title, action);
            return true;
        }
        return false;
    }

    private void openGuestDialog(String data, String messageContent, String action) {
        GuestManager.getInstance().openGuestLoginDialog(activity, messageContent, true);
        Guest.setAction(action, data);
    }

    private void openPostActivityWithAttachedImage(String attachedPhotoType) {
        Intent addPostIntent = new Intent(getActivity(), FeedActionsActivity.class);
        addPostIntent.putExtra(getString(R.string.event_id), eventId);
        addPostIntent.putExtra("position", 0);
        addPostIntent.putExtra("attachedImage", attachedPhotoType);
        activity.startActivityForResult(addPostIntent, POST_RESULT_ACTIVITY);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initView and also runs for fragments that never
        // registered.
        GuestLoginObserver.getInstance().remove(this);
    }

    /**
     * After a successful login, any pending OPEN_SCREEN action marked with this class name is
     * replayed.
     */
    @Override
    public void onGuestLoggedInDone(boolean success) {
        Log.d("Guest", TimelinePreviewFragment.class.getSimpleName());
        List<GuestAction> actions = Guest.getActions();
        // Only the first stored action is examined, and only when it is OPEN_SCREEN; a failed
        // login or an empty list does nothing.
        if (success && !actions.isEmpty()) {
            if (actions.get(0).getType().equals(GuestActionsType.OPEN_SCREEN.getValue())) {
                String data = actions.get(0).getObjectId();
                try {
                    JSONObject object = new JSONObject(data);
                    String id = object.getString("id");
                    String value = object.getString("value");
                    // Actions stored by other screens carry another id and stay in place; only a
                    // matching action is cleared after it is replayed.
                    if (id.equals(TimelinePreviewFragment.class.getSimpleName())) {
                        switch (value) {
                            case GUEST_TAG_VALUE_POST:
                                post();
                                break;
                            case GUEST_TAG_VALUE_CAMERA:
                                openPostActivityWithAttachedImage(GUEST_TAG_VALUE_CAMERA);
                                break;
                            case GUEST_TAG_VALUE_GALLERY:
                                openPostActivityWithAttachedImage(GUEST_TAG_VALUE_GALLERY);
                                break;
                            // This branch reads an extra user_id key from the same JSON. A missing
                            // key throws, the exception is caught below, and the action is then
                            // not cleared.
                            case GUEST_TAG_VALUE_OPEN_PROFILE:
                                openUserProfile(object.getString("user_id"));
                                break;
                        }
                        Guest.clearActions();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs for any OPEN_SCREEN first action, matched or not. It refetches only if no
                // posts were loaded yet.
                updateTimeline();
            }
        }
    }
}
