/*
 * Fetches one partner by id and keeps it in Realm, building on its sponsor superclass for ids,
 * ETag handling and completion reporting. The overridden execute() calls getPartner on the preview
 * interface with sponsorId and routes the response to partnerCallback instead of the inherited
 * callback. That callback stamps eventId, calls the overridden addToCache() to store partner, and
 * reports through fireTaskFinished. getPartnerResult() and getPartnerCachedResult() both read the
 * partner field that the callback and the cache lookup write.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.data.Partner;
import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventAgendaPreviewInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import io.realm.Realm;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetEventSinglePartnerService extends GetEventSingleSponsorService {

    /**
     * Written by partnerCallback and by getPartnerCachedResult(), and null until one of them finds
     * a partner.
     */
    Partner partner;

    /**
     * Constructor.
     *
     * @param context
     * @param partnerId
     * @param eventId
     */
    public GetEventSinglePartnerService(Context context, String partnerId, String eventId) {
        // Both ids go to the superclass constructor. The code below reads them back as sponsorId
        // and eventId.
        super(context, partnerId, eventId);
    }

    Callback<Partner> partnerCallback = new Callback<Partner>() {

        @Override
        public void onResponse(Call<Partner> call, Response<Partner> response) {
            setEtag(response.headers().get("ETag"));
            // Retrofit gives non-2xx responses an error body, so 304 and other failures branch
            // here.
            if ((UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) || response.errorBody() != null)) {
                if (response.code() == 304) {
                    fireTaskFinished(false);
                } else {
                    parseError(response.headers().get("X-Error"));
                }

            } else {
              if (response.isSuccessful()) {
                partner = response.body();

                if (partner != null) {
                  partner.setEventId(eventId);
                }
                if (addToCache && partner != null) {
                  addToCache();
                }
                // True is reported even for a null body, which leaves partner null.
                fireTaskFinished(true);

              }

            }
        }

        @Override
        public void onFailure(Call<Partner> call, Throwable t) {

            if (t instanceof SocketTimeoutException) {
                Log.i("SocketTimeoutException", "SocketTimeoutException");
            }
          fireTaskFinished(false);

        }
    };


    @Override
    public void execute() {
        // For id "9" the name is "9partner". It is set before getEtag() is read below.
        seteTagName(sponsorId + "partner");

      GetEventAgendaPreviewInterface service =
                ServiceGeneratorV2.createService(GetEventAgendaPreviewInterface.class,
                context, getEtag());

        Call<Partner> call = service.getPartner(sponsorId);

        call.enqueue(partnerCallback);
    }

    public Partner getPartnerCachedResult() {
        // Looks up a stored Partner by id only and returns null if there is none. It replaces the
        // partner field with the result.
        partner = ((BrilatecApplication) context.getApplicationContext()).getRealmInstance()
                .where(Partner.class)
                .equalTo("id", sponsorId)
                .findFirst();
        return partner;
    }

    /**
     * Overrides the superclass write so that the call from partnerCallback stores the partner
     * field. copyToRealmOrUpdate replaces a stored partner with the same primary key.
     */
    @Override
    public void addToCache() {

        Realm realm = ((BrilatecApplication) context.getApplicationContext()).getRealmInstance();

        realm.beginTransaction();
        realm.copyToRealmOrUpdate(partner);
        realm.commitTransaction();

    }

    public Partner getPartnerResult() {
        return partner;
    }
}
