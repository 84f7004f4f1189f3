/*
 * Signs in with a LinkedIn token through the V2 generator, where Retrofit converts the body
 * straight into a LinkedinUser. Instead of the JSON-string parsing path, this class uses its own
 * typed callback. That callback checks the error headers, stores the user, and reports the outcome
 * through fireTaskFinished or parseError.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.data.LinkedinUser;
import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetUserActivitiesInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LinkedinLoginService extends AbstractServiceApiV2 {

    private String linkedinToken;
    private LinkedinUser user;

    public LinkedinLoginService(Context context, String token) {
        super(context);
        this.linkedinToken = token;
    }

    public void execute() {
       // The returned interface comes from ServiceGeneratorV2, so the login call yields a typed
       // LinkedinUser rather than a raw ResponseBody.
       GetUserActivitiesInterface activitiesInterface =  ServiceGeneratorV2.createService(GetUserActivitiesInterface.class, context,"");

       Call<LinkedinUser> loginCall = activitiesInterface.linkedinLogin(linkedinToken);

       loginCall.enqueue(callback);
    }

    /**
     * A field initializer, so it is assigned before the constructor body runs and is ready when
     * execute enqueues it.
     */
    Callback<LinkedinUser> callback = new Callback<LinkedinUser>() {
        @Override
        public void onResponse(Call<LinkedinUser> call, Response<LinkedinUser> response) {

            // Success needs both an empty X-Error-Code header and no error body. A non-2xx reply
            // that has neither of these reaches neither fireTaskFinished nor parseError.
            if (!UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) && response.errorBody() == null) {
                if (response.isSuccessful()) {
                    user = response.body();
                    fireTaskFinished(true);
                }
            } else {
                // The X-Error header value is passed to parseError whenever the error header or an
                // error body is present.
                parseError(response.headers().get("X-Error"));
            }

        }

        /**
         *
         * @param call : retrofit call
         * @param t : holds the failure reason
         */
        @Override
        public void onFailure(Call<LinkedinUser> call, Throwable t) {
            // A timeout is only logged; every failure, timeout or not, reports false.
            if(t instanceof SocketTimeoutException)
            {
                Log.i("SocketTimeoutException" , "SocketTimeoutException");
            }
            fireTaskFinished(false);
        }


    };

    /**
     * Null until a successful response sets it.
     */
    public LinkedinUser getUser() {
        return user;
    }
}
