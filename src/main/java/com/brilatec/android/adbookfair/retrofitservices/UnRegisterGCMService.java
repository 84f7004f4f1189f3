/*
 * Removes a device's push registration by calling a full URL built from the server base and the
 * device token, with the user token in an X-User header. Its callback splits replies the same way
 * as the other V2 services. Error markers lead to failure for 304 and to parseError otherwise. A
 * successful body is kept as text, and transport errors report failure after timeouts are logged.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.io.ServiceGenerator;
import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetUserActivitiesInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UnRegisterGCMService extends AbstractServiceApiV2 {
    protected String deviceToken;
    protected String responseString;
    String usertoken;

    public UnRegisterGCMService(Context context, String deviceToken, String userToken) {
        super(context);
        this.deviceToken = deviceToken;
        this.usertoken = userToken;
    }

    public void execute() {
        // The header map makes the user token travel as X-User on this one request only.
        HashMap<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("X-User", usertoken);
        // For a token abc the URL is SERVER_URL + "notification/api/devices/abc"; by Java string
        // concatenation a null deviceToken ends the URL with the text null.
        Call<ResponseBody> call = ServiceGeneratorV2.createService(GetUserActivitiesInterface.class, context,"").unregisterGCM(
                ServiceGenerator.SERVER_URL + "notification/api/devices/"+deviceToken, headerMap);
        call.enqueue(callback);
    }

    Callback<ResponseBody> callback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            if( UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code"))
                    || response.errorBody() != null){
                if (response.code() == 304) {
                    fireTaskFinished(false);
                } else {
                    parseError(response.headers().get("X-Error"));
                }
            }else {
                if (response.isSuccessful()) {
                    try {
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
            // Timeouts are only logged under their own tag; every transport failure, timeout or
            // not, reports failure and then prints the stack trace.
            if (t instanceof SocketTimeoutException) {
                Log.i("SocketTimeoutException", "SocketTimeoutException");

            }
            fireTaskFinished(false);

            t.printStackTrace();
        }
    };

    public String getResponseString() {
        return responseString;
    }
}
