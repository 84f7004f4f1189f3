/*
 * Loads one page of an event's speakers from the server, optionally narrowed by keyword, tag names
 * and a status, and can store the page in Realm. Callers set status, sort order and the tag-filter
 * flag before execute(), because both the request and the cache query read them. The callback
 * stamps each speaker with status and event id and records the X-Total count. It then merges the
 * page into Realm, keeping some stored values, and reports through fireTaskFinished.
 * getCachedResult() reads the same event and status back from Realm, at most one page's worth.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.data.SpeakerV2;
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

public class GetEventSpeakersServiceV2 extends AbstractServiceApiV2 {
    private String eventId;
    protected ArrayList<SpeakerV2> speakers;
    private String sortBy = "weight";
    private ArrayList<String> speakersTags; // speaker tags array if filter is on
    private boolean mFilterByTags;
    private String keyword;
    public static final String STATUS_ALL = "all";
    public static final String STATUS_ALIVE= "live";
    /**
     * Sent with every request, stamped on each returned speaker, and used to filter the cache
     * query. Every constructor starts it at STATUS_ALL.
     */
    private String status  ;
    /**
     * Taken from the X-Total response header; it stays 0 until a response carries that header.
     */
    private int total ;
    int page = 1;
    int perPage = 50;


    public GetEventSpeakersServiceV2(Context context, String eventId,int pageNumber , String keyword ) {
        super(context);
        this.eventId = eventId;
        this.page=pageNumber ;
        this.keyword =keyword ;
        status = STATUS_ALL ;

    }
    public GetEventSpeakersServiceV2(Context context, String eventId,int pageNumber , ArrayList<String> speakersTags ) {
        super(context);
        this.eventId = eventId;
        this.page=pageNumber ;
        this.speakersTags = speakersTags;
        status = STATUS_ALL ;

    }

    public GetEventSpeakersServiceV2(Context context, String eventId,int pageNumber ) {
        super(context);
        this.eventId = eventId;
        this.page=pageNumber ;
        status = STATUS_ALL ;

    }

    public GetEventSpeakersServiceV2(Context context, String eventId,int pageNumber , ArrayList<String> speakersTags , String keyword) {
        super(context);
        this.eventId = eventId;
        this.page=pageNumber ;
        this.speakersTags = speakersTags;
        this.keyword =keyword ;
        status = STATUS_ALL ;

    }

    /**
     * Must be called before execute() and getCachedResult(), since both read status.
     */
    public void setStatus(String status ){
        this.status = status ;
    }
    public void execute() {
        GetEventsInterface service;
        // Only the plain listing uses the stored ETag named eventId + "/speakers"; keyword
        // searches and tag filters pass an empty ETag instead.
        if (UtilFunctions.stringIsEmpty(keyword) && !mFilterByTags) {
            seteTagName(eventId + "/speakers");
            service = ServiceGeneratorV2.createService(GetEventsInterface.class, context, getEtag());
        } else {
            service = ServiceGeneratorV2.createService(GetEventsInterface.class, context, "");
        }
        Call<List<SpeakerV2>> call;

        // Overload choice, traced: keyword "ann" with tags ["vip"] takes the first call even when
        // mFilterByTags is false. "ann" with null tags takes the second. An empty keyword with
        // mFilterByTags true takes the third, and anything else takes the fourth.
        if (UtilFunctions.stringIsNotEmpty(keyword)&& (speakersTags!= null && !speakersTags.isEmpty())) {
            call = service.getSpeakers(eventId, page, perPage,speakersTags, keyword, sortBy,status);
        } else if (UtilFunctions.stringIsNotEmpty(keyword)) {
            call = service.getSpeakers(eventId, page, perPage, keyword, sortBy,status);
        } else if (mFilterByTags) {
            call = service.getSpeakers(eventId, page, perPage, speakersTags, sortBy,status);

        } else {
            call = service.getSpeakers(eventId, page, perPage, sortBy,status);
        }

        call.enqueue(callback);
    }

    public ArrayList<SpeakerV2> getSpeakersResult() {
        return speakers;
    }

    /**
     * Runs all writes in one transaction. A speaker already stored keeps its stored searched flag
     * and eventId, which replace the eventId set in onResponse, and gets the current status before
     * the upsert.
     */
    private void addCache(List<SpeakerV2> list) {
        Realm realm = ((BrilatecApplication) context.getApplicationContext()).getRealmInstance();
        SpeakerV2 exist ;
        realm.beginTransaction();
        for (int i = 0; i < list.size(); i++) {
            SpeakerV2 speaker = list.get(i);
            exist = realm.where(SpeakerV2.class).equalTo("id",speaker.getId()).findFirst();
            if(exist != null &&  speaker.getId().equals(exist.getId()))
            {
                speaker.setSearched(exist.isSearched());
                speaker.setEventId(exist.getEventId());
                speaker.setStatus(status);

            }
           realm.copyToRealmOrUpdate(speaker) ;
        }
        realm.commitTransaction();
    }

    public ArrayList<SpeakerV2> getCachedResult() {
        RealmResults<SpeakerV2> values;
        Realm realm = ((BrilatecApplication) context.getApplicationContext()).getRealmInstance();
        // Reads speakersTags whenever the flag is on, so the flag needs a tags constructor. A row
        // matches if any of its speaker_tags names is in the list.
        if (mFilterByTags && !speakersTags.isEmpty()) {
            String[] strings = new String[speakersTags.size()];
            strings = speakersTags.toArray(strings);
            values = realm.where(SpeakerV2.class).equalTo("eventId",eventId).equalTo("status",status).in("speaker_tags.name", strings).findAllSorted(sortBy);
        } else {
            values = realm.where(SpeakerV2.class).equalTo("eventId", eventId).equalTo("status",status).findAllSorted(sortBy);
        }
           // Caps the result at perPage from index 0, whatever page was asked for. For example, 73
           // matches give the first 50, and 12 matches give all 12.
           int sub = values.size();
        if(values.size() > perPage){
            sub = perPage ;
        }
        List<SpeakerV2> result = values.subList(0 , sub);

        return new ArrayList<>(result);
    }


    public int getTotal() {
        return  total;

    }

    public void setSpeakersSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    /**
     * The flag, not the tags list, decides the ETag choice in execute() and the tag-only overload.
     */
    public void setFilterByTags(boolean filterByTags) {
        mFilterByTags = filterByTags;
    }

    Callback<List<SpeakerV2>> callback = new Callback<List<SpeakerV2>>() {
        @Override
        public void onResponse(Call<List<SpeakerV2>> call, Response<List<SpeakerV2>> response) {
            setEtag(response.headers().get("ETag"));
            Log.d("speaker", "error inside 1");
            if (UtilFunctions.stringIsNotEmpty(response.headers().get("X-Total"))) {
                // Read before the error check, so an error response that carries X-Total still
                // updates total.
                total =   Integer.valueOf(response.headers().get("X-Total")) ;
            }
            if (!UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) && response.errorBody() == null) {
                if (response.isSuccessful()) {
                    // The body is copied into a new list before status and eventId are stamped.
                    // Only a non-empty page is cached, and success is reported even for an empty
                    // page.
                    speakers = new ArrayList<SpeakerV2>(response.body());
                    for ( SpeakerV2 speaker : speakers){
                        speaker.setStatus(status);
                        speaker.setEventId(eventId);
                    }
                    if (addToCache && speakers.size() > 0) addCache(speakers);
                    fireTaskFinished(true);

                }
            } else if (response.code() == 304) {
                // A 304 reports completion with false and leaves the previous speakers list as it
                // was.
                fireTaskFinished(false);
            } else {
                parseError(response.headers().get("X-Error"));
            }

        }

        @Override
        public void onFailure(Call<List<SpeakerV2>> call, Throwable throwable) {
            if (throwable instanceof SocketTimeoutException) {
                Log.i("SocketTimeoutException", "SocketTimeoutException");
            }
            // Every failure reports completion with false; timeouts are also logged.
            fireTaskFinished(false);
        }
    };


}
