package com.google.android.gms.analytics;

/**
 * Stand-in for Google Analytics' Logger: takes the log level the app sets.
 */
public class Logger {

    public void setLogLevel(int level) {
    }
}
