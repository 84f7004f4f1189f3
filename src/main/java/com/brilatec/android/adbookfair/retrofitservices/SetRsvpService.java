/*
 * Sets the user's RSVP status for an event, optionally with an RSVP code, and keeps the reply
 * text. The event id can come from a constructor or later from setEventId. execute sends nothing
 * until both a non-empty event id and a status other than 404 are present.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;

import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventsInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SetRsvpService extends AbstractServiceApiV2 {

    String eventId = null;
    String rsvpCode = null;
    /**
     * 404 marks the status as unset, and execute will not send a request while the field holds
     * this value.
     */
    int status = 404;
    private String result;

    public SetRsvpService(Context context, int status, String eventId) {
        super(context);
        this.status = status;
        this.eventId = eventId;
    }

    public SetRsvpService(Context context, int status) {
        super(context);
        this.status = status;
    }

    public SetRsvpService(Context context, int status, String eventId, String rsvpCode) {
        super(context);
        this.status = status;
        this.rsvpCode = rsvpCode;
        this.eventId = eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void execute() {
        GetEventsInterface gei = ServiceGeneratorV2.createService(GetEventsInterface.class, context, "");
        // Example: new SetRsvpService(ctx, 1) sends nothing until setEventId supplies a non-empty
        // id. It then sends status 1 with a null rsvpCode.
        if (UtilFunctions.stringIsNotEmpty(eventId) && status != 404) {
            Call<ResponseBody> call = gei.setRsvp(eventId, status, rsvpCode);
            call.enqueue(callback);
        }
    }

    Callback<ResponseBody> callback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            if (!UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) && response.errorBody() == null) {
                if (response.isSuccessful()) {

                    try {
                        // A failed read leaves result null, but the task still finishes with true.
                        result = response.body().string();
                    } catch (IOException e) {
                    }
                    fireTaskFinished(true);
                }
            } else {
                // Any error response, 304 included, ends with false here, and parseError is not
                // called.
                fireTaskFinished(false);
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            fireTaskFinished(false);
        }
    };
}
