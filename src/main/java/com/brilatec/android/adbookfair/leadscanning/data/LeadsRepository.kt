/*
 * Serves lead and exhibitor-membership data through one shared instance that passes almost every
 * call straight to the remote source. Only the exhibitor role uses the local source: each role the
 * remote call emits is saved there before the subscriber sees it, and getCachedExhibitorRole reads
 * that store back without a network call.
 */
package com.brilatec.android.adbookfair.leadscanning.data

import android.annotation.SuppressLint
import android.util.Log

import com.brilatec.android.adbookfair.leadscanning.models.LeadModel
import com.brilatec.android.adbookfair.leadscanning.models.LeadModelBase
import com.brilatec.android.adbookfair.leadscanning.models.LeadsCount
import com.brilatec.android.adbookfair.leadscanning.models.MembershipModel

import io.reactivex.Flowable
import io.reactivex.Single

class LeadsRepository private constructor(
	private val remoteSource: LeadsRemoteSource,
	private val localSource: LeadsLocalSource
) : LeadsDataSource {

	companion object {

		@SuppressLint("StaticFieldLeak")
		private var INSTANCE: LeadsRepository? = null

		/**
		 * Synchronized so threads racing on first use cannot build two repositories; once INSTANCE
		 * is set it is returned and the sources passed to later calls are ignored, so the first
		 * caller decides which sources serve the whole process.
		 */
		@Synchronized
		fun getInstance(remoteSource: LeadsRemoteSource, localSource: LeadsLocalSource): LeadsRepository {
			if (INSTANCE != null) {
				return INSTANCE!!
			}
			INSTANCE = LeadsRepository(remoteSource, localSource)
			return INSTANCE!!
		}
	}

	override fun getExhibitorRole(eventId: String): Flowable<MembershipModel> {
		return remoteSource.getExhibitorRole(eventId)
			.doOnNext {
				// Saving runs inside the stream, so it happens before the role reaches downstream
				// operators and on the thread that emits it.
				localSource.saveExhibitorRole(it)
			}.doOnError {
				// This only logs: the error still reaches the subscriber, and nothing is written
				// locally.
				Log.e("repository",it.message)
			}
	}

	fun getCachedExhibitorRole(eventId: String): Flowable<MembershipModel> {
		// Reads the local store only, with no network call and no refresh from the remote source.
		return localSource.getExhibitorRole(eventId)
	}

	override fun getLeadCount(eventId: String, searchKeyword: String, rate: Array<Int>, type: String): Flowable<LeadsCount> {
		return remoteSource.getLeadCount(eventId, searchKeyword, rate, type)
	}

	override fun getLeads(
		searchKeyword: String,
		eventId: String,
		rate: Array<Int>,
		type: String,
		groupBy: String,
		groupKey: String,
		page: Int,
		perPage: Int
	): Flowable<List<LeadModelBase>> {
		return remoteSource.getLeads(searchKeyword, eventId, rate, type, groupBy, groupKey, page, perPage)
	}

	override fun getLeadsByGroup(
		eventId: String,
		type: String,
		keyword: String,
		rate: Array<Int>,
		groupBy: String,
		page: Int,
		perPage: Int
	): Flowable<List<LeadModelBase>> {
		return remoteSource.getLeadsByGroup(eventId, type, keyword, rate, groupBy, page, perPage)
	}

	override fun getScannedLead(eventId: String, scannedProfileId: String): Flowable<LeadModel> {
		return remoteSource.getScannedLead(eventId, scannedProfileId)
	}

	override fun getLead(leadId: String): Flowable<LeadModel> {
		return remoteSource.getLead(leadId)
	}

	override fun saveLead(eventId: String, scanned_profile_id: String, rate: Int, notes: String): Single<LeadModel> {
		// Goes to the remote source alone, so a failed call keeps no local copy, unlike
		// PendingLeadsRepository.Local.addPendingLead.
		return remoteSource.saveLead(eventId, scanned_profile_id, rate, notes)
	}

	override fun editLead(leadId: String, rate: Int, notes: String): Flowable<LeadModel> {
		return remoteSource.editLead(leadId, rate, notes)
	}

	override fun exportLeads(
		eventId: String,
		searchKeyword: String,
		rate: List<Int>,
		type: String,
		subject: String,
		emails: List<String>
	): Flowable<List<String>> {
		return remoteSource.exportLeads(eventId, searchKeyword, rate, type, subject, emails)
	}


}
