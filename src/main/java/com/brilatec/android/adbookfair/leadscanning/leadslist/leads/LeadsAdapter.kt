/*
 * Feeds a RecyclerView from one list of LeadModelBase items and picks the row layout by each
 * item's listItemType: TYPE_HEADER rows get LeadGroupHeaderViewHolder, and every other type gets
 * LeadsViewHolder. The handler from setItemClick is handed to each holder when it is bound, so
 * holders bound before it is set keep a null handler until they are bound again.
 */
package com.brilatec.android.adbookfair.leadscanning.leadslist.leads

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.brilatec.android.adbookfair.R
import com.brilatec.android.adbookfair.leadscanning.models.LeadModelBase

/**
 * Leads, or group headers each followed by their leads. The mutators don't notify: the caller does.
 */
class LeadsAdapter(val eventId: String) : RecyclerView.Adapter<ParentLeadViewHolder>() {

    private val items = mutableListOf<LeadModelBase>()
    private var itemClick: ((LeadModelBase) -> Unit)? = null

    fun setItemClick(itemClick: (LeadModelBase) -> Unit) {
        this.itemClick = itemClick
    }

    fun clearItems() {
        items.clear()
    }

    fun addItems(leads: List<LeadModelBase>) {
        items.addAll(leads)
    }

    override fun getItemViewType(position: Int): Int = items[position].listItemType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParentLeadViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == LeadModelBase.TYPE_HEADER)
            LeadGroupHeaderViewHolder(inflater.inflate(R.layout.item_lead_group_header, parent, false))
        else
            LeadsViewHolder(inflater.inflate(R.layout.item_lead, parent, false))
    }

    override fun onBindViewHolder(holder: ParentLeadViewHolder, position: Int) {
        // Assigned on every bind because a recycled holder may still hold the handler from an
        // earlier bind.
        holder.itemClick = itemClick
        holder.bindItem(items[position])
    }

    override fun getItemCount(): Int = items.size
}
