/*
 * Shows a preview card for a venue map with a title, a "navigate" caption and an image whose URL
 * is looked up in the active configuration under the menu item's value id. The event id and menu
 * item come from saved state when the fragment is recreated, otherwise from its arguments.
 * onSaveInstanceState writes them back under the same keys. A tap on the card or on its search
 * view reaches navigateTo, which either switches the hosting HomeActivity to a map tab or starts
 * VenueWebViewActivity with the event id and a search flag.
 */
package com.brilatec.android.adbookfair.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.HomeActivity;
import com.brilatec.android.adbookfair.activities.VenueWebViewActivity;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.ConfigurationObject;
import com.brilatec.android.adbookfair.configurations.entities.BaseMenuItem;
import com.brilatec.android.adbookfair.configurations.entities.BottomTabItem;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.google.gson.JsonElement;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.parceler.Parcels;

public class VenueMapPreviewFragment extends TrackedFragment {

    protected FragmentActivity activity;
    protected ConfigurationObject configurationObject;
    protected String eventId;

    private TextView venueMapTitleTextView, venueMapTextView;
    private ImageView venueMapImageView;
    /**
     * Supplies the card's name, the configuration key of the map image and the map type. It is
     * null when neither saved state nor arguments held one, and then the fallback title and the
     * interactive-map screen are used.
     */
    protected BaseMenuItem cardItem;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are read back in onCreateView, so a recreated fragment restores its event id
        // and item even without arguments.
        outState.putString(getString(R.string.event_id), eventId);
        outState.putParcelable("KEY_ITEM_MENU", Parcels.wrap(cardItem));
    }


    public void setEventId(String eventId) {
        this.eventId = eventId;
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.venue_map_fragment_container, container, false);
        configurationObject = AppConfiguration.getInstance().getActiveConfiguration();
        activity = getActivity();
        Bundle bundle = getArguments();

        // Saved state wins over arguments, so arguments are read only on first creation. With
        // neither, eventId keeps any value given through setEventId and cardItem stays null.
        if (savedInstanceState != null) {
            eventId = savedInstanceState.getString(activity.getString(R.string.event_id));
            cardItem = Parcels.unwrap(savedInstanceState.getParcelable("KEY_ITEM_MENU"));
        } else if (bundle != null) {
            eventId = bundle.getString(activity.getString(R.string.event_id));
            cardItem = Parcels.unwrap(bundle.getParcelable("KEY_ITEM_MENU"));
        }

        imageLoader = ImageLoader.getInstance();
        // Images are cached in memory and on disk, and decoded as RGB_565, which takes two bytes
        // per pixel instead of four and drops the alpha channel.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();


        // initView must run first, because setTitleAndNavigate and loadVenueMapImage write into
        // the views it looks up.
        initView(rootView);
        setTitleAndNavigate(activity.getResources().getString(R.string.floor_plan));
        loadVenueMapImage();

        return rootView;
    }


    protected void setTitleAndNavigate(String title) {
        // The item's name wins over the fallback. For example, an item named "Hall A" gives the
        // title "Hall A" and a caption of the navigate string, a space, then "Hall A".
        String name = cardItem != null ? cardItem.getName() : title;
        venueMapTitleTextView.setText(name);
        venueMapTextView.setText(activity.getResources().getString(R.string.navigate) + " " + name);
    }

    protected void loadVenueMapImage() {
        // Without an item there is no key to look up, so the image view keeps its layout default.
        // A missing key or an empty path leaves it unchanged as well.
        if (cardItem == null) return;
        JsonElement jsonElement = configurationObject.getValues().get(cardItem.getValueId());
        if (jsonElement != null) {
            String imagePath = jsonElement.getAsString();
            if (UtilFunctions.stringIsNotEmpty(imagePath)) {
                imageLoader.displayImage(imagePath, venueMapImageView, options);
            }
        }
    }

    private void initView(View view) {
        venueMapTitleTextView = (TextView) view.findViewById(R.id.venue_map_title_text_view);
        venueMapImageView = (ImageView) view.findViewById(R.id.venue_map_image_view);
        venueMapTextView = (TextView) view.findViewById(R.id.venue_map_view_text_view);
        View search = view.findViewById(R.id.venue_map_search_text_view);
        // The search view consumes its own click and asks the map to focus its search box. A tap
        // anywhere else on the card falls to the root listener and opens the map without search
        // focus.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateTo(true);
            }
        });


        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                navigateTo(false);
            }
        });
    }

    protected void navigateTo(boolean openSearch) {
        // Every bottom tab is checked, and each map-type tab found calls switchToTab, so when both
        // types are configured the later one in the array decides which tab shows. The casts need
        // the host to be HomeActivity.
        boolean tabMapOrNavibees = false;
        BottomTabItem[] tabsItems = configurationObject.getBottomTabs();
        for (BottomTabItem item : tabsItems) {


            if (item.getType().equalsIgnoreCase("interactive_map")) {
                tabMapOrNavibees = true;
                ((HomeActivity) getActivity()).switchToTab(((HomeActivity) getActivity()).getVenueMapTabIndex());
            } else if (item.getType().equalsIgnoreCase("navibees_map")) {
                tabMapOrNavibees = true;
                ((HomeActivity) getActivity()).switchToTab(((HomeActivity) getActivity()).getNaviBeesTabIndex());
            }

        }
        // A separate screen opens only when no map tab exists. The item's type then chooses it,
        // with a missing item treated as an interactive map, and a navibees item only shows a
        // toast and returns.
        if (!tabMapOrNavibees) {
            Intent i = new Intent();
            if (cardItem == null || cardItem.getType().equals("interactive_map")) {
                i = new Intent(getActivity(), VenueWebViewActivity.class);
            } else if (cardItem.getType().equals("navibees_map")) {
                Toast.makeText(activity, "Navibees is not integrated yet.", Toast.LENGTH_SHORT).show();
                return;
            }

            i.putExtra(getString(R.string.event_id), eventId);
            // The extra keys match those VenueWebViewFragment reads from its activity's intent,
            // where openSearch leads to FOCUS_SEARCH after the map loads.
            i.putExtra("openSearch", openSearch);
            startActivity(i);
        }
    }


}
