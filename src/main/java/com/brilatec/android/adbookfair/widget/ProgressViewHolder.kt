/*
 * Binds a view holder by tinting the indeterminate drawable of its progress bar with the theme1
 * color.
 */
package com.brilatec.android.adbookfair.widget

import android.graphics.Color
import android.graphics.LightingColorFilter
import android.graphics.PorterDuff
import android.os.Build
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ProgressBar

import com.brilatec.android.adbookfair.R

import kotlinx.android.extensions.LayoutContainer

/**
 * The !! makes a null containerView throw during construction.
 */
class ProgressViewHolder(override val containerView: View?) : RecyclerView.ViewHolder(containerView!!), LayoutContainer {

    fun bindView() {
        val itemView = this.itemView
        if (Build.VERSION.SDK_INT >= 19) {

            val pBar = this.containerView!!.findViewById<View>(R.id.loadingProgressBar) as ProgressBar
            val mDrawable = pBar.indeterminateDrawable
            // Multiplying by black zeroes every colour channel, so adding theme1 leaves each pixel
            // theme1 with its own alpha.
            mDrawable.colorFilter = LightingColorFilter(Color.BLACK, itemView.resources.getColor(R.color.theme1))
        } else {
            val pBar = this.containerView!!.findViewById<View>(R.id.loadingProgressBar) as ProgressBar
            // Older API levels multiply by theme1 instead, so dark pixels stay dark.
            pBar.indeterminateDrawable.setColorFilter(itemView.resources.getColor(R.color.theme1), PorterDuff.Mode.MULTIPLY)
        }
    }
}
