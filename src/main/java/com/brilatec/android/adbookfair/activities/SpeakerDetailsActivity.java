/*
 * Shows one speaker's profile for an event and lets the user favorite the speaker and bookmark the
 * speaker's sessions. onCreate reads the event id, speaker id and optional location from the
 * intent. callSpeakerDetails fills the views first from the cache, when caching is on, and then
 * again from a network fetch; each speaker load then triggers callSpeakerSessions. Bookmark
 * changes go to the server through the bookmark services and, once they succeed, are written to
 * Realm. Guests get a login dialog instead, and their wanted action is recorded. The activity
 * registers with GuestLoginObserver and, in onGuestLoggedInDone, replays the first pending action.
 */
package com.brilatec.android.adbookfair.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.data.AgendaDay;
import com.brilatec.android.adbookfair.data.AgendaSession;
import com.brilatec.android.adbookfair.data.BookmarkType;
import com.brilatec.android.adbookfair.data.DeletedType;
import com.brilatec.android.adbookfair.data.SpeakerV2;
import com.brilatec.android.adbookfair.data.Tag;
import com.brilatec.android.adbookfair.retrofitservices.BookmarksService;
import com.brilatec.android.adbookfair.retrofitservices.CheckUserBookmarkService;
import com.brilatec.android.adbookfair.retrofitservices.DeleteBookmarkService;
import com.brilatec.android.adbookfair.retrofitservices.DeleteFromRealmById;
import com.brilatec.android.adbookfair.retrofitservices.GetAgendaDaysService;
import com.brilatec.android.adbookfair.retrofitservices.GetSpeakerService;
import com.brilatec.android.adbookfair.retrofitservices.GetSpeakerSessionsService;
import com.brilatec.android.adbookfair.rxbus.AgendaBookmarkEvent;
import com.brilatec.android.adbookfair.rxbus.RxBus;
import com.brilatec.android.adbookfair.userstatus.Guest;
import com.brilatec.android.adbookfair.userstatus.GuestAction;
import com.brilatec.android.adbookfair.userstatus.GuestActionsType;
import com.brilatec.android.adbookfair.userstatus.GuestLoginObserver;
import com.brilatec.android.adbookfair.userstatus.GuestManager;
import com.brilatec.android.adbookfair.userstatus.OnGuestLoggedIn;
import com.brilatec.android.adbookfair.userstatus.UserStatus;
import com.brilatec.android.adbookfair.util.AppBarStateChangeListener;
import com.brilatec.android.adbookfair.util.MixpanelUtil;
import com.brilatec.android.adbookfair.util.TrackingUtils;
import com.brilatec.android.adbookfair.util.TwitterUtil;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import io.realm.Realm;
import io.realm.RealmList;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements OnGuestLoggedIn so GuestLoginObserver can call back when a guest who tried to
 * bookmark here finishes logging in.
 */
public class SpeakerDetailsActivity extends KitkatStatusBarActivity implements OnGuestLoggedIn {

    TextView toolbarCollapsedTitle;

    String eventId;
    String speakerId;
    /**
     * Only checked for emptiness in onStart, where a non-empty value labels the view as coming
     * from an agenda speaker expand rather than the speakers list.
     */
    String location;
    /**
     * Two icon fonts: font draws the social link glyphs and newFont draws the star and session
     * icons, whose glyphs come from string resources.
     */
    Typeface font;
    Typeface newFont;
    TextView fb;
    TextView twitter;
    TextView linkedin;
    TextView externalLink;

    private RelativeLayout bioContainer;
    TextView bio;
    TextView title;
    TextView tag;
    TextView shadow;
    TextView company;
    ProgressBar loader;
    CoordinatorLayout parent;
    TextView name;
    ImageView user_image;
    ImageLoader imageLoader;

    int width;
    private LinearLayout socialContainer;

    /**
     * Holds only the cached session list set in callSpeakerSessions; getSessionById searches it
     * when replaying a guest's session bookmark.
     */
    ArrayList<AgendaSession> sessions;

    CardView tagsContainer;
    LinearLayout tagsLayout;
    RelativeLayout bioTempContainer;

    private AppBarLayout appBarLayout;

    /**
     * Current line limit of the bio, where 6 means collapsed. The layout listener in
     * assignDataToViews lowers it to the real count when the bio fits in 6 lines, and the bio
     * click listener toggles it between 6 and the full count.
     */
    int max = 6;
    DisplayImageOptions circleOptions;
    private TextView speakerBookmark;
    LinearLayout sessionsLayout;
    /**
     * Local star state. The click handler flips it before the server answers, and checkBookmarks
     * resets it from the server's reply.
     */
    protected boolean isBookmarked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The event id key comes from a string resource, while the speaker and location keys are
        // literals; callers must use the same keys.
        eventId = getIntent().getStringExtra(getString(R.string.event_id));
        speakerId = getIntent().getStringExtra("speaker");
        location = getIntent().getStringExtra("location");

