/*
 * Loads one page of an event's sponsor levels and can store them in Realm through the base class's
 * addToCache. execute() sends a request conditioned on a per-page ETag, and the callback stamps
 * each level with the event id and reports the outcome. getCachedResult() reads every stored level
 * of the event, and getCachedSponsorResult() finds one by id. getLevelsResult() stays null until a
 * successful response.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.data.LevelV2;
import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventsInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import io.realm.RealmResults;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetEventSponsorLevelServiceV2 extends AbstractServiceApiV2 {
    protected String eventId;
    protected ArrayList<LevelV2> levels;
    /**
     * Page numbers start at 1 unless the two-argument constructor is skipped in favour of the
     * paged one; 50 levels are asked for per page.
     */
    int page =1  ;
    int perPage = 50;
    String tag ;

    public GetEventSponsorLevelServiceV2(Context context, String eventId) {
        super(context);
        this.eventId = eventId;
    }

    public GetEventSponsorLevelServiceV2(Context context, String eventId,int pagenumber) {
        super(context);
        this.eventId = eventId;
        this.page =pagenumber ;
    }

    public void setTag(String tag ){
        this.tag=tag ;
    }

    public void execute() {
        // The page is part of the tag name, so event "7" page 2 gives "7/levels2", and each page
        // keeps its own ETag.
        seteTagName(eventId+"/levels"+page);
        ServiceGeneratorV2.createService(GetEventsInterface.class, context , getEtag()).getSponsorsLevels(eventId,page,perPage).enqueue(callback);
    }

    public ArrayList<LevelV2> getLevelsResult() {
        return levels;
    }

    public ArrayList<LevelV2> getCachedResult() {
        // Returns all stored levels for the event, not just one page. The list is empty, never
        // null, when none are stored.
        RealmResults<LevelV2> values = ((BrilatecApplication) context.getApplicationContext()).getRealmInstance().where(LevelV2.class).equalTo("eventId", eventId).findAll();
        ArrayList<LevelV2> levels = new ArrayList<>();
        if (values != null && values.size() > 0) {
            for (LevelV2 level : values) {
                levels.add(level);
            }
        }

        return levels;
    }
    public LevelV2 getCachedSponsorResult(String lvl_id) {
        // findFirst() gives null when no level has this id; the lookup spans all events.
        LevelV2 level = ((BrilatecApplication) context.getApplicationContext()).getRealmInstance().where(LevelV2.class).equalTo("id", lvl_id).findFirst();
        Log.d("" , "");
        return level;
    }

    Callback<List<LevelV2>> callback = new Callback<List<LevelV2>>() {
        @Override
        public void onResponse(Call<List<LevelV2>> call, Response<List<LevelV2>> response) {
            setEtag(response.headers().get("ETag"));
            Log.d("speaker", "error inside 1");
            if (!UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) && response.errorBody() == null) {
                if (response.isSuccessful()) {
                    // The body is copied before each level gets the event id, which is the key
                    // getCachedResult() filters on.
                    levels = new ArrayList<LevelV2>(response.body());
                    for (LevelV2 level : levels){
                        level.setEventId(eventId);
                    }
                    // Only a non-empty page is cached, while success is still reported for an
                    // empty one.
                    if (addToCache&& levels.size()>0)
                        addToCache(levels);
                    fireTaskFinished(true);

                }
            } else if (response.code() == 304) {
                // A 304 reports completion with false and keeps the earlier levels list.
                fireTaskFinished(false);
            } else {
                parseError(response.headers().get("X-Error"));
            }

        }

        @Override
        public void onFailure(Call<List<LevelV2>> call, Throwable throwable) {
            if(throwable instanceof SocketTimeoutException)
            {
                Log.i("SocketTimeoutException","SocketTimeoutException");
            }
            Log.d("speaker", "error happened");
            // Every failure reports completion with false, whatever the cause.
            fireTaskFinished(false);
        }
    };

}
