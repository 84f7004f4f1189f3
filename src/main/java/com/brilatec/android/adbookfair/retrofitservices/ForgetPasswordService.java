/*
 * Asks the v2 events API to start a password reset for an e-mail address and keeps the raw reply
 * text. execute() passes an empty string as the generator's third argument, where the ETag-based
 * services pass getEtag(). The callback reports the outcome through fireTaskFinished: false for a
 * 304 or a transport failure, true for a successful reply. Other error replies go to parseError
 * with the X-Error header.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;

import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventsInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgetPasswordService extends AbstractServiceApiV2{

    private String result;
    Callback<ResponseBody> callback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            // An error is any reply that has a non-empty X-Error-Code header or an error body.
            // Among these, only 304 is reported as a plain false, and the rest go to parseError.
            if (UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) || response.errorBody() != null) {
                if(response.code() == 304) {
                    fireTaskFinished(false);
                } else {
                    parseError(response.headers().get("X-Error"));
                }
            } else {
                if (response.isSuccessful()) {
                    try {
                        // The body is read once as text, and getResult returns it after the task
                        // finishes with true.
                        result = response.body().string();
                    } catch (Exception e) {
                    }
                    fireTaskFinished(true);
                }
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            fireTaskFinished(false);
        }
    };
    private String email;

    public ForgetPasswordService(Context context, String email) {
        super(context);
        this.email = email;
    }



    public void execute() {
        GetEventsInterface getEventsService = ServiceGeneratorV2.createService(GetEventsInterface.class, context, "");
        getEventsService.forgetPassword(email).enqueue(callback);
    }

    public String getResult() {
        return result;
    }
}
