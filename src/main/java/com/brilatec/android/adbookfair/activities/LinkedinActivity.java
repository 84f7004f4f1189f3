/*
 * Signs in through LinkedIn's OAuth authorization page loaded in a web view. The authorization URL
 * asks for a code with CLIENT_ID, REDIRECT_URI and the profile and email scopes. When the page
 * navigates to a URL starting with REDIRECT_URI, the web view client hands it to onRedirect and
 * does not load it. onRedirect sends the code once to LinkedinLoginService. A reply with a token
 * is saved as the logged-in user, and the screen then returns to the guest prompt or continues
 * through NavigationHelper. Any other outcome simply finishes the screen.
 */
package com.brilatec.android.adbookfair.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.data.LinkedinUser;
import com.brilatec.android.adbookfair.data.User;
import com.brilatec.android.adbookfair.retrofitservices.LinkedinLoginService;
import com.brilatec.android.adbookfair.util.NavigationHelper;
import com.brilatec.android.adbookfair.util.UtilFunctions;

/**
 * LinkedIn login: the LinkedIn authorization page runs in a web view; the authorization code it
 * redirects with is sent to identities/linkedin (LinkedinLoginService), which answers with the
 * app user and token. From the guest prompt ("from_guest") the screen returns; otherwise the flow
 * goes on through NavigationHelper.
 */
public class LinkedinActivity extends TrackedActivity {

    private static final String TAG = "LinkedinActivity";
    public static final String CLIENT_ID = "YOUR_LINKEDIN_CLIENT_ID";
    public static final String REDIRECT_URI = "https://localhost/linkedin/callback";
    private static final String AUTHORIZATION_URL = "https://www.linkedin.com/oauth/v2/authorization";

    private WebView webView;
    private ProgressBar loader;
    private boolean fromGuest;
    /**
     * Set once a code has been sent, so a second redirect finishes the screen and starts no second
     * request.
     */
    private boolean codeSent;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_linkedin_login);
        fromGuest = getIntent().getBooleanExtra("from_guest", false);
        webView = (WebView) findViewById(R.id.linkedin_webview);
        loader = (ProgressBar) findViewById(R.id.linkedin_loader);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the web view from loading the redirect target, since only
                // the code in its query is needed.
                if (url.startsWith(REDIRECT_URI)) {
                    onRedirect(Uri.parse(url));
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the loader after every page load, including the authorization page itself.
                loader.setVisibility(View.GONE);
            }
        });
        // Without a network the screen closes before anything loads, and the caller gets the
        // default canceled result.
        if (!isNetworkAvailable()) {
            noInternetMessage();
            finish();
            return;
        }
        String url = Uri.parse(AUTHORIZATION_URL).buildUpon()
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("client_id", CLIENT_ID)
                .appendQueryParameter("redirect_uri", REDIRECT_URI)
                .appendQueryParameter("scope", "r_liteprofile r_emailaddress")
                .build().toString();
        webView.loadUrl(url);
    }

    private void onRedirect(Uri uri) {
        String code = uri.getQueryParameter("code");
        // An empty code, an error redirect and a repeated redirect all end the screen here.
        if (UtilFunctions.stringIsEmpty(code) || codeSent) {
            Log.d(TAG, "no authorization code: " + uri.getQueryParameter("error"));
            finish();
            return;
        }
        codeSent = true;
        loader.setVisibility(View.VISIBLE);
        final LinkedinLoginService service = new LinkedinLoginService(this, code);
        service.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean result) {
                loader.setVisibility(View.GONE);
                LinkedinUser linkedinUser = service.getUser();
                // Success needs three things: the call succeeded, a user came back, and that
                // user's token is non-empty. Otherwise the screen just finishes.
                if (result && linkedinUser != null && UtilFunctions.stringIsNotEmpty(linkedinUser.getAuthentication_token())) {
                    User user = new User(linkedinUser.getId(), linkedinUser.getUsername());
                    user.setDisplayName(linkedinUser.getFull_name());
                    user.setEmail(linkedinUser.getEmail());
                    ((BrilatecApplication) getApplication()).saveLoggedInUser(user, linkedinUser.getAuthentication_token());
                    // Set before the branch, so the guest caller sees RESULT_OK when finish()
                    // runs.
                    setResult(Activity.RESULT_OK);
                    if (fromGuest) {
                        finish();
                    } else {
                        NavigationHelper.getInstance(LinkedinActivity.this).passCodeStepFLow(false);
                    }
                } else {
                    finish();
                }
            }
        });
        service.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the getInstance(this) calls above, and runs on every destroy even if no
        // login happened.
        NavigationHelper.getInstance(this).dispose();
    }
}
