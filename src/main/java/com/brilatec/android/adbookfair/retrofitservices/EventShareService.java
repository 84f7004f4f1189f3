/*
 * Shares an event with a message and a shareToSocial value. It sends the logged-in user and the
 * event id along with a JSON body built by addParamsRestClient. The reply is parsed into
 * jsonResponse, but no fields are taken from it.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;

import com.brilatec.android.adbookfair.io.JSONResponse;
import com.brilatec.android.adbookfair.io.ServiceGenerator;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventsInterface;

import java.text.ParseException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class EventShareService extends AbstractService {

    String eventShareUrl, eventId, message;
    int shareToSocial;

    public EventShareService(Context context,
                        final String eventId,
                        final String message,
                        final int shareToSocial) {
        super(context);

        this.eventId = eventId;
        this.message = message;
        this.shareToSocial = shareToSocial;


    }

    @Override
    protected void getResponseObject(String response) {
        jsonResponse = new JSONResponse(response);
    }

    public void execute() {
        GetEventsInterface client =
                ServiceGenerator.createService(
                        GetEventsInterface.class, context);
        Call<ResponseBody> call = client.shareEvent(loggedInUser, eventId,addParamsRestClient());

        call.enqueue(callback);

    }

    /**
     * With message "See you there" and shareToSocial 1, the body is
     * {"event":{"shareToSocial":1},"text":"See you there"}. The text sits beside event, not inside
     * it.
     */
    protected String addParamsRestClient() {

        JSONObject post = new JSONObject();
        JSONObject event = new JSONObject();
        try {

            event.put("shareToSocial", shareToSocial);
            post.put("event", event);
            post.put("text", message);

        } catch (JSONException e) {

        }

        return  post.toString();
    }

    /**
     * Left empty, so the caller only learns whether the share call succeeded.
     */
    @Override
    protected void parseResponse() throws JSONException, ParseException {

    }
}
