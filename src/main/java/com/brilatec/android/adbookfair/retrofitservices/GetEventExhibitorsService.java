/*
 * Loads a page of an event's exhibitors, optionally narrowed by tag, country, promoted flag or
 * keyword, and sorted by a chosen field. A separate HEAD request only reads the total count.
 * execute() picks one of eight interface methods; its callback stamps the eventId, can cache the
 * page and reports through fireTaskFinished. executeHeadRequest() saves X-Total into total and
 * UserSession and reports nothing. getCachedResult() repeats the filters against Realm.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.data.Exhibitor;
import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventsInterface;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This class retrieves exhibitors from an event based on event id and the page, optionally filtered by tag, country, promotion or keyword, and can save them in the cache.
 */


public class GetEventExhibitorsService extends AbstractServiceApiV2 {
    public final static String TAG = "GetEventExhibitorsService";
    int page;
    String keyword , tag, country;
    /**
     * 50 applies to the keyword constructor. The other constructor takes perPage from its caller.
     */
    int perPage = 50 ;
    boolean isPromoted;
    /**
     * Besides ordering remote results, this name is the field sorted on in the unfiltered cache
     * read and searched in the cached keyword read.
     */
    String sortBy = "name";
    protected ArrayList<Exhibitor> exhibitors;
    private String eventId;
    private int total;

    /**
     * Leaves keyword null, so execute() takes a non-search branch unless setters add filters.
     */
    public GetEventExhibitorsService(Context context, String eventId, int page, int perPage) {
        super(context);
        this.eventId = eventId;
        this.page = page;
        this.perPage = perPage;
    }

    public GetEventExhibitorsService(Context context, String eventId, int page, String keyword) {
        super(context);
        this.eventId = eventId;
        this.page = page;
        this.keyword = keyword;
    }

    public void setTag (String tag){
        this.tag = tag;
    }

    public void setCountry (String country){
        this.country = country;
    }

    public void setPromoted(boolean promoted) {
        this.isPromoted = promoted;
    }

    public void setSortBy (String sortBy){
        this.sortBy = sortBy;
    }

    @Override
    public void execute() {

        // Every filter, keyword and sort combination shares the one ETag key
        // "<eventId>/exhibitors".
        seteTagName(eventId + "/exhibitors");
        GetEventsInterface s = ServiceGeneratorV2.createService(GetEventsInterface.class, context, getEtag(),true);
        Call<List<Exhibitor>> call ;
        // The filters take precedence in the order tag, country, promoted, none, and a keyword
        // only changes the call within that branch. For example, tag "books" with country "ES"
        // sends only the tag.
        if (UtilFunctions.stringIsNotEmpty(tag) ){
            if (UtilFunctions.stringIsNotEmpty(keyword))
                call = s.searchExhibitorsByTag(eventId , page , perPage , keyword ,  tag,sortBy);
            else
                call = s.getExhibitorsByTag(eventId,page,perPage,tag,sortBy);
        } else if (UtilFunctions.stringIsNotEmpty(country)) {
            if (UtilFunctions.stringIsNotEmpty(keyword))
                call = s.searchExhibitors(eventId, page, perPage, keyword, country,sortBy);
            else
                call = s.getExhibitors(eventId, page, perPage, country,sortBy);
        } else if (isPromoted){
            if (UtilFunctions.stringIsNotEmpty(keyword))
                call = s.searchExhibitors(eventId, page, perPage, keyword, isPromoted,sortBy);
            else
                call = s.getExhibitors(eventId,page,perPage,isPromoted,sortBy);
        }else {
            if(UtilFunctions.stringIsNotEmpty(keyword))
                call = s.searchExhibitors(eventId,page,perPage,keyword,sortBy);
            else
                call = s.getExhibitors(eventId,page,perPage,sortBy);
        }

        call.enqueue(callback);
    }

