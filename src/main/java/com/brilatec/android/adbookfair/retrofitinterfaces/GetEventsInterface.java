/*
 * Declares the Retrofit service for an event app's REST backend, grouped into events, attendees,
 * exhibitors, partners, sponsors, speakers and sessions, discussions, ratings, bookmarks, feed and
 * polls, leads, deleted ids and tickets. Retrofit builds an implementation at runtime, and each
 * method returns a Call that the caller executes or enqueues. The configured converter
 * deserializes typed results, while ResponseBody results come back raw for the caller to parse and
 * close. Listings mostly page with page and per_page, and the feed, poll and comment methods page
 * with since and direction instead. The methods share no state, and no call depends on another
 * having been made first.
 */
package com.brilatec.android.adbookfair.retrofitinterfaces;

import com.brilatec.android.adbookfair.data.AgendaDay;
import com.brilatec.android.adbookfair.data.AgendaSession;
import com.brilatec.android.adbookfair.data.AgendaTrack;
import com.brilatec.android.adbookfair.data.AttendeeTag;
import com.brilatec.android.adbookfair.data.AttendeeV2;
import com.brilatec.android.adbookfair.data.AttendeeWithImage;
import com.brilatec.android.adbookfair.data.EventApiV2;
import com.brilatec.android.adbookfair.data.EventFlags;
import com.brilatec.android.adbookfair.data.Exhibitor;
import com.brilatec.android.adbookfair.data.FeedComment;
import com.brilatec.android.adbookfair.data.FeedPost;
import com.brilatec.android.adbookfair.data.Lead;
import com.brilatec.android.adbookfair.data.LevelV2;
import com.brilatec.android.adbookfair.data.Link;
import com.brilatec.android.adbookfair.data.Partner;
import com.brilatec.android.adbookfair.data.PartnerLevel;
import com.brilatec.android.adbookfair.data.Question;
import com.brilatec.android.adbookfair.data.Reactor;
import com.brilatec.android.adbookfair.data.SpeakerV2;
import com.brilatec.android.adbookfair.data.SponsorV2;
import com.brilatec.android.adbookfair.data.Tag;
import com.brilatec.android.adbookfair.data.TicketOrderApiV2;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit looks up each method by its reflective Method object, so several overloads share one
 * name and route and differ only in the query parameters they add. The compiler picks the overload
 * from the argument types at each call site.
 */
public interface GetEventsInterface {

    ///////////////////////////////////////////////////////////////////////////
    // EVENT
    ///////////////////////////////////////////////////////////////////////////
    @GET("events/{uid}") Call<EventApiV2> getEventsApiV2 (@Path("uid") String id, @Query("in_timezone") boolean inTimezoneFlag);

    @GET("organizations/{id}/events") Call<List<EventApiV2>> getSecretEvent (@Path("id") String id,
                                                                           @Query("in_timezone") boolean inTimezoneFlag,
                                                                           @Query("rsvp_code") String rsvpCode);

    @GET("events/{uid}/flags") Call<EventFlags> getEventFlags (@Path("uid") String id);

    /**
     * Both paging values are primitives, so they are always sent. For example, page 1 and per_page
     * 20 give events/X/days?page=1&per_page=20.
     */
    @GET("events/{eventId}/days")
    Call<List<AgendaDay>> getAgendaDays(@Path("eventId") String event_uId,
                                        @Query("page") int page,
                                        @Query("per_page") int per_page);

    /**
     * Status and rsvp_code travel in the form body, not the URL. The int status is always present,
     * and a null rsvpCode is left out of the body.
     */
    @FormUrlEncoded
    @POST("events/{eventId}/rsvps")
    Call<ResponseBody> setRsvp(@Path("eventId") String event_uId,
                               @Field("status") int status,
                               @Field("rsvp_code") String rsvpCode);

    /**
     * Uses the singular event/ prefix with a raw ResponseBody. The caller must parse and close the
     * body itself.
     */
    @GET("event/{eventId}/user/{userId}")
    Call<ResponseBody> GetEventCard(@Path("eventId") String event_uid, @Path("userId") String user_key);

    ///////////////////////////////////////////////////////////////////////////
    // ATTENDEES
    ///////////////////////////////////////////////////////////////////////////

    @GET("attendees/{id}") Call<AttendeeV2> getAttendees(@Path("id") String attendee_uid,
                                                       @Query("event_id") String event_uId);

    /**
     * Finds the attendee record by user id rather than attendee id. Both ids are query parameters,
     * so a null event id is silently omitted instead of failing.
     */
    @GET("attendees/find_attendee")
    Call<AttendeeV2> getAttendeesByUserId(@Query("user_id") String user_uid,
                                        @Query("event_id") String event_uId);

    /**
     * The plain paged attendee listing. The three overloads below hit the same path and add
     * filters on top of page and per_page.
     */
    @GET("events/{eventId}/attendees")
    Call<List<AttendeeV2>> getEventAttendees(@Path("eventId") String event_uid,
                                             @Query("page") int page,
                                             @Query("per_page") int per_page);

