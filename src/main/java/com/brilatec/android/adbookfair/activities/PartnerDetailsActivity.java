/*
 * Shows one partner's profile for an event and lets the user bookmark it. onCreate reads the event
 * and partner ids and the level label and colour from the launching intent, then fetches the
 * partner: a cached copy is drawn at once when caching is on, and a network result redraws the
 * page when it arrives. setData fills the views and starts two link sources that share the
 * linkList field: a social-link request that reveals the Facebook and Twitter icons, and a contact
 * list built locally from the partner's fields. The bookmark star in the action bar reflects a
 * server check and mirrors every change into the local Realm copy. Guests get a login dialog
 * instead, and the activity listens for that login so it can replay a pending bookmark.
 */
package com.brilatec.android.adbookfair.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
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
import com.brilatec.android.adbookfair.data.Link;
import com.brilatec.android.adbookfair.data.Partner;
import com.brilatec.android.adbookfair.data.User;
import com.brilatec.android.adbookfair.fragments.BookmarksFragment;
import com.brilatec.android.adbookfair.retrofitservices.BookmarksService;
import com.brilatec.android.adbookfair.retrofitservices.CheckUserBookmarkService;
import com.brilatec.android.adbookfair.retrofitservices.DeleteBookmarkService;
import com.brilatec.android.adbookfair.retrofitservices.GetEventSinglePartnerService;
import com.brilatec.android.adbookfair.retrofitservices.GetPartnerLinksService;
import com.brilatec.android.adbookfair.retrofitservices.GetPartnerMaterial;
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

public class PartnerDetailsActivity extends SponsorExhibitorDetailsActivity implements OnGuestLoggedIn {

    protected CardView aboutContainer;
    protected CardView socialContainer;
    private LinearLayout actionLayout;
    protected TextView bio;
    protected RelativeLayout bioContainer;
    protected View bioSep;
    protected TextView booth;
    protected TextView fb;
    protected TextView twitter;
    protected CardView findUsContainer;
    protected ImageView image;
    protected TextView level;
    protected String levelName;
    protected String eventName;
    protected TextView linkedin;
    protected Button materialButton;
    protected User user;
    protected TextView name;
    protected TextView shadow;
    /**
     * Current line cap for the bio, where 6 means collapsed. The layout listener in setData lowers
     * it to the real line count when the bio has 6 or fewer lines, and the bio container's click
     * handler switches it between 6 and the full count.
     */
    int max = 6;
    protected ProgressBar progressBar;
    private TextView bookmarkIcon;
    protected String eventId;
    protected Partner partner;
    protected ScrollView parent;
    /**
     * The optional view to click on for getting directions
     */
    protected Button navigateButton;
    protected String partnerId ;

    protected String eventHashTag;

    protected String levelColor;
    /**
     * Set only in the success callbacks of checkBookmarks, bookmark and deleteBookmark. The star's
     * click handler reads it to decide between adding and deleting.
     */
    private boolean isBookmarked;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (Build.VERSION.SDK_INT >= 19)
            parent.setLayoutParams(params);
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            MixpanelUtil mixpanelUtil = new MixpanelUtil(this);
            JSONObject properties = new JSONObject();
            properties.put("Event ID", eventId);
            properties.put("Partner ID", partner.getId());
            properties.put("Partner Name", partner.getName());

