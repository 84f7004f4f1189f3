/*
 * Submits the buyer's name, email and order answers for one ticket order of an event, and keeps
 * the raw response text. execute builds the interface with ServiceGenerator and passes no ETag.
 * After completion is signalled with true, getResponseResult returns the body as a string.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;

import com.brilatec.android.adbookfair.io.ServiceGenerator;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventsInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PostTicketOrderAnswersService extends AbstractServiceApiV2{

    private Context context;
    private String eventId, ticketOrderId, buyerName, buyerEmail, orderAnswers;
    private String responseResult;

    public PostTicketOrderAnswersService(Context context, String eventId, String ticketOrderId,
                                         String buyerName, String buyerEmail, String orderAnswers) {

        super(context);
        this.context = context;
        this.eventId = eventId;
        this.ticketOrderId = ticketOrderId;
        this.buyerName = buyerName;
        this.buyerEmail = buyerEmail;
        this.orderAnswers = orderAnswers;
    }

    Callback<ResponseBody> callback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            // Success needs no X-Error-Code header, no error body and a 2xx code. Any other
            // response goes to the else branch.
            if (!UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code"))&&response.errorBody()==null) {
                if (response.isSuccessful()) {

                    try {
                        // If reading the body throws, the task still finishes with true and
                        // responseResult stays null.
                        responseResult = response.body().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    fireTaskFinished(true);
                }
            }else{
                // A 304 ends the task with false. Every other error response is handed to
                // parseError with the text of the X-Error header.
                if(response.code()!=304){
                    parseError(response.headers().get("X-Error"));
                }else{
                    fireTaskFinished(false);
                }            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            fireTaskFinished(false);
        }
    };

    public void execute() {
        GetEventsInterface gei = ServiceGenerator.createService(GetEventsInterface.class,context);
        gei.postOrderAnswers(eventId, ticketOrderId,buyerName, buyerEmail, orderAnswers).enqueue(callback);
    }

    public String getResponseResult() {
        return responseResult;
    }
}
