// Stand-in for Google Play services' InstanceID (GCM registration tokens), which can't be had
// here: only the calls the app's gcm services make. The token is a random id made once per app
// install and kept in the app's SharedPreferences, so the same install always gets the same token.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private static final String PREFERENCES = "instance_id";

    private final Context context;

    private InstanceID(Context context) {
        this.context = context.getApplicationContext();
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /**
     * The install's token for the given sender and scope. Declares the IOException that the real
     * call throws when the token can't be had.
     */
    public synchronized String getToken(String authorizedEntity, String scope) throws IOException {
        // Never throws and never contacts a server, unlike Play services, whose getToken registers
        // over the network and throws IOException on failure.
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String key = authorizedEntity + "|" + scope;
        String token = preferences.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(key, token).apply();
        }
        return token;
    }
}
