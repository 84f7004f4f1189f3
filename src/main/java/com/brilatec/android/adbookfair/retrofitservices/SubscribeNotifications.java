/*
 * Sends a notification subscription request for an event through the V2 API, passing the JWT,
 * event id, user uid, the notifiable flag and the timezone as call arguments. execute builds and
 * queues the call at once, so setTimezone must run before it to have any effect. The nested
 * callback sorts the reply. An error header or error body leads to a plain failure for 304 and to
 * parseError otherwise. A successful body is kept as raw text, and transport failures show a toast
 * before reporting failure.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.widget.Toast;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetUserActivitiesInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubscribeNotifications extends AbstractServiceApiV2 {
    protected String eventId;
    boolean isNotifiable;
    protected String deviceToken;
    protected String userUid;
    protected String responseString;
    protected String timezone;
    protected String jwtToken;

    public SubscribeNotifications(Context context,String jwtToken, String eventId, String deviceToken,
                                  boolean isNotifiable, String userUid) {
        super(context);
        this.eventId = eventId;
        this.deviceToken = deviceToken;
        this.userUid = userUid;
        this.isNotifiable = isNotifiable;
        this.jwtToken = jwtToken;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void execute() {
        Call<ResponseBody> call = ServiceGeneratorV2.createService(GetUserActivitiesInterface.class, context,"")
                .subscribe(jwtToken, eventId, userUid, isNotifiable,timezone);
        call.enqueue(callback);
    }

    Callback<ResponseBody> callback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            if (UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code"))
                    || response.errorBody() != null) {
                if (response.code() == 304) {
                    fireTaskFinished(false);
                } else {
                    parseError(response.headers().get("X-Error"));
                }
            } else {
                if (response.isSuccessful()) {
                    try {
                        // An empty body leaves responseString null but still counts as success;
                        // only an IOException while reading the body turns the outcome into
                        // failure.
                        if (response.body() != null)
                            responseString = response.body().string();
                        fireTaskFinished(true);
                    } catch (IOException e) {
                        e.printStackTrace();
                        fireTaskFinished(false);
                    }
                }
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            // Runs on network or conversion failure; it shows the shared server error text before
            // reporting failure.
            Toast.makeText(context, context.getString(R.string.server_error_msg), Toast.LENGTH_SHORT).show();
            fireTaskFinished(false);
        }
    };

    public String getResponseString() {
        return responseString;
    }
}
