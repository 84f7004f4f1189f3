/*
 * Each requestMeeting call subscribes to the use case's request and writes the outcome to one of
 * two MutableLiveData fields, which the screen observes through getMeeting and getError.
 */
package com.brilatec.android.adbookfair.attendeemeetings.createmeeting

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.brilatec.android.adbookfair.application.BrilatecApplication
import com.brilatec.android.adbookfair.attendeemeetings.api.ApiException
import com.brilatec.android.adbookfair.attendeemeetings.models.Meeting
import com.brilatec.android.adbookfair.attendeemeetings.usecases.ScheduleMeetingUseCase
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

/**
 * Sends a meeting request; the created meeting or the error text reach the screen as LiveData.
 */
class MeetingViewModel : ViewModel() {

    /**
     * Work runs on the IO scheduler and results arrive on the main thread, which setting
     * LiveData.value requires.
     */
    private val scheduleMeetingUseCase = ScheduleMeetingUseCase(BrilatecApplication.getContext(), Schedulers.io(),
            AndroidSchedulers.mainThread())

    private val meetingLiveData = MutableLiveData<Meeting>()
    private val errorLiveData = MutableLiveData<String>()

    fun getMeeting(): LiveData<Meeting> = meetingLiveData

    fun getError(): LiveData<String> = errorLiveData

    fun requestMeeting(ownerId: String, eventId: String, type: String, desc: String, attendees: ArrayList<String>,
                       start: String, end: String, location: String) {
        // The subscription is handed to the use case, and onCleared calls dispose on the same use
        // case when the ViewModel ends. An ApiException without an X-Error message posts null.
        scheduleMeetingUseCase.addObserver(scheduleMeetingUseCase.sendMeetingRequest(ownerId, eventId, type, desc,
                attendees, start, end, location)
                .subscribe({ meetingLiveData.value = it }, {
                    // Other failures post an empty text: the screen re-enables its button without a toast.
                    errorLiveData.value = if (it is ApiException) it.xErrorMessage else ""
                }))
    }

    override fun onCleared() {
        super.onCleared()
        scheduleMeetingUseCase.dispose()
    }
}
