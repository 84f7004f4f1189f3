/*
 * Fetches the sessions recommended for an attendee, marks each with the hasRecommended flag, and
 * mirrors them into the app's Realm store so getCachedResult can serve them without a request.
 * execute keys the ETag slot on the attendee id plus "/recommendedSessions". On success the
 * callback sets start and end dates on every session. When addToCache is set, it also replaces the
 * stored recommended set, and then finishes with true. updateCache and setRecommended let callers
 * write sessions back with a chosen flag value.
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
import io.realm.RealmResults;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetRecommendedSessionsService extends AbstractServiceApiV2 {
    private ArrayList<AgendaSession> sessions;
    private String attendeeId;
    /**
     * Value stamped onto sessions by the callback and by updateCache. It is true unless
     * setRecommended changes it, and a change also applies to later responses.
     */
    private boolean isRecommended = true;

    public GetRecommendedSessionsService(Context context, String attendeeId) {
        super(context);
        this.attendeeId = attendeeId;
    }

    public void execute() {
        seteTagName(attendeeId + "/recommendedSessions");
        GetEventsInterface service = ServiceGeneratorV2.createService(GetEventsInterface.class, context, getEtag());
        Call<List<AgendaSession>> call = service.getRecommendedSessions(attendeeId);
        call.enqueue(sessionsCallback);
    }

    Callback<List<AgendaSession>> sessionsCallback = new Callback<List<AgendaSession>>() {
        @Override
        public void onResponse(Call<List<AgendaSession>> call, Response<List<AgendaSession>> response) {
            setEtag(response.headers().get("ETag"));
            if (UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) || response.errorBody() != null) {
                if (response.code() == 304) {
                    fireTaskFinished(false);
                } else
                    parseError(response.headers().get("X-Error"));
            } else {
                if (response.isSuccessful()) {
                    sessions = new ArrayList<>(response.body());
                    for (AgendaSession session : sessions) {
                        session.setHasRecommended(isRecommended);
                        // Run before caching, so the stored rows include whatever these setters
                        // fill in.
                        session.setStartDate();
                        session.setEndDate();
                    }
                    // An empty result still clears previously stored recommendations.
                    if (addToCache) {
                        addToCache(sessions);
                    }
                    fireTaskFinished(true);
                }
            }
        }

        @Override
        public void onFailure(Call<List<AgendaSession>> call, Throwable t) {
            if (t instanceof SocketTimeoutException) {
                Log.i("SocketTimeoutException", "SocketTimeoutException");
            }
            fireTaskFinished(false);
        }
    };

    public ArrayList<AgendaSession> getSessions() {
        return sessions;
    }

    public ArrayList<AgendaSession> getCachedResult() {
        // Reads from Realm only, with no network call; the list holds the Realm objects matched by
        // the query, not the last network result.
        RealmResults<AgendaSession> sessions = ((BrilatecApplication) context.getApplicationContext()).getRealmInstance().where(AgendaSession.class).equalTo("hasRecommended", true).findAll();
        return new ArrayList<>(sessions);
    }

    private void addToCache(ArrayList<AgendaSession> sessions) {
        Realm realm = ((BrilatecApplication) context.getApplicationContext()).getRealmInstance();
        // Everything below runs in one write transaction, so the old recommended set is cleared
        // and the new one is written together.
        realm.beginTransaction();
        // The matches are copied into a plain list before looping, because clearing hasRecommended
        // changes the very field the live query filters on.
        for (AgendaSession stale : new ArrayList<>(realm.where(AgendaSession.class).equalTo("hasRecommended", true).findAll())) {
            stale.setHasRecommended(false);
        }
        for (AgendaSession session : sessions
                ) {
            AgendaSession sessionInRealm = realm.where(AgendaSession.class).equalTo("id", session.getId()).findFirst();
            // copyToRealmOrUpdate overwrites the whole stored row, so a positive speaker count
            // already stored is first copied onto the incoming session. A stored count of zero is
            // not carried over.
            if (sessionInRealm != null && sessionInRealm.getSpeakersCount() > 0) {
                session.setSpeakersCount(sessionInRealm.getSpeakersCount());
            }
            // Inserts or replaces by id. For example, with A and B stored as recommended and a
            // response of B and C, A ends with its flag cleared while B and C are written flagged
            // (with isRecommended true).
            realm.copyToRealmOrUpdate(session);
        }
        realm.commitTransaction();
    }

    public void updateCache(ArrayList<AgendaSession> sessions){
        Realm realm = ((BrilatecApplication) context.getApplicationContext()).getRealmInstance();
        // Unlike addToCache, this does not clear the flag on rows missing from the given list.
        realm.beginTransaction();
        for (AgendaSession session : sessions
                ) {
            AgendaSession sessionInRealm = realm.where(AgendaSession.class).equalTo("id", session.getId()).findFirst();
            // Only sessions already stored get isRecommended stamped; new ones are written with
            // whatever flag they already carry.
            if(sessionInRealm != null){
                session.setHasRecommended(isRecommended);
            }
            realm.copyToRealmOrUpdate(session);
        }
        realm.commitTransaction();
    }

    public void setRecommended(boolean recommended) {
       isRecommended = recommended;
    }
}
