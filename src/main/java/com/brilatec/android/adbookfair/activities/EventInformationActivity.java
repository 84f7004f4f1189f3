/*
 * Shows the details of one event, identified by the event id extra of the launching intent.
 * onCreate binds every view through init, then gets the event either from the cache or from an
 * asynchronous GetEventsServiceApiV2 call. Once the event is held in eventBasic, setData fills the
 * views. setData must run after init, because it writes to the views that init looks up. The
 * handlers registered in init read eventBasic only when clicked, so the ones that can fire before
 * data arrives check it for null, while the social link handlers are attached inside setData.
 */
package com.brilatec.android.adbookfair.activities;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.data.EventApiV2;
import com.brilatec.android.adbookfair.retrofitservices.GetEventsServiceApiV2;
import com.brilatec.android.adbookfair.util.TrackingUtils;
import com.brilatec.android.adbookfair.util.TwitterUtil;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.NumberFormat;
import java.util.Locale;

public class EventInformationActivity extends KitkatStatusBarActivity {

	protected String eventId;
	EventApiV2 eventBasic;
	LinearLayout aboutCard;
	LinearLayout locationCard;
	TextView eventName, eventDesc, eventDate, eventLocation,shadow;
	TextView mainEventName, mainEventHashtag, mapIcon, iconDate,iconLoc, video_icon,
			websiteIcon, fbIcon, twitterIcon,hashtag, social_txt;
	Typeface font, newFont;
	ImageLoader imageLoader;
	ImageView logoImageView, mapStaticImageView;
	String title;
	/**
	 * Current line cap of the description: 8 while collapsed, raised to the full line count when
	 * expanded, or set to the full count when the text already fits in 8 lines.
	 */
	int max = 8;
	RelativeLayout videoLayout;
	ImageView videoStaticImageView;
	String videoUrl;
	String mapStaticImageUrl;
	DisplayImageOptions options;
	ScrollView parent;
	/**
	 * Full line count of the description, measured once on its first layout pass and used as the
	 * expanded cap.
	 */
	int lineCount;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies to the root scroll view the same inherited layout params that onCreate sets on
		// API 19 and above.
		if(Build.VERSION.SDK_INT >= 19)
			parent.setLayoutParams(params);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.event_info_activity);
		imageLoader = ImageLoader.getInstance();
		
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.showImageOnLoading(R.drawable.listviewplaceholder)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		font = Typeface.createFromAsset(getAssets(),
				"fontawesome-webfont.ttf");
		
		newFont = Typeface.createFromAsset(getAssets(),
				"Brilatec-Icons.ttf");
		// The extra's key is itself a string resource, and getStringExtra yields null when the
		// caller supplied no such extra.
		eventId = getIntent().getStringExtra(getString(R.string.event_id));

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			setTitle();
		}

		init();
		// eventBasic is always null at this point, so data comes from the cache when caching is
		// enabled and holds the event, and otherwise from the server.
		if (eventBasic == null) {
			GetEventsServiceApiV2 eventService = new GetEventsServiceApiV2(
					this, eventId);
			if (UserSession.isCacheEnabled(this)) {
				eventBasic = eventService.getCachedResult();
				if (eventBasic != null) {
					setData();
				}
			}
			if (eventBasic == null) {
				// The callback replaces eventBasic only on success with a non-null result;
				// otherwise the views keep their layout defaults and no error is shown.
				eventService.setTaskCallbackListener(success -> {
					if (success && eventService.getEventsResult() != null) {
						eventBasic = eventService.getEventsResult();
						setData();
					}
				});
				eventService.execute();
			}
		} else {
			setData();
		}
		if(Build.VERSION.SDK_INT >= 19)
			parent.setLayoutParams(params);
	}

	protected void setTitle() {
		// Uses the configured display name of the information feature when one is set, otherwise
		// the built-in string.
		String featureName = AppConfiguration.getInstance()
				.getActiveConfiguration().getFeatureName("information");
		if (getSupportActionBar() != null) {
			if (featureName != null)
				getSupportActionBar().setTitle(featureName);
			else
				getSupportActionBar().setTitle(getString(R.string.information));

		}

	}
	public void openExternalLink(EventApiV2 eventBasic2) {
		try{
		// The stored website is lowercased and passed through createValidURl before parsing. Any
		// exception, such as no activity able to handle the view intent, is swallowed, so the
		// click does nothing.
		Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(UtilFunctions.createValidURl(eventBasic2.getWebsite().toLowerCase())));
		 startActivity(intent);
		}catch(Exception e){}
	}
	public void openHashtag(EventApiV2 eventBasic2) {
		TwitterUtil.openHashtag(eventBasic2.getHashtag(), this);
	}
	public void openfb(EventApiV2 eventBasic2) {
		try{
		 Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(UtilFunctions.createValidURl(eventBasic2.getFbPage().toLowerCase())));
		 startActivity(intent);
		}catch(Exception e){}
	}
	public void opentwitter(EventApiV2 eventBasic2) {
		try{
			TwitterUtil.openAccount(eventBasic2.getTwitterAccount(),this);
		}catch(Exception e){}
	}

	void setData() {
		videoUrl = this.eventBasic.getVideoUrl();

		imageLoader.displayImage(eventBasic.getAvatar().getLarge(), logoImageView);

		// The video section appears only when the URL is non-empty and not the literal text
		// "null". The thumbnail URL is built from the id that getYoutubeVideoId extracts after a
		// scheme is prefixed to the stored value.
		if (!UtilFunctions.stringIsEmpty(videoUrl) && !videoUrl.equalsIgnoreCase("null")) {
			videoLayout.setVisibility(View.VISIBLE);
			String videoStaticImageUrl = "http://img.youtube.com/vi/"
					+ UtilFunctions.getYoutubeVideoId("http://" + videoUrl)
					+ "/default.jpg";
			imageLoader.displayImage(videoStaticImageUrl, videoStaticImageView,options);
		}

		eventName.setText(getString(R.string.about) + " " + eventBasic.getName());	
		mainEventName.setText(eventBasic.getName());
		
		// The hashtag is prefixed with "#" only when non-empty. A null hashtag is treated as
		// empty.
		if(!UtilFunctions.stringIsEmpty(eventBasic.getHashtag())){
			mainEventHashtag.setText("#"+eventBasic.getHashtag());
		}

		NumberFormat formatter = NumberFormat.getInstance(Locale.getDefault());
		// With at most two integer digits NumberFormat drops higher-order digits, so hours and
		// minutes render with no more than two digits.
		formatter.setMaximumIntegerDigits(2);
		// The timezone is read as a sign, hours, a colon and minutes. For "+5:30", values is
		// {"+5", "30"}; substring(1) drops the sign so first is 5, and second is 30.
		String[] values = eventBasic.getTimezone().split(":");
		int first = Integer.parseInt(values[0].substring(1));
		int second = Integer.parseInt(values[1]);

		String tempFirst = formatter.format(first);
		String tempSecond = formatter.format(second);
		// Formatting 0 yields the locale's own zero digit, so the padding matches the digits of
		// the formatted numbers.
		String frmtfirst = formatter.format(0);

		// Pad single-digit hours and minutes with a leading zero.
		if (tempFirst.length() == 1) {
			tempFirst = frmtfirst + tempFirst;
		}
		if (tempSecond.length() == 1) {
			tempSecond = frmtfirst + tempSecond;
		}

		// Continuing the example, the second line ends with " (GMT+05:30)", the sign taken from
		// the first character of the raw timezone.
		eventDate.setText(eventBasic.getDateFormatted2(this) + "\n"
				+ eventBasic.getTimeFormatted2(this)
				+ " (GMT"
				+ eventBasic.getTimezone().charAt(0)
				+ tempFirst + ":"
				+ tempSecond + ")");

		eventDesc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// One-shot toggle: with max at or below 8 the text expands to its full line count
				// and the shadow is hidden; otherwise it collapses back to 8. The listener then
				// removes itself, so only the first click has an effect.
				if(max <= 8){
					max = lineCount;
					eventDesc.setMaxLines(max);
					shadow.setVisibility(View.GONE);	
				}
				else{
					max = 8;
					eventDesc.setMaxLines(max);
					shadow.setVisibility(View.VISIBLE);
				}
				eventDesc.setOnClickListener(null);
			}
		});
		
		eventLocation.setText(eventBasic.getLocation());
		
		// Without a coordinate both the static map and the directions icon are hidden, so their
		// click handlers in init cannot be triggered.
		if (eventBasic.getLocationCoordinate() != null) {
			LatLng geoPoint = eventBasic.getLocationCoordinate().getGeoPoint();
			mapStaticImageUrl = "http://maps.googleapis.com/maps/api/staticmap?center="
					+ geoPoint.latitude
					+ ","
					+ geoPoint.longitude
					+ "&zoom=10&size=640x640&sensor=false&key=YOUR_API_KEY";
			imageLoader.displayImage(mapStaticImageUrl, mapStaticImageView,options);
			mapStaticImageView.setVisibility(View.VISIBLE);
		} else{
			mapStaticImageView.setVisibility(View.GONE);
			mapIcon.setVisibility(View.GONE);
			
		}

		// An event without info text hides the whole about card.
		if (UtilFunctions.stringIsNotEmpty(eventBasic.getInfo())) {
			Log.i("info",eventBasic.getInfo().trim());
			eventDesc.setText(Html.fromHtml(eventBasic.getInfo().trim()));
			eventDesc.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
								// The listener removes itself on its first call, so the line count
								// is measured once, after the HTML text has been laid out. API
								// levels below 16 only offer the older removal method.
								ViewTreeObserver obs = eventDesc.getViewTreeObserver();
								if (android.os.Build.VERSION.SDK_INT < 16) {
							         obs.removeGlobalOnLayoutListener(this);
							      }
							      else 
							      {
							         obs.removeOnGlobalLayoutListener(this);
							      }
								
								lineCount = eventDesc.getLineCount();
								// Text longer than 8 lines is capped at 8 with the shadow shown. A
								// 5-line text instead sets max to 5, so a later click expands to
								// the same 5 lines and hides the shadow.
								if(eventDesc.getLineCount()>8) {
									shadow.setVisibility(View.VISIBLE);
									eventDesc.setMaxLines(8);
								}else {
									max = eventDesc.getLineCount();
								}
						}
					});

		} else {
			aboutCard.setVisibility(View.GONE);
		}
		
			
		// Each social icon, and the shared social heading, becomes visible only when its field is
		// non-empty.
		if (!UtilFunctions.stringIsEmpty(eventBasic.getFbPage())) {
			fbIcon.setVisibility(View.VISIBLE);
			social_txt.setVisibility(View.VISIBLE);
			fbIcon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					openfb(eventBasic);

				}
			});
		}
		if (!UtilFunctions.stringIsEmpty(eventBasic.getTwitterAccount())) {
			twitterIcon.setVisibility(View.VISIBLE);
			social_txt.setVisibility(View.VISIBLE);
			
			twitterIcon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					opentwitter(eventBasic);
				}

			});
		}
		
		if (!UtilFunctions.stringIsEmpty(eventBasic.getWebsite())) {
			websiteIcon.setVisibility(View.VISIBLE);
			social_txt.setVisibility(View.VISIBLE);
			websiteIcon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					openExternalLink(eventBasic);

				}
			});
		}
		if (!UtilFunctions.stringIsEmpty(eventBasic.getHashtag())) {
			hashtag.setVisibility(View.VISIBLE);
			// The hashtag icon shows a literal "#", and it opens the tag through TwitterUtil in
			// the same way as the hashtag under the event name.
			hashtag.setText("#");
			social_txt.setVisibility(View.VISIBLE);
			
			hashtag.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openHashtag(eventBasic);
				}
			});
			
			mainEventHashtag.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openHashtag(eventBasic);
				}
			});
			
		}

	}

	private void init() {
		mainEventName = (TextView)findViewById(R.id.event_name);
		mainEventHashtag = (TextView)findViewById(R.id.event_hashtag);
		logoImageView = (ImageView)findViewById(R.id.logo);
		aboutCard = (LinearLayout) findViewById(R.id.about_card);
		fbIcon = (TextView) findViewById(R.id.fb_icon);
		twitterIcon = (TextView) findViewById(R.id.tw_icon);
		websiteIcon = (TextView) findViewById(R.id.website_icon);
		hashtag = (TextView) findViewById(R.id.hash_icon);
		social_txt = (TextView) findViewById(R.id.social_txt);
		fbIcon.setTypeface(font);
		twitterIcon.setTypeface(font);
		websiteIcon.setTypeface(font);
		locationCard = (LinearLayout) findViewById(R.id.location_card);
		parent = (ScrollView)findViewById(R.id.parent);

		eventName = (TextView) findViewById(R.id.info_event_name);
		eventDesc = (TextView) findViewById(R.id.event_description);
		// Link movement makes links inside the HTML description clickable.
		eventDesc.setMovementMethod(LinkMovementMethod.getInstance());
		shadow = (TextView) findViewById(R.id.shadow);
		iconDate = (TextView)findViewById(R.id.icon_date);
		iconDate.setTypeface(newFont);
		eventDate = (TextView) findViewById(R.id.event_date);
		eventLocation = (TextView) findViewById(R.id.event_location);
		mapStaticImageView = (ImageView) findViewById(R.id.map_image);
		mapIcon = (TextView) findViewById(R.id.driveTolocation);
		iconLoc = (TextView)findViewById(R.id.icon_loc);
		iconLoc.setTypeface(newFont);
		videoLayout = (RelativeLayout) findViewById(R.id.video_layout);
		video_icon = (TextView) findViewById(R.id.video_icon);
		videoStaticImageView = (ImageView) findViewById(R.id.video_image);
		video_icon.setTypeface(font);

		// The click passes the raw stored video URL, not the extracted id, to PlayVideoActivity
		// under the "url" key.
		videoLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(EventInformationActivity.this,
						PlayVideoActivity.class);
				i.putExtra("url", videoUrl);
				startActivity(i);

			}
		});

		// Opens driving directions to the event coordinate by pinning the view intent to the maps
		// app component. If that app is missing, the resulting ActivityNotFoundException shows a
		// toast. The tracking call has its own try, so it runs whether or not navigation
		// succeeded, and its failures are ignored.
		mapStaticImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (eventBasic != null) {
						LatLng geoPoint = eventBasic.getLocationCoordinate()
								.getGeoPoint();

						Intent intent = new Intent(
								android.content.Intent.ACTION_VIEW,
								Uri.parse("http://maps.google.com/maps?f=d&daddr="
										+ geoPoint.latitude + ","
										+ geoPoint.longitude));
						intent.setComponent(new ComponentName(
								"com.google.android.apps.maps",
								"com.google.android.maps.MapsActivity"));
						startActivity(intent);
					}
				} catch (ActivityNotFoundException e) {
					Toast.makeText(EventInformationActivity.this, R.string.map_app_not_found,
							Toast.LENGTH_LONG).show();

				}
				try {
					TrackingUtils.trackEvent(getString(R.string.event_get_directions));
				} catch (Exception e) {
				}
			}
		});

		// Same directions and tracking behavior as the map image, attached to the directions icon.
		mapIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (eventBasic != null) {
						LatLng geoPoint = eventBasic.getLocationCoordinate()
								.getGeoPoint();

						Intent intent = new Intent(
								android.content.Intent.ACTION_VIEW,
								Uri.parse("http://maps.google.com/maps?f=d&daddr="
										+ geoPoint.latitude + ","
										+ geoPoint.longitude));
						intent.setComponent(new ComponentName(
								"com.google.android.apps.maps",
								"com.google.android.maps.MapsActivity"));
						startActivity(intent);
					}
				} catch (ActivityNotFoundException e) {
					Toast.makeText(EventInformationActivity.this, getString(R.string.map_app_not_found),
							Toast.LENGTH_LONG).show();

				}
				
				try {
					TrackingUtils.trackEvent(getString(R.string.event_get_directions));
				} catch (Exception e) {
				}
			}
		});
	}
	
}
