/*
 * Loads one meeting and changes its status through ScheduleMeetingUseCase, exposing the latest
 * Meeting and any error text as read-only LiveData. Each request method builds a call on the use
 * case, pushes a success into meetingDetailsLiveData and an error into errorLiveData through
 * side-effect operators, then hands the subscription to addObserver. The use case is disposed in
 * onCleared, when the ViewModel is destroyed.
 */
package com.brilatec.android.adbookfair.attendeemeetings.meetingdetails

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import com.brilatec.android.adbookfair.application.BrilatecApplication
import com.brilatec.android.adbookfair.attendeemeetings.api.ApiException
import com.brilatec.android.adbookfair.attendeemeetings.models.Meeting
import com.brilatec.android.adbookfair.attendeemeetings.usecases.ScheduleMeetingUseCase

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MeetingRequestDetailsViewModel: ViewModel() {

    private val scheduleMeetingUseCase: ScheduleMeetingUseCase = ScheduleMeetingUseCase(BrilatecApplication.getContext(), Schedulers.io(),
            AndroidSchedulers.mainThread())

    private val meetingDetailsLiveData: MutableLiveData<Meeting> = MutableLiveData()

    private val errorLiveData: MutableLiveData<String> = MutableLiveData()

    fun getMeetingDetailsData(): LiveData<Meeting> {
        return meetingDetailsLiveData
    }

    fun getError(): LiveData<String> {
        return errorLiveData
    }

    fun getMeetingDetails(meetingId: String) {
          // Results are handled in doOnSuccess and doOnError. The empty subscribe callbacks give
          // the error a consumer, so RxJava does not send it to its global handler as undelivered.
          scheduleMeetingUseCase.addObserver(scheduleMeetingUseCase.getMeetingDetails(meetingId).doOnSuccess{
              meetingDetailsLiveData.value = it
          }.doOnError{
              if (it is ApiException) {
                  errorLiveData.value = it.xErrorMessage
              } else {
                  // Failures other than ApiException post null, so observers of getError must
                  // accept a null message.
                  errorLiveData.value = null
              }
          }.subscribe({ }, { }))
    }

    fun updateMeeting(meetingId: String, status: String) {
        scheduleMeetingUseCase.addObserver(scheduleMeetingUseCase.updateMeeting(meetingId, status).doOnSuccess{
            meetingDetailsLiveData.value = it
        }.doOnError{
            // Unlike getMeetingDetails, failures other than ApiException leave errorLiveData
            // unchanged here.
            if (it is ApiException) {
                errorLiveData.value = it.xErrorMessage
            }
        }.subscribe({ }, { }))
    }

    override fun onCleared() {
        super.onCleared()
        scheduleMeetingUseCase.dispose()
    }
}
