/*
 * Full-screen zoomable image page. newInstance packs the URL, event id and origin into the
 * arguments. onViewCreated reads them back, loads the URL into the PhotoView with Picasso, and
 * sends an "Image View" Mixpanel event only when both the event id and the origin are present.
 */
package com.brilatec.android.adbookfair.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.util.MixpanelUtil;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;

public class ImageFragment extends Fragment {

    /**
     * Only the URL key is a constant; the event-id and origin keys are inline literals that must
     * match in newInstance and onViewCreated.
     */
    private static final String ARG_URL = "arg_url";
    private PhotoView photoView;
    private String url, eventId, openedFrom;

    public static ImageFragment newInstance(String url, String eventId, String openedFrom) {
        Bundle args = new Bundle();
        ImageFragment fragment = new ImageFragment();
        args.putString(ARG_URL, url);
        args.putString("KEY_EVENT_ID", eventId);
        args.putString("KEY_OPENED_FROM", openedFrom);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_image, container, false);
        return parentView;
    }

    /**
     * Any failure while building or sending the event is swallowed, so tracking never interrupts
     * showing the image.
     */
    private void trackTabbedImageMixPanel() {
        try {
            MixpanelUtil mixpanel = new MixpanelUtil(getActivity());
            JSONObject props = new JSONObject();
            props.put("Event ID", eventId);
            props.put("Name", openedFrom);
            props.put("Link", url);
            props.put("Type", "Tabbed Image");
            mixpanel.trackEvent("Image View", props);
        } catch (Exception e) {
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The PhotoView must be looked up before loadImage uses it.
        initUI(view);
        if (getArguments() != null) {
            url = getArguments().getString(ARG_URL);
            eventId = getArguments().getString("KEY_EVENT_ID");
            openedFrom = getArguments().getString("KEY_OPENED_FROM");
            loadImage(url);
        }
        // Without arguments both fields stay null, so nothing is tracked.
        if (openedFrom != null && eventId != null) {
            trackTabbedImageMixPanel();
        }
    }

    private void initUI(View view) {
        photoView = (PhotoView) view.findViewById(R.id.photo_view);
    }

    private void loadImage(String url) {
        // Picasso loads and decodes off the main thread and sets the image into the PhotoView when
        // it arrives.
        Picasso.with(getActivity()).load(url).into(photoView);
    }
}
