/*
 * Asks the server for the ids of objects of one DeletedType removed since fromDate, scoped to
 * objectId, and records in Realm when that check last succeeded. execute() picks one of three
 * endpoints by type and enqueues the local callback. On success the ids are kept for
 * getDeletedEventsResult, and addToCache stores a DeletedTypeDate stamped with today's date.
 * getCachedResult can later look that record up by the same objectId and type. The realm field is
 * fetched lazily from the application and shared by both Realm methods.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.data.DeletedType;
import com.brilatec.android.adbookfair.data.DeletedTypeDate;
import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventsInterface;
import com.brilatec.android.adbookfair.util.ServerDateFormatV2;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import io.realm.Realm;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetEventsDeleted extends AbstractServiceApiV2 {

    ArrayList<String> idsArrayList;
    Context context;
    String objectId;
    /**
     * Set through setFromDate before execute(); it is passed unchanged to whichever of the three
     * requests is made.
     */
    String fromDate;
    DeletedType deletedType;
    Realm realm;
    public GetEventsDeleted(Context context, String objectId,DeletedType deletedType) {
        super(context);
        this.context = context;
        this.objectId=objectId;
        this.deletedType= deletedType;

    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public void execute() {
        GetEventsInterface getEventsInterface= ServiceGeneratorV2.createService(GetEventsInterface.class,context,getEtag());
        Call<List<String>> call;
        // SPEAKERSESSIONS and SESSIONSPEAKERS have their own endpoints and every other type uses
        // getDeletedObjectIds; all three receive the type's value, fromDate and objectId in that
        // order.
        if(deletedType==DeletedType.SPEAKERSESSIONS)
            call=getEventsInterface.getDeletedSpeakerSessionsIds(deletedType.getValue(),fromDate,objectId);
        else if(deletedType==DeletedType.SESSIONSPEAKERS)
            call=getEventsInterface.getDeletedSessionSpeakersIds(deletedType.getValue(),fromDate,objectId);
        else
            call=getEventsInterface.getDeletedObjectIds(deletedType.getValue(),fromDate,objectId);
        call.enqueue(callback);
    }

    Callback<List<String>> callback=new Callback<List<String>>() {
        @Override
        public void onResponse(Call<List<String>> call, Response<List<String>> response) {

            // Any X-Error-Code header or error body routes to the error branch even on a 2xx
            // status. There a 304 reports false without an error, and any code other than 422 goes
            // to parseError with the X-Error header.
            if(UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) || response.errorBody()!=null)
            {
                if(response.code()==304)
                    fireTaskFinished(false);
                else if(response.code()!=422)
                    parseError(response.headers().get("X-Error"));
            }else if(response.isSuccessful()){
                // The ids are copied into a new list and cached before fireTaskFinished(true), so
                // listeners can read both the ids and the stored date.
                idsArrayList =new ArrayList<String>(response.body());
                addToCache();
                fireTaskFinished(true);

            }
        }

        @Override
        public void onFailure(Call<List<String>> call, Throwable t) {
            if(t instanceof SocketTimeoutException){
                Log.i("SocketTimeoutException","SocketTimeoutException");
            }
            fireTaskFinished(false);
        }
    };

    public ArrayList<String> getDeletedEventsResult() {
        return idsArrayList;
    }

    public DeletedTypeDate getCachedResult(){
        // Fetched once from the application and then reused by addToCache.
        if(realm==null)
            realm=((BrilatecApplication) context.getApplicationContext()).getRealmInstance();

        DeletedTypeDate deletedObjectId=realm.where(DeletedTypeDate.class).equalTo("eventId",objectId).equalTo("deletedType",deletedType.getValue()).findFirst();
        if(deletedObjectId!=null)
            Log.e("getCachedRealm",deletedObjectId.getDeletedType()+" : "+deletedObjectId.getEventId());
        return deletedObjectId;
    }

    public void   addToCache(){

        if(realm==null)
            realm=((BrilatecApplication) context.getApplicationContext()).getRealmInstance();

        realm.beginTransaction();

        // copyToRealmOrUpdate updates an existing object with the same primary key instead of
        // adding a second one, so repeated success moves the stored date forward to today.
        DeletedTypeDate deletedTypeDate=new DeletedTypeDate(deletedType.getValue(),objectId, parseTodayDate());

        realm.copyToRealmOrUpdate(deletedTypeDate);
        // Realm writes must sit between beginTransaction and commitTransaction; the read-back
        // below runs after the commit.
        realm.commitTransaction();

        //read back the stored entry and log it
        DeletedTypeDate deletedObjectId=realm.where(DeletedTypeDate.class).equalTo("eventId",objectId).equalTo("deletedType",deletedType.getValue()).findFirst();
        Log.e("returnedRealm",deletedObjectId.getDeletedType()+" : "+deletedObjectId.getEventId());
    }

    /**
     * Formats the current device time with ServerDateFormatV2 in the English locale, so the text
     * does not depend on the device's language setting.
     */
    private String parseTodayDate() {

        Date todays = Calendar.getInstance().getTime();
        ServerDateFormatV2 serverDateFormat=new ServerDateFormatV2(Locale.ENGLISH);
        return serverDateFormat.format(todays);
    }
}
