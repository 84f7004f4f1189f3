/*
 * Loads the leads an attendee has scanned, either from the server through execute or from the
 * local Realm store through getCachedResult. getScannedContactsResult exposes whichever of the two
 * ran last. On success the callback copies the body into leads, writes it to the cache when
 * addToCache is set and the list is non-empty, and finishes with true. A 304 or a transport
 * failure finishes with false, and other error responses go to parseError. No ETag is recorded by
 * this callback.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;

import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.data.Lead;
import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventsInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetScannedContactsService extends AbstractServiceApiV2 {

    private ArrayList<Lead> leads;
    private String attendeeId;

    public GetScannedContactsService(Context context, String attendeeId) {
        super(context);
        this.attendeeId = attendeeId;
    }

    public void execute() {
        GetEventsInterface service = ServiceGeneratorV2.createService(GetEventsInterface.class, context, "");
        Call<List<Lead>> call = service.getScannedContacts(attendeeId);
        call.enqueue(callback);
    }

    public ArrayList<Lead> getCachedResult(){
        BrilatecApplication app = (BrilatecApplication) context.getApplicationContext();
        Realm realm = app.getRealmInstance();
        // Reads every stored Lead row and also overwrites leads, so getScannedContactsResult
        // returns this cached list afterwards.
        RealmResults<Lead> leadsResults = realm.where(Lead.class).findAll();
        leads = new ArrayList<>(leadsResults);
        return leads;
    }

    public ArrayList<Lead> getScannedContactsResult() {
        return leads;
    }

    Callback<List<Lead>> callback = new Callback<List<Lead>>() {
        @Override
        public void onResponse(Call<List<Lead>> call, Response<List<Lead>> response) {
            if (UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) || response.errorBody() != null) {
                // Retrofit gives every non-2xx response an errorBody, so a 304 is caught here and
                // leads keeps its earlier value.
                if (response.code() == 304) {
                    fireTaskFinished(false);
                } else
                    parseError(response.headers().get("X-Error"));
            } else {
                if (response.isSuccessful()) {
                    leads = new ArrayList<>(response.body());
                    // An empty response skips the cache write, so previously stored leads stay in
                    // place while leads itself becomes an empty list.
                    if (addToCache && leads.size() > 0) {
                        addToCache(leads);
                    }
                    fireTaskFinished(true);
                }
            }
        }

        @Override
        public void onFailure(Call<List<Lead>> call, Throwable t) {
            // Failures, timeouts included, finish with false without touching leads or the cache.
            fireTaskFinished(false);
        }
    };
}
