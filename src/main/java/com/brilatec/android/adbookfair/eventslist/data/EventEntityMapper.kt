/*
 * Converts EventApiV2 records from the API into EventModel objects, copying id, name, location,
 * dates and timeState, and taking the large variant of the avatar and cover as logo and cover.
 */
package com.brilatec.android.adbookfair.eventslist.data

import com.brilatec.android.adbookfair.data.EventApiV2

object EventEntityMapper {

    fun transform(eventEntity: EventApiV2): EventModel? {
        return EventModel(
            id = eventEntity.id, name = eventEntity.name, location = eventEntity.location,
            startDate = eventEntity.startDate, endDate = eventEntity.endDate,
            state = eventEntity.timeState
            , eventLogo = eventEntity.avatar.large
            , eventCover = eventEntity.cover.large
        )
    }

    fun transformCollection(eventEntityCollection: Collection<EventApiV2>): List<EventModel> {
        // Runs each element through transform in the collection's iteration order, giving a new
        // list.
        return eventEntityCollection.mapNotNull { transform(it) }
    }

}
