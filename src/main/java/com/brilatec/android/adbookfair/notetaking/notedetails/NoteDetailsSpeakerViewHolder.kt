/*
 * Shows one speaker row with name, company and a rounded photo loaded through Universal Image
 * Loader, and sends the speaker to the delete callback when remove is tapped. Display options are
 * built once per holder from the user image dimension and reused on every bind, with memory and
 * disk caching and a default profile drawable while loading.
 */
package com.brilatec.android.adbookfair.notetaking.notedetails

import android.graphics.Bitmap
import android.support.v7.widget.RecyclerView
import android.view.View

import com.brilatec.android.adbookfair.R
import com.brilatec.android.adbookfair.notetaking.model.NoteSpeaker
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.ImageScaleType
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.note_speaker_item.*

class NoteDetailsSpeakerViewHolder(override val containerView: View?,
                                   var noteSpeakerDeleteClicked: (NoteSpeaker) -> Unit) : RecyclerView.ViewHolder(containerView!!), LayoutContainer {

    private val imageLoader = ImageLoader.getInstance()
    // Pixel size of the user image; half of it becomes the corner radius of
    // RoundedBitmapDisplayer, so a 96px image gets a 48px radius.
    val width = itemView.context.resources.getDimensionPixelSize(R.dimen.common_user_image)

    private val circleOptions = DisplayImageOptions.Builder()
            .displayer(RoundedBitmapDisplayer(width / 2))
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .showImageOnLoading(R.drawable.default_profile)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build()

    fun bindNoteDetailsSpeaker(speaker: NoteSpeaker) {
        speakerName.text = speaker.name
        company.text = speaker.company
        imageLoader.displayImage(speaker.image_url, speakerImage, circleOptions)
        // Set again on each bind so a recycled row deletes only the speaker it now shows.
        remove.setOnClickListener { noteSpeakerDeleteClicked.invoke(speaker) }
    }

}
