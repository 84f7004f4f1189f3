/*
 * Retrofit interface for attendee meetings. Each call returns the raw Response inside an RxJava
 * Single or Observable, so callers can read the headers of a successful response as well as its
 * body.
 */
package com.brilatec.android.adbookfair.attendeemeetings.api

import com.brilatec.android.adbookfair.attendeemeetings.models.Meeting
import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import java.util.ArrayList

/**
 * Attendee-to-attendee meetings (API v2). Errors come back in the X-Error / X-Error-Code headers.
 */
interface AttendeeMeetingApi {

    /**
     * Form-encoded; Retrofit sends each element of participants as its own participants[] field.
     */
    @FormUrlEncoded
    @POST("meetings")
    fun sendMeetingRequest(
        @Field("owner_id") ownerId: String,
        @Field("event_id") eventId: String,
        @Field("type") meetingType: String,
        @Field("description") description: String,
        @Field("participants[]") participants: ArrayList<String>,
        @Field("starts_at") startsAt: String,
        @Field("ends_at") endsAt: String,
        @Field("location") location: String
    ): Single<Response<Meeting>>

    @GET("meetings/{id}")
    fun getMeetingDetails(@Path("id") meetingId: String): Single<Response<Meeting>>

    /**
     * Sends only the status field of the meeting.
     */
    @FormUrlEncoded
    @PUT("meetings/{id}")
    fun updateMeeting(@Path("id") meetingId: String, @Field("status") status: String): Single<Response<Meeting>>

    /**
     * Fetches one attendee's meetings for the given date as an Observable of the whole list.
     */
    @GET("attendees/{id}/meetings")
    fun getMeetingsByDay(@Path("id") attendeeId: String, @Query("date") date: String): Observable<Response<List<Meeting>>>
}
