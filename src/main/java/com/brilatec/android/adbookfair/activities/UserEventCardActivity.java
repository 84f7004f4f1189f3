/*
 * Shows one attendee's profile card for an event, looked up by attendee id or by user id/username
 * from the launch extras, and lets the viewer message, mention, bookmark or schedule a meeting
 * with them. onCreate reads the extras, builds the views in initView, and starts getAttendeeById
 * or getAttendeeByUserId. Each lookup first renders any cached attendee synchronously, then
 * renders again when the network result arrives. setData is the shared render step: it fills the
 * header, bio, tags and social links, loads the feed, and switches between the own-profile layout
 * (edit options) and the visitor layout (actions and bookmark star). Feature flags from the active
 * configuration decide which action buttons and sections appear.
 */
package com.brilatec.android.adbookfair.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.adapter.EventActivitiesAdapter;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.attendeemeetings.createmeeting.ScheduleMeetingActivity;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.ConfigurationObject;
import com.brilatec.android.adbookfair.data.AttendeeTag;
import com.brilatec.android.adbookfair.data.AttendeeV2;
import com.brilatec.android.adbookfair.data.BookmarkType;
import com.brilatec.android.adbookfair.data.DeletedType;
import com.brilatec.android.adbookfair.data.EventApiV2;
import com.brilatec.android.adbookfair.data.FeedPost;
import com.brilatec.android.adbookfair.data.PostTypeV2;
import com.brilatec.android.adbookfair.data.PostableType;
import com.brilatec.android.adbookfair.data.RealmString;
import com.brilatec.android.adbookfair.data.User;
import com.brilatec.android.adbookfair.data.UserEventCard;
import com.brilatec.android.adbookfair.retrofitservices.BookmarksService;
import com.brilatec.android.adbookfair.retrofitservices.CheckUserBookmarkService;
import com.brilatec.android.adbookfair.retrofitservices.DeleteBookmarkService;
import com.brilatec.android.adbookfair.retrofitservices.DeleteFromRealmById;
import com.brilatec.android.adbookfair.retrofitservices.GetAttendeesByUserIdServiceV2;
import com.brilatec.android.adbookfair.retrofitservices.GetAttendeesServiceV2;
import com.brilatec.android.adbookfair.retrofitservices.GetEventsServiceApiV2;
import com.brilatec.android.adbookfair.retrofitservices.GetFeedService;
import com.brilatec.android.adbookfair.util.AppBarStateChangeListener;
import com.brilatec.android.adbookfair.util.BlurBuilder;
import com.brilatec.android.adbookfair.util.DateUtils;
import com.brilatec.android.adbookfair.util.MixpanelUtil;
import com.brilatec.android.adbookfair.util.TrackingUtils;
import com.brilatec.android.adbookfair.util.TwitterUtil;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.brilatec.android.adbookfair.widget.LinearListView;
import com.brilatec.android.adbookfair.widget.LinearListViewListener;
import com.brilatec.android.adbookfair.widget.LinkEnabledTextView;
import com.brilatec.android.adbookfair.widget.TextLinkClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout;

import org.json.JSONObject;

public class UserEventCardActivity extends KitkatStatusBarActivity {


    /**
     * Receives the feed posts when getFeed succeeds; its items line up with the positions the
     * click listener gets, because the adapter is built from this same list.
     */
    LinearListView feedList;
    protected String eventId;
    TextView emptyIcon, emptyText, eventsLabel, followLabel;
    Button quickIntro;
    ImageView userImage, toolbarCollapsedUserImage;
    RelativeLayout parent;
    TextView linkedLink, twLink, fbLink;
    LinearLayout EventsGallery, followGallery, userInfoBg, tagsLayout;
    TextView eventsNamesGallery;
    View eventSep, followSep;
    Typeface newFont;
    ProgressBar progressBar, loader;
    /**
     * userId holds either a real user id or a username, depending on which extra launched the
     * screen; usingUserName records which. attendeeId can also be filled in later from the lookup
     * result.
     */
    String userId, attendeeId, eventName, eventLogo;
    Resources res;
    ArrayList<FeedPost> timeline;
    ImageLoader imageDownloader;
    /**
     * usingUserName picks which login check is used on userId; isLoggedIn is true when the profile
     * shown is the signed-in user's own, and it turns on edit options and hides the action
     * buttons.
     */
    boolean usingUserName, isLoggedIn;
    LinearLayout actionsLayout;
    UserEventCard profile;
    /**
     * Reflects the last confirmed server state. The star's look is switched at once on click, but
     * this flag changes only in the bookmark and deleteBookmark success callbacks or after
     * checkBookmarks.
     */
    protected boolean isBookmarked;
    protected User user;
    LinkEnabledTextView userBioTxt;
    protected Button messagetn, mentionBtn;
    protected Button scheduleMeetingBtn;
    BrilatecApplication app;
    DisplayImageOptions circleOptions, roundesOptions;
    ImageView userCover;
    /**
     * Pixel diameter of the profile image; half of it is the corner radius in circleOptions, which
     * makes the avatars round.
     */
    int size;
    private TextView bookmarkIcon;
    TextView toolbarCollapsedTitle;
    AppBarLayout appBarLayout;
    CollapsingToolbarLayout collapsingToolbar;
    TextView userNameTxt, title, company, interestsTextView;
    CardView socialLayout;
    TextView editTagsTextView;
    View editProfileBtnText;
    private AttendeeV2 attendeeV2;
    /**
     * Plain interest tags, assigned only when networking tags are off. addTags checks this list
     * before attendeeNetworkTags, so whichever was filled is drawn.
     */
    RealmList<RealmString> tags;
    private RealmList<AttendeeTag> attendeeNetworkTags;
    private ConfigurationObject configurationObject;
    /**
     * Request code that links the tag editor started from editTagsTextView to onActivityResult.
     */
    public static final int EDIT_TAGS_RESULT = 8976;
    View marginView;

