package com.brilatec.android.adbookfair.data;

import java.util.List;

/**
 * Daily forecast response: one DayWeather per day in "list".
 */
public class OpenWeatherMap {
    /**
     * Null when the response has no "list" key.
     */
    private List<DayWeather> list;

    public List<DayWeather> getList() {
        return list;
    }
}
