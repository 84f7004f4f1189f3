package com.brilatec.android.adbookfair.configurations.entities;

import com.google.gson.annotations.SerializedName;

/**
 * The app_update entry: the newest version and whether older versions must update.
 */
public class AppVersion {

    @SerializedName("version")
    private String version;
    /**
     * A missing force key reads as false, so no update is required unless the configuration asks
     * for one.
     */
    @SerializedName("force")
    private boolean force;

    public String getVersion() {
        return version;
    }

    public boolean isForce() {
        return force;
    }
}
