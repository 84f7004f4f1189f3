/*
 * Fetches one page of an event's agenda days from the v2 events API and can store them in Realm.
 * execute() sets the ETag name "<eventId>/agendadays" before calling getEtag(), whose value is
 * handed to the service generator, and each reply's ETag header is saved back through setEtag. On
 * success every day is stamped with the event id, and the page is cached when addToCache is set
 * and the page is not empty. The task then finishes with true, after which getDaysResult holds the
 * list. getCachedResult reads that event's days back from Realm.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.data.AgendaDay;
import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventsInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import io.realm.Realm;
import io.realm.RealmResults;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetAgendaDaysService extends AbstractServiceApiV2 {
    String eventId;
    int page;
    /**
     * Fixed page size sent with every request; the page number comes from the constructor.
     */
    int perPage = 50;
    ArrayList<AgendaDay> days;

    Callback<List<AgendaDay>> callback = new Callback<List<AgendaDay>>() {
        @Override
        public void onResponse(Call<List<AgendaDay>> call, Response<List<AgendaDay>> response) {
            // Recorded before any status check, so error and 304 replies also update the stored
            // ETag.
            setEtag(response.headers().get("ETag"));
            if (UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) || response.errorBody() != null) {
                // 304 finishes with false and leaves days unchanged; the Realm copy is still
                // available through getCachedResult.
                if(response.code() == 304) {
                    fireTaskFinished(false);
                } else {
                    parseError(response.headers().get("X-Error"));
                }
            } else {
                if (response.isSuccessful()) {
                    days = new ArrayList<>(response.body());
                    // The event id is set on each day because getCachedResult filters on the
                    // "eventId" field; without it cached days would not be found for this event.
                    for(AgendaDay day : days){
                        day.setEventId(eventId);
                    }

                    // An empty page writes nothing, so days cached earlier for the event stay as
                    // they were.
                    if(addToCache && days.size() > 0){
                        addToCache();
                    }
                    fireTaskFinished(true);
                }
            }
        }

        @Override
        public void onFailure(Call<List<AgendaDay>> call, Throwable t) {
            if(t instanceof SocketTimeoutException){
                Log.i("SocketTimeoutException","SocketTimeoutException");
            }
            fireTaskFinished(false);
        }
    };

    public GetAgendaDaysService(Context context, String eventId, int page) {
        super(context);
        this.eventId = eventId;
        this.page = page;
    }

    public void execute() {
        // Must come before getEtag() so the ETag looked up belongs to this event's agenda-day
        // list.
        seteTagName(eventId+"/agendadays");
        GetEventsInterface getEventsService = ServiceGeneratorV2.createService(GetEventsInterface.class, context, getEtag());
        getEventsService.getAgendaDays(eventId, page, perPage).enqueue(this.callback);
    }

    public ArrayList<AgendaDay> getDaysResult() {
        return days;
    }

    public ArrayList<AgendaDay> getCachedResult() {
        // Reads from the application's shared Realm rather than from days, and returns the matches
        // sorted by "date" and copied into an ArrayList.
        Realm realm = ((BrilatecApplication) context.getApplicationContext()).getRealmInstance();

        RealmResults<AgendaDay> cachedDays = realm.where(AgendaDay.class).equalTo("eventId", eventId).findAllSorted("date");
        return new ArrayList<>(cachedDays);
    }

    public void addToCache() {
        Realm realm = ((BrilatecApplication) context.getApplicationContext()).getRealmInstance();
        realm.beginTransaction();
        // The whole page is written in one transaction; copyToRealmOrUpdate overwrites days whose
        // primary key already exists and inserts the rest.
        realm.copyToRealmOrUpdate(days);
        realm.commitTransaction();
    }

}
