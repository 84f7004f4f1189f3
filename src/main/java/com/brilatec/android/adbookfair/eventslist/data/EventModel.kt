/*
 * Holds one event for the events list; dates, state and images may be null.
 */
package com.brilatec.android.adbookfair.eventslist.data

import java.util.Date

data class EventModel(
    var id: String, var name: String,
    var location: String, var startDate: Date?,
    var endDate: Date?, var state: String?,
    var eventLogo: String?=null, var eventCover:String?= null
)
