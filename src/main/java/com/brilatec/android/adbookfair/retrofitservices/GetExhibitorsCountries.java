/*
 * Loads the names of the exhibitor countries for one event as plain strings. execute() names the
 * ETag slot, builds the service with the current ETag and enqueues the local callback. That
 * callback saves the returned ETag, keeps the list on success and reports through
 * fireTaskFinished.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventsInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetExhibitorsCountries extends AbstractServiceApiV2 {

    String eventId;
    ArrayList<String> countries;

    public GetExhibitorsCountries(Context context, String eventId) {
        super(context);
        this.eventId=eventId;
    }

    public void execute() {
        // The name is the same for every eventId.
        seteTagName("exhibitorscountries");
        GetEventsInterface getEventsInterface= ServiceGeneratorV2.createService(GetEventsInterface.class,context,getEtag(),true);
        Call<List<String>> call=getEventsInterface.getExhibitorsCountries(eventId);
        call.enqueue(callback);

    }

    Callback<List<String>> callback = new Callback<List<String>>() {
        @Override
        public void onResponse(Call<List<String>> call, Response<List<String>> response) {
            setEtag(response.headers().get("ETag"));
            // An X-Error-Code header or an error body marks failure even when the status is 2xx; a
            // 304 then reports false without touching countries.
            if(UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) || response.errorBody()!=null)
            {

                if(response.code()==304)
                    fireTaskFinished(false);
                else
                    parseError(response.headers().get("X-Error"));
            }else if(response.isSuccessful()){

                // Copied into a new list; getCuntriesResult returns null before the first success.
                countries=new ArrayList<String>(response.body());
                fireTaskFinished(true);

            }
        }

        @Override
        public void onFailure(Call<List<String>> call, Throwable t) {
            if(t instanceof SocketTimeoutException){
                Log.i("SocketTimeoutException","SocketTimeoutException");
            }

            fireTaskFinished(false);
        }

    };

    public ArrayList<String> getCuntriesResult() {
        return countries;
    }

}
