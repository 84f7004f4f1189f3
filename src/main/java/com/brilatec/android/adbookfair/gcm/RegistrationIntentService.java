/*
 * Runs on the IntentService worker thread: it fetches the Instance ID push token for the sender
 * id, then hands it with the app id, platform and stored user's id to RegisterGCMService. A guest
 * gets its JWT attached before execute(). If the token can't be fetched, the failure is logged and
 * nothing is registered.
 */
package com.brilatec.android.adbookfair.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.brilatec.android.adbookfair.retrofitservices.RegisterGCMService;
import com.brilatec.android.adbookfair.userstatus.Guest;
import com.brilatec.android.adbookfair.userstatus.UserStatus;
import com.brilatec.android.adbookfair.util.UserSession;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Gets this device's push token for the sender id passed in the "senderId" extra and registers
 * it with the notification server for the current user (a guest registers with its JWT).
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    private static final String APP_ID = "YOUR_APP_ID";
    private static final String PLATFORM = "android";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String senderId = intent.getStringExtra("senderId");
        String token;
        try {
            // getToken does network I/O, which is why it runs here in onHandleIntent rather than
            // on the main thread.
            token = InstanceID.getInstance(this).getToken(senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
        } catch (IOException e) {
            Log.e(TAG, "could not get push token", e);
            return;
        }
        Log.i(TAG, "push token: " + token);

        RegisterGCMService registerService = new RegisterGCMService(this, APP_ID, token, PLATFORM,
                UserSession.restoreUser(this).getId());
        // Only guests add a JWT, and it is set before execute() so it is in place when the call is
        // sent.
        if (UserStatus.getInstance(this).isGuest())
            registerService.setJwtToken(Guest.getJwtToken());
        registerService.execute();
    }
}
