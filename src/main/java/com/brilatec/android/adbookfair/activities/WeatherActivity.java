/*
 * Shows a day-by-day forecast. weatherValues finds the configuration values object of the weather
 * item, and onCreate passes its city and day count to GetDayWeatherService. showDays turns each
 * returned day into one text row of a simple list. When caching is on, the cached days are drawn
 * first and replaced by the network result if the request succeeds; without a network only the
 * cached rows, if any, remain next to the no-internet message.
 */
package com.brilatec.android.adbookfair.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.ConfigurationObject;
import com.brilatec.android.adbookfair.configurations.entities.BaseMenuItem;
import com.brilatec.android.adbookfair.configurations.entities.HomeCardItem;
import com.brilatec.android.adbookfair.configurations.entities.MenuItem;
import com.brilatec.android.adbookfair.data.DayWeather;
import com.brilatec.android.adbookfair.retrofitservices.GetDayWeatherService;
import com.brilatec.android.adbookfair.util.UserSession;
import com.google.gson.JsonObject;

import org.parceler.Parcels;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The forecast for the configured city, one row a day (GetDayWeatherService). The city and the
 * number of days come from the weather item's values (city_name, days): the menu item that opened
 * the screen (KEY_ITEM_MENU) or else the weather card or menu item of the configuration.
 */
public class WeatherActivity extends TrackedActivity {

    private static final String TAG_DAYS_NUMBER = "days";
    private static final String TAG_CITY_NAME = "city_name";

    private ListView listView;
    private ProgressBar loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_weather);
        listView = (ListView) findViewById(R.id.weather_list);
        loader = (ProgressBar) findViewById(R.id.weather_loader);

        JsonObject values = weatherValues();
        // Without a values object or a city name the screen stays empty, with no title and no
        // request.
        if (values == null || !values.has(TAG_CITY_NAME)) {
            return;
        }
        String cityName = values.get(TAG_CITY_NAME).getAsString();
        setTitle(cityName);
        final GetDayWeatherService service = new GetDayWeatherService(this);
        service.setCityName(cityName);
        // The day count is passed only when configured; otherwise the service's setter is never
        // called.
        if (values.has(TAG_DAYS_NUMBER)) {
            service.setDaysNumber(values.get(TAG_DAYS_NUMBER).getAsInt());
        }
        // With caching on, the service gets setAddToCache(true) and its cached result is drawn at
        // once, before the request starts.
        if (UserSession.isCacheEnabled(this)) {
            service.setAddToCache(true);
            showDays(service.getCachedResult());
        }
        service.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean result) {
                // The loader goes away on any outcome, and only a successful result replaces the
                // list, so a failure keeps any cached rows.
                loader.setVisibility(View.GONE);
                if (result) {
                    showDays(service.getWeatherResult());
                }
            }
        });
        if (isNetworkAvailable()) {
            loader.setVisibility(View.VISIBLE);
            service.execute();
        } else {
            noInternetMessage();
        }
    }

    private JsonObject weatherValues() {
        ConfigurationObject configurationObject = AppConfiguration.getInstance().getActiveConfiguration();
        String valueId = null;
        // The lookup order is the intent's menu item, then the first weather home card, then the
        // first weather menu item; each later step runs only while no value id has been found.
        BaseMenuItem menuItem = Parcels.unwrap(getIntent().getParcelableExtra("KEY_ITEM_MENU"));
        if (menuItem != null) {
            valueId = menuItem.getValueId();
        }
        if (valueId == null && configurationObject.getHomeCards() != null) {
            for (HomeCardItem card : configurationObject.getHomeCards()) {
                if ("weather".equalsIgnoreCase(card.getType())) {
                    valueId = card.getValueId();
                    break;
                }
            }
        }
        if (valueId == null && configurationObject.getMenuItems() != null) {
            for (MenuItem item : configurationObject.getMenuItems()) {
                if ("weather".equalsIgnoreCase(item.getType())) {
                    valueId = item.getValueId();
                    break;
                }
            }
        }
        // Returns null when no source names a value id or the configuration has no values map.
        if (valueId == null || configurationObject.getValues() == null) {
            return null;
        }
        return configurationObject.getValues().getAsJsonObject(valueId);
    }

    private void showDays(List<DayWeather> days) {
        // A null list leaves whatever the list already shows, so a missing cache or result clears
        // nothing.
        if (days == null) {
            return;
        }
        NumberFormat formatter = NumberFormat.getInstance(Locale.getDefault());
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
        List<String> rows = new ArrayList<>();
        for (DayWeather day : days) {
            // dt is in seconds; multiplying by 1000L gives milliseconds as a long, so a value like
            // 1,700,000,000 can't overflow int. The EEEE pattern gives the full weekday name in
            // the device locale.
            StringBuilder row = new StringBuilder(dayFormat.format(new Date(day.getDt() * 1000L)));
            if (day.getWeather() != null && day.getWeather().size() > 0) {
                row.append("  ").append(day.getWeather().get(0).getDescription());
            }
            // Values are rounded before formatting: a max of 21.6 and a min of 14.4 show as 22° /
            // 14°. Only the first weather entry's description is used.
            row.append("\n").append(formatter.format(Math.round(day.getTemp().getMax()))).append("° / ")
                    .append(formatter.format(Math.round(day.getTemp().getMin()))).append("°  ")
                    .append(getString(R.string.humidity)).append(" ")
                    .append(formatter.format(Math.round(day.getHumidity()))).append(" %  ")
                    .append(getString(R.string.wind)).append(" ")
                    .append(formatter.format(Math.round(day.getSpeed()))).append(" ").append(getString(R.string.wind_unit));
            rows.add(row.toString());
        }
        // A new adapter replaces the old one on each call, which is how network rows take the
        // place of cached rows.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
