package com.brilatec.android.adbookfair.eventslist.events

import com.brilatec.android.adbookfair.arch.domain.UseCase
import com.brilatec.android.adbookfair.eventslist.data.EventEntityMapper
import com.brilatec.android.adbookfair.eventslist.data.EventModel
import com.brilatec.android.adbookfair.eventslist.data.EventsRepository
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Loads the organization's events of one status and maps them to EventModel. The mapping runs on
 * the IO thread, because the cached list is made of Realm rows bound to that thread.
 */
class EventsUseCase(private val eventsRepository: EventsRepository.EventsDataSource) :
    UseCase(Schedulers.io(), AndroidSchedulers.mainThread()) {

    /**
     * Keep observeOn after map. The mapping then runs on the IO thread together with the Realm
     * rows, and only the mapped EventModel list reaches the main thread.
     */
    fun getEvents(
        organizationId: String,
        inTimeZone: Boolean?,
        page: Int?,
        perPage: Int?,
        resvp: String?,
        status: String?
    ): Flowable<List<EventModel>> =
        eventsRepository.getEvents(organizationId, inTimeZone, page, perPage, resvp, status)
            .map { EventEntityMapper.transformCollection(it) }
            .subscribeOn(executorThread)
            .observeOn(uiThread)
}
