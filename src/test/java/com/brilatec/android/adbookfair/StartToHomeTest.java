package com.brilatec.android.adbookfair;

import android.app.Activity;
import android.widget.EditText;

import com.brilatec.android.adbookfair.activities.HomeActivity;
import com.brilatec.android.adbookfair.activities.LoginActivity;
import com.brilatec.android.adbookfair.activities.OnBoardingTagsActivity;
import com.brilatec.android.adbookfair.activities.OnboardingUpdateActivity;
import com.brilatec.android.adbookfair.activities.SplashActivity;
import com.brilatec.android.adbookfair.activities.StartActivity;
import com.brilatec.android.adbookfair.activities.TourGuideActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** From the launcher to the event home, as a user goes: the served configuration leads to the login hub, a seeded
 * user logs in, the onboarding steps the configuration turns on follow, and the home opens filled from the server. */
@RunWith(RobolectricTestRunner.class)
public class StartToHomeTest {

    /**
     * Without a Screens rule the test builds and follows its activities itself, from whatever
     * state the JVM already holds.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppRunner.server();
    }

    @Test
    public void aSeededUserLogsInAndReachesTheEventHome() throws Exception {
        // With nobody logged in, the launcher settles on the login hub.
        Activity front = AppRunner.follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), 5000);
        assertEquals(StartActivity.class, front.getClass());

        front.findViewById(R.id.login_btn).performClick();
        Activity login = AppRunner.follow(front, 2000);
        assertEquals(LoginActivity.class, login.getClass());
        ((EditText) login.findViewById(R.id.login_username)).setText("visitor@adbookfair.test");
        ((EditText) login.findViewById(R.id.login_password)).setText("bookfair2026");
        login.findViewById(R.id.login_submit).performClick();

        // Each onboarding step appears only when the served configuration turns it on; the asserts
        // fix the order as tour, profile, then tags.
        Activity tour = AppRunner.follow(login, 5000);
        assertEquals(TourGuideActivity.class, tour.getClass());
        tour.findViewById(R.id.tour_skip).performClick();
        Activity profile = AppRunner.follow(tour, 5000);
        assertEquals(OnboardingUpdateActivity.class, profile.getClass());
        profile.findViewById(R.id.skip).performClick();
        Activity tags = AppRunner.follow(profile, 5000);
        assertEquals(OnBoardingTagsActivity.class, tags.getClass());
        tags.findViewById(R.id.skip_text_view).performClick();
        Activity home = AppRunner.follow(tags, 5000);
        assertEquals(HomeActivity.class, home.getClass());
        // the bottom tabs of the served configuration, and the home card's agenda from the server
        List<String> texts = AppRunner.visibleTexts(home);
        // These labels come from the served configuration's bottom tabs, so changing that
        // configuration changes this list.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Home", "Feed", "Notifications", "Messages", "Menu")));
        assertTrue(texts.toString(), texts.contains("Book Fair 2026"));
    }
}
