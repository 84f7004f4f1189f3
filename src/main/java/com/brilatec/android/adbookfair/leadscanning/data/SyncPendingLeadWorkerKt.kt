/*
 * Holds the keys for SyncPendingLeadWorker's input data and the tag it logs under.
 */
@file:JvmName("SyncPendingLeadWorkerKt")

package com.brilatec.android.adbookfair.leadscanning.data

const val INPUT_CODE = "INPUT_CODE"
const val INPUT_EVENT_ID = "INPUT_EVENT_ID"
const val INPUT_IS_OFFLINE = "INPUT_IS_OFFLINE"
const val INPUT_NOTES = "INPUT_NOTES"
const val INPUT_RATE = "INPUT_RATE"

internal val TAG = SyncPendingLeadWorker::class.java.simpleName
