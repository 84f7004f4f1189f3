/*
 * Loads one page of an event's sponsors, either all of them or only promoted ones, and can store
 * them in Realm. execute() picks the ETag name and request by the is_promoted flag, and the
 * callback stamps each sponsor with the event id and reports through fireTaskFinished.
 * executeHeadRequest() sends a HEAD request that only reads the X-Total count and saves it in
 * UserSession for the event. The getCached, getisPromoted and getSearch methods query Realm rows
 * matched on that same eventId.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.data.SponsorV2;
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

public class GetEventSponsorsServiceV2 extends AbstractServiceApiV2 {
    protected String eventId;
    protected ArrayList<SponsorV2> sponsors;
    /**
     * Set only by the four-argument constructor; it chooses both the ETag name and the request
     * overload.
     */
    protected boolean is_promoted ;
    /**
     * Updated only by the HEAD request callback, not by execute().
     */
    protected int total ;
    int page =1  ;
    int perPage = 50;
    String tag ;

    public GetEventSponsorsServiceV2(Context context, String eventId) {
        super(context);
        this.eventId = eventId;
    }

    public GetEventSponsorsServiceV2(Context context, String eventId,int pagenumber) {
        super(context);
        this.eventId = eventId;
        this.page =pagenumber ;

    }
    public GetEventSponsorsServiceV2(Context context, String eventId,int pagenumber,boolean is_promoted) {
        super(context);
        this.eventId = eventId;
        this.page =pagenumber ;
        this.is_promoted = is_promoted ;
    }


    public void setTag(String tag ){
        this.tag=tag ;
    }

    public void execute() {
        // Promoted and full listings keep separate ETags per page, e.g. "7/promotedsponsors1"
        // versus "7/sponsors1".
        if (is_promoted){
            seteTagName(eventId+"/promotedsponsors"+page);
        } else {
            seteTagName(eventId+"/sponsors"+page);
        }
        GetEventsInterface service = ServiceGeneratorV2.createService(GetEventsInterface.class, context , getEtag());
        // The promoted overload is used only when is_promoted is true; otherwise the request
        // carries no promotion parameter.
        Call<List<SponsorV2>> call = (is_promoted)?service.getSponsors(eventId,page,perPage,is_promoted) : service.getSponsors(eventId ,page , perPage) ;

        call.enqueue(callback);
    }
    public void executeHeadRequest() {

        // Uses getEtag() without setting a tag name here, so it reads whatever name was set last.
        GetEventsInterface service = ServiceGeneratorV2.createService(GetEventsInterface.class, context , getEtag());
        Call<Void> call = service.getSponsorsHead(eventId ,page , perPage) ;

        call.enqueue(headRequestCallback);
    }


    public ArrayList<SponsorV2> getSponsorsResult() {
        return sponsors;
    }

    public ArrayList<SponsorV2> getCachedResult() {
        // Returns every stored sponsor of the event sorted by weight, across all pages.
        RealmResults<SponsorV2> values = ((BrilatecApplication) context.getApplicationContext()).getRealmInstance().where(SponsorV2.class).equalTo("eventId", eventId).findAllSorted("weight");
        return new ArrayList<>(values);
    }

    public ArrayList<SponsorV2> getisPromotedCachedResult() {
        // Unlike getCachedResult(), this list is not sorted.
        RealmResults<SponsorV2> values = ((BrilatecApplication) context.getApplicationContext()).getRealmInstance().where(SponsorV2.class).equalTo("eventId", eventId).equalTo("is_promoted", true).findAll();
        return new ArrayList<>(values);
    }

    public ArrayList<SponsorV2> getSearchResult(String keyword) {
        // Matches sponsors of this event whose name or headline contains the keyword, ignoring
        // case. The group keeps the OR inside the eventId filter, and an empty list comes back
        // when nothing matches.
        RealmResults<SponsorV2> values = ((BrilatecApplication) context.getApplicationContext()).getRealmInstance().where(SponsorV2.class).equalTo("eventId", eventId).beginGroup().contains("name",keyword,Case.INSENSITIVE).or().contains("headline",keyword,Case.INSENSITIVE).endGroup().findAll();
        ArrayList<SponsorV2> sponsors = new ArrayList<>();
        if (values != null && values.size() > 0) {
            for (SponsorV2 sponsor : values) {
                sponsors.add(sponsor);
            }
        }

        return sponsors;
    }

    Callback<List<SponsorV2>> callback = new Callback<List<SponsorV2>>() {
        @Override
        public void onResponse(Call<List<SponsorV2>> call, Response<List<SponsorV2>> response) {
            setEtag(response.headers().get("ETag"));
            if (!UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) && response.errorBody() == null) {
                if (response.isSuccessful()) {
                    // The body is copied and each sponsor gets the event id that the cache queries
                    // filter on; only a non-empty page is cached.
                    sponsors = new ArrayList<SponsorV2>(response.body());
                    for ( SponsorV2 sponsor : sponsors){
                        sponsor.setEventId(eventId);
                    }
                    if (addToCache && sponsors.size()>0)
                        addToCache(sponsors);
                    fireTaskFinished(true);

                }
            } else if (response.code() == 304) {
                // A 304 reports completion with false and keeps the previous sponsors list.
                fireTaskFinished(false);
            } else {
                parseError(response.headers().get("X-Error"));
            }

        }

        @Override
        public void onFailure(Call<List<SponsorV2>> call, Throwable throwable) {
            if(throwable instanceof SocketTimeoutException)
            {
                Log.i("SocketTimeoutException","SocketTimeoutException");
            }
            // Every failure reports completion with false; timeouts are also logged.
            fireTaskFinished(false);
        }
    };

    Callback<Void> headRequestCallback = new Callback<Void>() {
        @Override
        public void onResponse(Call<Void> call, Response<Void> response) {
            // Neither callback path calls fireTaskFinished, so listeners get no notice from the
            // HEAD request.
            setEtag(response.headers().get("ETag"));
            if(response.headers().get("X-Total")!=null){
                // The count is kept both in total and, per event, in UserSession.
                total = Integer.valueOf(response.headers().get("X-Total"));
                UserSession.setSponsorsCount(context,total,eventId);
            }



        }

        @Override
        public void onFailure(Call<Void> call, Throwable throwable) {
            if(throwable instanceof SocketTimeoutException)
            {
                Log.i("SocketTimeoutException","SocketTimeoutException");
            }
        }
    };

}
