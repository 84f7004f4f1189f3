/*
 * Fetches one speaker by id and, when caching is on, stores it in Realm with its eventId and an
 * optional set of session links. setSessionIds must be called before execute for those links to be
 * written; otherwise the speaker's parsed sessionIds are left as they came. The callback fills
 * speaker, edits it inside a transaction, and then addToCache upserts it. getCachedResult instead
 * loads the stored speaker by eventId and id, and it also overwrites the speaker field.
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

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetSpeakerService extends AbstractServiceApiV2 {
    String speakerId;
    SpeakerV2 speaker;
    /**
     * Session links to attach on the next successful response; null means the response's own links
     * are kept.
     */
    RealmList<SpeakerSession> sessionIds;
    String eventId;

    public void setSessionIds(RealmList<SpeakerSession> sessionIds) {
        this.sessionIds = sessionIds;
    }

    public GetSpeakerService(Context context, String speakerId, String eventId) {
        super(context);
        this.speakerId = speakerId;
        this.eventId = eventId;
    }

    Callback<SpeakerV2> callback = new Callback<SpeakerV2>() {
        @Override
        public void onResponse(Call<SpeakerV2> call, Response<SpeakerV2> response) {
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
                    speaker = response.body();
                    if (!addToCache || speaker == null) {
                        //do nothing
                    } else {
                        //Add the speaker sessions
                        Realm realm = ((BrilatecApplication) context.getApplicationContext()).getRealmInstance();
                        realm.beginTransaction();
                        // When links were supplied, the speaker's list is replaced by a fresh one
                        // holding exactly those links, so any sessions sent by the server are
                        // dropped.
                        if (sessionIds != null) {
                            speaker.setSessionIds(new RealmList<SpeakerSession>());
                            for (SpeakerSession sessionId : sessionIds) {
                                speaker.getSessionIds().add(sessionId);

                            }
                        }
                        speaker.setEventId(eventId);
                        realm.commitTransaction();

                        // The upsert runs in its own transaction after the edit transaction above
                        // has committed.
                        addToCache();
                    }
                    fireTaskFinished(true);
                }
            }
        }
        @Override
        public void onFailure(Call<SpeakerV2> call, Throwable t) {
            if (t instanceof SocketTimeoutException)
                Log.i("SocketTimeoutException", "SocketTimeoutException");
            fireTaskFinished(false);
        }
    };

    public void execute() {
        // The etag key is speakerId followed directly by "speaker", with no separator.
        seteTagName(speakerId + "speaker");
        ServiceGeneratorV2
                .createService(GetEventAgendaPreviewInterface.class, context, getEtag())
                .getSpeaker(speakerId)
                .enqueue(callback);
    }


    public SpeakerV2 getSpeakerResult() {
        return speaker;
    }

    /**
     * Returns the first speaker matching both eventId and speakerId, or null if none is cached.
     * The result also replaces speaker, so getSpeakerResult returns it afterwards.
     */
    public SpeakerV2 getCachedResult(){
        Realm realm = ((BrilatecApplication)context.getApplicationContext()).getRealmInstance();
        speaker = realm.where(SpeakerV2.class)
                .equalTo("eventId", eventId)
                .equalTo("id", speakerId).findFirst();
        return speaker;
    }
    public void addToCache(){
        Realm realm = ((BrilatecApplication)context.getApplicationContext()).getRealmInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(speaker);
        realm.commitTransaction();
    }
}
