/*
 * Binds one meeting to a list row, showing the other party's name and avatar, the location, a
 * start-to-end time string and a status label, icon and tint. The constructor prepares an icon
 * typeface, the shared image loader and circular avatar options once per holder, and bindMeeting
 * reuses them on each bind. A click on the message view passes the bound meeting to the owner's
 * messageClicked callback.
 */
package com.brilatec.android.adbookfair.attendeemeetings.meetinglist

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Typeface
import android.os.Build
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.brilatec.android.adbookfair.R
import com.brilatec.android.adbookfair.attendeemeetings.models.Meeting
import com.brilatec.android.adbookfair.attendeemeetings.models.Participant
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.ImageScaleType
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer

/**
 * The click listener reads messageClicked when the click happens, so a handler assigned after
 * binding is the one that gets called.
 */
class MeetingViewHolder(itemView: View, var messageClicked: (Meeting) -> Unit) : RecyclerView.ViewHolder(itemView) {

    /**
     * Typeface read from the asset file and assigned to the three icon TextViews on every bind.
     */
    private val newFont: Typeface
    private val imageLoader: ImageLoader
    private val circleOptions: DisplayImageOptions


    val context: Context
        get() = itemView.context

    init {
        val context = itemView.context
        this.newFont = Typeface.createFromAsset(context.assets, "Brilatec-Icons.ttf")
        this.imageLoader = ImageLoader.getInstance()
        // The rounded displayer's radius is half the image dimension, so a square avatar becomes a
        // circle; for example, 48px gives radius 24. The default profile drawable covers loading,
        // failure and an empty URI.
        this.circleOptions = DisplayImageOptions.Builder()
                .displayer(RoundedBitmapDisplayer(itemView.context.resources.getDimensionPixelSize(R.dimen.meeting_list_image) / 2))
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .cacheOnDisc(true)
                .showImageOnFail(R.drawable.default_profile)
                .showImageOnLoading(R.drawable.default_profile)
                .showImageForEmptyUri(R.drawable.default_profile)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build()
    }

    /**
     * Runs on each bind of a recycled row and looks the views up on every call. The time text is
     * cleared unless both start and end are present.
     */
    fun bindMeeting(meeting: Meeting) {
        (itemView.findViewById(R.id.msg) as TextView).typeface = newFont
        (itemView.findViewById(R.id.statusIcon) as TextView).typeface = newFont
        (itemView.findViewById(R.id.iconLoc) as TextView).typeface = newFont

        // The other party is the first listed participant when the meeting is mine, otherwise the
        // requester. A null participant leaves the name view empty.
        val participant: Participant?
        if (meeting.isOwnedByMe)
            participant = meeting.participants?.get(0)
        else
            participant = meeting.requester

        (itemView.findViewById(R.id.meetingName) as TextView).text = participant?.fullName

        (itemView.findViewById(R.id.meetingLocation) as TextView).text = meeting.location

        (itemView.findViewById(R.id.time) as TextView).text = meeting.time?.starts?.let { starts -> meeting.time?.ends?.let { ends -> getDisplayTime(starts, ends) } }

        // The image is loaded only for a non-blank small avatar; otherwise the view is reset to
        // the default profile image.
        if(participant?.avatar?.let{it.small.isNotBlank()}?:false) {
            imageLoader.displayImage( participant?.avatar?.small, itemView.findViewById(R.id.image) as ImageView, circleOptions)
        } else {
            // A recycled row therefore never keeps a previous meeting's avatar.
            imageLoader.displayImage(null, itemView.findViewById(R.id.image) as ImageView, circleOptions)
        }

        // Only these three status strings update the status views. Any other value leaves the
        // text, colour and tint from whatever meeting this recycled row showed before.
        when (meeting.status) {
            "rejected" -> {
                (itemView.findViewById(R.id.status) as TextView).text= context.getText(R.string.meeting_declined)
                (itemView.findViewById(R.id.statusIcon) as TextView).text= context.getString(R.string.ic_declined)
                (itemView.findViewById(R.id.statusIcon) as TextView).setTextColor(context.resources.getColor(R.color.meeting_declined))
                // backgroundTintList exists only from API 21, so older devices get the label and
                // icon colour but keep the container's default background.
                if(Build.VERSION.SDK_INT >= 21) {
                    (itemView.findViewById(R.id.statusContainer) as RelativeLayout).backgroundTintList = ColorStateList.valueOf(context.resources.getColor(R.color.meeting_declined))
                }
            }
            "pending" -> {
                (itemView.findViewById(R.id.status) as TextView).text= context.getText(R.string.meeting_pending)
                (itemView.findViewById(R.id.statusIcon) as TextView).text= context.getString(R.string.ic_pending)
                (itemView.findViewById(R.id.statusIcon) as TextView).setTextColor(context.resources.getColor(R.color.meeting_pending))
                if(Build.VERSION.SDK_INT >= 21) {
                    (itemView.findViewById(R.id.statusContainer) as RelativeLayout).backgroundTintList = ColorStateList.valueOf(context.resources.getColor(R.color.meeting_pending))
                }
            }
            "accepted" -> {
                (itemView.findViewById(R.id.status) as TextView).text=context.getText(R.string.meeting_approved)
                (itemView.findViewById(R.id.statusIcon) as TextView).text=context.getString(R.string.ic_accepted)
                (itemView.findViewById(R.id.statusIcon) as TextView).setTextColor(context.resources.getColor(R.color.meeting_accepted))
                if(Build.VERSION.SDK_INT >= 21) {
                    (itemView.findViewById(R.id.statusContainer) as RelativeLayout).backgroundTintList = ColorStateList.valueOf(context.resources.getColor(R.color.meeting_accepted))
                }
            }
        }
        (itemView.findViewById(R.id.msg) as TextView).setOnClickListener { messageClicked(meeting) }

    }

    // Joins the second and third space-separated parts of each timestamp
    private fun getDisplayTime(starts: String, ends: String): String {
        // Each timestamp needs at least three space-separated parts. For example, "Mon 10:00 AM"
        // and "Mon 10:30 AM" give "10:00 AM - 10:30 AM".
        val startDate = starts.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val endDate = ends.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        return startDate[1] + " " + startDate[2] + " - " + endDate[1] + " " + endDate[2]
    }
}
