/*
 * Fills one lead row from a LeadModel with name, title, company, scanner, a rating icon, and
 * either a remote photo or a circle of initials, then routes row taps to the itemClick callback
 * from ParentLeadViewHolder. The photo and initials views get the same white fill and gray border,
 * and only one of them is shown at a time. Photos load through the shared ImageLoader with
 * roundOptions, cached in memory and on disk.
 */
package com.brilatec.android.adbookfair.leadscanning.leadslist.leads

import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.brilatec.android.adbookfair.R
import com.brilatec.android.adbookfair.leadscanning.models.LeadModel
import com.brilatec.android.adbookfair.leadscanning.models.LeadModelBase
import com.brilatec.android.adbookfair.util.UtilFunctions
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.ImageScaleType

class LeadsViewHolder(itemView: View) : ParentLeadViewHolder(itemView) {

    override fun bindItem(leadItem: LeadModelBase) {
        // The cast throws ClassCastException if any other LeadModelBase subtype is bound to this
        // holder.
        val leadModel = leadItem as LeadModel
        itemView.findViewById<TextView>(R.id.name).text = leadModel.firstName + " " + leadModel.lastName
        itemView.findViewById<TextView>(R.id.title).text = leadModel.title
        itemView.findViewById<TextView>(R.id.company).text = leadModel.company
        itemView.findViewById<TextView>(R.id.scannedBY).text = "Scanned by " + leadModel.scannedByFullName

        // A rate outside 0 to 3 leaves the image as it is, so a recycled row keeps the icon of the
        // lead it showed before.
        when (leadModel.rate) {
            0 -> {
                itemView.findViewById<ImageView>(R.id.leadRateImage).setImageResource(R.drawable.ic_irrelevant)
            }
            1 -> {
                itemView.findViewById<ImageView>(R.id.leadRateImage).setImageResource(R.drawable.ic_cold)
            }
            2 -> {
                itemView.findViewById<ImageView>(R.id.leadRateImage).setImageResource(R.drawable.ic_warm)
            }
            3 -> {
                itemView.findViewById<ImageView>(R.id.leadRateImage).setImageResource(R.drawable.ic_hot)
            }
        }
        val gray = itemView.context.resources.getColor(R.color.gray_body)
        // A missing background gives null and its styling is skipped, but a background of another
        // drawable type fails the cast.
        val squareImage = itemView.findViewById<ImageView>(R.id.image).background as GradientDrawable?
        squareImage?.setColor(itemView.context.resources.getColor(R.color.white))
        // The border width is 1dp converted to pixels for this device.
        squareImage?.setStroke(UtilFunctions.dpToPx(itemView.context, 1f), gray)
        val circleImageView = itemView.findViewById<LinearLayout>(R.id.initalsImage).background as GradientDrawable?
        circleImageView?.setColor(itemView.context.resources.getColor(R.color.white))
        circleImageView?.setStroke(UtilFunctions.dpToPx(itemView.context, 1f), gray)
        // A URL holding only whitespace counts as no photo, so the initials show instead.
        if (!leadModel.imageUrl.isBlank()) {
            itemView.findViewById<LinearLayout>(R.id.initalsImage).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.image).visibility = View.VISIBLE
            imageLoader.displayImage(leadModel.imageUrl,itemView.findViewById<ImageView>(R.id.image),roundOptions)
        } else {
            itemView.findViewById<LinearLayout>(R.id.initalsImage).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.image).visibility = View.GONE
            // An empty firstName or lastName contributes no initial.
            val leadName = (leadModel.firstName.firstOrNull()?.let { Character.toUpperCase(it).toString() } ?: "") +
                    (leadModel.lastName.firstOrNull()?.let { Character.toUpperCase(it).toString() } ?: "")
            // For example, firstName "ada" and lastName "" give "A".
            itemView.findViewById<TextView>(R.id.initialsName).text = leadName
        }
        // The listener is set again on each bind, so a tap reports the lead bound now, and a null
        // itemClick makes taps do nothing.
        itemView.setOnClickListener {
            itemClick?.invoke(leadModel)
        }
    }

    /**
     * These initializers run when the holder is built, before any call to bindItem.
     */
    private val imageLoader: ImageLoader = ImageLoader.getInstance()
    /**
     * EXACTLY_STRETCHED scales the bitmap to the view's size, and RGB_565 has no alpha channel but
     * uses less memory per pixel.
     */
    private val roundOptions: DisplayImageOptions = DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .showImageOnLoading(R.drawable.rounded_background)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build()
}
