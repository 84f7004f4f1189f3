/*
 * Looks up the attendee record of one user at one event from the v2 events API and can store it in
 * Realm together with its tags. execute() sets an ETag name keyed by event before getEtag() is
 * passed to the generator, and each reply's ETag is saved first. Error replies record their status
 * code and always finish with false; only codes other than 304 and 404 also go to parseError. A
 * successful body is stamped with the event id and cached when addToCache is set.
 * getAttendeeResult, getCachedResult and getResponseCode then give the caller the result, the
 * Realm copy and the error status.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.data.AttendeeTag;
import com.brilatec.android.adbookfair.data.AttendeeV2;
import com.brilatec.android.adbookfair.data.TagGroupName;
import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventsInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import io.realm.Realm;
import io.realm.RealmList;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetAttendeesByUserIdServiceV2 extends AbstractServiceApiV2 {

    protected AttendeeV2 attendee;

    private String eventId, userId;
    /**
     * Set only in the error branch, so it stays 0 unless an error reply has been received; a
     * network failure does not change it.
     */
    private int responseCode;

    Callback<AttendeeV2> callback = new Callback<AttendeeV2>() {
        @Override
        public void onResponse(Call<AttendeeV2> call, Response<AttendeeV2> response) {

            // Saved before the error checks, so 304 and 404 replies also update the stored ETag.
            setEtag(response.headers().get("ETag"));
            Log.d("attendee", "error inside 1");

            // If response unsuccessful (contains :
            //  - X-Error-Code
            //  - ERROR BODY!)
            if (UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) || response.errorBody() != null) {
                responseCode = response.code();
                // 304 and 404 skip parseError but still finish with false. For example, a 404
                // reply makes getResponseCode() return 404, while a 500 reply is also passed to
                // parseError.
                if(response.code() != 304 && response.code() != 404) {
                    parseError(response.headers().get("X-Error"));
                }
                fireTaskFinished(false);
            }
            else {
                if (response.isSuccessful()) {
                    Log.d("json" , response.message());
                    attendee = response.body();
                    // The event id is only set when a body was returned.
                    if (attendee != null) attendee.setEventId(eventId);
                    // An empty successful body still finishes with true, but attendee is null and
                    // nothing is cached.
                    if(addToCache && attendee != null){
                        addToCache(attendee);
                    }
                    fireTaskFinished(true);
                }
            }
        }

        @Override
        public void onFailure(Call<AttendeeV2> call, Throwable t) {
            if(t instanceof SocketTimeoutException){
                Log.i("SocketTimeoutException","SocketTimeoutException");
            }
            fireTaskFinished(false);
        }
    };

    public GetAttendeesByUserIdServiceV2(Context context, String userId, String eventId) {
        super(context);
        this.userId = userId;
        this.eventId = eventId;
    }

    public void execute() {
        // The key holds only the event id, so lookups for different users in the same event share
        // one ETag name.
        seteTagName(eventId+"/attendeesByUserId");
        GetEventsInterface getAttendeesService = ServiceGeneratorV2.createService(GetEventsInterface.class, context, getEtag());
        Call<AttendeeV2> call = getAttendeesService.getAttendeesByUserId(userId, eventId);
        // call.request() builds the request without sending it, so the logged URL is the one
        // enqueued next.
        Log.d("url",""+ call.request().url());
        call.enqueue(this.callback);
    }

    public AttendeeV2 getAttendeeResult(){
        return this.attendee;
    }

    public AttendeeV2 getCachedResult() {

        Realm realm = ((BrilatecApplication) context.getApplicationContext()).getRealmInstance();
        // The cache is matched on user id and event id, so only this event's record is returned.
        AttendeeV2 attendee = realm.where(AttendeeV2.class).equalTo("user_id", userId).equalTo("eventId", eventId).findFirst();
        return attendee;
    }

    /**
     * Runs inside one transaction: tags are stamped with the event id and a group before the copy,
     * and the copy then writes the attendee together with those changes.
     */
    public void addToCache(AttendeeV2 attendee) {
        Realm realm = ((BrilatecApplication) context.getApplicationContext()).getRealmInstance();
        realm.beginTransaction();

        RealmList<AttendeeTag> tags = attendee.getAttendee_tags();
        for (int i = 0; i < tags.size(); i++) {
            tags.get(i).setEventId(eventId);
            // attendee_tags are marked with the AGENDA group value and network tags with the
            // ATTENDEE value, so stored tags from the two lists can be told apart.
            tags.get(i).setGroup(TagGroupName.AGENDA.getValue());
        }

        tags = attendee.getNetworkTags();
        for (int i = 0; i < tags.size(); i++) {
            tags.get(i).setEventId(eventId);
            tags.get(i).setGroup(TagGroupName.ATTENDEE.getValue());
        }

        // Upserts the attendee by primary key, replacing an earlier copy of the same record.
        realm.copyToRealmOrUpdate(attendee);
        realm.commitTransaction();
    }

    /**
     * Holds the status of the last error reply; it is 0 if there has been none.
     */
    public int getResponseCode(){
        return responseCode;
    }
}