        width = res.getDimensionPixelSize(R.dimen.event_card_user_size);
        imageLoader = ImageLoader.getInstance();
        font = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        newFont = Typeface.createFromAsset(getAssets(), "Brilatec-Icons.ttf");

        // Speaker photo options: cached in memory and on disk, stretched to the view, EXIF
        // orientation honored, decoded as RGB_565 at 2 bytes per pixel instead of 4 for ARGB_8888.
        circleOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        // The layout must be set before iniView, because iniView looks up every view with
        // findViewById.
        setContentView(R.layout.speaker_details_layout);

        iniView();

        // May fill the screen from the cache synchronously before the loader is shown; the loader
        // is hidden only in the network callback of this call.
        callSpeakerDetails();

        // The loader appears only when a network is available; offline the user gets the
        // no-internet message and whatever the cache supplied.
        if (isNetworkAvailable())
            loader.setVisibility(View.VISIBLE);
        else
            noInternetMessage();

        // Asks DeleteFromRealmById to remove the stored speaker-session data for this speaker. It
        // runs after callSpeakerDetails, so any cached session list read there has already been
        // placed in the views.
        DeleteFromRealmById deleteFromRealmById = new DeleteFromRealmById(SpeakerDetailsActivity.this);
        deleteFromRealmById.deleteObjectFromRealm(speakerId, DeletedType.SPEAKERSESSIONS);

