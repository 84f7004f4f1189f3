/*
 * Hosts a WebView that loads a map page bundled in the app's assets and exchanges actions with it
 * in both directions. Java sends actions by running Tagipedia.dispatch(...) through javascript:
 * URLs or evaluateJavascript. The page answers through VenueListeners, exposed as tb_test, whose
 * dispatch method receives each action as a JSON string. onPageFinished installs the theme colour,
 * the __tb__ bridge, a reload hook, a LOAD_MAP request and a popup template. The page's MAP_LOADED
 * reply then hides the progress dialog and sends tenant data, an optional highlight, optional
 * search focus and a zoom, while taps, searches and routes are reported to Mixpanel through
 * MixpanelUtil.
 */
package com.brilatec.android.adbookfair.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.ExhibitorDetailsActivity;
import com.brilatec.android.adbookfair.activities.SessionDetailsTabActivity;
import com.brilatec.android.adbookfair.util.MixpanelUtil;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.facebook.FacebookSdk;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VenueWebViewFragment extends
        TrackedFragment {
    private static final String TAG = "VenueWebViewFragment";
    private WebView webview;
    private ProgressDialog progressBar;
    private FragmentActivity activity;

    /**
     * Id of the feature last tapped or marked on the map. Its value is written into the popup
     * template when a page finishes loading, and it must be non-empty before an "Open Profile"
     * action starts a details screen.
     */
    String featureID;
    String eventId;
    boolean openSearch;
    /**
     * Feature id from the intent's "id" extra. It is highlighted once the map reports MAP_LOADED,
     * and a null or empty value means no initial highlight.
     */
    String id;

    /**
     * Set once the asset page load has been started in onActivityCreated.
     */
    protected boolean isVenueWebViewLoader;
    CookieManager cookieManager;

    /**
     * Script run after each page load that defines window._reload_, so the page can reload the
     * WebView through tb_test.reload.
     */
    String tbString = "window._reload_ = function(){tb_test.reload();};";
    /**
     * The arguments bundle stays empty because every input is read from the hosting activity's
     * intent, so that intent must carry the extras.
     */
    public static VenueWebViewFragment newInstance() {
        Bundle args = new Bundle();
        VenueWebViewFragment fragment = new VenueWebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public VenueWebViewFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_view, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();

        // Missing extras leave eventId and id null and openSearch false.
        eventId = activity.getIntent().getStringExtra(getString(R.string.event_id));
        openSearch = activity.getIntent().getBooleanExtra("openSearch", false);
        id = activity.getIntent().getStringExtra("id");
        track_open(eventId);
        // init must come before loadUrl, because it attaches the bridge and the WebViewClient
        // whose onPageFinished drives map setup. The dialog from startLoading is hidden only on
        // MAP_LOADED or in onDestroyView.
        init(getView());
        startLoading();
        webview.loadUrl("file:///android_asset/package/index.html");
        isVenueWebViewLoader = true;
    }

    @Override
    public void onDestroyView() {
        // The dialog is dismissed before the view is torn down. Clearing the reference lets a
        // later startLoading build a new dialog instead of skipping.
        stopLoading();
        progressBar = null;
        super.onDestroyView();
    }

    private void init(View view) {

        webview = (WebView) view.findViewById(R.id.webview);
        webview.setWebChromeClient(new CustomWebChromeClient());
        // The name tb_test must match the injected scripts, which call tb_test.dispatch and
        // tb_test.reload.
        webview.addJavascriptInterface(new VenueListeners(), "tb_test");
        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        // setAcceptThirdPartyCookies exists only from API 21.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webview, true);
        }


        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setAppCachePath(activity.getApplicationContext().getCacheDir().getAbsolutePath());
        settings.setAppCacheEnabled(true);
        // When offline, cached resources are used even if stale and the network is tried only for
        // what is missing. When online, the normal cache rules apply.
        if (!isNetworkAvailable()) {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }


        // The client is attached only while the fragment is added. onPageFinished checks again
        // because a page can finish after the fragment detaches, and getResources would then fail.
        if (isAdded()) {
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.i(TAG, "Processing webview url click...");
                    view.loadUrl(url);
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {

                    if (isAdded()) {
                        Log.i(TAG, "Finished loading URL: " + url);
                        // The colour resource is read as a string and its first three characters
                        // are dropped. For example, "#ff1a2b3c" becomes "1a2b3c" before "#" is put
                        // back in front.
                        webview.loadUrl("javascript:Tagipedia.dispatch({\n" +
                                "                        type: 'SET_THEME',\n" +
                                "                        theme: {\n" +
                                "                    primary: '#" + getResources().getString(R.color.theme1).substring(3) + "',\n" +
                                "                }\n" +
                                "                })");
                        // Defines __tb__.dispatch in the page, so that actions emitted by the map
                        // are serialised and forwarded to VenueListeners.dispatch.
                        webview.loadUrl("javascript:__tb__ = {\n" +
                                "                        dispatch: function(action) {\n" +
                                "                    tb_test.dispatch(JSON.stringify(action))\n" +
                                "                }\n" +
                                "                }");
                        webview.loadUrl("javascript:" + tbString);

                        // Requests map 167. The answer arrives later through the bridge as a
                        // MAP_LOADED action.
                        dispatchToTMaps(new HashMap<String, Object>() {
                            {
                                put("type", "LOAD_MAP");
                                put("map_id", 167);
                            }
                        });
                        // The template string is built once per page load, so it carries whatever
                        // featureID held at that moment. Its Open Profile button sends
                        // FEATURES_TAPPED2 with the tenant's type and id, which dispatch turns
                        // into a details screen.
                        webview.loadUrl("javascript:Tagipedia.dispatch({\n" +
                                "    type: 'SET_DEFAULT_FEATURE_POPUP_TEMPLATE',\n" +
                                "    template: `<md-card id=\"{{poi.id}}\" class=\"feature-popup display-none slide-up\">\n" +
                                "<div layout=\"row\" layout-align=\"end start\">\n" +
                                "<md-card-title class=\"padding-bottom-overide\" layout=\"row\" layout-align=\"center center\">\n" +
                                "<md-card-title-media>\n" +
                                "<div class=\"circle\" layout=\"row\" layout-align=\"center center\">\n" +
                                "<md-icon ng-if=\"!poi.getIcon()\" md-font-set=\"material-icon\\s\" class=\"camera-icon\">camera_alt</md-icon><img ng-if=\"poi.getIcon()\" src=\"{{poi.getIcon()}}\">\n" +
                                "</div>\n" +
                                "</md-card-title-media>\n" +
                                "<md-card-title-text>\n" +
                                "<div class=\"md-subline\">{{poi.getDisplayName() || poi.getDisplayCategory()}}</div>\n" +
                                "<div ng-if=\"poi.getBoothId()\" layout=\"row\">\n" +
                                "<div class=\"categoryline\">\n" +
                                "<div class=\"margin-right-margin-left\">{{poi.getBoothId()}}</div>\n" +
                                "</div>\n" +
                                "</div>\n" +
                                "<div ng-if=\"poi.category\" layout=\"row\">\n" +
                                "<div class=\"categoryline\">\n" +
                                "<div class=\"margin-right-margin-left\">{{poi.category}}</div>\n" +
                                "</div>\n" +
                                "</div>\n" +
                                "</md-card-title-text>\n" +
                                "</md-card-title>\n" +
                                "<md-button id=\"close-info\" class=\"md-icon-button\" ng-click=\"closeInfo()\">\n" +
                                "<md-icon md-font-set=\"material-icons\" aria-label=\"close info\">close</md-icon>\n" +
                                "</md-button>\n" +
                                "</div>\n" +
                                "<md-card-actions layout=\"row\" layout-align=\"center center\">\n" +
                                "<div ng-if=\"poi.category === 'wheelchair-bathroom'\" layout=\"row\" layout-align=\"center center\"><i class=\"fa fa-3x fa-wheelchair\"></i></div>\n" +
                                "<!-- <md-divider></md-divider> --><br ng-if=\"poi.category === 'wheelchair-bathroom'\"><br ng-if=\"poi.category === 'wheelchair-bathroom'\">\n" +
                                "<div flex ng-if=\"enableRouting\" class=\"feature-routing-buttons\" layout=\"column\" layout-align=\"center center\">\n" +
                                "<div flex ng-if=\"enableRouting\" class=\"feature-routing-buttons\" layout=\"row\" layout-align=\"center center\">\n" +
                                "<md-button layout=\"row\" class=\"md-raised md-primary\" ng-click=\"showRoutingDialog($event, {from: poi})\">\n" +
                                "<div class=\"margin-right-margin-left\">Route From</div>\n" +
                                "<md-icon md-font-set=\"material-icons\">adjust</md-icon>\n" +
                                "</md-button>\n" +
                                "<md-button layout=\"row\" class=\"md-raised md-primary\" ng-click=\"showRoutingDialog($event, {to:poi})\">\n" +
                                "<div class=\"margin-right-margin-left\">Route To</div>\n" +
                                "<md-icon md-font-set=\"material-icons\">flag</md-icon>\n" +
                                "</md-button>\n" +
                                "</div>\n" +
                                "<div flex ng-if=\"enableRouting\" style=\"margin-top:10px; class=\"feature-routing-buttons\" layout=\"row\" layout-align=\"center center\">\n" +

                                "<md-button ng-if=\"poi.getTenant().id\" layout=\"row\" class=\"md-raised md-primary\" ng-click=\"dispatchToContainer({type: 'FEATURES_TAPPED2', feature_id: '" + VenueWebViewFragment.this.featureID + "',brilatecType:poi.getTenant().type,brilatecId:poi.getTenant().id})\">\n" +
                                "<div class=\"margin-right-margin-left\">Open Profile</div>\n" +
                                "<md-icon md-font-set=\"material-icons\">account_circle</md-icon>\n" +
                                "</md-button>\n" +


                                "</div>\n" +
                                "</div>\n" +
                                "</md-card-actions>\n" +
                                "</md-card>\n" +
                                "`\n" +
                                "  })");
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    // Load errors are only logged. The progress dialog stays up until MAP_LOADED
                    // or onDestroyView.
                    Log.e(TAG, "Error: " + description);


                }
            });
        }
    }

    /**
     * Reads mapmetadata.json from app-private storage in a single read sized by available() and
     * decodes it as UTF-8. Any exception, such as a missing file, returns null, which string
     * concatenation then inserts as the literal payload null.
     */
    String getMapMetadata() {
        String json;
        try {
            FileInputStream is = activity.openFileInput("mapmetadata.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
            Log.i("json from file", json);
            return json;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

    }

    /**
     * Turns the map into a JSON object and runs it as a javascript: URL. For example, type
     * LOAD_MAP with map_id 167 becomes Tagipedia.dispatch({"type":"LOAD_MAP","map_id":167}), with
     * key order following the map's iteration.
     */
    void dispatchToTMaps(Map<String, Object> action) {
        JSONObject json = new JSONObject(action);
        webview.loadUrl("javascript:Tagipedia.dispatch(" + json.toString() + ")");

    }

    /**
     * Called from bridge methods, which run off the main thread, so the call is posted to the
     * WebView's thread. evaluateJavascript needs API 19.
     */
    public void dispatchMessage(HashMap<String, Object> action) {
        final JSONObject json = new JSONObject(action);

        webview.post(new Runnable() {
            @Override
            public void run() {
                webview.evaluateJavascript(String.format("Tagipedia.dispatch(%s);", json), null);
            }
        });
    }

    /**
     * A dialog is built only when none exists, so repeated calls never stack dialogs. Below
     * JELLY_BEAN the default theme is used.
     */
    private void startLoading() {
        if (progressBar == null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                progressBar = new ProgressDialog(activity);
            } else {
                progressBar = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_LIGHT);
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

    /**
     * The fields keep their values between bridge calls, so a field the current action does not
     * set still holds an earlier action's value.
     */
    private class VenueListeners {
        String type = "";
        String feature_id = "";
        String feature_name = "";

        String brilatecType = "";
        String brilatecId = "";

        @JavascriptInterface
        public void reload() {
            // Bridge calls arrive on a background thread, while WebView methods have to run on the
            // UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webview.reload();
                }
            });
        }


        @JavascriptInterface
        public void dispatch(String action) {
            Log.i("venue_action", action);

            JSONObject actionObj = null;
            try {
                actionObj = new JSONObject(action);
                type = actionObj.getString("type");
                // Every action that parses, whatever its type, is answered with
                // SET_APPLICATION_SECRETS and then SET_DEVICE_DATA, the latter carrying this
                // device's ANDROID_ID.
                dispatchMessage(new LinkedHashMap<String, Object>() {
                    {
                        put("type", "SET_APPLICATION_SECRETS");
                        put("client_id", "YOUR_TMAPS_CLIENT_ID");
                        put("client_secret", "YOUR_TMAPS_CLIENT_SECRET");
                    }
                });
                dispatchMessage(new LinkedHashMap<String, Object>() {
                    {
                        put("type", "SET_DEVICE_DATA");
                        put("device_id", Settings.Secure.getString(FacebookSdk.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));
                        put("device_type", "ANDROID");
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only a string that is not a JSON object stops here.
            if (actionObj == null) return;
            // Tracing FEATURES_TAPPED2: the profile screen may open, then the first feature is
            // highlighted and tracked, then feature_id is reread, and finally featureID is logged.
            // FEATURES_TAPPED runs the same steps from the highlight on.
            switch (type) {
                case "FEATURES_TAPPED2":
                    try {
                        brilatecType = actionObj.getString("brilatecType");

                        brilatecId = actionObj.getString("brilatecId");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // A details screen opens only after a feature has been tapped or marked, and
                    // only for the tenant types Exhibitor and AgendaSession. Other types start
                    // nothing.
                    if (UtilFunctions.stringIsNotEmpty(featureID)) {
                        Intent i = null;
                        if (brilatecType.equals("Exhibitor")) {
                            i = new Intent(activity, ExhibitorDetailsActivity.class);
                            i.putExtra("exhibitor-id", brilatecId);
                            i.putExtra("KEY_OPENED_FROM", "Interactive Map");
                            i.putExtra(activity.getString(R.string.event_id), eventId);

                        } else if (brilatecType.equals("AgendaSession")) {
                            i = new Intent(activity, SessionDetailsTabActivity.class);
                            i.putExtra(activity.getString(R.string.const_session), brilatecId);
                            i.putExtra(activity.getString(R.string.event_id), eventId);

                        }
                        if (i != null) {
                            startActivity(i);
                        }
                    }
                    // falls through
                case "FEATURES_TAPPED":
                    try {
                        // Takes the id and the name property of the first entry in the features
                        // array. If either is missing, the earlier values stay.
                        feature_id = actionObj.getJSONArray("features").getJSONObject(0).getString("id");
                        feature_name = actionObj.getJSONArray("features").getJSONObject(0).getJSONObject("properties").getString("name");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.i("FEATURES_TAPPED", feature_id);
                    // The highlight runs on the WebView's thread, because this bridge method is
                    // called on a background thread.
                    webview.post(new Runnable() {
                        @Override
                        public void run() {
                            featureID = feature_id;
                            webview.loadUrl("javascript:Tagipedia.dispatch({type: 'HIGHLIGHT_FEATURE', feature_id: '" + featureID + "'})");
                        }
                    });

                    // The point name sent is the feature's name property.
                    track_pinned(eventId, feature_id, feature_name);
                    // falls through
                case "FEATURE_MARKED":
                    try {
                        // Actions without a top-level feature_id, such as tapped ones arriving
                        // from above, log the exception and keep the feature_id read earlier.
                        feature_id = actionObj.getString("feature_id");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.i("FEATURE_MARKED", "" + feature_id);
                    // An empty id leaves the last known featureID in place.
                    if (UtilFunctions.stringIsNotEmpty(feature_id)) {
                        featureID = feature_id;
                    }
                    // falls through
                case "FEATURE_HIGHLIGHTED":
                    Log.i("FEATURE_HIGHLIGHTED", "" + featureID);
                    break;
                case "MAP_LOADED":
                    // On the UI thread, tenant data from mapmetadata.json goes first, then the
                    // intent's feature highlight, then search focus if requested, and finally a
                    // zoom of 15.
                    stopLoading();

                    webview.post(new Runnable() {
                        @Override
                        public void run() {

                            webview.loadUrl("javascript:Tagipedia.dispatch({type: 'SET_TENANT_DATA', payload: " + getMapMetadata() + "})");
                            if (UtilFunctions.stringIsNotEmpty(id)) {
                                webview.loadUrl("javascript:Tagipedia.dispatch({type: 'HIGHLIGHT_FEATURE', feature_id: '" + id + "'})");
                            }
                            if (openSearch) {
                                webview.loadUrl("javascript:Tagipedia.dispatch({type: 'FOCUS_SEARCH',})");
                            }
                            webview.loadUrl("javascript:Tagipedia.dispatch({type: 'SET_ZOOM',zoom:'15'})");
                        }
                    });


                    break;
                case "EVENT_LOGGED":
                    // Only Searched and Routed events are tracked. Other event actions are parsed
                    // and then dropped.
                    try {
                        String event_action = actionObj.getString("event_action");

                        String event_label = actionObj.getString("event_label");

                        if (event_action.equals("Searched")) {
                            // For a search, the tracked id comes from fields_object rather than
                            // from the top level of the action.
                            feature_id = actionObj.getJSONObject("fields_object").getString("feature_id");

                        }
                        if (UtilFunctions.stringIsNotEmpty(event_action) && event_action.equals("Searched")) {
                            track_pinned(eventId, feature_id, event_label);
                        } else if (UtilFunctions.stringIsNotEmpty(event_action) && event_action.equals("Routed")) {
                            try {
                                // The label is split on "=>" into source and destination names.
                                // For example, "Gate 1=>Hall B" gives "Gate 1" and "Hall B".
                                String[] myData = event_label.split("=>");
                                String source_feature_id = actionObj.getJSONObject("fields_object").getString("source_feature_id");
                                String destination_feature_id = actionObj.getJSONObject("fields_object").getString("target_feature_id");
                                String source_name = myData[0];
                                String destination_name = myData[1];

                                track_routed(eventId, source_feature_id, destination_feature_id, source_name, destination_name);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    }

    /**
     * Copies page console output into logcat under TAG, then keeps the default handling.
     */
    private class CustomWebChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Log.i(TAG, consoleMessage.message());
            return super.onConsoleMessage(consoleMessage);
        }
    }


    /**
     * Each tracker builds its own MixpanelUtil and property object. Failures are only printed, so
     * tracking never interrupts the map.
     */
    private void track_open(String eventId) {
        MixpanelUtil mixpanelUtil = new MixpanelUtil(getContext());
        try {
            JSONObject props = new JSONObject();
            props.put("Event ID", eventId);
            mixpanelUtil.trackEvent("Interactive Map View", props);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both callers pass a map feature id as exhibitor_id.
     */
    private void track_pinned(String eventId, String exhibitor_id, String point_name) {
        MixpanelUtil mixpanelUtil = new MixpanelUtil(getContext());
        try {
            JSONObject props = new JSONObject();
            props.put("Event ID", eventId);
            props.put("Exhibitor ID", exhibitor_id);
            props.put("Point Name", point_name);
            mixpanelUtil.trackEvent("Interactive Map Point Pinned", props);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The ids come from a Routed event's fields_object and the names from its split label.
     */
    private void track_routed(String eventId, String start_point_id, String stop_point_id, String start_point_name, String stop_point_name) {
        MixpanelUtil mixpanelUtil = new MixpanelUtil(getContext());
        try {
            JSONObject props = new JSONObject();
            props.put("Event ID", eventId);
            props.put("Start Point Name", start_point_name);
            props.put("Start Point ID", start_point_id);
            props.put("End Point Name", stop_point_name);
            props.put("End Point ID", stop_point_id);
            mixpanelUtil.trackEvent("Interactive Map Navigation", props);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
