/*
 * Holds one rating choice: its id, its label, and the drawables for the selected and unselected
 * looks.
 */
package com.brilatec.android.adbookfair.leadscanning.leadprofile

import android.support.annotation.DrawableRes

class LeadsRattingItem(val id: Int, val text: String,
                       @DrawableRes val iconSelected: Int,
                       @DrawableRes val iconUnSelected: Int)
