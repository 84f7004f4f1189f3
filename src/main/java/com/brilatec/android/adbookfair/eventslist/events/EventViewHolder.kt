/*
 * Binds one event to a list row: name, location and a date range text go into text views, and logo
 * and cover images are loaded through Universal Image Loader. Two option sets are built once per
 * holder, a rounded one for the logo and a plain one for the cover. The date range text comes from
 * a private formatter that compares start and end dates by year, then month, then day, and picks a
 * shorter pattern the more they share.
 */
package com.brilatec.android.adbookfair.eventslist.events

import android.graphics.Bitmap
import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.brilatec.android.adbookfair.R
import com.brilatec.android.adbookfair.eventslist.data.EventModel
import com.brilatec.android.adbookfair.util.DateUtils
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.ImageScaleType
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer

import java.text.SimpleDateFormat
import java.util.Date

class EventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Universal Image Loader's process-wide singleton, shared by every holder.
     */
    private val imageLoader = ImageLoader.getInstance()

    val font = Typeface.createFromAsset(itemView.context.assets, "fontawesome-webfont.ttf")

    /**
     * Logo options: corners rounded by the padding_2 dimension in pixels, a rounded placeholder
     * while loading, memory and disk caching, stretched to the view size and decoded as RGB_565 to
     * halve bitmap memory.
     */
    var roundedOptions = DisplayImageOptions.Builder()
            .displayer(RoundedBitmapDisplayer(itemView.resources.getDimensionPixelSize(R.dimen.padding_2))) // round image
            .cacheInMemory(true).cacheOnDisc(true)
            .showImageOnLoading(R.drawable.rounded_background)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
            .build()

    /**
     * Cover options match the logo's caching, scaling and bitmap config but have no rounding and
     * no loading placeholder.
     */
    var options = DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .cacheOnDisc(true)
            .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
            .build()


    /**
     * Called on every bind, so each view is looked up again by id and overwritten with the new
     * event's values.
     */
    fun bindEvent(event: EventModel) {
        itemView.findViewById<TextView>(R.id.eventName).text = event.name
        itemView.findViewById<TextView>(R.id.eventLocation).text = event.location
        itemView.findViewById<TextView>(R.id.eventDate).text = getEventDateFormatted(event.startDate, event.endDate)

        // Loading is asynchronous; the library ties each request to its ImageView, so a recycled
        // row shows the latest event's image.
        imageLoader.displayImage(event.eventLogo, itemView.findViewById<ImageView>(R.id.eventLogo), roundedOptions)
        imageLoader.displayImage(event.eventCover, itemView.findViewById<ImageView>(R.id.eventCover), options)
    }

    /**
     * Example: start day 05 and end day 07 of March in one year give "Mar 05 - 07, yyyy"; a start
     * in March and an end in April give "Mar 05 - Apr 07, yyyy".
     */
    private fun getEventDateFormatted(startDate: Date?, endDate: Date?): String {

        // These formatters use the default locale, so month abbreviations follow the device
        // language.
        val monthAbbrv = SimpleDateFormat("MMM")
        val yearAbbrv = SimpleDateFormat("yyyy")
        val dayAbbrv = SimpleDateFormat("dd")

        // getTime() passes epoch milliseconds as a Number, which DateFormat.format accepts as an
        // instant.
        val startDayString = dayAbbrv.format(startDate?.getTime())
        val endDayString = dayAbbrv.format(endDate?.getTime())
        val startMonthString = monthAbbrv.format(startDate?.getTime())
        val endMonthString = monthAbbrv.format(endDate?.getTime())
        val startYearString = yearAbbrv.format(startDate?.getTime())
        val endYearString = yearAbbrv.format(endDate?.getTime())

        // The checks nest from coarse to fine, so the month test only runs for dates in the same
        // year.
        if (DateUtils.isSameYear(startDate, endDate)) {
            if (DateUtils.isSameMonthYear(startDate, endDate)) {
                if (DateUtils.isSameDay(startDate, endDate)) {
                    return startMonthString + " " + startDayString + ", " + endYearString
                } else {
                    return startMonthString + " " + startDayString + " - " + endDayString + ", " + endYearString
                }
            } else {
                return startMonthString + " " + startDayString + " - " + endMonthString + " " + endDayString + ", " + endYearString
            }
        } else {
            // Different years: each date carries its own year.
            return startMonthString + " " + startDayString + " " + startYearString + ", " + endMonthString + " " + endDayString + " " + endYearString
        }
    }
}
