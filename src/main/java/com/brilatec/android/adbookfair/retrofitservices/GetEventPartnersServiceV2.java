/*
 * Downloads one page of an event's partners into Realm, and can separately read the total partner
 * count with a HEAD request. execute() names the ETag slot from eventId and page, builds the
 * service with getEtag() and enqueues the call. Its callback copies the body into sponsors, stamps
 * each partner with eventId, caches non-empty pages and reports true. executeHeadRequest() uses
 * its own callback, which only reads the X-Total header into total and UserSession and calls
 * fireTaskFinished in neither branch. The cache readers filter stored partners by eventId, and
 * some also by is_promoted or by a case-insensitive text match.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.data.Partner;
import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventsInterface;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import io.realm.Case;
import io.realm.RealmResults;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//Service to get paginated partners
public class GetEventPartnersServiceV2 extends AbstractServiceApiV2 {
    /**
     * Page index sent to the server. It is 1 unless a constructor sets it.
     */
    int page = 1;

    /**
     * Page size of 50 sent by both the GET and the HEAD request.
     */
    int perPage = 50;

    protected String eventId;
    protected ArrayList<Partner> sponsors;
    /**
     * Filled only by the HEAD callback, and stays 0 until an X-Total header has been read.
     */
    protected int total;
    protected boolean isPromoted;


    String tag;

    public void setTag(String tag) {
        this.tag = tag;
    }

    //constructor
   public GetEventPartnersServiceV2(Context context , String eventId) {
        super(context);
        this.eventId = eventId;
    }

    public GetEventPartnersServiceV2(Context context, String eventId, int page) {
        super(context);
        this.eventId = eventId;
        this.page = page;
    }
    public GetEventPartnersServiceV2(Context context, String eventId, int page, boolean isPromoted) {
        super(context);
        this.eventId = eventId;
        this.page = page;
        this.isPromoted = isPromoted;
    }

    Callback<List<Partner>> callback = new Callback<List<Partner>>() {
        @Override
        public void onResponse(Call<List<Partner>> call, Response<List<Partner>> response) {
            setEtag(response.headers().get("ETag"));
            // Retrofit gives non-2xx responses an error body, 304 included. They branch here
            // together with any response carrying X-Error-Code.
            if ((UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) || response.errorBody() != null)) {
                if (response.code() == 304) {
                    // A 304 keeps sponsors from the earlier fetch and reports false.
                    fireTaskFinished(false);
                } else {
                    parseError(response.headers().get("X-Error"));
                }

            } else {

              if (response.isSuccessful()) {
                // The body is copied into a new ArrayList before each element is stamped.
                sponsors = new ArrayList<Partner>(response.body());

                              /*
                * Setting event id to partners received from server
                * */

                for (Partner sponsor : sponsors) {

                    // The cache queries below filter on this eventId stamp.
                    sponsor.setEventId(eventId);

                }

                //adding result to cache
                if (addToCache && sponsors.size() > 0) {

                  // Empty pages are not written to Realm but still finish with true.
                  addToCache(sponsors);

                }
                fireTaskFinished(true);
              }

            }
        }

        @Override
        public void onFailure(Call<List<Partner>> call, Throwable t) {

            if (t instanceof SocketTimeoutException) {
                Log.i("SocketTimeoutException", "SocketTimeoutException");
            }
            fireTaskFinished(false);

        }


    };

    Callback<Void> headRequestCallback = new Callback<Void>() {
        @Override
        public void onResponse(Call<Void> call, Response<Void> response) {
            // The HEAD response's ETag is stored through the same setEtag as the page request.
            setEtag(response.headers().get("ETag"));
            if(response.headers().get("X-Total") != null){

                // The header is parsed as a decimal int, so "X-Total: 137" gives total 137, which
                // is saved for this event in UserSession. A missing header leaves both total and
                // the saved count unchanged.
                total = Integer.valueOf(response.headers().get("X-Total"));
                UserSession.setPartnersCount(context, total, eventId);
            }
        }
        // A failed HEAD request is only logged when it timed out, and no completion is reported.
        @Override
        public void onFailure(Call<Void> call, Throwable t) {

            if (t instanceof SocketTimeoutException) {
                Log.i("SocketTimeoutException", "SocketTimeoutException");
            }

        }
    };



    public void execute() {

        String name = eventId + "/partners";
        // For event "42" and page 3 the name is "42/partners3". It is set before getEtag() is read
        // below.
        seteTagName(name + page);

      GetEventsInterface service =
                ServiceGeneratorV2.createService(GetEventsInterface.class, context,  getEtag());
        Call<List<Partner>> call = service.getPartners(eventId, page , perPage);
        call.enqueue(callback);
    }
    /**
     * Sends the same eventId, page and perPage as execute(), but as a HEAD call, and sets no ETag
     * name before reading getEtag().
     */
    public void executeHeadRequest() {

        GetEventsInterface service =
                ServiceGeneratorV2.createService(GetEventsInterface.class, context,  getEtag());
        Call<Void> call = service.getPartnersHead(eventId, page , perPage);
        call.enqueue(headRequestCallback);
    }

    public ArrayList<Partner> getPartnersResult() {

        return sponsors;
    }


    // returns results from cache
    public ArrayList<Partner> getCachedResult() {

        // Wraps every stored partner of the event, across all fetched pages, in a new ArrayList.
        return new ArrayList<Partner>(((BrilatecApplication) context.getApplicationContext()).getRealmInstance()
                .where(Partner.class)
                .equalTo("eventId", eventId)
                .findAll());

    }
    // returns results from cache
    public ArrayList<Partner> getIsPromotedCachedResult() {

        // Same query as getCachedResult(), narrowed to partners whose is_promoted field is true.
        return new ArrayList<Partner>(((BrilatecApplication) context.getApplicationContext()).getRealmInstance()
                .where(Partner.class)
                .equalTo("eventId", eventId)
                .equalTo("is_promoted", true)
                .findAll());

    }

    // returns results from cache
    public ArrayList<Partner> getSearchResult(String query) {

        // The name and headline matches are grouped under the eventId filter, so only partners
        // of this event are returned.
        RealmResults<Partner> partners = ((BrilatecApplication) context.getApplicationContext()).getRealmInstance().where(Partner.class)
                .equalTo("eventId", eventId)
                .beginGroup()
                .contains("name", query, Case.INSENSITIVE)
                .or()
                .contains("headline", query, Case.INSENSITIVE)
                .endGroup().findAll();

        // The list is never null, and no match gives an empty list. For example, query "press"
        // returns a partner named "Alpha Press" or one whose headline contains "PRESS".
        ArrayList<Partner> results = new ArrayList<>();

        if (partners != null) {
            if (partners.size() > 0) {

                //converting realm data_table set to a normal set
                for (Partner partner : partners) {

                    results.add(partner);

                }

            }

        }
        return results;

    }

}
