/*
 * Fetches one event by uid as an EventApiV2 built by Retrofit, with ETag support and an optional
 * Realm copy. execute() names the ETag slot after the uid, builds the service with the current
 * ETag and enqueues the local callback. The response handler stores the returned ETag and keeps
 * the event, and when addToCache is set it writes the event to Realm, where getCachedResult finds
 * it again by id.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.data.EventApiV2;
import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventsInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import io.realm.Realm;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetEventsServiceApiV2 extends  AbstractServiceApiV2{
    private String uid;
    private Context context;
    private EventApiV2 event;

    public GetEventsServiceApiV2(Context context, String uid) {
        super(context);
        this.context=context;
        this.uid=uid;
    }

    public void execute() {
        // Set before getEtag() is called below; for example, uid "abc" gives the name
        // "abceventDetails".
        seteTagName(uid+"eventDetails");
        GetEventsInterface getEventsInterface= ServiceGeneratorV2.createService(GetEventsInterface.class,context,getEtag());
        Call<EventApiV2> call=getEventsInterface.getEventsApiV2(uid,true);
        call.enqueue(callback);
    }

    Callback<EventApiV2> callback = new Callback<EventApiV2>() {
        @Override
        public void onResponse(Call<EventApiV2> call, Response<EventApiV2> response) {
            // Stored on every response, before the status is checked; the header may be absent.
            setEtag(response.headers().get("ETag"));

            if(UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) || response.errorBody()!=null)
            {
                // A 304 reports false without calling parseError, so event keeps whatever value it
                // held before.
                if(response.code()==304)
                    fireTaskFinished(false);
                else
                    parseError(response.headers().get("X-Error"));
            }else if(response.isSuccessful()){

                event=response.body();
                // A null body is not cached, yet the task still reports true, so getEventsResult
                // can be null after a success.
                if(addToCache&&event!=null)
                    addToCache();

                fireTaskFinished(true);

            }
        }

        @Override
        public void onFailure(Call<EventApiV2> call, Throwable t) {
            if(t instanceof SocketTimeoutException){
                Log.i("SocketTimeoutException","SocketTimeoutException");
            }
            fireTaskFinished(false);
        }
    };


    public EventApiV2 getEventsResult() {
        return event;
    }

    public EventApiV2 getCachedResult(){
        // Returns the first stored event whose id equals uid, or null when none is stored.
        return ((BrilatecApplication)context.getApplicationContext())
                .getRealmInstance().where(EventApiV2.class).equalTo("id",uid).findFirst();
    }

    public void   addToCache(){
        Realm realm=((BrilatecApplication)context.getApplicationContext())
                .getRealmInstance();
        realm.beginTransaction();
        // Must run inside the transaction; it updates the stored event with the same primary key
        // instead of adding a duplicate.
        realm.copyToRealmOrUpdate(event);
        realm.commitTransaction();
    }
}