    @Override
    protected void onStart() {
        // Sends the profile-view analytics on every start. Each block has its own empty catch: if
        // user is still null because no attendee has loaded yet, the null dereference is swallowed
        // and only that block's event is skipped.
        super.onStart();
        try {
            Map<String, String> props = new HashMap<>();
            props.put("User_Name", user.getUserName());
            props.put("User_Id", user.getId());
            props.put("Event_Id", eventId);
            TrackingUtils.trackEvent(getString(R.string.event_attendee_view), props);
        } catch (Exception e) {
        }
        // Separate try so a failure in the first tracker does not stop the Mixpanel event.
        try {
            MixpanelUtil mixpanelUtil = new MixpanelUtil(this);
            JSONObject props = new JSONObject();
            props.put("Event ID", eventId);
            props.put("Attendee Display Name", user.getDisplayName());
            props.put("Attendee User ID", user.getId());
            props.put("Attendee Username", user.getUserName());
            props.put("Attendee ID", attendeeId);
            mixpanelUtil.trackEvent("Attendee Profile View", props);
        } catch (Exception e) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object is the app's own subclass; its login checks are used below to
        // tell whether the shown profile is the viewer's.
        app = (BrilatecApplication) getApplicationContext();
        configurationObject = AppConfiguration.getInstance().getActiveConfiguration();
        res = getResources();
        // The dimension is read before circleOptions is built because the circle's corner radius
        // depends on it.
        size = res.getDimensionPixelSize(R.dimen.attendee_profile_image);
        imageDownloader = ImageLoader.getInstance();
        circleOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(size / 2))
                .cacheInMemory(true).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        roundesOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(res.getDimensionPixelSize(R.dimen.padding_2)))
                .cacheInMemory(true).cacheOnDisc(true)
                .showImageOnLoading(R.drawable.rounded_background)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // The layout must be inflated before initView runs, since every findViewById there depends
        // on it.
        setContentView(R.layout.event_card);
        this.app = (BrilatecApplication) getApplicationContext();
        // The icon font is loaded before initView because initView applies it to the empty-view
        // icon and to the social link glyphs; res is set above for the same reason, as the bio
        // link color is read from it.
        this.newFont = Typeface.createFromAsset(this.getAssets(), "Brilatec-Icons.ttf");
        initView();


        // get The intent Object and try to Establish Which Action to execute
        final Bundle bundle = getIntent().getExtras();

        // Without extras, or without a user or username key, the screen shows an error and
        // finishes. When only a username is given, userId holds the username.
        if (bundle != null) {
            // The user key takes priority over user_name. Only this branch reads an attendee id,
            // so a username launch always goes through the user-id lookup.
            if (bundle.containsKey(this.getString(R.string.user))) {
                this.userId = bundle.getString(this.getString(R.string.user));
                this.attendeeId = bundle.getString("attendee_id");
            } else if (bundle.containsKey(this.getString(R.string.user_name))) {
                this.userId = bundle.getString(this.getString(R.string.user_name));
                usingUserName = true;
            } else {
                Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
                // finish() does not end this method, so the lines after this block still run, with
                // userId and attendeeId both null, which means no lookup is started.
                this.finish();
            }
            this.eventId = bundle.getString(this.getString(R.string.event_id));
            this.eventName = bundle.getString(this.getString(R.string.event_name));
            this.eventLogo = bundle.getString("image");
            // The same login check runs again in setData once the attendee has loaded.
            if (usingUserName)
                this.isLoggedIn = ((BrilatecApplication) this.getApplication()).isLoggedInUserName(this.userId);
            else
                this.isLoggedIn = ((BrilatecApplication) this.getApplication()).isLoggedInUser(this.userId);

            // Lookup by attendee id is preferred; the user-id lookup also fills attendeeId from
            // its result, which the bookmark actions need.
            if (attendeeId != null) {
                getAttendeeById(attendeeId);
            } else if (userId != null) {
                getAttendeeByUserId(userId);
            }

            // user is non-null here only if one of the lookups above found a cached attendee,
            // since they read the cache synchronously before starting the network request.
            if (user != null) {
                setUserBasicContent(user);
            }
            // Own profile: no message, mention or bookmark actions. Someone else's profile: no
            // edit-profile link.
            if (isLoggedIn) {
                this.actionsLayout.setVisibility(View.GONE);
            } else {
                editProfileBtnText.setVisibility(View.GONE);
            }
            // When feeds are off, the mention button and its spacer are removed; when on, mention
            // is shown but stays disabled until setData enables it.
            if (hideFeedsFeature()) {
                mentionBtn.setVisibility(View.GONE);
                marginView.setVisibility(View.GONE);
            } else {
                mentionBtn.setVisibility(View.VISIBLE);
            }
            // Networking off removes both messaging entry points, the message button and the
            // quick-intro button.
            if (hideNetworkingFeature()) {
                messagetn.setVisibility(View.GONE);
                quickIntro.setVisibility(View.GONE);
                marginView.setVisibility(View.GONE);
            } else {
                messagetn.setVisibility(View.VISIBLE);
            }
            // A visitor with both features off would see an empty action bar, so the whole row is
            // hidden.
            if (hideFeedsFeature() && hideNetworkingFeature() && (!isLoggedIn)) {
                this.actionsLayout.setVisibility(View.GONE);
            }
            // Checked last so it overrides the feed setting above: with meeting requests enabled,
            // the schedule button takes the mention button's place.
            if (configurationObject.getFeatures().getEnabled().isRequestMeetingWithAttendee()) {
                mentionBtn.setVisibility(View.GONE);
                scheduleMeetingBtn.setVisibility(View.VISIBLE);
            }
            // Runs after the lookup above, so the synchronous cache read has already happened by
            // the time this call is made for the event's attendees.
            DeleteFromRealmById deleteFromRealmById = new DeleteFromRealmById(this);
            deleteFromRealmById.deleteObjectFromRealm(eventId, DeletedType.ATTENDEES);

        } else {
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
            this.finish();
        }
        // Attached whether or not the extras were valid. The tag editor reports back through
        // onActivityResult with EDIT_TAGS_RESULT.
        editTagsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserEventCardActivity.this, OnBoardingTagsActivity.class);
                intent.putExtra("edit_option", true);
                intent.putExtra(getString(R.string.event_id), eventId);
                startActivityForResult(intent, EDIT_TAGS_RESULT);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The tag editor signals a change through the is_tags_edited extra; a back press with no
        // result data or with the flag false leaves the current tags drawn as they are.
        if (requestCode == EDIT_TAGS_RESULT) {
            if (data != null && data.getBooleanExtra("is_tags_edited", false)) {
                // The network tags are read again from the attendee object and then redrawn.
                // attendeeV2 must already be loaded, which holds because the edit link is shown
                // only through updateViews.
                attendeeNetworkTags = attendeeV2.getNetworkTags();
                addTags();
            }
        }
    }

    /**
     * Loads this user's posts and polls for the event and decides between showing them and showing
     * the empty state. The loader stays visible until the callback runs; when offline nothing is
     * requested and the loader is left as it was.
     */
    public void getFeed() {
        if (isNetworkAvailable()) {
            if (loader != null) {
                loader.setVisibility(View.VISIBLE);
            }
            final ArrayList<String> types = new ArrayList<String>();
            types.add(PostTypeV2.POST.getValue());
            types.add(PostTypeV2.POLL.getValue());
            // The request is scoped to the event and filtered by setUserId below, so only posts
            // written by this attendee come back; the two empty strings are passed unchanged to
            // the service.
            final GetFeedService eventActivitiesService = new GetFeedService(this,
                    PostableType.EVENT.getValue(),
                    eventId, types, "", "");
            eventActivitiesService.setUserId(userId);
            eventActivitiesService.setTaskCallbackListener(new TaskCallBack() {
                @Override
                public void TaskCallBack(boolean taskSuccessful) {
                    if (loader != null) {
                        loader.setVisibility(View.GONE);
                    }
                    if (taskSuccessful) {
                        timeline = eventActivitiesService.getPosts();
                        // A non-empty timeline shows the list and its title; the adapter gets the
                        // same types list that was sent with the request.
                        if ((timeline != null) && (timeline.size() > 0)) {
                            feedList.setVisibility(View.VISIBLE);
                            findViewById(R.id.feed_title).setVisibility(View.VISIBLE);
                            EventActivitiesAdapter adapter = new EventActivitiesAdapter(UserEventCardActivity.this, timeline, eventId, eventLogo, PostableType.EVENT.getValue(),
                                    eventId, types);
                            adapter.setHideType(false);
                            adapter.setUserId(userId);
                            feedList.setAdapter(adapter);
                        } else if ((UtilFunctions.stringIsEmpty(attendeeV2.getBiography())) &&
                                (UtilFunctions.stringIsEmpty(attendeeV2.getFacebook_url())) &&
                                (UtilFunctions.stringIsEmpty(attendeeV2.getTwitter_username())) &&
                                (UtilFunctions.stringIsEmpty(attendeeV2.getLinkedin_url())) &&
                                ((tags != null) && (tags.size() == 0))
                                ) {
                            // The owner never sees the empty prompt; a visitor sees it with the
                            // quick-intro button only when networking is on.
                            if (isLoggedIn) {
                                findViewById(R.id.empty_view).setVisibility(View.GONE);
                            } else if (!hideNetworkingFeature()) {
                                findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                                quickIntro.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            });
            eventActivitiesService.execute();
        }

    }

    /**
     * The three feature helpers read the active configuration on each call, so they follow
     * whatever configuration was active when onCreate stored configurationObject.
     */
    private boolean hideNetworkingFeature() {
        return !configurationObject.getFeatures().getEnabled().isNetworking();
    }

    private boolean hideFeedsFeature() {
        return !configurationObject.getFeatures().getEnabled().isFeed();
    }

    private boolean isNetworkingTagsEnabled() {
        return configurationObject.getFeatures().getEnabled().isNetworkingTags();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.exhibitor_menu, menu);

        // The bookmark star lives in a custom action view: an icon-font TextView plus a progress
        // bar that stands in while the bookmark state is checked.
        MenuItem bookmarkMenuItem = menu.findItem(R.id.action_bookmark);
        RelativeLayout bookmarkLayout = (RelativeLayout) MenuItemCompat
                .getActionView(bookmarkMenuItem);
        this.bookmarkIcon = (TextView) bookmarkLayout
                .findViewById(R.id.actionbar_menu_icon);
        this.bookmarkIcon.setTypeface(this.newFont);
        // Hidden until checkBookmarks has a result, so the viewer never sees a star that does not
        // match the server state.
        this.bookmarkIcon.setVisibility(View.GONE);
        this.bookmarkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens until attendeeId is known, since both services need it.
                if (UserEventCardActivity.this.attendeeId != null) {
                    // The star is switched at once, before the request finishes; isBookmarked
                    // changes only in the service callback, so two quick taps can both see the old
                    // value.
                    if (UserEventCardActivity.this.isBookmarked) {
                        UserEventCardActivity.this.deleteBookmark(UserEventCardActivity.this.attendeeId);
                        UserEventCardActivity.this.bookmarkIcon
                                .setText(UserEventCardActivity.this.res
                                        .getText(R.string.ic_stroke_star));
                        UserEventCardActivity.this.bookmarkIcon
                                .setTextColor(UserEventCardActivity.this.res
                                        .getColor(R.color.white));
                    } else {
                        UserEventCardActivity.this.bookmark(UserEventCardActivity.this.attendeeId);
                        UserEventCardActivity.this.bookmarkIcon
                                .setText(UserEventCardActivity.this.res
                                        .getText(R.string.ic_full_star));
                        UserEventCardActivity.this.bookmarkIcon
                                .setTextColor(UserEventCardActivity.this.res
                                        .getColor(R.color.favorite));
                    }
                }
            }
        });

        this.progressBar = (ProgressBar) bookmarkLayout
                .findViewById(R.id.progressBar);
        this.progressBar.setVisibility(View.VISIBLE);
        // LightingColorFilter multiplies each channel by the first color and adds the second. With
        // black as the multiplier every channel becomes 0, and adding white gives solid white,
        // e.g. a gray pixel (120,120,120) turns into (255,255,255). Older versions use a white
        // MULTIPLY tint instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.progressBar
                    .getIndeterminateDrawable()
                    .setColorFilter(
                            new LightingColorFilter(Color.BLACK, this.res
                                    .getColor(R.color.white)));
        } else
            this.progressBar.getIndeterminateDrawable().setColorFilter(
                    this.res.getColor(R.color.white),
                    PorterDuff.Mode.MULTIPLY);
        // Returning true makes the menu appear.
        return true;
    }


    /**
     * Looks up every view and wires its listeners; onCreate calls it after setContentView, and it
     * reads res and newFont, which must already be set.
     */
    public void initView() {
        interestsTextView = (TextView) findViewById(R.id.interests_textview);
        marginView = findViewById(R.id.margin_view);
        feedList = (LinearListView) findViewById(R.id.timeline_layout);
        feedList.setLinearListViewListener(new LinearListViewListener() {
            @Override
            public void onItemClick(Adapter parent, View view, int position) {
                Intent intent;
                String postType = timeline.get(position).getType();
                // Polls and announcements have their own detail screens; any other type opens the
                // generic post details. Only announcements also get the event logo.
                if (postType.equals(PostTypeV2.POLL.getValue())) {
                    intent = new Intent(UserEventCardActivity.this,
                            TimelinePollActivity.class);
                } else if (postType.equals(PostTypeV2.ANNOUNCEMENT.getValue())) {
                    intent = new Intent(UserEventCardActivity.this,
                            TimelineAnnouncementDetails.class);
                    intent.putExtra("image", eventLogo);
                } else {
                    intent = new Intent(UserEventCardActivity.this,
                            TimelinePostDetails.class);
                }
                // The extras below copy the post's author, counts, body, poll data and id so the
                // detail screen can show the post straight away.
                intent.putExtra(UserEventCardActivity.this.getString(R.string.event_id),
                        eventId);
                intent.putExtra(
                        UserEventCardActivity.this.getString(R.string.event_name),
                        eventName);
                intent.putExtra(UserEventCardActivity.this.getString(R.string.user_name), timeline
                        .get(position).getAuthor().getName());
                intent.putExtra("user_image", timeline.get(position)
                        .getAuthor().getAvatar().getLarge());
                intent.putExtra("post_type", timeline.get(position).getType());
                intent.putExtra("post_time", timeline.get(position)
                        .getCreated_at());
                intent.putExtra("title", timeline.get(position)
                        .getAuthor().getTitle());
                intent.putExtra("company", timeline.get(position).getAuthor()
                        .getCompany());
                intent.putExtra("comments_count", timeline.get(position)
                        .getTotal_comments());
                intent.putExtra("reaction-list", timeline.get(position)
                        .getReactions());
                intent.putExtra("post_txt", timeline.get(position).getBody());
                intent.putExtra("poll_ques", timeline.get(position)
                        .getQuestion());
                intent.putExtra("poll_hits", timeline.get(position)
                        .getHitsCount());
                intent.putExtra("poll_options", timeline.get(position)
                        .getOptions());
                intent.putExtra(UserEventCardActivity.this.getString(R.string.post_id), timeline.get(position)
                        .getId());
                UserEventCardActivity.this.startActivity(intent);
            }
        });
        this.emptyIcon = (TextView) findViewById(R.id.empty_view_icon);
        this.emptyText = (TextView) findViewById(R.id.empty_view_text);
        this.quickIntro = (Button) findViewById(R.id.intro_btn);
        this.emptyIcon.setTypeface(this.newFont);
        socialLayout = (CardView) findViewById(R.id.links_fragment_container);
        this.loader = (ProgressBar) findViewById(R.id.progressbar);
        this.userCover = (ImageView) findViewById(R.id.user_cover_image);
        // Same tint rule as the bookmark progress bar: a black multiplier plus an added color
        // gives a spinner drawn fully in theme1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            this.loader.getIndeterminateDrawable().setColorFilter(
                    new LightingColorFilter(Color.BLACK,
                            this.getResources().getColor(R.color.theme1)));

        else
            this.loader.getIndeterminateDrawable().setColorFilter(
                    this.getResources().getColor(R.color.theme1),
                    PorterDuff.Mode.MULTIPLY);


        this.parent = (RelativeLayout) this.findViewById(R.id.parent);
        actionsLayout = (LinearLayout) this.findViewById(R.id.actions_layout);
        EventsGallery = (LinearLayout) this.findViewById(R.id.events_gallery);
        followGallery = (LinearLayout) this.findViewById(R.id.follow_gallery);
        this.eventsNamesGallery = (TextView) findViewById(R.id.events_names_gallery1);
        this.tagsLayout = (LinearLayout) findViewById(R.id.tags_layout);
        this.eventsLabel = (TextView) findViewById(R.id.events_label);
        this.followLabel = (TextView) findViewById(R.id.follow_label);
        this.eventSep = this.findViewById(R.id.events_sep);
        this.followSep = this.findViewById(R.id.follow_sep);
        this.userImage = (ImageView) this
                .findViewById(R.id.user_image);
        userInfoBg = (LinearLayout) this
                .findViewById(R.id.user_info_bg);
        this.userImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserEventCardActivity.this.profileOnClick();

            }
        });
        this.linkedLink = (TextView) this.findViewById(R.id.linkedin_link);
        this.fbLink = (TextView) this.findViewById(R.id.fb_link);
        this.twLink = (TextView) this.findViewById(R.id.tw_link);
        this.fbLink.setTypeface(this.newFont);
        this.twLink.setTypeface(this.newFont);
        this.linkedLink.setTypeface(this.newFont);
        this.userNameTxt = (TextView) this.findViewById(R.id.user_name);
        this.title = (TextView) this.findViewById(R.id.title);
        this.company = (TextView) this.findViewById(R.id.company);

        userBioTxt = (LinkEnabledTextView) this.findViewById(R.id.user_bio);
        userBioTxt.setLinkTextColor(res.getColor(R.color.theme1));
        editProfileBtnText = this.findViewById(R.id.edit_profile_text);
        mentionBtn = (Button) this.findViewById(R.id.mention_btn);
        messagetn = (Button) this.findViewById(R.id.msg_btn);
        scheduleMeetingBtn = (Button) this.findViewById(R.id.schedule_meeting_btn);
        editTagsTextView = (TextView) this.findViewById(R.id.edit_textview);
        appBarLayout = (AppBarLayout) this.findViewById(R.id.app_bar_layout);
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.toolbarCollapsedTitle = (TextView) this.findViewById(R.id.toolbar_collapsed_title);
        this.toolbarCollapsedUserImage = (ImageView) this.findViewById(R.id.toolbar_collapsed_user_iv);
        this.collapsingToolbar = (CollapsingToolbarLayout) this.findViewById(R.id.collapsing_toolbar);
        // A single space rather than an empty title, so the collapsing toolbar draws no large
        // title of its own; the collapsed name is shown through toolbarCollapsedTitle instead.
        collapsingToolbar.setTitle(" ");
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);

        // Both buttons stay disabled until setData confirms the attendee loaded and is not the
        // viewer.
        disableView(messagetn);
        disableView(mentionBtn);
        messagetn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A loaded attendee who turned off private messages only gets a toast; when
                // attendeeV2 is still null, the messages screen opens anyway.
                if ((attendeeV2 != null) && (!attendeeV2.is_allowing_messaging())) {
                    Toast.makeText(UserEventCardActivity.this, getString(R.string.private_messaging_disabled), Toast.LENGTH_LONG).show();
                } else {
                    openMessagesActivity(false);
                }
            }
        });
        editProfileBtnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserEventCardActivity.this, EditProfileActivity.class);
                startActivity(intent);
            }
        });
        // Links in the bio respond to taps only with a LinkMovementMethod; it is installed only
        // when none is set and the view allows link clicks.
        MovementMethod m = userBioTxt.getMovementMethod();
        if ((m == null || !(m instanceof LinkMovementMethod))
                && userBioTxt.getLinksClickable()) {
            userBioTxt.setMovementMethod(LinkMovementMethod.getInstance());

        }
        userBioTxt.setOnLinkClickListener(new TextLinkClickListener() {
            @Override
            public void onTextLinkClick(View textView, String clickedString) {
                try {


                    if (UtilFunctions.stringIsNotEmpty(clickedString)) {
                        String clickedLink = clickedString;
                        if ((!clickedLink.toLowerCase().startsWith("http://")) && (!clickedLink.toLowerCase().startsWith("https://"))) {
                            clickedLink = "http://" + clickedLink;
                        }

                        Pattern linkPattern = Pattern.compile(Pattern.quote("http://"), Pattern.CASE_INSENSITIVE);
                        clickedLink = linkPattern.matcher(clickedLink).replaceAll("http://");

                        linkPattern = Pattern.compile(Pattern.quote("https://"), Pattern.CASE_INSENSITIVE);
                        clickedLink = linkPattern.matcher(clickedLink).replaceAll("https://");
                        // Any failure, for example no app able to open the link, is swallowed by
                        // the empty catch below.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickedLink));
                        startActivity(browserIntent);
                    }
                } catch (Exception e) {
                }
            }
        });
        userBioTxt.setOnHashtagClickListener(new TextLinkClickListener() {
            @Override
            public void onTextLinkClick(View textView, String clickedString) {
                try {
                    // Every # in the tapped text is removed, not only the leading one, before the
                    // tag is opened.
                    TwitterUtil.openHashtag(clickedString.replace("#", ""), UserEventCardActivity.this);
                } catch (Exception e) {
                }
            }
        });
        quickIntro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMessagesActivity(true);
            }
        });
        // The collapsed title and avatar show only when the bar is fully collapsed. A filled star
        // is gold over the expanded cover and white over the collapsed toolbar; intermediate
        // states leave everything as it is.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                switch (state) {
                    case EXPANDED:
                        toolbarCollapsedTitle.setVisibility(View.GONE);
                        toolbarCollapsedUserImage.setVisibility(View.GONE);
                        if ((bookmarkIcon != null) && (isBookmarked)) {
                            bookmarkIcon
                                    .setTextColor(UserEventCardActivity.this.res
                                            .getColor(R.color.favorite));
                        }
                        break;
                    case COLLAPSED:
                        toolbarCollapsedTitle.setVisibility(View.VISIBLE);
                        toolbarCollapsedUserImage.setVisibility(View.VISIBLE);
                        if ((bookmarkIcon != null) && (isBookmarked)) {
                            bookmarkIcon
                                    .setTextColor(UserEventCardActivity.this.res
                                            .getColor(R.color.white));
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }


    /**
     * Asks the server whether the viewer has bookmarked this attendee and sets the star to match.
     * setData passes the attendee id here, despite the parameter's name.
     */
    public void checkBookmarks(String userId) {
        final CheckUserBookmarkService checkBookmarkService = new CheckUserBookmarkService(
                this, userId, BookmarkType.ATTENDEE.getValue());
        checkBookmarkService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean taskSuccessful) {
                // On failure the progress bar stays visible and the star hidden, because nothing
                // here changes either view.
                if (taskSuccessful) {
                    // The menu may not be created yet; in that case no view is touched and
                    // isBookmarked is left unchanged.
                    if ((bookmarkIcon != null)) {
                        progressBar.setVisibility(View.GONE);
                        bookmarkIcon.setVisibility(View.VISIBLE);
                        // The service result is a string; only the exact text true counts as
                        // bookmarked, any other value gives the empty star.
                        if ((checkBookmarkService.getResult()
                                .equals("true"))) {

                            bookmarkIcon.setText(res
                                    .getText(R.string.ic_full_star));
                            bookmarkIcon.setTextColor(res
                                    .getColor(R.color.favorite));
                            isBookmarked = true;
                        } else {
                            bookmarkIcon.setText(res
                                    .getText(R.string.ic_stroke_star));
                            bookmarkIcon
                                    .setTextColor(res.getColor(R.color.white));
                            isBookmarked = false;
                        }

                    }
                }
            }
        });
        // Offline, the spinner is removed and the star stays hidden.
        if (isNetworkAvailable()) {
            checkBookmarkService.execute();
        } else {
            if (bookmarkIcon != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Sends two analytics events, then saves the bookmark. The analytics use user, so they are
     * skipped by their catch blocks if no attendee has loaded.
     */
    public void bookmark(String attendeeId) {
        try {
            Map<String, String> props = new HashMap<>();
            props.put("Type", "Attendee");
            props.put("Name", user.getDisplayName());
            props.put("Id", "" + this.userId);
            TrackingUtils.trackEvent("Bookmark", props);
        } catch (Exception e) {
        }
        try {
            MixpanelUtil mixpanelUtil = new MixpanelUtil(this);
            JSONObject props = new JSONObject();
            props.put("Event ID", eventId);
            props.put("Type", BookmarkType.ATTENDEE.getValue());
            props.put("Object Name", user.getDisplayName());
            props.put("Object ID", user.getId());
            mixpanelUtil.trackEvent("Favorite", props);
        } catch (Exception e) {

        }
        BookmarksService bookmarkPin = new BookmarksService(this,
                BookmarkType.ATTENDEE.getValue(), attendeeId);
        bookmarkPin.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean taskSuccessful) {
                // A failed request leaves isBookmarked false even though the star was already
                // filled by the click handler.
                if (taskSuccessful) {
                    UserEventCardActivity.this.isBookmarked = true;
                }
            }
        });
        if (isNetworkAvailable()) {
            bookmarkPin.execute();
        } else {
            // When offline no request is made, and isBookmarked keeps its old value.
            noInternetMessage();
        }
    }

    /**
     * Removes the bookmark; like bookmark, it changes isBookmarked only when the server confirms.
     */
    public void deleteBookmark(String attendeeId) {
        DeleteBookmarkService deleteBookmarkService = new DeleteBookmarkService(
                this, BookmarkType.ATTENDEE.getValue(), attendeeId);
        deleteBookmarkService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean taskSuccessful) {
                if (taskSuccessful) {
                    UserEventCardActivity.this.isBookmarked = false;
                }
            }
        });
        if (isNetworkAvailable()) {
            deleteBookmarkService.execute();
        } else {
            noInternetMessage();
        }
    }

    public void profileOnClick() {
        // The avatar tap does nothing until an attendee has loaded.
        if (user != null) {
            Intent intent = new Intent(UserEventCardActivity.this,
                    ImageViewActivity.class);
            intent.putExtra("KEY_IMAGE_LINK",
                    user.getImageUrl());
            startActivity(intent);
        }

    }

    /**
     * Opens the messages screen for this user; isQuickIntro is passed through so the messages
     * screen can tell a quick-intro start from a plain message.
     */
    public void openMessagesActivity(boolean isQuickIntro) {
        Intent intent = new Intent(UserEventCardActivity.this, MessagesActivity.class);
        intent.putExtra(getString(R.string.event_id), eventId);
        intent.putExtra(getString(R.string.event_name), eventName);
        intent.putExtra("userId", userId);
        intent.putExtra(getString(R.string.user_quick_intro), isQuickIntro);
        startActivity(intent);
    }

    private void updateBio() {
        // The bio view is only ever made visible here, never hidden, so a blank bio leaves its
        // visibility as set in the layout.
        if (UtilFunctions.stringIsNotEmpty(attendeeV2.getBiography())) {
            userBioTxt.setVisibility(View.VISIBLE);
            userBioTxt.gatherLinksWithoutMentionForText(attendeeV2.getBiography());
        }
    }

    /**
     * Fills the profile sections from attendeeV2, which must be non-null; setData, its only
     * caller, runs only after a non-null attendee is stored.
     */
    private void updateViews() {
        setUserBasicContent(user);
        updateBio();
        // Empty title or company hides that line rather than showing a blank.
        if (UtilFunctions.stringIsEmpty(attendeeV2.getTitle())) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(attendeeV2.getTitle());
        }
        if (UtilFunctions.stringIsEmpty(attendeeV2.getCompany())) {
            company.setVisibility(View.GONE);
        } else {
            company.setText(attendeeV2.getCompany());
        }
        // With networking tags on, the owner always sees the tags section with an edit link, even
        // when empty; addTags then shows the empty-tags message. A visitor sees the section only
        // when there is at least one tag.
        if (isNetworkingTagsEnabled()) {
            if (isLoggedIn) {
                editTagsTextView.setVisibility(View.VISIBLE);
                interestsTextView.setText(getString(R.string.tags));
                attendeeNetworkTags = attendeeV2.getNetworkTags();
                addTags();
            } else {
                attendeeNetworkTags = attendeeV2.getNetworkTags();
                if ((attendeeNetworkTags.size() > 0)) {
                    editTagsTextView.setVisibility(View.GONE);
                    interestsTextView.setText(getString(R.string.tags));
                    addTags();
                } else {
                    tagsLayout.setVisibility(View.GONE);
                }
            }
        } else {
            // With networking tags off, the plain user tags are shown under the interests label,
            // or the section is hidden when there are none.
            tags = attendeeV2.getUser_tags();
            if ((tags.size() > 0)) {
                interestsTextView.setText(getString(R.string.interests));
                addTags();
            } else {
                tagsLayout.setVisibility(View.GONE);
            }
        }
        // Each social link that has a value shows its icon and makes the social card visible;
        // links without values stay as the layout sets them.
        if (UtilFunctions.stringIsNotEmpty(attendeeV2.getFacebook_url())) {
            fbLink.setVisibility(View.VISIBLE);
            fbLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openfb();
                }
            });
            socialLayout.setVisibility(View.VISIBLE);
        }
        if (UtilFunctions.stringIsNotEmpty(attendeeV2.getTwitter_username())) {
            twLink.setVisibility(View.VISIBLE);
            twLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    opentwitter();
                }
            });
            socialLayout.setVisibility(View.VISIBLE);
        }
        if (UtilFunctions.stringIsNotEmpty(attendeeV2.getLinkedin_url())) {
            linkedLink.setVisibility(View.VISIBLE);
            linkedLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The stored URL is lower-cased and passed through createValidURl before
                        // opening; any failure is swallowed.
                        Intent browserIntent = new Intent(
                                Intent.ACTION_VIEW, Uri.parse(
                                UtilFunctions.createValidURl(attendeeV2.getLinkedin_url().toLowerCase())));
                        startActivity(browserIntent);
                    } catch (Exception e) {
                    }
                }
            });
            socialLayout.setVisibility(View.VISIBLE);
        }
    }


    public void setCommonLayouts() {
        boolean isLoggedIn = this.isLoggedIn;

    }

    public void opentwitter() {
        try {
            // Opens the Twitter account through TwitterUtil; any exception is swallowed.
            TwitterUtil.openAccount(this.attendeeV2.getTwitter_username(), this);
        } catch (Exception e) {
        }
    }

    public void openfb() {
        try {
            // Same handling as the LinkedIn link: lower-cased, passed through createValidURl,
            // opened in a view intent, failures swallowed.
            Intent browserIntent2 = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(
                            UtilFunctions.createValidURl(
                                    this.attendeeV2.getFacebook_url().toLowerCase())
                    ));
            startActivity(browserIntent2);
        } catch (Exception e) {
        }
    }

    // display the list of events this user has in common with the viewer

    private void loadCommonEvents() {

        // Reads the common events from profile and draws up to four event images with their names.
        ArrayList<EventApiV2> commonEvents = profile.getCommonEventsList();
        if ((commonEvents != null) && (commonEvents.size() > 0)) {
            this.EventsGallery.setVisibility(View.VISIBLE);
            this.eventsLabel.setVisibility(View.VISIBLE);
            this.eventSep.setVisibility(View.VISIBLE);
            this.eventsNamesGallery.setVisibility(View.VISIBLE);

            // Each thumbnail is a fixed square with a right margin; the same padding is also the
            // corner radius of the rounded image.
            int wh = res.getDimensionPixelSize(R.dimen.common_user_image);
            int padding = res.getDimensionPixelSize(R.dimen.padding_6);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    wh, wh);
            params.setMargins(0, 0, padding, 0);
            params.gravity = Gravity.LEFT;
            DisplayImageOptions square_options = new DisplayImageOptions.Builder()
                    .displayer(new RoundedBitmapDisplayer(padding))
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .showImageOnLoading(R.drawable.event_rounded_border)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();

            // show up to 4 common events
            int size = commonEvents.size();
            if (size > 4) {
                size = 4;
            }
            // Names are joined with comma and space, with none after the last, e.g. three events
            // give "A, B, C".
            for (int i = 0; i < size; i++) {
                ImageView eventImage = new ImageView(this);

                eventImage.setLayoutParams(params);
                eventImage.setScaleType(ImageView.ScaleType.MATRIX);
                imageDownloader
                        .displayImage(
                                commonEvents.get(i).getAvatar().getLarge(),
                                eventImage, square_options);
                this.EventsGallery.addView(eventImage);
                if (i == (size - 1)) {
                    eventsNamesGallery.append(commonEvents.get(i).getName());
                } else {
                    eventsNamesGallery.append(commonEvents.get(i).getName()
                            + ", ");
                }
            }

        }

    }


    /**
     * Draws tags as wrapped rows of chips. The plain tags list is checked first, then the network
     * tags; with neither, a text message is shown. The container is cleared first, so calling it
     * again replaces the chips instead of adding more.
     */
    private void addTags() {
        View infoLayout = findViewById(R.id.info_fragment_container);
        infoLayout.setVisibility(View.VISIBLE);
        tagsLayout.removeAllViews();
        // Available row width: the screen width less the width_50 dimension.
        int maxWidth = getWindowManager().getDefaultDisplay().getWidth() - res.getDimensionPixelSize(R.dimen.width_50);
        LinearLayout newRow = new LinearLayout(this);
        LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params0.bottomMargin = res.getDimensionPixelSize(R.dimen.padding_6);
        newRow.setLayoutParams(params0);
        newRow.setOrientation(LinearLayout.HORIZONTAL);
        // Running width of the current row: each chip adds its measured width plus its right
        // margin.
        int nextRowWidth = 0;
        if (tags != null && tags.size() > 0) {
            for (RealmString item : tags) {
                if (!item.equals("")) {
                    TextView tagTextView = (TextView) LayoutInflater.from(this).inflate(R.layout.tag_textview, null);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.rightMargin = res.getDimensionPixelSize(R.dimen.padding_6);
                    tagTextView.setLayoutParams(params);
                    tagTextView.setText(item.getValue());
                    // measure(0, 0) measures the chip with unspecified size, giving its natural
                    // width before it is attached.
                    tagTextView.measure(0, 0);
                    nextRowWidth = nextRowWidth + tagTextView.getMeasuredWidth() + res.getDimensionPixelSize(R.dimen.padding_6);
                    // When a chip would reach or pass the limit, the current row is committed and
                    // the chip starts a new one. Example with a limit of 600, a 12 px margin and
                    // chips 250, 250 and 200 wide: 262, 524, then 736 wraps and the new row starts
                    // at 200. If the first chip alone is too wide, an empty row is committed
                    // first.
                    if (nextRowWidth >= maxWidth) {
                        tagsLayout.addView(newRow);
                        newRow = new LinearLayout(this);
                        newRow.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                        newRow.setOrientation(LinearLayout.HORIZONTAL);
                        // This replaces the params set just above, so each new row gets the bottom
                        // margin from params0.
                        newRow.setLayoutParams(params0);
                        newRow.addView(tagTextView);
                        nextRowWidth = tagTextView.getMeasuredWidth();
                    } else {
                        newRow.addView(tagTextView);
                    }
                }
            }
            // The last row is added after the loop, since it is committed only on overflow.
            tagsLayout.addView(newRow);
        } else if ((attendeeNetworkTags != null && attendeeNetworkTags.size() > 0)) {
            // Same wrapping as above, using each network tag's name as the label.
            for (AttendeeTag item : attendeeNetworkTags) {
                if (!item.equals("")) {
                    TextView tagTextView = (TextView) LayoutInflater.from(this).inflate(R.layout.tag_textview, null);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.rightMargin = res.getDimensionPixelSize(R.dimen.padding_6);
                    tagTextView.setLayoutParams(params);
                    tagTextView.setText(item.getName());
                    tagTextView.measure(0, 0);
                    nextRowWidth = nextRowWidth + tagTextView.getMeasuredWidth() + res.getDimensionPixelSize(R.dimen.padding_6);
                    if (nextRowWidth >= maxWidth) {
                        tagsLayout.addView(newRow);
                        newRow = new LinearLayout(this);
                        newRow.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                        newRow.setOrientation(LinearLayout.HORIZONTAL);
                        newRow.setLayoutParams(params0);
                        newRow.addView(tagTextView);
                        nextRowWidth = tagTextView.getMeasuredWidth();
                    } else {
                        newRow.addView(tagTextView);
                    }
                }
            }
            tagsLayout.addView(newRow);
        } else {
            // The empty view is inflated only for its text view, which is detached from its
            // inflated parent first because a view can have only one parent when it is added to
            // tagsLayout.
            View emptyView = LayoutInflater.from(this).inflate(R.layout.empty_view, null);
            TextView emptyViewText = (TextView) emptyView.findViewById(R.id.Text);
            TextView icon = (TextView) emptyView.findViewById(R.id.icon);
            icon.setVisibility(View.GONE);
            emptyViewText.setText(getString(R.string.empty_networking_tags));
            ViewGroup parent = (ViewGroup) emptyViewText.getParent();
            if (parent != null) {
                parent.removeView(emptyViewText);
            }
            tagsLayout.addView(emptyViewText);
        }
    }

    // display the list of common friends between two users.

    private void loadCommonLayout() {
        // Draws up to six common-friend avatars in a row, each a fixed square with a default
        // picture behind it until the rounded image loads.
        int wh = res.getDimensionPixelSize(R.dimen.common_user_image);
        int padding = res.getDimensionPixelSize(R.dimen.padding_6);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wh,
                wh);
        params.setMargins(0, 0, padding, 0);
        params.gravity = Gravity.CENTER;
        ArrayList<User> commonFriends = profile.getCommonFriendsList();
        if ((commonFriends != null) && (commonFriends.size() > 0)) {
            this.followGallery.setVisibility(View.VISIBLE);
            this.followLabel.setVisibility(View.VISIBLE);
            this.followSep.setVisibility(View.VISIBLE);
            int size = commonFriends.size();
            if (size > 6) {
                size = 6;
            }
            for (int i = 0; i < size; i++) {
                ImageView userImage = new ImageView(this);
                userImage.setLayoutParams(params);
                userImage.setScaleType(ImageView.ScaleType.MATRIX);
                userImage.setBackgroundResource(R.drawable.default_profile);
                imageDownloader.displayImage(commonFriends.get(i).getImageUrl(),
                        userImage, circleOptions);
                this.followGallery.addView(userImage);
            }
        }
    }

    /**
     * Clickability is set here; UtilFunctions applies the enabled or disabled look.
     */
    private void enableView(View view) {
        view.setClickable(true);
        UtilFunctions.enableView(view);
    }

    private void disableView(View view) {
        view.setClickable(false);
        UtilFunctions.disableView(view);
    }

    /**
     * Looks up the attendee by its id. When caching is on, a cached copy is rendered at once, and
     * the network result renders again, so setData can run twice.
     */
    private void getAttendeeById(final String attendeeId) {
        final GetAttendeesServiceV2 getAttendees = new GetAttendeesServiceV2(this, eventId, attendeeId);
        if (UserSession.isCacheEnabled(this)) {
            // Caching is turned on before the request so the network result is stored for the next
            // visit.
            getAttendees.setAddToCache(true);
            attendeeV2 = getAttendees.getCachedResult();
            if (attendeeV2 != null) {
                user = new User(attendeeV2.getUser_id(), attendeeV2.getFull_name(), attendeeV2.getUsername(), attendeeV2.getLogoUrl());
                setData(attendeeId);
            }
        }
        getAttendees.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean taskSuccessful) {
                // The page loader is hidden on both success and failure.
                if (loader != null) {
                    loader.setVisibility(View.GONE);
                }
                if (taskSuccessful) {
                    attendeeV2 = getAttendees.getAttendeeResult();
                    if (attendeeV2 != null) {
                        user = new User(attendeeV2.getUser_id(), attendeeV2.getFull_name(), attendeeV2.getUsername(), attendeeV2.getLogoUrl());
                        setData(attendeeId);
                    }
                }
                // For the owner the bookmark spinner is removed here because setData skips
                // checkBookmarks; for a visitor checkBookmarks removes it when it finishes.
                if ((bookmarkIcon != null) && (isLoggedIn)) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        if (isNetworkAvailable()) {
            getAttendees.execute();
        } else {
            // Offline with no cached copy, the screen keeps its empty layout.
            noInternetMessage();
            if (bookmarkIcon != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same cache-then-network flow as getAttendeeById, keyed by user id or username. It also
     * copies the attendee id from the result into the field, so bookmarking and the analytics can
     * use it.
     */
    private void getAttendeeByUserId(final String userId) {
        final GetAttendeesByUserIdServiceV2 getAttendees = new GetAttendeesByUserIdServiceV2(this, userId, eventId);
        if (UserSession.isCacheEnabled(this)) {
            getAttendees.setAddToCache(true);
            attendeeV2 = getAttendees.getCachedResult();
            if (attendeeV2 != null) {
                user = new User(attendeeV2.getUser_id(), attendeeV2.getFull_name(), attendeeV2.getUsername(), attendeeV2.getLogoUrl());
                attendeeId = attendeeV2.getAttendee_id();
                setData(attendeeId);
            }
        }
        getAttendees.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean taskSuccessful) {
                if (loader != null) {
                    loader.setVisibility(View.GONE);
                }
                if (taskSuccessful) {
                    attendeeV2 = getAttendees.getAttendeeResult();
                    if (attendeeV2 != null) {
                        user = new User(attendeeV2.getUser_id(), attendeeV2.getFull_name(), attendeeV2.getUsername(), attendeeV2.getLogoUrl());
                        attendeeId = attendeeV2.getAttendee_id();
                        setData(attendeeId);
                    }
                } else if (getAttendees.getResponseCode() == 404) {
                    socialLayout.setVisibility(View.GONE);
                    if (!hideNetworkingFeature()) {
                        findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                    }
                    emptyIcon.setText(getResources().getString(R.string.ic_attendees));
                    emptyText.setText(getResources().getString(R.string.no_attendee));
                    quickIntro.setVisibility(View.GONE);
                }
                if ((bookmarkIcon != null) && (isLoggedIn)) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        if (isNetworkAvailable()) {
            getAttendees.execute();
        } else {
            noInternetMessage();
            if (bookmarkIcon != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Render step shared by both lookups; user and attendeeV2 must already be set. The parameter
     * hides the field of the same name, and both callers pass the field's current value.
     */
    void setData(String attendeeId) {
        getSupportActionBar().setTitle(user.getDisplayName());
        updateViews();
        if (hideFeedsFeature()) {
            feedList.setVisibility(View.GONE);
        } else {
            feedList.setVisibility(View.VISIBLE);
            // The feed load runs on each call, so a cached render followed by a network render
            // requests the feed twice.
            getFeed();
        }
        if (user != null) setUserBasicContent(user);
        // Login status is worked out again with the same rule as in onCreate.
        if (usingUserName)
            this.isLoggedIn = ((BrilatecApplication) this.getApplication()).isLoggedInUserName(userId);
        else
            this.isLoggedIn = ((BrilatecApplication) this.getApplication()).isLoggedInUser(userId);

        // Owner: hide the action row and the whole bookmark widget. Visitor: hide the edit link,
        // check the bookmark if the attendee id is known, and enable the buttons that initView
        // disabled.
        if (isLoggedIn) {
            actionsLayout.setVisibility(View.GONE);
            if (bookmarkIcon != null) {
                this.bookmarkIcon.setVisibility(View.GONE);
                this.progressBar.setVisibility(View.GONE);
            }
        } else {
            editProfileBtnText.setVisibility(View.GONE);
            if (attendeeId != null) {
                checkBookmarks(attendeeId);
            }
            enableView(messagetn);
            enableView(mentionBtn);
        }
    }

    public void mention(View view) {
        String text = "@" + attendeeV2.getUsername() + " ";
        Intent intent = new Intent(this, FeedActionsActivity.class);
        intent.putExtra(getString(R.string.text), text);
        intent.putExtra(getString(R.string.event_id), eventId);
        intent.putExtra("position", 0);
        startActivity(intent);
    }

    public void scheduleMeeting(View view) {
        // The button can be tapped before the attendee loads; it does nothing until then.
        if (attendeeV2 == null) {
            return;
        }
        // Scheduling is refused with a toast when eventIsEnded is true, which per its rule
        // includes the case where caching is off.
        if (eventIsEnded()) {
            Toast.makeText(this, getString(R.string.meetings_event_ended_message), Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, ScheduleMeetingActivity.class);
            intent.putExtra(getString(R.string.event_id), eventId);
            intent.putExtra(getString(R.string.user), attendeeV2.getUser_id());
            intent.putExtra(getString(R.string.attendee_id), attendeeV2.getAttendee_id());
            startActivity(intent);
        }
    }

    /**
     * Treats the event as ended when caching is disabled, which blocks meeting scheduling. The
     * event counts as not ended when it is not cached yet.
     */
    private boolean eventIsEnded() {
        GetEventsServiceApiV2 eventsServiceApiV2 = new GetEventsServiceApiV2(this, eventId);
        if (UserSession.isCacheEnabled(this)) {
            eventsServiceApiV2.setAddToCache(true);
            EventApiV2 event = eventsServiceApiV2.getCachedResult();
            // Ended means the cached event's end date is before now; with no cached event the
            // result is false.
            return event != null && DateUtils.isBeforeNow(event.getEndDate());
        } else {
            return true;
        }
    }

    /**
     * Shows the avatar in the header and the collapsed toolbar and sets both name labels. The same
     * image is loaded a second time as a bitmap to build the blurred cover.
     */
    private void setUserBasicContent(User user) {
        imageDownloader.displayImage(user.getImageUrl(), userImage,
                circleOptions);
        imageDownloader.loadImage(user.getImageUrl(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The cover is the avatar blurred by BlurBuilder and set as a background, so it
                // replaces whatever cover drawable was there.
                UserEventCardActivity.this.userCover.setBackgroundDrawable(
                        new BitmapDrawable(
                                getResources(),
                                BlurBuilder.blur(UserEventCardActivity.this, loadedImage)
                        ));

                // A gray filter is applied on top of the blurred image, making the cover
                // colorless.
                UserEventCardActivity.this.userCover.getBackground()
                        .setColorFilter(UserEventCardActivity.this.convertImageBlackAndWhite());
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
        imageDownloader.displayImage(user.getImageUrl(), toolbarCollapsedUserImage,
                circleOptions);

        toolbarCollapsedTitle.setText(user.getDisplayName());
        this.userNameTxt.setText(user.getDisplayName());
    }

    /**
     * Builds a color matrix that gives each of R, G and B the same value, 0.33 times their sum
     * plus 50, and keeps alpha. A pixel (200,100,0) becomes 0.33 × 300 + 50 = 149 in every
     * channel. White gives about 252 + 50, which the filter clamps to 255.
     */
    private ColorFilter convertImageBlackAndWhite() {
        float brightness = 50;
        ColorMatrix cm = new ColorMatrix(new float[]
                {
                        0.33f, 0.33f, 0.33f, 0, brightness,
                        0.33f, 0.33f, 0.33f, 0, brightness,
                        0.33f, 0.33f, 0.33f, 0, brightness,
                        0, 0, 0, 1, 0

                });
        return new ColorMatrixColorFilter(cm);
    }

}
