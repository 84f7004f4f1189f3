/*
 * Fetches the sessions of one speaker within an event and can cache them in Realm with a link back
 * to that speaker. execute names the etag after speakerId and requests page page with 50 per page.
 * The callback copies the body into sessions; when caching is on it links each session to a
 * SessionSpeaker for speakerId, stamps eventId and calls addToCache. addToCache merges values kept
 * on the device before the upsert, and getCachedResult reads the stored sessions back sorted by
 * startDate.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.data.AgendaSession;
import com.brilatec.android.adbookfair.data.SessionSpeaker;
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

public class GetSpeakerSessionsService extends AbstractServiceApiV2{

    private String speakerId;
    String eventId;

    private ArrayList<AgendaSession> sessions;

    int perPage = 50;
    /**
     * Not assigned in this class, so execute sends its default of 0 unless something in the
     * package sets it.
     */
    int page;


    public GetSpeakerSessionsService(Context context, String eventId, String speakerId) {
        super(context);
        this.speakerId = speakerId;
        this.eventId = eventId;
    }

    Callback<List<AgendaSession>> callback = new Callback<List<AgendaSession>>() {
        @Override
        public void onResponse(Call<List<AgendaSession>> call, Response<List<AgendaSession>> response) {
            setEtag(response.headers().get("ETag"));
            if (UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code"))
                    || response.errorBody() != null) {
                if (response.code() == 304) {
                    fireTaskFinished(false);
                } else {
                    parseError(response.headers().get("X-Error"));
                }
            } else {
                if (response.isSuccessful()) {
                    sessions = new ArrayList<>(response.body());
                    if (addToCache && sessions.size() > 0) {

                        for (AgendaSession session : sessions) {
                            // Each session gets its own transaction that upserts the
                            // SessionSpeaker row for speakerId and adds it to the session's
                            // speaker list, creating the list if absent.
                            Realm realm = ((BrilatecApplication) context.getApplicationContext()).getRealmInstance();
                            realm.beginTransaction();
                            SessionSpeaker speaker = new SessionSpeaker();
                            speaker.setId(speakerId);
                            realm.copyToRealmOrUpdate(speaker);
                            if (session.getSpeakerIds() == null) {
                                session.setSpeakerIds(new RealmList<SessionSpeaker>());
                            }
                            // The server may already list this speaker, so the link is added only
                            // once.
                            boolean linked = false;
                            for (SessionSpeaker s : session.getSpeakerIds()) {
                                if (speakerId.equals(s.getId())) {
                                    linked = true;
                                    break;
                                }
                            }
                            if (!linked) {
                                session.getSpeakerIds().add(speaker);
                            }

                            realm.commitTransaction();
                            // eventId is set on the parsed session after the commit but before
                            // addToCache, so the upsert stores it and getCachedResult can filter
                            // on it.
                            session.setEventId(eventId);

                        }

                            addToCache();
                    }

                    fireTaskFinished(true);
                }
            }
        }

        @Override
        public void onFailure(Call<List<AgendaSession>> call, Throwable t) {
            if (t instanceof SocketTimeoutException)
                Log.i("SocketTimeoutException", "SocketTimeoutException");
            fireTaskFinished(false);
        }
    };


    public void execute() {
        seteTagName(speakerId + "/sessions");
        ServiceGeneratorV2
                .createService(GetEventsInterface.class, context, getEtag())
                .getSpeakerSessions(speakerId, eventId, page, perPage)
                .enqueue(callback);
    }

    public ArrayList<AgendaSession> getSessionResult() {
        return sessions;
    }

    /**
     * Matches sessions of this event that are linked to speakerId, sorts them ascending by
     * startDate and copies them into a plain list.
     */
    public ArrayList<AgendaSession> getCachedResult(){
        Realm realm = ((BrilatecApplication)context.getApplicationContext()).getRealmInstance();
        RealmResults<AgendaSession> sessions = realm.where(AgendaSession.class)
                .equalTo("eventId", eventId)
                .equalTo("speakerIds.id", speakerId).findAllSorted("startDate");
        return new ArrayList<>(sessions);
    }


    /**
     * Upserts every entry of sessions in one transaction, so it depends on sessions having been
     * filled by a successful response.
     */
    public void addToCache() {
        Realm realm = ((BrilatecApplication)context.getApplicationContext()).getRealmInstance();
        realm.beginTransaction();

        for (int i = 0; i < sessions.size(); i++) {
            //hold the saved values if any in local database
            AgendaSession session = sessions.get(i);
            // Looks up the stored session with the same id so that values kept only on the device
            // survive the upsert. hasRecommended is always copied over, while speakersCount is
            // copied only when the stored count is above 0. Example: a stored count of 3 and a
            // fetched count of 0 gives 3; a stored count of 0 leaves the fetched count.
            AgendaSession localSession = realm.where(AgendaSession.class)
                    .equalTo("id", session.getId())
                    .findFirst();

            if (localSession != null) {
                session.setHasRecommended(localSession.isHasRecommended());
                if (localSession.getSpeakersCount() > 0) {
                    session.setSpeakersCount(localSession.getSpeakersCount());
                }
            }
            // Both date setters are called with no arguments just before the upsert, and
            // getCachedResult sorts on the startDate field.
            session.setStartDate();
            session.setEndDate();
            realm.copyToRealmOrUpdate(session);

        }
        realm.commitTransaction();
    }
}
