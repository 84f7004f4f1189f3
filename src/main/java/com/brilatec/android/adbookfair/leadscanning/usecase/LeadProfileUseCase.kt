/*
 * Singleton entry point for single-lead work: reading a scanned or stored lead, saving a new lead,
 * editing one, and exporting a filtered lead list. Every method passes its arguments unchanged to
 * one LeadsRepository built at construction, then subscribes the returned stream on executorThread
 * and observes it on uiThread. The constructor is private, so callers get the instance only
 * through getInstance.
 */
package com.brilatec.android.adbookfair.leadscanning.usecase

import android.annotation.SuppressLint
import android.content.Context

import com.brilatec.android.adbookfair.arch.domain.UseCase
import com.brilatec.android.adbookfair.leadscanning.data.LeadsLocalSource
import com.brilatec.android.adbookfair.leadscanning.data.LeadsRemoteSource
import com.brilatec.android.adbookfair.leadscanning.data.LeadsRepository
import com.brilatec.android.adbookfair.leadscanning.models.LeadModel

import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LeadProfileUseCase private constructor(val context: Context) : UseCase(Schedulers.io(), AndroidSchedulers.mainThread()) {


    companion object {
        @SuppressLint("StaticFieldLeak")
        private var INSTANCE: LeadProfileUseCase? = null

        /**
         * Synchronized so two threads can't both see null and build separate instances. The
         * context from the first call is kept, and the context passed on any later call is
         * ignored.
         */
        @Synchronized
        fun getInstance(context: Context): LeadProfileUseCase {
            if (INSTANCE == null) INSTANCE = LeadProfileUseCase(context)
            return INSTANCE as LeadProfileUseCase
        }
    }

    private val localSource = LeadsLocalSource
    private val remoteSource = LeadsRemoteSource.getInstance(context)
    /**
     * Must stay below the two sources, because property initializers run in declaration order.
     */
    private val leadsRepository = LeadsRepository.getInstance(remoteSource, localSource)

    fun getScannedLead(eventId: String, scannedProfileId: String): Flowable<LeadModel> {
        return leadsRepository.getScannedLead(eventId, scannedProfileId)
                .subscribeOn(executorThread)
                .observeOn(uiThread)
    }

    fun getLead(leadID: String): Flowable<LeadModel> {
        return leadsRepository.getLead(leadID)
                .subscribeOn(executorThread)
                .observeOn(uiThread)
    }


    /**
     * Returns a Single rather than a Flowable, so the caller gets exactly one saved lead or an
     * error.
     */
    fun saveLead(eventId: String, scanned_profile_id: String, rate: Int, notes: String): Single<LeadModel> {
        return leadsRepository.saveLead(eventId, scanned_profile_id, rate, notes)
                .subscribeOn(executorThread)
                .observeOn(uiThread)
    }

    fun editLead(leadId: String, rate: Int, notes: String): Flowable<LeadModel> {
        return leadsRepository.editLead(leadId, rate, notes)
                .subscribeOn(executorThread)
                .observeOn(uiThread)
    }

    fun exportLeads(eventId: String, searchKeyword: String
                    , rate: List<Int>, type: String, subject: String, emails: List<String>): Flowable<List<String>> {
        return leadsRepository.exportLeads(eventId, searchKeyword, rate, type, subject, emails)
                .subscribeOn(executorThread)
                .observeOn(uiThread)
    }
}
