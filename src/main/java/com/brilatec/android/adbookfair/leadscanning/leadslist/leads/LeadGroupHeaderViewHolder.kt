package com.brilatec.android.adbookfair.leadscanning.leadslist.leads

import android.view.View
import android.widget.TextView
import com.brilatec.android.adbookfair.R
import com.brilatec.android.adbookfair.leadscanning.models.LeadGroupHeaderModel
import com.brilatec.android.adbookfair.leadscanning.models.LeadModelBase

/**
 * Header of a group of leads: its title and size; "view all" shows when the group has more than
 * the three leads listed under it.
 */
class LeadGroupHeaderViewHolder(itemView: View) : ParentLeadViewHolder(itemView) {

    override fun bindItem(leadItem: LeadModelBase) {
        val header = leadItem as LeadGroupHeaderModel
        itemView.findViewById<TextView>(R.id.leadGroupTitle).text = header.groupTitle
        itemView.findViewById<TextView>(R.id.leadGroupCount).text = header.groupSize.toString()
        val viewAll = itemView.findViewById<View>(R.id.leadGroupViewAll)
        // Three leads are listed per group, so "view all" appears only when there are more. A size
        // of 5 shows it; a size of 3 hides it.
        viewAll.visibility = if (header.groupSize > 3) View.VISIBLE else View.GONE
        // The header itself is passed to the click, so the listener knows which group was tapped.
        viewAll.setOnClickListener { itemClick?.invoke(header) }
    }
}
