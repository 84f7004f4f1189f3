/*
 * Drives the sign-in screens end to end under Robolectric and checks where each tap lands and what
 * login state the app keeps. Each test either keeps the configuration the test server ships with
 * or edits it and serves it before openApp, so the app starts with the edited flow. The Screens
 * rule opens the app and returns the activity each tap leads to. The test server's store and
 * BrilatecApplication's token and logged-in user show whether a login really happened.
 */
package com.brilatec.android.adbookfair.account;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.brilatec.android.adbookfair.AppRunner;
import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.Screens;
import com.brilatec.android.adbookfair.activities.EmailLoginSplashActivity;
import com.brilatec.android.adbookfair.activities.ForgotPasswordActivity;
import com.brilatec.android.adbookfair.activities.LanguageActivity;
import com.brilatec.android.adbookfair.activities.LoginActivity;
import com.brilatec.android.adbookfair.activities.StartActivity;
import com.brilatec.android.adbookfair.activities.TourGuideActivity;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.server.Store;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Locale;

import static com.brilatec.android.adbookfair.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Getting in: the start, the language, email and password, the magic link and the forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * One rule instance per test; it opens the app and follows taps from one activity to the next.
     */
    @Rule
    public final Screens screens = new Screens();
    /**
     * Captured when the test instance is built, before any test picks a language, so the
     * after-hook can put it back.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void defaultLocale() {
        // Picking Arabic can leave the JVM default locale changed, and restoring it keeps later
        // tests in the same JVM from running in Arabic.
        Locale.setDefault(locale);
    }

    private static BrilatecApplication app() {
        // The Robolectric application, cast to the app's own class so its login state can be read.
        return (BrilatecApplication) RuntimeEnvironment.getApplication();
    }

    private static CharSequence errorOf(Activity activity, int id) {
        // Reads the error set on a text field; with no error it is null, which String.valueOf
        // turns into "null" in the assertions.
        return ((TextView) activity.findViewById(id)).getError();
    }

    /** With English and Arabic configured the app asks for the language; Arabic gives the hub in Arabic. */
    @Test
    public void arabicGivesTheHubInArabic() throws Exception {
        JsonObject configuration = Screens.shippedConfiguration();
        JsonArray languages = new JsonArray();
        languages.add("en");
        languages.add("ar");
        // A localization list with two codes under the app section is what makes the app open on
        // the language picker instead of the hub.
        Screens.app(configuration).add("localization", languages);
        Screens.serve(configuration);

        Activity language = screens.openApp();
        assertEquals(LanguageActivity.class, language.getClass());
        Activity hub = screens.tap(language, R.id.btn_arabic);
        assertEquals(StartActivity.class, hub.getClass());
        List<String> texts = AppRunner.visibleTexts(hub);
        // The failure message is the whole list of visible texts, so a miss shows everything the
        // hub did display.
        assertTrue(texts.toString(), texts.contains("تسجيل الدخول") && texts.contains("إنشاء حساب"));
    }

    /** Empty fields and a wrong password are refused; the seeded user gets in and goes on to the tour. */
    @Test
    public void emailLoginRefusesMistakesAndLetsTheUserIn() throws Exception {
        Activity login = screens.tap(screens.openApp(), R.id.login_btn);
        assertEquals(LoginActivity.class, login.getClass());

        // An empty submit puts the email error on the username field, and the test reads it from
        // there rather than from a toast.
        login.findViewById(R.id.login_submit).performClick();
        assertEquals(login.getString(R.string.enter_valid_email), String.valueOf(errorOf(login, R.id.login_username)));
        type(login, R.id.login_username, "visitor@adbookfair.test");
        type(login, R.id.login_password, "not-the-password");
        // nextToast runs the click and waits up to 5000 ms for the toast; the text is a literal,
        // not a string resource, so the exact wording shown is compared.
        assertEquals("Invalid email or password",
                Screens.nextToast(() -> login.findViewById(R.id.login_submit).performClick(), 5000));
        // A refused login keeps the screen open and stores no token.
        assertFalse(login.isFinishing());
        assertFalse(app().isTokenAvailable());

        type(login, R.id.login_password, "bookfair2026");
        // With the right password the submit goes straight to the tour, and user 1 is the one
        // seeded behind this address.
        assertEquals(TourGuideActivity.class, screens.tap(login, R.id.login_submit).getClass());
        assertEquals("1", app().getLoggedInUser().getId());
    }

    /** With a private login method the app asks for a login email, refuses a wrong code, accepts the mailed one. */
    @Test
    public void magicLinkLogsInWithTheMailedCodeOnly() throws Exception {
        JsonObject configuration = Screens.shippedConfiguration();
        // Setting login_method to "email" makes the app open on the email splash instead of the
        // hub.
        Screens.app(configuration).getAsJsonObject("auth_flow").addProperty("login_method", "email");
        Screens.serve(configuration);

        Activity mail = screens.openApp();
        assertEquals(EmailLoginSplashActivity.class, mail.getClass());
        type(mail, R.id.email_login_email, "nadia.reader@adbookfair.test");
        assertEquals(mail.getString(R.string.success_sent_email),
                Screens.nextToast(() -> mail.findViewById(R.id.email_login_send).performClick(), 5000));
        // The code field becomes visible only once the send has succeeded.
        assertEquals(View.VISIBLE, mail.findViewById(R.id.email_login_code).getVisibility());

        type(mail, R.id.email_login_code, "wrong1");
        assertEquals("Invalid or expired link",
                Screens.nextToast(() -> mail.findViewById(R.id.email_login_verify).performClick(), 5000));
        assertFalse(app().isTokenAvailable());

        // The right code is the temp_token stored on user 5, read straight from the server's
        // store.
        type(mail, R.id.email_login_code, Store.str(AppRunner.server().store().find("users", "5"), "temp_token"));
        assertEquals(TourGuideActivity.class, screens.tap(mail, R.id.email_login_verify).getClass());
        assertEquals("5", app().getLoggedInUser().getId());
    }

    /** An unknown address is refused with the server's word; a seeded one is told the email was sent. */
    @Test
    public void forgotPasswordSendsTheMailToKnownAddressesOnly() throws Exception {
        // Hub, then the login screen, then its forgot link.
        Activity forgot = screens.tap(screens.tap(screens.openApp(), R.id.login_btn), R.id.login_forgot);
        assertEquals(ForgotPasswordActivity.class, forgot.getClass());
        type(forgot, R.id.forgot_email, "nobody@adbookfair.test");
        assertEquals("No user with this email",
                Screens.nextToast(() -> forgot.findViewById(R.id.forgot_submit).performClick(), 5000));
        assertFalse(forgot.isFinishing());

        type(forgot, R.id.forgot_email, "visitor@adbookfair.test");
        assertEquals("The email was sent.",
                Screens.nextToast(() -> forgot.findViewById(R.id.forgot_submit).performClick(), 5000));
        // A sent mail closes the screen, whereas the unknown address left it open.
        assertTrue(forgot.isFinishing());
    }
}
