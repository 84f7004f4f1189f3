/*
 * Shows one feature's cover image, title, HTML description and an optional link button, all taken
 * from the hosting activity's intent. onCreateView only inflates the layout. onViewCreated looks
 * up the views, reads the event id and the serialized "selected_feature", fills the views and logs
 * a Mixpanel view event. The button opens its link in WebViewActivity and logs a second event.
 */
package com.brilatec.android.adbookfair.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.WebViewActivity;
import com.brilatec.android.adbookfair.data.Feature;
import com.brilatec.android.adbookfair.util.MixpanelUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class FeatureDetailsFragment extends Fragment {

    private ImageView coverImageView;
    private TextView title, desc;
    private Button button;
    private String eventId;
    private Feature selectedFeature;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feature_details, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        // Lets links inside the HTML description respond to taps.
        desc.setMovementMethod(LinkMovementMethod.getInstance());
        // Both the event id and the feature come from the activity's intent; selectedFeature is
        // used right after, so the intent has to carry it.
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            eventId = getActivity().getIntent().getStringExtra(getString(R.string.event_id));
            selectedFeature = (Feature) intent.getSerializableExtra("selected_feature");
        }
        setFeatureContent(selectedFeature);
        trackMixpanelFor("feature_details", selectedFeature.getTitle(), "Content Details View");
    }

    private void initUI(View view) {
        coverImageView = (ImageView) view.findViewById(R.id.feature_details_fragment_imageView);
        title = (TextView) view.findViewById(R.id.feature_details_fragment_title_textView);
        desc = (TextView) view.findViewById(R.id.feature_details_fragment_desc_textView);
        button = (Button) view.findViewById(R.id.feature_details_fragment_agenda_btn);
    }

    private void callBrowser(String url) {
        // Opens the URL inside the app's WebViewActivity through the "linkUrl" extra.
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("linkUrl", url);
        startActivity(intent);
    }

    private void setFeatureContent(final Feature selectedFeature) {
        title.setText(selectedFeature.getTitle());

        // From API 24, Html.fromHtml takes a flags argument, and compact mode separates block
        // elements with single line breaks; older versions use the one-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            desc.setText(Html.fromHtml(selectedFeature.getDescription(), Html.FROM_HTML_MODE_COMPACT));
        } else {
            desc.setText(Html.fromHtml(selectedFeature.getDescription()));
        }

        desc.setClickable(true);

        ImageLoader.getInstance().displayImage(selectedFeature.getCoverImageUrl(), coverImageView);
        // The button is wired only when both its text and its URL are present.
        if (selectedFeature.getButtonText() != null && selectedFeature.getButtonUrl() != null) {
            button.setVisibility(View.VISIBLE);
            button.setText(selectedFeature.getButtonText());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBrowser(selectedFeature.getButtonUrl());
                    trackMixpanelFor("button", selectedFeature.getTitle(), "Link Opened");
                }
            });
        }
    }

    private void trackMixpanelFor(String type, String name, String value) {
        // Sends an event named by value, with the event id, a fixed "Features List" type and the
        // feature name; the button URL is added only for the "button" type, and any exception is
        // swallowed.
        try {
            MixpanelUtil mixpanel = new MixpanelUtil(getActivity());
            JSONObject props = new JSONObject();
            props.put("Event ID", eventId);
            props.put("Type", "Features List");
            props.put("Name", name);
            if (type.equalsIgnoreCase("button")) {
                props.put("Link", selectedFeature.getButtonUrl());
            }
            mixpanel.trackEvent(value, props);

        } catch (Exception e) {

        }
    }
}
