/*
 * Fetches one page of ticket orders for an organization from the v2 API, 8 per page, and can
 * mirror them into the Realm cache. execute() builds the ETag name from the organization id and
 * enqueues the call. The callback stores the list, caches it when the inherited flag allows, and
 * reports through fireTaskFinished. getCachedResult reads stored orders back without any network
 * call.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.data.TicketOrderApiV2;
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

public class GetUserOrdersServiceApiV2 extends AbstractServiceApiV2 {
    //region Variables
    int perPage=8;
    int page;
    private String organizationId;

    private ArrayList<TicketOrderApiV2> ticketOrders;
    //endregion

    public GetUserOrdersServiceApiV2(Context context, String organizationId, int page) {
        super(context);
        this.organizationId = organizationId;
        this.page=page;
    }


    @Override
    public void execute() {
        // For organization id O the ETag name becomes O/organizations, and it is set before
        // getEtag() is read.
        seteTagName(organizationId+"/"+"organizations");
        GetEventsInterface api = ServiceGeneratorV2.createService(GetEventsInterface.class, context,getEtag());
        Call<List<TicketOrderApiV2>> call = api.getOrganizationData(organizationId, page, perPage);
        call.enqueue(callback);
    }

    /**
     * Success needs no X-Error-Code header and no error body; a 304 reports false with
     * ticketOrders unchanged, and other errors go to parseError with the X-Error header.
     */
    Callback<List<TicketOrderApiV2>> callback = new Callback<List<TicketOrderApiV2>>() {
        @Override
        public void onResponse(Call<List<TicketOrderApiV2>> call, Response<List<TicketOrderApiV2>> response) {
            setEtag(response.headers().get("ETag"));
            if (!UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) && response.errorBody() == null) {
              if (response.isSuccessful()) {
                    ticketOrders =new ArrayList<>( response.body());
                    // Writes to Realm only when the inherited flag is on and the page is not
                    // empty; an empty page still reports true.
                    if (addToCache && ticketOrders.size()>0)
                        addToCache();
                    fireTaskFinished(true);
                }
            } else if (response.code() == 304) {
                fireTaskFinished(false);
            } else {
                parseError(response.headers().get("X-Error"));
            }
        }

        @Override
        public void onFailure(Call<List<TicketOrderApiV2>> call, Throwable t) {
            if (t instanceof SocketTimeoutException) {
                Log.i("SocketTimeoutException", "SocketTimeoutException");
            }
            // Failures print their stack trace as well as reporting false.
            t.printStackTrace();
            fireTaskFinished(false);
        }
    };


    public ArrayList<TicketOrderApiV2> getTicketOrdersResult() {
        return ticketOrders;
    }

    /**
     * Returns every stored order, whatever organization or page it came from, as a new list that
     * is empty if none are stored.
     */
    public ArrayList<TicketOrderApiV2> getCachedResult() {
        Realm realm = ((BrilatecApplication) context.getApplicationContext()).getRealmInstance();
        RealmResults<TicketOrderApiV2> realmResult = realm.where(TicketOrderApiV2.class).findAll();
        ArrayList<TicketOrderApiV2> result=new ArrayList<TicketOrderApiV2>();
        if (realmResult!=null&& realmResult.size()>0) {
            for(TicketOrderApiV2 ticketOrderApiV2: realmResult){
                result.add(ticketOrderApiV2);
            }
        }
        return result;
    }

    /**
     * Reads ticketOrders, so it needs a successful response first; a null list throws
     * NullPointerException. Every order is inserted or updated by primary key in one transaction.
     */
    public void addToCache(){
        Realm realm = ((BrilatecApplication) context.getApplicationContext()).getRealmInstance();
        realm.beginTransaction();
            for (int i = 0; i < ticketOrders.size(); i++) {
                TicketOrderApiV2 object =ticketOrders.get(i);
                realm.copyToRealmOrUpdate(object);
            }
        realm.commitTransaction();
    }
}
