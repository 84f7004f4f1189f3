/*
 * Displays an HTML page held in the active configuration for a menu item passed in the host
 * activity's intent. onCreateView only inflates the layout. onActivityCreated then unwraps the
 * Parceler-wrapped BaseMenuItem, titles the activity with its name, looks up the HTML by the
 * item's value id and loads it into the WebView.
 */
package com.brilatec.android.adbookfair.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.ConfigurationObject;
import com.brilatec.android.adbookfair.configurations.entities.BaseMenuItem;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import org.parceler.Parcels;

public class HTMLContentFragment extends TrackedFragment {

    protected BaseMenuItem menuItem;
    protected ConfigurationObject configurationObject;
    private WebView webView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.webview, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        configurationObject = AppConfiguration.getInstance().getActiveConfiguration();

        // The host intent must carry a Parceler-wrapped BaseMenuItem under this key, because every
        // following step reads it.
        menuItem = Parcels.unwrap(getActivity().getIntent().getParcelableExtra("KEY_ITEM_MENU"));

        // An empty or missing name gives an empty title.
        getActivity().setTitle(UtilFunctions.stringIsNotEmpty(menuItem.getName()) ? menuItem.getName() : "");

        // The item's value id must exist in the configuration's values.
        String html = configurationObject.getValues().get(menuItem.getValueId()).getAsString();

        init(getView());

        // With a null base URL, relative links in the HTML have no origin to resolve against; the
        // string is treated as UTF-8 HTML.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

    }

    private void init(View view) {
        webView = (WebView) view.findViewById(R.id.webview);
    }
}
