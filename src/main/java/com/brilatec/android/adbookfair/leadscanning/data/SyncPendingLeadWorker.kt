/*
 * Uploads one queued lead scan in the background and turns the outcome into a WorkManager result.
 * It reads the event id, code, rate, notes and offline flag from the work input and sends them
 * through LeadsRemoteSource.saveLead. On success it reports the saved lead to LeadScanningTracking
 * and deletes the pending copy by code. A 4xx HTTP error also deletes it and ends as success,
 * while any other error asks WorkManager to retry.
 */
package com.brilatec.android.adbookfair.leadscanning.data

import android.content.Context
import android.util.Log
import androidx.work.ListenableWorker
import androidx.work.RxWorker
import androidx.work.WorkerParameters
import com.brilatec.android.adbookfair.leadscanning.mixpanel.LeadScanningTracking
import com.brilatec.android.adbookfair.leadscanning.usecase.PendingLeadUseCase
import io.reactivex.Single
import retrofit2.HttpException

class SyncPendingLeadWorker(context: Context, params: WorkerParameters) : RxWorker(context, params) {

    override fun createWork(): Single<ListenableWorker.Result> {
        Log.d(TAG, "createWork")

        // toString() turns a missing key into the text "null", so these strings are never null.
        val eventId = inputData.getString(INPUT_EVENT_ID).toString()
        val code = inputData.getString(INPUT_CODE).toString()
        val rate = inputData.getInt(INPUT_RATE, 0)
        val notes = inputData.getString(INPUT_NOTES).toString()
        val isOffline = inputData.getBoolean(INPUT_IS_OFFLINE, false)

        val tracking = LeadsRemoteSource.getInstance(applicationContext).saveLead(
            eventId, code, rate, notes
        ).doOnSuccess {
            Log.d(TAG, "doOnSuccess LeadId=${it.leadId}")

            // Notes are reported only as "Empty" or "Not Empty". A null or empty leadId is
            // reported as "New", and any other leadId as "Modified".
            LeadScanningTracking.trackLeadSaved(
                eventId,
                it.code,
                it.leadId ?: "",
                it.title,
                it.company,
                it.country,
                it.rate,
                if (it.notes.isNullOrEmpty()) "Empty" else "Not Empty",
                if (it.leadId.isNullOrEmpty()) "New" else "Modified",
                it.scannedByMembershipId,
                it.scannedByMembershipCompany,
                isOffline
            )

            // delete code
            PendingLeadUseCase.deletePendingLead(code).subscribe()

        }.map {
            Log.d(TAG, "Result.success()")
            ListenableWorker.Result.success()
        }.onErrorReturn {
            Log.d(TAG, "Result.retry()")
            // A 404, for example, drops the pending lead so it is not resent, while a 500 or a
            // network error is retried later.
            if (it is HttpException && it.code() >= 400 && it.code() <= 499) {
                // delete code
                PendingLeadUseCase.deletePendingLead(code).subscribe()
                ListenableWorker.Result.success()
            } else
                ListenableWorker.Result.retry()
        }

        return tracking
    }

}
