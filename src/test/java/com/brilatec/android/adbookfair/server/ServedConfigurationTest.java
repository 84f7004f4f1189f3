package com.brilatec.android.adbookfair.server;

import android.app.Activity;

import com.brilatec.android.adbookfair.AppRunner;
import com.brilatec.android.adbookfair.activities.HomeActivity;
import com.brilatec.android.adbookfair.activities.SplashActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The stand-in server serves the configuration a test names in adbookfair.assets, and the app runs by it. */
@RunWith(RobolectricTestRunner.class)
public class ServedConfigurationTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRunner.server();
    }

    @After
    public void shippedConfiguration() {
        System.clearProperty("adbookfair.assets");
    }

    @Test
    public void theHomeShowsTheBottomTabsOfTheServedConfiguration() throws Exception {
        JsonObject configuration;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("AppConfiguration_EN.json")) {
            configuration = new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        configuration.getAsJsonObject("preferences").getAsJsonObject("app").add("bottom_tabs", new JsonParser().parse("[{\"name\":\"Home\",\"type\":\"home\",\"icon\":\"\",\"default\":true},"
                + "{\"name\":\"Fair news\",\"type\":\"feed\",\"icon\":\"\"},{\"name\":\"More\",\"type\":\"menu\",\"icon\":\"\"}]"));
        File file = File.createTempFile("AppConfiguration_EN", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), configuration.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("adbookfair.assets", file.getPath());

        assertTrue(AppRunner.logIn("visitor@adbookfair.test", "bookfair2026"));
        // the splash downloads the configuration while the home opens; the next start runs by it
        AppRunner.follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), 5000).finish();
        Activity home = AppRunner.follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), 5000);
        assertEquals(HomeActivity.class, home.getClass());
        List<String> texts = AppRunner.visibleTexts(home);
        assertTrue(texts.toString(), texts.containsAll(List.of("Home", "Fair news", "More")));
        assertFalse(texts.toString(), texts.contains("Notifications"));
    }
}
