/*
 * Notified after a successful configuration refresh whose bottom tabs did not change.
 */
package com.brilatec.android.adbookfair.configurations;

public interface ConfigurationObserver {

    void onConfigurationUpdated();
}
