/*
 * Reports use of the app for the current event, taking the event id from WhiteLabeledUserSession.
 * The request goes out through ServiceGenerator with the inherited callback, and the reply is
 * wrapped as a JSONResponse.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;

import com.brilatec.android.adbookfair.io.JSONResponse;
import com.brilatec.android.adbookfair.io.ServiceGenerator;
import com.brilatec.android.adbookfair.retrofitinterfaces.ApiInterface;
import com.brilatec.android.adbookfair.util.WhiteLabeledUserSession;

import java.text.ParseException;

import okhttp3.ResponseBody;
import org.json.JSONException;
import retrofit2.Call;

public class MarkUseAppService extends AbstractService {

    public MarkUseAppService(Context context) {
        super(context);
    }

    @Override
    protected void getResponseObject(String string) {
        jsonResponse = new JSONResponse(string);
    }

    public void execute() {
        ApiInterface getEventInfoInterface = ServiceGenerator.createService(ApiInterface.class, context);
        // The event id is restored from the session with this context each time execute runs.
        Call<ResponseBody> call = getEventInfoInterface.markUseApp(WhiteLabeledUserSession.restoreEventID(context));
        call.enqueue(callback);
    }

    @Override
    protected void parseResponse() throws JSONException, ParseException {
       // Its return value is discarded, so no result is kept from the reply.
       jsonResponse.getData();
    }
}
