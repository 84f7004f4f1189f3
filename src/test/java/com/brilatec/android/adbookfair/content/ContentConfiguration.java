package com.brilatec.android.adbookfair.content;

import com.brilatec.android.adbookfair.HomeEntries;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.retrofitservices.GetAppConfigurationService;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertTrue;

/**
 * Serves the shipped configuration with the addresses it names (pages, pictures, the news feed) on the running
 * stand-in server (adbookfair.assets), and has the app fetch it as it does at each start (GetAppConfigurationService).
 */
final class ContentConfiguration {

    private ContentConfiguration() {
    }

    static void serveShippedAt(String url) throws Exception {
        String shipped;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("AppConfiguration_EN.json")) {
            shipped = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        File file = File.createTempFile("AppConfiguration_EN", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), shipped.replace("http://localhost:8089/", url).getBytes(StandardCharsets.UTF_8));
        System.setProperty("adbookfair.assets", file.getPath());
        assertTrue("configuration served", refresh(url));
    }

    static void serveShipped() {
        System.clearProperty("adbookfair.assets");
        refresh("http://localhost:8089/");
    }

    /** Fetches the served configuration as the app does at each start; the next start (openHome) takes it in. */
    private static boolean refresh(String url) {
        GetAppConfigurationService service = new GetAppConfigurationService(RuntimeEnvironment.getApplication());
        service.setAddToCache(true);
        service.execute();
        return HomeEntries.waitFor(() -> {
            AppConfiguration.getInstance().setActiveConfiguration(HomeEntries.EVENT_ID);
            return AppConfiguration.getInstance().getActiveConfiguration().getValues().get("v_browser").getAsString()
                    .startsWith(url);
        }, 5000);
    }
}