    /**
     * Retrofit expands the list into one keyword[] parameter per element, so ["a","b"] gives
     * keyword[]=a&keyword[]=b. An empty list adds no keyword parameter at all.
     */
    @GET("events/{eventId}/attendees") Call<List<AttendeeV2>> getEventAttendees (@Path("eventId") String event_uid,
                                                                                @Query("page") int page,
                                                                                @Query("per_page") int per_page,
                                                                                @Query("keyword[]") ArrayList<String> keyword,
                                                                                @Query("filter_by") String all);

    /**
     * Sends a single keyword under the plain keyword name, not the array form. Calls with four
     * arguments land here or on the next overload depending on whether the fourth is a String or a
     * boolean.
     */
    @GET("events/{eventId}/attendees") Call<List<AttendeeV2>> getEventAttendees (@Path("eventId") String event_uid,
                                                                                @Query("page") int page,
                                                                                @Query("per_page") int per_page,
                                                                                @Query("keyword") String keyword);

    /**
     * Deserializes into AttendeeWithImage instead of AttendeeV2. The boolean is always sent as
     * with_image_only=true or with_image_only=false.
     */
    @GET("events/{eventId}/attendees") Call<List<AttendeeWithImage>> getEventAttendees (@Path("eventId") String event_uid,
                                                                                       @Query("page") int page,
                                                                                       @Query("per_page") int per_page,
                                                                                       @Query("with_image_only") boolean withImageOnly);

    ///////////////////////////////////////////////////////////////////////////
    // EXHIBITORS
    ///////////////////////////////////////////////////////////////////////////
    @GET("events/{eventId}/exhibitors") Call<List<Exhibitor>> getExhibitors(@Path("eventId") String event_uId,
                                                                          @Query("page") int page,
                                                                          @Query("per_page") int per_page,
                                                                          @Query("sort") String sort);

    /**
     * Retrofit requires Call<Void> for HEAD, and the response has no body. Only the status and
     * headers come back, read through the Response object.
     */
    @HEAD("events/{eventId}/exhibitors") Call<Void> getExhibitorsHead(@Path("eventId") String event_uId,
                                                                      @Query("page") int page,
                                                                      @Query("per_page") int per_page,
                                                                      @Query("sort") String sort);

    /**
     * Because is_promoted is a primitive, passing false sends is_promoted=false explicitly rather
     * than leaving the filter out.
     */
    @GET("events/{eventId}/exhibitors") Call<List<Exhibitor>> getExhibitors(@Path("eventId") String event_uId,
                                                                          @Query("page") int page,
                                                                          @Query("per_page") int per_page,
                                                                          @Query("is_promoted") boolean is_promoted,
                                                                          @Query("sort") String sort);

    /**
     * Has the same arity as the previous overload and is told apart only by a String country
     * versus a boolean in the fourth position.
     */
    @GET("events/{eventId}/exhibitors") Call<List<Exhibitor>> getExhibitors(@Path("eventId") String event_uId,
                                                                          @Query("page") int page,
                                                                          @Query("per_page") int per_page,
                                                                          @Query("country") String country,
                                                                          @Query("sort") String sort);

    /**
     * Hits the same route as getExhibitors. It needs its own name because its parameter types
     * match the country overload of getExhibitors exactly, and only the query key differs.
     */
    @GET("events/{eventId}/exhibitors") Call<List<Exhibitor>> searchExhibitors(@Path("eventId") String event_uId,
                                                                             @Query("page") int page,
                                                                             @Query("per_page") int per_page,
                                                                             @Query("keyword") String keyword,
                                                                             @Query("sort") String sort);

    /**
     * Combines keyword with the always-sent is_promoted flag.
     */
    @GET("events/{eventId}/exhibitors") Call<List<Exhibitor>> searchExhibitors(@Path("eventId") String event_uId,
                                                                             @Query("page") int page,
                                                                             @Query("per_page") int per_page,
                                                                             @Query("keyword") String keyword,
                                                                             @Query("is_promoted") boolean is_promoted,
                                                                             @Query("sort") String sort);

    /**
     * Differs from the previous overload only by a String country instead of the boolean in the
     * fifth position.
     */
    @GET("events/{eventId}/exhibitors") Call<List<Exhibitor>> searchExhibitors(@Path("eventId") String event_uId,
                                                                             @Query("page") int page,
                                                                             @Query("per_page") int per_page,
                                                                             @Query("keyword") String keyword,
                                                                             @Query("country") String country,
                                                                             @Query("sort") String sort);

    /**
     * The event id goes in the query here, not the path. The result is a bare list of country
     * strings.
     */
    @GET("exhibitors/countries") Call<List<String>> getExhibitorsCountries(@Query("event_id") String eventId);

    /**
     * Fetches one exhibitor by its own id, with no event scoping in the request.
     */
    @GET("exhibitors/{exhibitorId}") Call<Exhibitor> getExhibitor(@Path("exhibitorId") String exhibitor_uId);

    /**
     * Resources come back as Link objects, filtered by type and paged.
     */
    @GET("exhibitors/{id}/resources") Call<List<Link>> getExhibitorResources(@Path("id") String id,
                                                                           @Query("type") String type,
                                                                           @Query("page") int page,
                                                                           @Query("per_page") int per_page);

