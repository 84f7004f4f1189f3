/*
 * Renders one tappable card (image and title) for a menu item passed in the fragment arguments,
 * and on tap launches the screen that matches the card's configured action type. onCreateView
 * reads the item and event id from the arguments. initView then binds the views, registers the
 * click and calls getData, which caches the item's configuration entry in mValue. doAction later
 * reads the "type" field from that cached entry, deserializes the whole entry as a MenuItem, and
 * proceeds only when that inner item's own value id also resolves in the configuration.
 */
package com.brilatec.android.adbookfair.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.AskMultipleUsersActivity;
import com.brilatec.android.adbookfair.activities.FoodTrucksListActivity;
import com.brilatec.android.adbookfair.activities.HTMLContentActivity;
import com.brilatec.android.adbookfair.activities.ImageViewActivity;
import com.brilatec.android.adbookfair.activities.MessagesActivity;
import com.brilatec.android.adbookfair.activities.RSSfeedActivity;
import com.brilatec.android.adbookfair.activities.ReportsActivity;
import com.brilatec.android.adbookfair.activities.StaticContentActivity;
import com.brilatec.android.adbookfair.activities.TabbedBrowserActivity;
import com.brilatec.android.adbookfair.activities.TabbedImageActivity;
import com.brilatec.android.adbookfair.activities.VideosActivity;
import com.brilatec.android.adbookfair.activities.WebPageListActivity;
import com.brilatec.android.adbookfair.activities.WebViewActivity;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.entities.BaseMenuItem;
import com.brilatec.android.adbookfair.configurations.entities.MenuItem;
import com.brilatec.android.adbookfair.eventsgooglemaps.EventsGoogleMapsActivity;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import org.parceler.Parcels;

public class GenericCardFragment extends TrackedFragment {

