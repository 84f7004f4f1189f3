/*
 * Fetches one page of the user's bookmarks of a single type for an event from the v2 API and
 * exposes the result through a getter for that type. The constructor fixes the type, page and
 * event. execute() uses the type to pick one endpoint and one of six callbacks, and that callback
 * stores its list in the matching field and reports through fireTaskFinished. Only session
 * bookmarks are also written to the Realm cache, merged with any stored copies, and the two
 * getCachedSessions methods read them back from there.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.data.AgendaSession;
import com.brilatec.android.adbookfair.data.AttendeeV2;
import com.brilatec.android.adbookfair.data.BookmarkType;
import com.brilatec.android.adbookfair.data.Exhibitor;
import com.brilatec.android.adbookfair.data.Partner;
import com.brilatec.android.adbookfair.data.SpeakerV2;
import com.brilatec.android.adbookfair.data.SponsorV2;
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

public class GetUserBookmarksService extends AbstractServiceApiV2{
    //region objectrs
    private ArrayList<AgendaSession> sessions;
    /**
     * Each list stays null until its own callback sees a successful response; a 304 or a failure
     * leaves it as it was, and only the field for the requested type is ever filled.
     */
    private ArrayList<Exhibitor> exhibitors;
    private ArrayList<AttendeeV2> attendees;
    private ArrayList<Partner> partners;
    private ArrayList<SponsorV2> sponsors;
    private ArrayList<SpeakerV2> speakers;

    //endregion

    //region variables
    private int perPage=50;
    /**
     * Passed unchanged to the endpoint together with the fixed page size of 50 per request.
     */
    private int page;
    /**
     * Compared against BookmarkType values in execute() to choose the endpoint and callback, and
     * also used as the prefix of the ETag name.
     */
    private String bookmarkable_type;
    private String eventId;
    /**
     * Session callback, the only one that prepares and caches its items; the other five callbacks
     * follow the same status handling but only fill their own field.
     */
    private Callback<List<AgendaSession>> sessionsCallback = new Callback<List<AgendaSession>>() {
        @Override
        public void onResponse(Call<List<AgendaSession>> call, Response<List<AgendaSession>> response) {
            // The ETag header is stored before the status is checked, so it is recorded on every
            // response, including errors and 304.
            setEtag(response.headers().get("ETag"));
            // The success path needs both no X-Error-Code header and no error body; an empty
            // X-Error-Code header counts as absent.
            if (!UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) && response.errorBody() == null) {
                if (response.isSuccessful()) {
                    // Copies the body into a fresh list, replacing any earlier result held by this
                    // instance.
                    sessions = new ArrayList<>(response.body());

                    for (AgendaSession agendaSession : sessions) {
                        // Every item from this endpoint is a bookmark, so the flag is set to true
                        // here before caching; the cached queries below filter on this bookmarked
                        // field.
                        agendaSession.setBookmarked(true);
                        // Called with no arguments before addToCache, so the cached copies carry
                        // whatever these setters store.
                        agendaSession.setStartDate();
                        agendaSession.setEndDate();
                    }
                    // The cache is written only when the inherited addToCache flag is on and the
                    // page has items; an empty page still reports true below.
                    if (addToCache && sessions.size() > 0)
                        addToCache(sessions);
                    fireTaskFinished(true);
                }
            } else if (response.code() == 304) {
                fireTaskFinished(false);
            } else {
                // Any other error, including one flagged only by X-Error-Code, hands the X-Error
                // header text to parseError instead of calling fireTaskFinished directly.
                parseError(response.headers().get("X-Error"));
            }
        }

        @Override
        public void onFailure(Call<List<AgendaSession>> call, Throwable t) {
            // Timeouts are only logged; every failure, timeout or not, reports false.
            if (t instanceof SocketTimeoutException) {
                Log.i("SocketTimeoutException", "SocketTimeoutException");
            }
            fireTaskFinished(false);
        }
    };
    /**
     * Stores exhibitors without setting a bookmark flag or writing to the cache.
     */
    private Callback<List<Exhibitor>> exhibitorCallback = new Callback<List<Exhibitor>>() {
        @Override
        public void onResponse(Call<List<Exhibitor>> call, Response<List<Exhibitor>> response) {
            setEtag(response.headers().get("ETag"));
            if (!UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) && response.errorBody() == null) {
                if (response.isSuccessful()) {
                    exhibitors = new ArrayList<>(response.body());
                    fireTaskFinished(true);
                }
            } else if (response.code() == 304) {
                fireTaskFinished(false);
            } else {
                parseError(response.headers().get("X-Error"));
            }
        }

        @Override
        public void onFailure(Call<List<Exhibitor>> call, Throwable t) {
            if (t instanceof SocketTimeoutException) {
                Log.i("SocketTimeoutException", "SocketTimeoutException");
            }
            fireTaskFinished(false);
        }
    };
    private Callback<List<SpeakerV2>> speakerCallback = new Callback<List<SpeakerV2>>() {
        @Override
        public void onResponse(Call<List<SpeakerV2>> call, Response<List<SpeakerV2>> response) {
            setEtag(response.headers().get("ETag"));
            if (!UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) && response.errorBody() == null) {
                if (response.isSuccessful()) {
                    speakers = new ArrayList<>(response.body());
                    fireTaskFinished(true);
                }
            } else if (response.code() == 304) {
                fireTaskFinished(false);
            } else {
                parseError(response.headers().get("X-Error"));
            }
        }

        @Override
        public void onFailure(Call<List<SpeakerV2>> call, Throwable t) {
            if (t instanceof SocketTimeoutException) {
                Log.i("SocketTimeoutException", "SocketTimeoutException");
            }
            fireTaskFinished(false);
        }
    };

    private Callback<List<SponsorV2>> sponsorCallback = new Callback<List<SponsorV2>>() {
        @Override
        public void onResponse(Call<List<SponsorV2>> call, Response<List<SponsorV2>> response) {
            setEtag(response.headers().get("ETag"));
            if (!UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) && response.errorBody() == null) {
                if (response.isSuccessful()) {
                    sponsors = new ArrayList<>(response.body());
                    fireTaskFinished(true);
                }
            } else if (response.code() == 304) {
                fireTaskFinished(false);
            } else {
                parseError(response.headers().get("X-Error"));
            }
        }

        @Override
        public void onFailure(Call<List<SponsorV2>> call, Throwable t) {
            if (t instanceof SocketTimeoutException) {
                Log.i("SocketTimeoutException", "SocketTimeoutException");
            }
            fireTaskFinished(false);
        }
    };


    private Callback<List<Partner>> partnersCallback = new Callback<List<Partner>>() {
        @Override
        public void onResponse(Call<List<Partner>> call, Response<List<Partner>> response) {
            setEtag(response.headers().get("ETag"));
            if (!UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) && response.errorBody() == null) {
                if (response.isSuccessful()) {
                    partners = new ArrayList<>(response.body());
                    fireTaskFinished(true);
                }
            } else if (response.code() == 304) {
                fireTaskFinished(false);
            } else {
                parseError(response.headers().get("X-Error"));
            }
        }

        @Override
        public void onFailure(Call<List<Partner>> call, Throwable t) {
            if (t instanceof SocketTimeoutException) {
                Log.i("SocketTimeoutException", "SocketTimeoutException");
            }
            fireTaskFinished(false);
        }
    };

    private Callback<List<AttendeeV2>> attendeeCallback = new Callback<List<AttendeeV2>>() {
        @Override
        public void onResponse(Call<List<AttendeeV2>> call, Response<List<AttendeeV2>> response) {
            setEtag(response.headers().get("ETag"));
            if (!UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) && response.errorBody() == null) {
                if (response.isSuccessful()) {
                    attendees = new ArrayList<>(response.body());
                    fireTaskFinished(true);
                }
            } else if (response.code() == 304) {
                fireTaskFinished(false);
            } else {
                parseError(response.headers().get("X-Error"));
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

    //endregion
    public GetUserBookmarksService(Context context, String bookmarkable_type, int page, String eventId) {
        super(context);
        this.bookmarkable_type = bookmarkable_type;
        this.page = page;
        this.eventId = eventId;
    }

    //region Http


    @Override
    public void execute() {
        // Set before getEtag() is read below; for a type value T the name becomes T/bookmarks.
        seteTagName(bookmarkable_type+"/"+"bookmarks");
        GetEventsInterface getbookmarks = ServiceGeneratorV2.createService(GetEventsInterface.class, context, getEtag());
        // The type is matched against six BookmarkType values. A type that matches none enqueues
        // nothing, so no callback ever fires, and a null type throws NullPointerException at this
        // equals call.
        if (bookmarkable_type.equals(BookmarkType.EXHIBITOR.getValue())) {
            // Each branch sends the type, page, fixed page size and event id, and enqueue is
            // asynchronous, so results arrive later through the chosen callback.
            getbookmarks.getUserExhibitorsBookmarks(bookmarkable_type, page, perPage, eventId).enqueue(exhibitorCallback);
        } else if (bookmarkable_type.equals(BookmarkType.SESSION.getValue())) {
            getbookmarks.getUserSessionsBookmarks(bookmarkable_type, page, perPage, eventId).enqueue(sessionsCallback);
        } else if (bookmarkable_type.equals(BookmarkType.SPEAKERPROFILE.getValue())) {
            getbookmarks.getUserSpeakersBookmarks(bookmarkable_type, page, perPage, eventId).enqueue(speakerCallback);
        } else if (bookmarkable_type.equals(BookmarkType.SPONSOR.getValue())) {
            getbookmarks.getUserSponsorsBookmarks(bookmarkable_type, page, perPage, eventId).enqueue(sponsorCallback);
        } else if (bookmarkable_type.equals(BookmarkType.ATTENDEE.getValue())) {
            getbookmarks.getUserAttendeesBookmarks(bookmarkable_type, page, perPage, eventId).enqueue(attendeeCallback);
        } else if (bookmarkable_type.equals(BookmarkType.PARTNER.getValue())) {
            getbookmarks.getUserPartnersBookmarks(bookmarkable_type, page, perPage, eventId).enqueue(partnersCallback);
        }
    }




    //endregion

    //region HTTP Getters

    public ArrayList<SpeakerV2> getSpeakers() {
        // Each getter returns null until a request of its own type succeeds on this instance.
        return speakers;
    }

    public ArrayList<SponsorV2> getSponsors() {
        return sponsors;
    }

    public ArrayList<Partner> getPartners() {
        return partners;
    }

    public ArrayList<AttendeeV2> getAttendees() {
        return attendees;
    }

    public ArrayList<Exhibitor> getExhibitors() {
        return exhibitors;
    }



    public ArrayList<AgendaSession> getSessions() {
        return sessions;
    }



    //endregion
    public ArrayList<AgendaSession> getCachedSessions() {
        // Reads from Realm, not the network: every session stored with bookmarked set to true,
        // sorted by startDate ascending, copied into a plain ArrayList that is empty if nothing
        // matches.
        Realm realm = ((BrilatecApplication) context.getApplicationContext()).getRealmInstance();
        RealmResults<AgendaSession> results = realm.where(AgendaSession.class).equalTo("bookmarked", true).findAllSorted("startDate");
        return new ArrayList<>(results);
    }



  
    /**
     * Same query, narrowed to sessions whose agenda_day_id equals the given id.
     */
    public ArrayList<AgendaSession> getCachedSessions(String agendaDayId) {
        Realm realm = ((BrilatecApplication) context.getApplicationContext()).getRealmInstance();
        RealmResults<AgendaSession> results = realm.where(AgendaSession.class).equalTo("agenda_day_id", agendaDayId).equalTo("bookmarked", true).findAllSorted("startDate");
        return new ArrayList<>(results);
    }

    /**
     * All sessions are written in one Realm transaction, and each is merged by id with its stored
     * copy before it is saved.
     */
    private void addToCache(ArrayList<AgendaSession> agendaSessions) {
        Realm realm = ((BrilatecApplication) context.getApplicationContext()).getRealmInstance();
        realm.beginTransaction();
        for (AgendaSession session : agendaSessions) {
            AgendaSession savedAgendaSession = realm.where(AgendaSession.class).equalTo("id", session.getId()).findFirst();
            if (savedAgendaSession != null) {
                // hasRecommended always comes from the stored copy, because the save below
                // overwrites the whole stored row with the fresh object.
                session.setHasRecommended(savedAgendaSession.isHasRecommended());

                // Example: the stored copy has speakersCount 3 and the fresh copy has 0, so 3 is
                // saved; if the stored count is 0, the fresh count is kept.
                if (savedAgendaSession.getSpeakersCount() > 0) {
                    session.setSpeakersCount(savedAgendaSession.getSpeakersCount());
                }
            }
           // copyToRealmOrUpdate inserts the session or overwrites the stored row with the same
           // primary key, so merged values must be set before this call.
           realm.copyToRealmOrUpdate(session);
        }
        realm.commitTransaction();
    }
}
