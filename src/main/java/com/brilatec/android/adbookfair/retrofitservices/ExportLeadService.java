/*
 * Calls the V2 exportLead endpoint with an attendee id and an email address. execute enqueues the
 * request with the stored ETag and the callback below. That callback records the response ETag and
 * reports completion, and no response body is kept.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventsInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.net.SocketTimeoutException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExportLeadService extends AbstractServiceApiV2 {

    private String attendeeId, email;

    public ExportLeadService(Context context, final String attendeeId, final String email) {
        super(context);
        this.attendeeId = attendeeId;
        this.email = email;
    }

    public void execute() {

        GetEventsInterface client =
                ServiceGeneratorV2.createService(
                        GetEventsInterface.class, context,getEtag());
        Call<ResponseBody> call = client.exportLead(attendeeId, email);

        call.enqueue(callback);
    }

    Callback<ResponseBody> callback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            setEtag(response.headers().get("ETag"));
            // An X-Error-Code header or an error body marks an error. Within that branch, 304
            // finishes with false and any other status goes to parseError with the X-Error header.
            if (UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) || response.errorBody()!=null) {
                if (response.code() == 304) {

                    fireTaskFinished(false);

                } else {

                    parseError(response.headers().get("X-Error"));

                }
            }else {
                if(response.isSuccessful()) {
                    fireTaskFinished(true);
                }
            }

        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            // A timeout is logged separately, but it and every other failure finish with false.
            if (t instanceof SocketTimeoutException) {
                Log.i("SocketTimeoutException","SocketTimeoutException");
            }
            fireTaskFinished(false);
        }
    };
}
