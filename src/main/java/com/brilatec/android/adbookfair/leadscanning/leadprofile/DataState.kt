/*
 * Lists the outcomes of a lead request that Resource carries to observers.
 */
package com.brilatec.android.adbookfair.leadscanning.leadprofile

enum class DataState {
    LOADED, CANT_FIND_LEAD, TIMEOUT_ERROR, NETWORK_ERROR, UNKNOWN_ERROR
}
