package com.brilatec.android.adbookfair.eventslist.events

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import com.brilatec.android.adbookfair.arch.presentation.ViewState
import com.brilatec.android.adbookfair.arch.presentation.ViewStateResource
import com.brilatec.android.adbookfair.attendeemeetings.api.ApiException
import com.brilatec.android.adbookfair.eventslist.data.EventModel
import java.io.IOException

/**
 * Posts LOADING, then DATA for each emission (page 1 emits the cache, then the network result), or
 * NETWORK_ERROR / SERVER_ERROR.
 */
class EventsListViewModel(private val eventsUseCase: EventsUseCase) : ViewModel() {

    private val eventsStateData = MutableLiveData<ViewStateResource<ViewState, List<EventModel>>>()

    val eventsState: LiveData<ViewStateResource<ViewState, List<EventModel>>> = eventsStateData

    /**
     * firstLevel and sort have no counterpart in the events API; in_timezone is asked for so that
     * the dates come in the event's own time zone.
     */
    @Suppress("UNUSED_PARAMETER")
    fun getEvents(organizationId: String, firstLevel: Boolean, page: Int, per: Int, sort: String?, statueses: String) {
        // Posted before subscribing, so observers see LOADING before the cached list arrives.
        eventsStateData.value = ViewStateResource(ViewState.LOADING, null, null)
        eventsUseCase.addObserver(
            eventsUseCase.getEvents(organizationId, true, page, per, null, statueses)
                .subscribe({
                    eventsStateData.value = ViewStateResource(ViewState.DATA, it, null)
                }, {
                    // Only an IOException counts as a network failure; any other error, including
                    // one thrown while mapping, shows as a server error. The message is null
                    // unless the error is an ApiException.
                    val state = if (it is IOException) ViewState.NETWORK_ERROR else ViewState.SERVER_ERROR
                    eventsStateData.value = ViewStateResource(state, null, (it as? ApiException)?.xErrorMessage)
                })
        )
    }

    override fun onCleared() {
        super.onCleared()
        eventsUseCase.dispose()
    }

    class Factory(private val eventsUseCase: EventsUseCase) : ViewModelProvider.Factory {
        /**
         * Always builds an EventsListViewModel, whatever class is asked for, so use this factory
         * only for that class.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel?> create(modelClass: Class<T>): T = EventsListViewModel(eventsUseCase) as T
    }
}
