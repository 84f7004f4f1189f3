package com.brilatec.android.adbookfair.arch.presentation

/**
 * This class is a wrapper class around any data that would be sent to the UI with info about
 * what state the UI should show (Loading state, Data state, Network Error state, and others)
 *
 * @param VS This is the view state, it can only be a {@link ViewState} value
 * @param DATA This is the actual data object that will be sent to the UI
 *
 * @param viewStatus Defines the view state to be shown to the user
 * @param data The data to be sent to the UI, this is nullable so that loading state for example
 *             could still be set up properly without data set to the UI
 * @param errorMessage This maps backend responses in case of error to a string that could be used
 *                     in the UI, this param only makes sense if the viewStatus is set to an Error state
 *                     but this is not enforced in the ResourceClass
 */
class ViewStateResource<out VS:ViewState, out DATA>(val viewStatus : VS,
                                                    val data: DATA?,
                                                    val errorMessage : String?)
