/*
 * Shows an event's date with its GMT offset and its location, and opens driving directions to the
 * event's coordinates. The event id comes from saved state or the fragment arguments. The event
 * itself is read only from the service's cache, and only when the session allows caching. The
 * views are filled after that read, so if caching is off or nothing is cached, the date, location
 * and directions button stay unset.
 */
package com.brilatec.android.adbookfair.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.data.EventApiV2;
import com.brilatec.android.adbookfair.retrofitservices.GetEventsServiceApiV2;
import com.brilatec.android.adbookfair.util.TrackingUtils;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.NumberFormat;
import java.util.Locale;

public class EventLocationFragment extends TrackedFragment {

	protected ImageLoader imageLoader;
	protected Activity activity;
	protected DisplayImageOptions options;
	protected Typeface newFont;

	protected TextView iconDate, iconLoc;
	protected TextView eventLocation, eventDate, driveLocation;
	protected String eventId;
	protected EventApiV2 eventBasic;
	
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// The id is stored under a string-resource key so that onCreateView can read it back after
		// the fragment is recreated.
		state.putString(getString(R.string.event_id), eventId);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.event_details_location_fragment, container, false);
		activity = getActivity();
		newFont = Typeface.createFromAsset(activity.getAssets(), "Brilatec-Icons.ttf");

		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.showImageOnLoading(R.drawable.listviewplaceholder)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		Bundle bundle = getArguments();
		// Saved state wins over the arguments, so a restored fragment keeps the id it last held,
		// including one set through setEventId.
		if (savedInstanceState != null) {
			eventId = savedInstanceState.getString(activity.getString(R.string.event_id));
		} else if (bundle != null) {
			eventId = bundle.getString(activity.getString(R.string.event_id));
		}

		// Get event details.
		getEventsDetailsApiV2(eventId);

		// This must follow the cache read above, because initView fills the texts only when
		// eventBasic is already non-null.
		initView(view);
		return view;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	/**
	 * Get events data.
	 *
	 * @param eventId the event id
	 */
	private void getEventsDetailsApiV2(String eventId) {
		// The service is never executed here; only its cached result is read.
		GetEventsServiceApiV2 getEventsServiceApiV2 = new GetEventsServiceApiV2(activity, eventId);

		// Get data from cache.
		if (UserSession.isCacheEnabled(activity)) {
			getEventsServiceApiV2.setAddToCache(true);
			eventBasic = getEventsServiceApiV2.getCachedResult();
		}
	}

	/**
	 * Init the views.
	 *
	 * @param view the view
	 */
	void initView(View view) {

		iconDate = (TextView) view.findViewById(R.id.icon_date);
		iconLoc = (TextView) view.findViewById(R.id.icon_loc);

		eventLocation = (TextView) view.findViewById(R.id.event_location);
		eventDate = (TextView) view.findViewById(R.id.event_date);
		driveLocation = (TextView) view.findViewById(R.id.drive_location_tv);

		iconDate.setTypeface(newFont);
		iconLoc.setTypeface(newFont);

		if (eventBasic != null) {
			// At most two integer digits are kept, in the default locale, so the padding digit
			// added below is that locale's own zero.
			NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
			numberFormat.setMaximumIntegerDigits(2);

			// The timezone is read as a sign, hours, a colon and minutes. For "+5:30", the split
			// gives "+5" and "30", substring(1) drops the sign to give 5, and the text shown is
			// "(GMT+05:30)". A value with no colon throws ArrayIndexOutOfBoundsException at
			// timeZoneArray[1].
			String[] timeZoneArray = eventBasic.getTimezone().split(":");
			int timeZoneFloor = Integer.parseInt(timeZoneArray[0].substring(1));
			int timeZoneSec = Integer.parseInt(timeZoneArray[1]);

			// Zero-pad the timezone offset parts.
			String floor = numberFormat.format(timeZoneFloor);
			String sec = numberFormat.format(timeZoneSec);
			String formatted0 = numberFormat.format(0);

			// Single-digit parts get a leading zero, so 5 becomes 05, while two-digit parts pass
			// through unchanged.
			floor = floor.length() == 1 ? formatted0 + floor : floor;
			sec = sec.length() == 1 ? formatted0 + sec : sec;

			eventDate.setText(eventBasic.getDateFormatted2(activity) + "\n" +
							eventBasic.getTimeFormatted2(activity) +
							" (GMT" + eventBasic.getTimezone().charAt(0) + floor + ":" + sec + ")"
			);

			// Without a location the pin icon is hidden, and the location text keeps whatever the
			// layout gives it.
			if (!UtilFunctions.stringIsEmpty(eventBasic.getLocation())) {
				iconLoc.setVisibility(View.VISIBLE);
				eventLocation.setText(eventBasic.getLocation());
			} else {
				iconLoc.setVisibility(View.GONE);
			}

			driveLocation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						LatLng driverLocation = eventBasic.getLocationCoordinate().getGeoPoint();
						String url = "http://maps.google.com/maps?" +
								"f=d&daddr=" +
								driverLocation.latitude + "," + driverLocation.longitude;
						Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
						// Pinning the component to the Google Maps activity means a device without
						// that app throws ActivityNotFoundException, which is shown as a toast
						// instead of falling back to another handler.
						i.setComponent(new ComponentName("com.google.android.apps.maps",
								"com.google.android.maps.MapsActivity"));
						startActivity(i);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(activity, getString(R.string.map_app_not_found), Toast.LENGTH_LONG).show();
					}
					// Tracking runs after the directions attempt whether or not a maps app was
					// found, and any failure in it is swallowed.
					try {
						TrackingUtils.trackEvent(getString(R.string.event_get_directions));
					} catch (Exception ignored) {}
				}
			});
		}
	}
}