    /**
     * Tags go as one plain string parameter, not a repeated array as speaker_tags[] does below.
     * Joining several tags into that string is up to the caller.
     */
    @GET("events/{eventId}/exhibitors") Call<List<Exhibitor>> getExhibitorsByTag(@Path("eventId") String eventUid,
                                                                  @Query("page") int page,
                                                                  @Query("per_page") int per_page,
                                                                  @Query("tags") String tags,
                                                                  @Query("sort") String sort);

    /**
     * Has the same parameter types as the country variant of searchExhibitors, which is why it
     * carries a separate name.
     */
    @GET("events/{eventId}/exhibitors") Call<List<Exhibitor>> searchExhibitorsByTag(@Path("eventId") String eventUid,
                                                                  @Query("page") int page,
                                                                  @Query("per_page") int per_page,
                                                                  @Query("keyword") String keyword,
                                                                  @Query("tags") String tags,
                                                                  @Query("sort") String sort);

    /**
     * Tags are scoped by event and group through query parameters only, and are paged.
     */
    @GET("tags") Call<List<Tag>> getTags(@Query("event_id") String eventId,
                                         @Query("group") String group,
                                         @Query("page") int page,
                                         @Query("per_page") int per_page);

    ///////////////////////////////////////////////////////////////////////////
    // PARTNERS
    ///////////////////////////////////////////////////////////////////////////
    @GET("events/{eventId}/partners") Call<List<Partner>> getPartners(@Path("eventId") String event_uId,
                                                                    @Query("page") int page,
                                                                    @Query("per_page") int per_page);

    /**
     * The HEAD twin of getPartners, returning only the status and headers for the same query.
     */
    @HEAD("events/{eventId}/partners") Call<Void> getPartnersHead(@Path("eventId") String event_uId,
                                                                  @Query("page") int page,
                                                                  @Query("per_page") int per_page);

    /**
     * Lists the levels partners are grouped under, paged like the partners themselves.
     */
    @GET("events/{eventId}/partner_levels") Call<List<PartnerLevel>> getPartnersLevels(@Path("eventId") String event_uId,
                                                                                     @Query("page") int page,
                                                                                     @Query("per_page") int per_page);

    ///////////////////////////////////////////////////////////////////////////
    // SPONSORS
    ///////////////////////////////////////////////////////////////////////////
    @GET("events/{eventId}/sponsors")
    Call<List<SponsorV2>> getSponsors(@Path("eventId") String event_uId,
                                    @Query("page") int page,
                                    @Query("per_page") int per_page);

    /**
     * The HEAD twin of the first getSponsors overload.
     */
    @HEAD("events/{eventId}/sponsors") Call<Void> getSponsorsHead(@Path("eventId") String event_uId,
                                                                    @Query("page") int page,
                                                                    @Query("per_page") int per_page);

    /**
     * Sponsor levels deserialize into LevelV2, a different type from the partner levels above.
     */
    @GET("events/{eventId}/sponsor_levels") Call<List<LevelV2>> getSponsorsLevels(@Path("eventId") String event_uId,
                                                                                @Query("page") int page,
                                                                                @Query("per_page") int per_page);

    /**
     * Adds the is_promoted filter, which is always sent because it is a primitive.
     */
    @GET("events/{eventId}/sponsors")
    Call<List<SponsorV2>> getSponsors(@Path("eventId") String event_uId,
                                    @Query("page") int page,
                                    @Query("per_page") int per_page,
                                    @Query("is_promoted") boolean is_promoted);

    /**
     * Sends no paging parameters, so the request carries only the sponsor id in the path.
     */
    @GET("sponsors/{id}/links")
    Call<List<Link>> getSponsorLinks(@Path("id") String link_uid);

    ///////////////////////////////////////////////////////////////////////////
    // SPEAKERS & SESSIONS
    ///////////////////////////////////////////////////////////////////////////
    @GET("events/{eventId}/speakers")
    Call<List<SpeakerV2>> getSpeakers(@Path("eventId") String event_uId,
                                    @Query("page") int page,
                                    @Query("per_page") int per_page,
                                    @Query("sort") String sort,
                                    @Query("status") String status);

    /**
     * Has the same arity as the tag overload below and differs only by String versus ArrayList in
     * the fourth position. A literal null there is therefore ambiguous and will not compile.
     */
    @GET("events/{eventId}/speakers")
    Call<List<SpeakerV2>> getSpeakers(@Path("eventId") String event_uId,
                                    @Query("page") int page,
                                    @Query("per_page") int per_page,
                                    @Query("keyword") String keyword,
                                    @Query("sort") String sort,
                                    @Query("status") String status);

    /**
     * Sends one speaker_tags[] parameter per list element, and an empty list sends none.
     */
    @GET("events/{eventId}/speakers")
    Call<List<SpeakerV2>> getSpeakers(@Path("eventId") String event_uId,
                                    @Query("page") int page,
                                    @Query("per_page") int per_page,
                                    @Query("speaker_tags[]") ArrayList<String> tags,
                                    @Query("sort") String sort,
                                    @Query("status") String status);

