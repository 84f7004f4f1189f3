/*
 * Sends attendee-to-attendee meeting analytics through MixpanelUtil, one event per meeting action
 * or screen view. Each event's properties are built as a JSONObject and also logged at error
 * level. Every method creates its own MixpanelUtil from the application context, so no setup or
 * call order is needed. JSONException is caught and printed rather than thrown to the caller.
 */
package com.brilatec.android.adbookfair.attendeemeetings

import android.util.Log
import com.brilatec.android.adbookfair.application.BrilatecApplication
import com.brilatec.android.adbookfair.attendeemeetings.models.Meeting
import com.brilatec.android.adbookfair.util.MixpanelUtil
import org.json.JSONException
import org.json.JSONObject

object AttendeeMeetingTracking {

    val TAG = "AttendeeMeetingTracking"

    /**
     * Does nothing for a null meeting. Invitee fields come from the first participant only. A null
     * list or field is passed to put as null, which makes JSONObject drop that key, so the
     * property is simply absent from the event.
     */
    fun trackCreateMeeting(eventId: String?, meeting: Meeting?) {
        if (meeting != null) {
            try {
                val util = MixpanelUtil(BrilatecApplication.getContext())
                val jsonObject = JSONObject()
                jsonObject.put("Type", "Attendee to Attendee")
                jsonObject.put("Event ID", eventId)
                jsonObject.put("Invitee ID", meeting.participants?.get(0)?.id)
                jsonObject.put("Invitee Name", meeting.participants?.get(0)?.fullName)
                jsonObject.put("Invitee Company", meeting.participants?.get(0)?.company)
                jsonObject.put("Invitee Title", meeting.participants?.get(0)?.title)
                jsonObject.put("Sender Title", meeting.requester?.title)
                jsonObject.put("Sender Company", meeting.requester?.company)
                jsonObject.put("Day", meeting.time?.starts)
                jsonObject.put("Location", meeting.location)
                util.trackEvent("Meeting Request", jsonObject)
                Log.e(TAG, jsonObject.toString())
            } catch (ex: JSONException) {
                ex.printStackTrace()
            }

        }
    }

    @JvmStatic
    fun trackMeetingActions(eventId: String, meeting: Meeting) {
        val util = MixpanelUtil(BrilatecApplication.getContext())
        val jsonObject = JSONObject()
        try {
            jsonObject.put("Event ID", eventId)
            jsonObject.put("Type", "Attendee to Attendee")
            jsonObject.put("Meeting ID", meeting.id)
            jsonObject.put("Invitee ID", meeting.participants?.get(0)?.id)
            jsonObject.put("Invitee Name", meeting.participants?.get(0)?.fullName)
            jsonObject.put("Invitee Company", meeting.participants?.get(0)?.company)
            jsonObject.put("Invitee Title", meeting.participants?.get(0)?.title)
            jsonObject.put("Sender Company", meeting.requester?.company)
            jsonObject.put("Sender Title", meeting.requester?.title)

            // Only accepted, declined and canceled produce an event. Pending or any other status
            // sends nothing, though the JSON is still logged. DECLINED matches the string
            // "rejected".
            when (meeting.status) {
                MeetingStatus.ACCEPTED -> util.trackEvent("Meeting Accepted", jsonObject)
                MeetingStatus.DECLINED -> util.trackEvent("Meeting Declined", jsonObject)
                MeetingStatus.CANCELED -> util.trackEvent("Meeting Canceled", jsonObject)
            }
            Log.e(TAG, jsonObject.toString())
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }
    }

    @JvmStatic
    fun trackMeetingsListView(eventId: String) {
        val util = MixpanelUtil(BrilatecApplication.getContext())
        val jsonObject = JSONObject()
        try {
            jsonObject.put("Event ID", eventId)
            jsonObject.put("Type", "Attendee to Attendee")
            util.trackEvent("Meetings List View", jsonObject)
            Log.e(TAG, jsonObject.toString())
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }
    }

    @JvmStatic
    fun trackMeetingDetailsView(eventId: String, meeting: Meeting) {
        val util = MixpanelUtil(BrilatecApplication.getContext())
        val jsonObject = JSONObject()

        try {
            jsonObject.put("Event ID", eventId)
            jsonObject.put("Type", "Attendee to Attendee")
            // Unlike the action events, this one records the status string itself, such as
            // "rejected" for a declined meeting, plus the meeting's isOwnedByMe flag.
            jsonObject.put("Status", meeting.status)
            jsonObject.put("Owner", meeting.isOwnedByMe)
            util.trackEvent("Meeting Details View", jsonObject)
            Log.e(TAG, jsonObject.toString())
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }
    }
}
