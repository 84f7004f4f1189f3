/*
 * Fetches a single agenda track by id from the v2 events API and can store it in Realm. execute()
 * sets the ETag name "<trackId>/track" before getEtag() is passed to the generator, and the
 * callback saves the reply's ETag first. A successful body is stamped with the event id given to
 * the constructor, cached when addToCache is set, and exposed through getTrackResult once the task
 * finishes with true. A 304 or failure finishes with false, and getCachedResult then looks the
 * track up in Realm by id.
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

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetAgendaTrackService extends AbstractServiceApiV2 {
    String trackId;
    AgendaTrack track;
    String eventId;
    Callback<AgendaTrack> callback = new Callback<AgendaTrack>() {
        @Override
        public void onResponse(Call<AgendaTrack> call, Response<AgendaTrack> response) {
            // Stored before any status check, so a 304 or an error reply also refreshes the ETag
            // for this track.
            setEtag(response.headers().get("ETag"));
            if (UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) || response.errorBody() != null) {
                // 304 means nothing changed: the task finishes with false and track keeps its
                // earlier value, null on a new instance.
                if(response.code() == 304) {
                    fireTaskFinished(false);
                } else {
                    parseError(response.headers().get("X-Error"));
                }
            } else {
                if (response.isSuccessful()) {
                    // A successful reply with no body leaves track null, skips the cache write and
                    // still finishes with true.
                    track = response.body();
                    // The event id is only set when the body is present.
                    if (track != null) {
                        track.setEventId(eventId);
                    }
                    if(addToCache && track != null){
                        addToCache();
                    }
                    fireTaskFinished(true);
                }
            }
        }

        @Override
        public void onFailure(Call<AgendaTrack> call, Throwable t) {
            if(t instanceof SocketTimeoutException){
                Log.i("SocketTimeoutException","SocketTimeoutException");
            }
            fireTaskFinished(false);
        }
    };

    public GetAgendaTrackService(Context context, String eventId, String trackId) {
        super(context);
        this.trackId = trackId;
        this.eventId = eventId;
    }

    public void execute() {
        // The ETag key is per track id, so each track has its own conditional-request state.
        seteTagName(this.trackId+"/track");
        GetEventsInterface getEventsService = ServiceGeneratorV2.createService(GetEventsInterface.class, context, getEtag());
        getEventsService.getAgendaTrack(this.trackId).enqueue(this.callback);
    }

    public AgendaTrack getTrackResult() {
        return track;
    }

    public AgendaTrack getCachedResult() {
        Realm realm = ((BrilatecApplication) context.getApplicationContext()).getRealmInstance();
        // The lookup is by track id only; eventId is not part of the query, and findFirst returns
        // null when nothing is cached.
        AgendaTrack cachedTrack = realm.where(AgendaTrack.class).equalTo("id", trackId).findFirst();
        return cachedTrack;
    }

    public void addToCache() {
        Realm realm = ((BrilatecApplication) context.getApplicationContext()).getRealmInstance();
        realm.beginTransaction();
        // A single upsert in its own transaction; an existing row with the same primary key is
        // overwritten.
        realm.copyToRealmOrUpdate(track);
        realm.commitTransaction();
    }

}
