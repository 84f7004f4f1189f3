/*
 * Asked to reload the current event when a refresh changes the bottom tabs.
 */
package com.brilatec.android.adbookfair.configurations;

public interface ConfigurationReloadListener {
    void reloadCurrentEvent();
}
