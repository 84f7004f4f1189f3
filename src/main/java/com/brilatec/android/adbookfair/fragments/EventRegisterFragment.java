/*
 * Shows an event's registration button and sponsor logo, configured from the app configuration
 * block that belongs to the menu item passed in the fragment arguments. onViewCreated reads the
 * register link and the optional sponsor id, logo and link into fields, then wires the views in a
 * fixed order. The logo loads through Picasso, or the logo and separator are hidden when no logo
 * is configured. Tapping the logo opens the sponsor details screen or the sponsor link and records
 * an analytics event. Links open in the in-app web view.
 */
package com.brilatec.android.adbookfair.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.SponsorDetailsActivity;
import com.brilatec.android.adbookfair.activities.WebViewActivity;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.entities.BaseMenuItem;
import com.brilatec.android.adbookfair.data.EventApiV2;
import com.brilatec.android.adbookfair.util.MixpanelUtil;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * The EventRegisterFragment fragment class used to show the event registration button and sponsor logo
 */

public class EventRegisterFragment extends TrackedFragment {

    /**
     * Keys looked up in the item's configuration JSON object.
     */
    private static final String TAG_REGISTER_LINK = "register_link";
    private static final String TAG_SPONSOR_ID = "sponsor_id";
    private static final String TAG_SPONSOR_LOGO = "sponsor_logo";
    private static final String TAG_SPONSOR_LINK = "sponsor_link";
    private Button registrationButton;
    private View separator;
    private String registerLink;
    private String sponsorId;
    private String sponsorLink;
    private String sponsorLogo;
    private ImageView sponsorLogoImage;
    private String eventId;
    private BaseMenuItem cardItem;
    private EventApiV2 eventBasic;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event_register, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The menu item comes from the "KEY_ITEM_MENU" argument, but the event id comes from the
        // host activity's intent, so both must be supplied before the view is created.
        cardItem = (BaseMenuItem) Parcels.unwrap(getArguments().getParcelable("KEY_ITEM_MENU"));

        eventId = getActivity().getIntent().getStringExtra(getString(R.string.event_id));
        if(cardItem != null){
            // The configuration values are keyed by the item's value id; with no matching block
            // all four link fields stay null, so the register button is not made visible and the
            // logo is hidden.
            JsonObject itemDetailsJsonObject = AppConfiguration.getInstance().getActiveConfiguration().getValues().getAsJsonObject(cardItem.getValueId());
            if (itemDetailsJsonObject != null) {
               registerLink = itemDetailsJsonObject.get(TAG_REGISTER_LINK).getAsString();
                //check if json holds sponsor_id value
                if(itemDetailsJsonObject.get(TAG_SPONSOR_ID) != null)
                    sponsorId = itemDetailsJsonObject.get(TAG_SPONSOR_ID).getAsString();
                //check if json holds sponsor_logo value
                if(itemDetailsJsonObject.get(TAG_SPONSOR_LOGO) != null)
                    sponsorLogo = itemDetailsJsonObject.get(TAG_SPONSOR_LOGO).getAsString();
                //check if json holds sponsor_link value
                if(itemDetailsJsonObject.get(TAG_SPONSOR_LINK) != null)
                    sponsorLink = itemDetailsJsonObject.get(TAG_SPONSOR_LINK).getAsString();
            }
        }

        // initUI must run first because the next three calls use the view fields;
        // displaySponsorLogo runs after handleRegisterButtonClick, so a missing logo hides the
        // separator even when a register link made it visible.
        initUI(view);
        handleRegisterButtonClick();
        displaySponsorLogo();
        handleSponsorLogoClick();



    }



    /**
     * Loads the logo URL into the image view when one is configured, otherwise removes both the
     * logo and the separator from the layout.
     */
    private void displaySponsorLogo() {
        if(UtilFunctions.stringIsNotEmpty(sponsorLogo)){
            //set logo image
            Picasso.with(getActivity()).load(sponsorLogo).into(sponsorLogoImage);
        }else{
            sponsorLogoImage.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
        }
    }

    /**
     * A method used to handle event sponsor logo click
     */
    private void handleSponsorLogoClick() {
        //handle logo click
        sponsorLogoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A sponsor id takes precedence: the details screen opens with the event id and
                // sponsor id, and the sponsor link is used only when there is no id.
                if(sponsorId != null && UtilFunctions.stringIsNotEmpty(sponsorId)){
                    Intent intent = new Intent(getActivity(), SponsorDetailsActivity.class);
                    intent.putExtra(getString(R.string.event_id), eventId);
                    intent.putExtra(getString(R.string.const_sponsors), sponsorId);
                    startActivity(intent);
                }else{
                    if(sponsorLink != null && UtilFunctions.stringIsNotEmpty(sponsorLink)){
                        callBrowser(sponsorLink);
                    }
                }
                // The analytics event is sent on every logo tap, even when neither a sponsor id
                // nor a link exists and nothing opens.
                sendMixpanelTrackLogo();
            }
        });
    }

    /**
     * Method to send mixpanel event: User clicks on sponsor logo
     */
    private void sendMixpanelTrackLogo(){
        // Any failure while building or sending the event is swallowed, so analytics cannot break
        // the click.
        try {
            MixpanelUtil mixpanelUtil = new MixpanelUtil(getActivity());
            JSONObject eventObj = new JSONObject();
            eventObj.put("Location", "Home");
            eventObj.put("Type", "Sponsor Logo");
            eventObj.put("Event ID", eventId);
            mixpanelUtil.trackEvent("Sponsor Clicked", eventObj);
        } catch (Exception e) {

        }
    }

    /**
     * A method used to handel registration button click
     */
    private void handleRegisterButtonClick() {
        // The button and separator are made visible only for a non-empty link; otherwise they keep
        // their inflated visibility, and the click listener is attached in both cases.
        if(UtilFunctions.stringIsNotEmpty(registerLink)){
            registrationButton.setVisibility(View.VISIBLE);
            separator.setVisibility(View.VISIBLE);
        }
        registrationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBrowser(registerLink);
            }
        });
    }

    private void initUI(View view) {
        separator = view.findViewById(R.id.event_details_top_separator);
        registrationButton = (Button) view.findViewById(R.id.registration_btn);
        sponsorLogoImage = (ImageView) view.findViewById(R.id.sponsor_logo);
    }

    public void setEventBasic(EventApiV2 eventBasic) {
        this.eventBasic = eventBasic;
    }

    /**
     * A method that fires an intent and opens a certain url in the in-app web view
     *
     * @param link the url of the link to be fired
     */
    private void callBrowser(String link) {
        // The link is passed to the web view screen under the "linkUrl" extra.
        Intent i = new Intent(getActivity(), WebViewActivity.class);
        i.putExtra("linkUrl", link);
        startActivity(i);
    }
}
