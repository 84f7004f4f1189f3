/*
 * Checks a ticket code for the event ID from WhiteLabeledUserSession and exposes the ticket's
 * status, formatted status and paid flag. Parsing uses AbstractServiceV2's callback:
 * getResponseObject wraps the body in a JSONResponseV2, and parseResponse reads its data object.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;

import com.brilatec.android.adbookfair.io.JSONResponseV2;
import com.brilatec.android.adbookfair.io.ServiceGenerator;
import com.brilatec.android.adbookfair.retrofitinterfaces.ApiInterface;
import com.brilatec.android.adbookfair.util.WhiteLabeledUserSession;

import java.text.ParseException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class CheckTicketService extends AbstractServiceV2 {

    private String code;

    int status;
    boolean isPaid;
    String statusFormatted;

    public boolean isPaid() {
        return isPaid;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusFormatted() {
        return statusFormatted;
    }

    public CheckTicketService(Context context, String code) {
        super(context);
        this.code = code;

    }

    @Override
    protected void getResponseObject(String result) {

            // Also runs for error bodies, so getStatusMessage reads the server's message from this
            // same wrapper.
            jsonResponse = new JSONResponseV2(result);

    }

    public void execute() {

        ApiInterface retrofitInterface = ServiceGenerator.createService(ApiInterface.class, context);
        Call<ResponseBody> call = retrofitInterface.CheckTicket(WhiteLabeledUserSession.restoreEventID(context), code);
        call.enqueue(callback);

    }

    @Override
    protected void parseResponse() throws JSONException, ParseException {

        JSONObject data = jsonResponse.getData();

        // isPaid is read only when data has a positive id; a missing id gives 0, and isPaid keeps
        // its earlier value. status and statusFormatted are required, and getInt or getString
        // throws JSONException when one is absent, which reports failure.
        if(data.optInt("id")>0){

            isPaid = data.getBoolean("isPaid");
        }
        status = data.getInt("status");
        statusFormatted = data.getString("statusFormatted");
    }
}
