/*
 * Fetches one exhibitor by id, tags it with its event and keeps it in Realm. execute() names the
 * ETag slot after the exhibitor id and enqueues the call. The callback stores the ETag and handles
 * error and 304 responses. On success it stamps eventId, caches the object when caching is on, and
 * reports true. The callback and both cache readers all write the exhibitor field, so
 * getExhibtorsResult() returns whichever of them wrote it last.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.data.Exhibitor;
import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventsInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import io.realm.Realm;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetEventSingleExhibitorService extends AbstractServiceApiV2 {


    /**
     * Written by the callback, getfeatureResult() and getCachedResult(), and null until one of
     * them finds an exhibitor.
     */
    Exhibitor exhibitor;
    String exhibitorId;
    String eventId;

    public GetEventSingleExhibitorService(Context context, String exhibitorId, String eventId) {
        super(context);
        this.exhibitorId = exhibitorId;
        this.eventId = eventId;
    }

    Callback<Exhibitor> callback = new Callback<Exhibitor>() {
        @Override
        public void onResponse(Call<Exhibitor> call, Response<Exhibitor> response) {
            setEtag(response.headers().get("ETag"));
            // Retrofit gives non-2xx responses an error body, so a 304 is handled here together
            // with X-Error-Code responses.
            if ((UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) || response.errorBody() != null)) {
                if (response.code() == 304) {
                    fireTaskFinished(false);
                } else {
                    parseError(response.headers().get("X-Error"));
                }

            } else {
              if (response.isSuccessful()) {
                exhibitor = response.body();

                if (exhibitor != null) {
                  exhibitor.setEventId(eventId);
                }

                if (addToCache && exhibitor != null) {
                  addToCache();
                }
                // Reports true even if the body was null, in which case exhibitor is null.
                fireTaskFinished(true);


              }

            }
        }

        @Override
        public void onFailure(Call<Exhibitor> call, Throwable t) {

            if (t instanceof SocketTimeoutException) {
                Log.i("SocketTimeoutException", "SocketTimeoutException");
            }
          fireTaskFinished(false);

        }
    };

    public void execute() {

        // For exhibitor id "7" the name is "7exhibitor". It is set before getEtag() is read below.
        seteTagName(exhibitorId + "exhibitor");

      GetEventsInterface service =
                ServiceGeneratorV2.createService(GetEventsInterface.class, context, getEtag() , true);
        Call<Exhibitor> call = service.getExhibitor(exhibitorId);

        call.enqueue(callback);
    }

    public Exhibitor getExhibtorsResult() {
        return exhibitor;
    }

    public Exhibitor getfeatureResult(String tmapID) {
        // Matches on the tmap field reached through data and returns null when none matches. It
        // overwrites the exhibitor field even with null.
        exhibitor = ((BrilatecApplication) context.getApplicationContext()).getRealmInstance()
                .where(Exhibitor.class)
                .equalTo("data.tmap" , tmapID)
                .findFirst();
        return exhibitor;
    }

    public Exhibitor getCachedResult() {
        // Looks up by exhibitor id only, not eventId, and replaces the exhibitor field with the
        // result or with null.
        exhibitor = ((BrilatecApplication) context.getApplicationContext()).getRealmInstance()
                .where(Exhibitor.class)
                .equalTo("id", exhibitorId)
                .findFirst();
        return exhibitor;

    }


    // Adds exhibitor to realm
    public void addToCache() {

        // Writes exhibitor in its own transaction. copyToRealmOrUpdate replaces a stored exhibitor
        // with the same primary key.
        Realm realm = ((BrilatecApplication) context.getApplicationContext()).getRealmInstance();

        realm.beginTransaction();
        realm.copyToRealmOrUpdate(exhibitor);
        realm.commitTransaction();

    }
}