    Callback<List<Exhibitor>> callback = new Callback<List<Exhibitor>>() {
        @Override
        public void onResponse(Call<List<Exhibitor>> call, Response<List<Exhibitor>> response) {
            setEtag(response.headers().get("ETag"));

            if (UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) || response.errorBody() != null) {
                if (response.code() == 304) {
                    fireTaskFinished(false);
                } else {
                    parseError(response.headers().get("X-Error"));
                }
                return;
            }
            if (response.isSuccessful()){

                // The body is copied into the field, so getExhibtorsResult() returns this page
                // after success and null before.
                exhibitors = new ArrayList<>(response.body());
                for (Exhibitor exhibitor : exhibitors){
                    exhibitor.setEventId(eventId);
                }
                // An empty page skips caching but still reports success.
                if (addToCache && exhibitors.size()>0)
                    addToCache(exhibitors);
                fireTaskFinished(true);

            }

        }

        // Every failure, including a timeout, ends with false.
        @Override
        public void onFailure(Call<List<Exhibitor>> call, Throwable t) {

            fireTaskFinished(false);
            t.printStackTrace();
        }
    };


    /**
     * No ETag key is set here, so getEtag() uses whatever key is current. After execute() that key
     * is "<eventId>/exhibitors". Only page, perPage and sortBy are sent; the filters are not.
     */
    public void executeHeadRequest() {

        GetEventsInterface s = ServiceGeneratorV2.createService(GetEventsInterface.class, context, getEtag(),true);
        Call<Void> call = s.getExhibitorsHead(eventId, page , perPage,sortBy);
        call.enqueue(headRequestCallback);
    }
    /**
     * Neither branch calls fireTaskFinished, so callers have to read getTotal() some other way
     * than the finish event.
     */
    Callback<Void> headRequestCallback = new Callback<Void>() {
        @Override
        public void onResponse(Call<Void> call, Response<Void> response) {
            setEtag(response.headers().get("ETag"));
            if (response.headers().get("X-Total") != null){
                // For example, "X-Total: 312" sets total to 312 and saves it for this event.
                // Integer.valueOf throws if the header is not a number.
                total = Integer.valueOf(response.headers().get("X-Total"));
                UserSession.setExhibitorsCount(context,total,eventId);
            }
        }

        @Override
        public void onFailure(Call<Void> call, Throwable t) {
            if (t instanceof SocketTimeoutException) {
                Log.i("SocketTimeoutException", "SocketTimeoutException");
            }

        }
    };

    public int getTotal() {
        return total;
    }

    public ArrayList<Exhibitor> getExhibtorsResult(){
        return exhibitors;
    }

    /**
     * Uses the same precedence as execute(), but a keyword only applies when no tag, country or
     * promoted filter is set. The keyword is matched case-insensitively as a substring in the
     * sortBy field, booth_number, tags.value, country and industry_name. Only the unfiltered
     * branch is sorted. The result is capped at perPage, so 120 matches with perPage 50 return 50.
     */
    public ArrayList<Exhibitor> getCachedResult() {
        Realm realm = ((BrilatecApplication)context.getApplicationContext()).getRealmInstance();
        RealmResults<Exhibitor> results;
        if (UtilFunctions.stringIsNotEmpty(tag)) {
            results = realm.where(Exhibitor.class).equalTo("eventId", eventId).equalTo("tags.value", tag).findAll();
        } else if (UtilFunctions.stringIsNotEmpty(country)) {
            results = realm.where(Exhibitor.class).equalTo("eventId", eventId).equalTo("country", country).findAll();
        } else if (isPromoted) {
            results = realm.where(Exhibitor.class).equalTo("eventId", eventId).equalTo("is_promoted", isPromoted).findAll();
        }else if (UtilFunctions.stringIsNotEmpty(keyword))
            results =  realm.where(Exhibitor.class).equalTo("eventId", eventId).beginGroup().contains(sortBy,keyword,Case.INSENSITIVE).or().contains("booth_number",keyword,Case.INSENSITIVE)
                    .or().contains("tags.value",keyword,Case.INSENSITIVE).or().contains("country",keyword,Case.INSENSITIVE).or().contains("industry_name",keyword,Case.INSENSITIVE).endGroup().findAll();
        else
            results  = realm.where(Exhibitor.class).equalTo("eventId",eventId).findAllSorted(sortBy);

        int offset = results.size();

        if (results.size() > perPage) {
            offset = perPage;
        }
        return new ArrayList<Exhibitor>(results.subList(0, offset));
    }


}
