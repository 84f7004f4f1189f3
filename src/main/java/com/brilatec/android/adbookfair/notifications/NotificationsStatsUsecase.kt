package com.brilatec.android.adbookfair.notifications

import android.content.Context

import com.brilatec.android.adbookfair.arch.data.ApiClient
import com.brilatec.android.adbookfair.arch.domain.UseCase

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Reads the unread-notifications counter for an event or an organization. The request runs on
 * the io scheduler and results arrive on the main thread, so callers can update their badges.
 */
class NotificationsStatsUsecase : UseCase(Schedulers.io(), AndroidSchedulers.mainThread()) {

    /**
     * A new Single per call; nothing is sent until it is subscribed, and an HTTP error status
     * still arrives as a Response, so callers check isSuccessful.
     */
    fun getNotificationsStats(context: Context, eventId: String?, organizationId: String?) =
        ApiClient.getInstance(context)
            .getService(NotificationsStatsApi::class.java)
            .getNotificationsStats(eventId, organizationId)
            .subscribeOn(executorThread).observeOn(uiThread)
}
