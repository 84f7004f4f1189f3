/*
 * Loads one page of an event's attendees in one of four request shapes: a plain list sent with an
 * ETag, a keyword search, a network-tag filter, or a list with images. execute() picks the
 * interface method and one of two callbacks. Each callback saves the ETag, stamps this eventId on
 * every item, optionally merges the page into Realm, and reports through fireTaskFinished. The
 * X-Total header fills total and, for unfiltered lists, the count kept in UserSession. The cached
 * readers return the first perPage stored rows sorted by full name.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.data.AttendeeTag;
import com.brilatec.android.adbookfair.data.AttendeeV2;
import com.brilatec.android.adbookfair.data.AttendeeWithImage;
import com.brilatec.android.adbookfair.data.TagGroupName;
import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventsInterface;
import com.brilatec.android.adbookfair.util.UserSession;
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

/**
 * This class retrieves attendees from an event based on event id and the page, optionally filtered by keyword or network tags, and can save them in the cache.
 */


public class GetEventAttendeesServiceV2 extends AbstractServiceApiV2 {
    /**
     * Every constructor overwrites page. perPage stays fixed at 20 and also caps how many rows the
     * cached readers return.
     */
    int page = 1;
    int perPage = 20;
    private String eventId;
    private String keyword;
    private ArrayList<AttendeeV2> attendees;
    private ArrayList<String> keywordArr;
    private ArrayList<AttendeeWithImage> attendeesWithImage;
    /**
     * Sent as the filter type together with keywordArr when network-tag filtering is on.
     */
    private static final String FILTER_BY_NETWORK_TAGS = "network_tags";
    private int total;
    /**
     * Must be set before execute(), because it chooses both the endpoint and the callback.
     */
    private boolean withImage = false;
    private boolean withNetworkTags;
    public GetEventAttendeesServiceV2(Context context, String eventId, int page) {
        super(context);
        this.eventId = eventId;
        this.page = page;
    }
    /**
     * A null or empty keyword makes this behave like the plain-list constructor.
     */
    public GetEventAttendeesServiceV2(Context context, String eventId, int page, String keyword) {
        super(context);
        this.eventId = eventId;
        this.page = page;
        this.keyword = keyword ;
    }
    /**
     * keywordArr is only sent when setFilterByNetworkTags(true) has been called. Otherwise this
     * behaves like a plain-list request.
     */
    public GetEventAttendeesServiceV2(Context context, String eventId, int page, ArrayList<String> keywordArr) {
        super(context);
        this.eventId = eventId;
        this.page = page;
        this.keywordArr = keywordArr ;
    }
    public void setWithImage(boolean withImage) {
        this.withImage = withImage;
    }

    public void setFilterByNetworkTags(boolean withNetworkTags) {
        this.withNetworkTags = withNetworkTags;
    }

    /**
     * Stays 0 until a reply has been handled that has no keyword, is not the image list and
     * carries X-Total.
     */
    public int getTotal() {
        return total;
    }

    @Override
    public void execute() {
        GetEventsInterface s;
        // Only the plain list, with or without images, gets an ETag key and a conditional request.
        // Keyword and tag requests pass an empty string instead of getEtag().
        if (UtilFunctions.stringIsEmpty(keyword) && !withNetworkTags){
            if (withImage)
                seteTagName(eventId+"/attendeesWithImage");
            else
                seteTagName(eventId + "/attendees");
            s = ServiceGeneratorV2.createService(GetEventsInterface.class, context, getEtag());
        }else{
            s = ServiceGeneratorV2.createService(GetEventsInterface.class, context, "");
        }

        // Images take precedence over everything else. For example, withImage true with the
        // keyword "ana" still calls the image endpoint and sends no keyword.
        if (withImage){
            Call<List<AttendeeWithImage>> call = s.getEventAttendees(eventId,page,perPage,withImage);
            Log.d("url",call.request().url()+"");
            call.enqueue(callbackWithImage);
        }else{
            Call<List<AttendeeV2>> call ;
            // Network tags take precedence over a keyword. With both set, only keywordArr and the
            // filter type are sent.
            if (withNetworkTags){
                call = s.getEventAttendees(eventId,page,perPage,keywordArr,FILTER_BY_NETWORK_TAGS);
            }else if (UtilFunctions.stringIsNotEmpty(keyword)){
                call = s.getEventAttendees(eventId,page,perPage,keyword);
            }else{
                call = s.getEventAttendees(eventId,page,perPage);
            }

            Log.d("url",call.request().url()+"");
            call.enqueue(callback);
        }
    }

