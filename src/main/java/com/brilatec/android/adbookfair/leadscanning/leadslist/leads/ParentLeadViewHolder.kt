/*
 * Base row holder for lead lists: subclasses draw a LeadModelBase in bindItem, and the owner sets
 * itemClick to receive taps.
 */
package com.brilatec.android.adbookfair.leadscanning.leadslist.leads

import android.support.v7.widget.RecyclerView
import android.view.View
import com.brilatec.android.adbookfair.leadscanning.models.LeadModelBase

abstract class ParentLeadViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bindItem(leadItem: LeadModelBase)
    var itemClick: ((LeadModelBase) -> Unit)? = null
}
