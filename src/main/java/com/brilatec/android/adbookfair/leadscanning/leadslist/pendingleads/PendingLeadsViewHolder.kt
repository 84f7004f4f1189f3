/*
 * Binds one lead into a pending-leads row, setting the full name, the scanned date, a rate icon
 * inside a coloured ring, and a tap callback. Rates 0 to 3 each choose an icon and a matching
 * stroke colour. Any other rate keeps the gray stroke and sets no icon here. The ring is the rate
 * image's background, refilled white with a 1dp stroke on every bind.
 */
package com.brilatec.android.adbookfair.leadscanning.leadslist.pendingleads

import android.graphics.drawable.GradientDrawable
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.brilatec.android.adbookfair.R
import com.brilatec.android.adbookfair.leadscanning.models.LeadModel
import com.brilatec.android.adbookfair.util.UtilFunctions

/**
 * When itemClick is null, taps on the row do nothing.
 */
class PendingLeadsViewHolder(itemView: View, private var itemClick: ((LeadModel) -> Unit)?) : RecyclerView.ViewHolder(itemView) {

    fun bindItem(lead: LeadModel) {
        itemView.findViewById<TextView>(R.id.leadFullName).text = "${lead.firstName} ${lead.lastName}"
        itemView.findViewById<TextView>(R.id.leadScannedDate).text = lead.scannedDate


        // Default stroke for rates outside 0 to 3.
        var strokeColor = itemView.context.resources.getColor(R.color.gray_body)
        when (lead.rate) {
            0 -> {
                itemView.findViewById<ImageView>(R.id.leadRate).setImageResource(R.drawable.ic_irrelevant);
                strokeColor = itemView.context.resources.getColor(R.color.not_relevent_color)
            }
            1 -> {
                itemView.findViewById<ImageView>(R.id.leadRate).setImageResource(R.drawable.ic_cold);
                strokeColor = itemView.context.resources.getColor(R.color.less_relevent_color)
            }
            2 -> {
                itemView.findViewById<ImageView>(R.id.leadRate).setImageResource(R.drawable.ic_warm);
                strokeColor = itemView.context.resources.getColor(R.color.relevent_color)
            }
            3 -> {
                itemView.findViewById<ImageView>(R.id.leadRate).setImageResource(R.drawable.ic_hot);
                strokeColor = itemView.context.resources.getColor(R.color.extreme_relevent_color)
            }
        }


        // A missing background gives null and skips the styling. A background that is not a
        // GradientDrawable makes this cast throw.
        val background = itemView.findViewById<ImageView>(R.id.leadRate).background as GradientDrawable?
        background?.setColor(itemView.context.resources.getColor(R.color.white))
        background?.setStroke(UtilFunctions.dpToPx(itemView.context, 1f), strokeColor)



        // The listener is replaced on every bind, so it always reports the lead currently bound to
        // this row.
        itemView.setOnClickListener {
            itemClick?.invoke(lead)
        }
    }

}
