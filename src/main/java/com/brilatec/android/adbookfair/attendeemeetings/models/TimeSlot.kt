/*
 * Gson model of a meeting's time window. Its start, end and duration stay raw strings, or null
 * when absent.
 */
package com.brilatec.android.adbookfair.attendeemeetings.models

import com.google.gson.annotations.SerializedName

class TimeSlot {

    @SerializedName("starts")
    var starts: String? = null
    @SerializedName("ends")
    var ends: String? = null
    @SerializedName("duration")
    var duration: String? = null
}
