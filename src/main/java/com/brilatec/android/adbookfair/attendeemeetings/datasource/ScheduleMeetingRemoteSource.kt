/*
 * Calls the attendee meeting API through the shared ApiClient and turns each Retrofit response
 * into its body. Every method gets the AttendeeMeetingApi service, runs handleException on each
 * response, then maps it to body(). A response carrying both the X-Error and X-Error-Code headers
 * therefore ends the stream with an ApiException instead of a value. The companion keeps one
 * lazily created instance.
 */
package com.brilatec.android.adbookfair.attendeemeetings.datasource

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log

import com.brilatec.android.adbookfair.arch.data.ApiClient
import com.brilatec.android.adbookfair.attendeemeetings.api.ApiException
import com.brilatec.android.adbookfair.attendeemeetings.api.AttendeeMeetingApi
import com.brilatec.android.adbookfair.attendeemeetings.models.Meeting
import com.brilatec.android.adbookfair.util.UtilFunctions

import io.reactivex.Observable
import io.reactivex.Single

import java.util.ArrayList

import retrofit2.Response

class ScheduleMeetingRemoteSource(val context: Context) :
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
        // The steps run in order: handleException sees the raw response first, and only a response
        // without both error headers reaches map, which emits its body as the Meeting.
        return ApiClient.getInstance(context)
            .getService(AttendeeMeetingApi::class.java)
            .sendMeetingRequest(ownerId, eventId, meetingType, description, participants, startsAt, endsAt, location)
            .doOnSuccess { handleException(it) }
            .map { it.body() }
    }

    override fun getMeetingDetails(meetingId: String): Single<Meeting> {
        return ApiClient.getInstance(context)
            .getService(AttendeeMeetingApi::class.java)
            .getMeetingDetails(meetingId)
            .doOnSuccess { handleException(it) }
            .map { it.body() }
    }

    override fun updateMeeting(meetingId: String, status: String): Single<Meeting> {
        return ApiClient.getInstance(context)
            .getService(AttendeeMeetingApi::class.java)
            .updateMeeting(meetingId, status)
            .doOnSuccess { handleException(it) }
            .map { it.body() }
    }

    /**
     * Unlike the Single calls, this is a stream, so the error check runs on each emitted response
     * and an ApiException ends the stream at that item.
     */
    override fun getMeetings(attendeeId: String, date: String): Observable<List<Meeting>> {
        return ApiClient.getInstance(context)
            .getService(AttendeeMeetingApi::class.java)
            .getMeetingsByDay(attendeeId, date)
            .doOnNext { handleException(it) }
            .map { it.body() }
    }

    companion object {
        private const val TAG = "ScheduleMeetingRemote"
        private const val X_MESSAGE = "X-Error"
        private const val X_MESSAGE_CODE = "X-Error-Code"

        /**
         * Holds the one shared instance, together with the Context it was first built with.
         */
        @SuppressLint("StaticFieldLeak")
        private var scheduleMeetingRemoteSource: ScheduleMeetingRemoteSource? = null

        /**
         * Creates the instance on the first call; later calls return that instance and ignore
         * their context argument.
         */
        fun getInstance(context: Context): ScheduleMeetingRemoteSource {
            if (scheduleMeetingRemoteSource == null) {
                scheduleMeetingRemoteSource =
                        ScheduleMeetingRemoteSource(context)
            }
            return scheduleMeetingRemoteSource!!
        }
    }

    // Throws an ApiException when the response carries both error headers
    fun handleException(response: Response<*>) {
        val errorMessage: String? = response.headers().get(X_MESSAGE)
        val errorCode: String? = response.headers().get(X_MESSAGE_CODE)

        if (UtilFunctions.stringIsNotEmpty(errorMessage) && UtilFunctions.stringIsNotEmpty(errorCode)) {
            Log.d(TAG, "sendMeetingRequest: $errorMessage")
            // RxJava catches a throw from inside doOnSuccess or doOnNext and delivers it to the
            // subscriber as an error, so it does not escape the call.
            throw ApiException(errorCode!!, errorMessage!!)
        }
    }
}