    private BaseMenuItem cardItem;
    private ImageView mImageView;
    private TextView mTitle;
    private String imageUrl, name;
    private JsonObject mValue;
    private static final String TAG_ACTION = "type";
    protected String eventId;
    /**
     * Captured in onCreateView so the transition override after startActivity has an activity to
     * call.
     */
    private Activity mActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.generic_card_fragment, container, false);

        mActivity = getActivity();

        // The card item comes from the arguments under "KEY_ITEM_MENU" as a Parceler wrapper, so
        // the arguments must be set before the view is created.
        cardItem = (BaseMenuItem) Parcels.unwrap(getArguments().getParcelable("KEY_ITEM_MENU"));
        eventId = getArguments().getString(getString(R.string.event_id));

        initView(view);
        return view;
    }

    private void initView(View view) {
        mImageView = (ImageView) view.findViewById(R.id.imageView);
        mTitle = (TextView) view.findViewById(R.id.action);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doAction(cardItem);
            }
        });
        // Runs after the views are bound because it writes the title and image into them.
        getData(cardItem);

    }

    private void getData(BaseMenuItem cardItem) {
        if (cardItem != null){
            mValue = AppConfiguration.getInstance().getActiveConfiguration().getValues().getAsJsonObject(cardItem.getValueId());
            // With no entry for the value id, the card keeps an empty title and image, and mValue
            // stays null, so taps do nothing.
            if (mValue == null ){
                return;
            }else {
                imageUrl = cardItem.getImage();
                name = cardItem.getName();
                mTitle.setText(name);
                // The image URL and title come from the card item itself, not from its
                // configuration entry.
                Picasso.with(getActivity()).load(imageUrl).into(mImageView);
            }
        }
    }

    private void doAction(BaseMenuItem menuItem){
        // card without configured value or action type does nothing
        JsonElement typeElement = mValue == null ? null : mValue.get(TAG_ACTION);
        // A missing or JSON-null "type" gives a null type, and the whole action is skipped.
        String type = typeElement == null || typeElement.isJsonNull() ? null : typeElement.getAsString();
        if (type != null){
            Intent i = new Intent();
            // The configuration entry that carries "type" is read again as a MenuItem; its own
            // value id must point to a second configuration entry, for example a "browser" card's
            // inner value id must name a value holding the URL string.
            MenuItem menuItem2Show = new Gson().fromJson(mValue.toString(), MenuItem.class);
            // An empty inner value id, or one not present in the configuration, aborts before any
            // screen is chosen.
            if ( UtilFunctions.stringIsEmpty(menuItem2Show.getValueId()) || AppConfiguration.getInstance().getActiveConfiguration().getValues().get(menuItem2Show.getValueId()) == null ){
                return;
            }
            if ( type.equalsIgnoreCase("browser") ){
                // For "browser" and "image", the referenced configuration value must be a JSON
                // string holding the URL.
                String url = AppConfiguration.getInstance().getActiveConfiguration().getValues().get(menuItem2Show.getValueId()).getAsString();
                i = new Intent(getActivity(), WebViewActivity.class);
                i.putExtra("linkUrl", url);
                i.putExtra("KEY_EVENT_ID", eventId);
                // The browser and tabbed browser branches label the source with the outer card's
                // name, while the image, maps and tabbed image branches use the inner item's name.
                i.putExtra("KEY_OPENED_FROM", menuItem.getName());
                i.putExtra("KEY_SOURCE_NAME", "Generic Card");
            }
            else if ( type.equalsIgnoreCase("image") ){
                String url = AppConfiguration.getInstance().getActiveConfiguration().getValues().get(menuItem2Show.getValueId()).getAsString();
                i = new Intent(getActivity(), ImageViewActivity.class);
                i.putExtra("KEY_IMAGE_LINK", url);
                i.putExtra("KEY_OPENED_FROM", menuItem2Show.getName());
                i.putExtra("KEY_EVENT_ID", eventId);
            }
            else if ( type.equalsIgnoreCase("materials") ){
                i = new Intent(getActivity(), ReportsActivity.class);

            }
            else if ( type.equalsIgnoreCase("content_list") ) {
                i = new Intent(getActivity(), StaticContentActivity.class);
            }
            else if ( type.equalsIgnoreCase("html_content") ) {
                i = new Intent(getActivity(), HTMLContentActivity.class);
            }
            else if ( type.equalsIgnoreCase("food_trucks") ) {
                i = new Intent(getActivity(), FoodTrucksListActivity.class);
            }
            else if(type.equals("google_maps")) {
                i = new Intent(getActivity(), EventsGoogleMapsActivity.class);
                i.putExtra("KEY_OPENED_FROM", menuItem2Show.getName());
                i.putExtra("KEY_EVENT_ID", eventId);
            }
            else if (type.equals("tabbed_browser")){
                i = new Intent(getActivity(), TabbedBrowserActivity.class);
                i.putExtra("KEY_OPENED_FROM", menuItem.getName());
                i.putExtra("KEY_SOURCE_NAME", "Generic Card");
                i.putExtra("KEY_EVENT_ID", eventId);

            }

            else if (type.equals("listed_pages")){
                i = new Intent(getActivity(), WebPageListActivity.class);

            }

            else if(type.equals("youtube_videos")){
                i = new Intent(getActivity(), VideosActivity.class);

            }
            else if(type.equals("rss_feed")){
                i = new Intent(getActivity(), RSSfeedActivity.class);

            }
            else if(type.equals("tabbed_image")){
                i = new Intent(getActivity(), TabbedImageActivity.class);
                i.putExtra("KEY_OPENED_FROM", menuItem2Show.getName());
                i.putExtra("KEY_EVENT_ID", eventId);
            }

            else if(type.equals("ask_single_user")){
                // For "ask_single_user", the referenced value must be an object with a "user_id"
                // field, which is passed to the messaging screen as "userId".
                String userId = AppConfiguration.getInstance().getActiveConfiguration().getValues().getAsJsonObject(menuItem2Show.getValueId()).get("user_id").getAsString();
                i = new Intent(getActivity(), MessagesActivity.class);
                i.putExtra("userId",userId);
            }

            else if(type.equals("ask_multiple_users")){
                i = new Intent(getActivity(), AskMultipleUsersActivity.class);

            }
            else {
                return;
            }

            // An unmatched type returns above, so the Intent here always has a target.
            i.putExtra("KEY_ITEM_MENU",Parcels.wrap(menuItem2Show));
            startActivity(i);
            // The custom open and close animations are applied right after starting the activity,
            // through the activity captured in onCreateView.
            mActivity.overridePendingTransition(R.anim.open_next, R.anim.close_main);

        }

    }
}
