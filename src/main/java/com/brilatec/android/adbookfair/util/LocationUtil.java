/*
 * Obtains one device location by listening to a single provider and polling for a result on a
 * timer, then falls back to the enabled providers' last known fixes. startListening checks which
 * providers are enabled and registers a listener for network, or for GPS only when network is off.
 * It then starts checkLocation, which re-posts itself every four seconds until a fix arrives or
 * the trial limit passes. The listener callbacks and finishListening share the GPS, network and
 * chosen Location fields plus the locationAvailable flag. finishListening removes the listeners,
 * picks a result and reports onFinish, after which getLocation and isLocationAvailable give the
 * outcome.
 */
package com.brilatec.android.adbookfair.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.brilatec.android.adbookfair.R;

public class LocationUtil {

	/**
	 * This is the wait between polls, so with the default limit of 3 the last poll falls at about
	 * 16 seconds.
	 */
	private static final int TRIAL_DELAY_MS = 4000;
	/**
	 * The check allows trials up to and including this value, so 3 means four delayed checks
	 * before finishing without a fix.
	 */
	private int MAX_TRIALS = 3;

	private Context context;
	private Location location = null;
	private Location gpsLocation = null;
	private Location networkLocation = null;

	private LocationManager locationManager;
	private boolean locationAvailable = false;

	// check location availability every 4 seconds
	private int trials = 0;

	// flag for GPS status
	boolean gps_enabled = false;

	// flag for network status
	boolean network_enabled = false;

	boolean showMessages = true;

	LocationListenerGps gpsListener;
	LocationListenerNetwork networkListener;

	private Handler handler;
	private OnLocationListener _listener;
	
	public LocationUtil(Context context) {
		this.context = context;
	}

	/**
	 * Set the location retry trials number "default 3"
	 * 
	 * @param trials
	 */
	public LocationUtil(Context context, int trials) {
		this(context);
		MAX_TRIALS =trials;
	}

	public void setShowMessages(boolean showMessages) {
		this.showMessages = showMessages;
	}

	/**
	 * onStart fires before anything else, so a listener sees onStart even when no provider is
	 * enabled and onFinish follows at once. An exception while querying a provider is swallowed
	 * and leaves that provider treated as disabled.
	 */
	public void startListening() {
		fireStart();
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		// getting GPS status
		try{
		gps_enabled = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}catch(Exception ex){

		}
		try{
		network_enabled = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}catch(Exception ex){

		}
		// finishListening runs immediately here. Since neither provider is enabled, no last known
		// fix is read, and the result is normally null.
		if (!gps_enabled && !network_enabled) {
			if (showMessages)
				Toast.makeText(context, R.string.location_error_msg,
						Toast.LENGTH_LONG).show();
			finishListening();
		} else {
			// Both location permissions must already be granted. Without them no listener is
			// registered, yet polling still runs and ends in finishListening.
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				// First get location from Network Provider
				if (network_enabled) {
					networkListener = new LocationListenerNetwork();
					// A minimum time and distance of 0 asks for every update the provider
					// delivers.
					locationManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
					Log.d("Locationutil", "Locationutil: request network");
				}

				// if GPS Enabled get lat/long using GPS Services
				else if (gps_enabled) {
					gpsListener = new LocationListenerGps();
					locationManager.requestLocationUpdates(
							LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
					Log.d("Locationutil", "Locationutil: request GPS");
				}
			}
			if (showMessages)
				Toast.makeText(context, R.string.finging_location,
						Toast.LENGTH_SHORT).show();

			// The no-argument Handler binds to the calling thread's looper, so startListening must
			// run on a thread that has one, such as the main thread.
			handler = new Handler();
			checkLocation();
		}
	}

	/**
	 * Schedules one delayed check. Each run increments trials and then either schedules the next
	 * check or finishes. A fix arriving mid-wait is noticed only at the next tick, so finishing
	 * can lag by up to four seconds.
	 */
	private void checkLocation() {
		if (trials <= MAX_TRIALS && !locationAvailable) {

			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					trials++;
					if (trials <= MAX_TRIALS && !locationAvailable) {
						checkLocation();
					} else {
						finishListening();
					}
				}
			}, TRIAL_DELAY_MS);
		}
	}

	/**
	 * A live fix prefers GPS over network. Without one, the last known fixes of the enabled
	 * providers are read, and the newer by timestamp wins, or whichever is non-null. A result
	 * found this way also sets locationAvailable.
	 */
	private void finishListening() {
		removeListeners();
		if (locationAvailable) {
            if (gpsLocation != null) {
                location = gpsLocation;
                Log.d("Locationutil", "Locationutil: gps location available");
            } else {
                location = networkLocation;
                Log.d("Locationutil", "Locationutil: network location available");
            }
        } else {
			// fall back to the last known locations of the enabled providers
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				if (gps_enabled)
					gpsLocation = locationManager
							.getLastKnownLocation(LocationManager.GPS_PROVIDER);

				if (network_enabled)
					networkLocation = locationManager
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}

			if (gpsLocation != null && networkLocation != null) {
				// use the more recent of the two
				if (gpsLocation.getTime() > networkLocation.getTime())
					location = gpsLocation;
				else
					location = networkLocation;
			} else
				// return the gps for anyValue not null if other was null
				location = gpsLocation != null ? gpsLocation : networkLocation;

			if (location != null) {
				locationAvailable = true;
				if (showMessages)
					Toast.makeText(context,
							"Using old location! No new one found",
							Toast.LENGTH_SHORT).show();
			}
		}
		// onFinish is reported even when location stays null, so callers need isLocationAvailable
		// or a null check on getLocation.
		fireFinish();
	}

	public void setOnLocationListener(OnLocationListener listener) {
		_listener = listener;
	}

	public void removeEventListener() {
		_listener = null;
	}

	protected void fireStart() {
		if (_listener != null) {
			_listener.onStart();
		}
	}

	protected void fireFinish() {
		if (_listener != null) {
			_listener.onFinish();
		}
	}

	public Location getLocation() {
		return location;
	}

	public boolean isLocationAvailable() {
		return locationAvailable;
	}

	@Override
	protected void finalize() throws Throwable {
		removeListeners();
		super.finalize();
	}

	/**
	 * Each listener is removed only if registered and is then cleared, so repeated calls do
	 * nothing more. Before startListening the manager is null and nothing happens.
	 */
	private void removeListeners() {
		Log.d("Locationutil", "Locationutil: remove listeners");
		if (locationManager != null) {
			if (gpsListener != null) {
				Log.d("Locationutil", "Locationutil: remove gps listener");
				locationManager.removeUpdates(gpsListener);
				gpsListener = null;
			}
			if (networkListener != null) {
				Log.d("Locationutil", "Locationutil: remove network listener");
				locationManager.removeUpdates(networkListener);
				networkListener = null;
			}
		}
	}
	/**
	 * Only fixes with both latitude and longitude above zero are stored in networkLocation and
	 * mark the location available. Any other fix is ignored.
	 */
	class LocationListenerNetwork implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				if (location.getLatitude() > 0 && location.getLongitude() > 0) {
					networkLocation = location;
					locationAvailable = true;
				}
			}
			Log.d("Locationutil", "Locationutil: Network: onLocationChanged");
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	/**
	 * Applies the same positive-coordinate filter as the network listener, but stores into
	 * gpsLocation.
	 */
	class LocationListenerGps implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				if (location.getLatitude() > 0 && location.getLongitude() > 0) {
					gpsLocation = location;
					locationAvailable = true;
				}
			}
			Log.d("Locationutil", "Locationutil: GPS: onLocationChanged");
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}
}
