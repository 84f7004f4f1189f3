package com.brilatec.android.adbookfair.leadscanning.leadsfilter.model

/**
 * A rating filter choice; value is the rate (0..3).
 */
class RateItem(val value: Int, title: String, icon: Int, isSelected: Boolean) : FilterItem(title, icon, isSelected)
