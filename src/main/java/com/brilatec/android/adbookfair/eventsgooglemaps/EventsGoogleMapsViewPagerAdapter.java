/*
 * Builds one card per event location for the map screen's pager, each showing a name, a
 * description and a navigate button. The button opens directions to that location in the Google
 * Maps app. Positions are indexes into the same location list the activity uses for its markers;
 * the constructor keeps a reference to that list rather than a copy.
 */
package com.brilatec.android.adbookfair.eventsgooglemaps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.data.EventsGoogleMap;
import com.brilatec.android.adbookfair.util.MixpanelUtil;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONObject;

class EventsGoogleMapsViewPagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<EventsGoogleMap.EventLocations> eventLocationsArrayList;
    private String eventId;

    EventsGoogleMapsViewPagerAdapter(Context context, ArrayList<EventsGoogleMap.EventLocations>
            eventLocationsArrayList, String eventId) {
        this.context = context;
        this.eventLocationsArrayList = eventLocationsArrayList;
        this.eventId = eventId;
    }

    @Override
    public int getCount() {
        // The page count equals the number of locations, so positions run from 0 to size minus
        // one.
        return eventLocationsArrayList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is its inflated view, so an identity check is enough and destroyItem
        // can cast the object back to View.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, final int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public View instantiateItem(ViewGroup container, final int position) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated without a parent and added to the container by hand, because
        // instantiateItem must add its own page.
        View view = layoutInflater.inflate(R.layout.events_google_map_item_list, null);
        TextView title = view.findViewById(R.id.event_google_maps_title_tv);
        TextView desc = view.findViewById(R.id.event_google_maps_desc_tv);
        TextView navigate = view.findViewById(R.id.event_google_maps_navigate_tv);
        if (eventLocationsArrayList != null) {
            title.setText(eventLocationsArrayList.get(position).getName());
            desc.setText(eventLocationsArrayList.get(position).getDescription());
            navigate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The navigation analytics event is sent only when the adapter was given an
                    // event id; directions open either way.
                    if(eventId!=null){
                        trackNavigationBtnClick(eventLocationsArrayList.get(position).getName());
                    }
                    navigateTo(eventLocationsArrayList.get(position).getLatitude(),
                            eventLocationsArrayList.get(position).getLongitude());
                }
            });
        }


        container.addView(view);
        return view;
    }

    private void navigateTo(double lat, double lng) {
        LatLng latLng = new LatLng(lat, lng);
        // daddr sets the destination, so 12.5 and -3.25 give daddr=12.5,-3.25. The explicit
        // component sends the intent straight to the Maps activity, so startActivity throws
        // ActivityNotFoundException when that app is absent.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?f=d&daddr=" + latLng.latitude + "," + latLng.longitude));
        intent.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
        context.startActivity(intent);
    }

    /**
     * Errors while building or sending the event are swallowed, so navigateTo still runs after a
     * tap.
     */
    private void trackNavigationBtnClick(String name) {
        try {
            MixpanelUtil mixpanelUtil = new MixpanelUtil(context);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Event ID", eventId);
            jsonObject.put("Name", name);
            mixpanelUtil.trackEvent("Google Map Point Navigate", jsonObject);
        } catch (Exception e) {
        }
    }
}
