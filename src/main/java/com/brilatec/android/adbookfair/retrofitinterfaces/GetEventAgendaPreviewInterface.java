/*
 * Declares Retrofit endpoints for an event's agenda: loading the agenda and single sessions,
 * bookmarking, liking and commenting on sessions, and fetching session speakers, tracks, speakers,
 * sponsors and partners. Most calls return a raw ResponseBody that the caller parses and must
 * close. The speaker, sponsor and partner lookups rely on a converter to build typed objects.
 * Overloads share a path and differ only in the extra query parameters they send.
 */
package com.brilatec.android.adbookfair.retrofitinterfaces;

import com.brilatec.android.adbookfair.data.Partner;
import com.brilatec.android.adbookfair.data.SpeakerV2;
import com.brilatec.android.adbookfair.data.SponsorV2;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface GetEventAgendaPreviewInterface {

    @GET("event/{eventId}/agenda/v2")
    Call<ResponseBody> getAgenda(@Path("eventId") String eventId);

    /**
     * Same path as the one-argument overload. The boolean is sent as previewMode=true or
     * previewMode=false, so this variant always states the mode.
     */
    @GET("event/{eventId}/agenda/v2")
    Call<ResponseBody> getAgenda(@Path("eventId") String eventId, @Query("previewMode") boolean agendaPreviewMode);

    /**
     * Bookmarking and unbookmarking are separate POST paths rather than one toggle. Each carries
     * its payload in a single form field named data.
     */
    @POST("event/{eventId}/agenda/v2/sessions/{sessionId}/unbookmark")
    @FormUrlEncoded
    Call<ResponseBody> UnbookmarkSession(@Path("eventId") String eventId,
                                        @Path("sessionId") String sessionId,
                                        @Field("data") String data);

    @POST("event/{eventId}/agenda/v2/sessions/{sessionId}/bookmark")
    @FormUrlEncoded
    Call<ResponseBody> bookmarkSession(@Path("eventId") String eventId,
                                     @Path("sessionId") String sessionId,
                                     @Field("data") String data);


    @GET("event/{eventId}/agenda/v2/sessions/{sessionId}")
    Call<ResponseBody> getAgendaSession(@Path("eventId") String eventId, @Path("sessionId") String sessionId);


    /**
     * Liking posts to the likes/me resource and unliking deletes the same resource. Neither sends
     * a body, and these paths lack the v2 segment used by the other session calls.
     */
    @POST("event/{eventId}/agenda/sessions/{sessionId}/likes/me")
    Call<ResponseBody> AgendaSessionLike(@Path("eventId") String eventId, @Path("sessionId") String sessionId);

    @DELETE("event/{eventId}/agenda/sessions/{sessionId}/likes/me")
    Call<ResponseBody> AgendaSessionUnLike(@Path("eventId") String eventId, @Path("sessionId") String sessionId);

    // comments
    @GET("event/{eventId}/agenda/v2/sessions/{sessionId}/activities")
    Call<ResponseBody> getAgendaSessionComments(@Path("eventId") String eventId, @Path("sessionId") String sessionId);

    /**
     * Cursor variant of the comment fetch. per_page is always sent, while a null since or
     * direction is left out of the URL, so with both null the request is the unpaged overload plus
     * a page size.
     */
    @GET("event/{eventId}/agenda/v2/sessions/{sessionId}/activities")
    Call<ResponseBody> getAgendaSessionComments(@Path("eventId") String eventId, @Path("sessionId") String sessionId,
                                                @Query("per_page") int perPage, @Query("since") String commentId,
                                                @Query("direction") String direction);
    /**
     * Paged by page number and page size, unlike the cursor-based comment list. This path starts
     * at sessions and carries no event id.
     */
    @GET("sessions/{sessionId}/speakers")
    Call<List<SpeakerV2>> getAgendaSessionSpeakers(@Path("sessionId") String sessionId, @Query("page") int page, @Query("per_page") int perPage);

    @GET("event/{eventId}/agenda/tracks/{trackId}")
    Call<ResponseBody> getAgendaTracks(@Path("eventId") String eventId, @Path("trackId") String trackId);

    /**
     * Speaker, sponsor and partner lookups are top-level paths keyed only by their own id, and
     * their bodies are converted into typed objects.
     */
    @GET("speakers/{speakerId}")
    Call<SpeakerV2> getSpeaker(@Path("speakerId") String speakerId);

    @GET("sponsors/{sponsorId}")
    Call<SponsorV2> getSponsor(@Path("sponsorId") String sponsorId);

    @GET("partners/{partnerId}")
    Call<Partner> getPartner(@Path("partnerId") String partnerId);
}
