/*
 * Gson model of the configuration's info block, holding the app type string.
 */
package com.brilatec.android.adbookfair.configurations.entities;

import com.google.gson.annotations.SerializedName;

public class Info {

    @SerializedName("app_type")
    private String appType;

    public String getAppType() {
        return appType;
    }
}
