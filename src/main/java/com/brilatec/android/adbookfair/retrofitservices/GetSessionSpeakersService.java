/*
 * Loads one page of speakers for an agenda session and can cache them in Realm, linked to that
 * session. execute names the etag after sessionId and enqueues a paged request. On success the
 * callback copies the body into speakers; when caching is on it attaches a SpeakerSession for
 * sessionId to each speaker, stamps eventId, then calls addToCache. getCachedResult reads back
 * speakers matching both eventId and the session link, and addToCache uses it to reset links on
 * page 1. The paged constructor leaves eventId null, while the other keeps page 1 and 8 per page.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.data.SpeakerSession;
import com.brilatec.android.adbookfair.data.SpeakerV2;
import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventAgendaPreviewInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetSessionSpeakersService extends AbstractServiceApiV2{

    private String sessionId;
    protected ArrayList<SpeakerV2> speakers;
    String tag;
    private String eventId;
    int page = 1;
    int perPage = 8;

    public GetSessionSpeakersService(Context context, String sessionId, int page ,int perPage) {
        super(context);
        this.sessionId = sessionId;
        this.page = page;
        this.perPage = perPage;

    }

    public GetSessionSpeakersService(Context context, String sessionId, String eventId) {
        super(context);
        this.sessionId = sessionId;
        this.eventId = eventId;

    }
    public void setTag(String tag) {
        this.tag = tag;
    }

    Callback<List<SpeakerV2>> callback = new Callback<List<SpeakerV2>>() {
        @Override
        public void onResponse(Call<List<SpeakerV2>> call, Response<List<SpeakerV2>> response) {
            setEtag(response.headers().get("ETag"));
            if (UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code"))
                    || response.errorBody() != null) {
                // Only 304 counts as a quiet failure here; every other error response goes to
                // parseError.
                if (response.code() == 304) {
                    fireTaskFinished(false);
                } else {
                    parseError(response.headers().get("X-Error"));
                }
            } else {
                if (response.isSuccessful()) {
                    speakers = new ArrayList<>(response.body());
                    if (addToCache && speakers.size() > 0) {
                        for (SpeakerV2 speaker : speakers) {
                            // Each speaker gets its own short transaction that upserts the
                            // SpeakerSession row by id and adds it to the speaker's session list,
                            // creating the list if the parsed speaker has none. Example: two
                            // speakers returned for session S give two transactions, and each one
                            // upserts S and links it.
                            Realm realm = ((BrilatecApplication) context.getApplicationContext()).getRealmInstance();
                            realm.beginTransaction();
                            SpeakerSession session = new SpeakerSession();
                            session.setId(sessionId);
                            realm.copyToRealmOrUpdate(session);
                            if (speaker.getSessionIds() == null) {
                                speaker.setSessionIds(new RealmList<SpeakerSession>());
                            }
                            speaker.getSessionIds().add(session);

                            realm.commitTransaction();
                            // eventId is set on the parsed speaker before addToCache upserts the
                            // list, so getCachedResult can later filter on it.
                            speaker.setEventId(eventId);

                        }

                            addToCache(speakers);

                    }

                    fireTaskFinished(true);
                }
            }
        }


        @Override
        public void onFailure(Call<List<SpeakerV2>> call, Throwable t) {
            if (t instanceof SocketTimeoutException)
                Log.i("SocketTimeoutException", "SocketTimeoutException");
            // Timeouts are only logged; every failure ends as an unsuccessful finish.
            fireTaskFinished(false);
        }
    };

    public void execute() {
        seteTagName(sessionId + "/speakers");
        ServiceGeneratorV2
                .createService(GetEventAgendaPreviewInterface.class, context, getEtag())
                .getAgendaSessionSpeakers(sessionId, page, perPage)
                .enqueue(callback);

    }

    public ArrayList<SpeakerV2> getSessionSpeakersResult() {
        return speakers;
    }

    @Override
    public void addToCache(List<? extends RealmObject> list){
        Realm realm = ((BrilatecApplication)context.getApplicationContext()).getRealmInstance();
        realm.beginTransaction();
        //we need to first clear cache as we need to save the all of query without duplication
        ArrayList<SpeakerV2> cachedSpeakers = getCachedResult();
        // On the first page, clears session links on speakers already cached for this event and
        // session, inside the same transaction, so links dropped by the server do not linger after the upsert below.
        if (page == 1) {
            // getCachedResult runs inside the open transaction, so the speakers it returns are
            // managed objects edited in place here.
            for (SpeakerV2 speaker: cachedSpeakers){
                speaker.setSessionIds(new RealmList<SpeakerSession>());
            }
        }
        for (int i = 0; i < list.size(); i++) {
            realm.copyToRealmOrUpdate(list.get(i));
        }
        realm.commitTransaction();

    }

    /**
     * Matches speakers whose eventId equals this eventId and whose sessionIds hold a link with
     * this sessionId, then copies the live results into a plain ArrayList.
     */
    public ArrayList<SpeakerV2> getCachedResult(){
        Realm realm = ((BrilatecApplication)context.getApplicationContext()).getRealmInstance();
        RealmResults<SpeakerV2> speakers = realm.where(SpeakerV2.class)
                .equalTo("eventId", eventId)
                .equalTo("sessionIds.id", sessionId).findAll();
        return new ArrayList<>(speakers);
    }

}
