package com.brilatec.android.adbookfair.leadscanning.leadsfilter.model

import android.support.annotation.DrawableRes

/**
 * A row of the leads filter sheet.
 */
open class FilterItem(val title: String, @DrawableRes val icon: Int, var isSelected: Boolean)
