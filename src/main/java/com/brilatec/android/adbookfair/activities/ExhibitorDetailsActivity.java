/*
 * Shows one exhibitor's profile for an event and lets a signed-in user bookmark it. onCreate reads
 * the ids from the launching Intent and binds views in init. It then loads the exhibitor from a
 * feature lookup, from the cache or from an async service, and fills the header with setBasicData
 * and the rest with setData, which starts more async requests for materials, social links and
 * products. The action-bar star mirrors isBookmarked: checkBookmarks sets it, and bookmark and
 * deleteBookmark change it. Guests get a login dialog instead, and their pending bookmark is
 * replayed in onGuestLoggedInDone through the GuestLoginObserver registration that onDestroy
 * removes.
 */
package com.brilatec.android.adbookfair.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.data.BookmarkType;
import com.brilatec.android.adbookfair.data.Exhibitor;
import com.brilatec.android.adbookfair.data.Link;
import com.brilatec.android.adbookfair.data.RealmString;
import com.brilatec.android.adbookfair.data.User;
import com.brilatec.android.adbookfair.fragments.BookmarksFragment;
import com.brilatec.android.adbookfair.retrofitservices.BookmarksService;
import com.brilatec.android.adbookfair.retrofitservices.CheckUserBookmarkService;
import com.brilatec.android.adbookfair.retrofitservices.DeleteBookmarkService;
import com.brilatec.android.adbookfair.retrofitservices.GetEventSingleExhibitorService;
import com.brilatec.android.adbookfair.retrofitservices.GetExhibitorResourcesService;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * params, font, res, imageLoader, roundesOptions and links are not declared in this class, so they
 * come from SponsorExhibitorDetailsActivity; so do isNetworkAvailable, noInternetMessage,
 * showMenu, createEmailOnlyChooserIntent and openExternalLink.
 */
