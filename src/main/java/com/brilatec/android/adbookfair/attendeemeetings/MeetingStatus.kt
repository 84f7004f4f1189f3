/*
 * Status strings compared against Meeting.status; declined is spelled "rejected".
 */
package com.brilatec.android.adbookfair.attendeemeetings

object MeetingStatus {
    const val PENDING = "pending"
    const val ACCEPTED = "accepted"
    const val DECLINED = "rejected"
    const val CANCELED = "canceled"
}
