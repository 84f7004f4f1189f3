/*
 * Asks ApiInterface.checkRsvp whether an email has an RSVP for an event and exposes the answer
 * through isStatus. The success body is parsed with Boolean.parseBoolean, so only the text "true",
 * in any letter case, yields true. Bodies such as "1", "yes" or a JSON object yield false.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.ApiInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CheckRsvpService extends AbstractServiceApiV2 {

    private String eventId;
    private String email;
    private boolean status;

    private Callback<ResponseBody> callback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            // An X-Error-Code header or an error body fails the task; a 304 does so without a
            // toast, and other codes toast the X-Error header.
            if (UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) || response.errorBody() != null) {

                if (response.code() == 304)//not modified
                    fireTaskFinished(false);
                else
                    parseError(response.headers().get("X-Error"));

            } else if (response.isSuccessful()) {
                try {
                // When reading throws, the failure is logged and status keeps its earlier value,
                // initially false, yet the task still reports true.
                status = Boolean.parseBoolean(response.body().string());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                fireTaskFinished(true);
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            // Timeouts only get their own log tag before the task fails.
            if (t instanceof SocketTimeoutException) {
                Log.i("SocketTimeoutException", "SocketTimeoutException");
            }
            fireTaskFinished(false);
        }
    };


    public CheckRsvpService(Context context, String eventId, String email) {
        super(context);
        this.eventId = eventId;
        this.email = email;
    }

    public void execute() {
        ApiInterface retrofitInterface = ServiceGeneratorV2.createService(ApiInterface.class, context, "");
        Call<ResponseBody> call = retrofitInterface.checkRsvp(eventId, email);
        call.enqueue(callback);
    }

    /**
     * Meaningful only after the listener received true; it also reads false after a failure.
     */
    public boolean isStatus() {
        return status;
    }

}
