/*
 * Fetches one page of agenda sessions for a day of an event and caches them in Realm, keeping
 * locally held values. It also serves the cached sessions of that day sorted by start. execute
 * sets an ETag key per day and page, builds the client with the stored tag and enqueues the call.
 * The callback records the ETag and any error status, copies the body into sessions, caches it
 * when allowed and non-empty, then finishes. addToCache iterates the sessions field, so it depends
 * on a response having set it.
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
import io.realm.RealmResults;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetDaySessionsService extends AbstractServiceApiV2 {
    /**
     * perPage feeds both the ETag key and the request, so the two always match.
     */
    private int page, perPage = 50;
    private String dayId, eventId;
    private ArrayList<AgendaSession> sessions;
    /**
     * HTTP status of the last error response, e.g. 304; stays 0 when no error has been seen.
     */
    private int xErrorCode;

    public GetDaySessionsService(Context context, String eventId, String dayId, int page) {
        super(context);
        this.eventId = eventId;
        this.page = page;
        this.dayId = dayId;
    }

    public int getxErrorCode() {
        return xErrorCode;
    }

    Callback<List<AgendaSession>> callback = new Callback<List<AgendaSession>>() {
        @Override
        public void onResponse(Call<List<AgendaSession>> call, Response<List<AgendaSession>> response) {
            setEtag(response.headers().get("ETag"));

            if (UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) || response.errorBody() != null) {
                // Recorded before branching, so after a false finish a caller can tell a 304 from
                // other errors through getxErrorCode.
                xErrorCode = response.code();
                if (response.code() != 304) {
                    parseError(response.headers().get("X-Error"));
                } else {
                    fireTaskFinished(false);
                }
                return;
            }

            if (response.isSuccessful()) {
                sessions = new ArrayList<>(response.body());

                // An empty page is not cached, so the day's earlier cached sessions are left as
                // they are.
                if (addToCache && sessions.size() > 0) {
                    addToCache();
                }

                fireTaskFinished(true);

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

    public void execute() {
        // Day "7", page 2 gives "7/sessions?page=2&perPage=50", so each page of a day has a
        // distinct key.
        seteTagName(dayId + "/sessions?page=" + page + "&perPage=" + perPage);
        GetEventsInterface getEventsInterface = ServiceGeneratorV2.createService(GetEventsInterface.class, context, getEtag());
        Call<List<AgendaSession>> call = getEventsInterface.getAgendaSessionsV2(eventId, dayId, page, perPage);
        call.enqueue(callback);
    }

    /**
     * All sessions of the page are written in one transaction and upserted by primary key.
     */
    public void addToCache() {
        BrilatecApplication application = (BrilatecApplication) context.getApplicationContext();
        Realm realmInstance = application.getRealmInstance();
        realmInstance.beginTransaction();

        for (AgendaSession session : sessions) {
            AgendaSession cachedSession = realmInstance.where(AgendaSession.class).equalTo("id", session.getId()).findFirst();
            // Only sessions already cached take the stored hasRecommended flag and get the event
            // id set; new ones keep what the server sent.
            if (cachedSession != null) {
                session.setHasRecommended(cachedSession.isHasRecommended());
                session.setEventId(eventId);

                // Guarantees a list exists for the addAll below.
                if (session.realmGet$speakerIds() == null) {
                    session.realmSet$speakerIds(new RealmList<>());
                }

                // Cached speaker ids are used only when the server sent none, so no id is
                // duplicated.
                if (cachedSession.realmGet$speakerIds() != null && session.realmGet$speakerIds().isEmpty())
                    session.realmGet$speakerIds().addAll(cachedSession.realmGet$speakerIds());
            }

            // Each speaker is tagged with its session's id before the upsert, linking stored
            // speakers to their session.
            if (session.realmGet$speakers_list() != null && session.realmGet$speakers_list().size() > 0) {
                for (int i = 0; i < session.realmGet$speakers_list().size(); i++) {
                    session.realmGet$speakers_list().get(i).setSessionId(session.getId());
                }
            }

            // Both setters run on every session before it is written; getCachedResult later sorts
            // on the startDate field.
            session.setStartDate();
            session.setEndDate();

            realmInstance.copyToRealmOrUpdate(session);

        }

        realmInstance.commitTransaction();
    }

    public ArrayList<AgendaSession> getSessionResult() {
        return sessions;
    }

    public ArrayList<AgendaSession> getCachedResult() {
        BrilatecApplication application = (BrilatecApplication) context.getApplicationContext();
        Realm realmInstance = application.getRealmInstance();
        // Filters on agenda_day_id, so all cached pages of this day come back together, in
        // ascending startDate order.
        RealmResults results = realmInstance.where(AgendaSession.class).equalTo("agenda_day_id", dayId).findAllSorted("startDate");
        return new ArrayList<AgendaSession>(results);
    }
}
