/*
 * Event time states, each paired with the string value it carries.
 */
package com.brilatec.android.adbookfair.eventslist.data

enum class EventStatus(var value: String) {

    UPCOMING("upcoming"),
    LIVE("live"),
    PREVIOUS("past")

}
