/*
 * Shows a session's feed posts in a pull-to-refresh list with a compose header, opens post detail
 * or composer screens, and reruns actions a guest started once they log in. Loads start from
 * setMenuVisibility, the empty-view tap, onRefresh, a post result carrying a post id, or a guest
 * login. Each load builds a GetFeedService whose callback either installs a new
 * EventActivitiesAdapter or, while no adapter exists yet, shows one of three message states. The
 * adapter field doubles as the "content is on screen" flag: startLoading and most error paths act
 * only while it is null.
 */
package com.brilatec.android.adbookfair.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.adapter.EventActivitiesAdapter;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.data.FeedDirection;
import com.brilatec.android.adbookfair.data.FeedPost;
import com.brilatec.android.adbookfair.data.PostTypeV2;
import com.brilatec.android.adbookfair.data.PostableType;
import com.brilatec.android.adbookfair.fragments.HomeFeedsFragment;
import com.brilatec.android.adbookfair.fragments.TimelinePreviewFragment;
import com.brilatec.android.adbookfair.fragments.TrackedFragment;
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
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.brilatec.android.adbookfair.widget.NestedScrollingListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionTimeline extends TrackedFragment implements SwipeRefreshLayout.OnRefreshListener, OnGuestLoggedIn {

    /**
     * Posts behind the current adapter, replaced as a whole on each successful load; the row click
     * handler indexes into it after subtracting header rows.
     */
    ArrayList<FeedPost> timeline;
    TextView iconTxt, emptyTxt, emptyTxtTitle;
    Button writePostButton;
    Typeface font, brilatecFont;
    String eventId;
    String session;
    /**
     * Stays null until a load returns at least one post; while null, the spinner may show and
     * error states may replace the list.
     */
    EventActivitiesAdapter timelineAdapter;
    String sessionName, eventName;
    String eventLogo;
    NestedScrollingListView mRefreshListView;
    View msgLayout;
    SwipeRefreshLayout swipeLayout;
    CoordinatorLayout coordinatorLayout;
    /**
     * Request code passed to startActivityForResult in post() and matched in onActivityResult.
     */
    public static final int POST_RESULT_ACTIVITY = 1;
    RelativeLayout parent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Font Awesome glyphs are used for the problem and no-internet icons, and the Brilatec
        // icon font for the no-data icon, so both are loaded once here.
        font = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");
        brilatecFont = Typeface.createFromAsset(getActivity().getAssets(), "Brilatec-Icons.ttf");
        // Identifiers come from the host activity's intent, not fragment arguments, so every
        // fragment in that activity shares the same event and session.
        eventId = getActivity().getIntent().getStringExtra(getString(R.string.event_id));
        session = getActivity().getIntent().getStringExtra(getString(R.string.const_session));
        sessionName = getActivity().getIntent().getStringExtra(getString(R.string.session_name));
        eventName = getActivity().getIntent().getStringExtra(getString(R.string.event_name));
        eventLogo = getActivity().getIntent().getStringExtra("image");
    }

    /**
     * Used as a "tab became visible" hook: each time the fragment is shown after being added, it
     * reloads the feed and logs a feed view. The isAdded check stops a reload before the fragment
     * has an activity.
     */
    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if (visible && isAdded()) {
            callSessionTimeline();
            // Analytics failures are swallowed so tracking can never block the reload that already
            // started.
            try {
                MixpanelUtil mix = new MixpanelUtil(getActivity());
                JSONObject json = new JSONObject();
                json.put("Event ID", eventId);
                json.put("Session ID", session);
                json.put("Session Name", sessionName);
                json.put("Location", "Session");
                mix.trackEvent("Feed List View", json);
            } catch (Exception ignored) {
            }
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // init must run before update, because update may touch the swipe layout and message views
        // that init looks up.
        View view = inflater.inflate(R.layout.session_comments_list, container, false);
        init(view);
        update();

        return view;
    }

    private void init(View view) {

        parent = (RelativeLayout) view.findViewById(R.id.parent);
        mRefreshListView = (NestedScrollingListView) view.findViewById(R.id.ListView);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coor);
        swipeLayout.setColorSchemeResources(R.color.loader_green, R.color.loader_blue,
                R.color.loader_red, R.color.loader_orange);
        swipeLayout.setOnRefreshListener(this);

        mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // List positions count the compose header added in feedHeaderView, so one header
                // row turns a tap on list position 3 into timeline index 2. A tap on the header
                // gives -1, fails the first bound check and opens nothing.
                position = position - mRefreshListView.getHeaderViewsCount();
                if (position >= 0 && position < timeline.size()) {
                    final String postType = timeline.get(position).getType();
                    Intent postIntent = null;
                    // The detail screen depends on the post type: polls and announcements get
                    // their own screens, and every other type goes to the generic post details.
                    // Only announcements also receive the event logo.
                    if (postType.equals(PostTypeV2.POLL.getValue())) {
                        postIntent = new Intent(getActivity(), TimelinePollActivity.class);
                    } else if (postType.equals(PostTypeV2.ANNOUNCEMENT.getValue())) {
                        postIntent = new Intent(getActivity(), TimelineAnnouncementDetails.class);
                        postIntent.putExtra("image", eventLogo);
                    } else {
                        postIntent = new Intent(getActivity(), TimelinePostDetails.class);
                    }

                    // Every field is sent no matter the type, so poll extras ride along on plain
                    // posts and body text rides along on polls. The receiving screen picks what it
                    // needs.
                    postIntent.putExtra(getString(R.string.event_id), eventId);
                    postIntent.putExtra(getActivity().getString(R.string.user_name), timeline.get(position).getAuthor().getName());
                    postIntent.putExtra("user_image", timeline.get(position).getAuthor().getAvatar().getLarge());
                    postIntent.putExtra("post_type", timeline.get(position).getType());
                    postIntent.putExtra("post_time", timeline.get(position).getCreated_at());
                    postIntent.putExtra("title", timeline.get(position).getAuthor().getTitle());
                    postIntent.putExtra("company", timeline.get(position).getAuthor().getCompany());
                    postIntent.putExtra("comments_count", timeline.get(position).getTotal_comments());
                    postIntent.putExtra("reaction-list", timeline.get(position).getReactions());
                    postIntent.putExtra("post_txt", timeline.get(position).getBody());
                    postIntent.putExtra("poll_ques", timeline.get(position).getQuestion());
                    postIntent.putExtra("poll_hits", timeline.get(position).getHitsCount());
                    postIntent.putExtra("poll_options", timeline.get(position).getOptions());
                    postIntent.putExtra(getString(R.string.post_id), timeline.get(position).getId());

                    startActivity(postIntent);
                }
            }
        });

        emptyTxt = (TextView) view.findViewById(R.id.empty_view_text);
        emptyTxtTitle = (TextView) view.findViewById(R.id.empty_view_title_text);
        writePostButton = (Button) view.findViewById(R.id.emptyview_writepost_button);
        iconTxt = (TextView) view.findViewById(R.id.empty_view_icon);
        msgLayout = view.findViewById(R.id.empty_view);

        // Tapping any message state (problem, no internet, no data) retries through update.
        msgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                update();
            }
        });

        writePostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests get the login dialog and a stored pending action instead; the composer
                // opens only for logged-in users.
                if (!isGuest("Post", getString(R.string.write_post), GuestActionsType.OPEN_SCREEN.getValue()))
                    post(HomeFeedsFragment.OpenPostType.NON);
            }
        });

        iconTxt.setTypeface(font);

        // Only guests register for the login callback, and onDestroyView unregisters, so the
        // observer does not keep this fragment after its view is gone.
        if (UserStatus.getInstance(getActivity()).isGuest()) {
            GuestLoginObserver.getInstance().add(this);
        }

        feedHeaderView();

    }

    /**
     * Builds the "write a post" header with the user's avatar and three entry points: the whole
     * header, gallery and camera. Each first passes the guest check.
     */
    private void feedHeaderView() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The rounded displayer's radius is half the avatar size, which draws the image as a
        // circle. RGB_565 uses two bytes per pixel instead of four.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(getActivity().getResources().getDimensionPixelSize(R.dimen.user_listing_image_size) / 2))
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageOnLoading(R.drawable.default_profile)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.feed_list_header,
                null);
        final ImageView letterBackground;
        letterBackground = (ImageView) view.findViewById(R.id.letter_background);
        final TextView attachImageTv, attachCameraTv;

        attachImageTv = (TextView) view.findViewById(R.id.timeline_write_attach_image_tv);
        attachCameraTv = (TextView) view.findViewById(R.id.timeline_write_attach_camera_tv);

        TextView submitImageView = (TextView) view.findViewById(R.id.user_send_iv);
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "Brilatec-Icons.ttf");
        submitImageView.setTypeface(font);
        TextView imageView = (TextView) view.findViewById(R.id.timeline_write_attach_image);
        TextView imageCamerView = (TextView) view.findViewById(R.id.timeline_write_attach_camera);
        imageCamerView.setTypeface(font);
        imageView.setTypeface(font);


        // The avatar URL comes from the logged-in user kept on the application object, so a user
        // object must exist there when this header is built.
        imageLoader.displayImage(((BrilatecApplication) getActivity().getApplication()).getLoggedInUser().getImageUrl(), letterBackground, options);



        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isGuest("Post", getString(R.string.write_post), GuestActionsType.OPEN_SCREEN.getValue()))
                    post(HomeFeedsFragment.OpenPostType.NON);
            }
        });

        attachImageTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isGuest("Gallery", getString(R.string.write_post), GuestActionsType.OPEN_SCREEN.getValue()))
                    post(HomeFeedsFragment.OpenPostType.GALLERY);
            }
        });

        attachCameraTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isGuest("Camera", getString(R.string.write_post), GuestActionsType.OPEN_SCREEN.getValue()))
                    post(HomeFeedsFragment.OpenPostType.CAMERA);
            }
        });

        // The header is added before any adapter is set, and every later adapter swap keeps it.
        mRefreshListView.addHeaderView(view);
    }

    /**
     * Opens the composer tied to this session. "attachedImage" is set only for camera or gallery,
     * so NON opens a text-only composer, and the result returns to onActivityResult under
     * POST_RESULT_ACTIVITY.
     */
    private void post(HomeFeedsFragment.OpenPostType type) {
        Intent post_intent = new Intent(getActivity(), FeedActionsActivity.class);
        post_intent.putExtra(getString(R.string.event_id), eventId);
        post_intent.putExtra("position", 0);
        post_intent.putExtra("from_session", true);
        post_intent.putExtra(getString(R.string.const_session), session);
        post_intent.putExtra(getString(R.string.session_name), sessionName);
        switch (type) {
            case CAMERA:
                post_intent.putExtra("attachedImage", HomeFeedsFragment.OpenPostType.CAMERA.getValue());
                break;
            case GALLERY:
                post_intent.putExtra("attachedImage", HomeFeedsFragment.OpenPostType.GALLERY.getValue());
                break;
            case NON:
                break;
            default:
                break;
        }
        startActivityForResult(post_intent, POST_RESULT_ACTIVITY);
    }

    /**
     * Entry point for the first load and for message retries. Offline, the inherited no-internet
     * notice is always shown, but the full-screen message appears only while no list has loaded,
     * so a stale list stays visible.
     */
    private void update() {
        if (isNetworkAvailable())
            callSessionTimeline();
        else {
            noInternetMessage();
            if (timelineAdapter == null)
                showNoInternetMsg();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == POST_RESULT_ACTIVITY) {
            // The composer may return a message string, which is shown as a snackbar anchored to
            // the coordinator layout.
            if (data != null && data.getStringExtra(getString(R.string.snackbarmessage)) != null) {
                Snackbar.make(coordinatorLayout, data.getStringExtra(getString(R.string.snackbarmessage)), Snackbar.LENGTH_LONG).show();
            }

            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // A returned post id means a post was created, so the feed is fetched again. A
                    // result without that key leaves the list unchanged.
                    if (extras.containsKey(getString(R.string.post_id))) {
                        callSessionTimeline();
                    }
                }
            }
        }
    }

    /**
     * Fetches the session feed with empty filter and direction arguments. A non-empty result
     * replaces both the list and the adapter. An empty or failed result leaves any list already
     * shown, and shows the no-data or problem state only when nothing has loaded yet.
     */
    void callSessionTimeline() {
        startLoading();
        final GetFeedService timelineService = new GetFeedService(getActivity(), PostableType.SESSION.getValue(), session, new ArrayList<String>(), "", "");
        timelineService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean success) {
                // The request finishes after the screen may be gone, and without this check
                // getActivity and the views could be unusable.
                if (isAdded()) {
                    stopLoading();
                    if (success) {
                        ArrayList<FeedPost> retrievedTimeline = timelineService.getPosts();
                        if (retrievedTimeline != null && retrievedTimeline.size() > 0) {
                            timeline = retrievedTimeline;
                            timelineAdapter = new EventActivitiesAdapter(getActivity(), timeline, eventId, eventLogo, PostableType.SESSION.getValue(), session, new ArrayList<String>());
                            timelineAdapter.setHideType(true);
                            mRefreshListView.setAdapter(timelineAdapter);
                        } else {
                            if (timelineAdapter == null)
                                showNoDataMsg();
                        }
                    } else {
                        if (timelineAdapter == null)
                            showProblemMsg();
                    }
                }

            }
        });
        timelineService.execute();

    }

    /**
     * The spinner and message-hiding apply only to the first load; once an adapter exists, reloads
     * happen without a visible indicator. setRefreshing is posted to the view's queue so it runs
     * after the layout is ready, not during onCreateView.
     */
    public void startLoading() {
        if (timelineAdapter == null) {
            hideMsg();
            swipeLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeLayout.setRefreshing(true);

                }
            });
        }
    }

    public void stopLoading() {

        swipeLayout.setRefreshing(false);

    }

    /**
     * Each message state sets the icon text, the typeface, and whether the title and write-post
     * button show. The problem and no-internet states hide both.
     */
    private void showProblemMsg() {
        msgLayout.setVisibility(View.VISIBLE);
        iconTxt.setText(getResources().getString(R.string.icon_frown));
        emptyTxt.setText(getString(R.string.problem_msg));
        iconTxt.setTypeface(font);
        emptyTxtTitle.setVisibility(View.GONE);
        writePostButton.setVisibility(View.GONE);
    }

    private void showNoInternetMsg() {
        msgLayout.setVisibility(View.VISIBLE);
        emptyTxt.setText(getString(R.string.no_internet_msg));
        iconTxt.setText(getResources().getString(R.string.icon_cloud));
        iconTxt.setTypeface(font);
        emptyTxtTitle.setVisibility(View.GONE);
        writePostButton.setVisibility(View.GONE);
    }

    /**
     * The only state that offers the write-post button, because an empty session feed invites the
     * first post.
     */
    private void showNoDataMsg() {
        msgLayout.setVisibility(View.VISIBLE);
        emptyTxt.setText(getString(R.string.no_recent_posts));
        iconTxt.setText(getResources().getString(R.string.ic_feed_stroke));
        iconTxt.setTypeface(brilatecFont);
        emptyTxtTitle.setVisibility(View.VISIBLE);
        writePostButton.setVisibility(View.VISIBLE);
    }

    private void hideMsg() {
        msgLayout.setVisibility(View.GONE);

    }

    /**
     * Returns true and records a pending action when the user is a guest. The action payload is
     * JSON whose "id" is the TimelinePreviewFragment class name and whose "value" is the button
     * label. onGuestLoggedInDone matches that same id and labels, so the three stay in sync.
     */
    private boolean isGuest(String value, String message, String type) {
        if (UserStatus.getInstance(getActivity()).isGuest()) {
            JSONObject o = new JSONObject();
            try {
                o.put("id", TimelinePreviewFragment.class.getSimpleName());
                o.put("value", value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            openGuestDialog(o.toString(), message, type);
            return true;
        }
        return false;
    }

    /**
     * The pending action is saved through Guest after the dialog opens, and onGuestLoggedInDone
     * reads it back after login.
     */
    private void openGuestDialog(String value, String message, String type) {
        GuestManager.getInstance().openGuestLoginDialog(getActivity(), message, true);
        Guest.setAction(type, value);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        GuestLoginObserver.getInstance().remove(this);
    }

    /**
     * Runs when the guest login flow ends. Only the first pending action is checked: an
     * OPEN_SCREEN action with this fragment's id reopens the matching composer, and a REACT action
     * from the session screens sends the reaction. Actions are cleared only when the id matches,
     * and in every case the feed reloads afterwards.
     */
    @Override
    public void onGuestLoggedInDone(boolean userLoggedIn) {
        Log.d("Guest", TimelinePreviewFragment.class.getSimpleName());
        List<GuestAction> actions = Guest.getActions();
        if (!actions.isEmpty()) {
            if (actions.get(0).getType().equals(GuestActionsType.OPEN_SCREEN.getValue())) {//Call on post related actions
                final String data = actions.get(0).getObjectId();
                try {
                    JSONObject object = new JSONObject(data);

                    String sentId = object.getString("id");
                    String value = object.getString("value");

                    if (sentId.equals(TimelinePreviewFragment.class.getSimpleName())) {
                        // The labels must equal the values passed to isGuest by the header and
                        // button listeners; an unknown label opens nothing but still clears the
                        // actions.
                        switch (value) {
                            case "Post":
                                post(HomeFeedsFragment.OpenPostType.NON);
                                break;
                            case "Gallery":
                                post(HomeFeedsFragment.OpenPostType.GALLERY);
                                break;
                            case "Camera":
                                post(HomeFeedsFragment.OpenPostType.CAMERA);
                                break;
                        }
                        Guest.clearActions();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // Reaction payloads carry "id", "value" (the reaction code) and "objectId" (the
                // post id). A payload missing any key throws JSONException and is skipped without
                // clearing.
                if (!actions.isEmpty() && actions.get(0).getType().equals(GuestActionsType.REACT.getValue())) {//Call on post related actions
                    final String data = actions.get(0).getObjectId();
                    if (!UtilFunctions.stringIsEmpty(data)) {
                        JSONObject object = null;
                        try {
                            object = new JSONObject(data);

                            String id = object.getString("id");
                            String value = object.getString("value");
                            String objectId = object.getString("objectId");

                            if (id.equals(SessionDetailsTabActivity.class.getSimpleName()) || id.equals(SessionTimeline.class.getSimpleName())) {
                                updateReactionService(objectId, value);
                                Guest.clearActions();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }

        }

        callSessionTimeline();
    }

    /**
     * Logs the reaction and bumps two counters, a global one and one per event, then sends the
     * reaction. The callback ignores the result, and the feed reload that follows in
     * onGuestLoggedInDone shows the new state.
     */
    private void updateReactionService(String postId, String value) {
        try {
            MixpanelUtil mix = new MixpanelUtil(getActivity());
            JSONObject json = new JSONObject();
            json.put("Event ID", eventId);
            json.put("Post ID", postId);
            json.put("Reaction Code", value);
            mix.trackEvent("Add Reaction", json);
            mix.increment("Reactions", 1);
            mix.increment("Reactions " + eventId, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ReactOnPostService reactService = new ReactOnPostService(getActivity(), postId, value);
        reactService.setTaskCallbackListener(new TaskCallBack() {

            @Override
            public void TaskCallBack(boolean success) {
            }

        });
        reactService.execute();
    }

    /**
     * The pull-to-refresh handler fetches with the FUTURE direction. It differs from
     * callSessionTimeline in two ways: it assigns the result to timeline before checking it, and
     * an empty result shows the no-data state even when a list is already shown.
     */
    @Override
    public void onRefresh() {
        if (isNetworkAvailable()) {
            startLoading();
            final GetFeedService timelineService = new GetFeedService(getActivity(), PostableType.SESSION.getValue(), session, new ArrayList<String>(), "", FeedDirection.FUTURE.getValue() );
            timelineService.setTaskCallbackListener(new TaskCallBack() {
                @Override
                public void TaskCallBack(boolean success) {
                    if (isAdded()) {
                        stopLoading();
                        if (success) {
                            timeline = timelineService.getPosts();
                            if (timeline != null && timeline.size() > 0) {
                                timelineAdapter = new EventActivitiesAdapter(getActivity(), timeline, eventId, eventLogo, PostableType.SESSION.getValue(), session, new ArrayList<String>());
                                timelineAdapter.setHideType(true);
                                mRefreshListView.setAdapter(timelineAdapter);
                            } else {
                                showNoDataMsg();
                            }
                        } else {
                            if (timelineAdapter == null)
                                showProblemMsg();
                        }
                    }
                }
            });
            timelineService.execute();

        } else {
            // Offline, the pull gesture's spinner is stopped at once, because no request will
            // clear it.
            stopLoading();
            noInternetMessage();
        }
    }
}
