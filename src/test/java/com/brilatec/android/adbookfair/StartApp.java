package com.brilatec.android.adbookfair;

import android.app.Activity;

import com.brilatec.android.adbookfair.activities.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): starts the stand-in server, launches the app from BrilatecApplication and its
 * launcher SplashActivity, follows the screens it opens, then prints the one in front and writes a PNG of it.
 * Not part of the test run (surefire leaves it out unless asked for by name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Runs before the test so the server URL is printed first.
     */
    @BeforeClass
    public static void server() throws Exception {
        System.out.println("Server: " + AppRunner.server().url());
    }

    @Test
    public void start() throws Exception {
        // No Screens rule here: nothing is reset beforehand and nothing is closed afterwards. A
        // 5000 ms quiet spell lets the splash finish its work.
        Activity front = AppRunner.follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), 5000);
        // -Dstart.png sets another path; the default is relative to the working directory and is
        // made absolute for the printed line.
        File png = new File(System.getProperty("start.png", "target/start-screen.png")).getAbsoluteFile();
        AppRunner.screenshot(front, png);
        System.out.println("Screen: " + front.getClass().getName());
        for (String text : AppRunner.visibleTexts(front)) {
            System.out.println("  " + text);
        }
        System.out.println("Picture: " + png);
    }
}
