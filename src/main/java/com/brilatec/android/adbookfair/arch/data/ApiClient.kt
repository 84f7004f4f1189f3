package com.brilatec.android.adbookfair.arch.data

/**
 * These values are lookup keys, each equal to its own name.
 */
const val TAG = "ApiClient"
const val CONNECT_TIMEOUT = "CONNECT_TIMEOUT"
const val READ_TIMEOUT = "READ_TIMEOUT"
const val WRITE_TIMEOUT = "WRITE_TIMEOUT"
