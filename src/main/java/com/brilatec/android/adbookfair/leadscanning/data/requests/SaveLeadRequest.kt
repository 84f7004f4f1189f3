/*
 * Carries a scanned code with its rating and notes for an event.
 */
package com.brilatec.android.adbookfair.leadscanning.data.requests

data class SaveLeadRequest(
    val event_id: String,
    val code: String,
    val rate: Int,
    val notes: String
)
