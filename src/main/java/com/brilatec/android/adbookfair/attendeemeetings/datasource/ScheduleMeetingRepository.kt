/*
 * Gives callers the ScheduleMeetingDataSource operations by passing each call unchanged to the
 * remote source and returning its Single or Observable as is. The private constructor leaves
 * getInstance as the only way to obtain a repository, and getInstance keeps a single shared one.
 */
package com.brilatec.android.adbookfair.attendeemeetings.datasource

import com.brilatec.android.adbookfair.attendeemeetings.models.Meeting

import io.reactivex.Observable
import io.reactivex.Single

import java.util.ArrayList

class ScheduleMeetingRepository private constructor(val scheduleMeetingRemoteSource: ScheduleMeetingRemoteSource) :
    ScheduleMeetingDataSource {

    override fun sendMeetingRequest(
        ownerId: String,
        eventId: String,
        meetingType: String,
        description: String,
        participants: ArrayList<String>,
        startsAt: String,
        endsAt: String,
        location: String
    ): Single<Meeting> {
        // Nothing is cached or mapped here, so errors from the remote source, such as
        // ApiException, reach the subscriber unchanged.
        return scheduleMeetingRemoteSource.sendMeetingRequest(
            ownerId,
            eventId,
            meetingType,
            description,
            participants,
            startsAt,
            endsAt,
            location
        )
    }

    override fun getMeetingDetails(meetingId: String): Single<Meeting> {
        return scheduleMeetingRemoteSource.getMeetingDetails(meetingId)
    }

    override fun updateMeeting(meetingId: String, status: String): Single<Meeting> {
        return scheduleMeetingRemoteSource.updateMeeting(meetingId, status)
    }

    override fun getMeetings(attendeeId: String, date: String): Observable<List<Meeting>> {
        return scheduleMeetingRemoteSource.getMeetings(attendeeId, date)
    }

    companion object {
        private var scheduleMeetingRepository: ScheduleMeetingRepository? = null

        /**
         * The remote source passed on the first call stays in the static field; later calls return
         * the same repository and ignore their argument.
         */
        fun getInstance(scheduleMeetingRemoteSource: ScheduleMeetingRemoteSource): ScheduleMeetingRepository {
            if (scheduleMeetingRepository == null) {
                scheduleMeetingRepository = ScheduleMeetingRepository(scheduleMeetingRemoteSource)
            }
            return scheduleMeetingRepository!!
        }
    }
}
