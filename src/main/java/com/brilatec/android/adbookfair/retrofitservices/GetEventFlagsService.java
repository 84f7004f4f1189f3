/*
 * Fetches the flags of one event over Retrofit and keeps them in Realm. execute() enqueues the
 * request. The callback stores the response ETag and sends error and 304 responses either to
 * parseError or to a false completion. On success it tags the body with eventId, stores it through
 * addToCache() when caching is on, and reports true. getFlags() stays null until a successful
 * response with a body arrives, and getCachedResult() reads the stored copy back by eventId.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.data.EventFlags;
import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventsInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import io.realm.Realm;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This service is concerned with getting Event Flags
 */

public class GetEventFlagsService extends AbstractServiceApiV2 {

    /**
     * Set only by a successful response, and still null if that response had no body.
     */
    protected EventFlags flags;
    private String eventId;

    public GetEventFlagsService(Context context, String eventId) {
        super(context);
        this.eventId = eventId;
    }

    Callback<EventFlags> callback = new Callback<EventFlags>() {

        @Override
        public void onResponse(Call<EventFlags> call, Response<EventFlags> response) {

            // The ETag is stored from every response, errors included, before any status check.
            setEtag(response.headers().get("ETag"));

            // Retrofit gives a non-2xx response an error body, so a 304 Not Modified lands in this
            // branch along with any response carrying an X-Error-Code header.
            if ((UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) || response.errorBody() != null)) {

                // A 304 reports an unsuccessful finish and leaves flags and any cached copy as
                // they were.
                if (response.code() == 304) {
                    fireTaskFinished(false);
                } else {
                    parseError(response.headers().get("X-Error"));
                }

            } else {
                if (response.isSuccessful()) {


                    Log.d("json", response.message());
                    flags = response.body();
                    if (flags != null) {
                        // Tagging the body with the requested id lets getCachedResult() find it
                        // later, because that query filters on eventId.
                        flags.setEventId(eventId);
                    }

                    if (addToCache && flags != null) {
                        addToCache();
                    }
                    // Fires true even when the body was null, in which case getFlags() returns
                    // null.
                    fireTaskFinished(true);

                }
            }


        }

        @Override
        public void onFailure(Call<EventFlags> call, Throwable t) {

            if (t instanceof SocketTimeoutException) {
                Log.i("SocketTimeoutException", "SocketTimeoutException");
            }
            fireTaskFinished(false);

        }
    };


    /**
     * The request is asynchronous, so its result arrives only through the callback. No ETag name
     * is set before the service is built here.
     */
    public void execute() {


        // Get retrofit service.
        GetEventsInterface service =
                ServiceGeneratorV2.createService(GetEventsInterface.class, context, "");

        // Get the call.
        Call<EventFlags> call = service.getEventFlags(eventId);

        //printing out URL
        Log.d("url", "" + call.request().url());

        // Execute call and callback.
        call.enqueue(callback);

    }

    // Returns result of service
    public EventFlags getFlags() {
        return flags;
    }

    // Returns results from cache
    public EventFlags getCachedResult() {

        // Returns the first stored EventFlags whose eventId matches, or null if none is stored.
        return ((BrilatecApplication) context.getApplicationContext()).getRealmInstance()
                .where(EventFlags.class)
                .equalTo("eventId", eventId)
                .findFirst();
    }

    // Adds flags to realm
    public void addToCache () {

        // copyToRealmOrUpdate runs inside an explicit transaction and replaces a stored object
        // with the same primary key instead of adding a second one.
        Realm realm = ((BrilatecApplication) context.getApplicationContext()).getRealmInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(flags);
        realm.commitTransaction();
    }
}
