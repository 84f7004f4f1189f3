/*
 * Holds the two lead totals, myLeadsCount and allLeadsCount, together.
 */
package com.brilatec.android.adbookfair.leadscanning.models

data class LeadsCount(val myLeadsCount: Int, val allLeadsCount: Int)
