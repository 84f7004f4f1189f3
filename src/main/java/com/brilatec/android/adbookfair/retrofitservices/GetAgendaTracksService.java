/*
 * Fetches one page of an event's agenda tracks from the v2 events API and can store them in Realm.
 * execute() sets the ETag name "<eventId>/agendatracks" before getEtag() is passed to the
 * generator, and every reply's ETag header is saved back through setEtag. On success each track is
 * stamped with the event id, and a non-empty page is upserted when addToCache is set. The task
 * then finishes with true, and getTracksResult returns the page. getCachedResult returns every
 * track cached for the event, whatever page it came from.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.data.AgendaTrack;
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

public class GetAgendaTracksService extends AbstractServiceApiV2 {
    String eventId;
    int page;
    /**
     * Page size sent on every request; the caller picks the page.
     */
    int perPage = 50;
    ArrayList<AgendaTrack> tracks;

    Callback<List<AgendaTrack>> callback = new Callback<List<AgendaTrack>>() {
        @Override
        public void onResponse(Call<List<AgendaTrack>> call, Response<List<AgendaTrack>> response) {
            // Saved ahead of the status checks, so even error and 304 replies replace the stored
            // ETag.
            setEtag(response.headers().get("ETag"));
            if (UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) || response.errorBody() != null) {
                // 304 finishes with false and tracks keeps its earlier value; cached data is read
                // with getCachedResult.
                if(response.code() == 304) {
                    fireTaskFinished(false);
                } else {
                    parseError(response.headers().get("X-Error"));
                }
            } else {
                if (response.isSuccessful()) {
                    tracks = new ArrayList<>(response.body());
                    // Stamping eventId here is what lets getCachedResult find these tracks, since
                    // its query filters on that field.
                    for (AgendaTrack track : tracks) {
                        track.setEventId(eventId);
                    }

                    // An empty page writes nothing to Realm, so tracks cached for the event before
                    // stay in place.
                    if(addToCache && tracks.size() > 0){
                        addToCache();
                    }
                    fireTaskFinished(true);
                }
            }

        }

        @Override
        public void onFailure(Call<List<AgendaTrack>> call, Throwable t) {
            if(t instanceof SocketTimeoutException){
                Log.i("SocketTimeoutException","SocketTimeoutException");
            }
            fireTaskFinished(false);
        }
    };

    public GetAgendaTracksService(Context context, String eventId, int page) {
        super(context);
        this.eventId = eventId;
        this.page = page;
    }

    public void execute() {
        // Must run before getEtag() so the ETag looked up is the one for this event's track list.
        seteTagName(eventId+"/agendatracks");
        GetEventsInterface getEventsService = ServiceGeneratorV2.createService(GetEventsInterface.class, context, getEtag());
        getEventsService.getAgendaTracks(eventId, page, perPage).enqueue(this.callback);
    }

    public ArrayList<AgendaTrack> getTracksResult() {
        return tracks;
    }

    public ArrayList<AgendaTrack> getCachedResult() {
        Realm realm = ((BrilatecApplication) context.getApplicationContext()).getRealmInstance();
        // No sort is applied here, unlike the date-sorted agenda days; the list follows the order
        // of the Realm results.
        RealmResults<AgendaTrack> temp = realm.where(AgendaTrack.class).equalTo("eventId", eventId).findAll();
        return new ArrayList<>(temp);
    }

    public void addToCache() {
        Realm realm = ((BrilatecApplication) context.getApplicationContext()).getRealmInstance();
        realm.beginTransaction();
        // The list is written in one transaction, and tracks whose primary key already exists are
        // overwritten.
        realm.copyToRealmOrUpdate(tracks);
        realm.commitTransaction();
    }
}
