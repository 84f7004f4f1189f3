/*
 * Retrofit declarations for an organization's events endpoint. The GET call returns events wrapped
 * in a Response, so status and headers stay available, while HEAD on the same path returns headers
 * only.
 */
package com.brilatec.android.adbookfair.eventslist.data

import com.brilatec.android.adbookfair.data.EventApiV2
import io.reactivex.Flowable
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.HEAD
import retrofit2.http.Path
import retrofit2.http.Query

interface EventsApi {

    /**
     * Retrofit leaves out any query parameter whose argument is null, and time_status[] takes a
     * single string here.
     */
    @GET("organizations/{id}/events")
    fun getEvents(
        @Path("id") organizationId: String,
        @Query("page") page: Int?,
        @Query("per_page") perPage: Int?,
        @Query("rsvp_code") rsvpCode: String?,
        @Query("time_status[]") status:String?,
        @Query("in_timezone") in_timezone: Boolean?

    ): Flowable<Response<MutableList<EventApiV2>>>


    /**
     * Make HEAD Request to this url to get count
     * */
    @HEAD("organizations/{id}/events")
    fun getEventsCount(@Path("id") organizationId: String): Single<Response<Void>>


}