    /**
     * Combines the repeated tag filter with a keyword. A null keyword is dropped, leaving only the
     * tag filter.
     */
    @GET("events/{eventId}/speakers")
    Call<List<SpeakerV2>> getSpeakers(@Path("eventId") String event_uId,
                                    @Query("page") int page,
                                    @Query("per_page") int per_page,
                                    @Query("speaker_tags[]") ArrayList<String> tags,
                                    @Query("keyword") String speakerKeyword,
                                    @Query("sort") String sort,
                                    @Query("status") String status);


    /**
     * Searches a dedicated sessions/search path. Note that keyword and status come before page
     * here, unlike most listings.
     */
    @GET("events/{uid}/sessions/search")
    Call<List<AgendaSession>> searchBySessionName(@Path("uid") String event_uId,
                                                @Query("keyword") String keyword,
                                                @Query("status") String status,
                                                @Query("page") int page,
                                                @Query("per_page") int per_page);

    /**
     * Builds the same request as the keyword overload of getEventAttendees. Only the parameter
     * order differs: keyword comes before page.
     */
    @GET("events/{eventId}/attendees")
    Call<List<AttendeeV2>> searchAttendees(@Path("eventId") String event_uId,
                                         @Query("keyword") String keyword,
                                         @Query("page") int page,
                                         @Query("per_page") int per_page);

    /**
     * Filters sessions by the day_uid query key. A null day drops the filter.
     */
    @GET("events/{eventId}/sessions")
    Call<List<AgendaSession>> getAgendaSessions(@Path("eventId") String event_uId,
                                              @Query("day_uid") String day_id,
                                              @Query("page") int page,
                                              @Query("per_page") int per_page);

    /**
     * Uses the sessions_speakers path and the day_id key rather than day_uid, so the two session
     * calls are not interchangeable.
     */
    @GET("events/{eventId}/sessions_speakers")
    Call<List<AgendaSession>> getAgendaSessionsV2(@Path("eventId") String event_uId,
                                              @Query("day_id") String day_id,
                                              @Query("page") int page,
                                              @Query("per_page") int per_page);

    /**
     * Lists tracks for the event, paged.
     */
    @GET("events/{eventId}/tracks")
    Call<List<AgendaTrack>> getAgendaTracks(@Path("eventId") String event_uId,
                                            @Query("page") int page,
                                            @Query("per_page") int per_page);

    /**
     * Fetches one track by id, with no event in the request.
     */
    @GET("tracks/{trackid}")
    Call<AgendaTrack> getAgendaTrack(@Path("trackid") String trackid);

    /**
     * Fetches one session by its own id.
     */
    @GET("sessions/{sessionId}") Call<AgendaSession> getAgendaSession(@Path("sessionId") String session_uId);

    /**
     * The speaker goes in the path while the event goes in the event_uid query key.
     */
    @GET("speakers/{speakerId}/sessions")
    Call<List<AgendaSession>> getSpeakerSessions(@Path("speakerId") String speakerId,
                                               @Query("event_uid") String event_uid,
                                               @Query("page") int page,
                                               @Query("per_page") int per_page);

    ///////////////////////////////////////////////////////////////////////////
    // DISCUSSIONS
    ///////////////////////////////////////////////////////////////////////////
    @GET("discussions")
    Call<ArrayList<Question>> getDiscussions(@Query("discussionable_id") String discussionable_id,
                                              @Query("discussionable_type") String type,
                                              @Query("sort_by") String sort_by,
                                              @Query("user_id") String user_key,
                                              @Query("direction") String direction,
                                              @Query("since") String since,
                                              @Query("page") String page,
                                              @Query("per_page") int pageSize);

    /**
     * All three values go in the form body, and a null description is omitted rather than sent
     * empty. The server's reply comes back raw.
     */
    @FormUrlEncoded
    @POST("discussions")
    Call<ResponseBody> addDiscussion(@Field("discussionable_type") String type,
                                    @Field("discussionable_id") String discussionable_id,
                                    @Field("description") String description);

    /**
     * PUT with a single int value field. The response deserializes into the updated Question.
     */
    @FormUrlEncoded
    @PUT("discussions/{id}/vote")
    Call<Question> editDiscussionVote(@Path("id") String discussionId,
                                          @Field("value") int value);

    /**
     * Deletes by discussion id in the path and returns the raw reply.
     */
    @DELETE("discussions/{id}")
    Call<ResponseBody> deleteDiscussion(@Path("id") String discuussiondId);

    ///////////////////////////////////////////////////////////////////////////
    // RATE SESSIONS
    ///////////////////////////////////////////////////////////////////////////
    @FormUrlEncoded
    @POST("ratings")
    Call<ResponseBody> createSessionRating(@Field("ratable_type") String rateable_type,
                                        @Field("ratable_uid") String ratable_uid,
                                        @Field("value") int value);

    /**
     * Addresses the rating by the rated object's type and uid in the form body instead of a rating
     * id, unlike deleteSessionRating.
     */
    @FormUrlEncoded
    @PUT("ratings/rate")
    Call<ResponseBody> editSessionRating(@Field("rateable_type") String rateable_type,
                                             @Field("rateable_uid") String ratable_uid,
                                             @Field("value") int value);

