/*
 * Removes from the local Realm store the records of one type that the server lists as deleted for
 * an event. deleteObjectFromRealm sets up a GetEventsDeleted request whose from-date is the cached
 * date from an earlier result, or today's server-formatted date when none is cached. It registers
 * a callback and executes the request only when the network is available. On a successful,
 * non-empty result, deleteByType removes the matching records in a single write transaction and
 * then notifies the optional listener. With no network, or an empty result, nothing is deleted and
 * the listener is not called.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.data.AgendaDay;
import com.brilatec.android.adbookfair.data.AgendaSession;
import com.brilatec.android.adbookfair.data.AgendaTrack;
import com.brilatec.android.adbookfair.data.AttendeeV2;
import com.brilatec.android.adbookfair.data.DeletedType;
import com.brilatec.android.adbookfair.data.DeletedTypeDate;
import com.brilatec.android.adbookfair.data.Exhibitor;
import com.brilatec.android.adbookfair.data.LevelV2;
import com.brilatec.android.adbookfair.data.Partner;
import com.brilatec.android.adbookfair.data.PartnerLevel;
import com.brilatec.android.adbookfair.data.SessionSpeaker;
import com.brilatec.android.adbookfair.data.SpeakerSession;
import com.brilatec.android.adbookfair.data.SpeakerV2;
import com.brilatec.android.adbookfair.data.SponsorV2;
import com.brilatec.android.adbookfair.util.ServerDateFormatV2;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DeleteFromRealmById {

    private Context context;

    /**
     * Optional and may be null. It is called only after at least one id has been processed by
     * deleteByType.
     */
    private OnRealmUpdatedListener onRealmUpdatedListener;

    public interface OnRealmUpdatedListener{
        void onRealmUpdatedListener();
    }

    public DeleteFromRealmById(Context context) {
        this.context = context;
    }

    /**
     * type is final because the anonymous callback below reads it when the request finishes.
     */
    public void deleteObjectFromRealm(String eventId, final DeletedType type) {
        final GetEventsDeleted getEventsDeleted = new GetEventsDeleted(context, eventId, type);

        // With a cached result, the request starts from that result's from-date; without one, it
        // starts from the current date.
        DeletedTypeDate cachedDeletedDate = getEventsDeleted.getCachedResult();
        if (cachedDeletedDate != null) {
            getEventsDeleted.setFromDate(cachedDeletedDate.getFromDate());
        } else {
            getEventsDeleted.setFromDate(parseTodayDate());
        }


        // The callback must be registered before execute is called below, or the result would
        // never reach deleteByType.
        getEventsDeleted.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean successful) {
                if (successful) {
                    ArrayList<String> deletedIdsList = getEventsDeleted.getDeletedEventsResult();
                    Log.e("deletedIdsListSize", "" + deletedIdsList.size());
                    // An empty list skips both the transaction and the listener.
                    if (deletedIdsList.size() > 0) {
                        deleteByType(type, deletedIdsList);
                        if(onRealmUpdatedListener != null)
                            onRealmUpdatedListener.onRealmUpdatedListener();
                    }

                }
            }
        });

        if (UtilFunctions.isNetworkAvailable(context))
            getEventsDeleted.execute();

    }

    /**
     * Deletes the records of the given type whose "id" field matches each listed id. All deletions
     * happen inside one transaction that is committed at the end. Ids with no matching record are
     * skipped because findFirst returns null for them. A type without a case here deletes nothing
     * but still opens and commits an empty transaction.
     */
    private void deleteByType(DeletedType type, ArrayList<String> deletedIdsList) {
        // The Realm comes from the application object, so the context's application must be an
        // BrilatecApplication.
        Realm realm = ((BrilatecApplication) context.getApplicationContext()).getRealmInstance();

        // deleteFromRealm requires an open write transaction. Committing once at the end writes
        // every deletion together.
        realm.beginTransaction();

        // For example, AGENDATRACKS with ids ["a","b"] runs two AgendaTrack queries and deletes
        // whichever of the two exist.
        for (int i = 0; i < deletedIdsList.size(); i++) {

            // The switch is re-evaluated for each id even though the type is fixed for the whole
            // call.
            switch (type) {
                case EXHIBITOR:
                    Exhibitor exhibitor = realm.where(Exhibitor.class).equalTo("id", deletedIdsList.get(i)).findFirst();
                    if (exhibitor != null)
                        exhibitor.deleteFromRealm();
                    break;
                case PARTNERS:
                    Partner partner = realm.where(Partner.class).equalTo("id", deletedIdsList.get(i)).findFirst();
                    if (partner != null)
                        partner.deleteFromRealm();
                    break;
                case SPONSORS:
                    SponsorV2 sponsorV2 = realm.where(SponsorV2.class).equalTo("id", deletedIdsList.get(i)).findFirst();
                    if (sponsorV2 != null)
                        sponsorV2.deleteFromRealm();
                    break;
                case PARTNERLEVELS:
                    PartnerLevel partnerLevel = realm.where(PartnerLevel.class).equalTo("id", deletedIdsList.get(i)).findFirst();
                    if (partnerLevel != null)
                        partnerLevel.deleteFromRealm();
                    break;
                case SPONSORLEVELS:
                    LevelV2 levelV2 = realm.where(LevelV2.class).equalTo("id", deletedIdsList.get(i)).findFirst();
                    if (levelV2 != null)
                        levelV2.deleteFromRealm();
                    break;
                case SPEAKERPROFILES:
                    SpeakerV2 speakerV2 = realm.where(SpeakerV2.class).equalTo("id", deletedIdsList.get(i)).findFirst();
                    if (speakerV2 != null)
                        speakerV2.deleteFromRealm();
                    break;
                case AGENDADAYS:
                    AgendaDay agendaDay = realm.where(AgendaDay.class).equalTo("id", deletedIdsList.get(i)).findFirst();
                    if (agendaDay != null)
                        agendaDay.deleteFromRealm();
                    break;
                case AGENDATRACKS:
                    AgendaTrack agendaTrack = realm.where(AgendaTrack.class).equalTo("id", deletedIdsList.get(i)).findFirst();
                    if (agendaTrack != null)
                        agendaTrack.deleteFromRealm();
                    break;
                case AGENDASESSIONS:
                    AgendaSession agendaSession = realm.where(AgendaSession.class).equalTo("id", deletedIdsList.get(i)).findFirst();
                    if (agendaSession != null)
                        agendaSession.deleteFromRealm();
                    break;
                case SPEAKERSESSIONS:
                    SpeakerSession speakerSession = realm.where(SpeakerSession.class).equalTo("id", deletedIdsList.get(i)).findFirst();
                    if (speakerSession != null)
                        speakerSession.deleteFromRealm();
                    break;
                case SESSIONSPEAKERS:
                    SessionSpeaker sessionSpeaker = realm.where(SessionSpeaker.class).equalTo("id", deletedIdsList.get(i)).findFirst();
                    if (sessionSpeaker != null)
                        sessionSpeaker.deleteFromRealm();
                    break;
                case ATTENDEES:
                    AttendeeV2 attendeeV2 = realm.where(AttendeeV2.class).equalTo("id", deletedIdsList.get(i)).findFirst();
                    if (attendeeV2 != null)
                        attendeeV2.deleteFromRealm();
                    break;

            }

        }

        realm.commitTransaction();

    }

    /**
     * Formats the current moment, taken from Calendar in the default time zone, with
     * ServerDateFormatV2 under an English locale so the text matches the server's date format.
     */
    private String parseTodayDate() {
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        ServerDateFormatV2 serverDate = new ServerDateFormatV2(Locale.ENGLISH);

        return serverDate.format(date);
    }

    /**
     * Must be set before the request finishes to receive the notification; passing null turns
     * notifications off.
     */
    public void setOnRealmUpdatedListener(OnRealmUpdatedListener onRealmUpdatedListener) {
        this.onRealmUpdatedListener = onRealmUpdatedListener;
    }
}
