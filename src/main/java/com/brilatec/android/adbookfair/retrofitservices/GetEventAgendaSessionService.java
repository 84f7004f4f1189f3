/*
 * Fetches one agenda session by id with a conditional (ETag) request and can store it in the local
 * Realm database while keeping some locally held values. execute() builds the service with the
 * ETag kept for this session and enqueues the call. The callback saves the reply's ETag, ends with
 * false on an error header, an error body or a 304, and otherwise keeps the body, caches it if
 * enabled and ends with true. getSessionResult() returns the fetched session, and
 * getCachedResult() returns the stored copy.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.data.AgendaSession;
import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventsInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import io.realm.Realm;
import io.realm.RealmList;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This class retrieves a session of an event based on a session id and can save it in the cache.
 */


public class GetEventAgendaSessionService extends AbstractServiceApiV2{
    private String sessionId;
    private AgendaSession session;
    String eventId;

    public GetEventAgendaSessionService(Context context, String sessionId, String eventId ) {
        super(context);
        this.sessionId = sessionId;
        this.eventId = eventId;

    }



    @Override
    public void execute() {
        // The key has to be set before getEtag() is read on the next line, so the conditional
        // header belongs to this session rather than another one.
        seteTagName(sessionId+"/session");
        GetEventsInterface s = ServiceGeneratorV2.createService(GetEventsInterface.class, context,getEtag());

        Call<AgendaSession> call = s.getAgendaSession(sessionId);
        call.enqueue(callback);
    }

    Callback<AgendaSession> callback = new Callback<AgendaSession>() {
        @Override
        public void onResponse(Call<AgendaSession> call, Response<AgendaSession> response) {

            // The ETag is saved before any status check, so it is kept even on 304 or error
            // replies; the header may be null.
            setEtag(response.headers().get("ETag"));
            if (UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) || response.errorBody() != null) {
                // Retrofit gives every non-2xx reply an error body, so a 304 reaches this branch
                // and ends as "not updated" instead of as a parsed error.
                if (response.code() == 304) {
                    fireTaskFinished(false);
                } else {
                    parseError(response.headers().get("X-Error"));
                }
                return;
            }
            if (response.isSuccessful()) {
                session = response.body();
                // The field addToCache is an inherited flag, not the method below. The null check
                // is needed because addToCache() dereferences session.
                if (addToCache && session != null) {
                    addToCache();
                }
                fireTaskFinished(true);
            }

        }

        @Override
        public void onFailure(Call<AgendaSession> call, Throwable t) {
            if (t instanceof SocketTimeoutException) {
                Log.i("SocketTimeoutException", "SocketTimeoutException");
            }

            fireTaskFinished(false);
        }
    };

    public AgendaSession getSessionResult(){

        return session;
    }


    /**
     * Realm's findFirst returns null when no session with this id has been stored.
     */
    public AgendaSession getCachedResult() {
        Realm realm = ((BrilatecApplication)context.getApplicationContext()).getRealmInstance();

        return realm.where(AgendaSession.class).equalTo("id",sessionId).findFirst();
    }

    /**
     * The merge, the date setters and the upsert all run inside one transaction, and
     * commitTransaction makes them visible.
     */
    public void addToCache() {
        Realm realm = ((BrilatecApplication)context.getApplicationContext()).getRealmInstance();
        realm.beginTransaction();
        AgendaSession oldSession = realm.where(AgendaSession.class).equalTo("id",session.getId()).findFirst();
        if (oldSession!=null){
            // The stored recommendation flag replaces the fetched value, so a refresh keeps the
            // user's local mark.
            session.setHasRecommended(oldSession.isHasRecommended());
            // The fetched session may carry no speaker list, so one is created; the stored ids are
            // used only when the server sent none, so no id is duplicated.
            if (session.realmGet$speakerIds()==null)
                session.realmSet$speakerIds(new RealmList<>());
            if (oldSession.realmGet$speakerIds() != null && session.realmGet$speakerIds().isEmpty())
                session.realmGet$speakerIds().addAll(oldSession.realmGet$speakerIds());
            // The event id is assigned only when a stored copy exists. A first-time session keeps
            // whatever eventId the reply carried.
            session.setEventId(eventId);
            // The stored count wins only when it is positive. A stored 0 leaves the fetched count
            // in place.
            if (oldSession.getSpeakersCount()>0)
                session.setSpeakersCount(oldSession.getSpeakersCount());
        }
        // Both setters run before the copy, so the values they set are written with the row.
        session.setStartDate();
        session.setEndDate();
        // Inserts the session or updates it by primary key, so a session fetched twice keeps a
        // single row.
        realm.copyToRealmOrUpdate(session);
        realm.commitTransaction();
    }
}
