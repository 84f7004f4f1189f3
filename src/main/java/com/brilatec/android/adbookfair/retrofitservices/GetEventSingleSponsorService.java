/*
 * Fetches one sponsor by id through Retrofit, attaches the event id to it, can store it in Realm,
 * and reports the outcome through the base class's fireTaskFinished. execute() only enqueues the
 * request, and the callback later fills the shared sponsor field. getSponsorResult() therefore
 * returns null until a successful response arrives or getCachedResult() has run. getCachedResult()
 * and addToCache() both use the application's Realm instance and the same field.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.data.SponsorV2;
import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventAgendaPreviewInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import io.realm.Realm;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetEventSingleSponsorService extends AbstractServiceApiV2{
    String sponsorId , eventId ;
    /**
     * Holds the sponsor set last, by the network callback or by getCachedResult(); addToCache()
     * stores whichever one that is.
     */
    SponsorV2 sponsor ;


    public GetEventSingleSponsorService(Context context , String sponsorId , String eventId ) {
        super(context);
        this.sponsorId = sponsorId;
        this.eventId   = eventId ;
    }

    public void execute() {
        // The tag name is built per sponsor, so id "42" gives "42sponsor". It is set before
        // getEtag() is read, so the ETag passed to createService is the one for this sponsor.
        seteTagName(sponsorId + "sponsor");
        ServiceGeneratorV2.createService(GetEventAgendaPreviewInterface.class, context , getEtag()).getSponsor(sponsorId).enqueue(callback);
    }

    public SponsorV2 getSponsorResult() {
        return sponsor ;
    }
    public SponsorV2 getCachedResult() {
          // findFirst() gives null when no stored sponsor has this id, and that result also
          // replaces the sponsor field.
          sponsor = ((BrilatecApplication) context.getApplicationContext()).getRealmInstance().where(SponsorV2.class).equalTo("id", sponsorId).findFirst();
           return   sponsor ;
    }



    public void addToCache(){

        Realm realm  = ((BrilatecApplication) context.getApplicationContext()).getRealmInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(sponsor);
        realm.commitTransaction();

    }


    Callback<SponsorV2> callback = new Callback<SponsorV2>() {
        @Override
        public void onResponse(Call<SponsorV2> call, Response<SponsorV2> response) {
            // Taken from every response, before any status check, so a 304 or an error response
            // also updates the stored ETag.
            setEtag(response.headers().get("ETag"));
            if (!UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) && response.errorBody() == null) {
                if (response.isSuccessful()) {

                    sponsor = response.body();
                    if (sponsor != null){
                        // The constructor's event id is attached so the stored row matches the
                        // per-event queries that filter SponsorV2 on eventId.
                        sponsor.setEventId(eventId);
                    }
                   if (addToCache && sponsor !=null) addToCache();
                   fireTaskFinished(true);

                }

            } else if (response.code() == 304) {
                // A 304 reports completion with false and leaves the sponsor field as it was.
                fireTaskFinished(false);
            } else {
                // Responses carrying an X-Error-Code or an error body go to parseError with the
                // X-Error header text.
                parseError(response.headers().get("X-Error"));
            }

        }

        @Override
        public void onFailure(Call<SponsorV2> call, Throwable throwable) {
            if(throwable instanceof SocketTimeoutException)
            {
                Log.i("SocketTimeoutException","SocketTimeoutException");
            }
            // Timeouts are only logged, and every failure reports completion with false.
            fireTaskFinished(false);
        }
    };

}
