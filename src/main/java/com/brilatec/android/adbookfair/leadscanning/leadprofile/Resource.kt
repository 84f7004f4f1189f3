/*
 * Pairs a DataState with its lead; the view model posts a non-null lead only with LOADED.
 */
package com.brilatec.android.adbookfair.leadscanning.leadprofile

import com.brilatec.android.adbookfair.leadscanning.models.LeadModel

data class Resource(val status: DataState, val data: LeadModel?)