    Callback<List<AttendeeV2>> callback = new Callback<List<AttendeeV2>>() {
        @Override
        public void onResponse(Call<List<AttendeeV2>> call, Response<List<AttendeeV2>> response) {
            setEtag(response.headers().get("ETag"));
            Log.d("attendee","error inside 1");
            // This runs before the error check, so a 304 that carries X-Total still updates total.
            // For example, "X-Total: 134" sets total to 134, and that value is saved to
            // UserSession only when no tag filter is on. Integer.valueOf throws on a header that
            // is not a number.
            if (UtilFunctions.stringIsEmpty(keyword) && !withImage && response.headers().get("X-Total") != null){
                total = Integer.valueOf(response.headers().get("X-Total"));
                if (!withNetworkTags)
                    UserSession.setAttendeesCount(context,total,eventId);
            }
            if (UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) || response.errorBody() != null){
                if (response.code() == 304){
                    fireTaskFinished(false);
                }else{
                    parseError(response.headers().get("X-Error"));
                }
                return;
            }

            if (response.isSuccessful()) {
                Log.d("json",response.message());
                // The body is copied into a new list so the eventId stamping and caching work on
                // this service's own list.
                attendees = new ArrayList<AttendeeV2>(response.body());
                for (AttendeeV2 attendee : attendees){
                    attendee.setEventId(eventId);
                }
                // An empty page skips the Realm write but still ends with true.
                if (addToCache && attendees.size()>0) {
                    addCache(attendees);
                }
                fireTaskFinished(true);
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
     * The image variant leaves total and the UserSession count untouched; otherwise it follows the
     * plain callback.
     */
    private Callback<List<AttendeeWithImage>> callbackWithImage = new Callback<List<AttendeeWithImage>>() {
        @Override
        public void onResponse(Call<List<AttendeeWithImage>> call, Response<List<AttendeeWithImage>> response) {
            setEtag(response.headers().get("ETag"));
            if (UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) || response.errorBody() != null) {
                if (response.code() == 304) {
                    fireTaskFinished(false);
                } else {
                    parseError(response.headers().get("X-Error"));
                }
                return;
            }

            if (response.isSuccessful()) {
                Log.d("json",response.message());
                attendeesWithImage = new ArrayList<>(response.body());
                for (AttendeeWithImage attendee : attendeesWithImage){
                    attendee.setEventId(eventId);
                }
                if (addToCache && attendeesWithImage.size()>0) {
                    addCacheImage(attendeesWithImage);
                }
                fireTaskFinished(true);
            }

        }


        @Override
        public void onFailure(Call<List<AttendeeWithImage>> call, Throwable t) {
            if (t instanceof SocketTimeoutException) {
                Log.i("SocketTimeoutException", "SocketTimeoutException");
            }
            fireTaskFinished(false);
        }


    };

    /**
     * Null until a plain-list reply succeeds. Image requests fill attendeesWithImage instead.
     */
    public ArrayList<AttendeeV2> getAttendeesResult(){

        return attendees;
    }


    /**
     * For each attendee that is already stored, the local searched flag and the stored eventId
     * replace the fetched ones. Both tag lists are stamped with this eventId and a group value,
     * AGENDA for attendee_tags and ATTENDEE for network tags, so the two kinds can be told apart
     * once saved. All rows are written in one transaction.
     */
    private void addCache(List<AttendeeV2> attendees) {
        Realm realm = ((BrilatecApplication)context.getApplicationContext()).getRealmInstance();
        realm.beginTransaction();

        for (int i=0 ;i<attendees.size();i++){
            AttendeeV2 attendee = attendees.get(i);
            AttendeeV2 attendeeSaved = realm.where(AttendeeV2.class).equalTo("id", attendee.getId()).findFirst();
            if (attendeeSaved != null && attendee.getId().equals(attendeeSaved.getId())){
                attendee.setSearched(attendeeSaved.isSearched());
                attendee.setEventId(attendeeSaved.getEventId());

            }
            RealmList<AttendeeTag> attendeeTags = attendee.getAttendee_tags();
            for (int j=0;j<attendeeTags.size();j++){
                attendeeTags.get(j).setEventId(eventId);
                attendeeTags.get(j).setGroup(TagGroupName.AGENDA.getValue());
            }
            RealmList<AttendeeTag> attendeeNetworkTags = attendee.getNetworkTags();
            for (int j=0;j<attendeeNetworkTags.size();j++){
                attendeeNetworkTags.get(j).setEventId(eventId);
                attendeeNetworkTags.get(j).setGroup(TagGroupName.ATTENDEE.getValue());
            }
            // Inserts the attendee or updates it by primary key, so an attendee seen on several
            // pages keeps a single row.
            realm.copyToRealmOrUpdate(attendee);

        }
        realm.commitTransaction();
    }
    /**
     * Always returns the first page of stored rows, whatever page is set. For example, 35 stored
     * rows give the first 20 by full_name, 8 give all 8, and none give an empty list.
     */
    public ArrayList<AttendeeV2> getCachedResult() {
        Realm realm = ((BrilatecApplication)context.getApplicationContext()).getRealmInstance();

        RealmResults<AttendeeV2> results  = realm.where(AttendeeV2.class).equalTo("eventId",eventId).findAllSorted("full_name");

        int offset = results.size();
        if (results.size() > perPage) {
            offset = perPage;
        }

        return new ArrayList<AttendeeV2>(results.subList(0, offset));
    }
    /**
     * Same merge as addCache for searched and eventId, but with no tag handling, because this
     * type's tags are not touched here.
     */
    private void addCacheImage(List<AttendeeWithImage> attendeesWithImage) {
        Realm realm = ((BrilatecApplication)context.getApplicationContext()).getRealmInstance();
        realm.beginTransaction();

        for (int i=0 ;i<attendeesWithImage.size();i++){
            AttendeeWithImage attendee = attendeesWithImage.get(i);
            AttendeeWithImage oldAttendee = realm.where(AttendeeWithImage.class).equalTo("id",attendee.getId()).findFirst();
            if (oldAttendee != null && attendee.getId().equals(oldAttendee.getId())){
                attendee.setSearched(oldAttendee.isSearched());
                attendee.setEventId(oldAttendee.getEventId());
            }
            realm.copyToRealmOrUpdate(attendee);

        }
        realm.commitTransaction();
    }

    /**
     * Reads the image rows the same way getCachedResult reads plain rows: sorted by full_name and
     * capped at perPage.
     */
    public ArrayList<AttendeeWithImage> getImagesCachedResult() {
        Realm realm = ((BrilatecApplication)context.getApplicationContext()).getRealmInstance();

        RealmResults<AttendeeWithImage> results  = realm.where(AttendeeWithImage.class).equalTo("eventId",eventId).findAllSorted("full_name");

        int offset = results.size();
        if (results.size() > perPage) {
            offset = perPage;
        }

        return new ArrayList<AttendeeWithImage>(results.subList(0, offset));
    }

    /**
     * Null until an image request succeeds.
     */
    public ArrayList<AttendeeWithImage> getAttendeesWithImage(){
        return attendeesWithImage;
    }
}
