/*
 * Shows a caller-owned list of LeadModel as pending-lead rows, all inflated from one layout.
 * addItems and clearItems change that same list but never notify the RecyclerView, so rows update
 * only after a notify call.
 */
package com.brilatec.android.adbookfair.leadscanning.leadslist.pendingleads

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.brilatec.android.adbookfair.R
import com.brilatec.android.adbookfair.leadscanning.models.LeadModel

class PendingLeadsAdapter(private val items: ArrayList<LeadModel>):RecyclerView.Adapter<PendingLeadsViewHolder>() {
    var itemClick: ((LeadModel) -> Unit)? = null
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * onCreateViewHolder ignores this view type and always inflates the same layout.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].listItemType
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PendingLeadsViewHolder {
        // itemClick is read when the holder is created, so a later change does not reach holders
        // that already exist.
        return PendingLeadsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_pending_lead, parent, false),itemClick)
    }

    override fun onBindViewHolder(holder: PendingLeadsViewHolder, position: Int) {
        holder.bindItem(items[position])
    }

    fun addItems(items: List<LeadModel>) {
        this.items.addAll(items)
    }

    fun clearItems() {
        this.items.clear()
    }

}
