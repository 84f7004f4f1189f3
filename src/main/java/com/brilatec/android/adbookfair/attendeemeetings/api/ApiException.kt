package com.brilatec.android.adbookfair.attendeemeetings.api

/**
 * Error the server reports in the X-Error-Code / X-Error headers of an otherwise successful response.
 */
class ApiException(val xErrorCode: String?, val xErrorMessage: String?) : RuntimeException(xErrorMessage)
