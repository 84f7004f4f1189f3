package com.brilatec.android.adbookfair.leadscanning.leadsfilter.model

/**
 * A "group by" choice; value is what the server takes as group_by.
 */
class GroupItem(val value: String, title: String, icon: Int, isSelected: Boolean) : FilterItem(title, icon, isSelected)
