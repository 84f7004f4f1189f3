package com.brilatec.android.adbookfair.data;

import io.realm.RealmObject;

/**
 * Temperatures of a forecast day ("temp" of the daily forecast), in the units asked for.
 */
public class MainWeather extends RealmObject {
    /**
     * The units follow the request, so compare these only with values fetched the same way.
     */
    private double min;
    private double max;

    public MainWeather() {
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }
}
