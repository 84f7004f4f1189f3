/*
 * Declares the meeting operations that both the remote source and the repository implement:
 * sending a meeting request, fetching or updating one meeting by id, and listing an attendee's
 * meetings for a date.
 */
package com.brilatec.android.adbookfair.attendeemeetings.datasource

import com.brilatec.android.adbookfair.attendeemeetings.models.Meeting

import io.reactivex.Observable
import io.reactivex.Single

import java.util.ArrayList

interface ScheduleMeetingDataSource {

    fun sendMeetingRequest(
        ownerId: String,
        eventId: String,
        meetingType: String,
        description: String,
        participants: ArrayList<String>,
        startsAt: String,
        endsAt: String,
        location: String
    ): Single<Meeting>

    fun getMeetingDetails(meetingId: String): Single<Meeting>

    fun updateMeeting(meetingId: String, status: String): Single<Meeting>

    fun getMeetings(attendeeId:String, date : String): Observable<List<Meeting>>

}