    /**
     * The value comes back as a raw body that the caller must parse.
     */
    @GET("ratings/rate_value")
    Call<ResponseBody> getSessionRating(@Query("ratable_type") String rateable_type,
                                         @Query("ratable_uid") String ratable_uid);

    /**
     * Needs the rating's own id in the path, which the caller must already hold.
     */
    @DELETE("ratings/{id}")
    Call<ResponseBody> deleteSessionRating(@Path("id") String rateId);

    ///////////////////////////////////////////////////////////////////////////
    // BOOKMARKS
    ///////////////////////////////////////////////////////////////////////////

    @GET("bookmarks")
    Call<List<AttendeeV2>> getUserAttendeesBookmarks (@Query("bookmarkable_type") String bookmarkableType,
                                                    @Query("page") int page,
                                                    @Query("per_page") int per_page,
                                                    @Query("event_id") String eventId);

    /**
     * Shares the bookmarks route with the other bookmark lists and differs only in the declared
     * return type. The bookmarkableType string must match Exhibitor, because the converter maps
     * the JSON to whatever type is declared.
     */
    @GET("bookmarks")
    Call<List<Exhibitor>> getUserExhibitorsBookmarks (@Query("bookmarkable_type") String bookmarkableType,
                                                     @Query("page") int page,
                                                     @Query("per_page") int per_page,
                                                     @Query("event_id") String eventId);

    /**
     * The same route, with the results read as Partner.
     */
    @GET("bookmarks")
    Call<List<Partner>> getUserPartnersBookmarks (@Query("bookmarkable_type") String bookmarkableType,
                                                     @Query("page") int page,
                                                     @Query("per_page") int per_page,
                                                     @Query("event_id") String eventId);

    /**
     * The same route, with the results read as SpeakerV2.
     */
    @GET("bookmarks")
    Call<List<SpeakerV2>> getUserSpeakersBookmarks (@Query("bookmarkable_type") String bookmarkableType,
                                                 @Query("page") int page,
                                                 @Query("per_page") int per_page,
                                                 @Query("event_id") String eventId);

    /**
     * The same route, with the results read as SponsorV2.
     */
    @GET("bookmarks")
    Call<List<SponsorV2>> getUserSponsorsBookmarks (@Query("bookmarkable_type") String bookmarkableType,
                                                    @Query("page") int page,
                                                    @Query("per_page") int per_page,
                                                    @Query("event_id") String eventId);

    /**
     * The same route, with the results read as AgendaSession.
     */
    @GET("bookmarks")
    Call<List<AgendaSession>> getUserSessionsBookmarks (@Query("bookmarkable_type") String bookmarkableType,
                                                    @Query("page") int page,
                                                    @Query("per_page") int per_page,
                                                    @Query("event_id") String eventId);

    /**
     * The type and uid go in the form body, and the raw reply is returned.
     */
    @FormUrlEncoded
    @POST("bookmarks/bookmark")
    Call<ResponseBody> bookmark(@Field("bookmarkable_type") String bookmarkable_type,
                                  @Field("bookmarkable_uid") String bookmarkable_uid);

    /**
     * The path leaves the versioned base: it resolves to the server's api/bookmarks/unbookmark.
     */
    @FormUrlEncoded
    @HTTP(path = "../bookmarks/unbookmark", method = "DELETE", hasBody = true)
    Call<ResponseBody> deleteBookmark(@Field("bookmarkable_type") String bookmarkable_type,
                                          @Field("bookmarkable_uid") String bookmarkable_uid);

    /**
     * The uid goes in the path and the type in the query. The caller reads the outcome from the
     * raw response.
     */
    @GET("bookmarks/{bookmarkable_uid}")
    Call<ResponseBody> checkUserBookmark(@Path("bookmarkable_uid") String bookmarkable_uid,
                                           @Query("bookmarkable_type") String bookmarkable_type);

    ///////////////////////////////////////////////////////////////////////////
    // FEED + TIMELINE + POLLS
    ///////////////////////////////////////////////////////////////////////////

    @GET("event/{eventId}/feed")
    Call<ResponseBody> getFeed (@Path("eventId") String event_uId,
                              @Query("per_page") int per_page);

    /**
     * Adds page and the since/direction cursor to the per_page-only overload above. Null since or
     * direction values are dropped from the URL.
     */
    @GET("event/{eventId}/feed")
    Call<ResponseBody> getFeed (@Path("eventId") String event_uId,
                          @Query("per_page") int per_page,
                          @Query("page") int page,
                          @Query("since") String since,
                          @Query("direction") String direction);

    /**
     * Pages polls only by the since/direction cursor, with no page parameter.
     */
    @GET("event/{eventId}/new_polls")
    Call<ResponseBody> getEventPolls (@Path("eventId") String event_uId,
                                    @Query("since") String since,
                                    @Query("direction") String direction,
                                    @Query("per_page") int per_page);

    /**
     * Takes the same parameter set as the paged getFeed but targets the timeline path.
     */
    @GET("event/{eventId}/timeline") Call<ResponseBody> getTimeline (@Path("eventId") String event_uId,
                                                                     @Query("per_page") int per_page,
                                                                     @Query("page") int page,
                                                                     @Query("since") String since,
                                                                     @Query("direction") String direction);

