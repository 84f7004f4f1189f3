/*
 * Declares the lead-scanning operations in terms of app models rather than LeadsApi entities, with
 * one method per endpoint and the same Rx types. Its parameter orders don't all match LeadsApi:
 * getLeads takes the keyword before the event id, and groupBy and groupKey are non-null here
 * though nullable in the API. exportLeads takes rates as a List, where the reads take an Array.
 */
package com.brilatec.android.adbookfair.leadscanning.data

import com.brilatec.android.adbookfair.leadscanning.models.LeadModel
import com.brilatec.android.adbookfair.leadscanning.models.LeadModelBase
import com.brilatec.android.adbookfair.leadscanning.models.LeadsCount
import com.brilatec.android.adbookfair.leadscanning.models.MembershipModel
import io.reactivex.Flowable
import io.reactivex.Single

interface LeadsDataSource {

    fun getLeadCount(eventId: String, searchKeyword: String, rate: Array<Int>, type: String): Flowable<LeadsCount>

    fun getLeads(searchKeyword: String, eventId: String, rate: Array<Int>, type: String,
                 groupBy: String, groupKey: String, page: Int, perPage: Int): Flowable<List<LeadModelBase>>

    fun getLeadsByGroup(eventId: String, type: String, keyword: String, rate: Array<Int>,
                        groupBy: String, page: Int, perPage: Int): Flowable<List<LeadModelBase>>

    fun getScannedLead(eventId: String, scannedProfileId: String): Flowable<LeadModel>

    fun getLead(leadId: String): Flowable<LeadModel>

    fun saveLead(eventId: String, scanned_profile_id: String, rate: Int, notes: String): Single<LeadModel>

    fun editLead(leadId: String, rate: Int, notes: String): Flowable<LeadModel>

    fun exportLeads(eventId: String, searchKeyword: String, rate: List<Int>, type: String, subject: String,
                    emails: List<String>): Flowable<List<String>>

    fun getExhibitorRole(eventId: String): Flowable<MembershipModel>
}
