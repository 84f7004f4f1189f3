/*
 * Holds lead totals that Gson reads from the JSON fields my_leads and all_leads.
 */
package com.brilatec.android.adbookfair.leadscanning.data.entities

import com.google.gson.annotations.SerializedName

data class LeadCountEntity (
    @SerializedName("my_leads")
    val myLeadsCount:Int,
    @SerializedName("all_leads")
    val allLeadsCount:Int)
