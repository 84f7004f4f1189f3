/*
 * Asks the server to email a login message to the given address, for the event id restored from
 * WhiteLabeledUserSession. Nothing is read from the reply. Completion with true means the request
 * succeeded, and false covers a 304 or a network failure. Other error responses are passed to
 * parseError with their X-Error header.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.ApiInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.brilatec.android.adbookfair.util.WhiteLabeledUserSession;

import java.net.SocketTimeoutException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendLoginMailService extends AbstractServiceApiV2 {
    private String email;

    public SendLoginMailService(Context context, String email) {
        super(context);
        this.email = email;
    }
    private Callback<ResponseBody> callback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            // Success requires all three: no X-Error-Code header, no error body and a 2xx code.
            if (!UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) && response.errorBody() == null) {
                if (response.isSuccessful()) {
                    fireTaskFinished(true);
                }
            } else {
                if (response.code() == 304) {
                    fireTaskFinished(false);

                } else {
                    parseError(response.headers().get("X-Error"));
                }
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            if (t instanceof SocketTimeoutException) {
                Log.i("SocketTimeoutException", "SocketTimeoutException");
            }
            fireTaskFinished(false);
        }
    };

    public void execute() {
        ApiInterface gice = ServiceGeneratorV2.createService(ApiInterface.class, context,"");
        // The event id is read at execute time, not in the constructor, so it reflects the session
        // as it is when the request is sent.
        Call<ResponseBody> call = gice.sendLoginEmail(email, WhiteLabeledUserSession.restoreEventID(context));
        call.enqueue(callback);
    }
}
