package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for Crashlytics' Crashlytics kit: started through Fabric.with; reports nothing.
 */
public class Crashlytics extends Kit {
}
