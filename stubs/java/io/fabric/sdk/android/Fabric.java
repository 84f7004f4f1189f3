/*
 * Stand-in for Fabric's Fabric: takes the kits the app starts; they do nothing here.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Kit... kits) {
        // A new Fabric each call; the real one keeps a single instance.
        return new Fabric();
    }
}
