/*
 * Loads one attendee's meetings for one date through ScheduleMeetingUseCase and exposes the list
 * or the failure as LiveData. The use case keeps each subscription, and all of them are disposed
 * when the ViewModel is cleared.
 */
package com.brilatec.android.adbookfair.attendeemeetings.meetinglist

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.brilatec.android.adbookfair.application.BrilatecApplication
import com.brilatec.android.adbookfair.attendeemeetings.models.Meeting
import com.brilatec.android.adbookfair.attendeemeetings.usecases.ScheduleMeetingUseCase
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The meetings of one day for the logged attendee.
 */
class MeetingListViewModel : ViewModel() {

    /**
     * Built with the io scheduler and the main-thread scheduler, which the use case receives for
     * running its work and delivering results.
     */
    private val scheduleMeetingUseCase = ScheduleMeetingUseCase(BrilatecApplication.getContext(), Schedulers.io(),
            AndroidSchedulers.mainThread())

    private val meetingsLiveData = MutableLiveData<List<Meeting>>()
    private val errorLiveData = MutableLiveData<Throwable>()

    val meetings: LiveData<List<Meeting>> = meetingsLiveData
    val error: LiveData<Throwable> = errorLiveData

    /**
     * Each call starts a new request and adds another subscription. Whichever result arrives last
     * overwrites meetings, and a failure goes to error instead.
     */
    fun getMeetingList(attendeeId: String, date: String) {
        scheduleMeetingUseCase.addObserver(scheduleMeetingUseCase.getMeetings(attendeeId, date)
                .subscribe({ meetingsLiveData.value = it }, { errorLiveData.value = it }))
    }

    override fun onCleared() {
        super.onCleared()
        // This disposes the subscriptions added in getMeetingList, so no result lands after the
        // screen is gone.
        scheduleMeetingUseCase.dispose()
    }
}
