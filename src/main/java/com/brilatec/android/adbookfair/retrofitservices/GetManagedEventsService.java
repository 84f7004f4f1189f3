/*
 * Fetches the events an organization manages, or the events reached through an RSVP code, and can
 * store them in the app's Realm database. execute picks the ETag name and the endpoint from
 * rsvpCode. The callback then saves the reply's ETag, runs the date formatting setters on each
 * event, optionally writes the list to Realm and reports through fireTaskFinished. getEventsResult
 * returns the fresh list, and the getCachedResult methods read stored events back from the
 * application's Realm instance.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.data.EventApiV2;
import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventsInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetManagedEventsService extends AbstractServiceApiV2{

    private int perPage = 50;
    /**
     * Never assigned in this class, so managed events are always requested from page 0, with
     * perPage items per page (50 unless setPerPage changes it).
     */
    private int page;
    private String organizationId;
    private String rsvpCode;
    private ArrayList<EventApiV2> events;
    private Context context;


    public GetManagedEventsService(Context context) {
        super(context);
        this.context = context;
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    Callback<List<EventApiV2>> callback = new Callback<List<EventApiV2>>() {
        @Override
        public void onResponse(Call<List<EventApiV2>> call, Response<List<EventApiV2>> response) {
            // setEtag runs before the error check, so the ETag is recorded for 304 and error
            // replies as well.
            setEtag(response.headers().get("ETag"));

            if (!UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) && response.errorBody()==null) {
                if (response.isSuccessful()){
                    // The reply list is copied, and each event's formatting setters run before the
                    // list is cached or handed out.
                    events = new ArrayList<>(response.body());
                    for (EventApiV2 event : events){
                        event.setFormattedStartDate();
                        event.setFormattedEndDate();
                    }

                    // An empty list skips the Realm write entirely.
                    if (addToCache && events.size() > 0)
                        addToCache();
                    fireTaskFinished(true);
                }
            } else {
                // A 304 lands here because Retrofit counts it as unsuccessful; it reports false
                // without calling parseError.
                if (response.code()== 304)
                    fireTaskFinished(false);
                else
                    parseError(response.headers().get("X-Error"));
            }
        }

        @Override
        public void onFailure(Call<List<EventApiV2>> call, Throwable t) {
            if (t instanceof SocketTimeoutException){
                Log.i("SocketTimeoutException","SocketTimeoutException");
            }
            fireTaskFinished(false);
        }
    };

    public void execute() {
        // The ETag name is chosen before getEtag is read, so each RSVP code gets its own name,
        // apart from the plain list; for example, code AB12 gives multipleEventAB12.
        if (UtilFunctions.stringIsNotEmpty(rsvpCode))
            seteTagName("multipleEvent" + rsvpCode);
        else
            seteTagName("multipleEvent");

        GetEventsInterface gei = ServiceGeneratorV2.createService(GetEventsInterface.class, context, getEtag());
        Call<List<EventApiV2>> call;
        if (UtilFunctions.stringIsNotEmpty(rsvpCode))
            call = gei.getSecretEvent(organizationId, true, rsvpCode );
        else
            call = gei.getManagedEvents(organizationId, page, perPage, true);

        call.enqueue(callback);
    }

    public void setPerPage(int perPage) {
        this.perPage = perPage;
    }

    public void setRsvpCode(String rsvpCode) {
        this.rsvpCode = rsvpCode;
    }

    public ArrayList<EventApiV2> getEventsResult() {
        return this.events;
    }
    public ArrayList<EventApiV2> getCachedResult() {
        // Returns every stored event, ordered with the newest startDate first.
        RealmResults<EventApiV2> results = ((BrilatecApplication) context.getApplicationContext()).getRealmInstance().where(EventApiV2.class).findAllSorted("startDate", Sort.DESCENDING);
        return new ArrayList<>(results);
    }

    public ArrayList<EventApiV2> getCachedResult(String id) {
        RealmResults<EventApiV2> results = ((BrilatecApplication) context.getApplicationContext()).getRealmInstance().where(EventApiV2.class).equalTo("id", id).findAll();
        return new ArrayList<>(results);
    }

    public void addToCache() {
        Realm realm = ((BrilatecApplication) context.getApplicationContext()).getRealmInstance();
        // copyToRealmOrUpdate inside one transaction inserts new events and overwrites stored
        // events with the same primary key, so repeated fetches do not duplicate rows.
        realm.beginTransaction();
        for (int i = 0; i < events.size(); i++)
            realm.copyToRealmOrUpdate(events.get(i));
        realm.commitTransaction();
    }
}
