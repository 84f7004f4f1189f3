/*
 * Kinds of screen state a ViewStateResource carries to the UI.
 */
package com.brilatec.android.adbookfair.arch.presentation

enum class ViewState {
    LOADING,
    DATA,
    NETWORK_ERROR,
    SERVER_ERROR
}
