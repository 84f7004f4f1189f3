/*
 * Shows one sponsor of an event: onCreate reads ids and level data from the launching intent,
 * binds views in init, then loads the sponsor (a cached copy first when caching is on, then the
 * network result) and the sponsor's material link. When a sponsor arrives, assignDataToViews fills
 * the header, the collapsible bio, the booth, the logo and two link sections: social links fetched
 * from a service and "find us" rows built from the contact and address fields. The action bar star
 * follows isBookmarked; signed-in users get it from a server check, while guests are sent to a
 * login dialog and their pending bookmark is replayed in onGuestLoggedInDone. Each confirmed
 * bookmark change is also written to the stored Realm copy of the sponsor.
 */
package com.brilatec.android.adbookfair.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.data.BookmarkType;
import com.brilatec.android.adbookfair.data.LevelV2;
import com.brilatec.android.adbookfair.data.Link;
import com.brilatec.android.adbookfair.data.SponsorV2;
import com.brilatec.android.adbookfair.fragments.BookmarksFragment;
import com.brilatec.android.adbookfair.retrofitservices.BookmarksService;
import com.brilatec.android.adbookfair.retrofitservices.CheckUserBookmarkService;
import com.brilatec.android.adbookfair.retrofitservices.DeleteBookmarkService;
import com.brilatec.android.adbookfair.retrofitservices.GetEventSingleSponsorService;
import com.brilatec.android.adbookfair.retrofitservices.GetEventSponsorLevelServiceV2;
import com.brilatec.android.adbookfair.retrofitservices.GetSponsorLinksService;
import com.brilatec.android.adbookfair.retrofitservices.GetSponsorMaterial;
import com.brilatec.android.adbookfair.userstatus.Guest;
import com.brilatec.android.adbookfair.userstatus.GuestAction;
import com.brilatec.android.adbookfair.userstatus.GuestActionsType;
import com.brilatec.android.adbookfair.userstatus.GuestLoginObserver;
import com.brilatec.android.adbookfair.userstatus.GuestManager;
import com.brilatec.android.adbookfair.userstatus.OnGuestLoggedIn;
import com.brilatec.android.adbookfair.userstatus.UserStatus;
import com.brilatec.android.adbookfair.util.MixpanelUtil;
import com.brilatec.android.adbookfair.util.TrackingUtils;
import com.brilatec.android.adbookfair.util.TwitterUtil;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SponsorDetailsActivity extends SponsorExhibitorDetailsActivity implements OnGuestLoggedIn {

    /**
     * Read from the intent; used in analytics, in the cached level lookup and as the second key of
     * the Realm lookup in bookmarkSponsor.
     */
    protected String eventId;
    protected String eventName;

    protected ImageView image;
    protected TextView name;
    protected TextView level;

    protected CardView aboutContainer;
    protected RelativeLayout bioContainer;
    protected TextView bio;
    protected View bioSep;
    protected TextView booth;
    protected CardView findUsContainer;
    protected ScrollView parent;
    protected TextView shadow;
    protected String eventHashTag;
    private CardView socialContainer;
    protected TextView fb;
    protected TextView twitter;
    protected TextView linkedin;

    protected String sponsorId;
    /**
     * Only assigned when the intent extras contain "sponsor_level_id"; otherwise it stays null and
     * the level name and color come from the extras alone.
     */
    protected String sponsor_level_id;
    /**
     * Null until callSponsorDetails gets a cached or network result, so code that reads it before
     * then throws inside its try blocks or must wait for assignDataToViews.
     */
    protected SponsorV2 sponsor;
    /**
     * Shown upper-cased on the level badge; a non-empty name makes setData parse
     * sponsorLevelColor, so the two must be set together.
     */
    protected String sponsorLevelName;
    protected String sponsorLevelColor;
    protected ProgressBar progressBar;
    private TextView bookmarkIcon;
    protected Button navigateButton;
    /**
     * Decides whether a star tap deletes or adds the bookmark; only checkBookmarks and the success
     * callbacks of bookmark and deleteBookmark change it.
     */
    protected boolean isBookmarked;
    protected Button materialButton;
    private LinearLayout actionLayout;
    /**
     * Current line limit of the bio: 6 means collapsed. The layout listener in setData lowers it
     * to the real line count for short bios, and the bio click toggle in init flips it between 6
     * and the full count.
     */
    int max = 6;

    /**
     * Reapplies the `params` layout params to the scroll view on API 19 and above, the same step
     * onCreate takes after init.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (Build.VERSION.SDK_INT >= 19) {
            parent.setLayoutParams(params);
        }
    }

    /**
     * Runs every time the activity becomes visible. On a first start without a cached sponsor,
     * sponsor is still null, so getName throws and the empty catch drops both events;
     * assignDataToViews sends the TrackingUtils event again once data arrives.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            Map<String, String> params = new HashMap<>();
            params.put("Event_Id", eventId);
            params.put("Sponsor_Name", sponsor.getName());
            params.put("Sponsor_Id", "" + sponsor.getId());
            TrackingUtils.trackEvent(getString(R.string.event_sponsor_view), params);
        } catch (Exception ex) {
        }
        try {
            MixpanelUtil mixpanelUtil = new MixpanelUtil(SponsorDetailsActivity.this);
            JSONObject properties = new JSONObject();
            properties.put("Event ID", eventId);
            properties.put("Sponsor ID", sponsor.getId());
            properties.put("Sponsor Name", sponsor.getName());
            mixpanelUtil.trackEvent("Sponsor Profile View", properties);
        } catch (Exception ex) {
        }
    }

    /**
     * The order matters: extras first, then the cached level override, then init, because the
     * layout params step and every later callback touch views that init binds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sponsor_layout);
        eventId = getIntent().getStringExtra(getString(R.string.event_id));
        eventName = getIntent().getStringExtra(getString(R.string.event_name));
        sponsorId = getIntent().getStringExtra(getString(R.string.const_sponsors));
        sponsorLevelName = getIntent().getStringExtra("level_name");
        sponsorLevelColor = getIntent().getStringExtra("level_color");
        eventHashTag = getIntent().getStringExtra("hash_tag");
        // A cached level record for this id takes precedence over the name and color passed as
        // extras; when nothing is cached the extras values stay.
        if (getIntent().getExtras().containsKey("sponsor_level_id")) {
            sponsor_level_id = getIntent().getStringExtra("sponsor_level_id");
            GetEventSponsorLevelServiceV2 getSponsorLevel = new GetEventSponsorLevelServiceV2(this, eventId);
            LevelV2 result = getSponsorLevel.getCachedSponsorResult(sponsor_level_id);
            if (result != null) {
                sponsorLevelName = result.getName();
                sponsorLevelColor = result.getColor();
            }
        }
        init();
        if (Build.VERSION.SDK_INT >= 19) {
            parent.setLayoutParams(params);
        }
        // Offline, no sponsor is loaded at all, including the cached copy, and only the
        // no-internet message is shown.
        if (isNetworkAvailable()) {
            callSponsorDetails();
        } else {
            noInternetMessage();
        }
        // Called whatever the connectivity; getMaterial itself skips execution when offline.
        getMaterial();
    }

    /**
     * Shows the actions row on any successful response, but reveals the material button only when
     * the returned link has a URL, titled with the link title. The click parses sponsorId as an
     * int, so the id must be a decimal integer or the click throws NumberFormatException.
     */
    protected void getMaterial() {
        final GetSponsorMaterial getMaterialService = new GetSponsorMaterial(SponsorDetailsActivity.this, sponsorId);
        getMaterialService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean success) {
                if (success) {
                    final Link materialObj = getMaterialService.getMaterialResult();
                    actionLayout.setVisibility(View.VISIBLE);
                    if (materialObj != null && materialObj.getUrl() != null) {
                        materialButton.setVisibility(View.VISIBLE);
                        materialButton.setText(materialObj.getTitle());
                        materialButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showMenu(materialObj.getTitle(), materialObj.getUrl(), eventId, Integer.parseInt(sponsorId), "sponsors");
                            }
                        });
                    } else
                        materialButton.setVisibility(View.GONE);

                }
            }
        });
        // Offline, the service never runs and the callback never fires, so the actions row and
        // button keep their layout defaults.
        if (isNetworkAvailable()) {
            getMaterialService.execute();
        }
    }


    /**
     * Reached from both the cached and the network path in callSponsorDetails, so it can run
     * twice; each run logs the view event and rebuilds the screen through setData.
     */
    private void assignDataToViews() {

        try {
            Map<String, String> params = new HashMap<>();
            params.put("Event_Id", eventId);
            params.put("Sponsor_Name", sponsor.getName());
            params.put("Sponsor_Id", "" + sponsor.getId());
            TrackingUtils.trackEvent(getString(R.string.event_sponsor_view), params);
        } catch (Exception ex) {
        }
        setData();
    }

    /**
     * The star is a custom action view. It starts hidden behind a spinner until checkBookmarks
     * answers, but guests see an empty star at once because no server check runs for them.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.exhibitor_menu, menu);

        RelativeLayout rel = (RelativeLayout) MenuItemCompat.getActionView(menu.findItem(R.id.action_bookmark));
        bookmarkIcon = rel.findViewById(R.id.actionbar_menu_icon);
        bookmarkIcon.setTypeface(font);
        bookmarkIcon.setVisibility(View.GONE);
        progressBar = rel.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        // On API 19 and above the lighting filter multiplies every RGB channel by 0 and adds
        // white, so the spinner always draws white.
        if (Build.VERSION.SDK_INT >= 19)
            progressBar.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(0xFF000000, res.getColor(R.color.white)));
        else
            progressBar.getIndeterminateDrawable().setColorFilter(res.getColor(R.color.white), PorterDuff.Mode.MULTIPLY);

        if (UserStatus.getInstance(SponsorDetailsActivity.this).isGuest()) {
            progressBar.setVisibility(View.GONE);
            bookmarkIcon.setText(res.getText(R.string.icon_star_empty));
            bookmarkIcon.setVisibility(View.VISIBLE);
        }
        // Guests are routed to the login dialog with a pending sponsor bookmark; signed-in users
        // toggle according to isBookmarked.
        bookmarkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserStatus.getInstance(SponsorDetailsActivity.this).isGuest()) {
                    openGuestDialogActivity(GuestActionsType.BOOK_MARK_SPONSOR.getValue(), sponsorId);
                } else {
                    // The icon and BookmarksFragment.BOOKMARK_STATUS change immediately, while
                    // isBookmarked and the Realm copy change only in the service callback after a
                    // successful response.
                    if (isBookmarked) {
                        deleteBookmark();
                        bookmarkIcon.setText(res.getText(R.string.icon_star_empty));
                        BookmarksFragment.BOOKMARK_STATUS = false;
                    } else {
                        bookmark();
                        bookmarkIcon.setText(res.getText(R.string.icon_star));
                        BookmarksFragment.BOOKMARK_STATUS = true;
                    }
                }
            }
        });
        return true;
    }

    /**
     * Asks the server whether this sponsor is bookmarked; on success it hides the spinner, shows
     * the star, sets isBookmarked and mirrors the state to Realm. The callback uses progressBar
     * and bookmarkIcon, which only onCreateOptionsMenu assigns, so the menu must exist before the
     * answer arrives.
     */
    public void checkBookmarks() {

        final CheckUserBookmarkService checkUserBookmarkService = new CheckUserBookmarkService(SponsorDetailsActivity.this, sponsorId, BookmarkType.SPONSOR.getValue());

        checkUserBookmarkService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean success) {
                if (success) {
                    progressBar.setVisibility(View.GONE);
                    bookmarkIcon.setVisibility(View.VISIBLE);
                    // The result is a string, and only the exact text "true" counts as bookmarked;
                    // any other value takes the empty-star branch.
                    if (checkUserBookmarkService.getResult().equals("true")) {
                        bookmarkIcon.setText(res.getText(R.string.icon_star));
                        isBookmarked = true;
                        bookmarkSponsor(sponsor, true);
                    } else {
                        bookmarkIcon.setText(res.getText(R.string.icon_star_empty));
                        isBookmarked = false;
                        bookmarkSponsor(sponsor, false);
                    }
                }
            }

        });
        // Offline, the check never runs and the spinner stays in place of the star.
        if (isNetworkAvailable()) {
            checkUserBookmarkService.execute();
        }
    }


    /**
     * Opens the login dialog, then records the action type and object id that onGuestLoggedInDone
     * reads back after login.
     */
    private void openGuestDialogActivity(String actionType, String objectId) {
        GuestManager.getInstance().openGuestLoginDialog(this, getString(R.string.bookmark_sponsor), true);
        Guest.setAction(actionType, objectId);
    }

    /**
     * Logs the bookmark to both trackers, each in its own try block so a tracking failure cannot
     * stop the request, then posts the bookmark; only a successful response sets isBookmarked and
     * updates Realm.
     */
    public void bookmark() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("Type", "Sponsor");
            params.put("Name", sponsor.getName());
            params.put("Id", "" + sponsorId);
            TrackingUtils.trackEvent("Bookmark", params);
        } catch (Exception ex) {
        }
        try {
            MixpanelUtil mixpanelUtil = new MixpanelUtil(this);
            JSONObject properties = new JSONObject();
            properties.put("Event ID", eventId);
            properties.put("Type", BookmarkType.SPONSOR.getValue());
            properties.put("Object Name", sponsor.getName());
            properties.put("Object ID", sponsor.getId());
            mixpanelUtil.trackEvent("Favorite", properties);
        } catch (Exception ex) {
        }
        BookmarksService bookmarks = new BookmarksService(SponsorDetailsActivity.this, BookmarkType.SPONSOR.getValue(), sponsorId);
        bookmarks.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean success) {
                if (success) {
                    isBookmarked = true;
                    bookmarkSponsor(sponsor, true);
                }
            }
        });
        // Offline, the caller has already switched the icon to the filled star, and only the
        // no-internet message follows.
        if (isNetworkAvailable()) {
            bookmarks.execute();
        } else {
            noInternetMessage();
        }
    }

    /**
     * Same flow as bookmark without the analytics: a successful delete clears isBookmarked and the
     * Realm flag.
     */
    public void deleteBookmark() {
        DeleteBookmarkService delBook = new DeleteBookmarkService(SponsorDetailsActivity.this, BookmarkType.SPONSOR.getValue(), sponsorId);
        delBook.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean success) {
                if (success) {
                    isBookmarked = false;
                    bookmarkSponsor(sponsor, false);
                }
            }
        });
        if (isNetworkAvailable()) {
            delBook.execute();
        } else {
            noInternetMessage();
        }
    }

    /**
     * Needs a loaded sponsor. Each optional field either fills its view or hides it, so an empty
     * booth or name leaves no blank row.
     */
    protected void setData() {
        getSupportActionBar().setTitle(sponsor.getName());
        if (UtilFunctions.stringIsNotEmpty(sponsorLevelName)) {
            level.setText(sponsorLevelName.toUpperCase());
            // Color.parseColor throws IllegalArgumentException for a null or unparseable color,
            // which reaches here whenever a level name is present.
            level.setBackgroundColor(Color.parseColor(sponsorLevelColor));
        } else level.setVisibility(View.GONE);
        if (UtilFunctions.stringIsNotEmpty(sponsor.getName())) {
            name.setText(sponsor.getName());
        } else name.setVisibility(View.GONE);
        if (UtilFunctions.stringIsNotEmpty(sponsor.getAbout())) {
            aboutContainer.setVisibility(View.VISIBLE);
            UtilFunctions.setHTMLFormattedString(bio, sponsor.getAbout());
            // The line count is only known after layout, so the listener waits for the first
            // global layout and then removes itself so it fires once per setData call. A 10-line
            // bio keeps max at 6 and shows the fade shadow; a 4-line bio sets max to 4, so the
            // toggle treats it as already full.
            bio.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewTreeObserver obs = bio.getViewTreeObserver();
                    // removeOnGlobalLayoutListener only exists from API 16, so older devices use
                    // the older removal method.
                    if (Build.VERSION.SDK_INT < 16) {
                        obs.removeGlobalOnLayoutListener(this);
                    } else {
                        obs.removeOnGlobalLayoutListener(this);
                    }
                    if (bio.getLineCount() > 6) {
                        shadow.setVisibility(View.VISIBLE);
                    } else
                        max = bio.getLineCount();
                }
            });
        }
        if (UtilFunctions.stringIsNotEmpty(sponsor.getBooth_number())) {
            booth.setText(sponsor.getBooth_number());
        } else booth.setVisibility(View.GONE);
        imageLoader.displayImage(sponsor.getLogoUrl(), image, roundesOptions);

        // The navigate button and its actions row appear only when the sponsor has a map value;
        // otherwise they keep their layout state.
        if (UtilFunctions.stringIsNotEmpty(sponsor.getTMap())) {
            actionLayout.setVisibility(View.VISIBLE);
            navigateButton.setVisibility(View.VISIBLE);
        }
        // Both link sections are rebuilt on every setData call, so a second data load refetches
        // the social links and redraws the find-us rows.
        addSocialLinks();
        addSponsorLinks();
    }

    /**
     * Fetches the sponsor's social links and writes them to the shared linkList field that
     * addSponsorLinks also fills. Only titles matching "facebook" or "twitter", ignoring case,
     * reveal a button; any other title is skipped. The request runs without a connectivity check.
     */
    protected void addSocialLinks() {
        final GetSponsorLinksService linksService = new GetSponsorLinksService(SponsorDetailsActivity.this, sponsorId);
        linksService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean success) {
                if (success) {
                    linkList = linksService.getLinksResult();
                    if (linkList.size() > 0) {
                        socialContainer.setVisibility(View.VISIBLE);
                        for (int i = 0; i < linkList.size(); i++) {
                            final Link link = linkList.get(i);
                            if (link.getTitle().equalsIgnoreCase("facebook")) {
                                fb.setVisibility(View.VISIBLE);
                                fb.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // The URL is lower-cased and passed through
                                            // createValidURl before parsing; any failure,
                                            // including no app to open it, is swallowed so the tap
                                            // does nothing.
                                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(UtilFunctions.createValidURl(link.getUrl().toLowerCase())));
                                            startActivity(i);
                                        } catch (Exception ex) {
                                        }
                                    }
                                });
                            } else if (link.getTitle().equalsIgnoreCase("twitter")) {
                                twitter.setVisibility(View.VISIBLE);
                                twitter.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Twitter links go through TwitterUtil, which receives the
                                        // raw URL without lower-casing.
                                        TwitterUtil.openAccount(link.getUrl(), SponsorDetailsActivity.this);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
        linksService.execute();
    }


    /**
     * Each present field is inserted at index 0, so the final order reverses the insertion order:
     * address, email, website, telephone. Title and URL both hold the raw value, and setLinks
     * compares the URL with the sponsor's email and telephone to choose the tap action.
     */
    protected void addSponsorLinks() {
        linkList = new ArrayList<>();
        if (UtilFunctions.stringIsNotEmpty(sponsor.getTelephone())) {
            Link link = new Link();
            link.setIcon_unicode(getString(R.string.icon_phone));
            link.setTitle(sponsor.getTelephone());
            link.setUrl(sponsor.getTelephone());
            linkList.add(0, link);
        }
        if (UtilFunctions.stringIsNotEmpty(sponsor.getWebsite())) {
            Link link = new Link();
            link.setIcon_unicode(getString(R.string.icon_globe));
            link.setTitle(sponsor.getWebsite());
            link.setUrl(sponsor.getWebsite());
            linkList.add(0, link);
        }
        if (UtilFunctions.stringIsNotEmpty(sponsor.getEmail())) {
            Link link = new Link();
            link.setIcon_unicode(getString(R.string.icon_envelope));
            link.setTitle(sponsor.getEmail());
            link.setUrl(sponsor.getEmail());
            linkList.add(0, link);
        }
        // Build a comma separated address from the available parts
        String address = "";
        // Parts join in the order address, state, city, country, with ", " added only when some
        // earlier part is present. With no address, state "CA", city "LA" and country "US" the
        // result is "CA, LA, US"; with address "1 Main" and city "X" only, it is "1 Main, X".
        if (UtilFunctions.stringIsNotEmpty(sponsor.getAddress())) {
            address = sponsor.getAddress();
        }
        if (UtilFunctions.stringIsNotEmpty(sponsor.getState()) && UtilFunctions.stringIsNotEmpty(sponsor.getAddress())) {
            address += ", " + sponsor.getState();
        } else if (UtilFunctions.stringIsNotEmpty(sponsor.getState())) {
            address += sponsor.getState();
        }
        if (UtilFunctions.stringIsNotEmpty(sponsor.getCity())) {
            if (UtilFunctions.stringIsNotEmpty(sponsor.getState()) || UtilFunctions.stringIsNotEmpty(sponsor.getAddress())) {
                address += ", " + sponsor.getCity();
            } else
                address += sponsor.getCity();
        }
        if (UtilFunctions.stringIsNotEmpty(sponsor.getCountry())) {
            if (UtilFunctions.stringIsNotEmpty(sponsor.getState()) || UtilFunctions.stringIsNotEmpty(sponsor.getAddress()) || UtilFunctions.stringIsNotEmpty(sponsor.getCity())) {
                address += ", " + sponsor.getCountry();
            } else address += sponsor.getCountry();
        }
        if (UtilFunctions.stringIsNotEmpty(address)) {
            Link link = new Link();
            link.setIcon_unicode(getString(R.string.icon_map_marker));
            link.setTitle(address);
            link.setUrl(address);
            linkList.add(0, link);
        }
        // The find-us card is only revealed when at least one row exists.
        if (linkList.size() > 0) {
            setLinks();
        }
    }

    @Override
    protected void setLinks() {
        findUsContainer.setVisibility(View.VISIBLE);
        links.removeAllViews();
        for (int i = 0; i < linkList.size(); i++) {
            final Link link = linkList.get(i);
            View exhibitorLinkItem = getLayoutInflater().inflate(R.layout.exhibitor_details_item_list, null);
            TextView icon = (TextView) exhibitorLinkItem.findViewById(R.id.link_icon);
            icon.setText(link.getIcon_unicode());

            icon.setTypeface(font);
            TextView linkTV = (TextView) exhibitorLinkItem.findViewById(R.id.link);
            linkTV.setText(link.getUrl());
            if (!link.getUrl().equals(sponsor.getEmail()) || !link.getUrl().equals(sponsor.getTelephone()))
                linkTV.setMaxLines(4);
            linkTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An email URL opens a send chooser limited by the rfc822 type with the
                    // address prefilled; when no mail app can handle it, a toast reports that
                    // instead of crashing.
                    if (link.getUrl().equals(sponsor.getEmail())) {
                        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                        emailIntent.setType("message/rfc822");
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{sponsor.getEmail()});
                        try {
                            startActivity(createEmailOnlyChooserIntent(emailIntent, getString(R.string.send_via_mail)));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(SponsorDetailsActivity.this, getString(R.string.no_mail_clients), Toast.LENGTH_SHORT).show();
                        }
                    } else if (link.getUrl().equals(sponsor.getTelephone())) {
                        // ACTION_DIAL opens the dialer with the number filled in and places no
                        // call itself.
                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:" + sponsor.getTelephone()));
                        startActivity(intent);
                    } else
                        openExternalLink(link.getUrl());
                }
            });
            links.addView(exhibitorLinkItem);
        }
    }


    /**
     * With caching enabled, the cached sponsor is shown at once and the network result, if it
     * succeeds and is non-null, repaints the screen; with caching off only the network result is
     * used.
     */
    void callSponsorDetails() {
        final GetEventSingleSponsorService exService = new GetEventSingleSponsorService(SponsorDetailsActivity.this, sponsorId, eventId);
        if (UserSession.isCacheEnabled(SponsorDetailsActivity.this)) {
            exService.setAddToCache(true);
            sponsor = exService.getCachedResult();
            if (sponsor != null) {
                assignDataToViews();
            }
        }
        exService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean success) {
                if (success) {
                    sponsor = exService.getSponsorResult();
                    if (sponsor != null) {
                        assignDataToViews();
                    }
                }
            }
        });
        // No connectivity check here; onCreate only calls this method when the network is
        // available.
        exService.execute();
        // Guests register for login notification instead of checking bookmarks. The check runs
        // without waiting for the sponsor; bookmarkSponsor finds the stored copy by sponsorId.
        if (UserStatus.getInstance(this).isGuest()) {
            GuestLoginObserver.getInstance().add(this);
        } else {
            checkBookmarks();
        }
    }

    /**
     * Binds every view field and wires the bio toggle and the navigate button; it has to run
     * before any data arrives.
     */
    private void init() {

        image = findViewById(R.id.image);
        name = findViewById(R.id.name);
        actionLayout = findViewById(R.id.actions_layout);
        materialButton = findViewById(R.id.material_btn);
        navigateButton = findViewById(R.id.navigate_btn);
        socialContainer = findViewById(R.id.links_fragment_container);
        level = (TextView) findViewById(R.id.level);

        aboutContainer = findViewById(R.id.sponsor_layout_about_card_view_container);
        bioContainer = findViewById(R.id.sponsor_details_bio_container);
        bio = (TextView) findViewById(R.id.bio);
        bioSep = findViewById(R.id.bio_sep);
        booth = (TextView) findViewById(R.id.booth);
        findUsContainer = findViewById(R.id.sponsor_layout_find_us_card_view_container);

        parent = (ScrollView) findViewById(R.id.parent);
        shadow = (TextView) findViewById(R.id.shadow);
        links = (LinearLayout) findViewById(R.id.links_layout);
        // Toggle between the collapsed (6 lines) and the full bio
        bioContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle trace for a 10-line bio: max 6 expands to 10 and hides the shadow, the
                // next tap returns to 6 and shows it again. A short bio already has max equal to
                // its line count, so each tap keeps it at full length.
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
        fb = findViewById(R.id.fb);
        twitter = findViewById(R.id.twitter);
        linkedin = findViewById(R.id.linkedin);
        fb.setTypeface(font);
        twitter.setTypeface(font);
        linkedin.setTypeface(font);
        navigateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads sponsor at click time, so a tap before the sponsor has loaded throws on
                // the null reference.
                navigate(sponsor.getId());
            }
        });

    }

    /**
     * Protected so a subclass can replace it; here it only shows the id in a short toast.
     */
    protected void navigate(String sponsorId) {
        Toast.makeText(this, "" + sponsorId, Toast.LENGTH_SHORT).show();
    }

    /**
     * The lookup uses the activity's sponsorId and eventId fields. The transaction is opened and
     * committed whether or not a stored record matched, so with no stored copy the commit changes
     * nothing.
     */
    private void bookmarkSponsor(SponsorV2 sponsor, boolean status) {
        Realm realm = ((BrilatecApplication) (getApplicationContext())).getRealmInstance();
        SponsorV2 sp = realm.where(SponsorV2.class).equalTo("id", sponsorId).equalTo("eventId", eventId).findFirst();
        realm.beginTransaction();
        if (sp != null) {
            sp.setBookmarked(status);
            sp.setEventId(eventId);
            realm.copyToRealmOrUpdate(sp);
        }
        realm.commitTransaction();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made for guests in callSponsorDetails, so the observer holds
        // no reference to a destroyed activity.
        GuestLoginObserver.getInstance().remove(this);
    }

    @Override
    public void onGuestLoggedInDone(boolean isGuestLoggedIn) {
        Log.d("Guest", "GuestLoggedIn Exhibitors");
        List<GuestAction> actions = Guest.getActions();
        if (!actions.isEmpty()) {
            if (actions.get(0).getType().equals(GuestActionsType.BOOK_MARK_SPONSOR.getValue())
                    && actions.get(0).getObjectId().equals(sponsorId)) {
                bookmark();
                bookmarkIcon.setText(res.getText(R.string.icon_star));
                BookmarksFragment.BOOKMARK_STATUS = true;
                Guest.clearActions();
            }
        }
    }
}
