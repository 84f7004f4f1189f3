package com.brilatec.android.adbookfair.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.brilatec.android.adbookfair.AppRunner;
import com.brilatec.android.adbookfair.HomeEntries;
import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.Screens;
import com.brilatec.android.adbookfair.activities.FeedActionsActivity;
import com.brilatec.android.adbookfair.activities.GuestLoginDialogActivity;
import com.brilatec.android.adbookfair.activities.HomeActivity;
import com.brilatec.android.adbookfair.activities.LinkedinActivity;
import com.brilatec.android.adbookfair.activities.LoginActivity;
import com.brilatec.android.adbookfair.activities.SignupStep1Activity;
import com.brilatec.android.adbookfair.activities.TourGuideActivity;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.server.Store;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static com.brilatec.android.adbookfair.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Other ways in: sign up, Facebook, LinkedIn, and browsing as a guest until an action needs a login. */
@RunWith(RobolectricTestRunner.class)
public class SignupJobsTest {

    @Rule
    public final Screens screens = new Screens();

    private static BrilatecApplication app() {
        return (BrilatecApplication) RuntimeEnvironment.getApplication();
    }

    /** An empty name is refused; a new user is stored by the server, goes on to the tour and can log in. */
    @Test
    public void signUpStoresANewUserWhoCanLogIn() throws Exception {
        Activity signup = screens.tap(screens.openApp(), R.id.signup_btn);
        assertEquals(SignupStep1Activity.class, signup.getClass());
        String email = "reader" + System.nanoTime() + "@adbookfair.test";
        type(signup, R.id.email, email);
        type(signup, R.id.password, "secret42");
        signup.findViewById(R.id.signup_btn).performClick();
        assertEquals(signup.getString(R.string.name_validation),
                String.valueOf(((TextView) signup.findViewById(R.id.display_name)).getError()));

        type(signup, R.id.display_name, "Rita Reader");
        signup.findViewById(R.id.signup_btn).performClick();
        // the sign-up waits for the location search, which gives up after 16 s without a fix
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17));
        assertEquals(TourGuideActivity.class, screens.follow(signup, 3000).getClass());
        assertNotNull(AppRunner.server().store().first("users", u -> email.equals(Store.str(u, "email"))));
        app().clearLoggedInUser();
        assertTrue(AppRunner.logIn(email, "secret42"));
    }

    /** The Facebook button hands over to Facebook's login; the id it hands back logs its user in and goes on, a new
     * id goes on to sign up with the account's address filled. */
    @Test
    public void facebookHandsOverAndItsIdLogsIn() throws Exception {
        JsonObject seeded = AppRunner.server().store().find("users", "5");
        assertEquals(TourGuideActivity.class, facebookLogin(screens.openApp(), Store.str(seeded, "fb_id")).getClass());
        assertEquals(Store.str(seeded, "id"), app().getLoggedInUser().getId());
        assertTrue(app().isTokenAvailable());

        // an id the server has not seen is a new account, which the app sends on to sign up
        screens.restart();
        String facebookId = "fb" + System.nanoTime();
        Activity signup = facebookLogin(screens.openApp(), facebookId);
        assertEquals(SignupStep1Activity.class, signup.getClass());
        JsonObject made = AppRunner.server().store().first("users", u -> facebookId.equals(Store.str(u, "fb_id")));
        assertTrue(Store.str(made, "email"), Store.str(made, "email").contains("@"));
        assertEquals(Store.str(made, "email"), ((TextView) signup.findViewById(R.id.email)).getText().toString());
    }

    /**
     * Taps the Facebook button on the hub, which hands over to Facebook's login; Facebook hands the account's id and
     * token back (FBLogin's finish, once its "me" request has answered) and the app goes on.
     */
    private Activity facebookLogin(Activity hub, String facebookId) throws Exception {
        hub.findViewById(R.id.fb_login).performClick();
        Intent handedOver = AppRunner.nextStarted(3000);
        assertNotNull(handedOver);
        assertEquals("com.facebook.FacebookActivity", handedOver.getComponent().getClassName());
        Object facebook = ReflectionHelpers.getField(hub.findViewById(R.id.fb_login), "fbLogin");
        ReflectionHelpers.setField(facebook, "fbId", facebookId);
        ReflectionHelpers.setField(facebook, "fbToken", "facebook-token");
        ReflectionHelpers.callInstanceMethod(facebook, "finish");
        return screens.follow(hub, 3000);
    }

    /** LinkedIn's OAuth page is loaded; the redirect with a code logs in the account linked to it and goes on; the
     * code of an account the server has not seen makes a new one. */
    @Test
    public void linkedinLoadsTheOauthPageAndSendsTheCode() throws Exception {
        Activity linkedin = screens.tap(screens.openApp(), R.id.linkedin_login);
        assertEquals(LinkedinActivity.class, linkedin.getClass());
        WebView web = linkedin.findViewById(R.id.linkedin_webview);
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.startsWith("https://www.linkedin.com/oauth/v2/authorization")
                && page.contains("redirect_uri=" + Uri.encode(LinkedinActivity.REDIRECT_URI)));

        assertEquals(TourGuideActivity.class, linkedinRedirect(linkedin, "li-tariq-2026").getClass());
        assertEquals("6", app().getLoggedInUser().getId());
        assertTrue(app().isTokenAvailable());

        screens.restart();
        String code = "li" + System.nanoTime();
        assertEquals(TourGuideActivity.class, linkedinRedirect(screens.tap(screens.openApp(), R.id.linkedin_login), code).getClass());
        JsonObject made = AppRunner.server().store().first("users", u -> code.equals(Store.str(u, "linkedin_id")));
        assertNotNull(made);
        assertEquals(Store.str(made, "id"), app().getLoggedInUser().getId());
        assertTrue(app().getLoggedInUser().getEmail(), app().getLoggedInUser().getEmail().contains("@"));
    }

    /** The web view meets LinkedIn's redirect back to the app with a code; the app goes on. */
    private Activity linkedinRedirect(Activity linkedin, String code) throws Exception {
        WebView web = linkedin.findViewById(R.id.linkedin_webview);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, LinkedinActivity.REDIRECT_URI + "?code=" + code));
        return screens.follow(linkedin, 3000);
    }

    /** Skip opens the home as a guest; a quick action asks to log in, and after the login the action goes on. */
    @Test
    public void aGuestIsAskedToLogInAndTheActionGoesOn() throws Exception {
        postAsGuestAndLogIn(screens.tap(screens.openApp(), R.id.skip_btn));
    }

    /** A guest who left the home and came back to it: after the login the action goes on on the home in front. */
    @Test
    public void aGuestWhoCameBackToTheHomeIsAskedToLogInAndTheActionGoesOn() throws Exception {
        screens.tap(screens.openApp(), R.id.skip_btn);
        screens.close();
        // a guest stays one, so the launcher opens the home again
        postAsGuestAndLogIn(screens.openApp());
    }

    private void postAsGuestAndLogIn(Activity home) throws Exception {
        assertEquals(HomeActivity.class, home.getClass());
        assertFalse(app().isTokenAvailable());

        assertTrue(AppRunner.visibleTexts(home).toString(), HomeEntries.waitForText(home, "Post", 5000));
        Activity prompt = screens.tap(home, "Post");
        assertEquals(GuestLoginDialogActivity.class, prompt.getClass());

        Activity login = screens.tap(prompt, R.id.login_btn);
        assertEquals(LoginActivity.class, login.getClass());
        type(login, R.id.login_username, "visitor@adbookfair.test");
        type(login, R.id.login_password, "bookfair2026");
        login.findViewById(R.id.login_submit).performClick();
        assertTrue(AppRunner.waitFor(login::isFinishing, 5000));
        // Android hands the login screen's result back to the prompt that asked for it
        shadowOf(prompt).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        Intent action = AppRunner.nextStarted(3000);
        assertNotNull(action);
        assertEquals(FeedActionsActivity.class.getName(), action.getComponent().getClassName());
        assertTrue(prompt.isFinishing());
    }
}
