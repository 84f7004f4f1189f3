package com.brilatec.android.adbookfair.leadscanning.models

/**
 * A row of the leads list: a lead or a group header.
 */
interface LeadModelBase {
    /**
     * LeadsAdapter uses this as the view type: TYPE_HEADER or TYPE_LEAD.
     */
    val listItemType: Int

    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_LEAD = 1
    }
}
