/*
 * Export parameters: event, keyword and rating filters, type, subject, recipient emails.
 */
package com.brilatec.android.adbookfair.leadscanning.data.requests

data class ExportLeadsRequest(
    val event_id: String,
    val keyword: String,
    val rates: List<Int>,
    val type: String,
    val subject: String,
    val emails: List<String>
)