public class ExhibitorDetailsActivity extends
		SponsorExhibitorDetailsActivity implements OnGuestLoggedIn {

	/**
	 * The layouts are filled by setCategories, setProducts and the material and navigate buttons;
	 * their card containers are made VISIBLE only when there is content to show.
	 */
	protected LinearLayout catLayout, productsLinksLayout, actionLayout;
	protected ScrollView parent;
	protected TextView shadow;
	protected Button navigateButton,  materialButton;

	protected String eventId, eventName, eventHashTag;
	protected String featureID;
	/**
	 * Starts as the Intent's "exhibitor-id" and is replaced by the loaded exhibitor's id when one
	 * is available; every bookmark and resource request uses it.
	 */
	String exhibitorID;

	protected ImageView image;
	protected TextView name, fb, twitter, linkedin, externalLink, industry,
			booth;
	protected TextView bio;
	protected User user;
	protected CardView socialContainer;
	protected CardView aboutContainer;
	protected RelativeLayout bioContainer;
	protected CardView findUsContainer;
	protected CardView categoriesContainer;
	protected CardView productsContainer;

	protected String  openedFrom;

	protected Exhibitor exhibitor;
	/**
	 * Shared state: addExhibitorLinks fills linkList with contact entries and setLinks reads it at
	 * once, while addSocialLinks assigns the social links to it when its request returns.
	 */
	protected ArrayList<Link> linkList;
	/**
	 * Set only from server results (checkBookmarks, and the bookmark and deleteBookmark callbacks
	 * on success); the star's click handler reads it to choose between adding and deleting.
	 */
	protected boolean isBookmarked;
	private TextView bookmarkIcon;
	ProgressBar progressBar;
	protected ProgressBar loader;
	/**
	 * Current line limit of the bio, starting at the collapsed height of 6; values above 6 mean
	 * the bio is expanded.
	 */
	protected int max = 6;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The layout params are reapplied after a rotation so the scroll view keeps them on API 19
		// and up.
		if (Build.VERSION.SDK_INT >= 19)
			parent.setLayoutParams(params);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exhibitor_layout);

		// The first two extras are keyed by string resources, the rest by literal keys.
		eventId = getIntent().getStringExtra(getString(R.string.event_id));
		eventName = getIntent().getStringExtra(getString(R.string.event_name));
		eventHashTag = getIntent().getStringExtra("hash_tag");

		exhibitorID = getIntent().getStringExtra("exhibitor-id");
		featureID = getIntent().getStringExtra("feature-id");
        openedFrom = getIntent().getStringExtra("KEY_OPENED_FROM");

		// init must run before any setBasicData or setData call, because those write into the
		// views it binds.
		init();

		// If exhibitor is already set at this point, its id takes precedence over the Intent's and
		// the header is filled before loading starts.
		if (exhibitor != null) {
			exhibitorID = exhibitor.getId();
			setBasicData();
		}


		if (Build.VERSION.SDK_INT >= 19)
			parent.setLayoutParams(params);

		// The loader stays visible until the feature lookup returns or the service callback fires.
		loader.setVisibility(View.VISIBLE);
		GetEventSingleExhibitorService service = new GetEventSingleExhibitorService(
				ExhibitorDetailsActivity.this, exhibitorID, eventId);
		// With a feature id the exhibitor comes from getfeatureResult, called synchronously, and
		// execute is never called on that path.
		if (UtilFunctions.stringIsNotEmpty(featureID)) {
			Log.i("featureid", featureID);
			exhibitor = service.getfeatureResult(featureID);
			Log.i("featureid exh", exhibitor + "");
			if (exhibitor != null) {
				exhibitorID = exhibitor.getId();
				setBasicData();
				setData();
			}
			loader.setVisibility(View.GONE);
		} else {

			// With caching enabled, cached data is shown immediately; the request below still runs
			// and its callback binds the fresh result over it.
			if (UserSession.isCacheEnabled(ExhibitorDetailsActivity.this)) {
				service.setAddToCache(true);

				exhibitor = service.getCachedResult();
				if (exhibitor != null) {
					setBasicData();
					setData();
				}
			}

			service.setTaskCallbackListener(new TaskCallBack() {
				@Override
				public void TaskCallBack(boolean running) {
					loader.setVisibility(View.GONE);
					// A true flag means the request succeeded; on failure only the loader is
					// hidden and any cached data stays on screen.
					if (running) {
						exhibitor = service.getExhibtorsResult();
						if (!UserStatus.getInstance(ExhibitorDetailsActivity.this).isGuest()){
							checkBookmarks();
						}

						setBasicData();
						setData();
					}

				}
			});

			service.execute();
		}
		// Guests register for login notifications so a bookmark attempt can be replayed after
		// login; signed-in users get the current bookmark state straight away.
		if (UtilFunctions.stringIsNotEmpty(exhibitorID)) {
			if (UserStatus.getInstance(this).isGuest()) {
				GuestLoginObserver.getInstance().add(this);
			} else {
				checkBookmarks();
			}

		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// When the exhibitor has not loaded yet, getName throws and the catch skips this tracking
		// event; the Mixpanel block below is guarded the same way.
		try{
			Map<String, String> props = new HashMap<>();
			props.put("Event_Id",eventId);
			props.put("Exhibitor_Name",exhibitor.getName());
			props.put("Exhibitor_Id",""+exhibitorID);
			TrackingUtils.trackEvent(getString(R.string.event_exhibitor_view),props);
		} catch (Exception e) {e.printStackTrace();}

		try {
			MixpanelUtil mixpanel = new MixpanelUtil(this);
			JSONObject props = new JSONObject();
			props.put("Event ID", eventId);
			props.put("Exhibitor ID",exhibitorID);
			props.put("Exhibitor Name",exhibitor.getName());
			if (UtilFunctions.stringIsNotEmpty(openedFrom)) {
				props.put("Opened From", openedFrom);
			}
			mixpanel.trackEvent("Exhibitor Profile View",props);
		} catch (Exception e) {e.printStackTrace();}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.exhibitor_menu, menu);
		// The bookmark item uses a custom action view holding a star text icon and a spinner;
		// these two fields are what checkBookmarks, bookmark and deleteBookmark toggle.
		RelativeLayout bookmarkIconLayout = (RelativeLayout) MenuItemCompat.getActionView(menu.findItem(R.id.action_bookmark));
		bookmarkIcon = (TextView) bookmarkIconLayout.findViewById(R.id.actionbar_menu_icon);
		bookmarkIcon.setTypeface(font);
		progressBar = (ProgressBar) bookmarkIconLayout
				.findViewById(R.id.progressBar);
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			// A LightingColorFilter with multiplier 0xFF000000 zeroes the drawable's RGB and then
			// adds the colour, so the spinner is drawn solid white; older versions tint it with
			// MULTIPLY.
			progressBar.getIndeterminateDrawable().setColorFilter(
					new LightingColorFilter(0xFF000000, res
							.getColor(R.color.white)));
		} else {
			progressBar.getIndeterminateDrawable().setColorFilter(
					res.getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
		}
		// The spinner shows until checkBookmarks succeeds; guests never run that check, so the
		// block below shows them an empty star at once.
		progressBar.setVisibility(View.VISIBLE);


		if (UserStatus.getInstance(this).isGuest()) {
			progressBar.setVisibility(View.GONE);
			bookmarkIcon.setText(res.getText(R.string.icon_star_empty));
			bookmarkIcon.setVisibility(View.VISIBLE);
		}
		bookmarkIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (UserStatus.getInstance(ExhibitorDetailsActivity.this).isGuest()) {
					openGuestDialogActivity(
							GuestActionsType.BOOK_MARK_EXHIBITOR.getValue(),
							exhibitorID);
				} else {
                    // The star glyph is swapped before the request finishes, while isBookmarked
                    // changes only in the callback when the server reports success.
                    progressBar.setVisibility(View.VISIBLE);
                    bookmarkIcon.setVisibility(View.GONE);
                    if (isBookmarked) {
                        deleteBookmark();
                        bookmarkIcon.setText(res.getText(R.string.icon_star_empty));
                        // BOOKMARK_STATUS is a static flag on BookmarksFragment, set here to the
                        // state the user just chose.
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

	private void openGuestDialogActivity(String type, String objectID) {
		// Here we put a String from a specific Action like bookmarking or
		// companions..
		GuestManager.getInstance().openGuestLoginDialog(this,
				getString(R.string.bookmark_exhibitor), true);
		// Records the pending action as a type plus object id; onGuestLoggedInDone replays it only
		// when both match this exhibitor.
		Guest.setAction(type, objectID);
	}

	public void bookmark() {
        // Both tracking blocks swallow every exception, so a null exhibitor or an analytics error
        // never stops the bookmark request below.
        try{
            Map<String, String> props = new HashMap<>();
            props.put("Type","Exhibitor");
            props.put("Name",exhibitor.getName());
            props.put("Id",""+exhibitorID);
            TrackingUtils.trackEvent("Bookmark",props);
        } catch (Exception e) {}

		try {
			MixpanelUtil mixpanel = new MixpanelUtil(this);
			JSONObject props = new JSONObject();
			props.put("Event ID", eventId);
			props.put("Type", BookmarkType.EXHIBITOR.getValue());
			props.put("Object Name",exhibitor.getName());
			props.put("Object ID",exhibitor.getId());
			mixpanel.trackEvent("Favorite",props);
		} catch (Exception e) {}

		BookmarksService bookmarkService = new BookmarksService(this,BookmarkType.EXHIBITOR.getValue(), exhibitorID);
		bookmarkService.setTaskCallbackListener(new TaskCallBack() {
			@Override
			public void TaskCallBack(boolean result) {
				// The callback hides the spinner and shows the star again whether or not the
				// request succeeded.
				progressBar.setVisibility(View.GONE);
				bookmarkIcon.setVisibility(View.VISIBLE);
				if (result) {
					isBookmarked = true;
				}

			}
		});

		bookmarkService.execute();
	}

	public void deleteBookmark() {
		DeleteBookmarkService service = new DeleteBookmarkService(
				ExhibitorDetailsActivity.this, BookmarkType.EXHIBITOR.getValue(), exhibitorID);
		service.setTaskCallbackListener(new TaskCallBack() {
			@Override
			public void TaskCallBack(boolean result) {
				progressBar.setVisibility(View.GONE);
				bookmarkIcon.setVisibility(View.VISIBLE);
				if (result) {
					isBookmarked = false;
				}
			}
		});
		service.execute();
	}

	public void checkBookmarks() {
        final CheckUserBookmarkService checkUserBookmarkService = new CheckUserBookmarkService(
                ExhibitorDetailsActivity.this, exhibitorID,BookmarkType.EXHIBITOR.getValue());
        checkUserBookmarkService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean result) {
                // Only a successful check hides the spinner; the service result is a string, and
                // any value other than "true" shows an empty star.
                if (result) {
                    progressBar.setVisibility(View.GONE);
                    bookmarkIcon.setVisibility(View.VISIBLE);

                    if (checkUserBookmarkService.getResult().equals("true")) {
                        bookmarkIcon.setText(res.getText(R.string.icon_star));
                        isBookmarked = true;
                    } else {
                        bookmarkIcon.setText(res.getText(R.string.icon_star_empty));
                        isBookmarked = false;
                    }
                }
            }
        });
        checkUserBookmarkService.execute();

	}

	private void init() {
		image = (ImageView) findViewById(R.id.image);
		name = (TextView) findViewById(R.id.title);
		catLayout = (LinearLayout) findViewById(R.id.categories_layout);
		productsLinksLayout = (LinearLayout) findViewById(R.id.products_links_layout);

		actionLayout = (LinearLayout) findViewById(R.id.actions_layout);
		navigateButton = (Button) findViewById(R.id.navigate_btn);
		materialButton = (Button) findViewById(R.id.material_btn);

		socialContainer = (CardView) findViewById(R.id.social_layout);
		fb = (TextView) findViewById(R.id.fb);
		twitter = (TextView) findViewById(R.id.twitter);
		linkedin = (TextView) findViewById(R.id.linkedin);
		externalLink = (TextView) findViewById(R.id.external_link);
		// These text views render glyphs from the icon font, so they need the shared typeface to
		// show icons rather than characters.
		externalLink.setTypeface(font);
		fb.setTypeface(font);
		twitter.setTypeface(font);
		linkedin.setTypeface(font);

		industry = (TextView) findViewById(R.id.industry);

		aboutContainer = (CardView) findViewById(R.id.exhibitor_layout_about_card_view_container);
		bio = (TextView) findViewById(R.id.bio);
		bioContainer = (RelativeLayout) findViewById(R.id.exhibitor_details_bio_container);


		findUsContainer = (CardView) findViewById(R.id.exhibitor_layout_find_us_card_view_container);

		categoriesContainer = (CardView) findViewById(R.id.exhibitor_layout_categories_card_view_container);
		productsContainer = (CardView) findViewById(R.id.exhibitor_layout_products_card_view_container);

		loader = (ProgressBar) findViewById(R.id.loader);
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			loader.getIndeterminateDrawable().setColorFilter(
					new LightingColorFilter(0xFF000000, res
							.getColor(R.color.theme1)));
		} else {
			loader.getIndeterminateDrawable().setColorFilter(
					res.getColor(R.color.theme1), PorterDuff.Mode.MULTIPLY);
		}

		booth = (TextView) findViewById(R.id.booth);

		parent = (ScrollView) findViewById(R.id.parent);
		shadow = (TextView) findViewById(R.id.shadow);

		links = (LinearLayout) findViewById(R.id.links_layout);

		// Toggles the bio between collapsed (6 lines) and fully expanded
		bioContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.i("max", "" + max);
				// For a 10-line bio, the first click sets max to 10 and hides the shadow; the next
				// sees 10 > 6 and collapses back to 6 with the shadow shown. A 4-line bio already
				// had max set to 4 by setData, so a click sets 4 again and nothing changes.
				if (max <= 6) {
					max = bio.getLineCount();
					bio.setMaxLines(max);
					shadow.setVisibility(View.GONE);
				} else {
					max = 6;
					bio.setMaxLines(max);
					bio.setEnabled(false);
					shadow.setVisibility(View.VISIBLE);
				}
			}
		});

		// This placeholder handler only shows the id in a toast; setData replaces it with the
		// venue-map handler when the exhibitor has a TMap value.
		navigateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				navigate(exhibitor.getId());
			}
		});

	}

	protected void navigate(String tid) {
		Toast.makeText(this, "" + tid, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Requires a non-null exhibitor. An empty name leaves the title unchanged, an empty booth
	 * number hides the booth view, and the logo is loaded only when its URL is non-null.
	 */
	private void setBasicData() {
		if (UtilFunctions.stringIsNotEmpty(exhibitor.getName())) {
			name.setText(exhibitor.getName());
			getSupportActionBar().setTitle(exhibitor.getName());
		}
		if (UtilFunctions.stringIsNotEmpty(exhibitor.getBoothNumber()))
			booth.setText(exhibitor.getBoothNumber());
		else
			booth.setVisibility(View.GONE);

		if (exhibitor.getLogoUrl() != null) {
			imageLoader
					.displayImage(exhibitor.getLogoUrl(), image, roundesOptions);
		}


	}

	protected void setData(){


		if (UtilFunctions.stringIsNotEmpty(exhibitor.getAbout())) {
			aboutContainer.setVisibility(View.VISIBLE);
			UtilFunctions.setHTMLFormattedString(bio, exhibitor.getAbout());

			// The line count is only known after layout, so a one-shot global layout listener
			// waits for it; it removes itself first so later layout passes do not rerun it, using
			// the pre-Jelly Bean method name on older versions.
			ViewTreeObserver vto = bio.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					ViewTreeObserver vto = bio.getViewTreeObserver();
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						vto.removeGlobalOnLayoutListener(this);
					} else {
						vto.removeOnGlobalLayoutListener(this);
					}
					// More than 6 lines shows the fade shadow over the collapsed text; otherwise
					// max drops to the real count, so the toggle in init sees the bio as not
					// expandable.
					if (bio.getLineCount() > 6) {
						// generate shadow
						shadow.setVisibility(View.VISIBLE);
					} else {
						max = bio.getLineCount();
					}
				}
			});
		}

		if (UtilFunctions.stringIsNotEmpty(exhibitor.getIndustryName())) {
			industry.setText(exhibitor.getIndustryName());
		} else
			industry.setVisibility(View.GONE);

		// show icons
		if(UtilFunctions.stringIsNotEmpty(exhibitor.getTMap())) {
			// A non-empty TMap shows the action row and navigate button; the handler set further
			// down opens VenueWebViewActivity with that value as "id".
			actionLayout.setVisibility(View.VISIBLE);
			navigateButton.setVisibility(View.VISIBLE);
		}

		// Materials, social links and products need network requests, so offline only the
		// no-internet message is shown; the contact links and categories inside setCards are
		// skipped as well, even though they come from the exhibitor already in memory.
		if (isNetworkAvailable()) {
			getExhibitorMaterial();
			setCards();
		} else
			noInternetMessage();

		// Navigate Button
		if (UtilFunctions.stringIsNotEmpty(exhibitor.getTMap())) {
			actionLayout.setVisibility(View.VISIBLE);
			navigateButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ExhibitorDetailsActivity.this, VenueWebViewActivity.class);
					intent.putExtra("id", exhibitor.getTMap());
					startActivity(intent);

				}
			});
		}
	}

	/**
	 * Social links and products load asynchronously, while contact links and categories are built
	 * at once from the exhibitor in memory.
	 */
	protected void setCards() {
		addSocialLinks();
		addExhibitorLinks();
		addExhibitorCategories();
		addExhibitorProducts();
	}
	/**
	 * Only the first material is used: its title labels the button, which opens the popup to
	 * download it or request it by email.
	 */
	protected void getExhibitorMaterial(){
		// The click handler parses exhibitorID with Integer.parseInt, so it must be a decimal
		// integer string when the button is tapped.
		GetExhibitorResourcesService service = new GetExhibitorResourcesService(ExhibitorDetailsActivity.this, exhibitorID, "materials");

		service.setTaskCallbackListener(success -> {
			if(success){
				List<Link> materials = service.getResult();
				if(materials != null && materials.size() > 0){
					actionLayout.setVisibility(View.VISIBLE);
					materialButton.setVisibility(View.VISIBLE);
					materialButton.setText(materials.get(0).getTitle());
					materialButton.setOnClickListener(v -> showMenu(materials.get(0).getTitle(), materials.get(0).getUrl(), eventId, Integer.parseInt(exhibitorID), "exhibitors"));
				}
			}
		});
		service.execute();
	}

	protected void addSocialLinks(){
		GetExhibitorResourcesService service = new GetExhibitorResourcesService(ExhibitorDetailsActivity.this, exhibitorID, "links");

		// Titles are compared ignoring case: "facebook" and "twitter" get their own icons and any
		// other title goes to the generic link icon. With several generic links, each replaces the
		// previous listener, so the last one in the list is the one opened.
		service.setTaskCallbackListener(result1 -> {
			if(result1){
				linkList = service.getResult();
				if(linkList.size()>0){
					socialContainer.setVisibility(View.VISIBLE);
					for (int i1 = 0; i1 < linkList.size(); i1++) {
						final Link link = linkList.get(i1);
						if (link.getTitle().equalsIgnoreCase("facebook")) {
							fb.setVisibility(View.VISIBLE);

							fb.setOnClickListener(view -> {
								try {
									// The URL is lower-cased and passed through createValidURl
									// before being viewed; any failure, including no app to handle
									// it, is silently ignored.
									startActivity(new Intent(Intent.ACTION_VIEW,
											Uri.parse(UtilFunctions
													.createValidURl(link.getUrl()
															.toLowerCase()))));
								} catch (Exception e) {
								}

							});
						} else if (link.getTitle().equalsIgnoreCase("twitter")) {
							twitter.setVisibility(View.VISIBLE);
							twitter.setOnClickListener(view -> TwitterUtil.openAccount(
									link.getUrl(),
									ExhibitorDetailsActivity.this));
						} else {
							externalLink.setVisibility(View.VISIBLE);
							externalLink.setOnClickListener(view -> {
								try {
									startActivity(new Intent(Intent.ACTION_VIEW,
											Uri.parse(UtilFunctions
													.createValidURl(link.getUrl()
															.toLowerCase()))));
								} catch (Exception ignored) {

								}
							});
						}
					}
				}
			}
		});
		service.execute();
	}

	void addExhibitorProducts(){
		GetExhibitorResourcesService service = new GetExhibitorResourcesService(ExhibitorDetailsActivity.this, exhibitorID, "products");

		service.setTaskCallbackListener(success -> {
			if(success){
				ArrayList<Link> products = service.getResult();
				// A failed request or an empty or null list leaves the products card hidden.
				if(products != null && products.size()>0){
					setProducts(products);
				}
			}
		});
		service.execute();
	}

	protected void addExhibitorLinks() {
		// Each entry is inserted at index 0, so the final order reverses the order added:
		// location, email, website, then phone.
		linkList = new ArrayList<>();

		if (UtilFunctions.stringIsNotEmpty(exhibitor.getContactInfoTelephone())) {
			Link link = new Link();
			link.setIcon_unicode(getString(R.string.icon_phone));
			link.setTitle(exhibitor.getContactInfoTelephone());
			link.setUrl(exhibitor.getContactInfoTelephone());
			linkList.add(0, link);
		}

		if (UtilFunctions.stringIsNotEmpty(exhibitor.getContactInfoWebsite())) {
			Link link = new Link();
			link.setIcon_unicode(getString(R.string.icon_globe));
			link.setTitle(exhibitor.getContactInfoWebsite());
			link.setUrl(exhibitor.getContactInfoWebsite());
			linkList.add(0, link);
		}

		if (UtilFunctions.stringIsNotEmpty(exhibitor.getContactInfoEmail())) {
			Link link = new Link();
			link.setIcon_unicode(getString(R.string.icon_envelope));
			link.setTitle(exhibitor.getContactInfoEmail());
			link.setUrl(exhibitor.getContactInfoEmail());
			linkList.add(0, link);
		}

		// Parts are joined with ", " only when an earlier part exists. Example: address "12 Main
		// St", empty state, city "Cairo", country "Egypt" gives "12 Main St, Cairo, Egypt"; with
		// only a city the result is just "Cairo".
		String location="";
		if (UtilFunctions.stringIsNotEmpty(exhibitor.getAddress()))
			location = exhibitor.getAddress();
		if (UtilFunctions.stringIsNotEmpty(exhibitor.getState())){
			if (UtilFunctions.stringIsNotEmpty(exhibitor.getAddress()))
				location = location + ", "+ exhibitor.getState();
			else
				location = location + exhibitor.getState();
		}
		if (UtilFunctions.stringIsNotEmpty(exhibitor.getCity())){
			if (UtilFunctions.stringIsNotEmpty(exhibitor.getState()) || UtilFunctions.stringIsNotEmpty(exhibitor.getAddress()))
				location = location + ", "+ exhibitor.getCity();
			else
				location = location + exhibitor.getCity();
		}
		if (UtilFunctions.stringIsNotEmpty(exhibitor.getCountry())){
			if (UtilFunctions.stringIsNotEmpty(exhibitor.getState()) || UtilFunctions.stringIsNotEmpty(exhibitor.getAddress()) || UtilFunctions.stringIsNotEmpty(exhibitor.getCity()))
				location = location + ", "+ exhibitor.getCountry();
			else
				location = location + exhibitor.getCountry();
		}

		if (UtilFunctions.stringIsNotEmpty(location)) {
			Link link = new Link();
			link.setIcon_unicode(getString(R.string.icon_map_marker));
			link.setTitle(location);
			link.setUrl(location);
			linkList.add(0, link);
		}

		// With no contact data the Find Us card stays hidden.
		if(linkList.size()>0) {
			setLinks();
		}
	}
    @Override
	protected void setLinks() {

		findUsContainer.setVisibility(View.VISIBLE);
		// Clearing first keeps repeated calls, such as cached then fresh data, from duplicating
		// rows.
		links.removeAllViews();
		for (int i1 = 0; i1 < linkList.size(); i1++) {
			final Link link = linkList.get(i1);

			View item = getLayoutInflater().inflate(R.layout.exhibitor_details_item_list, null);

			TextView icon = (TextView) item.findViewById(R.id.link_icon);
			icon.setText(link.getIcon_unicode());
			icon.setTypeface(font);

			TextView linkTV = (TextView) item.findViewById(R.id.link);
			if(!link.getUrl().equals(exhibitor.getContactInfoEmail()) ||
					!link.getUrl().equals(exhibitor.getContactInfoTelephone())){
				linkTV.setMaxLines(4);
			}
			linkTV.setText(link.getUrl());
			linkTV.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// The row's action is picked by comparing its URL with the exhibitor's email
					// and then telephone: email opens an email-only chooser (message/rfc822),
					// telephone opens the dialer with a tel: URI, and everything else, such as the
					// website or location, goes to openExternalLink.
					if (link.getUrl().equals(exhibitor.getContactInfoEmail())) {
						Intent i = new Intent(Intent.ACTION_SEND);
						i.setType("message/rfc822");
						i.putExtra(Intent.EXTRA_EMAIL, new String[]{exhibitor.getContactInfoEmail()});
						try {
							startActivity(createEmailOnlyChooserIntent(i, getString(R.string.send_via_mail)));
						} catch (ActivityNotFoundException ex) {
							Toast.makeText(ExhibitorDetailsActivity.this, getString(R.string.no_mail_clients),
									Toast.LENGTH_SHORT).show();
						}

					} else if (link.getUrl().equals(exhibitor.getContactInfoTelephone())) {
						Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + exhibitor.getContactInfoTelephone()));
						startActivity(i);
					} else {
						openExternalLink(link.getUrl());
					}
				}
			});

			links.addView(item);
		}
	}

	protected void addExhibitorCategories(){
		// Categories come from the exhibitor's tags; each tag's value becomes one row, and a null
		// or empty tag list leaves the card hidden.
		if(exhibitor.getTags()!=null&& exhibitor.getTags().size()>0){
			ArrayList<String> categoriesList = new ArrayList<>();
			for (int i = 0; i < exhibitor.getTags().size(); i++) {
				categoriesList.add(exhibitor.getTags().get(i).getValue());
			}
			setCategories(categoriesList);
		}
	}
	protected void setCategories(ArrayList<String> values) {
		categoriesContainer.setVisibility(View.VISIBLE);
		catLayout.removeAllViews();
		for (int i1 = 0; i1 < values.size(); i1++) {
			String category = values.get(i1);
			View item = getLayoutInflater().inflate(R.layout.category_details_list_item, null);
			TextView icon = (TextView) item.findViewById(R.id.link_icon);
			icon.setText(getString(R.string.icon_circle));
			icon.setTypeface(font);
			// Each category row starts with a small 8sp circle glyph from the icon font as its
			// bullet.
			icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			((TextView) item.findViewById(R.id.link)).setText(category);
			catLayout.addView(item);
		}
	}

	void setProducts(ArrayList<Link> products) {
		productsContainer.setVisibility(View.VISIBLE);
		productsLinksLayout.removeAllViews();
		for (int i = 0; i < products.size(); i++) {
			Link link = products.get(i);
			View listItem = getLayoutInflater().inflate(R.layout.item_list_exhibitor_product, null);
			TextView linkTV = (TextView) listItem.findViewById(R.id.link);
			// The divider line is hidden on the last row only, so lines appear only between
			// products.
			if(i==products.size()-1){
				listItem.findViewById(R.id.line).setVisibility(View.GONE);
			}
			linkTV.setText(link.getTitle());
			// Products open inside the app's WebViewActivity, passed as "linkUrl", and not in an
			// external browser.
			listItem.setOnClickListener(view -> openUrl(link.getUrl()));
			productsLinksLayout.addView(listItem);
		}
	}
	public void openUrl(String url) {

		Intent intent = new Intent(ExhibitorDetailsActivity.this, WebViewActivity.class);
		intent.putExtra("linkUrl", url);

		startActivity(intent);

	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the registration from onCreate; it is called for signed-in users too, who were
		// never added.
		GuestLoginObserver.getInstance().remove(this);
	}

	@Override
	public void onGuestLoggedInDone(boolean result) {
		Log.d("Guest", "GuestLoggedIn Exhibitors");
		List<GuestAction> guestActions = Guest.getActions();
		// The result flag is not read. The bookmark runs only when the first pending action is an
		// exhibitor bookmark for this exhibitor, and all pending actions are cleared afterwards so
		// it is not replayed again.
		if (!guestActions.isEmpty()
				&& guestActions.get(0).getType()
				.equals(GuestActionsType.BOOK_MARK_EXHIBITOR.getValue())
				&& guestActions.get(0).getObjectId().equals(exhibitorID)) {
			bookmark();
			bookmarkIcon.setText(res.getText(R.string.icon_star));
			BookmarksFragment.BOOKMARK_STATUS = true;
			Guest.clearActions();
		}
	}
}
