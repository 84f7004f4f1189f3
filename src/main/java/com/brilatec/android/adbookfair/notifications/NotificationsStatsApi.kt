package com.brilatec.android.adbookfair.notifications

import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Notification counters of the logged-in user; a null filter is left out of the query.
 */
interface NotificationsStatsApi {

    /**
     * Both filters may be null together; Retrofit then sends the request with no query parameters
     * at all.
     */
    @GET("notifications/stats")
    fun getNotificationsStats(@Query("event_id") eventId: String?,
                              @Query("organization_id") organizationId: String?): Single<Response<NotificationsStatsModel>>
}
