/*
 * Carries a lead's new rating and notes for an edit.
 */
package com.brilatec.android.adbookfair.leadscanning.data.requests

data class EditLeadRequest(val rate:Int, val notes:String)
