/*
 * Searches one event's attendees by keyword, one page at a time, and can mirror the results into
 * the app's Realm database so they can be read back per event. execute sends the keyword, page,
 * perPage and saved ETag. The callback stamps every attendee with the event id, caches the page
 * when addToCache is set and the page is not empty, then signals completion. getAttendeesResult
 * returns the last page, and getCachedResult returns all attendees stored under this event.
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
import io.realm.RealmResults;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchEventAttendeesServiceV2 extends AbstractServiceApiV2 {

    private String eventId;
    protected ArrayList<AttendeeV2> attendees;
    /**
     * The three-argument constructor keeps these defaults, so it asks for the first page of 8
     * attendees.
     */
    int page = 1, perPage = 8;
    String tag;
    String keyword;

    /**
     * set the service to search on event attendees.
     *
     * @param context the current context.
     * @param eventId event id to search on.
     */
    public SearchEventAttendeesServiceV2(Context context, String eventId, int page, int perPage, String keyword) {
        super(context);
        this.eventId = eventId;
        this.page = page;
        this.perPage = perPage;
        this.keyword = keyword;
    }

    public SearchEventAttendeesServiceV2(Context context, String eventId, String keyword) {
        super(context);
        this.eventId = eventId;
        this.keyword = keyword;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void execute() {
        GetEventsInterface gei = ServiceGeneratorV2.createService(GetEventsInterface.class, context,getEtag());
        Call<List<AttendeeV2>> call = gei.searchAttendees(eventId, keyword, page, perPage);
        call.enqueue(callback);
    }

    public ArrayList<AttendeeV2> getAttendeesResult() {
        return attendees;
    }


    Callback<List<AttendeeV2>> callback = new Callback<List<AttendeeV2>>() {
        @Override
        public void onResponse(Call<List<AttendeeV2>> call, Response<List<AttendeeV2>> response) {
            if (!UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) && response.errorBody() == null) {
                if (response.isSuccessful()) {
                    // The body is copied into a new ArrayList. The attendee objects in it are then
                    // edited here and in addCache, so getAttendeesResult sees those edits.
                    attendees = new ArrayList<>(response.body());

                    for (AttendeeV2 attendee : attendees) {
                        attendee.setEventId(eventId);
                    }

                    // An empty page writes nothing to Realm, so attendees cached earlier for the
                    // event stay as they were.
                    if (addToCache) {
                        if (attendees.size() > 0) {
                            SearchEventAttendeesServiceV2.this.addCache(attendees);
                        }
                    }
                    fireTaskFinished(true);

                }
            } else {
                if (response.code() == 304) {
                    fireTaskFinished(false);

                } else {
                    parseError(response.headers().get("X-Error"));
                }
            }
        }

        @Override
        public void onFailure(Call<List<AttendeeV2>> call, Throwable t) {
            if (t instanceof SocketTimeoutException) {
                Log.i("SocketTimeoutException", "SocketTimeoutException");
            }
            fireTaskFinished(false);
        }
    };

    /**
     * Upserts each attendee inside a single Realm transaction, after merging in local state and
     * labelling its tags. copyToRealmOrUpdate matches records by the model's primary key.
     */
    private void addCache(List<AttendeeV2> attendees){
        Realm realm = ((BrilatecApplication) context.getApplicationContext()).getRealmInstance();
        realm.beginTransaction();
        for (int i = 0;i<attendees.size();i++){
            AttendeeV2 attendee = attendees.get(i);
            // Looks up an existing copy by id so that fields kept only locally survive the upsert.
            AttendeeV2 storedAttendee = realm.where(AttendeeV2.class).equalTo("id",attendee.getId()).findFirst();
            if(storedAttendee!=null){
                if(attendee.getId().equals(storedAttendee.getId())){
                    // The stored searched flag and event id override the fresh values. Example: an
                    // attendee cached under event A and found again while searching event B keeps
                    // eventId A, so getCachedResult for B will not list it.
                    attendee.setSearched(storedAttendee.isSearched());
                    attendee.setEventId(storedAttendee.getEventId());
                }
            }

            RealmList<AttendeeTag> agendaTags = attendee.getAttendee_tags();

            for (int j = 0;j<agendaTags.size();j++){
                AttendeeTag attendeeTag = agendaTags.get(j);
                attendeeTag.setEventId(eventId);
                // Each tag in attendee_tags gets the AGENDA group value, and each tag in
                // networkTags gets the ATTENDEE value. Both lists take this service's eventId,
                // even when the attendee kept an older one.
                attendeeTag.setGroup(TagGroupName.AGENDA.getValue());
            }

            RealmList<AttendeeTag> networkTags = attendee.getNetworkTags();
            for (int j = 0;j<networkTags.size();j++){
                AttendeeTag attendeeTag = networkTags.get(j);
                attendeeTag.setEventId(eventId);
                attendeeTag.setGroup(TagGroupName.ATTENDEE.getValue());
            }
            realm.copyToRealmOrUpdate(attendee);
        }
        realm.commitTransaction();
    }

    public ArrayList<AttendeeV2> getCachedResult(){
        Realm realm = ((BrilatecApplication) context.getApplicationContext()).getRealmInstance();
        // Matches on the stored eventId, so it returns everything earlier searches cached for this
        // event, not only the latest page. With nothing stored it returns an empty list rather
        // than null.
        RealmResults<AttendeeV2> attendees = realm.where(AttendeeV2.class).equalTo("eventId",eventId).findAll();
        ArrayList<AttendeeV2> attendeeV2s = new ArrayList<>();
        if(attendees!=null){
            if(attendees.size()>0){
                for (AttendeeV2 attendeeV2:attendees){
                    attendeeV2s.add(attendeeV2);
                }

            }
        }
        return attendeeV2s;
    }

}
