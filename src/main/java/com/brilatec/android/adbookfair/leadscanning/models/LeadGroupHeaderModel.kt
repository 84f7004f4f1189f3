/*
 * List row model for a lead group header, reporting TYPE_HEADER as its item type.
 */
package com.brilatec.android.adbookfair.leadscanning.models

class LeadGroupHeaderModel(val groupKey: String, val groupTitle: String, val groupSize: Int) : LeadModelBase {
    override val listItemType: Int
        get() = LeadModelBase.TYPE_HEADER
}
