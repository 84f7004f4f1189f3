/*
 * Exposes one event's pending leads as LiveData. Each emitted list is pushed into _pendingLeads,
 * and an error sets it to null. dispose runs before every new request and again in onCleared.
 */
package com.brilatec.android.adbookfair.leadscanning.leadslist.pendingleads

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.brilatec.android.adbookfair.leadscanning.models.LeadModel
import com.brilatec.android.adbookfair.leadscanning.usecase.PendingLeadUseCase

class PendingLeadsViewModel : ViewModel() {

    private val _pendingLeads = MutableLiveData<List<LeadModel>>()
    val pendingLeads: LiveData<List<LeadModel>> = _pendingLeads

    /**
     * PendingLeadUseCase is referenced as an object, so every instance of this ViewModel shares
     * the same use case and its observers.
     */
    private val useCase = PendingLeadUseCase

    fun getPendingLeadsList(eventId: String) {
        useCase.dispose()

        val observer = useCase.getPendingLeads(eventId)
            .doOnNext { _pendingLeads.value = it }
            .doOnError { _pendingLeads.value = null }
            .subscribe({}, {})

        useCase.addObserver(observer)
    }

    override fun onCleared() {
        super.onCleared()
        useCase.dispose()
    }
}
