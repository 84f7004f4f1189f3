/*
 * Downloads one page of an event's partner levels and keeps them in Realm. The page number
 * defaults to 1 and the page size is 50. execute() names the ETag slot from eventId and page, then
 * enqueues the request. On success the callback copies the body into levels, stamps each level
 * with eventId, stores non-empty pages through addToCache(levels) when caching is on, and reports
 * true. getCachedResult() reads back every stored level of the event, whatever its page, and
 * getCachedPartnerResult() looks one up by id.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.data.PartnerLevel;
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

//Service to get paginated partner levels
public class GetEventPartnerLevelsServiceV2 extends AbstractServiceApiV2 {
    /**
     * Page index sent to the server. It is 1 unless the three-argument constructor sets it.
     */
    int page = 1;

    /**
     * Page size sent with every request.
     */
    int perPage = 50;

    protected String eventId;
    protected ArrayList<PartnerLevel> levels;

    String tag;

    public void setTag(String tag) {
        this.tag = tag;
    }

    //constructor
    public GetEventPartnerLevelsServiceV2(Context context , String eventId) {
        super(context);
        this.eventId = eventId;
    }

    public GetEventPartnerLevelsServiceV2(Context context, String eventId, int page) {
        super(context);
        this.eventId = eventId;
        this.page = page;
    }

    Callback<List<PartnerLevel>> callback = new Callback<List<PartnerLevel>>() {
        @Override
        public void onResponse(Call<List<PartnerLevel>> call, Response<List<PartnerLevel>> response) {
            // Stored from every response before the status is checked.
            setEtag(response.headers().get("ETag"));
Log.d("speaker", "error inside 1");
            if ((UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) || response.errorBody() != null)) {
                // A 304 arrives here because Retrofit treats it as unsuccessful. levels keeps the
                // earlier page and false is reported.
                if (response.code() == 304) {
                    fireTaskFinished(false);
                } else {
                    parseError(response.headers().get("X-Error"));
                }

            } else {


              if (response.isSuccessful()) {
                // The body is copied into a new ArrayList, but its elements are the parsed objects
                // that the loop below stamps.
                levels = new ArrayList<PartnerLevel>(response.body());

                              /*
                * Setting event id to partner levels received from server
                * */

                for (PartnerLevel level : levels) {

                // This stamp is what lets the eventId filter in getCachedResult() return these
                // levels later.
                level.setEventId(eventId);

                }

                //adding result to cache
                if (addToCache && levels.size() > 0) {

                  // An empty page is not written, so a page past the end leaves the cache as it
                  // was, yet still reports true.
                  addToCache(levels);

                }
                fireTaskFinished(true);
              }
            }
        }

        @Override
        public void onFailure(Call<List<PartnerLevel>> call, Throwable t) {

            if (t instanceof SocketTimeoutException) {
                Log.i("SocketTimeoutException", "SocketTimeoutException");
            }
            fireTaskFinished(false);

        }


    };


    public void execute() {

        // For event "42" and page 2 the name is "42/partnerlevels2", giving each page its own
        // name. It is set before getEtag() is read.
        seteTagName(eventId + "/partnerlevels" + page);

      GetEventsInterface service =
                ServiceGeneratorV2.createService(GetEventsInterface.class, context,  getEtag());
        Call<List<PartnerLevel>> call = service.getPartnersLevels(eventId, page , perPage);
        call.enqueue(callback);
    }

    public ArrayList<PartnerLevel> getLevelsResult() {

        return levels;
    }


    // returns results from cache
    public ArrayList<PartnerLevel> getCachedResult() {
        // Queries every stored level of this event across all fetched pages. The local name
        // shadows the levels field.
        RealmResults<PartnerLevel> levels = ((BrilatecApplication) context.getApplicationContext()).getRealmInstance()
                .where(PartnerLevel.class)
                .equalTo("eventId", eventId)
                .findAll();

        // results starts empty, so an empty or null query result returns an empty list and never
        // null.
        ArrayList<PartnerLevel> results = new ArrayList<>();

        if (levels != null) {
            if (levels.size() > 0) {

                //converting realm data_table set to a normal set
                for (PartnerLevel level : levels) {

                    results.add(level);

                }

            }

        }

        return results;

    }

    // returns results from cache
    public PartnerLevel getCachedPartnerResult(String id) {
        // Looks up by id alone, without the eventId filter, and returns null when no stored level
        // has that id.
        PartnerLevel level = ((BrilatecApplication) context.getApplicationContext()).getRealmInstance()
                .where(PartnerLevel.class)
                .equalTo("id", id)
                .findFirst();

            Log.d("","");

        return level;

    }

}