    /**
     * Takes no paging parameters at all.
     */
    @GET("event/{eventId}/timeline/announcements") Call<ResponseBody> getEventAnnouncements (@Path("eventId") String event_uid);

    /**
     * Returns the event levels as a raw body.
     */
    @GET("event/{eventId}/levels") Call<ResponseBody> getLevels (@Path("eventId") String event_uid);

    /**
     * poll_options[] is repeated once per element, and null fields are left out, so a text post
     * can pass null image and poll values. The int social field is always sent.
     */
    @FormUrlEncoded
    @POST("posts")
    Call<FeedPost> createPost (@Field("postable_type") String postable_type,
                                          @Field("postable_id") String postable_id,
                                          @Field("type") String type,
                                          @Field("body") String body,
                                          @Field("image") String image,
                                          @Field("poll_options[]") ArrayList<String> poll_options,
                                          @Field("poll_description") String poll_description,
                                          @Field("social") int postmeta);

    /**
     * The whole poll is carried in the single data form field, as whatever string the caller
     * builds.
     */
    @FormUrlEncoded
    @POST("event/{eventId}/polls/create")
    Call<ResponseBody> createPoll (@Path("eventId") String event_uid, @Field("data") String data);

    /**
     * Both ids are path segments, and the raw body is returned.
     */
    @GET("event/{eventId}/polls/{questionId}")
    Call<ResponseBody> GetEventPollQuestion(@Path("eventId") String event_uid, @Path("questionId") String pollId);

    /**
     * All three ids are path segments, and no form fields are declared.
     */
    @POST("event/{eventId}/polls/{questionId}/options/{answerId}/select")
    Call<ResponseBody> choosePollAnswer(@Path("eventId") String event_uid, @Path("questionId") String pollId,
                                        @Path("answerId") String answerId);

    /**
     * Adds oldOptionId as a query parameter, not a path segment. A null value drops it and makes
     * the request identical to the overload above.
     */
    @POST("event/{eventId}/polls/{questionId}/options/{answerId}/select")
    Call<ResponseBody> choosePollAnswer(@Path("eventId") String event_uid, @Path("questionId") String pollId,
                                        @Path("answerId") String answerId, @Query("oldOptionId") String oldOptionId);

    /**
     * Both ids are path segments, and the path ends in a literal delete segment.
     */
    @DELETE("event/{eventId}/polls/{pollId}/delete")
    Call<ResponseBody> deletePoll(@Path("eventId") String event_uid, @Path("pollId") String pollId);

    /**
     * daysCount is a primitive and is always sent.
     */
    @GET("event/calendar")
    Call<ResponseBody> getCalendar (@Query("daysCount") int days);

    /**
     * Takes no parameters and returns the raw body.
     */
    @GET("event/featured")
    Call<ResponseBody> getfeaturedEvents();

    /**
     * The user goes in the path, and the list is paged.
     */
    @GET("user/{userId}/rsvped_events")
    Call<ResponseBody> getUserEvents(@Path("userId") String user_key,
                                     @Query("page") int page,
                                     @Query("per_page") int per_page);

    /**
     * The location is sent as one string whose format is up to the caller.
     */
    @GET("event/nearby")
    Call<ResponseBody> nearByEvents(
            @Query("location")String location
    );

    /**
     * The search text goes in the q parameter.
     */
    @GET("event/search")
    Call<ResponseBody> searchEvents(
            @Query("q")String word
    );

    /**
     * Takes no parameters and deserializes the reply as EventApiV2.
     */
    @GET("application/events")
    Call<EventApiV2> getEventId();

    /**
     * Takes no parameters and returns the raw body.
     */
    @GET("event/trending")
    Call<ResponseBody> gettrendingEvents();

    /**
     * Scoped to a user through the path.
     */
    @GET("user/{userId}/happening_now")
    Call<ResponseBody> happeningnowEvents(
            @Path("userId") String userId
    );

    /**
     * Scoped to a user through the path, with the raw reply returned.
     */
    @GET("user/{userId}/events/recommended")
    Call<ResponseBody> gettrecommendedEvents(
            @Path("userId") String userId
    );

    /**
     * Both ids go in the path, and the payload goes in the single data form field.
     */
    @FormUrlEncoded
    @POST("user/{userId}/share_event/{eventId}")
    Call<ResponseBody> shareEvent(
            @Path("userId") String userId,
            @Path("eventId") String eventId,
            @Field("data") String data
    );

    /**
     * Differs from getEventsApiV2 through the singular event/ path and the raw ResponseBody
     * result.
     */
    @GET("event/{eventId}")
    Call<ResponseBody> getEventDetails(@Path("eventId") String eventId);

    /**
     * The category id goes in the path.
     */
    @GET("event/category/{categoryId}")
    Call<ResponseBody> getCategoryEvents(@Path("categoryId") String categoryId);

    /**
     * The email travels in the form body, not the URL.
     */
    @FormUrlEncoded
    @POST("users/password_reset")
    Call<ResponseBody> forgetPassword(@Field("email") String email);

    /**
     * Deserializes one post into FeedPost.
     */
    @GET("posts/{post_uid}")
    Call<FeedPost> getPost(@Path("post_uid") String post_uId);

