/*
 * Shows the details tab for one agenda session inside SessionDetailsTabActivity: name, time,
 * place, description, track badge, sponsor, speakers, a preview of up to five feed posts, a star
 * rating, a bookmark toggle and, during the question window, a questions preview. onCreate reads
 * the event and session ids from the host intent. onCreateView inflates the layout and runs init,
 * which draws any cached session, track and speakers at once and then starts network requests
 * whose callbacks redraw the same views. Callbacks check isAdded before touching views, and
 * setSessionData is the shared point where a loaded session fills the screen and picks the Q&A and
 * rating follow-ups. Guests who try to post, rate or bookmark get a login dialog plus a stored
 * pending action, which onGuestLoggedInDone replays after login before reloading the session and
 * the feed.
 */
package com.brilatec.android.adbookfair.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.adapter.EventFeedPreviewAdapter;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.ConfigurationObject;
import com.brilatec.android.adbookfair.data.AgendaSession;
import com.brilatec.android.adbookfair.data.AgendaTrack;
import com.brilatec.android.adbookfair.data.BookmarkType;
import com.brilatec.android.adbookfair.data.EventApiV2;
import com.brilatec.android.adbookfair.data.FeedPost;
import com.brilatec.android.adbookfair.data.PostTypeV2;
import com.brilatec.android.adbookfair.data.PostableType;
import com.brilatec.android.adbookfair.data.Question;
import com.brilatec.android.adbookfair.data.RatableType;
import com.brilatec.android.adbookfair.data.SpeakerV2;
import com.brilatec.android.adbookfair.data.User;
import com.brilatec.android.adbookfair.fragments.QuestionsPreviewFragment;
import com.brilatec.android.adbookfair.fragments.TrackedFragment;
import com.brilatec.android.adbookfair.retrofitservices.BookmarksService;
import com.brilatec.android.adbookfair.retrofitservices.DeleteBookmarkService;
import com.brilatec.android.adbookfair.retrofitservices.EditSessionRatingService;
import com.brilatec.android.adbookfair.retrofitservices.GetAgendaTrackService;
import com.brilatec.android.adbookfair.retrofitservices.GetEventAgendaSessionService;
import com.brilatec.android.adbookfair.retrofitservices.GetEventsServiceApiV2;
import com.brilatec.android.adbookfair.retrofitservices.GetFeedService;
import com.brilatec.android.adbookfair.retrofitservices.GetSessionQuestions;
import com.brilatec.android.adbookfair.retrofitservices.GetSessionRatingService;
import com.brilatec.android.adbookfair.retrofitservices.GetSessionSpeakersService;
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
import com.brilatec.android.adbookfair.widget.LinearListView;
import com.brilatec.android.adbookfair.widget.LinearListViewListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Although named as an activity, this is a fragment hosted by SessionDetailsTabActivity, whose
 * progress bar, speakers title and tab switching it uses through casts of getActivity(). It also
 * listens for guest logins so that actions a guest tried here can be replayed after signing in.
 */
public class SessionDetailsActivity extends TrackedFragment implements OnGuestLoggedIn{

	/**
	 * Session being shown. It is loaded from cache or network in init and reloaded by
	 * getAgendaSessionDetails, and stays null until one of those succeeds, which is why
	 * bookmarkSession and post return early on null.
	 */
	protected AgendaSession session;
	/**
	 * eventId, eventName, sessionId, eventLogo and trackId are read from the host activity's
	 * intent in onCreate, which runs before onCreateView, so init can use them.
	 */
	String eventId;
    String eventName;
	String sessionId;
    String eventLogo;
	/**
	 * Last speaker list from cache or network; setSpeakersData draws it, onResume reloads it from
	 * cache and getSpeakerById searches it.
	 */
	ArrayList<SpeakerV2> speakers;
	/**
	 * Fetched session feed posts. Clicks in commentsList look up entries here by position, which
	 * works because addComments builds the adapter from the first entries of this same list in the
	 * same order.
	 */
	ArrayList<FeedPost> comments;
    GetEventAgendaSessionService sessionService;
    GetSessionSpeakersService speakersService;
	private AgendaTrack agendaTrack;
	Intent data;
    /**
     * True while a session bookmark add or remove request is pending; the request callbacks clear
     * it again when the fragment is still attached.
     */
    boolean isRunning = false;

	/**
	 * Starts as the intent's track id and is replaced by the first track id of a loaded session;
	 * the track lookup in init reads it once, right after the cached session is applied.
	 */
	String trackId;
    RatingBar ratingBar;
    /**
     * Rating returned by the server, already halved onto the bar's star scale.
     */
    float returnedRatingBar;
	private  EventApiV2 eventBasic;
	private ConfigurationObject configurationObject;

