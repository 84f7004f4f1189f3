/*
 * Fetches an organization's events from a paged remote API and caches them in the default Realm
 * database, with a local source that reads that cache back. Remote calls the service, checks the
 * error headers through handleException and writes each body to Realm. EventsDataSource puts the
 * cached events ahead of the network results for the first page and saves the network results
 * again. Remote and EventsDataSource are each created lazily as one shared instance.
 */
package com.brilatec.android.adbookfair.eventslist.data

import android.util.Log
import com.brilatec.android.adbookfair.arch.data.ApiClient
import com.brilatec.android.adbookfair.attendeemeetings.api.ApiException
import com.brilatec.android.adbookfair.data.EventApiV2
import com.brilatec.android.adbookfair.util.UtilFunctions
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.realm.Realm
import io.realm.Sort
import retrofit2.Response

interface EventsRepository {
    fun getEvents(
        organizationId: String,
        inTimeZone: Boolean?,
        page: Int?,
        perPage: Int?,
        resvp: String?,
        status: String?
    ): Flowable<MutableList<EventApiV2>>

    fun getEventsCount(organizationId: String): Single<Int>

    fun saveEvents(eventsMutableList: MutableList<EventApiV2>, status: String?) : Completable {
        TODO("Implementation of Interface")
    }

    /**
     * The status argument is not used. copyToRealmOrUpdate replaces rows that share a primary key,
     * so an event fetched twice overwrites its cached copy. use closes the Realm instance after
     * the transaction.
     */
    fun saveEventsToDb(
        eventsMutableList: MutableList<EventApiV2>,
        status: String?
    ) {
        Realm.getDefaultInstance().use {
            it.executeTransaction { r ->
                r.copyToRealmOrUpdate(eventsMutableList)
            }
        }
    }

    class Remote(private val apiClient: ApiClient) : EventsRepository {

        override fun getEvents(
            organizationId: String,
            inTimeZone: Boolean?,
            page: Int?,
            perPage: Int?,
            resvp: String?,
            status: String?
        ): Flowable<MutableList<EventApiV2>> =
            apiClient.getService(EventsApi::class.java)
                .getEvents(
                    organizationId = organizationId,
                    page = page,
                    perPage = perPage,
                    rsvpCode = resvp,
                    status = status,
                    in_timezone = inTimeZone
                )
                .doOnNext { resp ->
                    handleException(resp)

                    // handleException runs first, so a response that carries error headers fails
                    // the stream before anything is cached.
                    resp.body()?.let {
                        saveEventsToDb(it, status)
                    }
                }
                .map { it.body()!! }

        override fun getEventsCount(organizationId: String): Single<Int> =
            apiClient.getService(EventsApi::class.java)
                .getEventsCount(organizationId = organizationId)
                .map {
                    // The count comes only from the X-Total response header, so a header of "42"
                    // yields 42; the body is never read.
                    it.headers().get("X-Total")?.toInt()
                }

        companion object {
            @Volatile
            private var INSTANCE: Remote? = null

            public fun getInstance(apiClient: ApiClient): Remote {
                // The second null check inside synchronized stops two threads from both creating
                // an instance. Once one exists, the apiClient passed to later calls is ignored.
                return INSTANCE ?: synchronized(this) {

                    INSTANCE ?: Remote(apiClient).also { INSTANCE = it }
                }
            }

        }
    }

    class EventsDataSource(
        val remote: EventsRepository,
        val local: EventsRepository
    ) : EventsRepository {

        override fun getEvents(
            organizationId: String,
            inTimeZone: Boolean?,
            page: Int?,
            perPage: Int?,
            resvp: String?,
            status: String?
        ): Flowable<MutableList<EventApiV2>> {

            // Saving here also caches results when remote is not a Remote. With a Remote, each
            // page is written twice.
            val network = remote.getEvents(organizationId, inTimeZone, page, perPage, resvp, status)
                    .doOnNext { saveEventsToDb(it, status) }

            // Later pages come only from the network; the first page emits cached events before fresh ones
            return if (page ?: 1 > 1)
                 // A page of 3 returns only network results; a null page counts as 1 and takes the
                 // concat branch.
                 network
            else
                Flowable.concat(
                    local.getEvents(organizationId, inTimeZone, page, perPage, resvp, status),
                    network
                )
        }

        override fun getEventsCount(organizationId: String): Single<Int> =
            remote.getEventsCount(organizationId)

        companion object{
            @Volatile
            private var INSTANCE: EventsDataSource? = null

            fun getInstance(
                remote: Remote,
                local: Local
            ): EventsDataSource {
                // The same double-checked singleton applies, so the sources passed to later calls
                // are ignored.
                return INSTANCE ?: synchronized(this) {
                    INSTANCE ?: EventsDataSource(remote, local).also { INSTANCE = it }
                }
            }
        }

    }

    object Local : EventsRepository {

        override fun getEvents(
            organizationId: String,
            inTimeZone: Boolean?,
            page: Int?,
            perPage: Int?,
            resvp: String?,
            status: String?
        ): Flowable<MutableList<EventApiV2>> =
            Flowable.fromCallable {
                // refresh lets the read see the latest committed writes. copyFromRealm detaches
                // the results so they stay usable after use closes the Realm. The organization and
                // paging arguments are ignored.
                Realm.getDefaultInstance().use { realm ->
                    realm.refresh()
                    realm.copyFromRealm(
                        realm.where(EventApiV2::class.java).equalTo("timeState", status)
                            .findAll().sort("startDate", Sort.DESCENDING)
                    )
                }
            }

        override fun getEventsCount(organizationId: String): Single<Int> {
            TODO("not implemented")
        }

        override fun saveEvents(
            eventsMutableList: MutableList<EventApiV2>,
            status: String?
        ): Completable =
            Completable.fromCallable {
                // The write runs only when the Completable is subscribed.
                saveEventsToDb(eventsMutableList, status)
            }


    }

    /**
     * The error is raised only when both headers are non-empty. Thrown inside doOnNext, the
     * ApiException reaches subscribers as the stream's error.
     */
    fun handleException(response: Response<*>) {
        val error = response.headers()["X-Error"]
        val errorCode = response.headers()["X-Error-Code"]
        if (UtilFunctions.stringIsNotEmpty(error)
            && UtilFunctions.stringIsNotEmpty(errorCode)
        ) {
            Log.d("ScheduleMeetingRemote", "sendMeetingRequest: $error")

            throw ApiException(errorCode, error)
        }
    }

}
