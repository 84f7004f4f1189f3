// Stand-in for Google Play services' GoogleCloudMessaging, which can't be had here: only the
// token scope the app's gcm services pass to InstanceID.getToken.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
