/*
 * Holds scanned leads in the default Realm until they are synced, and schedules a background sync
 * job for each lead added. Adding a lead inserts or overwrites its row and then enqueues a
 * WorkManager request that runs only with a network connection. Deleting removes every row with a
 * given code. Reading streams an event's rows as LeadModel lists that emit again whenever those
 * rows change.
 */
package com.brilatec.android.adbookfair.leadscanning.data

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.brilatec.android.adbookfair.leadscanning.data.entities.PendingLeadEntity
import com.brilatec.android.adbookfair.leadscanning.data.mappers.PendingLeadEntityMapper
import com.brilatec.android.adbookfair.leadscanning.models.LeadModel

import io.reactivex.Completable
import io.reactivex.Flowable
import io.realm.Realm

import java.util.concurrent.TimeUnit

interface PendingLeadsRepository {

	fun getPendingLeads(eventId: String): Flowable<List<LeadModel>>

	fun addPendingLead(
		eventId: String, code: String, rate: Int, notes: String, scannedById: String, scannedDate: String,
		firstName: String, lastName: String, title: String, company: String,
		email: String, phone: String, city: String, country: String, imageUrl: String, isOffline: Boolean
	): Completable

	fun deletePendingLead(code: String): Completable

	object Local : PendingLeadsRepository {

		override fun getPendingLeads(eventId: String): Flowable<List<LeadModel>> {

			// The Realm opened here is closed when the stream completes, fails or is cancelled.
			val realm = Realm.getDefaultInstance()

			// The async query first emits results that are not yet loaded, so filtering on
			// isLoaded keeps that empty placeholder from reaching subscribers as if the event had
			// no pending leads.
			return realm.where(PendingLeadEntity::class.java)
				.equalTo("eventId", eventId)
				.findAllAsync()
				.asFlowable()
				.filter { it.isLoaded }
				.map { PendingLeadEntityMapper.transform(it) }
				.doFinally {
					realm.close()
				}
		}

		override fun addPendingLead(
			eventId: String, code: String, rate: Int, notes: String, scannedById: String, scannedDate: String,
			firstName: String, lastName: String, title: String, company: String,
			email: String, phone: String, city: String, country: String, imageUrl: String, isOffline: Boolean
		): Completable {
			return Completable.fromCallable {
				Realm.getDefaultInstance().use {
					// The write commits as one transaction, and use closes the Realm even if it
					// throws; an exception here also means no work request is enqueued.
					it.executeTransaction { realm ->

						val pendingLead = PendingLeadEntity(
							eventId, code, rate, notes, scannedById, scannedDate, firstName, lastName,
							title, company, email, phone, city, country, imageUrl
						)

						realm.insertOrUpdate(pendingLead)
					}
				}

				//region Enque SyncPendingLeadWork

				// Unique Id for each Work to enqueue different works
				val workId = "SyncPendingLeadWorker-$code"

				// Only these values reach the worker. The contact fields stay in Realm alone, and
				// isOffline goes only to the worker, never into the entity. Failed runs retry with
				// exponential backoff that starts at 10 s and doubles on each attempt.
				val inputData = Data.Builder()
					.putString("INPUT_EVENT_ID", eventId)
					.putString("INPUT_CODE", code)
					.putInt("INPUT_RATE", rate)
					.putString("INPUT_NOTES", notes)
					.putBoolean("INPUT_IS_OFFLINE", isOffline)
					.build()

				// Define the work constraints
				val constraints = Constraints.Builder()
					.setRequiredNetworkType(NetworkType.CONNECTED)
					.build()

				// Define One time work request to perform this work request
				val syncPendingLeadWorkRequest = OneTimeWorkRequest.Builder(SyncPendingLeadWorker::class.java)
					.addTag(workId)
					.addTag("SyncPendingLead")
					.setInputData(inputData)
					.setConstraints(constraints)
					.setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10000, TimeUnit.MILLISECONDS)
					.build()

				// Enqueue the worker
				WorkManager.getInstance().enqueue(syncPendingLeadWorkRequest)

				//endregion

				true
			}
		}

		override fun deletePendingLead(code: String): Completable {
			return Completable.fromCallable {

				Realm.getDefaultInstance().use {
					// Refreshing brings this instance up to date, so the query sees rows committed
					// from other threads.
					it.refresh()

					val results = it.where(PendingLeadEntity::class.java)
						.equalTo("code", code)
						.findAll()

					// deleteAllFromRealm needs a write transaction; if no rows match, nothing is
					// deleted and the Completable still completes.
					it.executeTransaction {
						results.deleteAllFromRealm()
					}

				}

				true
			}
		}

	}
}
