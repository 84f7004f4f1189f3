/*
 * Shows event locations from the active configuration on a Google map, with a swipeable card pager
 * below it that stays in step with the pins. onCreate parses the menu item's configuration value
 * into an EventsGoogleMap. On Android 6 and later it first checks the network and fine-location
 * permission, then calls setContents. setContents waits for the map, draws pins through
 * GoogleMapsMarkerPinBuilder and fills the pager through EventsGoogleMapsViewPagerAdapter. Tapping
 * a pin slides the pager in and selects that card, swiping a card recentres the camera and
 * highlights its pin, and tapping empty map slides the pager out. The map-ready callbacks set map
 * and customMap, which every later listener then reads.
 */
package com.brilatec.android.adbookfair.eventsgooglemaps;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.KitkatStatusBarActivity;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.ConfigurationObject;
import com.brilatec.android.adbookfair.configurations.entities.BaseMenuItem;
import com.brilatec.android.adbookfair.data.EventsGoogleMap;
import com.brilatec.android.adbookfair.util.MixpanelUtil;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.brilatec.android.adbookfair.widget.WrapContentViewPager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;
import org.parceler.Parcels;

public class EventsGoogleMapsActivity extends KitkatStatusBarActivity {
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult;
     * whatever its name says, it only identifies this request.
     */
    private final int RESULT_PERMISSION_SUCCESS = 1;
    private EventsGoogleMap eventsGoogleMap;
    /**
     * Null until a map-ready callback assigns it, and set back to null in onBackPressed;
     * onPageSelected and handleMap branch on it.
     */
    private GoogleMap map;
    private WrapContentViewPager eventPager;
    private ArrayList<EventsGoogleMap.EventLocations> eventLocationsArrayList;
    private RelativeLayout parent;
    private Animation slideOutDown;
    private Animation slideInUp;
    private SupportMapFragment supportMapFragment;
    private GoogleMapsMarkerPinBuilder customMap;
    private String openedFrom;
    private String eventId;
    protected ConfigurationObject configurationObject;
    protected BaseMenuItem menuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_google_maps);
        // Either extra may be absent; trackMapPoints is called only when both are present.
        openedFrom = getIntent().getStringExtra("KEY_OPENED_FROM");
        eventId = getIntent().getStringExtra("KEY_EVENT_ID");
        configurationObject = AppConfiguration.getInstance().getActiveConfiguration();
        // menuItem must unwrap to a non-null item with a name and value id, since the title and
        // configuration lookup below dereference it.
        menuItem = Parcels.unwrap(getIntent().getParcelableExtra("KEY_ITEM_MENU"));
        parent = (RelativeLayout) findViewById(R.id.parent);
        eventPager = findViewById(R.id.events_view_pager);
        supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.events_map);
        if(getSupportActionBar() != null) {
            // A missing or empty name gives an empty title instead of the activity's default
            // label.
            getSupportActionBar().setTitle((UtilFunctions.stringIsNotEmpty(menuItem.getName())) ? menuItem.getName() : "");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The configuration value stored under the menu item's value id is turned back into JSON
        // text with toString and parsed by Gson, so its keys must match EventsGoogleMap's field
        // names.
        String eventGoogleMapJson = configurationObject.getValues().get(menuItem.getValueId()).toString();
        Gson gson = new Gson();
        eventsGoogleMap = gson.fromJson(eventGoogleMapJson, EventsGoogleMap.class);

        // Below Android 6, location permission is granted at install time, so the map loads at
        // once. From Android 6 on, no network shows a message instead of the map, and a missing
        // fine-location grant shows the rationale dialog first.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setContents(eventsGoogleMap);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isNetworkAvailable()) {
                if (PermissionChecker.checkCallingOrSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    setContents(eventsGoogleMap);
                } else {
                    showMapPermission();
                }
            } else {
                noInternetMessage();
            }
        }


        // The same params are applied again in onConfigurationChanged, so the root layout keeps
        // them after rotation on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            parent.setLayoutParams(params);
        }

        if (openedFrom != null && eventId != null) {
            trackMapPoints();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            parent.setLayoutParams(params);
        }
    }

    /**
     * Can run more than once: from onCreate, from the dialog's "not now" button and from the
     * permission result. Each call requests the map again and adds one more page-change listener.
     */
    private void setContents(final EventsGoogleMap eventsGoogleMap) {
        eventLocationsArrayList = eventsGoogleMap.getEvents_location();
        slideOutDown = AnimationUtils.loadAnimation(this, R.anim.slide_out_down);
        slideInUp = AnimationUtils.loadAnimation(this, R.anim.slide_in_up);
        // Everything that needs the map waits for this callback; map, customMap and the pager
        // adapter are all set inside it.
        supportMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                customMap = new GoogleMapsMarkerPinBuilder(map,
                        eventLocationsArrayList,
                        eventsGoogleMap.getCenter(),
                        eventsGoogleMap.getZoom_to(), EventsGoogleMapsActivity.this);
                try {
                    customMap.setCustomMapStyle(R.raw.mapstyle);
                } catch (Resources.NotFoundException e) {
                    Log.e("Explore detail activity", "Can't find style. Error: " + e);
                }
                // map is already set here, so handleMap only applies UI settings and listeners,
                // and does so only if a location permission is granted.
                handleMap();

                // The runnable runs on the main thread 500 ms later. Pins are added before the
                // adapter, so markerArrayList is filled by the time setCurrentItem triggers
                // onPageSelected and addSelectedPin.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        customMap.addPins();
                        eventPager.setAdapter(new EventsGoogleMapsViewPagerAdapter(EventsGoogleMapsActivity.this,
                                eventLocationsArrayList, eventId));
                        // Selects the page of the default location. With defaults at 1 and 3, page
                        // 3 ends up selected because the last match wins; with no default the
                        // pager stays on page 0.
                        for (int i = 0; i < eventLocationsArrayList.size(); i++) {
                            if (eventLocationsArrayList.get(i).is_default()) {
                                eventPager.setCurrentItem(i);
                            }
                        }
                    }
                }, 500);
            }
        });
        eventPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (map == null) {
                    return;
                }
                // Pager positions equal list indexes and marker tags, so position picks both the
                // location and its pin.
                EventsGoogleMap.EventLocations eventLocations = eventLocationsArrayList.get(position);
                Point point = map.getProjection().toScreenLocation(new LatLng(eventLocations.getLatitude(),
                        eventLocations.getLongitude()));
                // Aims the camera at a screen point 30 pixels above the pin, so after the move the
                // pin sits 30 pixels below the map centre. For a pin at (200, 400), the camera
                // targets the map point under (200, 370).
                point.set(point.x, (point.y - 30));
                map.animateCamera(CameraUpdateFactory
                        .newLatLng(map.getProjection().fromScreenLocation(point)));
                // Gives this pin full opacity and dims every other pin to the builder's half
                // alpha.
                customMap.addSelectedPin(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Sends a "Google Map Points View" analytics event with the event id and the opener name. Any
     * exception, JSON errors included, is swallowed, so tracking cannot stop the screen from
     * loading.
     */
    private void trackMapPoints() {
        try {
            MixpanelUtil mixpanelUtil = new MixpanelUtil(this);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Event ID", eventId);
            jsonObject.put("Name", openedFrom);
            mixpanelUtil.trackEvent("Google Map Points View", jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * With a ready map, this turns on the my-location layer, hides the toolbar and zoom buttons,
     * and installs the marker and map click listeners. With no map yet, it repeats setContents'
     * setup in its own map-ready callback, which calls back here once map is set.
     */
    private void handleMap() {
        if (map != null) {
            // setMyLocationEnabled needs a location permission. If neither fine nor coarse
            // location is granted, the method returns before any listener is set, so pin taps then
            // don't open the pager and map taps do nothing.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            map.setMyLocationEnabled(true);
            map.getUiSettings().setMapToolbarEnabled(false);
            map.getUiSettings().setZoomControlsEnabled(false);

            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(final Marker marker) {
                    // The tag is the list index set in addMarkerPin, so unboxing it gives the
                    // pager position.
                    int index = ((int) marker.getTag());
                    // A hidden pager becomes visible as its slide-in starts. In both branches the
                    // pager then scrolls to the tapped pin's page, which fires onPageSelected.
                    if (eventPager.getVisibility() != View.VISIBLE) {
                        eventPager.startAnimation(slideInUp);
                        slideInUp.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                eventPager.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        eventPager.setCurrentItem(index, true);
                    } else {
                        eventPager.setCurrentItem(index, true);
                    }
                    // Returning false keeps the map's default marker behaviour of centring on the
                    // marker and showing its info window.
                    return false;
                }
            });

            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // Only a visible pager slides out. GONE is set when the animation ends and
                    // clearAnimation drops it, so the next pin tap finds the pager hidden and
                    // slides it in again.
                    if (eventPager.getVisibility() == View.VISIBLE) {
                        eventPager.startAnimation(slideOutDown);
                        slideOutDown.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                eventPager.setVisibility(View.GONE);
                                eventPager.clearAnimation();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                }
            });
        } else {
            // Reached only while map is null; once map is assigned, the nested handleMap call
            // takes the first branch.
            supportMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    customMap = new GoogleMapsMarkerPinBuilder(map,
                            eventLocationsArrayList,
                            eventsGoogleMap.getCenter(),
                            eventsGoogleMap.getZoom_to(), EventsGoogleMapsActivity.this);
                    try {
                        customMap.setCustomMapStyle(R.raw.mapstyle);
                    } catch (Resources.NotFoundException e) {
                        Log.e("Explore detail activity", "Can't find style. Error: " + e);
                    }
                    handleMap();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            customMap.addPins();
                            eventPager.setAdapter(new EventsGoogleMapsViewPagerAdapter(EventsGoogleMapsActivity.this,
                                    eventLocationsArrayList, eventId));
                            for (int i = 0; i < eventLocationsArrayList.size(); i++) {
                                if (eventLocationsArrayList.get(i).is_default()) {
                                    eventPager.setCurrentItem(i);
                                }
                            }
                        }
                    }, 500);
                }
            });
        }
    }

    /**
     * Explains the location request. "Continue" asks the system for fine location; "not now" loads
     * the map without it, so handleMap then skips the my-location layer and the click listeners.
     */
    private void showMapPermission() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.access_google_location_permissions_msg));
        builder.setPositiveButton(getString(R.string.continue_txt), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ActivityCompat.requestPermissions(EventsGoogleMapsActivity.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        RESULT_PERMISSION_SUCCESS);
            }
        });
        builder.setNegativeButton(getString(R.string.not_now), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                setContents(eventsGoogleMap);
            }
        });
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RESULT_PERMISSION_SUCCESS) {
            // Rechecks the grant rather than reading grantResults. A denial shows the rationale
            // again, so the prompt repeats until the user grants or picks "not now".
            if (PermissionChecker.checkCallingOrSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                setContents(eventsGoogleMap);
            } else {
                showMapPermission();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Once map is null, any later onPageSelected returns early while the activity finishes.
        super.onBackPressed();
        map = null;
    }
}