    /**
     * Sends only per_page and no cursor.
     */
    @GET("posts/{post_uid}/comments")
    Call<ArrayList<FeedComment>> getPostComments(@Path("post_uid") String post_uId,
                                                 @Query("per_page") int pagesize);

    /**
     * Adds the since/direction cursor, and nulls drop either one from the URL.
     */
    @GET("posts/{post_uid}/comments")
    Call<ArrayList<FeedComment>> getPostComments(@Path("post_uid") String post_uId,
                                                 @Query("since") String since,
                                                 @Query("direction") String direction,
                                                 @Query("per_page") int pagesize);

    /**
     * Reads a post through the event status route as a raw body, unlike the typed getPost.
     */
    @GET("event/{eventId}/status/{id}")
    Call<ResponseBody> getPostDetails (@Path ("eventId") String event_uid,
                                          @Path ("id") String post_uid);

    /**
     * post_type[] is repeated per element, and image_only is always sent. A null user_id or cursor
     * value is omitted.
     */
    @GET("posts")
    Call<ArrayList<FeedPost>> getPosts (@Query("postable_type") String postable_type,
                                        @Query("postable_id") String postable_id,
                                        @Query("post_type[]") ArrayList<String> post_type,
                                        @Query("since") String since,
                                        @Query("direction") String direction,
                                        @Query("image_only") boolean image_only,
                                        @Query("per_page") int pagesize,
                                        @Query("user_id") String user_id);

    /**
     * Pages the reactors of a post, filtered by the unicode reaction value.
     */
    @GET("posts/{post_uid}/reactors") Call<List<Reactor>> getReactors (@Path("post_uid") String post_uid,
                                                                   @Query("page") int page,
                                                                   @Query("per_page") int per_page,
                                                                   @Query("unicode") String unicode);

    /**
     * Deletes by post id and returns the raw reply.
     */
    @DELETE("posts/{post_uid}")
    Call<ResponseBody> deletePost(@Path("post_uid") String postId);

    /**
     * The choice goes in the form body, and the updated post is returned.
     */
    @FormUrlEncoded
    @POST("posts/{post_uid}/vote")
    Call<FeedPost> voteOnPost(@Path("post_uid") String post_uId,
                                       @Field("choice") String choice);

    /**
     * The reaction goes in the form body, and the response deserializes into FeedPost.
     */
    @FormUrlEncoded
    @POST("posts/{post_uid}/react")
    Call<FeedPost> reactOnPost(@Path("post_uid") String post_uId,
                                      @Field("reaction") String reaction);

    /**
     * The response deserializes into the created FeedComment.
     */
    @FormUrlEncoded
    @POST("comments")
    Call<FeedComment> createComment(@Field("commentable_type") String commentable_type,
                                    @Field("commentable_id") String commentable_id,
                                    @Field("body") String body);

    /**
     * Deletes by comment id in the path.
     */
    @DELETE("comments/{comment_uid}")
    Call<ResponseBody> deleteComment(
            @Path("comment_uid") String commentId
    );

    ///////////////////////////////////////////////////////////////////////////
    // LEADS
    ///////////////////////////////////////////////////////////////////////////
    @GET("sessions/recommended") Call<List<AgendaSession>> getRecommendedSessions (@Query("attendee_id") String attendee_id);

    /**
     * Fetches the attendee's leads with no paging parameters.
     */
    @GET("attendees/{id}/leads") Call<List<Lead>> getScannedContacts (@Path("id") String attendee_uid);

    /**
     * PUT with user_key and notes in the form body. A null notes value is omitted, and the reply
     * deserializes into Lead.
     */
    @FormUrlEncoded
    @PUT("attendees/{id}/leads") Call<Lead> addLead (@Path("id") String attendee_uid,
                                                     @Field("user_key") String user_key,
                                                     @Field("notes") String notes);

    /**
     * PUT with user_key in the form body, and the attendee comes back typed.
     */
    @FormUrlEncoded
    @PUT("attendees/{id}/sync")
    Call<AttendeeV2> syncAttendee(@Path("id") String attendee_uid,
                                        @Field("user_key") String user_key);

    /**
     * The target email goes in the form body, and the raw reply is returned.
     */
    @FormUrlEncoded
    @POST("attendees/{id}/leads/export") Call<ResponseBody> exportLead (@Path("id") String attendee_uid,
                                                              @Field("email") String email);

    ///////////////////////////////////////////////////////////////////////////
    // Deleted
    ///////////////////////////////////////////////////////////////////////////

    @GET("deleted/{deletedType}")
    Call<List<String>> getDeletedObjectIds(@Path("deletedType") String type,
                                           @Query("from_date") String date,
                                           @Query("event_id") String id);

    /**
     * Shares the deleted/{deletedType} route but scopes by session_id instead of event_id.
     * from_date is sent in whatever string format the caller supplies.
     */
    @GET("deleted/{deletedType}")
    Call<List<String>> getDeletedSessionSpeakersIds(@Path("deletedType") String type,
                                                    @Query("from_date") String date,
                                                    @Query("session_id") String id);

