package com.brilatec.android.adbookfair.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.brilatec.android.adbookfair.retrofitservices.UnRegisterGCMService;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Unregisters this device's push token (for the sender id in the "senderId" extra) from the
 * notification server, on behalf of the user whose token comes in the "usertoken" extra.
 */
public class UnRegistrationIntentService extends IntentService {

    private static final String TAG = "UnRegIntentService";

    public UnRegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String senderId = intent.getStringExtra("senderId");
        String userToken = intent.getStringExtra("usertoken");
        String token;
        try {
            token = InstanceID.getInstance(this).getToken(senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
        } catch (IOException e) {
            Log.e(TAG, "could not get push token", e);
            return;
        }
        Log.i(TAG, "unregistering push token: " + token);

        new UnRegisterGCMService(this, token, userToken).execute();
    }
}
