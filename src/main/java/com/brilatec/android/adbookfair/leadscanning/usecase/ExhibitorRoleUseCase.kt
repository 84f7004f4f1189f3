/*
 * Exposes the exhibitor membership for an event as Flowable streams fetched through
 * LeadsRepository, with the work subscribed on executorThread and the results delivered on
 * uiThread. getExhibitorRole and getCachedExhibitorRole differ only in which repository method
 * they call, and both give the repository the same remote and local sources held by this object.
 */
package com.brilatec.android.adbookfair.leadscanning.usecase

import com.brilatec.android.adbookfair.application.BrilatecApplication
import com.brilatec.android.adbookfair.arch.domain.UseCase
import com.brilatec.android.adbookfair.leadscanning.data.LeadsLocalSource
import com.brilatec.android.adbookfair.leadscanning.data.LeadsRemoteSource
import com.brilatec.android.adbookfair.leadscanning.data.LeadsRepository
import com.brilatec.android.adbookfair.leadscanning.models.MembershipModel

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object ExhibitorRoleUseCase : UseCase(Schedulers.io(), AndroidSchedulers.mainThread()) {

    /**
     * Evaluated when the object is first accessed, so BrilatecApplication.getContext() must
     * already return a usable context by then.
     */
    private val remoteSource = LeadsRemoteSource.getInstance(BrilatecApplication.getContext())
    private val localSource = LeadsLocalSource

    fun getExhibitorRole(eventId: String): Flowable<MembershipModel> {
        return LeadsRepository.getInstance(remoteSource, localSource)
                .getExhibitorRole(eventId)
                .subscribeOn(executorThread)
                .observeOn(uiThread)
    }

    fun getCachedExhibitorRole(eventId: String): Flowable<MembershipModel> {
        return LeadsRepository.getInstance(remoteSource, localSource)
                .getCachedExhibitorRole(eventId)
                .subscribeOn(executorThread)
                .observeOn(uiThread)
    }
}