        // Must follow iniView, which assigns user_image.
        addSpeakerPhotoListener();

    }

    /**
     * Favorites the speaker: sends the analytics event, then calls BookmarksService; on success it
     * records the flag and mirrors it into Realm through the two-argument overload. The catch
     * covers JSON errors and a still-null speaker, so tracking never blocks the request.
     */
    public void bookmarkSpeaker() {

        try {

            MixpanelUtil mMixpanel = new MixpanelUtil(SpeakerDetailsActivity.this);
            JSONObject mixpanel = new JSONObject();
            mixpanel.put("Event ID", eventId);
            mixpanel.put("Type", "Speaker");
            mixpanel.put("Object Name", speaker.getName());
            mixpanel.put("Object ID", speaker.getId());
            mMixpanel.trackEvent("Favorite", mixpanel);

        } catch (Exception e) {
        }

        // The request targets the speaker profile bookmark type with this activity's speakerId,
        // not with speaker.getId().
        final BookmarksService bookmarkSpeaker = new BookmarksService(this, BookmarkType.SPEAKERPROFILE.getValue(), speakerId);
        bookmarkSpeaker.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean result) {
                if (result) {
                    isBookmarked = true;
                    bookmarkSpeaker(speaker, true);
                }
            }
        });
        // Offline, no request is made, and the star the caller already flipped stays as shown.
        if (isNetworkAvailable())
            bookmarkSpeaker.execute();
        else
            noInternetMessage();

    }

    /**
     * Removes the speaker favorite; on success the two-argument bookmarkSpeaker clears the stored
     * Realm flag. When there is no network it does nothing, not even show a message.
     */
    public void deleteBookmarkSpeaker() {
        DeleteBookmarkService deleteBookmarkSpeaker = new DeleteBookmarkService(this, BookmarkType.SPEAKERPROFILE.getValue(), speakerId);
        deleteBookmarkSpeaker.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean result) {
                if (result) {
                    bookmarkSpeaker(speaker, false);
                }
            }
        });
        if (isNetworkAvailable())
            deleteBookmarkSpeaker.execute();
    }

    /**
     * Asks the server whether this user has favorited the speaker and redraws the star from the
     * answer. The star is set visible only in this callback. It runs from callSpeakerDetails and
     * from onResume for logged-in users, so at first start it is requested twice.
     */
    public void checkBookmarks() {

        final CheckUserBookmarkService checkUserBookmark = new CheckUserBookmarkService(this, speakerId, BookmarkType.SPEAKERPROFILE.getValue());
        checkUserBookmark.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean result) {
                if (result) {
                    speakerBookmark.setVisibility(View.VISIBLE);
                    // The reply string is compared to the literal "true"; any other text counts as
                    // not bookmarked and also writes false into Realm.
                    if (checkUserBookmark.getResult().equals("true")) {
                        speakerBookmark.setText(res.getString(R.string.ic_full_star));
                        speakerBookmark.setTextColor(getResources().getColor(R.color.favorite));
                        isBookmarked = true;
                        bookmarkSpeaker(speaker, true);
                    } else {
                        speakerBookmark.setText(res.getString(R.string.ic_stroke_star));
                        speakerBookmark.setTextColor(getResources().getColor(R.color.gray));
                        isBookmarked = false;
                        bookmarkSpeaker(speaker, false);
                    }
                }
            }
        });
        if (isNetworkAvailable())
            checkUserBookmark.execute();

    }

    /**
     * Binds every view, tints the loader, applies the icon fonts and attaches all click and scroll
     * listeners. Most listeners read the speaker field when clicked, so they rely on a speaker
     * having loaded.
     */
    void iniView() {
        loader = (ProgressBar) findViewById(R.id.progressbar);
        // On KitKat and later the lighting filter multiplies each color channel by 0 (mul
        // 0xFF000000) and adds the divider color, so the spinner takes that flat color. Older
        // versions multiply by the color instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            loader.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(0xFF000000, res.getColor(R.color.event_details_card_divider)));
        } else {
            loader.getIndeterminateDrawable().setColorFilter(res.getColor(R.color.event_details_card_divider), PorterDuff.Mode.MULTIPLY);
        }
        toolbarCollapsedTitle = (TextView) findViewById(R.id.toolbar_collapsed_title);
        appBarLayout = (AppBarLayout) findViewById(R.id.speaker_details_app_bar_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.speaker_details_toolbar);

        parent = (CoordinatorLayout) findViewById(R.id.parent);
        speakerBookmark = (TextView) findViewById(R.id.speaker_bookmark);
        socialContainer = (LinearLayout) findViewById(R.id.social_layout);
        tagsContainer = (CardView) findViewById(R.id.tags_container);
        tagsLayout = (LinearLayout) findViewById(R.id.tags_layout);
        sessionsLayout = (LinearLayout) findViewById(R.id.sessions_layout);

        user_image = (ImageView) findViewById(R.id.user_image);
        fb = (TextView) findViewById(R.id.fb);
        externalLink = (TextView) findViewById(R.id.external_link);
        twitter = (TextView) findViewById(R.id.twitter);
        linkedin = (TextView) findViewById(R.id.linkedin);

        bioContainer = (RelativeLayout) findViewById(R.id.bio_layout);
        bioTempContainer = (RelativeLayout) findViewById(R.id.speaker_details_bio_container);
        bio = (TextView) findViewById(R.id.bio);
        name = (TextView) findViewById(R.id.user_name);
        title = (TextView) findViewById(R.id.title);
        company = (TextView) findViewById(R.id.company);
        tag = (TextView) findViewById(R.id.tag_textview);
        shadow = (TextView) findViewById(R.id.shadow);

        speakerBookmark.setTypeface(newFont);
        fb.setTypeface(font);
        twitter.setTypeface(font);
        externalLink.setTypeface(font);
        linkedin.setTypeface(font);

        setSupportActionBar(toolbar);
        // The action bar title is cleared so that only toolbarCollapsedTitle shows a name, and
        // only when the bar is collapsed.
        getSupportActionBar().setTitle(null);

        speakerBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Guests cannot bookmark. The speaker id is recorded as a pending action, which
                // onGuestLoggedInDone replays after login.
                if (UserStatus.getInstance(SpeakerDetailsActivity.this).isGuest()) {

                    openGuestDialogActivity(GuestActionsType.BOOK_MARK_SPEAKER.getValue(), speaker.getId());

                } else {

                    // The star and isBookmarked change at once, before the service answers. A
                    // failed request does not change them back until the next checkBookmarks.
                    if (isBookmarked) {
                        deleteBookmarkSpeaker();
                        speakerBookmark.setText(res.getString(R.string.ic_stroke_star));
                        speakerBookmark.setTextColor(getResources().getColor(R.color.gray));
                        isBookmarked = false;
                    } else {
                        bookmarkSpeaker();
                        speakerBookmark.setText(res.getString(R.string.ic_full_star));
                        speakerBookmark.setTextColor(getResources().getColor(R.color.favorite));
                        isBookmarked = true;
                    }
                }

            }
        });

        bioTempContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggle trace for a 10-line bio: max starts at 6, so a tap sets max to 10 and
                // hides the shadow, and the next tap returns to 6 and shows it. For a 4-line bio,
                // max was already set to 4, so every tap keeps 4.
                if (max <= 6) {
                    max = bio.getLineCount();
                    bio.setMaxLines(max);
                    shadow.setVisibility(View.GONE);
                } else {
                    max = 6;
                    bio.setMaxLines(max);
                    shadow.setVisibility(View.VISIBLE);
                }

            }
        });


        fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The URL is lowercased and passed through createValidURl before being opened.
                    // A null URL or no app to handle the intent throws, and the empty catch
                    // ignores it.
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(UtilFunctions.createValidURl(speaker.getFacebook_url().toLowerCase())
                            ));
                    startActivity(i);
                } catch (Exception e) {

                }

            }
        });

        externalLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(UtilFunctions.createValidURl(speaker.getWebsite_url().toLowerCase())
                            ));
                    startActivity(i);
                } catch (Exception e) {

                }
            }
        });

        linkedin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(UtilFunctions.createValidURl(speaker.getLinkedin_url().toLowerCase())
                            ));
                    startActivity(i);
                } catch (Exception e) {

                }
            }
        });

        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the profile from the twitter username is left entirely to TwitterUtil.
                TwitterUtil.openAccount(speaker.getTwitter_username(), SpeakerDetailsActivity.this);
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Only the EXPANDED and COLLAPSED states are handled; any other state leaves the collapsed
        // title as it was.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                switch (state) {
                    case EXPANDED:
                        toolbarCollapsedTitle.setVisibility(View.GONE);
                        break;
                    case COLLAPSED:
                        toolbarCollapsedTitle.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

    }

    /**
     * Copies the current speaker into the views and needs speaker to be non-null. It can run twice
     * per load, once from the cache and once from the network. Fields hidden on the first pass are
     * never made visible again here.
     */
    private void assignDataToViews() {

        toolbarCollapsedTitle.setText(speaker.getName());
        name.setText(speaker.getName());
        imageLoader.displayImage(speaker.getLogoUrl(), user_image, circleOptions);

        // An empty biography hides both its container and its separator.
        if (!UtilFunctions.stringIsNotEmpty(speaker.getBiography())) {
            bioContainer.setVisibility(View.GONE);
            findViewById(R.id.bio_sep).setVisibility(View.GONE);
        } else {
            UtilFunctions.setHTMLFormattedString(bio, speaker.getBiography());
            // The line count is known only after layout, so it is read in a one-shot global layout
            // listener. The listener removes itself under the pre-Jelly Bean name or the newer
            // one.
            bio.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            ViewTreeObserver obs = bio.getViewTreeObserver();

                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                obs.removeGlobalOnLayoutListener(this);
                            } else {
                                obs.removeOnGlobalLayoutListener(this);
                            }

                            int lines = bio.getLineCount();


                            // More than 6 lines: max stays 6 and the fade shadow shows. Otherwise
                            // max becomes the real count, for example 3, which keeps the bio click
                            // toggle from expanding it.
                            if (lines > 6) {
                                shadow.setVisibility(View.VISIBLE);
                            } else {
                                max = bio.getLineCount();
                            }

                        }
                    });

        }
        if (!UtilFunctions.stringIsEmpty(speaker.getTitle()))
            title.setText(speaker.getTitle());
        else
            title.setVisibility(View.GONE);
        if (!UtilFunctions.stringIsEmpty(speaker.getCompany()))
            company.setText(speaker.getCompany());
        else
            company.setVisibility(View.GONE);

        if (speaker.getExtra_fields() != null && !UtilFunctions.stringIsEmpty(speaker.getExtra_fields().getTag()))
            tag.setText(speaker.getExtra_fields().getTag());
        else
            tag.setVisibility(View.GONE);

        // The whole social row hides only when all four links are empty. Otherwise each icon shows
        // on its own. The social_txt label is shown for twitter, website or linkedin, but not when
        // facebook is the only link.
        if (UtilFunctions.stringIsEmpty(speaker.getFacebook_url()) && UtilFunctions.stringIsEmpty(speaker.getTwitter_username()) &&
                UtilFunctions.stringIsEmpty(speaker.getWebsite_url()) && UtilFunctions.stringIsEmpty(speaker.getLinkedin_url())) {
            socialContainer.setVisibility(View.GONE);
        } else {
            if (!UtilFunctions.stringIsEmpty(speaker.getFacebook_url())) {
                fb.setVisibility(View.VISIBLE);
            }
            if (!UtilFunctions.stringIsEmpty(speaker.getTwitter_username())) {
                twitter.setVisibility(View.VISIBLE);
                findViewById(R.id.social_txt).setVisibility(View.VISIBLE);
            }
            if (!UtilFunctions.stringIsEmpty(speaker.getWebsite_url())) {
                externalLink.setVisibility(View.VISIBLE);
                findViewById(R.id.social_txt).setVisibility(View.VISIBLE);
            }
            if (!UtilFunctions.stringIsEmpty(speaker.getLinkedin_url())) {
                linkedin.setVisibility(View.VISIBLE);
                findViewById(R.id.social_txt).setVisibility(View.VISIBLE);
            }
        }

        // Uses the flag stored on the speaker object; for logged-in users checkBookmarks later
        // replaces it with the server's answer.
        if (speaker.isBookmarked()) {
            speakerBookmark.setText(res.getString(R.string.ic_full_star));
            speakerBookmark.setTextColor(getResources().getColor(R.color.favorite));

        } else {
            speakerBookmark.setText(res.getString(R.string.ic_stroke_star));
            speakerBookmark.setTextColor(getResources().getColor(R.color.gray));
        }


    }

    /**
     * Sends the screen-view analytics each time the activity starts. At the first start, speaker
     * is set only if the cache supplied it in onCreate; otherwise getName throws and the catch
     * skips that tracking block.
     */
    @Override
    protected void onStart() {
        super.onStart();

        try {

            Map<String, String> params = new HashMap<>();
            params.put("Event_Id", eventId);
            params.put("Speaker_Name", speaker.getName());
            params.put("Speaker_Id", speakerId);
            TrackingUtils.trackEvent(getString(R.string.event_speaker_details), params);

        } catch (Exception e) {
        }

        try {
            MixpanelUtil mMixpanel = new MixpanelUtil(SpeakerDetailsActivity.this);
            JSONObject mixpanel = new JSONObject();
            mixpanel.put("Event ID", eventId);
            mixpanel.put("Speaker ID", speakerId);
            mixpanel.put("Speaker Name", speaker.getName());

            // A non-empty location means the screen was opened from the agenda's speaker expand.
            if (UtilFunctions.stringIsNotEmpty(location))
                mixpanel.put("Location", "Agenda speaker expand");
            else
                mixpanel.put("Location", "Speakers list");

            mMixpanel.trackEvent("Speaker Profile View", mixpanel);

        } catch (Exception e) {
        }

    }

    /**
     * Loads the speaker's sessions, from the cache first when caching is on and then from the
     * network. Each result rebuilds the list through setSessions. Only the cached list is kept in
     * the sessions field.
     */
    void callSpeakerSessions() {

        final GetSpeakerSessionsService getSpeakerSessions = new GetSpeakerSessionsService(SpeakerDetailsActivity.this, eventId, speakerId);
        if (UserSession.isCacheEnabled(this)) {
            getSpeakerSessions.setAddToCache(true);
            sessions = getSpeakerSessions.getCachedResult();
            // A null or empty cached list leaves the sessions card as it was and adds no rows.
            if (sessions != null && sessions.size() > 0) {
                findViewById(R.id.sessions_card).setVisibility(View.VISIBLE);
                setSessions(sessions);
            }
        }
        getSpeakerSessions.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean result) {
                if (result) {
                    ArrayList<AgendaSession> sessionsArrayList = getSpeakerSessions.getSessionResult();
                    if (sessionsArrayList != null && sessionsArrayList.size() > 0) {
                        findViewById(R.id.sessions_card).setVisibility(View.VISIBLE);
                        // Assign data to views here
                        setSessions(sessionsArrayList);
                    }
                }
            }
        });
        if (isNetworkAvailable())
            getSpeakerSessions.execute();

    }

    /**
     * The speaker on display, replaced by each cache or network result; it is null until the first
     * one arrives.
     */
    protected SpeakerV2 speaker;

    /**
     * Loads the speaker: if caching is on and a cached copy exists, it fills the views, tags and
     * sessions at once. The network call then repeats the same three steps with fresh data.
     * Finally it checks the favorite for logged-in users, or waits for a guest login.
     */
    void callSpeakerDetails() {

        final GetSpeakerService getSpeakerService = new GetSpeakerService(this, speakerId, eventId);
        if (UserSession.isCacheEnabled(this)) {
            getSpeakerService.setAddToCache(true);
            speaker = getSpeakerService.getCachedResult();
            if (speaker != null) {
                assignDataToViews();
                addSpeakerTags(speaker.getSpeaker_tags());
                callSpeakerSessions();
                // Gives the service the cached speaker's session ids before execute runs.
                getSpeakerService.setSessionIds(speaker.realmGet$sessionIds());
            }
        }
        getSpeakerService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean result) {
                // Results that arrive after the user has left are dropped, so no views of a
                // finishing activity are touched.
                if (isFinishing())
                    return;
                loader.setVisibility(View.GONE);
                if (result) {
                    SpeakerDetailsActivity.this.speaker = getSpeakerService.getSpeakerResult();
                    assignDataToViews();
                    addSpeakerTags(speaker.getSpeaker_tags());
                    callSpeakerSessions();
                }
            }
        });
        // Runs whether or not a network is available, unlike the other service calls here, which
        // check isNetworkAvailable first.
        getSpeakerService.execute();

        // Guests register for the login callback; onDestroy unregisters them.
        if (!UserStatus.getInstance(this).isGuest()) {

            checkBookmarks();

        } else {

            GuestLoginObserver.getInstance().add(this);
        }

    }

    /**
     * Rebuilds the sessions list from scratch, one inflated row per session, with its name, times,
     * hall, live badge, day label and bookmark toggle.
     */
    void setSessions(ArrayList<AgendaSession> sessions) {
        sessionsLayout.removeAllViews();
        for (int i = 0; i < sessions.size(); i++) {

            final AgendaSession session = sessions.get(i);
            // Inflated without a parent, so the row gets default layout params when sessionsLayout
            // adds it.
            View sessionView = getLayoutInflater().inflate(R.layout.activity_speaker_details_session, null);
            final TextView liveText = (TextView) sessionView.findViewById(R.id.live_text);
            final TextView title = (TextView) sessionView.findViewById(R.id.title);
            final TextView time = (TextView) sessionView.findViewById(R.id.time);
            final TextView bookmark = (TextView) sessionView.findViewById(R.id.icon_bookmark);
            final TextView hall = (TextView) sessionView.findViewById(R.id.hall);
            final TextView icon_hall = (TextView) sessionView.findViewById(R.id.icon_hall);
            final TextView ends = (TextView) sessionView.findViewById(R.id.ends);
            final TextView icon_ends = (TextView) sessionView.findViewById(R.id.icon_ends);
            final ImageView separator = (ImageView) sessionView.findViewById(R.id.agenda_session_item_separator);
            bookmark.setTypeface(newFont);
            icon_ends.setTypeface(newFont);
            icon_hall.setTypeface(newFont);
            title.setText(session.getName());
            // Shows a from-to range built from the two string resources around the formatted start
            // and end times.
            ends.setText(getString(R.string.from) + session.getStartTimeFormatted() + getString(R.string.to) + session.getEndTimeFormatted());
            if (UtilFunctions.stringIsNotEmpty(session.getLocation())) {
                hall.setText(session.getLocation());
            } else {
                hall.setVisibility(View.GONE);
                icon_hall.setVisibility(View.GONE);
            }

            if (session.isSessionLive())
                liveText.setVisibility(View.VISIBLE);
            else
                liveText.setVisibility(View.GONE);


            if (session.isBookmarked()) {
                bookmark.setText(getResources().getString(R.string.ic_bookmark_success));
                bookmark.setTextColor(getResources().getColor(R.color.brilatec_color));
            } else {
                bookmark.setText(getResources().getString(R.string.ic_bookmark_add));
                bookmark.setTextColor(getResources().getColor(R.color.gray));
            }

            // Labels the row with the day's 1-based position in the cached agenda days, formatted
            // for the locale. If the session's day id matches days.get(2), the text is the day
            // string plus "3". Without caching, the time view keeps its layout text.
            NumberFormat formatter = NumberFormat.getInstance(Locale.getDefault());
            GetAgendaDaysService getAgendaDays = new GetAgendaDaysService(this, eventId, 1);
            if (UserSession.isCacheEnabled(this)) {
                getAgendaDays.setAddToCache(true);
                ArrayList<AgendaDay> days = getAgendaDays.getCachedResult();
                for (int z = 0; z < days.size(); z++) {
                    if (session.getAgenda_day_id().equals(days.get(z).getId())) {
                        time.setText(getString(R.string.day) + " " + formatter.format(z + 1));
                        break;
                    }
                }
            }
            sessionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SpeakerDetailsActivity.this, SessionDetailsTabActivity.class);
                    intent.putExtra(getString(R.string.const_session), session.getId());
                    intent.putExtra(getString(R.string.session_name), session.getName());
                    intent.putExtra(getString(R.string.event_id), eventId);
                    startActivity(intent);
                }
            });

            // The last row drops its separator so the list ends without a trailing line.
            if (i == sessions.size() - 1)
                separator.setVisibility(View.GONE);

            bookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (UserStatus.getInstance(SpeakerDetailsActivity.this).isGuest()) {

                        openGuestDialogActivity(GuestActionsType.BOOK_MARK_SESSION.getValue(), session.getId());

                    } else {

                        // The choice between adding and removing follows the session's stored
                        // flag, not the icon currently drawn.
                        if (!session.isBookmarked()) {

                            try {
                                Map<String, String> params = new HashMap<>();
                                params.put("Type", "Speaker");
                                params.put("Name", speaker.getName());
                                params.put("Id", speaker.getId());
                                TrackingUtils.trackEvent(getResources().getString(R.string.bookmark_track), params);
                            } catch (Exception e) {
                            }

                            try {

                                MixpanelUtil mMixpanel = new MixpanelUtil(SpeakerDetailsActivity.this);
                                JSONObject mixpanel = new JSONObject();
                                mixpanel.put("Event ID", eventId);
                                mixpanel.put("Session ID", session.getId());
                                mixpanel.put("Session Name", session.getName());
                                mixpanel.put("Location", "Speaker Profile");
                                mMixpanel.trackEvent("Session Bookmark", mixpanel);
                                mMixpanel.increment("Session Bookmarks", 1.0);
                                mMixpanel.increment("Session Bookmarks " + eventId, 1.0);
                            } catch (Exception e) {
                            }

                            BookmarksService bookmarksService = new BookmarksService(SpeakerDetailsActivity.this, BookmarkType.SESSION.getValue(), session.getId());
                            bookmarksService.setTaskCallbackListener(new TaskCallBack() {
                                @Override
                                public void TaskCallBack(boolean result) {
                                    if (result) {
                                        // Unlike the speaker star, the session icon changes only
                                        // after the server succeeds. The flag is written in a
                                        // Realm transaction, the default Realm is refreshed, and
                                        // AgendaBookmarkEvent is published on RxBus so other
                                        // screens can update.
                                        Realm realm = ((BrilatecApplication) getApplicationContext()).getRealmInstance();
                                        realm.beginTransaction();
                                        session.setBookmarked(true);
                                        realm.commitTransaction();
                                        Realm.getDefaultInstance().refresh();
                                        bookmark.setText(getResources().getString(R.string.ic_bookmark_success));
                                        bookmark.setTextColor(getResources().getColor(R.color.brilatec_color));
                                        RxBus.INSTANCE.publish(new AgendaBookmarkEvent());
                                        RxBus.INSTANCE.publish(new AgendaBookmarkEvent());
                                    }
                                }
                            });
                            bookmarksService.execute();
                        } else {
                            DeleteBookmarkService deleteBookmarkService = new DeleteBookmarkService(SpeakerDetailsActivity.this, BookmarkType.SESSION.getValue(), session.getId());
                            deleteBookmarkService.setTaskCallbackListener(new TaskCallBack() {
                                @Override
                                public void TaskCallBack(boolean result) {

                                    if (result) {
                                        // Mirror of the add path: the flag is cleared in a Realm
                                        // transaction, then the icon is reset and the bus events
                                        // are published.
                                        Realm realm = ((BrilatecApplication) getApplicationContext()).getRealmInstance();
                                        realm.beginTransaction();
                                        session.setBookmarked(false);
                                        realm.commitTransaction();
                                        Realm.getDefaultInstance().refresh();
                                        bookmark.setText(getResources().getString(R.string.ic_bookmark_add));
                                        bookmark.setTextColor(getResources().getColor(R.color.gray));
                                        RxBus.INSTANCE.publish(new AgendaBookmarkEvent());
                                        RxBus.INSTANCE.publish(new AgendaBookmarkEvent());
                                    }
                                }
                            });
                            deleteBookmarkService.execute();
                        }
                    }
                }
            });
            sessionsLayout.addView(sessionView);
        }
    }

    /**
     * Lays out tag chips in rows that wrap by measured width. Trace with 1000px available, 400px
     * chips and a 6px gap: the row grows to 406 and then 812, and the third chip reaches 1218, so
     * the row is added and a new one starts at 400. A null or empty list adds nothing and leaves
     * the tags card as it was.
     */
    @SuppressLint("InflateParams")
    protected void addSpeakerTags(RealmList<Tag> tags) {

        tagsLayout.removeAllViews();

        // The available width is the display width minus the width_50 dimension, a fixed allowance
        // for the surrounding padding.
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth() - res.getDimensionPixelSize(R.dimen.width_50);
        LinearLayout allContainer = new LinearLayout(this);
        LinearLayout.LayoutParams allLayoutParams;
        allLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        allLayoutParams.bottomMargin = res.getDimensionPixelSize(R.dimen.padding_6);
        allContainer.setLayoutParams(allLayoutParams);
        allContainer.setOrientation(LinearLayout.HORIZONTAL);
        if (tags != null && tags.size() > 0) {
            tagsContainer.setVisibility(View.VISIBLE);
            int rowWidth = 0;
            for (Tag site : tags) {
                if (!site.equals("")) {

                    TextView tag = (TextView) LayoutInflater.from(this).inflate(R.layout.tag_textview, null);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.rightMargin = res.getDimensionPixelSize(R.dimen.padding_6);
                    tag.setLayoutParams(params);
                    tag.setText(site.getName());
                    // measure(0, 0) passes UNSPECIFIED specs, so getMeasuredWidth returns the
                    // chip's natural width before it is attached.
                    tag.measure(0, 0);
                    rowWidth += tag.getMeasuredWidth() + res.getDimensionPixelSize(R.dimen.padding_6);

                    if (rowWidth >= screenWidth) {
                        tagsLayout.addView(allContainer);
                        allContainer = new LinearLayout(this);
                        LinearLayout.LayoutParams allLayoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        allContainer.setLayoutParams(allLayoutParams1);
                        allContainer.setOrientation(LinearLayout.HORIZONTAL);
                        // The shared allLayoutParams overrides the params set just before, so
                        // every row keeps the padding_6 bottom margin.
                        allContainer.setLayoutParams(allLayoutParams);
                        allContainer.addView(tag);
                        rowWidth = tag.getMeasuredWidth();
                    } else {
                        allContainer.addView(tag);
                    }

                }
            }
            // The last, partly filled row is only added here, after the loop.
            tagsLayout.addView(allContainer);
        }
    }

    /**
     * Writes the favorite flag into the Realm copy of the speaker, found by id and eventId. If no
     * stored copy matches, the transaction commits with no change. A null speaker skips Realm
     * entirely.
     */
    private void bookmarkSpeaker(SpeakerV2 speaker, boolean isBookmarked) {

        if (speaker != null) {
            Realm realm = ((BrilatecApplication) getApplicationContext()).getRealmInstance();
            SpeakerV2 speaker2 = realm.where(SpeakerV2.class).equalTo("id", speaker.getId()).equalTo("eventId", eventId).findFirst();
            realm.beginTransaction();

            if (speaker2 != null) {
                speaker2.setBookmarked(isBookmarked);
                speaker2.setEventId(eventId);
                realm.copyToRealmOrUpdate(speaker2);
            }


            realm.commitTransaction();
        }

    }

    /**
     * Tapping the photo opens ImageViewActivity with the speaker's logo URL; speaker must be
     * loaded by then.
     */
    protected void addSpeakerPhotoListener() {

        user_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SpeakerDetailsActivity.this, ImageViewActivity.class);
                intent.putExtra("KEY_IMAGE_LINK", speaker.getLogoUrl());
                startActivity(intent);
            }
        });
    }

    /**
     * Re-reads the favorite state on every resume for logged-in users, so changes made on other
     * screens show here.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!UserStatus.getInstance(this).isGuest())
            checkBookmarks();
    }

    /**
     * Opens the guest login dialog and records the action and object id through Guest.setAction
     * for onGuestLoggedInDone to replay.
     */
    private void openGuestDialogActivity(String action, String id) {

        GuestManager.getInstance().openGuestLoginDialog(this, getString(R.string.bookmark_speaker), true);

        Guest.setAction(action, id);
    }

    /**
     * Unregisters from GuestLoginObserver so the observer stops calling this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        GuestLoginObserver.getInstance().remove(this);
    }

    /**
     * Replays only the first pending guest action; the isGuestLoggedIn argument is not read. A
     * speaker action runs only if its id matches this speaker; otherwise it stays pending. A
     * session action runs only if the id is found in the cached sessions, and the sessions are
     * reloaded in either case.
     */
    @Override
    public void onGuestLoggedInDone(boolean isGuestLoggedIn) {

        Log.d("Guest", "GuestLoggedIn" + " SpeakersPreview");

        List<GuestAction> actions = Guest.getActions();

        if (!actions.isEmpty() && actions.get(0).getType().equals(GuestActionsType.BOOK_MARK_SPEAKER.getValue())) {

            if (actions.get(0).getObjectId().equals(speaker.getId())) {

                bookmarkSpeaker();
                speakerBookmark.setText(res.getString(R.string.ic_full_star));
                speakerBookmark.setTextColor(getResources().getColor(R.color.favorite));
                isBookmarked = true;
                Guest.clearActions();
            }

        } else if (!actions.isEmpty() && actions.get(0).getType().equals(GuestActionsType.BOOK_MARK_SESSION.getValue())) {

            String sessionId = actions.get(0).getObjectId();

            if (getSessionById(sessionId) != null) {
                bookmarkSession(getSessionById(sessionId));
                Guest.clearActions();
            }

            // The reload redraws the bookmark icons from the newly logged-in user's data.
            callSpeakerSessions();
        }

    }

    /**
     * Linear search of the cached sessions by id; it returns null when nothing matches.
     */
    private AgendaSession getSessionById(String id) {
        // sessions is only filled from the cache, so it may still be null
        if (sessions == null)
            return null;

        for (AgendaSession session : sessions) {
            if (session.getId().equals(id))
                return session;
        }

        return null;
    }

    /**
     * Same tracking and server call as the add path of a session row's bookmark. On success it
     * writes only the Realm flag, without redrawing icons, refreshing or publishing;
     * onGuestLoggedInDone reloads the sessions instead.
     */
    private void bookmarkSession(final AgendaSession session) {

        try {
            Map<String, String> params = new HashMap<>();
            params.put("Type", "Speaker");
            params.put("Name", speaker.getName());
            params.put("Id", speaker.getId());
            TrackingUtils.trackEvent(getResources().getString(R.string.bookmark_track), params);
        } catch (Exception e) {
        }

        try {

            MixpanelUtil mMixpanel = new MixpanelUtil(SpeakerDetailsActivity.this);
            JSONObject mixpanel = new JSONObject();
            mixpanel.put("Event ID", eventId);
            mixpanel.put("Session ID", session.getId());
            mixpanel.put("Session Name", session.getName());
            mixpanel.put("Location", "Speaker Profile");
            mMixpanel.trackEvent("Session Bookmark", mixpanel);
            mMixpanel.increment("Session Bookmarks", 1.0);
            mMixpanel.increment("Session Bookmarks " + eventId, 1.0);
        } catch (Exception e) {
        }

        BookmarksService bookmarksService = new BookmarksService(SpeakerDetailsActivity.this, BookmarkType.SESSION.getValue(), session.getId());
        bookmarksService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean result) {
                if (result) {
                    Realm realm = ((BrilatecApplication) getApplicationContext()).getRealmInstance();
                    realm.beginTransaction();
                    session.setBookmarked(true);
                    realm.commitTransaction();
                }
            }
        });
        bookmarksService.execute();

    }
}
