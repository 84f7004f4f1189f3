/*
 * Shows a vertical list of features read from the active app configuration for the menu item
 * carried in the host activity's intent, with an optional sponsor logo above it. onViewCreated
 * reads the event id and the unwrapped menu item from that intent. Only when the item is present
 * does it set the activity title, parse the features, bind the adapter, load the logo, attach the
 * tap handler and send a Mixpanel list-view event. getFeaturesList has to run before
 * loadSponsorLogo because it is the only place sponsorLogo is assigned. The list it returns is
 * also the one the click handler indexes by tapped position.
 */
package com.brilatec.android.adbookfair.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.FeatureDetailsActivity;
import com.brilatec.android.adbookfair.adapter.FeaturesListAdapter;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.ConfigurationObject;
import com.brilatec.android.adbookfair.configurations.entities.BaseMenuItem;
import com.brilatec.android.adbookfair.data.Feature;
import com.brilatec.android.adbookfair.util.MixpanelUtil;
import com.brilatec.android.adbookfair.util.RecyclerViewClickListener;
import com.brilatec.android.adbookfair.util.RecyclerViewTouchListener;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.parceler.Parcels;

public class FeaturesListFragment extends Fragment {


    private RecyclerView featuresListRecyclerView;
    protected ConfigurationObject configurationObject;
    private String eventId;
    protected BaseMenuItem menuItem;
    /**
     * Stays null unless the configuration entry has a "sponsor_logo" key, and in that case
     * loadSponsorLogo hides the image view.
     */
    private String sponsorLogo;
    private ImageView sponserLogoImageView;
    /**
     * Holds the parsed features and is the same list handed to the adapter, so an adapter position
     * maps straight to an element here.
     */
    private List<Feature> data;
    private View view;
    private String title;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_features_list, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        configurationObject = AppConfiguration.getInstance().getActiveConfiguration();
        eventId = getActivity().getIntent().getStringExtra(getString(R.string.event_id));
        // The item arrives under "KEY_ITEM_MENU" as a Parceler wrapper; if this yields null, the
        // whole setup block below is skipped and the list stays empty.
        menuItem = (BaseMenuItem) Parcels.unwrap(getActivity().getIntent().getParcelableExtra("KEY_ITEM_MENU"));
        featuresListRecyclerView = (RecyclerView) view.findViewById(R.id.features_list_recyclerview);
        sponserLogoImageView = (ImageView) view.findViewById(R.id.sponser_logo_imageview);

        if (menuItem != null) {
            title = menuItem.getName();
            setTitle(title);
            data = getFeaturesList();
            setAdapterData(data);
            loadSponsorLogo();
            handleRecyclerViewCLick();
            trackFeatureList(title);
        }

    }

    /**
     * Sends a "Content List View" event carrying the event id, the fixed type "Features List" and
     * the menu title; any exception, including a JSON error, is printed and swallowed so tracking
     * cannot interrupt the screen.
     */
    private void trackFeatureList( String title) {
        try {
            MixpanelUtil mixpanelUtil = new MixpanelUtil(getActivity());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Event ID",eventId);
            jsonObject.put("Type", "Features List");
            jsonObject.put("Name", title);
            mixpanelUtil.trackEvent("Content List View",jsonObject);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void handleRecyclerViewCLick() {
        featuresListRecyclerView.addOnItemTouchListener(new RecyclerViewTouchListener(getActivity(), featuresListRecyclerView, new RecyclerViewClickListener() {
            @Override
            public void onClick(View view, int position) {
                // A tap opens the details screen with the chosen Feature (cast to Serializable),
                // the same menu item re-wrapped and the event id, so the details screen receives
                // the context this list received.
                Intent intent = new Intent(getActivity(), FeatureDetailsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("selected_feature", (Serializable) data.get(position));
                intent.putExtra("KEY_ITEM_MENU",Parcels.wrap(menuItem));
                intent.putExtra(getString(R.string.event_id),eventId);
                startActivity(intent);

            }
        }));
    }

    private void loadSponsorLogo() {
        if (UtilFunctions.stringIsNotEmpty(sponsorLogo)) {
            Picasso.with(getActivity()).load(sponsorLogo).into(sponserLogoImageView);
        }
        else {
            // When stringIsNotEmpty rejects the URL, the view is set to GONE so it takes no space
            // in the layout instead of showing a blank image.
            sponserLogoImageView.setVisibility(View.GONE);
        }
    }


    private void setAdapterData(List<Feature> data) {

        FeaturesListAdapter featuresListAdapter = new FeaturesListAdapter(getActivity(), data);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        featuresListRecyclerView.setLayoutManager(linearLayoutManager);
        featuresListRecyclerView.setAdapter(featuresListAdapter);

    }

    private void setTitle(String title) {
        getActivity().setTitle(title);
    }

    private List<Feature> getFeaturesList() {

        // get feature list

        JsonObject jsonObject = configurationObject.getValues().getAsJsonObject(menuItem.getValueId());

        if (jsonObject.has("sponsor_logo")) {
            sponsorLogo = jsonObject.getAsJsonPrimitive("sponsor_logo").getAsString();
        }

        JsonArray featuresList = jsonObject.getAsJsonArray("features");
        // The anonymous TypeToken subclass keeps the generic ArrayList<Feature> type, so Gson
        // builds Feature objects for each array element.
        Type listType = new TypeToken<ArrayList<Feature>>(){}.getType();
        ArrayList<Feature> features = new Gson().fromJson(featuresList.toString(), listType);

        return features;
    }
}
