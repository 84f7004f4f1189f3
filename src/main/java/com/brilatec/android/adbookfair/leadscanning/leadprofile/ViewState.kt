/*
 * Lists five display phases of the lead profile screen, separate from the DataState outcomes.
 */
package com.brilatec.android.adbookfair.leadscanning.leadprofile

enum class ViewState {
    LOADING, SAVING, DATA, NO_LEAD, FAILED
}
