package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric's Fabric: takes the kits the app starts; they do nothing here.
 */
public class Fabric {

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