	protected View rootView;
	Button navigateButton;
    TextView trackName,description, time, date,location,dateIcon, timeIcon, locationIcon, speakerLabel;
    TextView bookmarkImageView, bookmarkTxt;
	TextView viewAllComments,name,sponsorByTitle,tv;
	CardView commentsLayout,speakersContainer,writePostLayout;
	LinearLayout speakersLayout;
	Typeface font , newFont;
    ImageLoader imageLoader;
	DisplayImageOptions circleOptions,roundOptions;
	LayoutInflater inflater;
    NestedScrollView scrollview;
    private TextView shadow;
    /**
     * Current maximum line count for the description. It stays 0 for long text until the first tap
     * and holds the real line count for text of four lines or fewer; taps switch it between the
     * full line count and 4.
     */
    private int max;
    /**
     * Request code shared by the post details screens and the post composer. Their result may
     * carry a snackbar message and a post id, and the id triggers a feed reload.
     */
    public static final int POST_RESULT_ACTIVITY = 1;
    /**
     * Request code whose results are passed on to the questions preview fragment.
     */
    public static final int QNA_RESULT_ACTIVITY = 4660;
    // Questions can be asked from one hour before the session start until one hour after its end
    private static final long QUESTION_PERIOD_PRE_SESSION = 3600000L;
    private RelativeLayout descriptionParent;
    private RelativeLayout descriptionContainer;
    private ImageView userImage;
    private LinearLayout sponsorByContainer;
    private ImageView sponsorViewIcon;
	/**
	 * Child fragment set by addQuestionsPreviewFragment; it stays null until that method runs.
	 */
	QuestionsPreviewFragment questionsPreviewFragment;
    LinearListView commentsList;
	CoordinatorLayout sessionInfoCoordinatorlayout;
	/**
	 * Set when a guest's rating change opens the login dialog, so the listener ignores the next
	 * change, which is the reset to zero stars made right after.
	 */
	boolean isFromGuest;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results from post screens: show any message the child screen returned in a snackbar on
		// this fragment's coordinator layout.
		if (requestCode == POST_RESULT_ACTIVITY){
			if (data != null && data.getStringExtra(getString(R.string.snackbarmessage)) != null) {
                Snackbar.make(sessionInfoCoordinatorlayout, data.getStringExtra(getString(R.string.snackbarmessage)), Snackbar.LENGTH_LONG).show();
            }
			// A returned post id means a post was created or changed, so the feed preview is
			// fetched again.
			if (data != null) {
                Bundle b = data.getExtras();
                if (null != b) {
                    if (b.containsKey(getString(R.string.post_id))) {
                        getSessionFeed();
                    }
                }
            }
		}
		else if (requestCode == QNA_RESULT_ACTIVITY) {
			// Q&A results belong to the questions preview child fragment, so they are handed to it
			// unchanged.
			questionsPreviewFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void setMenuVisibility(boolean isVisibleToUser) {
		super.setMenuVisibility(isVisibleToUser);
		
		// The pager calls this when the tab becomes visible or hidden; the feed is refreshed each
		// time the tab becomes visible, but only while the fragment is attached, because
		// getSessionFeed needs an activity.
		if (isVisibleToUser && isAdded()){
			getSessionFeed();			
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.session_details_activity, container, false);
		// Reads the cached event first, so eventBasic is available for the timezone extra when the
		// track badge is tapped.
		getEventsDetailsApiV2(eventId);

        if (getActivity() != null) {
            init(rootView);
        }

		// Guests register for login notifications so onGuestLoggedInDone can replay their pending
		// action; onDestroyView unregisters the fragment.
		if (UserStatus.getInstance(getActivity()).isGuest()) {
			GuestLoginObserver.getInstance().add(this);
		}

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflater kept for building the speaker rows in setSpeakersData.
		inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  
		// Two icon fonts loaded from assets; the icon TextViews below show glyphs from them
		// instead of images.
		font = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");
        newFont = Typeface.createFromAsset(getActivity().getAssets(), "Brilatec-Icons.ttf");

		imageLoader = ImageLoader.getInstance();

        // Radius is half the image size, so square avatars of that size are drawn as full circles;
        // RGB_565 halves memory per pixel compared with ARGB_8888.
        circleOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(
                        getResources().getDimensionPixelSize(
                                R.dimen.attendees_listing_image_size) / 2))
                .cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .cacheOnDisc(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // Options for the sponsor logo, which shows the rounded background drawable while loading.
        roundOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .showImageOnLoading(R.drawable.rounded_background)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        
        // The host activity's intent carries the ids this fragment needs; sessionId and eventId
        // key every service request below.
        eventId = getActivity().getIntent().getStringExtra(getString(R.string.event_id));
		eventName = getActivity().getIntent().getStringExtra(getString(R.string.event_name));
        eventLogo =getActivity().getIntent().getStringExtra("image");
		sessionId = getActivity().getIntent().getStringExtra(getString(R.string.const_session));
		trackId = getActivity().getIntent().getStringExtra("trackid");
		// Active app configuration; its feature flags decide whether the feed and the Q&A preview
		// are shown.
		configurationObject = AppConfiguration.getInstance().getActiveConfiguration();
	}
	
	/**
	 * Binds views and listeners, then starts loading session, track, feed and speakers. Each
	 * loader first draws the cached result when caching is on and then executes a network request
	 * whose callback redraws with fresh data. The order matters: the cached session can replace
	 * trackId before the track lookup reads it, and the rating listener is attached last.
	 */
	private void init(final View view) {

		navigateButton = (Button) view.findViewById(R.id.navigate_btn);
        scrollview = (NestedScrollView) view.findViewById(R.id.scrollview);
		sessionInfoCoordinatorlayout = (CoordinatorLayout) view.findViewById(R.id.sessioncontainer);
		// Tapping the write-post header either opens the composer or, for a guest, the login
		// dialog with a pending OPEN_SCREEN action whose JSON carries this session id and the
		// value "post".
		view.findViewById(R.id.timeline_write_post_header).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (UserStatus.getInstance(getActivity()).isGuest()) {
                    JSONObject obj =new JSONObject();
                    try {
                        obj.put("id",sessionId);
                        obj.put("value","post");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    openGuestDialogActivity(GuestActionsType.OPEN_SCREEN.getValue(),obj.toString() ,getString(R.string.add_post));
				} else {
					post();
				}
			}
		});
		TextView cameraBtn = (TextView) view.findViewById(R.id.timeline_write_attach_image);
		TextView imageBtn = (TextView) view.findViewById(R.id.timeline_write_attach_camera);
		TextView sendBtn = (TextView) view.findViewById(R.id.user_send_iv);
		sendBtn.setTypeface(newFont);
		imageBtn.setTypeface(newFont);
		cameraBtn.setTypeface(newFont);

