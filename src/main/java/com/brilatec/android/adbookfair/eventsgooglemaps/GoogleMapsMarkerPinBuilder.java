/*
 * Draws one pin per event location on a ready GoogleMap and switches which pin is highlighted.
 * addPins clears the map and adds the pins in list order, tagging each with its index and storing
 * it in markerArrayList. After the last pin it moves the camera to the configured centre and zoom.
 * addSelectedPin later restyles those markers by the same indexes, so it relies on addPins having
 * run on the same list. Highlighted pins are fully opaque; the others use markerAlpha.
 */
package com.brilatec.android.adbookfair.eventsgooglemaps;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.data.EventsGoogleMap;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

class GoogleMapsMarkerPinBuilder {

    private GoogleMap googleMap;
    private ArrayList<EventsGoogleMap.EventLocations> eventLocationsArrayList;
    private Context context;
    private ArrayList<Marker> markerArrayList;
    /**
     * Opacity for pins that are neither the default nor the selected one.
     */
    private float markerAlpha = 0.5f;
    private final EventsGoogleMap.EventLocationCenter eventLocationCenter;
    private final int zoom;
    /**
     * Gathers each pin position as addMarkerPin runs; it is not reset between addPins calls.
     */
    private final LatLngBounds.Builder builder;

    GoogleMapsMarkerPinBuilder(GoogleMap googleMap, ArrayList<EventsGoogleMap.EventLocations> eventLocationsArrayList,
                               EventsGoogleMap.EventLocationCenter eventLocationCenter, int zoom, Context context) {
        this.googleMap = googleMap;
        this.context = context;
        this.eventLocationsArrayList = eventLocationsArrayList;
        this.eventLocationCenter = eventLocationCenter;
        this.zoom = zoom;
        markerArrayList = new ArrayList<>();
        builder = new LatLngBounds.Builder();
    }

    /**
     * A false result from setMapStyle means the style JSON did not parse; only a log line follows.
     */
    void setCustomMapStyle(int resources) {
        if (googleMap != null) {
            try {
                boolean success = googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, resources));
                if (!success) {
                    Log.e("mLocation ", "detail activity," + "Style parsing failed.");
                }
            } catch (Resources.NotFoundException e) {
                Log.e("mLocation ", "detail activity, Can't find style. Error: " + e);
            }
        }
    }

    void addPins() {
        if (googleMap != null) {
            // Clearing both the map and the list keeps markerArrayList aligned with the locations,
            // so a second call does not double the pins.
            googleMap.clear();
            markerArrayList.clear();
            for (int i = 0; i < eventLocationsArrayList.size(); i++) {
                addMarkerPin(eventLocationsArrayList.get(i), i, eventLocationsArrayList.get(i).is_default());
            }
        }
    }


    /**
     * Visits every marker so the previous highlight gets dimmed. index must be below
     * markerArrayList's size, which holds once addPins has run on the same list.
     */
    void addSelectedPin(int index) {
        if (googleMap != null) {
            for (int i = 0; i < eventLocationsArrayList.size(); i++) {
                addMarkerSelectedPin(i, index);
            }
        }
    }

    private void addMarkerPin(final EventsGoogleMap.EventLocations eventLocations, int index, boolean isDefault) {
        final LatLng latLng = new LatLng(eventLocations.getLatitude(),
                eventLocations.getLongitude());
        builder.include(latLng);
        // Both branches use the same theme-colour icon and index tag; only the alpha differs, 1.0
        // for the default location and markerAlpha for the rest.
        if (isDefault) {
            Marker marker = googleMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(UtilFunctions.getMarkerIcon(context.getResources().getColor(R.color.theme1)))
                    .alpha(1.0f));
            marker.setTag(index);
            markerArrayList.add(marker);
        } else {
            Marker marker = googleMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(UtilFunctions.getMarkerIcon(context.getResources().getColor(R.color.theme1)))
                    .alpha(markerAlpha));
            marker.setTag(index);
            markerArrayList.add(marker);
        }

        // The camera moves once, after the last pin, to the configured centre and zoom rather than
        // to the pin bounds; an empty list moves nothing.
        if (index == eventLocationsArrayList.size() - 1) {
            googleMap.moveCamera(CameraUpdateFactory
                    .newLatLngZoom(new LatLng
                            (eventLocationCenter.getLatitude(), eventLocationCenter.getLongitude()), zoom));
        }
    }

    private void addMarkerSelectedPin(int i, int index) {
        if (i == index) {
            Marker marker = markerArrayList.get(index);
            // Both branches reset the icon to the theme-colour marker, and alpha alone marks the
            // highlight. For index 2 of 4 markers, marker 2 gets 1.0 and markers 0, 1 and 3 get
            // 0.5.
            marker.setIcon(null);
            marker.setIcon(UtilFunctions.getMarkerIcon(context.getResources().getColor(R.color.theme1)));
            marker.setAlpha(1.0f);
        } else {
            Marker marker = markerArrayList.get(i);
            marker.setIcon(null);
            marker.setIcon(UtilFunctions.getMarkerIcon(context.getResources().getColor(R.color.theme1)));
            marker.setAlpha(markerAlpha);
        }
    }
}
