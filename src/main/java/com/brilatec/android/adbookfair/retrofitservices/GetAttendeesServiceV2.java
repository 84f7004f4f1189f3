/*
 * Fetches a single attendee of an event over Retrofit, stamps it with the event id, optionally
 * writes it to the Realm cache, and reports the outcome through fireTaskFinished. execute builds
 * the client with the stored ETag for the event's attendee key and enqueues the call. The callback
 * records the returned ETag and sends error responses to parseError, or to a false finish on 304.
 * It stores the body in the field that getAttendeeResult returns. getCachedResult reads a stored
 * copy back by attendee id, and addToCache merges locally kept values into the fresh record before
 * upserting it.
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

public class GetAttendeesServiceV2 extends AbstractServiceApiV2 {

    /**
     * Set only by a successful response; null before that and when the body is empty.
     */
    protected AttendeeV2 attendee;
    private String eventId;
    private String attendeeId;

    public GetAttendeesServiceV2(Context context, String eventId, String attendeeId) {
        super(context);
        this.eventId = eventId;
        this.attendeeId = attendeeId;
    }

    Callback<AttendeeV2> callback = new Callback<AttendeeV2>() {
        @Override
        public void onResponse(Call<AttendeeV2> call, Response<AttendeeV2> response) {

            // Runs before any branch, so the header is recorded for error and 304 responses as
            // well.
            setEtag(response.headers().get("ETag"));
            Log.d("attendee", "error inside 1");
            // Retrofit gives every non-2xx response an error body, so a 304 lands here too and
            // ends as a false finish without reading X-Error.
            if (UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) || response.errorBody() != null) {
                if (response.code() != 304) {
                    parseError(response.headers().get("X-Error"));
                } else {
                    fireTaskFinished(false);
                }
                return;
            }


            // Any non-2xx response has already returned above, so this is the success path.
            if (response.isSuccessful()) {

                Log.d("json", response.message());

                attendee = response.body();
                if (attendee != null) {
                    // Set before caching so the stored record carries the event, unless addToCache
                    // finds an existing record whose event id replaces it.
                    attendee.setEventId(eventId);
                }

                // An empty body is not cached.
                if (addToCache && attendee != null) {
                    addToCache(attendee);
                }

                // Reports success even when the body was null, in which case getAttendeeResult
                // returns null.
                fireTaskFinished(true);


            }

        }

        @Override
        public void onFailure(Call<AttendeeV2> call, Throwable t) {
            if (t instanceof SocketTimeoutException) {
                Log.i("SocketTimeoutException", "SocketTimeoutException");
            }
            // Every transport failure ends as a false finish; a timeout only adds a log line.
            fireTaskFinished(false);
        }

    };

    public void execute() {

        // For event "42" the key is "42/attendees"; it is set before getEtag is read on the next
        // line.
        seteTagName(eventId+"/attendees");

        GetEventsInterface userActivitiesService = ServiceGeneratorV2.createService(GetEventsInterface.class, context, getEtag());

        Call<AttendeeV2> resCall = userActivitiesService.getAttendees(attendeeId, eventId);

        Log.d("url", resCall.request().url() + "");

        resCall.enqueue(callback);

    }

    public AttendeeV2 getAttendeeResult() {
        return attendee;
    }

    /**
     * Returns the first cached attendee whose attendee_id matches, or null, using the
     * application's shared Realm instance.
     */
    public AttendeeV2 getCachedResult() {
        BrilatecApplication application = (BrilatecApplication) context.getApplicationContext();
        Realm realmInstance = application.getRealmInstance();
        AttendeeV2 result = realmInstance.where(AttendeeV2.class).equalTo("attendee_id", attendeeId).findFirst();
        return result;
    }

    /**
     * Runs as one transaction: it merges from any cached record with the same id, labels both tag
     * lists, then copyToRealmOrUpdate upserts by primary key.
     */
    public void addToCache(AttendeeV2 newAttendee) {
        BrilatecApplication application = (BrilatecApplication) context.getApplicationContext();
        Realm realmInstance = application.getRealmInstance();
        realmInstance.beginTransaction();

        AttendeeV2 cachedAttendee = realmInstance.where(AttendeeV2.class).equalTo("id", newAttendee.getId()).findFirst();

        if (cachedAttendee != null && newAttendee.getId().equals(cachedAttendee.getId())) {
            // An existing record's searched flag and event id win over the values just received.
            newAttendee.setSearched(cachedAttendee.isSearched());
            newAttendee.setEventId(cachedAttendee.getEventId());

        }

        RealmList<AttendeeTag> agendaTags = newAttendee.getAttendee_tags();

        for (int i = 0; i < agendaTags.size(); i++) {
            agendaTags.get(i).setEventId(eventId);
            // Agenda tags get the AGENDA group and network tags the ATTENDEE group, so the two
            // lists stay distinguishable once stored together.
            agendaTags.get(i).setGroup(TagGroupName.AGENDA.getValue());
        }

        RealmList<AttendeeTag> networkTags = newAttendee.getNetworkTags();

        for (int j = 0; j < networkTags.size(); j++) {
            networkTags.get(j).setEventId(eventId);
            networkTags.get(j).setGroup(TagGroupName.ATTENDEE.getValue());
        }

        realmInstance.copyToRealmOrUpdate(newAttendee);
        realmInstance.commitTransaction();
    }

}
