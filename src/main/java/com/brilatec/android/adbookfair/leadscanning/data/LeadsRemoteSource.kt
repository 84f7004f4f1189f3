package com.brilatec.android.adbookfair.leadscanning.data

import android.annotation.SuppressLint
import android.content.Context

import com.brilatec.android.adbookfair.leadscanning.data.mappers.LeadCountMapper
import com.brilatec.android.adbookfair.leadscanning.data.mappers.LeadEntityMapper
import com.brilatec.android.adbookfair.leadscanning.data.mappers.MembershipMapper
import com.brilatec.android.adbookfair.leadscanning.data.requests.EditLeadRequest
import com.brilatec.android.adbookfair.leadscanning.data.requests.ExportLeadsRequest
import com.brilatec.android.adbookfair.leadscanning.data.requests.SaveLeadRequest
import com.brilatec.android.adbookfair.leadscanning.models.LeadModel
import com.brilatec.android.adbookfair.leadscanning.models.LeadModelBase
import com.brilatec.android.adbookfair.leadscanning.models.LeadsCount
import com.brilatec.android.adbookfair.leadscanning.models.MembershipModel

import io.reactivex.Flowable
import io.reactivex.Single

/**
 * Remote implementation of LeadsDataSource; every call goes through the shared LeadApiClient and
 * maps the response entities to models.
 */
class LeadsRemoteSource private constructor(private val context: Context): LeadsDataSource {
    /**
     * Get total leads count and total rated leads count
     * @param eventId
     */
    override fun getLeadCount(eventId: String, searchKeyword: String, rate: Array<Int>, type: String): Flowable<LeadsCount> {
        // Maps the response to a LeadsCount holding the total and rated totals.
        return LeadApiClient.getInstance(context).apiService.getLeadCount(
            eventId, searchKeyword, rate, type).map(LeadCountMapper::transform)
    }

    /**
     * Get the leads matching the search keyword, rating and type
     * @param searchKeyword
     * @param eventId
     * @param rate
     * @param type
     * @param groupBy
     * @param page
     * @param perPage
     */
    override fun getLeads(searchKeyword: String, eventId: String, rate: Array<Int>, type: String,
                          groupBy: String, groupKey: String, page: Int, perPage: Int): Flowable<List<LeadModelBase>> {
        // Empty groupBy and groupKey become null, so no grouping filter is sent for them instead
        // of an empty value.
        return LeadApiClient.getInstance(context).apiService.getLeads(
            eventId, searchKeyword, rate, type, groupBy.ifEmpty { null }, groupKey.ifEmpty { null }, page, perPage)
                .map(LeadEntityMapper::transform)
    }

    /**
     * Get leads collections
     * @param eventId
     * @param type
     * @param keyword
     * @param rate
     * @param groupBy
     * @param page
     * @param perPage
     */
    override fun getLeadsByGroup(eventId: String, type: String, keyword: String, rate: Array<Int>,
                                 groupBy: String, page: Int, perPage: Int)
            : Flowable<List<LeadModelBase>> {
        // Uses transformGroupCollection rather than transform, since this endpoint returns grouped
        // collections, not single leads.
        return LeadApiClient.getInstance(context).apiService.getLeadsByGroup(
            eventId, type, keyword, rate, groupBy, page, perPage)
            .map(LeadEntityMapper::transformGroupCollection)
    }

    /**
     * get scanned lead (to be saved)
     * @param eventId
     * @param scannedProfileId
     */
    override fun getScannedLead(eventId: String, scannedProfileId: String): Flowable<LeadModel> {
        return LeadApiClient.getInstance(context)
            .apiService.getScannedLead(eventId, scannedProfileId).map(LeadEntityMapper::transform)
    }

    /**
     * Get one lead by id
     * @param leadId
     */
    override fun getLead(leadId: String): Flowable<LeadModel> {
        return LeadApiClient.getInstance(context).apiService.getLead(leadId).map(LeadEntityMapper::transform)
    }

    /**
     * save a lead (scanned profile) and add note and ratings to it
     * @param eventId
     * @param scanned_profile_id
     * @param rate
     * @param notes
     */
    override fun saveLead(eventId: String, scanned_profile_id: String, rate: Int, notes: String)
            : Single<LeadModel> {
        // Returns a Single, unlike the Flowable reads, so a save emits one lead or one error.
        return LeadApiClient.getInstance(context).apiService
            .saveLead(SaveLeadRequest(eventId, scanned_profile_id, rate, notes)).map(LeadEntityMapper::transform)
    }

    /**
     * edit a lead (scanned profile) and change its notes and ratings
     * @param leadId
     * @param rate
     * @param notes
     */
    override fun editLead(leadId: String, rate: Int, notes: String)
            : Flowable<LeadModel> {
        return LeadApiClient.getInstance(context).apiService
            .editLead(leadId, EditLeadRequest(rate, notes)).map(LeadEntityMapper::transform)
    }

    /**
     * Export leads by email
     * @param eventId {String}
     * @param searchKeyword {String}
     * @param rate {{@link Int}{@link List}}
     * @param type {@link String}
     * @param subject subject for the email
     * @param emails List of Strings for the emails
     */
    override fun exportLeads(eventId: String, searchKeyword: String, rate: List<Int>, type: String, subject: String, emails: List<String>): Flowable<List<String>> {
        // The response is passed through unmapped, unlike the other calls, so subscribers get the
        // server's list of strings as is.
        return LeadApiClient.getInstance(context).apiService
            .exportLeads(ExportLeadsRequest(eventId, searchKeyword, rate, type, subject, emails))
    }

    /**
     * Fetches the current user's membership for the event and maps it to a MembershipModel.
     */
    override fun getExhibitorRole(eventId: String): Flowable<MembershipModel> {
        return LeadApiClient.getInstance(context).apiService
            .getExhibitorRole(eventId).map(MembershipMapper::transform)
    }
    companion object{
        @SuppressLint("StaticFieldLeak")
        private var instance: LeadsRemoteSource? = null

        /**
         * Synchronized so two threads calling at once cannot each build a separate instance.
         */
        @Synchronized
        fun getInstance(context: Context): LeadsRemoteSource {
            if (instance != null) return instance!!
            // Only the application context is stored, so the singleton never holds an Activity
            // alive; this is what makes the lint suppression above acceptable.
            instance =
                LeadsRemoteSource(context.applicationContext)
            // Returns the cached instance on later calls; the context passed then is ignored, so
            // the first caller's application context is the one kept.
            return instance!!
        }
    }
}
