/*
 * Runs lead requests through LeadProfileUseCase and publishes their outcomes as LiveData for a
 * screen to observe. Each call subscribes once and writes into a private MutableLiveData, which is
 * exposed read-only through lead, savedSuccess and editSuccess. Lookups by scan or by id post a
 * Resource: LOADED with the lead, CANT_FIND_LEAD for an HTTP 404, or UNKNOWN_ERROR for anything
 * else. Save and edit post a Boolean. Pending leads go to PendingLeadUseCase and their result is
 * only logged. onCleared disposes the use case when the ViewModel ends.
 */
package com.brilatec.android.adbookfair.leadscanning.leadprofile

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.util.Log
import com.brilatec.android.adbookfair.application.BrilatecApplication
import com.brilatec.android.adbookfair.leadscanning.models.LeadModel
import com.brilatec.android.adbookfair.leadscanning.usecase.LeadProfileUseCase
import com.brilatec.android.adbookfair.leadscanning.usecase.PendingLeadUseCase
import io.reactivex.Flowable
import retrofit2.HttpException

class LeadProfileViewModel : ViewModel() {
    private val TAG = LeadProfileViewModel::class.java.simpleName
    private val useCase = LeadProfileUseCase.getInstance(BrilatecApplication.getContext())
    private val pendingLeadUseCase = PendingLeadUseCase
    /**
     * Every write uses setValue, so emissions from the use case must arrive on the main thread.
     */
    private val leadData = MutableLiveData<Resource>()
    private val savedSuccessData = MutableLiveData<Boolean>()
    private val editSuccessData = MutableLiveData<Boolean>()

    val lead: LiveData<Resource> = leadData

    val savedSuccess: LiveData<Boolean> = savedSuccessData

    val editSuccess: LiveData<Boolean> = editSuccessData

    fun scanLead(eventId: String, scannedProfileId: String) {
        // The empty error consumer in subscribe keeps the error, which doOnError has already
        // recorded, from reaching RxJava's global error handler.
        useCase.getScannedLead(eventId, scannedProfileId)
                .doOnNext { leadData.value = Resource(DataState.LOADED, it) }
                .doOnError {
                    // A 404 means the lead does not exist. Any other failure, including errors
                    // that are not HTTP errors, becomes UNKNOWN_ERROR and is logged.
                    if (it is HttpException && it.code() == 404) {
                        leadData.value = Resource(DataState.CANT_FIND_LEAD, null)
                    } else {
                        leadData.value = Resource(DataState.UNKNOWN_ERROR, null)
                        Log.e(TAG, it.message)
                    }
                    Flowable.empty<Any>()
                }
                .subscribe({}, {})

    }

    fun getLead(leadId: String) {
        // This uses the same outcome mapping as scanLead, but the lead is looked up by its own id.
        useCase.getLead(leadId)
                .doOnNext { leadData.value = Resource(DataState.LOADED, it) }
                .doOnError {
                    if (it is HttpException && it.code() == 404) {
                        leadData.value = Resource(DataState.CANT_FIND_LEAD, null)
                    } else {
                        leadData.value = Resource(DataState.UNKNOWN_ERROR, null)
                        Log.e(TAG, it.message)
                    }
                }
                .subscribe({}, {})
    }

    fun saveLead(eventId: String, scanned_profile_id: String, rate: Int, notes: String) {
        // This posts true only when the save yields a non-null result, and it posts false on any
        // error.
        useCase.saveLead(eventId, scanned_profile_id, rate, notes)
                .doOnSuccess { savedSuccessData.value = it != null  }
                .doOnError {
                    savedSuccessData.value = false
                    Log.e(TAG, it.message)
                    Flowable.empty<Any>()
                }
                .subscribe({}, {})
    }

    fun savePendingLead(eventId: String, code: String, rate: Int, notes: String, scannedById: String,scannedDate: String,
                        firstName: String,lastName: String, title: String, company: String,
                        email: String, phone: String, city: String, country: String, imageUrl: String, isOffline:Boolean) {

        // Errors here are only logged, and nothing is posted to observers for this call.
        pendingLeadUseCase.addPendingLead(eventId, code, rate, notes, scannedById, scannedDate,
                firstName, lastName, title, company, email, phone, city, country, imageUrl, isOffline)
                .doOnComplete { Log.d(TAG, "Pending Lead Saved to RealmDB!") }
                .doOnError { Log.e(TAG, it.message) }
                .subscribe()
    }

    fun editLead(leadId: String, rate: Int, notes: String) {
        // This posts true only for a non-null emission, and it posts false on error.
        useCase.editLead(leadId, rate, notes)
                .doOnNext { editSuccessData.value = it != null  }
                .doOnError {
                    editSuccessData.value = false
                    Log.e(TAG, it.message)
                    Flowable.empty<Any>()
                }
                .subscribe({}, {})
    }

    override fun onCleared() {
        super.onCleared()
        // No Disposable is kept in this class, so cleanup is handed to useCase.dispose().
        useCase.dispose()
    }
}