            mixpanelUtil.trackEvent("Partner Profile View", properties);
        } catch (Exception E) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("test partner", "here");
        setContentView(R.layout.sponsor_layout);
        user = ((BrilatecApplication) getApplication()).getLoggedInUser();
        eventId = getIntent().getStringExtra(getString(R.string.event_id));
        eventName = getIntent().getStringExtra(getString(R.string.event_name));
        partnerId = getIntent().getStringExtra(getString(R.string.const_partners));
        levelName = getIntent().getStringExtra("level_name");
        levelColor = getIntent().getStringExtra("level_color");
        eventHashTag = getIntent().getStringExtra("hash_tag");
        init();
        if (Build.VERSION.SDK_INT >= 19)
            parent.setLayoutParams(params);
        if (isNetworkAvailable()) {
            callPartnerDetails();
        } else
            noInternetMessage();
        getMaterial();
    }


    /**
     * Runs once for the cached partner and again for the network result, so setData can run twice.
     * Each pass records the sponsor-view tracking event and then redraws the page.
     */
    private void assignDataToViews() {
        try {
            Map<String, String> m = new HashMap();
            m.put("Event_Id", eventId);
            m.put("Partner_Name", partner.getName());
            m.put("Partner_Id", partner.getId() + "");
            TrackingUtils.trackEvent(getString(R.string.event_sponsor_view), m);
        } catch (Exception e) {

        }
        setData();

    }

    /**
     * The action layout and the material button are shown only when the request succeeds and
     * returns a non-null link. The button's label is the link title, and clicking it opens the
     * link URL.
     */
    protected void getMaterial() {
        final GetPartnerMaterial materialService = new GetPartnerMaterial(this, partnerId);
        materialService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean success) {
                if (success) {

                    final Link materialObj = materialService.getMaterialResult();
                    if (materialObj != null) {
                        actionLayout.setVisibility(View.VISIBLE);
                        materialButton.setVisibility(View.VISIBLE);
                        materialButton.setText(materialObj.getTitle());
                        materialButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openExternalLink(materialObj.getUrl());
                            }
                        });

                    }
                }
            }
        });
        if (isNetworkAvailable())
            materialService.execute();


    }

    /**
     * Requires partner to be non-null. Both callers check that first.
     */
    private void setData() {

        getSupportActionBar().setTitle(partner.getName());
        if (UtilFunctions.stringIsNotEmpty(levelName)) {
            level.setText(levelName.toUpperCase());
            GradientDrawable background = (GradientDrawable) level.getBackground();
            // When levelName is non-empty, levelColor must be a colour string that
            // Color.parseColor accepts. Otherwise it throws IllegalArgumentException.
            background.setColor(Color.parseColor(levelColor));
        } else
            level.setVisibility(View.GONE);
        if (UtilFunctions.stringIsNotEmpty(partner.getName())) {
            name.setText(partner.getName());
        } else
            name.setVisibility(View.GONE);
        if (UtilFunctions.stringIsNotEmpty(partner.getAbout())) {
            aboutContainer.setVisibility(View.VISIBLE);
            UtilFunctions.setHTMLFormattedString(bio, partner.getAbout());
            // getLineCount is meaningful only after the text has been laid out, so the check waits
            // for a global layout pass. The listener removes itself on its first call, using the
            // older method name below API 16.
            bio.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewTreeObserver obs = bio.getViewTreeObserver();
                    if (Build.VERSION.SDK_INT < 16)
                        obs.removeGlobalOnLayoutListener(this);
                    else
                        obs.removeOnGlobalLayoutListener(this);
                    // A 10-line bio shows the fade shadow and keeps max at 6. A 4-line bio sets
                    // max to 4, so the toggle in init just reapplies 4 lines and has nothing to
                    // expand.
                    if (bio.getLineCount() > 6)
                        shadow.setVisibility(View.VISIBLE);
                    else
                        max = bio.getLineCount();

                }
            });
        }
        if (UtilFunctions.stringIsNotEmpty(partner.getBooth_number())) {
            booth.setText(partner.getBooth_number());
        } else
            booth.setVisibility(View.GONE);
        imageLoader.displayImage(partner.getLogoUrl(), image, roundesOptions);
        // The navigate button appears only when the partner has a TMap value. Its click handler in
        // init sends that value as the "id" extra to VenueWebViewActivity.
        if (UtilFunctions.stringIsNotEmpty(partner.getTMap())) {
            actionLayout.setVisibility(View.VISIBLE);
            navigateButton.setVisibility(View.VISIBLE);
        }
        addSocialLinks();
        addPartnerLinks();

    }

    /**
     * Fetches the partner's social links without a network check. On success the result replaces
     * the shared linkList field, and each link whose title is "facebook" or "twitter" (ignoring
     * case) reveals the matching icon. Links with any other title, including LinkedIn, are ignored
     * here.
     */
    protected void addSocialLinks() {
        final GetPartnerLinksService linksService = new GetPartnerLinksService(this, partnerId);
        linksService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean success) {
                if (success) {
                    linkList = linksService.getLinksResult();
                    if (linkList.size() > 0) {
                        socialContainer.setVisibility(View.VISIBLE);

                        for (int i = 0; i < linkList.size(); i++) {
                            final Link link =
                                    linkList.get(i);

                            if (link.getTitle().equalsIgnoreCase("facebook")) {
                                fb.setVisibility(View.VISIBLE);
                                fb.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        try {

                                            // The Facebook URL is lowercased and passed through
                                            // createValidURl before it is opened. Any failure to
                                            // parse or launch it is swallowed, so the tap does
                                            // nothing.
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(UtilFunctions.createValidURl(link.getUrl().toLowerCase()))));
                                        } catch (Exception e) {
                                        }

                                    }

                                });
                            } else if (link.getTitle().equalsIgnoreCase("twitter")) {
                                twitter.setVisibility(View.VISIBLE);
                                twitter.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        {

                                            TwitterUtil.openAccount(link.getUrl(), PartnerDetailsActivity.this);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }

            }
        });
        // The request is asynchronous, so its callback can overwrite linkList after
        // addPartnerLinks, which runs next, has already built and drawn the contact rows.
        linksService.execute();
    }

    /**
     * Builds the "find us" contact rows from the partner's own fields and draws them through
     * setLinks. Every row is inserted at index 0, so the final order is address, email, website,
     * phone.
     */
    protected void addPartnerLinks() {
        // Starts from an empty list, dropping whatever the social-link callback may already have
        // stored in the shared field.
        linkList = new ArrayList<>();
        if (UtilFunctions.stringIsNotEmpty(partner.getTelephone())) {
            Link link = new Link();
            link.setIcon_unicode(getString(R.string.icon_phone));
            link.setTitle(partner.getTelephone());
            link.setUrl(partner.getTelephone());
            linkList.add(0, link);
        }
        if (UtilFunctions.stringIsNotEmpty(partner.getWebsite())) {
            Link link = new Link();
            link.setIcon_unicode(getString(R.string.icon_globe));
            link.setTitle(
                    partner.getWebsite());
            link.setUrl(partner.getWebsite());
            linkList.add(0, link);
        }
        if (UtilFunctions.stringIsNotEmpty(partner.getEmail())) {
            Link link = new Link();
            link.setIcon_unicode(getString(R.string.icon_envelope));
            link.setTitle(partner.getEmail());
            link.setUrl(partner.getEmail());
            linkList.add(0, link);
        }
        // Joins address, state, city and country with ", " and skips empty parts. For example, an
        // empty address, an empty state, city "Cairo" and country "Egypt" give "Cairo", then
        // "Cairo, Egypt".
        String add = "";
        if (UtilFunctions.stringIsNotEmpty(partner.getAddress())) {
            add = partner.getAddress();
        }
        if (UtilFunctions.stringIsNotEmpty(partner.getState()) && UtilFunctions.stringIsNotEmpty(partner.getAddress())) {
            add += ", " + partner.getState();
        } else if (UtilFunctions.stringIsNotEmpty(partner.getState()))
            add += partner.getState();
        if (UtilFunctions.stringIsNotEmpty(partner.getCity())) {
            if (UtilFunctions.stringIsNotEmpty(partner.getState()) || UtilFunctions.stringIsNotEmpty(partner.getAddress()))
                add += ", " + partner.getCity();
            else
                add += partner.getCity();
        }
        if (UtilFunctions.stringIsNotEmpty(partner.getCountry())) {
            if (UtilFunctions.stringIsNotEmpty(partner.getState()) || UtilFunctions.stringIsNotEmpty(partner.getAddress()) || UtilFunctions.stringIsNotEmpty(partner.getCity()))
                add += ", " + partner.getCountry();
            else
                add += partner.getCountry();
        }

        if (UtilFunctions.stringIsNotEmpty(add)) {
            Link link = new Link();
            link.setIcon_unicode(getString(R.string.icon_map_marker));

            link.setTitle(add);
            link.setUrl(add);
            linkList.add(0, link);
        }
        // With no contact fields and no address parts, the find-us card keeps whatever visibility
        // the layout gives it.
        if (linkList.size() > 0)
            setLinks();

    }

    /**
     * Clearing the container first means a second setData pass replaces the rows instead of
     * duplicating them. Each row shows the link's URL text, not its title.
     */
    @Override
    protected void setLinks() {
        findUsContainer.setVisibility(View.VISIBLE);
        links.removeAllViews();
        for (int i = 0; i < linkList.size(); i++) {
            final Link link = linkList.get(i);

            View linkLayout = getLayoutInflater().inflate(R.layout.sponsor_link_layout, null);
            TextView linkIcon = (TextView) linkLayout.findViewById(R.id.link_icon);
            linkIcon.setText(link.getIcon_unicode());
            linkIcon.setTypeface(font);
            TextView linkView = (TextView) linkLayout.findViewById(R.id.link);
            linkView.setText(link.getUrl());

            linkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row type is worked out by comparing its text with the partner's email
                    // and then its telephone. Everything else, such as the website and the address
                    // text, goes to openExternalLink.
                    if (link.getUrl().equals(partner.getEmail())) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("message/rfc822");
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{partner.getEmail()});
                        try {
                            // If no mail app can handle the chooser, the ActivityNotFoundException
                            // is caught and a toast is shown instead of crashing.
                            startActivity(createEmailOnlyChooserIntent(intent, getString(R.string.send_via_mail)));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(PartnerDetailsActivity.this, getString(R.string.no_mail_clients), Toast.LENGTH_SHORT).show();
                        }

                    } else if (link.getUrl().equals(partner.getTelephone())) {
                        // ACTION_DIAL only opens the dialer with the number filled in, so it
                        // places no call and needs no call permission.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + partner.getTelephone()));
                        startActivity(intent);
                    } else
                        openExternalLink(link.getUrl());
                }
            });


            links.addView(linkLayout);

        }
    }

    /**
     * Cache first, then network. When caching is enabled, the cached partner is read synchronously
     * and drawn at once, and setAddToCache is switched on for the request. The request then always
     * runs, and on success the fresh partner replaces the cached one and the page is redrawn.
     */
    void callPartnerDetails() {
        final GetEventSinglePartnerService par = new GetEventSinglePartnerService(this, partnerId, eventId);


        if (UserSession.isCacheEnabled(PartnerDetailsActivity.this)) {
            par.setAddToCache(true);
            partner = par.getPartnerCachedResult();
            if (partner != null) {
                assignDataToViews();

            }
        }
        par.setTaskCallbackListener(new TaskCallBack() {

            @Override
            public void TaskCallBack(boolean success) {
                if (success) {
                    partner = par.getPartnerResult();
                    if (partner != null) {
                        assignDataToViews();
                    }
                }
            }
        });
        par.execute();

        // Guests skip the bookmark check and register for login events instead. onDestroy removes
        // this registration.
        if (UserStatus.getInstance(this).isGuest()) {
            GuestLoginObserver.getInstance().add(this);
        } else {
            checkBookmarks();
        }

    }

    /**
     * Must run after setContentView, because every lookup here searches the content view for its
     * views.
     */
    private void init() {
        image = (ImageView) findViewById(R.id.image);
        name = (TextView) findViewById(R.id.name);
        actionLayout = (LinearLayout) findViewById(R.id.actions_layout);
        materialButton = (Button) findViewById(R.id.material_btn);
        socialContainer = (CardView) findViewById(R.id.links_fragment_container);
        level = (TextView) findViewById(R.id.level);
        aboutContainer = (CardView) findViewById(R.id.sponsor_layout_about_card_view_container);
        bioContainer = (RelativeLayout) findViewById(R.id.sponsor_details_bio_container);
        bio = (TextView) findViewById(R.id.bio);
        bioSep = findViewById(R.id.bio_sep);
        booth = (TextView) findViewById(R.id.booth);
        findUsContainer = (CardView) findViewById(R.id.sponsor_layout_find_us_card_view_container);
        parent = (ScrollView) findViewById(R.id.parent);
        shadow = (TextView) findViewById(R.id.shadow);
        links = (LinearLayout) findViewById(R.id.links_layout);
        bioContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the bio. From the collapsed cap of 6 it expands to the full line count
                // and hides the shadow. From a larger cap it collapses back to 6 and shows the
                // shadow. For a 10-line bio the cap goes 6, then 10, then 6.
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
        fb = (TextView) findViewById(R.id.fb);

        twitter = (TextView) findViewById(R.id.twitter);
        linkedin = (TextView) findViewById(R.id.linkedin);

        fb.setTypeface(font);
        twitter.setTypeface(font);
        linkedin.setTypeface(font);
        navigateButton = (Button) findViewById(R.id.navigate_btn);
        navigateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is made visible only by setData, which runs after partner has loaded,
                // so partner is non-null when this is clicked.
                Intent mapIntent = new Intent(PartnerDetailsActivity.this, VenueWebViewActivity.class);
                mapIntent.putExtra("id", partner.getTMap());
                startActivity(mapIntent);
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.exhibitor_menu, menu);
        // The bookmark item uses a custom action view that holds a text icon drawn with the icon
        // font and a progress spinner. checkBookmarks and the click handler below both use these
        // two views.
        RelativeLayout item = (RelativeLayout) MenuItemCompat.getActionView(menu.findItem(R.id.action_bookmark));
        bookmarkIcon = (TextView) item.findViewById(R.id.actionbar_menu_icon);
        bookmarkIcon.setTypeface(font);
        progressBar = (ProgressBar) item.findViewById(R.id.progressBar);

        // On API 19 and above, the LightingColorFilter multiplies the red, green and blue channels
        // by 0, then adds the white resource colour, so the spinner is drawn white. Older versions
        // use a MULTIPLY filter with the same colour.
        if (Build.VERSION.SDK_INT >= 19)
            progressBar.getIndeterminateDrawable().setColorFilter(
                    new LightingColorFilter(0xFF000000, res.getColor(R.color.white)));
        else
            progressBar.getIndeterminateDrawable().setColorFilter(res.getColor(R.color.white),
                    PorterDuff.Mode.MULTIPLY);
        progressBar.setVisibility(View.VISIBLE);

        // Guests get no bookmark check, so the spinner is hidden and an empty star is shown
        // straight away.
        if (UserStatus.getInstance(PartnerDetailsActivity.this).isGuest()) {
            progressBar.setVisibility(View.GONE);
            bookmarkIcon.setText(res.getText(R.string.icon_star_empty));
            bookmarkIcon.setVisibility(View.VISIBLE);
        }

        // For signed-in users, the star and BookmarksFragment.BOOKMARK_STATUS change as soon as
        // the icon is tapped. isBookmarked changes only when the matching service reports success.
        bookmarkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserStatus.getInstance(PartnerDetailsActivity.this).isGuest()) {
                    openGuestDialogActivity(GuestActionsType.BOOK_MARK_PARTNER.getValue(), partnerId);
                } else {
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
        progressBar = (ProgressBar) item.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        if (Build.VERSION.SDK_INT >= 19)
            progressBar.getIndeterminateDrawable().setColorFilter(
                    new LightingColorFilter(0xFF000000, res.getColor(R.color.white)));
        else
            progressBar.getIndeterminateDrawable().setColorFilter(res.getColor(R.color.white),
                    PorterDuff.Mode.MULTIPLY);
        return true;
    }

    /**
     * Opens the guest login dialog and records the pending action's type and object id.
     * onGuestLoggedInDone reads that action back after login.
     */
    private void openGuestDialogActivity(String bookmarkSessionType, String objectId) {
        GuestManager.getInstance().openGuestLoginDialog(PartnerDetailsActivity.this, getString(R.string.bookmark_partner), true);
        Guest.setAction(bookmarkSessionType, objectId);
    }

    /**
     * Offline, only the no-internet message is shown. The star the caller already emptied stays
     * empty, and isBookmarked stays true.
     */
    public void deleteBookmark() {

        final DeleteBookmarkService bookmarkService = new DeleteBookmarkService(this,  BookmarkType.PARTNER.getValue(), partnerId);
        bookmarkService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean success) {
                if (success) {
                    isBookmarked = false;
                    bookmarkPartner(partner, false);

                }
            }
        });
        if (isNetworkAvailable())
            bookmarkService.execute();
        else
            noInternetMessage();

    }

    /**
     * The two analytics calls sit in separate try blocks, so a failure in either one, for example
     * a null partner, skips only that event and still lets the bookmark request go out.
     */
    public void bookmark() {
        try {
            Map<String, String> m = new HashMap();
            m.put("Type", "Partner");
            m.put("Name", partner.getName());
            m.put("Id", partnerId + "");

            TrackingUtils.trackEvent("Bookmark", m);
        } catch (Exception e) {
        }
        try {
            MixpanelUtil mixpanelUtil = new MixpanelUtil(this);
            JSONObject properties = new JSONObject();
            properties.put("Event ID", eventId);
            properties.put("Type", BookmarkType.PARTNER.getValue());
            properties.put("Object Name", partner.getName());
            properties.put("Object ID", partner.getId());
            mixpanelUtil.trackEvent("Favorite", properties);
        } catch (Exception e) {

        }
        final BookmarksService bookmarkService = new BookmarksService(this,  BookmarkType.PARTNER.getValue(), partnerId);
        bookmarkService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean success) {
                if (success) {
                    isBookmarked = true;
                    bookmarkPartner(partner, true);

                }
            }
        });
        // Offline, the request is not sent, so isBookmarked and the stored Realm copy stay
        // unchanged even though the caller has already filled the star.
        if (isNetworkAvailable())
            bookmarkService.execute();
        else
            noInternetMessage();
    }

    /**
     * Updates only a Realm row that already exists for this partner id and event. No row is ever
     * created here. The transaction is opened and committed even when no row matches.
     */
    private void bookmarkPartner(Partner partner, boolean bookmarked) {
        if (partner == null)
            return;
        Realm realm = ((BrilatecApplication) getApplicationContext()).getRealmInstance();
        Partner realmPartner = realm.where(Partner.class).equalTo("id", partner.getId()).equalTo("eventId", eventId).findFirst();
        realm.beginTransaction();
        if (realmPartner != null) {
            realmPartner.setBookmarked(bookmarked);
            realmPartner.setEventId(eventId);
            realm.copyToRealmOrUpdate(realmPartner);
        }
        realm.commitTransaction();
    }

    /**
     * The server answer is compared with the string "true"; any other value is treated as not
     * bookmarked. The local store is synced in both cases once the partner has loaded.
     */
    public void checkBookmarks() {
        final CheckUserBookmarkService checkUserBookmarkService = new CheckUserBookmarkService(this, partnerId, BookmarkType.PARTNER.getValue());

        checkUserBookmarkService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean success) {
                if (success) {
                    // The spinner is hidden and the icon shown only on success. After a failed
                    // check, nothing in this method hides the spinner.
                    progressBar.setVisibility(View.GONE);
                    bookmarkIcon.setVisibility(View.VISIBLE);

                    // Uses progressBar and bookmarkIcon, which are assigned only in
                    // onCreateOptionsMenu, so the menu must be created before this callback runs.
                    if (checkUserBookmarkService.getResult().equals("true")) {
                        bookmarkIcon.setText(res.getText(R.string.icon_star));
                        isBookmarked = true;
                        bookmarkPartner(partner, true);

                    } else {
                        bookmarkIcon.setText(res.getText(R.string.icon_star_empty));
                        isBookmarked = false;
                        bookmarkPartner(partner, false);

                    }

                }
            }
        });

        // Without a network, no request is made and this method changes no views.
        if (isNetworkAvailable())
            checkUserBookmarkService.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GuestLoginObserver.getInstance().remove(this);
    }

    @Override
    public void onGuestLoggedInDone(boolean loggedIn) {
        Log.d("Guest", "GuestLoggedIn Exhibitors");
        List<GuestAction> guestActions = Guest.getActions();
        if (!guestActions.isEmpty()
                && guestActions.get(0).getType().equals(GuestActionsType.BOOK_MARK_PARTNER.getValue())
                && guestActions.get(0).getObjectId().equals(partnerId)) {
            bookmark();
            bookmarkIcon.setText(res.getText(R.string.icon_star));
            BookmarksFragment.BOOKMARK_STATUS = true;
            Guest.clearActions();

        }

    }
}
