/*
 * Feeds a RecyclerView from a mutable list in which non-null entries are events and null entries
 * are progress rows. getItemViewType maps each entry's null-ness to an enum ordinal, and
 * onCreateViewHolder inflates the matching layout. The add, clear and remove methods change the
 * caller's list directly and then notify the RecyclerView.
 */
package com.brilatec.android.adbookfair.eventslist.events

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.brilatec.android.adbookfair.R
import com.brilatec.android.adbookfair.eventslist.data.EventModel
import com.brilatec.android.adbookfair.widget.ProgressViewHolder

/**
 *
 * Adapter for events; a null entry is shown as a progress item
 *
 */
class EventsAdapter(val events: MutableList<EventModel?>, var eventClicked: (EventModel) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Ordinals serve as the int view types.
     */
    enum class ViewType {
        VIEW_ITEM, VIEW_PROGRESS
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ViewType.VIEW_ITEM.ordinal) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.event_list_item, parent, false)
            EventViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.progressbar_layout, parent, false)
            ProgressViewHolder(view)
        }
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = events.get(position)
        // Progress rows bind nothing; the cast holds because getItemViewType gives non-null
        // entries the item type.
        if (model != null) {
            val eventViewHolder = holder as EventViewHolder
            eventViewHolder.bindEvent(model)
            // The listener is replaced on each bind so a recycled row reports its current model.
            eventViewHolder.itemView.setOnClickListener { eventClicked(model) }
        }
    }

    override fun getItemCount() = events.size


    /**
     * Bulk append refreshes the whole list.
     */
    fun addItems(data: List<EventModel>) {
        events.addAll(data)
        notifyDataSetChanged()
    }

    fun clearItems() {
        events.clear()
        notifyDataSetChanged()
    }

    /**
     * Passing null appends a progress row at the end.
     */
    fun addItem(item: EventModel?) {
        events.add(item)
        notifyItemInserted(events.size - 1)
    }

    /**
     * Removes the final row, such as a trailing progress row; does nothing on an empty list.
     */
    fun removeLastItem() {
        if (events.size > 0) {
            val lastIndex = events.size - 1
            events.removeAt(lastIndex)
            notifyItemRemoved(lastIndex)
        }
    }


    override fun getItemViewType(position: Int): Int {
        return if (events.get(position) != null) ViewType.VIEW_ITEM.ordinal else ViewType.VIEW_PROGRESS.ordinal
    }
}
