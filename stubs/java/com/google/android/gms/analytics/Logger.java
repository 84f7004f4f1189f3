/*
 * Stand-in for Google Analytics' Logger: takes the log level the app sets.
 */
package com.google.android.gms.analytics;

public class Logger {

    /**
     * Ignored here; the real logger filters its output by this level.
     */
    public void setLogLevel(int level) {
    }
}
