/*
 * Meeting kinds, each paired with its string form in value.
 */
package com.brilatec.android.adbookfair.attendeemeetings

enum class MeetingType(val value: String) {
    EXHIBITOR("ExhibitorMeeting"),
    ATTENDEE("AttendeeMeeting")
}