		bookmarkTxt = (TextView) view.findViewById(R.id.bookmark_txt);
        bookmarkImageView = (TextView) view.findViewById(R.id.bookmark_icon_iv);
		bookmarkImageView.setTypeface(newFont);
        // Guests get the login dialog with a pending BOOK_MARK_SESSION action holding the session
        // id; signed-in users toggle the bookmark at once.
        bookmarkImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if (UserStatus.getInstance(getActivity()).isGuest()) {
                        openGuestDialogActivity(GuestActionsType.BOOK_MARK_SESSION.getValue(), sessionId, getString(R.string.bookmark_session));
                    } else {
                        bookmarkSession();
                    }
            }
        });
        commentsList = (LinearListView) view.findViewById(R.id.session_timeline_layout);
        // Opens the right detail screen for the tapped post: polls and announcements get their own
        // screens, and anything else opens the generic post details. All the data each screen
        // needs is passed as extras, and the result returns to onActivityResult under
        // POST_RESULT_ACTIVITY.
        commentsList.setLinearListViewListener(new LinearListViewListener() {
            @Override
            public void onItemClick(Adapter adapter, View view, int position) {
                Intent activity;
                String postType = comments.get(position).getType();

                if (postType.equals(PostTypeV2.POLL.getValue())) {
                    activity = new Intent(getActivity(), TimelinePollActivity.class);
                } else if (postType.equals(PostTypeV2.ANNOUNCEMENT.getValue())) {
                    activity = new Intent(getActivity(), TimelineAnnouncementDetails.class);
                    activity.putExtra("image",eventLogo);
                } else {
                    activity = new Intent(getActivity(), TimelinePostDetails.class);
                }

                activity.putExtra(getString(R.string.event_id), eventId);
                activity.putExtra(getActivity().getString(R.string.user_name), comments.get(position).getAuthor().getName());
                activity.putExtra("user_image", comments.get(position).getAuthor().getAvatar().getLarge());
                activity.putExtra("post_type", comments.get(position).getType());
                activity.putExtra("post_time", comments.get(position).getCreated_at());
                activity.putExtra("title",comments.get(position).getAuthor().getTitle());
                activity.putExtra("company",comments.get(position).getAuthor().getCompany());
                activity.putExtra("comments_count", comments.get(position).getTotal_comments());
                activity.putExtra("reaction-list", comments.get(position).getReactions());
                activity.putExtra("post_txt", comments.get(position).getBody());
                activity.putExtra("poll_ques", comments.get(position).getQuestion());
                activity.putExtra("poll_hits", comments.get(position).getHitsCount());
                activity.putExtra("poll_options", comments.get(position).getOptions());
                activity.putExtra(getString(R.string.post_id), comments.get(position).getId());

                startActivityForResult(activity, POST_RESULT_ACTIVITY);
            }
        });
		trackName = (TextView) view.findViewById(R.id.track_name);
		speakersContainer = (CardView) view.findViewById(R.id.session_speaker_container);
		speakersLayout = (LinearLayout) view.findViewById(R.id.speakers_layout);
		commentsLayout = (CardView) view.findViewById(R.id.session_timeline_layout_container);
        writePostLayout = (CardView) view.findViewById(R.id.timeline_write_container);
		viewAllComments = (TextView) view.findViewById(R.id.view_all_comments);
		speakerLabel = (TextView) view.findViewById(R.id.speaker_label);
		name = (TextView) view.findViewById(R.id.session_name);
		descriptionParent = (RelativeLayout) view.findViewById(R.id.session_description_parent);
        descriptionContainer = (RelativeLayout) view.findViewById(R.id.session_description_container);
        sponsorByContainer = (LinearLayout) view.findViewById(R.id.sponsor_by_container);

		shadow = (TextView) view.findViewById(R.id.shadow);
		description = (TextView) view.findViewById(R.id.session_description);
		time = (TextView) view.findViewById(R.id.session_time);
		date = (TextView) view.findViewById(R.id.session_date);
		location = (TextView) view.findViewById(R.id.session_location);
        dateIcon = (TextView) view.findViewById(R.id.icon_date);
        locationIcon = (TextView) view.findViewById(R.id.icon_loc);
        timeIcon = (TextView) view.findViewById(R.id.icon_time);
        sponsorByTitle = (TextView) view.findViewById(R.id.sponsor_by_text_view);
		ratingBar = (RatingBar) view.findViewById(R.id.session_rating_bar);
        userImage =(ImageView) view.findViewById(com.brilatec.android.adbookfair.R.id.user_image_iv);
        sponsorViewIcon = (ImageView) view.findViewById(R.id.sponsor_by_image_view);

        timeIcon.setTypeface(newFont);
        locationIcon.setTypeface(newFont);
        dateIcon.setTypeface(newFont);

        // Avatar of the logged-in user shown next to the write-post box.
        User user = ((BrilatecApplication)getActivity().getApplication()).getLoggedInUser();
		imageLoader.displayImage(user.getImageUrl(),userImage, circleOptions);
		
		// Toggles the description between collapsed and expanded. For example, a 10-line
		// description starts with max 0 and shows 4 lines; the first tap sets max to 10 and hides
		// the fade shadow, and the next tap finds 10 greater than 4, clamps back to 4 lines and
		// shows the shadow again. Text of 3 lines has max 3, so a tap keeps it at 3.
		descriptionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (max <= 4) {
                    max = description.getLineCount();
                    description.setMaxLines(max);
                    shadow.setVisibility(View.GONE);
                } else {
                    max = 4;
                    description.setMaxLines(max);
                    description.setEnabled(false);
                    shadow.setVisibility(View.VISIBLE);
                }
            }
        });
		
		// Opens the agenda filtered to this track, passing the event timezone only when the cached
		// event was found. agendaTrack is set only once the track has loaded.
		trackName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AgendaActivity.class);
				intent.putExtra(getString(R.string.event_id), eventId);
                if(eventBasic!=null)
                intent.putExtra("timezone",eventBasic.getTimezone());
				intent.putExtra(getString(R.string.track_id), agendaTrack.getId());
				startActivity(intent);			
			}
		});
		// Switches the host's pager to its feed tab to show every post, not just the preview.
		viewAllComments.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((SessionDetailsTabActivity) getActivity()).changeCurrentItem(SessionDetailsTabActivity.FEED, 1);
			}
		});

		// The progress bar stays visible until the session, speakers or feed callbacks hide it.
		if (isAdded() && ((SessionDetailsTabActivity) getActivity()).getProgressBar() != null){
			((SessionDetailsTabActivity) getActivity()).getProgressBar().setVisibility(View.VISIBLE);
		}
		// Cached session first, so the screen fills at once when offline or while the request
		// runs; its first track id becomes the track to look up.
		sessionService = new GetEventAgendaSessionService(getActivity(), sessionId, eventId);
		if (UserSession.isCacheEnabled(getActivity())) {
			sessionService.setAddToCache(true);
			session = sessionService.getCachedResult();
			if (session != null) {
				if (session.getTrackIds()!= null && session.getTrackIds().size() > 0) {
					trackId =  session.getTrackIds().get(0).getValue();
				}
				setSessionData();
			}
		}
		// When the network request succeeds, the fresh session replaces the cached one and the
		// screen is redrawn; on failure the cached data stays on screen.
		sessionService.setTaskCallbackListener(new TaskCallBack() {
			
			@Override
			public void TaskCallBack(boolean result) {
				if (isAdded()) {
                    if (((SessionDetailsTabActivity) getActivity()).getProgressBar() != null){
                        ((SessionDetailsTabActivity) getActivity()).getProgressBar().setVisibility(View.GONE);
                    }

                    if (result) {
                        session = sessionService.getSessionResult();

                        if (session != null) {
                            if (session.getTrackIds() != null && session.getTrackIds().size() > 0) {
                                trackId = session.getTrackIds().get(0).getValue();
                            }
                            setSessionData();
                        }
                    }
                }
			}
		});
		if (isNetworkAvailable()) {
			sessionService.execute();
		} else {
			noInternetMessage();
		}
		
		// Track lookup runs only when a track id is known from the intent or the cached session. A
		// track id that arrives later through the network callback does not start a new lookup.
		if (UtilFunctions.stringIsNotEmpty(trackId)) {
			
			final GetAgendaTrackService trackService = new GetAgendaTrackService(getActivity(), eventId, trackId);
			
			if (UserSession.isCacheEnabled(getActivity())) {
				trackService.setAddToCache(true);
				if (trackService.getCachedResult() != null) {

					agendaTrack =  trackService.getCachedResult();
					GradientDrawable shape =  new GradientDrawable();
					// The badge background is a rounded shape filled with the track's color code.
					shape.setColor(Color.parseColor(agendaTrack.getColorCode()));
					shape.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.padding_2));
					trackName.setBackgroundDrawable(shape);
					trackName.setText(agendaTrack.getName());
					trackName.setVisibility(View.VISIBLE);				
				}
			}
			
			// A fresh track result redraws the badge with a fixed 60-pixel corner radius in place
			// of the dimension resource used for the cached one.
			trackService.setTaskCallbackListener(new TaskCallBack() {
				
				@Override
				public void TaskCallBack(boolean result) {
					if (isAdded() && result) {

						if (trackService.getTrackResult() != null) {
							agendaTrack =  trackService.getTrackResult();
							GradientDrawable shape =  new GradientDrawable();
							shape.setColor(Color.parseColor(agendaTrack.getColorCode()));
							shape.setCornerRadius(60);
							trackName.setBackgroundDrawable(shape);
							trackName.setText(agendaTrack.getName());
							trackName.setVisibility(View.VISIBLE);
						}
					}
				}
			});
			
			if (isNetworkAvailable()) {
				trackService.execute();
			}				
		}	
		
		// With the feed feature off, both the post preview and the write-post box are hidden and
		// no feed request is made.
		if (!configurationObject.getFeatures().getEnabled().isFeed()) {
			showFeedsLayout(false);
            showWritePostLayout(false);
		} else {
            showWritePostLayout(true);
			getSessionFeed();
		}
		
		// Speakers follow the same cache-then-network pattern; only a non-empty cached list is
		// drawn.
		speakersService = new GetSessionSpeakersService(getActivity(), sessionId, eventId);
		if (UserSession.isCacheEnabled(getActivity())){
			speakersService.setAddToCache(true);
			speakers = speakersService.getCachedResult();
			if (speakers != null && speakers.size() > 0){
				setSpeakersData();
			}
		}
		
		speakersService.setTaskCallbackListener(new TaskCallBack() {
			
			@Override
			public void TaskCallBack(boolean result) {
				if (isAdded()) {
					if (result){
						speakers = speakersService.getSessionSpeakersResult();
						// An empty or missing list from a successful request hides the speaker
						// card and its label.
						if (speakers != null && speakers.size() > 0) {
							setSpeakersData();
						} else {
							speakersContainer.setVisibility(View.GONE);
							speakerLabel.setVisibility(View.GONE);
						}
						
					}
					if (((SessionDetailsTabActivity) getActivity()).getProgressBar() != null){
						((SessionDetailsTabActivity) getActivity()).getProgressBar().setVisibility(View.GONE);
					}

					// Sends a "Session View" analytics event with the session and speaker names.
					// If the session has not loaded yet, session.getId() throws and the empty
					// catch drops the event, as it does with any other error.
					try {
						MixpanelUtil mixpanelUtil = new MixpanelUtil(getActivity());
						JSONObject properties = new JSONObject();
						properties.put("Event ID", eventId);
						properties.put("Session ID", session.getId());
						properties.put("Session Name", session.getName());
						if (speakers != null && speakers.size() > 0) {
							properties.put("Number Of Speakers", speakers.size());
							ArrayList<String> speakersNames = new ArrayList<String>();
							for (int i = 0; i < speakers.size(); i++) {
								speakersNames.add(speakers.get(i).getName());
							}
							properties.put("Speaker Names", speakersNames);
						}

						mixpanelUtil.trackEvent("Session View", properties);
					} catch (Exception e) {
					}
				}
			}
		});
		if (isNetworkAvailable()){
			speakersService.execute();
		}


		// Handles three cases. A guest's change is stored as a pending RATE_SESSION action, opens
		// the login dialog and is reset to zero stars. The reset fires this listener once more,
		// and the isFromGuest flag swallows it. For signed-in users only changes made by the user
		// are sent, so the setRating calls in getSessionRating and onGuestLoggedInDone don't send
		// the value back.
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                if (isFromGuest) {
					isFromGuest = false;
				} else if (UserStatus.getInstance(getActivity()).isGuest()) {
                    JSONObject obj =new JSONObject();
                    try {
                        obj.put("id",sessionId);
                        obj.put("value",rating+"");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
					isFromGuest = true;
                    openGuestDialogActivity(GuestActionsType.RATE_SESSION.getValue(), obj.toString(), getString(R.string.rate_this_session));

                    ratingBar.setRating(0f);
                } else {
					isFromGuest = false;
					Log.i("rating value", "" + rating);
					if (fromUser) {
						// The server works on a scale twice the bar's: 3.5 stars becomes
						// Math.round(7.0) = 7, the reverse of the halving in getSessionRating.
						editSessionRating(Math.round(rating * 2));
					}
				}
			}
		});
	}


	/**
	 * Same session loading as in init, repeated so onGuestLoggedInDone can refresh the screen
	 * after a guest signs in; it does nothing when the fragment is detached.
	 */
	private void getAgendaSessionDetails() {
		if (isAdded()) {
			sessionService = new GetEventAgendaSessionService(getActivity(), sessionId, eventId);
			if (UserSession.isCacheEnabled(getActivity())) {
				sessionService.setAddToCache(true);
				session = sessionService.getCachedResult();
				if (session != null) {
					if (session.getTrackIds() != null && session.getTrackIds().size() > 0) {
						trackId = session.getTrackIds().get(0).getValue();
					}
					setSessionData();
				}
			}
			sessionService.setTaskCallbackListener(new TaskCallBack() {

				@Override
				public void TaskCallBack(boolean result) {
					if (isAdded()) {
						if (((SessionDetailsTabActivity) getActivity()).getProgressBar() != null) {
							((SessionDetailsTabActivity) getActivity()).getProgressBar().setVisibility(View.GONE);
						}

						if (result) {
							session = sessionService.getSessionResult();

							if (session != null) {
								if (session.getTrackIds() != null && session.getTrackIds().size() > 0) {
									trackId = session.getTrackIds().get(0).getValue();
								}
								setSessionData();
							}
						}
					}
				}
			});
			if (isNetworkAvailable()) {
				sessionService.execute();
			} else {
				noInternetMessage();
			}
		}
	}

    /**
     * Reloads speakers with the same cache-then-network steps and analytics as init. After a guest
     * login it redraws the rows, so star states reflect the bookmark just replayed.
     */
    private void callSpeakers() {
        speakersService = new GetSessionSpeakersService(getActivity(), sessionId, eventId);
        if (UserSession.isCacheEnabled(getActivity())) {
            speakersService.setAddToCache(true);
            speakers = speakersService.getCachedResult();
            if (speakers != null && speakers.size() > 0) {
                setSpeakersData();
            }
        }

        speakersService.setTaskCallbackListener(new TaskCallBack() {

            @Override
            public void TaskCallBack(boolean result) {
                if (isAdded()) {
                    if (result) {
                        speakers = speakersService.getSessionSpeakersResult();
                        if (speakers != null && speakers.size() > 0) {
                            setSpeakersData();
                        } else {
                            speakersContainer.setVisibility(View.GONE);
                            speakerLabel.setVisibility(View.GONE);
                        }

                    }
                    if (((SessionDetailsTabActivity) getActivity()).getProgressBar() != null) {
                        ((SessionDetailsTabActivity) getActivity()).getProgressBar().setVisibility(View.GONE);
                    }

                    try {
                        MixpanelUtil mixpanelUtil = new MixpanelUtil(getActivity());
                        JSONObject properties = new JSONObject();
                        properties.put("Event ID", eventId);
                        properties.put("Session ID", session.getId());
                        properties.put("Session Name", session.getName());
                        if (speakers != null && speakers.size() > 0) {
                            properties.put("Number Of Speakers", speakers.size());
                            ArrayList<String> speakersNames = new ArrayList<String>();
                            for (int i = 0; i < speakers.size(); i++) {
                                speakersNames.add(speakers.get(i).getName());
                            }
                            properties.put("Speaker Names", speakersNames);
                        }

                        mixpanelUtil.trackEvent("Session View", properties);
                    } catch (Exception e) {
                    }
                }
            }
        });
        if (isNetworkAvailable()) {
            speakersService.execute();
        }
    }
	/**
	 * Toggles the session bookmark on the server based on the current session flag and updates the
	 * icon and label when the call succeeds. A tap while a request is pending, or while offline,
	 * returns without a request and clears isRunning.
	 */
	private void bookmarkSession() {

        if (session == null) {
            return;
        }
        if (!isNetworkAvailable() || isRunning) {
            isRunning = false;
            return;
        }
        isRunning = true;
		data =  new Intent();

		// Removing: the remove service is called, and on success the stored flag is cleared and
		// the icon and label go back to the add-to-agenda state.
		if (session.isBookmarked()) {
			
			if (isAdded() && ((SessionDetailsTabActivity) getActivity()).getProgressBar() != null){
				((SessionDetailsTabActivity) getActivity()).getProgressBar().setVisibility(View.VISIBLE);
			}
            DeleteBookmarkService bookmarkService = new DeleteBookmarkService(
                    getActivity(), BookmarkType.SESSION.getValue(), session.getId());
            bookmarkService
                    .setTaskCallbackListener(new TaskCallBack() {

                        @Override
                        public void TaskCallBack(boolean result) {
							if (isAdded()) {
                                isRunning = false;
                                if (((SessionDetailsTabActivity) getActivity()).getProgressBar() != null) {
                                    ((SessionDetailsTabActivity) getActivity()).getProgressBar().setVisibility(View.GONE);
                                }

                                if (result) {
                                    // The flag change is wrapped in a Realm write transaction, as
                                    // Realm requires for changes to the objects it manages.
                                    Realm realm = ((BrilatecApplication) getActivity().getApplicationContext()).getRealmInstance();
                                    realm.beginTransaction();
                                    session.setBookmarked(false);
                                    realm.commitTransaction();
                                    bookmarkImageView.setText(getResources().getString(R.string.ic_bookmark_add));

                                    bookmarkImageView.setTextColor(getResources().getColor(R.color.gray));
                                    bookmarkTxt.setTextColor(getResources().getColor(R.color.dark_gray));
                                    bookmarkTxt.setText(getString(R.string.add_to_my_agenda));
                                }
                            }
                        }
                    });
            bookmarkService.execute();
        } else{
			// Adding: records a bookmark tracking event with session, ids and the screen it came
			// from before calling the service.
			Map<String, String> properties = new HashMap<String,String>();
			properties.put("Session", session.getName());
			properties.put("Session_Id", sessionId);
			properties.put("Event_Id", eventId);
			properties.put("Loc","Session_Details");
			TrackingUtils.trackEvent(getString(R.string.event_session_bookmark),properties);

            // Analytics event plus two counters, one global and one per event (for example
            // "Session Bookmarks 42"), sent only while attached and while the host has a progress
            // bar; any error is swallowed.
            if (isAdded() && ((SessionDetailsTabActivity) getActivity()).getProgressBar() != null) {
                try {
                    MixpanelUtil mixpanelUtil = new MixpanelUtil(getActivity());
                    JSONObject mixpanelProperties = new JSONObject();
                    mixpanelProperties.put("Event ID", eventId);
                    mixpanelProperties.put("Session ID", session.getId());
                    mixpanelProperties.put("Session Name", session.getName());
                    if (speakers != null && speakers.size() > 0) {
                        mixpanelProperties.put("Number Of Speakers", speakers.size());
                        ArrayList<String> speakersNames = new ArrayList<String>();
                        for (int i = 0; i < speakers.size(); i++) {
                            speakersNames.add(speakers.get(i).getName());
                        }
                        mixpanelProperties.put("Speaker Names", speakersNames);
                    }
                    mixpanelProperties.put("Location", "Session Details");

                    mixpanelUtil.trackEvent("Session Bookmark", mixpanelProperties);
                    mixpanelUtil.increment("Session Bookmarks", 1);
                    mixpanelUtil.increment("Session Bookmarks "+eventId, 1);
                } catch (Exception e) {
                }

            }
            if (isAdded() && ((SessionDetailsTabActivity) getActivity()).getProgressBar() != null) {
                ((SessionDetailsTabActivity) getActivity()).getProgressBar().setVisibility(View.VISIBLE);
            }
            BookmarksService bookmarkService = new BookmarksService(
                    getActivity(), BookmarkType.SESSION.getValue(), session.getId());
            bookmarkService
                    .setTaskCallbackListener(new TaskCallBack() {

                        @Override
                        public void TaskCallBack(boolean result) {
                            if (isAdded()) {
                                isRunning = false;
                                if (((SessionDetailsTabActivity) getActivity()).getProgressBar() != null) {
                                    ((SessionDetailsTabActivity) getActivity()).getProgressBar().setVisibility(View.GONE);
                                }

                                // On success the stored flag is set and the icon and label switch
                                // to the added-to-agenda state.
                                if (result) {
                                    Realm realm = ((BrilatecApplication) getActivity().getApplicationContext()).getRealmInstance();
                                    realm.beginTransaction();
                                    session.setBookmarked(true);
                                    realm.commitTransaction();
                                    bookmarkImageView.setText(getResources().getString(R.string.ic_bookmark_success));
                                    bookmarkImageView.setTextColor(getResources().getColor(R.color.brilatec_color));
                                    bookmarkTxt.setText(getString(R.string.added_to_agenda));

                                    bookmarkTxt.setTextColor(getResources().getColor(R.color.brilatec_color));
                                }
                            }
                        }
                    });
            bookmarkService.execute();
        }
	}
	/**
	 * Loads the questions asked for the session after its Q&A window has closed. The preview
	 * fragment is added below the speakers only when the request succeeds and returns at least one
	 * question.
	 */
	private void getSessionQuestions() {
		final GetSessionQuestions getSessionQuestionsService = new GetSessionQuestions(getActivity(), sessionId, "");
		getSessionQuestionsService.execute();
		getSessionQuestionsService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean result) {
                if (isAdded()) {
                    if (result && !getSessionQuestionsService.getQuestions().isEmpty()) {
                        addQuestionsPreviewFragment(R.id.questions_fragment_container_below_speakers, getSessionQuestionsService.getQuestions());
                    }
                }
            }
        });
	}

    private void showWritePostLayout(boolean show){
        if (show)
            writePostLayout.setVisibility(View.VISIBLE);
        else
            writePostLayout.setVisibility(View.GONE);
    }

	/**
	 * Rebuilds all speaker rows from the speakers list; removing the old rows first lets this run
	 * again from the callbacks and onResume without duplicates. The label uses the host's custom
	 * speakers title when it is not empty, otherwise the singular or plural string by list size.
	 */
	void setSpeakersData() {
		speakersLayout.removeAllViews();
        String speakersTitle = ((SessionDetailsTabActivity)getActivity()).getSpeakersTitle();
        if (speakersTitle.equalsIgnoreCase(""))
        {
            if(speakers.size() == 1)
                speakerLabel.setText(getString(R.string.speaker));
            else
                speakerLabel.setText(getString(R.string.speakers));
        }else
        {
            speakerLabel.setText(speakersTitle);
        }


		speakersContainer.setVisibility(View.VISIBLE);
		int size = speakers.size();

		for (int i = 0; i < size; i++) {
			boolean [] isBookmarked = {false};
			final SpeakerV2 speaker = speakers.get(i);

			View view = inflater.inflate(R.layout.speakers_viewflow_layout, null);
			final ImageView image = (ImageView) view.findViewById(R.id.user_image_iv);
			imageLoader.displayImage(speaker.getLogoUrl(), image, circleOptions);

			TextView userName = (TextView) view.findViewById(R.id.user_name);
			final TextView favoriteBtn = (TextView) view.findViewById(R.id.speaker_bookmark_iv);
			favoriteBtn.setTypeface(newFont);

            // The star shows the speaker's current bookmark state: a filled star in the favorite
            // color, or an outlined gray star.
            if (speaker.isBookmarked()) {
                favoriteBtn.setTextColor(getActivity().getResources().getColor(R.color.favorite));
                favoriteBtn.setText(getString(R.string.ic_full_star));
            } else {
                favoriteBtn.setTextColor(getActivity().getResources().getColor(R.color.dark_gray));
                favoriteBtn.setText(getString(R.string.ic_stroke_star));
            }

			TextView bio = (TextView) view.findViewById(R.id.user_bio);
			TextView userTitle = (TextView) view.findViewById(R.id.title);
			userName.setText(speaker.getName());
			bio.setText(speaker.getCompany());
			userTitle.setText(speaker.getTitle());

			// Tapping a row opens that speaker's details, identified by event id and speaker id.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(),
							SpeakerDetailsActivity.class);
					i.putExtra(getString(R.string.event_id), eventId);
					i.putExtra("speaker", speaker.getId());
					startActivity(i);
				}
			});

			// Star tap: a guest gets the login dialog with a BOOK_MARK_SPEAKER action whose JSON
			// holds this session id and the speaker id. Signed-in users add or remove the speaker
			// bookmark according to the speaker's current flag.
			favoriteBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
                    if (UserStatus.getInstance(getActivity()).isGuest()) {
                        JSONObject obj =new JSONObject();
                        try {
                            obj.put("id",sessionId);
                            obj.put("value", speaker.getId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        openGuestDialogActivity(GuestActionsType.BOOK_MARK_SPEAKER.getValue(), obj.toString(), getString(R.string.bookmark_speaker));
                    } else if (!speaker.isBookmarked()) {
						try {
							Map<String, String> properties = new HashMap<String, String>();
							properties.put("Type", "Speaker");
							properties.put("Event ID", eventId);
							properties.put("Name", speaker.getName());
							properties.put("Id", speaker.getId());


							TrackingUtils.trackEvent(getResources().getString(R.string.favorite_track), properties);
						} catch (Exception e) {
						}

                        // On a successful add the star turns filled and bookmarkSpeaker records
                        // the new state in memory and in Realm, so the next tap takes the remove
                        // branch.
                        final BookmarksService bookmarksService = new BookmarksService(getActivity(),
                                BookmarkType.SPEAKERPROFILE.getValue(), speaker.getId());
                        bookmarksService.setTaskCallbackListener(new TaskCallBack() {
                            @Override
                            public void TaskCallBack(boolean result) {
                                if (isAdded() && result) {
                                    favoriteBtn.setTextColor(getActivity().getResources().getColor(R.color.favorite));
                                    favoriteBtn.setText(getString(R.string.ic_full_star));
                                    bookmarkSpeaker(speaker, true);
                                }
                            }
                        });

                        if (isNetworkAvailable()) {
                            bookmarksService.execute();
                        } else {
                            noInternetMessage();
                        }
                    } else {

                        // Removing mirrors adding: on success the star turns outlined and the
                        // stored flag is cleared.
                        DeleteBookmarkService deleteBookmarksService = new DeleteBookmarkService(getActivity(),
                                BookmarkType.SPEAKERPROFILE.getValue(), speaker.getId());

                        deleteBookmarksService.setTaskCallbackListener(new TaskCallBack() {
                            @Override
                            public void TaskCallBack(boolean result) {
                                if (isAdded() && result) {
                                    favoriteBtn.setTextColor(getActivity().getResources().getColor(R.color.dark_gray));
                                    favoriteBtn.setText(getString(R.string.ic_stroke_star));
                                    bookmarkSpeaker(speaker, false);
                                }
                            }
                        });

                        if (isNetworkAvailable()) {
                            deleteBookmarksService.execute();
                        } else {
                            noInternetMessage();
                        }
                    }
				}
			});
			speakersLayout.addView(view);
		}
	}
	
	/**
	 * Fetches the session's feed posts and shows up to five in the preview card. With a missing
	 * configuration the fetch still runs; only an explicit feed-disabled flag stops it.
	 */
	protected void getSessionFeed(){
		if (configurationObject != null && !configurationObject.getFeatures().getEnabled().isFeed()) {
			return;
		}
		// Only plain posts and polls are requested for the preview.
		ArrayList<String> feedTypes = new ArrayList<String>();
		feedTypes.add(PostTypeV2.POST.getValue());
		feedTypes.add(PostTypeV2.POLL.getValue());
		
		final GetFeedService commentsService = new GetFeedService(getActivity(),
				PostableType.SESSION.getValue(), sessionId, feedTypes, "", "");
		
		commentsService.setTaskCallbackListener(new TaskCallBack() {
			
			@Override
			public void TaskCallBack(boolean result) {
				if (isAdded()) {
					if (result) {
						comments = commentsService.getPosts();
						// An empty result hides the preview card; a failed request leaves the card
						// as it was.
						if (comments != null && comments.size() > 0) {
							addComments(comments);
							// Tapping the card opens the feed tab, the same as the view-all link.
							commentsLayout.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									openAllComments(v);
								}
							});
						} else {
							showFeedsLayout(false);
						}
					}
					if (isAdded() && ((SessionDetailsTabActivity) getActivity()).getProgressBar() != null){
						((SessionDetailsTabActivity) getActivity()).getProgressBar().setVisibility(View.GONE);
					}
				}
			}
		});
		if (isNetworkAvailable()) {
			commentsService.execute();
		}		
	}
	
	/**
	 * Shows or hides the feed preview card.
	 */
	private void showFeedsLayout(boolean show) {
		if (show)
			commentsLayout.setVisibility(View.VISIBLE);
		else
			commentsLayout.setVisibility(View.GONE);
	}

	/**
	 * Fills every session view from session, which must be non-null here, and starts the follow-up
	 * requests. Q&A choice for a session from 10:00 to 11:00: at 08:30 nothing is added; from
	 * 09:00 until 12:00 an empty preview is placed above the speakers; after 12:00 the existing
	 * questions are fetched and, if any, shown below the speakers.
	 */
	private void setSessionData() {
		if (isSessionInQNA_Time() && isQNAFeatureEnabled() && !isSessionQNATimeEnded()) {
			addQuestionsPreviewFragment(R.id.questions_fragment_container_above_speakers, null);
		} else if (isSessionQNATimeEnded() && isQNAFeatureEnabled()) {
			getSessionQuestions();
		}
		
		// The navigate button appears only when the session has a map link and opens that link in
		// the venue web view.
		if (UtilFunctions.stringIsNotEmpty(session.getTMap())) {
			navigateButton.setVisibility(View.VISIBLE);
			navigateButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					openMap(session.getTMap());
				}
			});
			
		}

        // Bookmark icon and label match the stored flag, using the same states as the callbacks in
        // bookmarkSession.
        if (session.isBookmarked()) {
            bookmarkImageView.setText(getResources().getString(R.string.ic_bookmark_success));
            bookmarkImageView.setTextColor(getResources().getColor(R.color.brilatec_color));
            bookmarkTxt.setTextColor(getResources().getColor(R.color.brilatec_color));
            bookmarkTxt.setText(getString(R.string.added_to_agenda));

        } else {
            bookmarkImageView.setText(getResources().getString(R.string.ic_bookmark_add));
            bookmarkImageView.setTextColor(getResources().getColor(R.color.gray));
            bookmarkTxt.setTextColor(getResources().getColor(R.color.dark_gray));
            bookmarkTxt.setText(getString(R.string.add_to_my_agenda));
        }
		name.setText(session.getName());
        if (UtilFunctions.stringIsNotEmpty(session.getDescription())) {
            // Description is rendered as HTML. When it runs past four lines the fade shadow marks
            // it as collapsible; otherwise max holds its line count so taps leave it unchanged.
            // Without a description both description containers are hidden.
            UtilFunctions.setHTMLFormattedString(description,session.getDescription());
            if(description.getLineCount() > 4)
                shadow.setVisibility(View.VISIBLE);
            else{
                max = description.getLineCount();
            }
        } else{
            descriptionParent.setVisibility(View.GONE);
            descriptionContainer.setVisibility(View.GONE);
        }
		time.setText(session.getTimeFormatted());
		date.setText(session.getDateFormatted());
        // An empty location hides both the text and its icon.
        if (!UtilFunctions.stringIsEmpty(session.getLocation()))
            location.setText(session.getLocation());
        else{
            location.setVisibility(View.GONE);
            locationIcon.setVisibility(View.GONE);
        }

        // Extra fields are a JSON string; a "sponsor" object with "text" and "logo" fills and
        // shows the sponsored-by row. A JSON parse error is logged and the row stays hidden.
        if (UtilFunctions.stringIsNotEmpty(session.getExtraFields())) {
            try {
                JSONObject jsonObject = new JSONObject(session.getExtraFields());
                if (jsonObject.has("sponsor")) {
                    JSONObject sponsorObject = jsonObject.optJSONObject("sponsor");
                    sponsorByTitle.setText(sponsorObject.optString("text"));
                    imageLoader.displayImage(sponsorObject.optString("logo"),sponsorViewIcon, roundOptions);

                    sponsorByContainer.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Guests have no rating of their own, so the saved rating is requested only for signed-in
        // users.
        if (!UserStatus.getInstance(getActivity()).isGuest()) {
            getSessionRating();
        }
	}
	
	/**
	 * Opens the venue web view with the map link passed under the "id" extra.
	 */
	private void openMap(String link) {
		Intent intent = new Intent(getActivity(), VenueWebViewActivity.class);
		intent.putExtra("id", link);
		startActivity(intent);
	}
	
	/**
	 * Shows at most five posts: with 12 fetched posts, size is clamped to 5 and the adapter gets a
	 * copy of entries 0 to 4. With none, the card visibility is left to the caller.
	 */
	private void addComments(ArrayList<FeedPost> comments) {
		
		int size = comments.size();
		if (size > 5) {
			size = 5;
		}
		
		if (size > 0) {
			showFeedsLayout(true);
            EventFeedPreviewAdapter adapter = new EventFeedPreviewAdapter(getActivity(), new ArrayList<>(comments.subList(0, size)), eventId, eventName, eventLogo);
            commentsList.setAdapter(adapter);
		}
	}
	
	/**
	 * Public entry point that switches the host to its feed tab, as the card and view-all link do.
	 */
	public void openAllComments(View view) {
		((SessionDetailsTabActivity) getActivity()).changeCurrentItem(SessionDetailsTabActivity.FEED, 1);
	}
	
	/**
	 * Reads the user's saved rating and puts it on the bar at half the server value: a result of
	 * "7" shows as 3.5 stars. setRating fires the rating listener with fromUser false, so the
	 * value is not sent back.
	 */
	private void getSessionRating() {
		final GetSessionRatingService getSessionRatingService = new GetSessionRatingService(getActivity(), RatableType.AGENDASESSION.getValue(), sessionId);
		getSessionRatingService.setTaskCallbackListener(new TaskCallBack() {

            @Override
            public void TaskCallBack(boolean result) {
                if (isAdded() && result) {
                    returnedRatingBar = Float.parseFloat(getSessionRatingService.getResult()) / 2;
                    ratingBar.setRating(returnedRatingBar);
                }
            }
        });
		if (isNetworkAvailable()) {
			getSessionRatingService.execute();
		}
	}
	
	/**
	 * Sends the rating on the server's doubled scale, then records tracking and analytics events.
	 * The events are recorded even when offline, in which case only the no-internet message is
	 * shown and no request runs.
	 */
	private void editSessionRating(int rating) {
		if (((SessionDetailsTabActivity) getActivity()).getProgressBar() != null){
			((SessionDetailsTabActivity) getActivity()).getProgressBar().setVisibility(View.VISIBLE);
		}
		EditSessionRatingService editSessionRatingService = new EditSessionRatingService(getActivity(), RatableType.AGENDASESSION.getValue(), sessionId, rating);
		
		editSessionRatingService.setTaskCallbackListener(new TaskCallBack() {
			
			@Override
			public void TaskCallBack(boolean result) {
				if (isAdded() && ((SessionDetailsTabActivity) getActivity()).getProgressBar() != null){
					((SessionDetailsTabActivity) getActivity()).getProgressBar().setVisibility(View.GONE);
				}
			}
		});
		if (isNetworkAvailable()) {
			editSessionRatingService.execute();
		} else {
			noInternetMessage();
		}

		Map<String, String> properties = new HashMap<String,String>();
		properties.put("Id",sessionId);
		properties.put("Value",String.valueOf(rating));
		// Name falls back to an empty string while the session is not loaded, so this tracking
		// event is always recorded.
		properties.put("Name",session != null ? session.getName() : "");
		TrackingUtils.trackEvent(getString(R.string.session_rating), properties);

		// Analytics event for the rating; when the session is still null, session.getId() throws
		// and the empty catch drops the event.
		try {
            MixpanelUtil mixpanelUtil = new MixpanelUtil(getActivity());
            JSONObject properties2 = new JSONObject();
            properties2.put("Event ID", eventId);
            properties2.put("Session ID", session.getId());
            properties2.put("Session Name", session.getName());
            properties2.put("Rating Value", rating);

            mixpanelUtil.trackEvent("Session Rate", properties2);
        } catch (Exception e) {
        }

	}
	
	
	/**
	 * Opens the post composer tied to this session; the result comes back under
	 * POST_RESULT_ACTIVITY so a new post can trigger a feed reload. Does nothing until the session
	 * is loaded, because the composer needs its name.
	 */
	public void post() {
		if (session == null) {
			return;
		}
		Intent intent = new Intent(getActivity(), FeedActionsActivity.class);
		intent.putExtra(getString(R.string.event_id), eventId);
		intent.putExtra(getString(R.string.const_session), sessionId);
		intent.putExtra(getString(R.string.session_name), session.getName());
		intent.putExtra("position", 0);
		intent.putExtra("from_session", true);
		startActivityForResult(intent, POST_RESULT_ACTIVITY);

		try {
			Map<String, String> properties = new HashMap<String,String>();
			properties.put("Session",session.getName());
			properties.put("Session_Id",sessionId);
			properties.put("Event_Id",eventId);
			TrackingUtils.trackEvent(getString(R.string.event_session_comment), properties);
		} catch (Exception e) {}

	}

	/**
	 * Only reads the cached event into eventBasic when caching is on; no network request is made,
	 * so eventBasic can stay null and the track click then omits the timezone.
	 */
	protected void getEventsDetailsApiV2(final String Id) {

		GetEventsServiceApiV2 getEventService = new GetEventsServiceApiV2(getActivity(), Id);
		if (UserSession.isCacheEnabled(getActivity())) {
			getEventService.setAddToCache(true);
			eventBasic = getEventService.getCachedResult();
		}
	}

	/**
	 * Records a speaker bookmark change in both the in-memory speaker and the stored copy matched
	 * by speaker id and event id, inside one Realm write transaction. When no stored copy exists,
	 * only the in-memory speaker changes.
	 */
	private void bookmarkSpeaker(SpeakerV2 speaker, boolean isBookmarked) {
		Realm realm = ((BrilatecApplication)getActivity().getApplicationContext()).getRealmInstance();

		SpeakerV2 realmSpeaker = realm.where(SpeakerV2.class).equalTo("id", speaker.getId()).equalTo("eventId", eventId).findFirst();

		realm.beginTransaction();
		speaker.setBookmarked(isBookmarked);
		if (realmSpeaker != null) {
			realmSpeaker.setBookmarked(isBookmarked);
			realmSpeaker.setEventId(eventId);
			realm.copyToRealmOrUpdate(realmSpeaker);
		}
		realm.commitTransaction();
	}




	/**
	 * True once the time is past one hour before the session start: for a 10:00 start this turns
	 * true after 09:00. Requires session and its start date to be non-null.
	 */
	public boolean isSessionInQNA_Time(){

		Date now = new Date();

		Date sessionStart = new Date(session.getStartDate().getTime()-QUESTION_PERIOD_PRE_SESSION);

		Log.d("sessionTime","start : "+sessionStart);

		return now.after(sessionStart);

	}

	/**
	 * True once the time is past one hour after the session end: for an 11:00 end this turns true
	 * after 12:00.
	 */
	public boolean isSessionQNATimeEnded(){

		Date now = new Date();

		Date sessionEnd = new Date(session.getEndDate().getTime()+QUESTION_PERIOD_PRE_SESSION);

		return now.after(sessionEnd);

	}

	/**
	 * Reads the Q&A feature flag from the active configuration.
	 */
	private boolean isQNAFeatureEnabled(){
		return configurationObject.getFeatures().getEnabled().isQna();
	}

	/**
	 * On return to this screen, speaker rows are redrawn from cache so bookmark changes made on
	 * the speaker details screen show up. speakersService is set in init, which runs before the
	 * first onResume.
	 */
	@Override
	public void onResume() {
		super.onResume();
        speakers = speakersService.getCachedResult();
        if (speakers != null && speakers.size() > 0){
            setSpeakersData();
        }
	}


	/**
	 * Adds the questions preview in the given container, or refreshes it when one already exists.
	 * The tag lookup keeps at most one instance: a new fragment gets ids, session name and any
	 * preloaded questions as arguments, while an existing one is updated through its setters.
	 * Either way the target container is made visible.
	 */
	protected void addQuestionsPreviewFragment(int resId, ArrayList<Question> questions) {
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

		if (getChildFragmentManager().findFragmentByTag(QuestionsPreviewFragment.class.getSimpleName()) == null) {
			if (rootView != null && rootView.findViewById(resId) != null) {
				rootView.findViewById(resId).setVisibility(View.VISIBLE);
			}
			Bundle bundle = new Bundle();
			bundle.putString(getString(R.string.event_id), eventId);
			bundle.putString(getString(R.string.const_session), sessionId);
			bundle.putString(getString(R.string.const_session_name), session.getName());

			if (questions != null) {
				bundle.putSerializable(getString(R.string.const_session_questions), questions);
			}
			questionsPreviewFragment = new QuestionsPreviewFragment();
			questionsPreviewFragment.setArguments(bundle);

			transaction.add(resId, questionsPreviewFragment, QuestionsPreviewFragment.class.getSimpleName());

			// commit throws when the host has already saved its state; the exception is logged and
			// the preview is simply not added.
			try {
				transaction.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			questionsPreviewFragment = (QuestionsPreviewFragment) getChildFragmentManager()
					.findFragmentByTag(QuestionsPreviewFragment.class.getSimpleName());
			questionsPreviewFragment.setEventId(eventId);
			questionsPreviewFragment.setSessionId(sessionId);
			questionsPreviewFragment.setSessionName(session.getName());
			questionsPreviewFragment.updateQuestions();
			if (rootView != null && rootView.findViewById(resId) != null) {
				rootView.findViewById(resId).setVisibility(View.VISIBLE);
			}
		}

	}

    /**
     * Shows the guest login dialog and stores the attempted action so onGuestLoggedInDone can
     * replay it once the guest has signed in.
     */
    private void openGuestDialogActivity(String type, String objectId, String dialogMessage){
        GuestManager.getInstance().openGuestLoginDialog(getActivity(), dialogMessage, true);
        Guest.setAction(type,objectId);
    }


	/**
	 * Speaker bookmark used when replaying a guest's action. It records a tracking event, then
	 * adds the bookmark and updates the stored state on success. No star is recolored here,
	 * because callSpeakers redraws the rows right after.
	 */
	private void bookmarkSpeaker(SpeakerV2 speaker) {
		try {
		Map<String, String> properties = new HashMap<String,String>();
		properties.put("Type","Speaker");
		properties.put("Name",speaker.getName());
		properties.put("Id",speaker.getId());

		TrackingUtils.trackEvent(getResources().getString(R.string.bookmark_track), properties);

		} catch (Exception e) {
		}

		final BookmarksService bookmarksService = new BookmarksService(getActivity(),
				BookmarkType.SPEAKERPROFILE.getValue(), speaker.getId());
		bookmarksService.setTaskCallbackListener(new TaskCallBack() {
			@Override
			public void TaskCallBack(boolean result) {
				if (isAdded() && result) {
					bookmarkSpeaker(speaker, true);
				}
			}
		});

		if (isNetworkAvailable()) {
			bookmarksService.execute();
		} else {
			noInternetMessage();
		}

	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Matches the registration in onCreateView so the observer holds no reference to a
		// destroyed view.
		GuestLoginObserver.getInstance().remove(this);
	}

	/**
	 * Replays the guest's pending action after login. Only the first stored action is looked at,
	 * and it is cleared only when it names this session, so actions from other screens stay
	 * stored. Whatever the action, the session and feed are then reloaded so the screen reflects
	 * the now signed-in user.
	 */
	@Override
	public void onGuestLoggedInDone(boolean success) {
		Log.d("Guest", "GuestLoggedIn SpeakersPreview");
		List<GuestAction> list =  Guest.getActions();
        if (!list.isEmpty()) {
            if (list.get(0).getType().equals(GuestActionsType.BOOK_MARK_SESSION.getValue())) {
                if (list.get(0).getObjectId().equals(sessionId)) {
                    bookmarkSession();
                    Guest.clearActions();
                }
            } else if (list.get(0).getType().equals(GuestActionsType.RATE_SESSION.getValue())) {

                // The stored object is JSON with the session id and the star value chosen as a
                // guest. It is sent doubled, for example "3.5" becomes 7, and shown on the bar
                // again.
                String objectId = list.get(0).getObjectId();
                JSONObject obj;
                try {
                    obj = new JSONObject(objectId);
                    String id = obj.getString("id");
                    String value = obj.getString("value");
                    float floatValue = Float.parseFloat(value);
                    if (id.equals(sessionId)) {

                        editSessionRating(Math.round(floatValue * 2));
                        if (ratingBar != null)
                            ratingBar.setRating(floatValue);

                        Guest.clearActions();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (list.get(0).getType().equals(GuestActionsType.OPEN_SCREEN.getValue())) {

                // An OPEN_SCREEN action with value "post" opens the composer the guest had tapped.
                String objectId = list.get(0).getObjectId();
                JSONObject obj;
				try {
                    obj = new JSONObject(objectId);
                    String id = obj.getString("id");
                    String value = obj.getString("value");

                    if (id.equals(sessionId)) {
                        if (value.equals("post")) {
                            post();
                            Guest.clearActions();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (list.get(0).getType().equals(GuestActionsType.BOOK_MARK_SPEAKER.getValue())) {

                // Here "value" is the speaker id. The speaker is bookmarked when it is in the
                // loaded list, and the rows are reloaded either way.
                String objectId = list.get(0).getObjectId();
                JSONObject obj;
                try {
                    obj = new JSONObject(objectId);
                    String id = obj.getString("id");
                    String value = obj.getString("value");


                    if (id.equals(sessionId)) {

                        SpeakerV2 speaker = getSpeakerById(value);

                        if (speaker != null) {
                            bookmarkSpeaker(speaker);
                        }
                        callSpeakers();
                        Guest.clearActions();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


            // Runs for every login notification, whether or not an action was replayed.
            getAgendaSessionDetails();

			getSessionFeed();
	}

	/**
	 * Linear search of the loaded speakers by id; returns null when none matches.
	 */
	private SpeakerV2 getSpeakerById(String speakerId){
		for(SpeakerV2 speaker : speakers){
			if(speaker.getId().equals(speakerId)){
				return speaker;
			}
		}
		return null;
	}

}
