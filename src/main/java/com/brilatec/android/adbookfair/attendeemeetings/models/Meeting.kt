/*
 * Gson model of one meeting. @SerializedName maps the snake_case JSON keys to these Kotlin names.
 * A missing key leaves its field at the initializer value: null for most fields, false for
 * isOwnedByMe.
 */
package com.brilatec.android.adbookfair.attendeemeetings.models

import com.google.gson.annotations.SerializedName

class Meeting {

    @SerializedName("id")
    var id: String? = null
    @SerializedName("event_id")
    var eventId: String? = null
    @SerializedName("requester")
    var requester: Participant? = null
    @SerializedName("type")
    var type: String? = null
    @SerializedName("description")
    var description: String? = null
    @SerializedName("participants")
    var participants: List<Participant>? = null
    /**
     * Holds the start, end and duration of the meeting as unparsed strings.
     */
    @SerializedName("time")
    var time: TimeSlot? = null
    @SerializedName("location")
    var location: String? = null
    @SerializedName("slot_id")
    var slotId: String? = null
    @SerializedName("status")
    var status: String? = null
    @SerializedName("created_at")
    var createdAt: String? = null
    @SerializedName("owned_by_me")
    var isOwnedByMe: Boolean = false
}
