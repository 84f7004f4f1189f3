/*
 * Gives callers the scheduling repository's meeting operations as reactive streams. The remote
 * source and the repository that wraps it are obtained through getInstance when the use case is
 * built. Every method forwards its arguments to the repository unchanged. It then applies
 * subscribeOn with the executor scheduler and observeOn with the UI scheduler, both passed to
 * UseCase.
 */
package com.brilatec.android.adbookfair.attendeemeetings.usecases

import android.content.Context

import com.brilatec.android.adbookfair.arch.domain.UseCase
import com.brilatec.android.adbookfair.attendeemeetings.datasource.ScheduleMeetingRemoteSource
import com.brilatec.android.adbookfair.attendeemeetings.datasource.ScheduleMeetingRepository

import io.reactivex.Scheduler

class ScheduleMeetingUseCase(
    context: Context,
    executorThreadParam: Scheduler,
    uiThreadParam: Scheduler) : UseCase(executorThreadParam, uiThreadParam) {

    private val scheduleMeetingRemoteSource = ScheduleMeetingRemoteSource.getInstance(context)
    private val scheduleMeetingRepository = ScheduleMeetingRepository.getInstance(scheduleMeetingRemoteSource)

    /**
     * The repository work runs on executorThread once the stream is subscribed, and its results
     * arrive on uiThread.
     */
    fun sendMeetingRequest(ownerId: String,
                           eventId: String,
                           meetingType: String,
                           description:String,
                           participants:java.util.ArrayList<String>,
                           startsAt:String,
                           endsAt:String,
                           location:String)= scheduleMeetingRepository.sendMeetingRequest(ownerId,
        eventId,meetingType,description,participants,startsAt,endsAt,location).subscribeOn(executorThread).observeOn(uiThread)

    fun getMeetingDetails(meetingId: String) = scheduleMeetingRepository.getMeetingDetails(meetingId)
        .subscribeOn(executorThread).observeOn(uiThread)

    /**
     * The status string is passed through without any check against known values.
     */
    fun updateMeeting(meetingId: String,status:String) = scheduleMeetingRepository.updateMeeting(meetingId, status)
        .subscribeOn(executorThread).observeOn(uiThread)

    fun getMeetings(attendeeId: String, date: String) = scheduleMeetingRepository.getMeetings(attendeeId, date)
        .subscribeOn(executorThread).observeOn(uiThread)


}
