/*
 * Shows a web page in a WebView, taking the URL either directly from the arguments or from the
 * active app configuration. onActivityCreated reads the standalone flag from the arguments,
 * configures the WebView in init, then calls loadFragment. loadFragment resolves the URL, shows a
 * progress dialog, loads the page and, when event and source names were supplied, sends a tracking
 * event. The dialog is dismissed when a page finishes or the view is destroyed. A non-standalone
 * instance registers a configuration observer between onStart and onStop, and that observer
 * reloads the page whenever the configuration changes.
 */
package com.brilatec.android.adbookfair.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.ConfigurationObserver;
import com.brilatec.android.adbookfair.util.MixpanelUtil;

import org.json.JSONObject;

public class WebViewFragment extends TrackedFragment {

    /**
     * Defaults to true, so instances made with the linkUrl factory take the standalone path
     * without storing the flag.
     */
    protected boolean isStandalone = true;
    private WebView webview;
    private ProgressDialog progressBar;

    private String linkUrl;
    private String eventId,itemName,sourceName;

    private static final String TAG = "WebViewFragment";

    /**
     * Configuration-driven variant: the URL is looked up under itemValueId in the active
     * configuration, and no tracking data is passed.
     */
    public static WebViewFragment newInstance(boolean isStandalone, String itemValueId) {

        Bundle args = new Bundle();
        args.putBoolean("KEY_IS_STANDALONE", isStandalone);
        args.putString("KEY_ITEM_VALUE_ID", itemValueId);

        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Standalone variant: carries the URL plus the event, opener and source values used for
     * tracking.
     */
    public static WebViewFragment newInstance(String linkUrl,
                                              String KEY_EVENT_ID,String KEY_OPENED_FROM,String KEY_SOURCE_NAME) {

        Bundle args = new Bundle();
        args.putString("linkUrl", linkUrl);
        args.putString("KEY_EVENT_ID",KEY_EVENT_ID);
        args.putString("KEY_OPENED_FROM",KEY_OPENED_FROM);
        args.putString("KEY_SOURCE_NAME",KEY_SOURCE_NAME);

        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();

        // isStandalone has already been read from the arguments here, because the framework calls
        // onActivityCreated before onStart.
        if (!isStandalone) {
            // Register the configuration observer
            AppConfiguration.getInstance().registerObserver(configurationObserver);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (!isStandalone) {
            // Unregister from the configuration observer
            AppConfiguration.getInstance().unregisterObserver(configurationObserver);
        }
    }

    @Override
    public void onDestroyView() {
        // Dismisses the dialog before the view goes away so it does not outlive the fragment's
        // window.
        stopLoading();
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_view, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without arguments the WebView is never configured or loaded.
        if (getArguments() == null) {
            return;
        }

        if (getArguments().containsKey("KEY_IS_STANDALONE")) {
            isStandalone = getArguments().getBoolean("KEY_IS_STANDALONE");
        }

        init(getView());
        loadFragment();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init(View view) {

        webview = (WebView) view.findViewById(R.id.webview);
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.setAcceptThirdPartyCookies(webview, true);
        }

        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if(isAdded()) {
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.i(TAG, "Processing webview url click...");
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    Log.i(TAG, "Finished loading URL: " + url);
                    // Runs after every finished page, including pages reached by following links.
                    stopLoading();
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Log.e(TAG, "Error: " + description);
                }
            });
        }
    }

    protected void loadFragment() {

        if (isStandalone) {
            linkUrl = getArguments().getString("linkUrl");
        } else {
            String itemValueId = getArguments().getString("KEY_ITEM_VALUE_ID");
            // Reads the URL string stored under the item's value id; this re-reads the current
            // configuration on each observer reload.
            linkUrl = AppConfiguration.getInstance().getActiveConfiguration().getValues().get(itemValueId).getAsString();
        }

        eventId = getArguments().getString("KEY_EVENT_ID");
        itemName = getArguments().getString("KEY_OPENED_FROM");
        sourceName = getArguments().getString("KEY_SOURCE_NAME");

        startLoading();

        webview.loadUrl(linkUrl);

        // Only the four-argument factory supplies these values, so configuration-driven instances
        // are never tracked.
        if (itemName != null && eventId != null) {
            trackWebView();
        }

    }

    private void startLoading() {
        // The dialog is created and shown only on the first call; the field stays set after
        // dismissal, so later reloads from configuration updates do not show it again.
        if (progressBar == null) {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                progressBar = new ProgressDialog(getContext());
            } else {
                progressBar = new ProgressDialog(getContext(), ProgressDialog.THEME_HOLO_LIGHT);
            }

            progressBar.setMessage(getString(R.string.loading));
            progressBar.show();
        }
    }

    private void stopLoading() {
        if (progressBar != null && progressBar.isShowing()) {
            progressBar.dismiss();
        }
    }

    // Reloads the page when the app configuration changes
    private ConfigurationObserver configurationObserver = new ConfigurationObserver() {
        @Override
        public void onConfigurationUpdated() {
            // (Re)load the fragment
            loadFragment();
        }
    };

    private void trackWebView() {

        // Any failure while building or sending the event, including JSONException from put, is
        // ignored, so tracking cannot interrupt page loading.
        try {
            final MixpanelUtil mixpanel = new MixpanelUtil(getActivity());
            final JSONObject properties = new JSONObject();
            properties.put("Event ID", eventId);
            properties.put("Name", itemName);
            properties.put("Link", linkUrl);
            properties.put("Source", sourceName);
            mixpanel.trackEvent("Browser View", properties);
        } catch (Exception e) {
        }
    }
}
