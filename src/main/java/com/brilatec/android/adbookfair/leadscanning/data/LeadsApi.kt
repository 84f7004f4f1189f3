/*
 * Declares the Retrofit endpoints for lead scanning, relative to the base URL the client is built
 * with. Reads come back as Flowable, and saving a lead as Single. The list calls share one filter
 * set: keyword, repeated rates[] values and type, with page and per_page for paging.
 */
package com.brilatec.android.adbookfair.leadscanning.data

import com.brilatec.android.adbookfair.leadscanning.data.entities.GroupLeadEntity
import com.brilatec.android.adbookfair.leadscanning.data.entities.LeadCountEntity
import com.brilatec.android.adbookfair.leadscanning.data.entities.LeadEntity
import com.brilatec.android.adbookfair.leadscanning.data.entities.MembershipEntity
import com.brilatec.android.adbookfair.leadscanning.data.requests.EditLeadRequest
import com.brilatec.android.adbookfair.leadscanning.data.requests.ExportLeadsRequest
import com.brilatec.android.adbookfair.leadscanning.data.requests.SaveLeadRequest
import io.reactivex.Flowable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Lead scanning endpoints (API v2). A null query value is left out of the URL.
 */
interface LeadsApi {

    /**
     * Retrofit sends one rates[] parameter per array entry, so [1, 3] sends two of them.
     */
    @GET("events/{event_id}/leads/count")
    fun getLeadCount(@Path("event_id") eventId: String, @Query("keyword") keyword: String,
                     @Query("rates[]") rate: Array<Int>, @Query("type") type: String): Flowable<LeadCountEntity>

    /**
     * groupBy and groupKey are the only nullable filters here, so a caller can leave them out of
     * the URL.
     */
    @GET("events/{event_id}/leads")
    fun getLeads(@Path("event_id") eventId: String, @Query("keyword") keyword: String,
                 @Query("rates[]") rate: Array<Int>, @Query("type") type: String,
                 @Query("group_by") groupBy: String?, @Query("group_key") groupKey: String?,
                 @Query("page") page: Int, @Query("per_page") perPage: Int): Flowable<List<LeadEntity>>

    /**
     * Unlike getLeads, group_by is required and type comes before keyword, so check argument
     * positions when calling.
     */
    @GET("events/{event_id}/leads/groups")
    fun getLeadsByGroup(@Path("event_id") eventId: String, @Query("type") type: String,
                        @Query("keyword") keyword: String, @Query("rates[]") rate: Array<Int>,
                        @Query("group_by") groupBy: String, @Query("page") page: Int,
                        @Query("per_page") perPage: Int): Flowable<List<GroupLeadEntity>>

    /**
     * The scanned code is a path segment, so Retrofit percent-encodes it.
     */
    @GET("events/{event_id}/leads/scan/{code}")
    fun getScannedLead(@Path("event_id") eventId: String, @Path("code") scannedProfileId: String): Flowable<LeadEntity>

    @GET("leads/{id}")
    fun getLead(@Path("id") leadId: String): Flowable<LeadEntity>

    @POST("leads")
    fun saveLead(@Body request: SaveLeadRequest): Single<LeadEntity>

    @PUT("leads/{id}")
    fun editLead(@Path("id") leadId: String, @Body request: EditLeadRequest): Flowable<LeadEntity>

    @POST("leads/export")
    fun exportLeads(@Body request: ExportLeadsRequest): Flowable<List<String>>

    @GET("events/{event_id}/membership")
    fun getExhibitorRole(@Path("event_id") eventId: String): Flowable<MembershipEntity>
}
