/*
 * Manages leads waiting to be sent, kept in the local PendingLeadsRepository: adding one, listing
 * the ones for an event, and deleting one by its code. Adding and deleting return Completable and
 * run their work on executorThread, while listing returns a Flowable of LeadModel. Every result is
 * observed on uiThread.
 */
package com.brilatec.android.adbookfair.leadscanning.usecase

import com.brilatec.android.adbookfair.arch.domain.UseCase
import com.brilatec.android.adbookfair.leadscanning.data.PendingLeadsRepository
import com.brilatec.android.adbookfair.leadscanning.models.LeadModel

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object PendingLeadUseCase : UseCase(Schedulers.io(), AndroidSchedulers.mainThread()) {

    private val pendingLeadsRepository = PendingLeadsRepository.Local

    /**
     * All sixteen values go to addPendingLead in the same order, so any parameter that is added or
     * reordered here must be matched in the repository call.
     */
    fun addPendingLead(eventId: String
                       , code: String
                       , rate: Int
                       , notes: String
                       , scannedById: String
                       , scannedDate: String
                       , firstName: String
                       , lastName: String
                       , title: String
                       , company: String
                       , email: String
                       , phone: String
                       , city: String
                       , country: String
                       , imageUrl: String
                       , isOffline: Boolean): Completable {
        return pendingLeadsRepository.addPendingLead(eventId, code, rate, notes, scannedById, scannedDate, firstName, lastName, title, company, email, phone, city, country, imageUrl, isOffline)
                .subscribeOn(executorThread)
                .observeOn(uiThread)
    }

    fun getPendingLeads(eventId: String): Flowable<List<LeadModel>> {
        return pendingLeadsRepository.getPendingLeads(eventId)
                .subscribeOn(uiThread)
                .observeOn(uiThread)
    }

    /**
     * Takes only the code, not the eventId that the other two methods use.
     */
    fun deletePendingLead(code: String): Completable {
        return pendingLeadsRepository.deletePendingLead(code)
                .subscribeOn(executorThread)
                .observeOn(uiThread)
    }


}
