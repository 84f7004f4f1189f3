/*
 * Asks the server, through enablePushNotification, to turn on push notifications, using a request
 * with no body. Completion is reported through the inherited callback.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;

import com.brilatec.android.adbookfair.io.JSONResponse;
import com.brilatec.android.adbookfair.io.ServiceGenerator;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetUserActivitiesInterface;

import java.text.ParseException;

import okhttp3.ResponseBody;

import org.json.JSONException;

import retrofit2.Call;

public class EnablePushService extends AbstractService {

    public EnablePushService(Context context) {
        super(context);

    }

    @Override
    protected void getResponseObject(String response) {
        jsonResponse = new JSONResponse(response);
    }

    public void execute() {

        GetUserActivitiesInterface client =
                ServiceGenerator.createService(
                        GetUserActivitiesInterface.class, context);
        Call<ResponseBody> call = client.enablePushNotification();

        call.enqueue(callback);
    }

    /**
     * Nothing is read from the reply, so success or failure is all the caller learns.
     */
    @Override
    protected void parseResponse() throws JSONException, ParseException {

    }
}
