/*
 * Provides the lead-list queries for an event: a page of leads, a page grouped by a field, and the
 * lead counts, each filtered by keyword, rate values and type. Each call asks
 * LeadsRepository.getInstance for a repository over this object's two sources and passes the
 * arguments in the repository's own parameter order. The work runs on executorThread and the
 * results arrive on uiThread.
 */
package com.brilatec.android.adbookfair.leadscanning.usecase

import com.brilatec.android.adbookfair.application.BrilatecApplication
import com.brilatec.android.adbookfair.arch.domain.UseCase
import com.brilatec.android.adbookfair.leadscanning.data.LeadsLocalSource
import com.brilatec.android.adbookfair.leadscanning.data.LeadsRemoteSource
import com.brilatec.android.adbookfair.leadscanning.data.LeadsRepository
import com.brilatec.android.adbookfair.leadscanning.models.LeadModelBase
import com.brilatec.android.adbookfair.leadscanning.models.LeadsCount

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object LeadsListUseCase : UseCase(Schedulers.io(), AndroidSchedulers.mainThread()) {

    /**
     * Public, unlike the private sources in ExhibitorRoleUseCase, and built from the application
     * context the first time the object is accessed.
     */
    val remoteSource = LeadsRemoteSource.getInstance(BrilatecApplication.getContext())
    val localSource = LeadsLocalSource

    fun getLeads(searchKeyword: String, eventId: String, rate: Array<Int>, type: String, groupBy: String, groupKey: String, page: Int, perPage: Int): Flowable<List<LeadModelBase>> {
        return LeadsRepository.getInstance(remoteSource, localSource)
                .getLeads(searchKeyword, eventId, rate, type, groupBy, groupKey, page, perPage)
                .subscribeOn(executorThread)
                .observeOn(uiThread)
    }

    /**
     * The argument order differs from getLeads: eventId comes first, and the keyword comes after
     * type.
     */
    fun getLeadsByGroup(eventId: String, type: String, keyword: String, rate: Array<Int>, groupBy: String, page: Int, perPage: Int): Flowable<List<LeadModelBase>> {
        return LeadsRepository.getInstance(remoteSource, localSource)
                .getLeadsByGroup(eventId, type, keyword, rate, groupBy, page, perPage)
                .subscribeOn(executorThread)
                .observeOn(uiThread)
    }

    fun getLeadsCount(eventId: String, searchKeyword: String, rate: Array<Int>, type: String): Flowable<LeadsCount> {
        return LeadsRepository.getInstance(remoteSource, localSource)
                .getLeadCount(eventId, searchKeyword, rate, type)
                .subscribeOn(executorThread)
                .observeOn(uiThread)
    }
}