    /**
     * Scopes the same deleted route by speaker_id.
     */
    @GET("deleted/{deletedType}")
    Call<List<String>> getDeletedSpeakerSessionsIds(@Path("deletedType") String type,
                                                    @Query("from_date") String date,
                                                    @Query("speaker_id") String id);


    //////////////////////////////////////////////////////////////////////////////
    ///////////////////////          Tickets Api's
    //////////////////////////////////////////////////////////////////////////////

    @GET("event/{eventId}/ticket-types")
    Call<ResponseBody> GetEventTickets(@Path("eventId") String event_uid);

    /**
     * A null promocode is dropped, which makes this request identical to the overload above.
     */
    @GET("event/{eventId}/ticket-types")
    Call<ResponseBody> GetEventTickets(@Path("eventId") String event_uid, @Query("promocode") String promocode);

    /**
     * The order payload goes in the single data form field.
     */
    @FormUrlEncoded
    @POST("event/{eventId}/ticket-orders")
    Call<ResponseBody> GetEventTicketsOrderId(@Path("eventId") String event_uid, @Field("data") String data);

    /**
     * Both the event and the user go in the path.
     */
    @GET("event/{eventId}/users/{userId}/ticket-orders")
    Call<ResponseBody> GetEventTicketsStatus(@Path("eventId") String event_uid, @Path("userId") String user_key);

    /**
     * Adds a limit that is always sent because it is a primitive.
     */
    @GET("event/{eventId}/users/{userId}/ticket-orders")
    Call<ResponseBody> GetEventTicketsStatus(@Path("eventId") String event_uid, @Path("userId") String user_key, @Query("limit") int limit);

    /**
     * The path string carries a fixed version=summary query. Retrofit keeps it after substituting
     * both path values.
     */
    @GET("event/{eventId}/ticket-orders/{ticketOrderId}?version=summary")
    Call<ResponseBody> GetEventOrderSummary(@Path("eventId") String event_uid, @Path("ticketOrderId") String order_id);

    /**
     * Sends only per_page, without a page parameter.
     */
    @GET("users/{userId}/orders-summary")
    Call<ResponseBody> GetUserOrders(@Path("userId") String user_key, @Query("per_page") int pageSize);

    /**
     * Adds the page number to the previous overload.
     */
    @GET("users/{userId}/orders-summary")
    Call<ResponseBody> GetUserOrders(@Path("userId") String user_key, @Query("page") int page, @Query("per_page") int pageSize);

    /**
     * Both the event and the order are path segments.
     */
    @GET("event/{event_uid}/ticket-orders/{ticket_order_uid}/questions") Call<ResponseBody> getOrderQuestions (@Path("event_uid") String event_uid,
                                                                                                               @Path("ticket_order_uid") String ticket_order_uid);

    /**
     * The bracketed names such as buyer[name] are used as form keys, percent-encoded by Retrofit.
     * The answers go as one string in orderAnswers.
     */
    @FormUrlEncoded
    @POST("event/{event_uid}/ticket-orders/{ticket_order_uid}/answers") Call<ResponseBody> postOrderAnswers (@Path("event_uid") String event_uid,
                                                                                                             @Path("ticket_order_uid") String ticket_order_uid,
                                                                                                             @Field("buyer[name]") String buyer_name,
                                                                                                             @Field("buyer[email]") String buyer_email,
                                                                                                             @Field("orderAnswers") String orderAnswers);

    /**
     * Filters by organization through the query, and the list is paged.
     */
    @GET("orders")
    Call<List<TicketOrderApiV2>> getOrganizationData (@Query("organization_id") String organization_uid,
                                                @Query("page") int page,
                                                @Query("per_page") int per_page);
    /**
     * Mixes both parameter styles: tags[] is repeated in the form body, while groups goes in the
     * URL query.
     */
    @FormUrlEncoded
    @POST("attendees/{id}/tags")
    Call<ArrayList<AttendeeTag>> updateTags (@Path("id") String attendee_uid,
                                        @Field("tags[]") ArrayList<String> tag_uids,
                                        @Query("groups") String groups);

    /**
     * Shares the organizations/{id}/events route with getSecretEvent but pages the results.
     */
    @GET("organizations/{id}/events")
    Call<List<EventApiV2>> getManagedEvents(@Path("id") String organization_uid,
                                                   @Query("page") int page,
                                                   @Query("per_page") int per_page,
                                                   @Query("in_timezone") boolean inTimezoneFlag);

    /**
     * The caller supplies the middle path segment as label. The int sponsorId is converted to a
     * string in the path.
     */
    @FormUrlEncoded
    @POST("event/{eventId}/{label}/{sponsorId}/request")
    Call<ResponseBody> requestMaterial(
            @Path("eventId") String eventId,
            @Path("label") String label,
            @Path("sponsorId") int sponsorId,
            @Field("data") String data
    );

    /**
     * The email is sent as a URL query parameter, not in a body.
     */
    @GET("users/find_email")
    Call<ResponseBody> FindEmail(@Query("email") String email);

    /**
     * Deserializes a single Link rather than a list.
     */
    @GET("sponsors/{id}/material")
    Call<Link> getsponsorMaterial (@Path("id") String sponsor_uid);

}
